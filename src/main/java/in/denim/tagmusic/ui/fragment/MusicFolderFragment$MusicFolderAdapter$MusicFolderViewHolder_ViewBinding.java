/*
 * Binds the four views of a folder row to a MusicFolderViewHolder and releases them again. The
 * constructor looks up each view by id in source and casts it to the field's type, and the string
 * names the field in any lookup error. unbind may run only once: it drops the target and then
 * nulls every bound field.
 */
package in.denim.tagmusic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class MusicFolderFragment$MusicFolderAdapter$MusicFolderViewHolder_ViewBinding implements Unbinder {
  private MusicFolderFragment.MusicFolderAdapter.MusicFolderViewHolder target;

  @UiThread
  public MusicFolderFragment$MusicFolderAdapter$MusicFolderViewHolder_ViewBinding(MusicFolderFragment.MusicFolderAdapter.MusicFolderViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.secTitle = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'secTitle'", TextView.class);
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'iv'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFolderFragment.MusicFolderAdapter.MusicFolderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call fails the null check above and
    // throws.
    this.target = null;

    target.title = null;
    target.secTitle = null;
    target.iv = null;
    target.overflow = null;
  }
}
