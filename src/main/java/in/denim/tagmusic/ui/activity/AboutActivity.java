/*
 * Builds an about screen that shows the app name and installed version, colours the status and
 * navigation bars from the theme and a preference, and turns taps on its rows into outgoing
 * intents or dialogs. The rows open an email app, the community page, the translation page, the
 * store listing, an FAQ dialog and a list of open source libraries. ButterKnife binds the toolbar,
 * the version label and the click handlers in onCreate, so binding has to follow setContentView.
 * startAboutActivity and finish set matching slide transitions, so the screen enters from the
 * right and leaves to the right. The navigation bar setting is read from the preferences field
 * inherited from PrefsActivity.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.library.StatusBarUtil;

import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.BuildUtils;
import in.denim.tagmusic.util.UiUtils;

public class AboutActivity extends PrefsActivity {

    /**
     * Set by the generated binding during ButterKnife.bind in onCreate, and used right after that
     * as the support action bar.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding looks views up in the layout inflated by setContentView. Called earlier, the
        // required views would not be found and binding would throw.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow and title are set only when a bar
        // exists.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.about);
        }
        // The version comes from the manifest, which the build gives its own version.
        try {
            // Joins the localized app name and the manifest versionName with one space, for
            // example an app name of "TagMusic" and version "2.1" give "TagMusic 2.1".
            tvVersion.setText(getString(R.string.app_name) + " "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is not reached.
        }
        // Runs last in onCreate, after the content view and toolbar are in place.
        applyNavigationBarColor();
    }

    /**
     * Static entry point for other screens. The pending transition is set right after
     * startActivity so that it applies to this launch.
     */
    public static void startAboutActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and the recipient is
     * passed through EXTRA_EMAIL. sendFeedback true adds a fixed subject and uses the feedback
     * chooser title. false sends no subject and uses the other title.
     */
    private void sendMail(boolean sendFeedback) {
        String[] CC = {"support@mail.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, CC);

        if (sendFeedback) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for TagMusic");
        }
        startActivity(Intent.createChooser(emailIntent, sendFeedback ?
                getString(R.string.send_feedback) : getString(R.string.help_option_two)));
    }

    @OnClick(R.id.tv_join_google_plus)
    void joinGooglePlus() {
        // Wrapping the view intent in a chooser lets the user pick which app opens the community
        // link.
        startActivity(Intent.createChooser(buildGooglePlusIntent(), getString(R.string.title_join_community)));
    }

    private Intent buildGooglePlusIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.google_plus_community_url)));
        return intent;
    }

    private void applyNavigationBarColor() {
        // Colours the status bar with the theme's colorPrimaryDark. The last argument is
        // StatusBarUtil's status bar alpha, and 0 adds no dark overlay.
        StatusBarUtil.setColor(this, UiUtils.getThemeColor(this, R.attr.colorPrimaryDark), 0);
        // The navigation bar is recoloured only when this preference is on. It defaults to false,
        // and BuildUtils must also report support. Otherwise the window keeps its existing
        // navigation bar colour.
        boolean navBarEnabled = preferences.getBoolean(getString(R.string.key_color_navigation_bar), false);
        if (ThemeUtil.isDarkTheme()) {
            // Dark theme uses plain black for the navigation bar, while the light theme below uses
            // colorPrimary.
            if (navBarEnabled && BuildUtils.supportsNavigationBarColor()) {
                getWindow().setNavigationBarColor(android.support.v4.content.ContextCompat.getColor(this, android.R.color.black));
            }
        } else {
            if (navBarEnabled && BuildUtils.supportsNavigationBarColor()) {
                getWindow().setNavigationBarColor(UiUtils.getThemeColor(this, R.attr.colorPrimary));
            }
        }
    }

    @OnClick(R.id.tv_translate)
    void translateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.translate_app_url)));
        startActivity(Intent.createChooser(intent, getString(R.string.title_translate_app)));
    }

    @OnClick(R.id.tv_rate)
    void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.denim.tagmusic"));
        startActivity(Intent.createChooser(intent, getString(R.string.rate_on_play_store)));
    }

    @OnClick(R.id.tv_faq)
    void showFaqs() {
        TextView tvFaqs = new TextView(this);
        // The FAQ string resource holds HTML markup, so Html.fromHtml turns it into styled text
        // before it goes into a plain TextView.
        tvFaqs.setText(Html.fromHtml(getString(R.string.faqs)));
        // customView's second argument, true, wraps the FAQ text in a scroll view, so long text
        // can scroll inside the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.faq)
                .customView(tvFaqs, true)
                .positiveText(android.R.string.ok)
                .show();
    }

    @OnClick(R.id.tv_open_source)
    void showOpenSourceLibraries() {
        // The dialog lists library names, and the callback maps each tapped position to a link.
        // The order of the items array and the switch cases must stay in step, so a library added
        // at index n also needs a case n with its link.
        new MaterialDialog.Builder(this)
                .title(R.string.open_source_libraries)
                .items(new CharSequence[]{
                        "ButterKnife",
                        "Crashlytics",
                        "Epoxy",
                        "EventBus",
                        "JaudioTagger",
                        "Material Dialog",
                        "Material Intro",
                        "MaterialScrollbar",
                        "Moshi",
                        "OkHttp",
                        "Picasso",
                        "Retrofit",
                        "Sectioned RecyclerView",
                        "StatusBarUtil",
                        "Timber"
                })
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        String link = "";
                        switch (position) {
                            case 0:
                                link = "https://github.com/JakeWharton/butterknife";
                                break;
                            case 1:
                                link = "http://try.crashlytics.com/terms";
                                break;
                            case 2:
                                link = "https://github.com/airbnb/epoxy";
                                break;
                            case 3:
                                link = "https://github.com/greenrobot/EventBus";
                                break;
                            case 4:
                                link = "https://bitbucket.org/ijabz/jaudiotagger";
                                break;
                            case 5:
                                link = "https://github.com/afollestad/material-dialogs";
                                break;
                            case 6:
                                link = "https://github.com/HeinrichReimer/material-intro";
                                break;
                            case 7:
                                link = "https://github.com/turing-tech/MaterialScrollBar";
                                break;
                            case 8:
                                link = "https://github.com/square/moshi";
                                break;
                            case 9:
                                link = "https://github.com/square/okhttp";
                                break;
                            case 10:
                                link = "https://github.com/square/picasso";
                                break;
                            case 11:
                                link = "https://github.com/square/retrofit";
                                break;
                            case 12:
                                link = "https://github.com/afollestad/sectioned-recyclerview";
                                break;
                            case 13:
                                link = "https://github.com/Iaobie/StatusBarUtil";
                                break;
                            case 14:
                                link = "https://github.com/JakeWharton/timber";
                                break;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        // The chooser lets the user pick a browser for the link chosen above.
                        startActivity(Intent.createChooser(intent, ""));
                    }
                })
                .positiveText(android.R.string.ok)
                .show();
    }

    @OnClick(R.id.tv_email)
    void sendEmail() {
        // Plain contact mail: no subject, general chooser title.
        sendMail(false);
    }

    @OnClick(R.id.tv_send_feedback)
    void sendFeedback() {
        // Feedback mail: preset subject and feedback chooser title.
        sendMail(true);
    }

    @Override
    public void finish() {
        // Overriding finish gives the up button and the back key the same exit animation, which
        // reverses the one set in startAboutActivity.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes this screen instead of rebuilding the parent. The item
        // still goes on to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
