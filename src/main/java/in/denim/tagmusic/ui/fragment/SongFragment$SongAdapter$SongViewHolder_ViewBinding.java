/*
 * Connects the four views of the two-line song row to a SongViewHolder by id, then clears those
 * fields on unbind. A second unbind call finds no target and throws.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class SongFragment$SongAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private SongFragment.SongAdapter.SongViewHolder target;

  public SongFragment$SongAdapter$SongViewHolder_ViewBinding(SongFragment.SongAdapter.SongViewHolder target, View source) {
    this.target = target;

    target.albumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'albumArt'", ImageView.class);
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'songTitle'", TextView.class);
    // The secondary-title view is stored as songExtra, which the adapter fills with the artist
    // name.
    target.songExtra = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'songExtra'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SongFragment.SongAdapter.SongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumArt = null;
    target.songTitle = null;
    target.songExtra = null;
    target.overflow = null;
  }
}
