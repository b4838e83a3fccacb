/*
 * Binds one genre row's title, secondary title, album art and overflow button views into the
 * fields of a GenreViewHolder, and clears them again on unbind. The constructor does all lookups
 * against the row's root view up front. unbind() may run once per binding instance.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class GenreFragment$GenreAdapter$GenreViewHolder_ViewBinding implements Unbinder {
  private GenreFragment.GenreAdapter.GenreViewHolder target;

  public GenreFragment$GenreAdapter$GenreViewHolder_ViewBinding(GenreFragment.GenreAdapter.GenreViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type, so a layout
    // change fails here rather than later at bind time.
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'name'", TextView.class);
    target.secTitle = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'secTitle'", TextView.class);
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'albumArt'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    GenreFragment.GenreAdapter.GenreViewHolder target = this.target;
    // A second unbind() call is rejected because the target has already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.secTitle = null;
    target.albumArt = null;
    target.overflow = null;
  }
}
