/*
 * Shows one playlist song as a two-line row with album art from Picasso, and forwards row and
 * overflow taps to a PlaylistSongClickListener. bind sets the title and artist, loads the art
 * either from cache or freshly depending on updateAlbumArt, and then wires the click handlers.
 * id() takes the row's identity from the song.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Picasso;

import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;

public class PlaylistSongModel extends DoubleItemModel<PlaylistSongModel.PlaylistSongHolder> {
  Song song;
  /**
   * When true, the next bind invalidates the cached art and reloads it; bind then resets the flag.
   */
  boolean updateAlbumArt = false;
  /**
   * Optional; with no listener set, taps are ignored.
   */
  PlaylistSongModel.PlaylistSongClickListener clickListener;
  Drawable phSongDark;
  Drawable phSongLight;

  public interface PlaylistSongClickListener {
    void onOverflowClick(View view, PlaylistSongModel songModel, Song song);

    void onItemClick(PlaylistSongModel songModel, Song song);
  }

  private void bindClickListeners(PlaylistSongHolder holder) {
    // The handlers look up clickListener and song at tap time, so they use whatever values the
    // fields hold then.
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onItemClick(PlaylistSongModel.this, song);
        }
      }
    });
    holder.overflow.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onOverflowClick(v, PlaylistSongModel.this, song);
        }
      }
    });
  }

  @Override public void bind(PlaylistSongHolder h) {
    // song must be set before binding; a null song throws here and in id().
    h.tvTitle.setText(song.getSongTitle());
    h.tvSecTitle.setText(song.getArtist());
    if (!updateAlbumArt) {
      // The theme decides between the light and dark drawable for both placeholder and error
      // image; the art is scaled to 40dp by 40dp.
      Picasso.with(h.root.getContext())
          .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
          .placeholder(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .error(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .into(h.ivAlbumArt);
    } else {
      // Drop the cached art and reload it without reading the memory cache.
      Picasso.with(h.root.getContext()).invalidate(UiUtils.getAlbumArtUri(song.getAlbumId()));
      Picasso.with(h.root.getContext())
          .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
          .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
          .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .error(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .into(h.ivAlbumArt);
      // Reset so the forced reload happens once; the next bind goes through the cached branch.
      updateAlbumArt = false;
    }
    bindClickListeners(h);
  }

  @Override public long id() {
    // Computed from song each time, so song must be set before the id is read; two rows for one
    // song get the same id.
    return song.getId();
  }

  @Override protected PlaylistSongHolder createNewHolder() {
    return createHolder();
  }

  /**
   * Protected so a subclass can supply its own holder; createNewHolder() always delegates here.
   */
  protected PlaylistSongHolder createHolder() {
    return new PlaylistSongHolder();
  }

  class PlaylistSongHolder extends BaseDoubleHolder {}
}
