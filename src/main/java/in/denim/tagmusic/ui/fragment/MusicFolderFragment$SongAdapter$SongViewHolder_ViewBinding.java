/*
 * Fills the title, secondary title, album-art and overflow fields of a SongViewHolder from its row
 * view, and clears them on unbind. Each view is found by id in source and cast to the declared
 * widget type. After one unbind the target is gone, so any further call throws
 * IllegalStateException.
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

public class MusicFolderFragment$SongAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private MusicFolderFragment.SongAdapter.SongViewHolder target;

  @UiThread
  public MusicFolderFragment$SongAdapter$SongViewHolder_ViewBinding(MusicFolderFragment.SongAdapter.SongViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSecTitle = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvSecTitle'", TextView.class);
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFolderFragment.SongAdapter.SongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first is what makes a repeated unbind reach the exception.
    this.target = null;

    target.tvTitle = null;
    target.tvSecTitle = null;
    target.ivAlbumArt = null;
    target.overflow = null;
  }
}
