/*
 * Sets the art, album title, artist and root fields of an ArtistAlbumHolder from views found by
 * id, and nulls them on unbind. Each lookup throws when the id is missing or a typed view does not
 * match.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class ArtistAlbumModel$ArtistAlbumHolder_ViewBinding implements Unbinder {
  private ArtistAlbumModel.ArtistAlbumHolder target;

  public ArtistAlbumModel$ArtistAlbumHolder_ViewBinding(ArtistAlbumModel.ArtistAlbumHolder target, View source) {
    this.target = target;

    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'tvAlbum'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvArtist'", TextView.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
  }

  @Override
  public void unbind() {
    ArtistAlbumModel.ArtistAlbumHolder target = this.target;
    // Because the target is nulled first, calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlbumArt = null;
    target.tvAlbum = null;
    target.tvArtist = null;
    target.root = null;
  }
}
