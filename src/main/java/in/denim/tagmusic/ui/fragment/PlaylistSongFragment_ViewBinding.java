/*
 * Connects the fragment's rv field to the rv_playlist_song view in the inflated root, failing when
 * that view is absent. unbind nulls the field and may run only once, because a second call throws.
 */
package in.denim.tagmusic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class PlaylistSongFragment_ViewBinding implements Unbinder {
  private PlaylistSongFragment target;

  public PlaylistSongFragment_ViewBinding(PlaylistSongFragment target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_playlist_song, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlaylistSongFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
  }
}
