/*
 * Adds chainable setters, bind and unbind hooks and value equality to PlaylistSongModel for use in
 * Epoxy lists. Each set* method calls onMutation before changing a field, letting Epoxy check the
 * change against the model's added state, and then returns this. handlePreBind verifies the state
 * is the same as when the model was added. handlePostBind calls the optional bound callback and
 * then verifies again.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;

import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import in.denim.tagmusic.data.model2.Song;

public class PlaylistSongModelBuilder extends PlaylistSongModel
    implements GeneratedModel<PlaylistSongModel.PlaylistSongHolder> {
  /**
   * Fired only when non-null; equals and hashCode record only whether each is set.
   */
  private OnModelBoundListener<PlaylistSongModelBuilder, PlaylistSongModel.PlaylistSongHolder> onBoundListener;
  private OnModelUnboundListener<PlaylistSongModelBuilder, PlaylistSongModel.PlaylistSongHolder> onUnboundListener;

  @Override
  public com.airbnb.epoxy.EpoxyModel id(long id) {
    // Passes to withId, whose super.id reaches the parent's setter, so there is no recursion;
    // PlaylistSongModel.id() still answers with the song's id.
    return withId(id);
  }

  public PlaylistSongModelBuilder setPhSongDark(Drawable phSongDark) {
    onMutation();
    this.phSongDark = phSongDark;
    return this;
  }

  public PlaylistSongModelBuilder setSong(Song song) {
    onMutation();
    this.song = song;
    return this;
  }

  public PlaylistSongModelBuilder setModelClickListener(
      PlaylistSongClickListener modelClickListener) {
    onMutation();
    this.clickListener = modelClickListener;
    return this;
  }

  public PlaylistSongModelBuilder setUpdateAlbumArt(boolean updateAlbumArt) {
    onMutation();
    // PlaylistSongModel.bind reads this and then sets it back to false, so it triggers a single
    // load that bypasses the memory cache.
    this.updateAlbumArt = updateAlbumArt;
    return this;
  }

  @Override
  public void addTo(com.airbnb.epoxy.EpoxyController controller) {
    super.addTo(controller);
    // The model is added by the base class before Epoxy's debug validation runs.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previouslyBoundModel, PlaylistSongHolder viewToBind,
      int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(PlaylistSongHolder holder, int position) {
    if (onBoundListener != null) {
      onBoundListener.onModelBound(this, holder, position);
    }
    // Comes after the bound callback, so edits made inside it are detected as well.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Returns the builder type, unlike id(long), so setters can still be chained after the id.
   */
  public PlaylistSongModelBuilder withId(long id) {
    super.id(id);
    return this;
  }

  public PlaylistSongModelBuilder setPhSongLight(Drawable phSongLight) {
    onMutation();
    this.phSongLight = phSongLight;
    return this;
  }

  @Override
  public void unbind(PlaylistSongHolder holder) {
    super.unbind(holder);
    if (onUnboundListener != null) {
      onUnboundListener.onModelUnbound(this, holder);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PlaylistSongModelBuilder)) return false;
    if (!super.equals(o)) return false;
    PlaylistSongModelBuilder that = (PlaylistSongModelBuilder) o;
    if ((onBoundListener == null) != (that.onBoundListener == null)) {
      return false;
    }
    if ((onUnboundListener == null) != (that.onUnboundListener
        == null)) {
      return false;
    }
    // song is compared by value; the drawables and the click listener only by whether they are
    // set; updateAlbumArt not at all.
    if (song != null ? !song.equals(that.song) : that.song != null) {
      return false;
    }
    if ((phSongDark == null) != (that.phSongDark == null)) {
      return false;
    }
    if ((phSongLight == null) != (that.phSongLight == null)) {
      return false;
    }
    if ((clickListener == null) != (that.clickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Built from the same fields as equals, so bind clearing updateAlbumArt leaves the hash as it
    // was. For example, super.hashCode() = 1 with no bound listeners gives 31, then 961, before
    // song's hash is added.
    int result = super.hashCode();
    result = 31 * result + (onBoundListener != null ? 1 : 0);
    result = 31 * result + (onUnboundListener != null ? 1 : 0);
    result = 31 * result + (song != null ? song.hashCode() : 0);
    result = 31 * result + (phSongDark != null ? 1 : 0);
    result = 31 * result + (phSongLight != null ? 1 : 0);
    result = 31 * result + (clickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PlaylistSongModel_{"
        + "song="
        + song
        + ", updateAlbumArt="
        + updateAlbumArt
        + ", phSongDark="
        + phSongDark
        + ", phSongLight="
        + phSongLight
        + ", modelClickListener="
        + clickListener
        + "}"
        + super.toString();
  }
}
