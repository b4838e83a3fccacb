package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.s;

import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;

/**
 * Two-line playlist song row showing title and artist, with album art picked by theme.
 */
public class PlaylistSongModel extends DoubleItemModel<PlaylistSongModel.PlaylistSongHolder> {
  Song song;
  boolean updateAlbumArt = false;
  PlaylistSongModel.PlaylistSongClickListener clickListener;
  Drawable phSongDark;
  Drawable phSongLight;

  public interface PlaylistSongClickListener {
    void onOverflowClick(View view, PlaylistSongModel songModel, Song song);

    void onItemClick(PlaylistSongModel songModel, Song song);
  }

  /**
   * The handlers read clickListener and song when clicked, not when bound; with no listener set,
   * clicks do nothing.
   */
  private void bindClickListeners(PlaylistSongHolder holder) {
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

  @Override public void a(PlaylistSongHolder h) {
    // song must be set before binding; a null song throws here and in c().
    h.tvTitle.setText(song.getSongTitle());
    h.tvSecTitle.setText(song.getArtist());
    // updateAlbumArt covers a single bind: it is cleared after the reload, so the next bind takes
    // the first path unless the flag is set again.
    if (!updateAlbumArt) {
      // A light theme uses phSongLight for both drawables, otherwise phSongDark.
      s.a(h.root.getContext())
          .a(UiUtils.getAlbumArtUri(song.getYear()))
          .a(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .a(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .b(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .a(h.ivAlbumArt);
    } else {
      // Drop the cached art and reload it without reading the memory cache.
      s.a(h.root.getContext()).b(UiUtils.getAlbumArtUri(song.getYear()));
      s.a(h.root.getContext())
          .a(UiUtils.getAlbumArtUri(song.getYear()))
          .a(com.squareup.picasso.o.NO_CACHE)
          .a(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
          .b(ThemeUtil.isLightTheme() ? phSongLight : phSongDark)
          .a(h.ivAlbumArt);
      updateAlbumArt = false;
    }
    bindClickListeners(h);
  }

  @Override public long c() {
    return song.getDuration();
  }

  @Override protected PlaylistSongHolder j() {
    return createHolder();
  }

  /**
   * Protected so a subclass can supply its own holder; j() always delegates here.
   */
  protected PlaylistSongHolder createHolder() {
    return new PlaylistSongHolder();
  }

  class PlaylistSongHolder extends BaseDoubleHolder {}
}
