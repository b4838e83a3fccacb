package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.s;

import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;

/**
 * Two-line song row showing title and artist, with album art picked by theme.
 */
public class GenreSongModel extends DoubleItemModel<GenreSongModel.GenreSongHolder> {
  Song song;
  boolean updateAlbumArt = false;
  GenreSongModel.GenreSongClickListener clickListener;
  Drawable phSongDark;
  Drawable phSongLight;

  public interface GenreSongClickListener {
    void onOverflowClick(View view, GenreSongModel songModel, Song song);

    void onItemClick(GenreSongModel songModel, Song song);
  }

  /**
   * The handlers read clickListener and song when clicked, not when bound; with no listener set,
   * clicks do nothing.
   */
  private void bindClickListeners(GenreSongModel.GenreSongHolder holder) {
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

  @Override public void a(GenreSongModel.GenreSongHolder hold) {
    // song must be set before binding; a null song throws here and in c().
    hold.tvTitle.setText(song.getSongTitle());
    hold.tvSecTitle.setText(song.getArtist());
    // updateAlbumArt covers a single bind: it is cleared after the reload, so the next bind takes
    // the first path unless the flag is set again.
    if (!updateAlbumArt) {
      // A light theme uses phSongLight for both drawables, otherwise phSongDark.
      s.a(hold.root.getContext())
          .a(UiUtils.getAlbumArtUri(song.getYear()))
          .a(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .b(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .a(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .a(hold.ivAlbumArt);
    } else {
      // Drop the cached art and reload it without reading the memory cache.
      s.a(hold.root.getContext()).b(UiUtils.getAlbumArtUri(song.getYear()));
      s.a(hold.root.getContext())
          .a(UiUtils.getAlbumArtUri(song.getYear()))
          .a(com.squareup.picasso.o.NO_CACHE)
          .a(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .b(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .a(hold.ivAlbumArt);
      updateAlbumArt = false;
    }
    bindClickListeners(hold);
  }

  @Override
  public long c() {
    return song.getDuration();
  }

  @Override
  protected GenreSongModel.GenreSongHolder j() {
    return createHolder();
  }

  /**
   * Protected so a subclass can supply its own holder; j() always delegates here.
   */
  protected GenreSongModel.GenreSongHolder createHolder() {
    return new GenreSongModel.GenreSongHolder();
  }

  class GenreSongHolder extends BaseDoubleHolder {}
}
