/*
 * Fills a search result row's album art, title, secondary title and overflow fields from the row
 * view. Each lookup fails if the id is absent or the view has the wrong type.
 */
package in.denim.tagmusic.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class SearchActivity$ListViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.ListViewHolder target;

  public SearchActivity$ListViewHolder_ViewBinding(SearchActivity.ListViewHolder target,
      View source) {
    this.target = target;

    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_album_art, "field 'ivAlbumArt'", ImageView.class);
    target.songTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'songTitle'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.tv_sec_title, "field 'artist'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes any later unbind call fail with IllegalStateException rather
    // than nulling the fields again.
    SearchActivity.ListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlbumArt = null;
    target.songTitle = null;
    target.artist = null;
    target.overflow = null;
  }
}
