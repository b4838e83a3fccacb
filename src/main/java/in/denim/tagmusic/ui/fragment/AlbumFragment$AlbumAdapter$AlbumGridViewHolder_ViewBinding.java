/*
 * Connects an AlbumGridViewHolder to its row views. The constructor looks up four views in the
 * inflated item by id and assigns them to the holder's fields. unbind() clears those fields and
 * the stored target.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.widget.SquareImageView;

public class AlbumFragment$AlbumAdapter$AlbumGridViewHolder_ViewBinding implements Unbinder {
  private AlbumFragment.AlbumAdapter.AlbumGridViewHolder target;

  public AlbumFragment$AlbumAdapter$AlbumGridViewHolder_ViewBinding(AlbumFragment.AlbumAdapter.AlbumGridViewHolder target,
      View source) {
    this.target = target;

    // The card and palette grid rows both use AlbumGridViewHolder, so each of those layouts has to
    // contain all four ids.
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", SquareImageView.class);
    target.album = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'album'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'artist'", TextView.class);
    target.albumInfo = Utils.findRequiredViewAsType(source, R.id.album_info, "field 'albumInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AlbumFragment.AlbumAdapter.AlbumGridViewHolder target = this.target;
    // target is nulled before the fields, so a second unbind() call fails here with
    // IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlbumArt = null;
    target.album = null;
    target.artist = null;
    target.albumInfo = null;
  }
}
