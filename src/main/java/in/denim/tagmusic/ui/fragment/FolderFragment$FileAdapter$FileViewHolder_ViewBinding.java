/*
 * Looks up the folder-name TextView by its id in a folder row's view and stores it in a
 * FileViewHolder's tvFolderName. unbind() drops the target reference before nulling that field, so
 * a second call finds null and throws IllegalStateException.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class FolderFragment$FileAdapter$FileViewHolder_ViewBinding implements Unbinder {
  private FolderFragment.FileAdapter.FileViewHolder target;

  public FolderFragment$FileAdapter$FileViewHolder_ViewBinding(FolderFragment.FileAdapter.FileViewHolder target, View source) {
    this.target = target;

    target.tvFolderName = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'tvFolderName'", TextView.class);
  }

  @Override
  public void unbind() {
    FolderFragment.FileAdapter.FileViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFolderName = null;
  }
}
