/*
 * Sets the root, art and info-panel fields of an AlbumResultHolder from views found by id, and
 * nulls them on unbind. Lookups throw if an id is missing or a view has the wrong type.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class AlbumResultModel$AlbumResultHolder_ViewBinding implements Unbinder {
  private AlbumResultModel.AlbumResultHolder target;

  public AlbumResultModel$AlbumResultHolder_ViewBinding(AlbumResultModel.AlbumResultHolder target, View source) {
    this.target = target;

    target.viewRoot = Utils.findRequiredView(source, R.id.view_root, "field 'viewRoot'");
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.albumInfo = Utils.findRequiredViewAsType(source, R.id.album_info, "field 'albumInfo'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    AlbumResultModel.AlbumResultHolder target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewRoot = null;
    target.ivAlbumArt = null;
    target.albumInfo = null;
  }
}
