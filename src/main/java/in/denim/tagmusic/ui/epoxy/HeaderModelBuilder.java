/*
 * Adds chainable setters, bind and unbind hooks and value equality to HeaderModel. setHeaderText
 * calls onMutation before writing, so Epoxy can check the change against the model's added state.
 * The bind hooks verify the model is unchanged since it was added and fire the optional bound and
 * unbound callbacks.
 */
package in.denim.tagmusic.ui.epoxy;

import android.widget.TextView;

import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

public class HeaderModelBuilder extends HeaderModel
    implements GeneratedModel<TextView> {
  private OnModelBoundListener<HeaderModelBuilder, TextView> onBoundListener;
  private OnModelUnboundListener<HeaderModelBuilder, TextView> onUnboundListener;

  @Override
  public com.airbnb.epoxy.EpoxyModel id(long id) {
    // Delegates to withId so both id setters share one path.
    return withId(id);
  }

  public HeaderModelBuilder setHeaderText(int headerText) {
    onMutation();
    this.headerText = headerText;
    return this;
  }

  @Override
  public void handlePostBind(TextView viewToBind, int position) {
    if (onBoundListener != null) {
      onBoundListener.onModelBound(this, viewToBind, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void addTo(com.airbnb.epoxy.EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previouslyBoundModel, TextView viewToBind, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * Returns the builder type so setters can chain after the id; super.id reaches HeaderModel's
   * inherited setter, not id(long) above, so it does not recurse.
   */
  public HeaderModelBuilder withId(long id) {
    super.id(id);
    return this;
  }

  @Override
  public void unbind(TextView holder) {
    super.unbind(holder);
    if (onUnboundListener != null) {
      onUnboundListener.onModelUnbound(this, holder);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HeaderModelBuilder)) return false;
    if (!super.equals(o)) return false;
    HeaderModelBuilder that = (HeaderModelBuilder) o;
    if ((onBoundListener == null) != (that.onBoundListener == null)) {
      return false;
    }
    if ((onUnboundListener == null) != (that.onUnboundListener
        == null)) {
      return false;
    }
    if (headerText != that.headerText) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // headerText is added as is. For example, with super.hashCode() = 0 and no callbacks set, the
    // first two steps give 0 and the result equals headerText.
    int result = super.hashCode();
    result = 31 * result + (onBoundListener != null ? 1 : 0);
    result = 31 * result + (onUnboundListener != null ? 1 : 0);
    result = 31 * result + headerText;
    return result;
  }

  @Override
  public String toString() {
    return "HeaderModel_{"
        + "headerText="
        + headerText
        + "}"
        + super.toString();
  }
}
