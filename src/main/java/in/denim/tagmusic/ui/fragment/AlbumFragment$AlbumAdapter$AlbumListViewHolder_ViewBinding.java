/*
 * Connects an AlbumListViewHolder to the views of its list row: the art image, two text views and
 * the overflow button, assigned by id in the constructor. unbind() clears them and can run only
 * once, because the null check on target throws on a second call.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class AlbumFragment$AlbumAdapter$AlbumListViewHolder_ViewBinding implements Unbinder {
  private AlbumFragment.AlbumAdapter.AlbumListViewHolder target;

  public AlbumFragment$AlbumAdapter$AlbumListViewHolder_ViewBinding(AlbumFragment.AlbumAdapter.AlbumListViewHolder target,
      View source) {
    this.target = target;

    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    // The album title is read from tv_title here, while the grid binding reads it from tv_album.
    target.album = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'album'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'artist'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AlbumFragment.AlbumAdapter.AlbumListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlbumArt = null;
    target.album = null;
    target.artist = null;
    target.overflow = null;
  }
}
