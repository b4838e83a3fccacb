/*
 * Links AboutActivity's layout to the activity's fields and click methods. The constructor finds
 * each view by id, throwing if any is missing, fills the toolbar and version fields, and sets a
 * debouncing click listener on each of seven rows that calls the matching activity method. It
 * keeps each clicked view so that unbind can later detach the listeners. unbind clears the target
 * first and throws if it is called again.
 */
package in.denim.tagmusic.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.denim.tagmusic.R;

public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null, and a later unbind detects this as a repeated
     * call.
     */
    private AboutActivity target;

    /**
     * Kept only so unbind can remove the click listener from this view.
     */
    private View viewJoinGooglePlus;

    private View viewTranslate;

    private View viewRate;

    private View viewOpenSource;

    private View viewFaq;

    private View viewSendFeedback;

    private View viewEmail;

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_join_google_plus, "method 'joinGooglePlus'");
        viewJoinGooglePlus = view;
        // DebouncingOnClickListener drops further clicks until it re-enables itself on a later
        // main-thread pass, so a quick double tap starts one action, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.joinGooglePlus();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_translate, "method 'translateApp'");
        viewTranslate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.translateApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_rate, "method 'rateApp'");
        viewRate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rateApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_open_source, "method 'showOpenSourceLibraries'");
        viewOpenSource = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showOpenSourceLibraries();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_faq, "method 'showFaqs'");
        viewFaq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showFaqs();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_send_feedback, "method 'sendFeedback'");
        viewSendFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_email, "method 'sendEmail'");
        viewEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendEmail();
            }
        });
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind fails fast here, before it could dereference view fields that are
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's fields stops it from holding views after unbinding.
        target.toolbar = null;
        target.tvVersion = null;

        // Each row's listener is removed before its reference is dropped. The listener captured
        // the activity, so leaving it attached would keep the activity reachable from the view.
        viewJoinGooglePlus.setOnClickListener(null);
        viewJoinGooglePlus = null;
        viewTranslate.setOnClickListener(null);
        viewTranslate = null;
        viewRate.setOnClickListener(null);
        viewRate = null;
        viewOpenSource.setOnClickListener(null);
        viewOpenSource = null;
        viewFaq.setOnClickListener(null);
        viewFaq = null;
        viewSendFeedback.setOnClickListener(null);
        viewSendFeedback = null;
        viewEmail.setOnClickListener(null);
        viewEmail = null;
    }
}
