/*
 * Fills a preview row holder's ivFolder and tvFilename from the row view by id when the holder is
 * built, and both views must exist. unbind nulls both fields and forgets the holder, so calling it
 * again throws IllegalStateException.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class RenameFileDialogFragment$PreviewAdapter$PreviewViewHolder_ViewBinding implements Unbinder {
  private RenameFileDialogFragment.PreviewAdapter.PreviewViewHolder target;

  public RenameFileDialogFragment$PreviewAdapter$PreviewViewHolder_ViewBinding(
      RenameFileDialogFragment.PreviewAdapter.PreviewViewHolder target, View source) {
    this.target = target;

    target.ivFolder = Utils.findRequiredViewAsType(source, R.id.iv_folder, "field 'ivFolder'", ImageView.class);
    target.tvFilename = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'tvFilename'", TextView.class);
  }

  @Override
  public void unbind() {
    RenameFileDialogFragment.PreviewAdapter.PreviewViewHolder target = this.target;
    // The target field acts as a once-only flag, because it becomes null after the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFolder = null;
    target.tvFilename = null;
  }
}
