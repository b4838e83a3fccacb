/*
 * Shows whether Pro is unlocked and runs the purchase chain: store purchase, public key fetch,
 * then purchase verification, each step started from the callback of the step before. The purchase
 * data and signature are held in fields between the first and the last step. A failing step ends
 * in purchaseFailed, which restores the button and shows a message. Only a valid verification
 * stores the Pro flag and redraws the screen.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.PlayBilling;
import butterknife.BindView;
import butterknife.ButterKnife;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.task.PublicKeyFetchTask;
import in.denim.tagmusic.data.task.PurchaseVerifyTask;
import in.denim.tagmusic.util.ProUtils;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The Pro upgrade. A purchase from the store is checked against the licence server (its public
 * key first, then the purchase itself); only a valid purchase unlocks Pro.
 */
public class ProActivity extends PrefsActivity implements PlayBilling.PurchaseListener,
        PublicKeyFetchTask.PublicKeyListener, PurchaseVerifyTask.PurchaseVerifyListener {

    private static final String PRODUCT_PRO = "in.denim.tagmusic.pro";

    /**
     * ButterKnife.bind in onCreate fills these views, and they are null before that call.
     */
    @BindView(R.id.root) LinearLayout root;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.btn_purchase_pro) Button btnPurchasePro;
    @BindView(R.id.progress) MaterialProgressBar progress;
    @BindView(R.id.ll_purchase_pro) LinearLayout llPurchasePro;
    @BindView(R.id.tv_purchased) TextView tvPurchased;

    private String purchaseData;
    private String purchaseSignature;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ProActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.upgrade_to_pro);
        }
        // Also hides the progress bar, so it stays off until a purchase starts.
        showProState();
    }

    private void showProState() {
        boolean isPro = ProUtils.isPro(this);
        progress.setVisibility(View.GONE);
        llPurchasePro.setVisibility(isPro ? View.GONE : View.VISIBLE);
        tvPurchased.setVisibility(isPro ? View.VISIBLE : View.GONE);
    }

    /**
     * Disabling the button while busy stops a second tap from starting a parallel purchase; the
     * button is enabled again only on failure.
     */
    void purchasePro() {
        progress.setVisibility(View.VISIBLE);
        btnPurchasePro.setEnabled(false);
        PlayBilling.purchase(this, PRODUCT_PRO, this);
    }

    private void purchaseFailed() {
        progress.setVisibility(View.GONE);
        btnPurchasePro.setEnabled(true);
        Snackbar.make(root, R.string.purchase_failed, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onPurchased(String data, String signature) {
        // Kept for onKeyReceived, which starts verification only after the key fetch answers.
        purchaseData = data;
        purchaseSignature = signature;
        new PublicKeyFetchTask(this).execute();
    }

    @Override
    public void onNotPurchased() {
        purchaseFailed();
    }

    @Override
    public void onKeyReceived(String result) {
        // Uses the data and signature stored by onPurchased.
        new PurchaseVerifyTask(purchaseData, purchaseSignature, this).execute();
    }

    @Override
    public void onKeyUnavailable() {
        purchaseFailed();
    }

    @Override
    public void onPurchaseValid() {
        // The Pro state is stored before showProState reads it back, so the order of these two
        // calls matters.
        ProUtils.setPro(this);
        showProState();
    }

    @Override
    public void onPurchaseInvalid() {
        purchaseFailed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity; super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
