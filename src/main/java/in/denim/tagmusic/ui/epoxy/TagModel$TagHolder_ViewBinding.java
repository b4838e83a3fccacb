/*
 * Connects a TagModel.TagHolder to its row view: the constructor finds the row root through the
 * item_tag id, plus the art image and the title, artist, album and misc text views, and unbind
 * clears them again. Each lookup is required, so a layout without one of these ids fails at
 * construction and names the field.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class TagModel$TagHolder_ViewBinding implements Unbinder {
  private TagModel.TagHolder target;

  public TagModel$TagHolder_ViewBinding(TagModel.TagHolder target, View source) {
    this.target = target;

    target.root = Utils.findRequiredView(source, R.id.item_tag, "field 'root'");
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist, "field 'tvArtist'", TextView.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'tvAlbum'", TextView.class);
    target.tvMisc = Utils.findRequiredViewAsType(source, R.id.tv_misc, "field 'tvMisc'", TextView.class);
  }

  /**
   * A second call throws, because target was nulled by the first.
   */
  @Override
  public void unbind() {
    TagModel.TagHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.ivAlbumArt = null;
    target.tvTitle = null;
    target.tvArtist = null;
    target.tvAlbum = null;
    target.tvMisc = null;
  }
}
