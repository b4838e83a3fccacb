/*
 * Binds ArtistDetailsFragment's RecyclerView from a root view and clears that field again on
 * unbind.
 */
package in.denim.tagmusic.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class ArtistDetailsFragment_ViewBinding implements Unbinder {
  private ArtistDetailsFragment target;

  public ArtistDetailsFragment_ViewBinding(ArtistDetailsFragment target, View source) {
    this.target = target;

    // Throws if rv_artist_details is missing or is not a RecyclerView.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_artist_details, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ArtistDetailsFragment target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
  }
}
