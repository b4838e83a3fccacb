/*
 * Fills MusicFolderFragment's rv field with the RecyclerView whose id is rv_music_folders, failing
 * when that view is absent or of another type, and nulls the field again on unbind.
 */
package in.denim.tagmusic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class MusicFolderFragment_ViewBinding implements Unbinder {
  private MusicFolderFragment target;

  public MusicFolderFragment_ViewBinding(MusicFolderFragment target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_music_folders, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MusicFolderFragment target = this.target;
    // Clearing target makes a second unbind throw instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
  }
}
