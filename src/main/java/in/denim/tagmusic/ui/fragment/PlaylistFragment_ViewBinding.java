package in.denim.tagmusic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

/**
 * Wires the playlist screen's list, empty-state views and add button into a PlaylistFragment. Each
 * view is looked up by id and cast, and clicks on the button are routed to createPlaylist. Unbind
 * clears the fields, detaches the listener and may run only once.
 */
public class PlaylistFragment_ViewBinding implements Unbinder {
  private PlaylistFragment target;

  /**
   * Kept so that unbind can remove the click listener installed below.
   */
  private View fabView;

  public PlaylistFragment_ViewBinding(final PlaylistFragment target, View source) {
    this.target = target;

    View view;
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_folders, "field 'rv'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.ivEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fab, "method 'createPlaylist'");
    fabView = view;
    // The debouncing listener filters out rapid repeat taps, so one quick double tap does not open
    // two create dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createPlaylist();
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.emptyView = null;
    target.ivEmpty = null;
    target.tvEmpty = null;

    // Detaching the listener stops a later tap from calling createPlaylist on a fragment whose
    // view fields are already cleared.
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
