/*
 * Connects a BaseDoubleHolder to its row view: the constructor finds the root, title, secondary
 * title, album art and overflow views by id and stores them on the holder, and unbind clears them.
 * Each lookup is required and typed, so a missing id or a view of the wrong class fails at
 * construction.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class BaseDoubleHolder_ViewBinding implements Unbinder {
  private BaseDoubleHolder target;

  public BaseDoubleHolder_ViewBinding(BaseDoubleHolder target, View source) {
    this.target = target;

    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSecTitle = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvSecTitle'", TextView.class);
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  /**
   * Can be called once; target is nulled before the fields, so a repeat call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    BaseDoubleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.tvTitle = null;
    target.tvSecTitle = null;
    target.ivAlbumArt = null;
    target.overflow = null;
  }
}
