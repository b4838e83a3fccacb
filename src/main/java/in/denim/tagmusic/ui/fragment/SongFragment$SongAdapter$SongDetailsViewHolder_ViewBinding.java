/*
 * Connects the views of the three-line song row to a SongDetailsViewHolder and later releases
 * them. The constructor finds each required view by id in the source view and stores it in the
 * matching holder field. unbind sets the same six fields to null. It can run only once: a second
 * call finds no target and throws.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class SongFragment$SongAdapter$SongDetailsViewHolder_ViewBinding implements Unbinder {
  private SongFragment.SongAdapter.SongDetailsViewHolder target;

  public SongFragment$SongAdapter$SongDetailsViewHolder_ViewBinding(SongFragment.SongAdapter.SongDetailsViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the source view or the view has a
    // different type. The quoted text names the field in that error.
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'albumArt'", ImageView.class);
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'songTitle'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'artist'", TextView.class);
    target.album = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'album'", TextView.class);
    target.year = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'year'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SongFragment.SongAdapter.SongDetailsViewHolder target = this.target;
    // The target is dropped before its fields are cleared, so this check makes a repeated unbind
    // fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumArt = null;
    target.songTitle = null;
    target.artist = null;
    target.album = null;
    target.year = null;
    target.overflow = null;
  }
}
