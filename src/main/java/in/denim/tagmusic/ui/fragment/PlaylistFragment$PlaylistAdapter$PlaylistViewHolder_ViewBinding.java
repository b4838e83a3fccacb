/*
 * Binds the four child views of a playlist row into a PlaylistViewHolder. Each view is found by id
 * in the source view and cast to its widget type, and unbinding later clears the same four fields.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class PlaylistFragment$PlaylistAdapter$PlaylistViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the view holder being bound. Unbind sets it to null so that a second unbind call can be
   * detected.
   */
  private PlaylistFragment.PlaylistAdapter.PlaylistViewHolder target;

  public PlaylistFragment$PlaylistAdapter$PlaylistViewHolder_ViewBinding(
      PlaylistFragment.PlaylistAdapter.PlaylistViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field when its id is missing from the row
    // layout, so all four ids must exist in the inflated view.
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'name'", TextView.class);
    target.noOfSongs = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'noOfSongs'", TextView.class);
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'albumArt'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    PlaylistFragment.PlaylistAdapter.PlaylistViewHolder target = this.target;
    // Unbind may run only once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.noOfSongs = null;
    target.albumArt = null;
    target.overflow = null;
  }
}
