package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;

import com.airbnb.epoxy.r;
import com.airbnb.epoxy.y;
import com.airbnb.epoxy.z;

import in.denim.tagmusic.data.model2.Song;

/**
 * Builder over ArtistSongModel whose setters return this, so a model can be set up in one chained
 * expression.
 */
public class ArtistSongModelBuilder extends ArtistSongModel
    implements r<ArtistSongHolder> {
  private y<ArtistSongModelBuilder, ArtistSongHolder> onBoundListener;
  private z<ArtistSongModelBuilder, ArtistSongHolder> onUnboundListener;

  @Override
  public com.airbnb.epoxy.o a(long id) {
    return withId(id);
  }

  public ArtistSongModelBuilder setPhSongDark(Drawable phSongDark) {
    g();
    this.placeholderDark = phSongDark;
    return this;
  }

  public ArtistSongModelBuilder setSong(Song song) {
    g();
    this.song = song;
    return this;
  }

  public ArtistSongModelBuilder setModelClickListener(
      ArtistSongClickListener modelClickListener) {
    g();
    this.clickListener = modelClickListener;
    return this;
  }

  public ArtistSongModelBuilder setUpdateAlbumArt(boolean updateAlbumArt) {
    g();
    this.noCache = updateAlbumArt;
    return this;
  }

  @Override
  public void a(com.airbnb.epoxy.k controller) {
    super.a(controller);
    b(controller);
  }

  @Override
  public void a(com.airbnb.epoxy.q previouslyBoundModel, ArtistSongHolder viewToBind,
      int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void a(ArtistSongHolder holder, int position) {
    if (onBoundListener != null) {
      // The listener gets this builder itself, not a copy.
      onBoundListener.a(this, holder, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * Returns the builder type, unlike a(long), so setters can still be chained after the id.
   */
  public ArtistSongModelBuilder withId(long id) {
    super.a(id);
    return this;
  }

  public ArtistSongModelBuilder setPhSongLight(Drawable phSongLight) {
    g();
    this.placeholderLight = phSongLight;
    return this;
  }

  @Override
  public void b(ArtistSongHolder holder) {
    // The superclass step runs before the unbound listener is told.
    super.b(holder);
    if (onUnboundListener != null) {
      onUnboundListener.a(this, holder);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Here the click listener counts only as set or unset, unlike the album builder, so swapping
    // listeners keeps models equal. noCache is left out of equals and hashCode, so a model
    // differing only in it compares equal, though toString shows it.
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
    // Must match equals field for field; null-only fields add 1 or 0.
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
