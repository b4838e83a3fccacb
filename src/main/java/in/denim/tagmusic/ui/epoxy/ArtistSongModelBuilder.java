/*
 * Adds chainable setters, bind and unbind hooks and value equality to ArtistSongModel for use in
 * Epoxy lists. Every set* method calls onMutation before writing its field, so Epoxy can check the
 * write against the model's added state, and returns this for chaining. The pre-bind hook verifies
 * that nothing changed since the model was added. The post-bind hook fires the optional bound
 * callback and then verifies again. equals and hashCode decide when two song rows count as the
 * same content.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;

import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import in.denim.tagmusic.data.model2.Song;

public class ArtistSongModelBuilder extends ArtistSongModel
    implements GeneratedModel<ArtistSongModel.ArtistSongHolder> {
  /**
   * Optional; invoked only when non-null and compared by presence alone.
   */
  private OnModelBoundListener<ArtistSongModelBuilder, ArtistSongHolder> onBoundListener;
  private OnModelUnboundListener<ArtistSongModelBuilder, ArtistSongHolder> onUnboundListener;

  @Override
  public com.airbnb.epoxy.EpoxyModel id(long id) {
    // Delegates to withId, whose super.id call reaches the parent's setter rather than this
    // override, so the call does not recurse.
    return withId(id);
  }

  public ArtistSongModelBuilder setPhSongDark(Drawable phSongDark) {
    onMutation();
    this.placeholderDark = phSongDark;
    return this;
  }

  public ArtistSongModelBuilder setSong(Song song) {
    onMutation();
    this.song = song;
    return this;
  }

  /**
   * clickListener is compared by presence only, so swapping one non-null listener for another
   * leaves the model equal.
   */
  public ArtistSongModelBuilder setModelClickListener(
      ArtistSongClickListener modelClickListener) {
    onMutation();
    this.clickListener = modelClickListener;
    return this;
  }

  public ArtistSongModelBuilder setUpdateAlbumArt(boolean updateAlbumArt) {
    onMutation();
    this.noCache = updateAlbumArt;
    return this;
  }

  @Override
  public void addTo(com.airbnb.epoxy.EpoxyController controller) {
    super.addTo(controller);
    // Epoxy's debug validation runs once the base class has added the model.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previouslyBoundModel, ArtistSongHolder viewToBind,
      int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(ArtistSongHolder holder, int position) {
    if (onBoundListener != null) {
      onBoundListener.onModelBound(this, holder, position);
    }
    // Placed after the callback so changes made by it are caught as well.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Returns the builder type, unlike id(long), so setters can still be chained after the id.
   */
  public ArtistSongModelBuilder withId(long id) {
    super.id(id);
    return this;
  }

  public ArtistSongModelBuilder setPhSongLight(Drawable phSongLight) {
    onMutation();
    this.placeholderLight = phSongLight;
    return this;
  }

  @Override
  public void unbind(ArtistSongHolder holder) {
    super.unbind(holder);
    if (onUnboundListener != null) {
      onUnboundListener.onModelUnbound(this, holder);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ArtistSongModelBuilder)) return false;
    if (!super.equals(o)) return false;
    ArtistSongModelBuilder that = (ArtistSongModelBuilder) o;
    if ((onBoundListener == null) != (that.onBoundListener == null)) {
      return false;
    }
    if ((onUnboundListener == null) != (that.onUnboundListener
        == null)) {
      return false;
    }
    // song is the only field here compared by value; the click listener and both placeholders
    // count only as set or unset.
    if (song != null ? !song.equals(that.song) : that.song != null) {
      return false;
    }
    if ((clickListener == null) != (that.clickListener == null)) {
      return false;
    }
    if ((placeholderDark == null) != (that.placeholderDark == null)) {
      return false;
    }
    if ((placeholderLight == null) != (that.placeholderLight == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Built in the same order and from the same fields as equals. For example, super.hashCode() =
    // 2 with neither bound listener set gives 31*2 = 62, then 31*62 = 1922, before the song's hash
    // is added.
    int result = super.hashCode();
    result = 31 * result + (onBoundListener != null ? 1 : 0);
    result = 31 * result + (onUnboundListener != null ? 1 : 0);
    result = 31 * result + (song != null ? song.hashCode() : 0);
    result = 31 * result + (clickListener != null ? 1 : 0);
    result = 31 * result + (placeholderDark != null ? 1 : 0);
    result = 31 * result + (placeholderLight != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Labels follow setter names, so placeholderDark prints as phSongDark.
    return "ArtistSongModel_{"
        + "song="
        + song
        + ", modelClickListener="
        + clickListener
        + ", updateAlbumArt="
        + noCache
        + ", phSongDark="
        + placeholderDark
        + ", phSongLight="
        + placeholderLight
        + "}"
        + super.toString();
  }
}
