/*
 * Epoxy model for one album card in the grid_album_card layout, showing album title, artist name
 * and art loaded from the URI that UiUtils builds from the album id. The album, listener,
 * placeholders and noCache flag are fields set on the model before bind. Normally the art loads
 * through Picasso's caches; when noCache is set, bind first drops the cached image and reloads
 * without the memory cache lookup, then clears the flag. Card clicks pass the album to the
 * listener.
 */
package in.denim.tagmusic.ui.epoxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;

public class ArtistAlbumModel extends EpoxyModelWithHolder<ArtistAlbumModel.ArtistAlbumHolder> {

  Album album;
  ArtistAlbumListener listener;
  Drawable lightArt;
  Drawable darkArt;
  /**
   * One-shot flag: bind clears it after an uncached load, so it affects only the next bind and
   * must be set again for another reload.
   */
  boolean noCache;

  public void bind(ArtistAlbumHolder holder) {
    holder.tvAlbum.setText(album.getAlbumTitle());
    holder.tvArtist.setText(album.getArtistName());
    // With noCache set, the cached art is invalidated and loaded again without the cache
    if (!noCache) {
      Context context = holder.root.getContext();
      // The same theme-matched drawable serves as placeholder and error image, so a missing art
      // file leaves the placeholder in place.
      Picasso.with(context).load(UiUtils.getAlbumArtUri(album.getAlbumId()))
          .placeholder(ThemeUtil.isLightTheme() ? lightArt : darkArt)
          .error(ThemeUtil.isLightTheme() ? lightArt : darkArt)
          .into(holder.ivAlbumArt);
    } else {
      // invalidate removes the memory-cache entry for this URI, and NO_CACHE skips the memory
      // cache lookup, so the image is read again from its source.
      Picasso.with(holder.root.getContext()).invalidate(UiUtils.getAlbumArtUri(album.getAlbumId()));
      Picasso.with(holder.root.getContext()).load(UiUtils.getAlbumArtUri(album.getAlbumId()))
          .memoryPolicy(MemoryPolicy.NO_CACHE)
          .placeholder(ThemeUtil.isLightTheme() ? lightArt : darkArt)
          .error(ThemeUtil.isLightTheme() ? lightArt : darkArt)
          .into(holder.ivAlbumArt);
      // Reset here so later binds of this model go back to cached loading.
      noCache = false;
    }
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is read when the click happens; with none set the click does nothing.
        if (listener != null) {
          listener.onAlbumClick(album);
        }
      }
    });
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.grid_album_card;
  }

  @Override
  protected ArtistAlbumHolder createNewHolder() {
    return createHolder();
  }

  protected ArtistAlbumHolder createHolder() {
    return new ArtistAlbumHolder();
  }

  class ArtistAlbumHolder extends ButterKnifeHolder {

    @BindView(R.id.iv_album_art)
    ImageView ivAlbumArt;
    @BindView(R.id.tv_album)
    TextView tvAlbum;
    @BindView(R.id.tv_sec_title)
    TextView tvArtist;
    @BindView(R.id.root)
    View root;
  }

  public interface ArtistAlbumListener {
    void onAlbumClick(Album album);
  }
}
