/*
 * Epoxy model for one album search result cell in the grid_album_palette layout. The album,
 * listener and placeholder drawables are fields set on the model before bind. bind hides the info
 * panel, loads the large art or shows a theme-matched placeholder, and sends clicks on the cell
 * root to the listener with this model and its album.
 */
package in.denim.tagmusic.ui.epoxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.NetworkPolicy;

import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.Album;
import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.ThemeUtil;

public class AlbumResultModel extends EpoxyModelWithHolder<AlbumResultModel.AlbumResultHolder> {

  Album album;
  AlbumResultListener listener;
  Drawable lightArt;
  Drawable darkArt;

  public void bind(AlbumResultHolder holder) {
    // The info panel is hidden on every bind, so a cell never shows it from an earlier use.
    holder.albumInfo.setVisibility(View.GONE);
    String url = album.getAlbumArt().getImageUrl(ImageSize.LARGE);
    // An empty large art URL skips the image load and shows the placeholder, so a recycled row
    // drops the art it showed before.
    if (!url.isEmpty()) {
      Context context = holder.viewRoot.getContext();
      // NO_STORE keeps the downloaded art out of the disk cache.
      Picasso.with(context).load(url)
          .networkPolicy(NetworkPolicy.NO_STORE)
          .placeholder(ThemeUtil.isLightTheme() ? lightArt : darkArt)
          .into(holder.ivAlbumArt);
    } else {
      // Cancelling first stops a pending load for the previous album from replacing the
      // placeholder later.
      Picasso.with(holder.viewRoot.getContext()).cancelRequest(holder.ivAlbumArt);
      holder.ivAlbumArt.setImageDrawable(ThemeUtil.isLightTheme() ? lightArt : darkArt);
    }
    holder.viewRoot.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is read at click time; with none set, clicks are ignored.
        if (listener != null) {
          listener.onAlbumClick(AlbumResultModel.this, album);
        }
      }
    });
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.grid_album_palette;
  }

  @Override
  protected AlbumResultHolder createNewHolder() {
    return createHolder();
  }

  /**
   * Protected hook that createNewHolder calls, so a subclass can supply another holder.
   */
  protected AlbumResultHolder createHolder() {
    return new AlbumResultHolder();
  }

  class AlbumResultHolder extends ButterKnifeHolder {

    @BindView(R.id.view_root)
    View viewRoot;
    @BindView(R.id.iv_album_art)
    ImageView ivAlbumArt;
    @BindView(R.id.album_info)
    ViewGroup albumInfo;
  }

  public interface AlbumResultListener {
    void onAlbumClick(AlbumResultModel model, Album album);
  }
}
