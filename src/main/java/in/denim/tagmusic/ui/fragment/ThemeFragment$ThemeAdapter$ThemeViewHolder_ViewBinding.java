/*
 * Attaches a theme row's holder to its layout by finding the preview image, the name text and the
 * lock or check icon by id. unbind clears those three fields.
 */
package in.denim.tagmusic.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class ThemeFragment$ThemeAdapter$ThemeViewHolder_ViewBinding implements Unbinder {
  private ThemeFragment.ThemeAdapter.ThemeViewHolder target;

  public ThemeFragment$ThemeAdapter$ThemeViewHolder_ViewBinding(ThemeFragment.ThemeAdapter.ThemeViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has a
    // different type.
    target.themePic = Utils.findRequiredViewAsType(source, R.id.iv_theme_pic, "field 'themePic'", ImageView.class);
    target.themeName = Utils.findRequiredViewAsType(source, R.id.tv_theme_name, "field 'themeName'", TextView.class);
    target.themeLock = Utils.findRequiredViewAsType(source, R.id.iv_theme_lock, "field 'themeLock'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThemeFragment.ThemeAdapter.ThemeViewHolder target = this.target;
    // The first unbind drops the target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.themePic = null;
    target.themeName = null;
    target.themeLock = null;
  }
}
