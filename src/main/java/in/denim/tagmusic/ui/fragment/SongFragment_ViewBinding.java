/*
 * Fills a SongFragment's fields from its inflated layout. It binds the song RecyclerView and the
 * empty-state container with its image and text, and reads two strings from resources: a default
 * list-view value and a preference key. unbind later clears the four view fields.
 */
package in.denim.tagmusic.ui.fragment;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class SongFragment_ViewBinding implements Unbinder {
  private SongFragment target;

  public SongFragment_ViewBinding(SongFragment target, View source) {
    this.target = target;

    // Every lookup fails with an error naming the field if the id is missing or the view has a
    // different type.
    target.songList = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'songList'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.ivEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    // The strings are read through the view's context at bind time. unbind leaves them in place.
    Resources res = source.getContext().getResources();
    target.defSongListView = res.getString(R.string.def_song_list_view);
    target.keySongList = res.getString(R.string.key_song_list);
  }

  @Override
  public void unbind() {
    SongFragment target = this.target;
    // The target is dropped on the first call, so unbinding twice throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songList = null;
    target.emptyView = null;
    target.ivEmpty = null;
    target.tvEmpty = null;
  }
}
