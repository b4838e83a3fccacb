/*
 * Connects the four views of one artist row to an ArtistFragment.ArtistAdapter.ArtistViewHolder,
 * and later releases them. The constructor finds each view by id inside the row and writes it into
 * the matching holder field. unbind clears those fields and the stored holder, so it can succeed
 * only once.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class ArtistFragment$ArtistAdapter$ArtistViewHolder_ViewBinding implements Unbinder {
  private ArtistFragment.ArtistAdapter.ArtistViewHolder target;

  public ArtistFragment$ArtistAdapter$ArtistViewHolder_ViewBinding(
      ArtistFragment.ArtistAdapter.ArtistViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the given class. The quoted
    // text names the field in the error raised when the view is missing.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.secTitle = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'secTitle'", TextView.class);
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ArtistFragment.ArtistAdapter.ArtistViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.secTitle = null;
    target.ivAlbumArt = null;
    target.overflow = null;
  }
}
