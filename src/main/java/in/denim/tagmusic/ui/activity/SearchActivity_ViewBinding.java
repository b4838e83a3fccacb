/*
 * Binds the search screen's toolbar, search field, result list and empty-state image to
 * SearchActivity's fields from the content view. Each lookup fails if the id is missing or the
 * view has the wrong type. unbind nulls the fields once and throws IllegalStateException if called
 * again.
 */
package in.denim.tagmusic.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Must run after the layout is set, since every view is looked up under source.
   */
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rv'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchView = null;
    target.rv = null;
    target.emptyView = null;
  }
}
