/*
 * Adds chainable setters, bind and unbind hooks and value equality to ArtistAlbumModel for use in
 * Epoxy lists. Each set* method calls onMutation before writing a field, so Epoxy can check the
 * change against the model's added state, and then returns this so calls chain. handlePreBind
 * checks that the model is unchanged since it was added. handlePostBind runs the optional bound
 * callback and then checks again. equals and hashCode define when two models count as showing the
 * same content.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;

import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import in.denim.tagmusic.data.model2.Album;

public class ArtistAlbumModelBuilder extends ArtistAlbumModel
    implements GeneratedModel<ArtistAlbumModel.ArtistAlbumHolder> {
  /**
   * Both callbacks are optional: each fires only when non-null, and equality looks only at whether
   * one is set.
   */
  private OnModelBoundListener<ArtistAlbumModelBuilder, ArtistAlbumHolder> onBoundListener;
  private OnModelUnboundListener<ArtistAlbumModelBuilder, ArtistAlbumHolder> onUnboundListener;

  @Override
  public com.airbnb.epoxy.EpoxyModel id(long id) {
    // Routes the inherited setter through withId so both share one path; super.id inside withId
    // reaches the parent's setter, so this does not loop back.
    return withId(id);
  }

  public ArtistAlbumModelBuilder setPhAlbumLight(Drawable phAlbumLight) {
    onMutation();
    this.lightArt = phAlbumLight;
    return this;
  }

  public ArtistAlbumModelBuilder setAlbum(Album album) {
    onMutation();
    this.album = album;
    return this;
  }

  public ArtistAlbumModelBuilder setListener(
      ArtistAlbumListener modelClickListener) {
    onMutation();
    this.listener = modelClickListener;
    return this;
  }

  /**
   * The flag lands in noCache, which, unlike the drawables, takes part in equals and hashCode by
   * value.
   */
  public ArtistAlbumModelBuilder setUpdateAlbumArt(boolean updateAlbumArt) {
    onMutation();
    this.noCache = updateAlbumArt;
    return this;
  }

  @Override
  public void addTo(com.airbnb.epoxy.EpoxyController controller) {
    super.addTo(controller);
    // The base class adds the model first, then Epoxy's debug validation runs on it.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previouslyBoundModel, ArtistAlbumHolder viewToBind,
      int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(ArtistAlbumHolder holder, int position) {
    if (onBoundListener != null) {
      onBoundListener.onModelBound(this, holder, position);
    }
    // Checked after the callback, so a change made by the callback is caught too.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Returns the builder type, unlike id(long), so setters can still be chained after the id.
   */
  public ArtistAlbumModelBuilder withId(long id) {
    super.id(id);
    return this;
  }

  public ArtistAlbumModelBuilder setPhAlbumDark(Drawable phAlbumDark) {
    onMutation();
    this.darkArt = phAlbumDark;
    return this;
  }

  @Override
  public void unbind(ArtistAlbumHolder holder) {
    super.unbind(holder);
    if (onUnboundListener != null) {
      onUnboundListener.onModelUnbound(this, holder);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ArtistAlbumModelBuilder)) return false;
    if (!super.equals(o)) return false;
    ArtistAlbumModelBuilder that = (ArtistAlbumModelBuilder) o;
    // Listeners and drawables compare by presence only, so two models holding different non-null
    // drawables still count as equal.
    if ((onBoundListener == null) != (that.onBoundListener == null)) {
      return false;
    }
    if ((onUnboundListener == null) != (that.onUnboundListener
        == null)) {
      return false;
    }
    if (album != null ? !album.equals(that.album) : that.album != null) {
      return false;
    }
    if (listener != null ? !listener.equals(that.listener)
        : that.listener != null) {
      return false;
    }
    if ((darkArt == null) != (that.darkArt
        == null)) {
      return false;
    }
    if (noCache != that.noCache) {
      return false;
    }
    if ((lightArt == null) != (that.lightArt
        == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals so equal models hash alike; presence-only fields add 1 or 0. For example,
    // super.hashCode() = 5 with onBoundListener set gives 31*5+1 = 156 after the first step.
    int result = super.hashCode();
    result = 31 * result + (onBoundListener != null ? 1 : 0);
    result = 31 * result + (onUnboundListener != null ? 1 : 0);
    result = 31 * result + (album != null ? album.hashCode() : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (darkArt != null ? 1 : 0);
    result = 31 * result + (noCache ? 1 : 0);
    result = 31 * result + (lightArt != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Labels use setter names, so noCache prints as updateAlbumArt.
    return "ArtistAlbumModel_{"
        + "album="
        + album
        + ", modelClickListener="
        + listener
        + ", phAlbumLight="
        + lightArt
        + ", updateAlbumArt="
        + noCache
        + ", phAlbumDark="
        + darkArt
        + "}"
        + super.toString();
  }
}
