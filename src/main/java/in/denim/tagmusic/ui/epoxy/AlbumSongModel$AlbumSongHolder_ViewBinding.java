/*
 * Sets the root, title, subtitle, track and overflow fields of an AlbumSongHolder from views found
 * by id, and nulls them again on unbind. Each lookup throws if the id is missing or, for typed
 * fields, the view is of another type.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class AlbumSongModel$AlbumSongHolder_ViewBinding implements Unbinder {
  private AlbumSongModel.AlbumSongHolder target;

  public AlbumSongModel$AlbumSongHolder_ViewBinding(AlbumSongModel.AlbumSongHolder target, View source) {
    this.target = target;

    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSecTitle = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvSecTitle'", TextView.class);
    target.tvTrack = Utils.findRequiredViewAsType(source, R.id.tv_track, "field 'tvTrack'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AlbumSongModel.AlbumSongHolder target = this.target;
    // The target is cleared first, so a second unbind throws here rather than nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.tvTitle = null;
    target.tvSecTitle = null;
    target.tvTrack = null;
    target.overflow = null;
  }
}
