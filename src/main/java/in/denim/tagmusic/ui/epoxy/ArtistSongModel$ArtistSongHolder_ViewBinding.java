/*
 * Connects an ArtistSongModel.ArtistSongHolder to its row view: the constructor looks up the
 * title, secondary title, album art, overflow button and root views by id and stores them on the
 * holder, and unbind clears them again. Every lookup is required, so a layout missing one of these
 * ids fails at construction with the field name in the error.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class ArtistSongModel$ArtistSongHolder_ViewBinding implements Unbinder {
  private ArtistSongModel.ArtistSongHolder target;

  /**
   * The typed lookups also check each view's class, so a view of the wrong type fails here rather
   * than at use.
   */
  public ArtistSongModel$ArtistSongHolder_ViewBinding(ArtistSongModel.ArtistSongHolder target,
      View source) {
    this.target = target;

    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvSongTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'tvArtist'", TextView.class);
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
  }

  /**
   * Works only once: target is nulled first, so a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    ArtistSongModel.ArtistSongHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSongTitle = null;
    target.tvArtist = null;
    target.ivAlbumArt = null;
    target.overflow = null;
    target.root = null;
  }
}
