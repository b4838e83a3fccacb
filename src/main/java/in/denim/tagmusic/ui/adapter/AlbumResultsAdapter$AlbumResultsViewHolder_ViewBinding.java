/*
 * Fills the four view fields of an AlbumResultsViewHolder with views found by id in the row view,
 * and sets them back to null on unbind. Each lookup throws if the id is absent or the view has
 * another type.
 */
package in.denim.tagmusic.ui.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class AlbumResultsAdapter$AlbumResultsViewHolder_ViewBinding implements Unbinder {
  private AlbumResultsAdapter.AlbumResultsViewHolder target;

  public AlbumResultsAdapter$AlbumResultsViewHolder_ViewBinding(AlbumResultsAdapter.AlbumResultsViewHolder target, View source) {
    this.target = target;

    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    // The album name field takes the tv_title id and the artist field takes tv_sec_title.
    target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvAlbumName'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvArtist'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AlbumResultsAdapter.AlbumResultsViewHolder target = this.target;
    // Unbinding works only once: the target is cleared before the fields, so a second call throws
    // here instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlbumArt = null;
    target.tvAlbumName = null;
    target.tvArtist = null;
    target.overflow = null;
  }
}
