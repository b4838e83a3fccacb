/*
 * Fills a SongViewHolder's four view fields by looking each id up in the song row's view, passing
 * a field description that names the field in the error raised when a view is absent. unbind()
 * clears the stored target first and then nulls all four fields, so a second call throws
 * IllegalStateException instead of touching the holder again.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class FolderFragment$FileAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private FolderFragment.FileAdapter.SongViewHolder target;

  public FolderFragment$FileAdapter$SongViewHolder_ViewBinding(FolderFragment.FileAdapter.SongViewHolder target,
      View source) {
    this.target = target;

    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvSongTitle'", TextView.class);
    // The secondary-title view holds the file size text that FolderFragment's onBindViewHolder
    // writes for each song row.
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvFileSize'", TextView.class);
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FolderFragment.FileAdapter.SongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSongTitle = null;
    target.tvFileSize = null;
    target.ivAlbumArt = null;
    target.overflow = null;
  }
}
