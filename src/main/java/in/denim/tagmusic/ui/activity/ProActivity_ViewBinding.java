/*
 * Binds a ProActivity's view fields by looking up each id in a source view, failing if a view is
 * missing or has the wrong type, and connects the purchase button to purchasePro. unbind undoes
 * this by nulling every bound field and removing the click listener. It may run only once; a
 * second call throws IllegalStateException because target is cleared on the first.
 */
package in.denim.tagmusic.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ProActivity_ViewBinding implements Unbinder {
  private ProActivity target;

  /**
   * Kept so unbind can still detach the click listener after the target's own button field has
   * been cleared.
   */
  private View viewPurchasePro;

  public ProActivity_ViewBinding(final ProActivity target, View source) {
    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Looked up as a plain View first because the same view is used for both the field cast and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.btn_purchase_pro, "field 'btnPurchasePro' and method 'purchasePro'");
    target.btnPurchasePro = Utils.castView(view, R.id.btn_purchase_pro, "field 'btnPurchasePro'", Button.class);
    viewPurchasePro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.purchasePro();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", MaterialProgressBar.class);
    target.llPurchasePro = Utils.findRequiredViewAsType(source, R.id.ll_purchase_pro, "field 'llPurchasePro'", LinearLayout.class);
    target.tvPurchased = Utils.findRequiredViewAsType(source, R.id.tv_purchased, "field 'tvPurchased'", TextView.class);
  }

  @Override
  public void unbind() {
    ProActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.toolbar = null;
    target.btnPurchasePro = null;
    target.progress = null;
    target.llPurchasePro = null;
    target.tvPurchased = null;

    viewPurchasePro.setOnClickListener(null);
    viewPurchasePro = null;
  }
}
