/*
 * Connects a song row's view holder to its layout. The constructor finds the title, artist,
 * drag-handle and overflow views by id and loads a pressed-state color and a selectable background
 * from the view's resources. unbind clears the view fields again.
 */
package in.denim.tagmusic.ui.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class ReorderSongDialogFragment$SongAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private ReorderSongDialogFragment.SongAdapter.SongViewHolder target;

  public ReorderSongDialogFragment$SongAdapter$SongViewHolder_ViewBinding(ReorderSongDialogFragment.SongAdapter.SongViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view has a different type. The quoted field
    // name is used in that error message.
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvSongTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvArtist'", TextView.class);
    target.ivReorder = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivReorder'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
    // The color and drawable come from the row view's own context, and unbind does not reset them.
    Context context = source.getContext();
    target.selectorPressed = ContextCompat.getColor(context, R.color.selector_pressed);
    target.selectable = ContextCompat.getDrawable(context, R.drawable.selectable);
  }

  @Override
  public void unbind() {
    ReorderSongDialogFragment.SongAdapter.SongViewHolder target = this.target;
    // The target reference is dropped on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSongTitle = null;
    target.tvArtist = null;
    target.ivReorder = null;
    target.overflow = null;
  }
}
