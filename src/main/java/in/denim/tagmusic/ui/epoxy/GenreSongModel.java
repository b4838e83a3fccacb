/*
 * Shows one song as a two-line row with album art loaded through Picasso, and sends row and
 * overflow clicks to a GenreSongClickListener. bind fills in the title and artist, then chooses
 * between a cached art load and a forced fresh one based on updateAlbumArt, then attaches the
 * click handlers. id() derives the row's identity from the song.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Picasso;

import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;

public class GenreSongModel extends DoubleItemModel<GenreSongModel.GenreSongHolder> {
  Song song;
  /**
   * Set to force a fresh art load on the next bind; bind clears it afterwards.
   */
  boolean updateAlbumArt = false;
  /**
   * May be null, in which case clicks do nothing.
   */
  GenreSongModel.GenreSongClickListener clickListener;
  Drawable phSongDark;
  Drawable phSongLight;

  public interface GenreSongClickListener {
    void onOverflowClick(View view, GenreSongModel songModel, Song song);

    void onItemClick(GenreSongModel songModel, Song song);
  }

  private void bindClickListeners(GenreSongModel.GenreSongHolder holder) {
    // The handlers read clickListener and song when clicked, not when bound, so they see the
    // fields' values at click time.
    holder.overflow.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onOverflowClick(v, GenreSongModel.this, song);
        }
      }
    });

    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onItemClick(GenreSongModel.this, song);
        }
      }
    });
  }

  @Override public void bind(GenreSongModel.GenreSongHolder hold) {
    // song must be set before binding; a null song throws here and in id().
    hold.tvTitle.setText(song.getSongTitle());
    hold.tvSecTitle.setText(song.getArtist());
    if (!updateAlbumArt) {
      // Picks the light or dark drawable by the current theme for both the placeholder and the
      // error image, and resizes the art to a 40dp square.
      Picasso.with(hold.root.getContext())
          .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
          .placeholder(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .error(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .into(hold.ivAlbumArt);
    } else {
      // Drop the cached art and reload it without reading the memory cache.
      Picasso.with(hold.root.getContext()).invalidate(UiUtils.getAlbumArtUri(song.getAlbumId()));
      Picasso.with(hold.root.getContext())
          .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
          .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
          .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .error(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .into(hold.ivAlbumArt);
      // Cleared so only this bind bypasses the cache; later binds take the cached path above.
      updateAlbumArt = false;
    }
    bindClickListeners(hold);
  }

  @Override
  public long id() {
    // Derived from song on each call, so song must be set before Epoxy reads the id; rows for the
    // same song share an id.
    return song.getId();
  }

  @Override
  protected GenreSongModel.GenreSongHolder createNewHolder() {
    return createHolder();
  }

  /**
   * Protected so a subclass can supply its own holder; createNewHolder() always delegates here.
   */
  protected GenreSongModel.GenreSongHolder createHolder() {
    return new GenreSongModel.GenreSongHolder();
  }

  class GenreSongHolder extends BaseDoubleHolder {}
}
