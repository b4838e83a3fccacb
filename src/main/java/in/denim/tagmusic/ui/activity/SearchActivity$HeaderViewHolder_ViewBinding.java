/*
 * Binds a search header row's TextView to its header field from the row view, failing if it is
 * missing or not a TextView. unbind clears the field and throws IllegalStateException if it is
 * called a second time.
 */
package in.denim.tagmusic.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class SearchActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.HeaderViewHolder target;

  public SearchActivity$HeaderViewHolder_ViewBinding(SearchActivity.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
  }
}
