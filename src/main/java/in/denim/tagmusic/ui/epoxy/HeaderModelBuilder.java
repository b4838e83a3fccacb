package in.denim.tagmusic.ui.epoxy;

import android.widget.TextView;

import com.airbnb.epoxy.r;
import com.airbnb.epoxy.y;
import com.airbnb.epoxy.z;

/**
 * Builder over HeaderModel whose setters return this for chaining.
 */
public class HeaderModelBuilder extends HeaderModel
    implements r<TextView> {
  private y<HeaderModelBuilder, TextView> onBoundListener;
  private z<HeaderModelBuilder, TextView> onUnboundListener;

  @Override
  public com.airbnb.epoxy.o a(long id) {
    return withId(id);
  }

  /**
   * headerText is a string resource id; TextView.setText(int) looks it up and throws if no such
   * resource exists.
   */
  public HeaderModelBuilder setHeaderText(int headerText) {
    g();
    this.headerText = headerText;
    return this;
  }

  @Override
  public void a(TextView viewToBind, int position) {
    if (onBoundListener != null) {
      // The listener gets this builder itself, not a copy.
      onBoundListener.a(this, viewToBind, position);
    }
    a("The model was changed during the bind call.", position);
  }

  @Override
  public void a(com.airbnb.epoxy.k controller) {
    super.a(controller);
    b(controller);
  }

  @Override
  public void a(com.airbnb.epoxy.q previouslyBoundModel, TextView viewToBind, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  public HeaderModelBuilder withId(long id) {
    super.a(id);
    return this;
  }

  @Override
  public void b(TextView holder) {
    // The superclass step runs before the unbound listener is told.
    super.b(holder);
    if (onUnboundListener != null) {
      onUnboundListener.a(this, holder);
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
    // Example with super hash 1, no listeners and headerText 5: 31, then 961, then 31 * 961 + 5 =
    // 29796.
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
