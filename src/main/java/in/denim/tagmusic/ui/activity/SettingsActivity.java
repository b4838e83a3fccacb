/*
 * Hosts the app's preference screen. The activity sets up the toolbar and the bar colours, adds
 * one SettingsFragment, and handles back navigation, folder-chooser picks and storage-tree picks.
 * The fragment inflates preferences from XML and looks each one up by its string-resource key in
 * onCreateView. It then fills summaries from saved SharedPreferences values and attaches listeners
 * that refresh summaries, post sticky EventBus events, open the theme fragment, or launch dialogs
 * and pickers. The default-path row opens a FolderChooserDialog whose result returns to the
 * activity by tag. Removing all album art runs in RemoveAlbumArtTask, which walks each album
 * MediaLibrary returns and each of its songs behind a progress dialog, then offers a restart.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.jaeger.library.StatusBarUtil;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.jenzz.materialpreference.SwitchPreference;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.model.AlbumIdEvent;
import in.denim.tagmusic.data.model.SongPathEvent;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.ui.fragment.ThemeFragment;
import in.denim.tagmusic.util.BuildUtils;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.TagUtils;
import in.denim.tagmusic.util.UiUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;

/**
 * Settings screen. The fragment's default-path click listener passes this activity into the folder
 * dialog builder by casting getActivity() to SettingsActivity, so this class must keep
 * implementing the interface whose callback is onFolderSelection(dialog, folder) below.
 */
public class SettingsActivity extends PrefsActivity implements FolderChooserDialog.FolderCallback {

    /**
     * Request code for the document-tree picker launched by the storage-access row; both the
     * activity's and the fragment's onActivityResult match results against it.
     */
    private static final int REQUEST_CODE_OPEN_TREE = 40001;

    /**
     * Filled by ButterKnife.bind in onCreate and used both as the action bar and as the Snackbar
     * anchor, so it is null before binding.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * Points at the fragment in the container: either the one just added or, after recreation, the
     * one found by tag. onFolderSelection looks up the path preference through it.
     */
    private PreferenceFragment settingsFragment;

    /**
     * Opens settings from any activity with a slide-in-from-right animation; onBackPressed plays
     * the mirror pair when leaving.
     */
    public static void start(Activity from) {
        Intent intent = new Intent(from, SettingsActivity.class);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Tints the status bar with the theme's colorPrimaryDark, passing an alpha argument of 0. The
     * navigation bar is coloured only when the saved switch is on and the device is Lollipop or
     * later, where setNavigationBarColor exists. Dark themes get black and others get
     * colorPrimary; with the switch off, the bar keeps whatever the window already set. The
     * fragment's navigation switch listener repeats this choice for live changes.
     */
    private void applyNavigationBarColor() {
        StatusBarUtil.setColor(this, UiUtils.getThemeColor(this, R.attr.colorPrimaryDark), 0);

        // preferences comes from PrefsActivity; a missing key reads as false, so the colouring is
        // off until the user turns it on.
        boolean isEnabled = preferences.getBoolean(
                getString(R.string.key_color_navigation_bar), false);

        if (ThemeUtil.isDarkTheme()) {
            if (isEnabled && BuildUtils.isLollipop()) {
                getWindow().setNavigationBarColor(
                        ContextCompat.getColor(this, android.R.color.black));
            }
        } else {
            if (isEnabled && BuildUtils.isLollipop()) {
                getWindow().setNavigationBarColor(UiUtils.getThemeColor(this, R.attr.colorPrimary));
            }
        }
    }

    @Override
    public void onFolderSelection(FolderChooserDialog dialog,
                  File folder) {
        // Preferences are taken from the dialog's host activity, which is this activity when the
        // dialog was opened from the fragment's default-path row.
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(dialog.getActivity());
        // Only the chooser tagged for the default file path is handled; a chooser shown with any
        // other tag is ignored here.
        if ("in.denim.tagmusic.activity.TAG_DEF_FOLDER_PATH".equals(dialog.getTag())) {
            Preference defFilePathPref = settingsFragment.findPreference(getString(
                    R.string.key_def_file_path));
            // The summary and the saved value change together, and only when the row exists, so
            // the screen does not show a path that was not stored.
            if (defFilePathPref != null) {
                defFilePathPref.setSummary(folder.getAbsolutePath());
                prefs.edit()
                        .putString(getString(R.string.key_def_file_path),
                                folder.getAbsolutePath())
                        .apply();
            }
        }
    }

    /**
     * Dismissing the chooser without a pick leaves the stored path and its summary unchanged.
     */
    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult() called");
        // Only a successful pick for this request code is handled; any other result goes straight
        // to super.
        if (requestCode == REQUEST_CODE_OPEN_TREE &&
                resultCode == Activity.RESULT_OK) {
            if(data != null) {
                // getData can be null even with RESULT_OK, so the URI is checked before use.
                Uri treeUri = data.getData();
                Timber.d("Tree uri: %s", treeUri);
                if (treeUri != null) {
                    // takePersistableUriPermission exists from KitKat; taking read and write
                    // together keeps access to the chosen tree after the app restarts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                    // The tree URI is saved as a string under a fixed key rather than a resource
                    // key. The fragment's handler writes to the same key, so the latest pick from
                    // either handler wins.
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putString("in.denim.tagmusic.util.TREE_URI",
                                    treeUri.toString())
                            .apply();
                    Snackbar.make(toolbar, R.string.root_directory_selected,
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The theme row's transaction adds the back-stack entry that is popped here, returning to
        // the settings list instead of leaving the screen.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            // With nothing to pop, the activity starts MainActivity instead of calling super. If
            // MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities
            // above it, this one included. The slide pair mirrors the one in start.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come before setSupportActionBar, because toolbar stays null until
        // ButterKnife fills it.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs on every creation, so a recreated activity gets the same status and navigation bar
        // colours.
        applyNavigationBarColor();

        // The fragment is added only on first creation. After a configuration change the framework
        // restores the earlier fragment, and adding again would stack a second copy in the
        // container; the field then points at the restored one.
        settingsFragment = new SettingsFragment();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, settingsFragment, SettingsFragment.class.getName())
                    .commit();
        } else {
            settingsFragment = (PreferenceFragment) getFragmentManager()
                    .findFragmentByTag(SettingsFragment.class.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, and it acts like the back key, so it also pops
        // the theme fragment first; the result of super is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A nested static class, so the framework can recreate it after a configuration change without
     * an outer instance. The preference fields stay null until onCreateView looks them up, while
     * prefs is set in the earlier onCreate. The restore and listener helpers depend on both having
     * run.
     */
    public static class SettingsFragment extends PreferenceFragment {

        MaterialListPreference durationPref;
        SwitchPreference unknownAlbumsPref;
        Preference themePref;
        MaterialListPreference albumArtSizePref;
        Preference removeAlbumArtPref;
        SwitchPreference navBarPref;
        PreferenceCategory batchCategory;
        MaterialListPreference songListPref;
        MaterialListPreference albumGridPref;
        /**
         * Also found again by key through findPreference in the activity's onFolderSelection,
         * which updates its summary there.
         */
        Preference defFilePathPref;
        MaterialListPreference startPagePref;
        MaterialListPreference aspectRatioPref;
        Preference storageAccessPref;
        PreferenceCategory miscCategory;
        PreferenceScreen rootScreen;

        SharedPreferences prefs;

        /**
         * The row shows the SD card path as its summary only when a card is present and its path
         * resolves; otherwise the XML summary stays. A click opens the system tree picker on
         * Lollipop and later, where ACTION_OPEN_DOCUMENT_TREE exists. On older versions the
         * listener returns false, leaving the click to the preference's default handling.
         */
        private void setupStorageAccess() {
            if (FileUtils.hasSdCard(getActivity())) {
                String storagePath = FileUtils.getSdCardPath(getActivity());
                if (storagePath != null) {
                    storageAccessPref.setSummary(storagePath);
                }
            }
            storageAccessPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (BuildUtils.isLollipop()) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                // Started from the fragment, so the result arrives in this
                                // fragment's onActivityResult under REQUEST_CODE_OPEN_TREE.
                                startActivityForResult(intent, REQUEST_CODE_OPEN_TREE);
                                return true;
                            }
                            return false;
                        }
                    });
        }

        /**
         * Maps a stored aspect-ratio value to a display ratio; for example, "four_three" gives the
         * summary "4 : 3". Any other value leaves the current summary untouched.
         */
        private void updateAspectRatioSummary(String pref) {
            switch (pref) {
                case "square":
                    aspectRatioPref.setSummary("1 : 1");
                    break;
                case "four_three":
                    aspectRatioPref.setSummary("4 : 3");
                    break;
            }
        }

        private void restoreAspectRatio() {
            // The default comes from a string resource, so the summary shown when nothing is saved
            // depends on that resource matching one of the two cases.
            String def = getString(R.string.def_album_art_aspect_ratio);
            String pref = prefs.getString(resolveString(
                    R.string.key_album_art_aspect_ratio), def);
            updateAspectRatioSummary(pref);
        }

        /**
         * Summaries use localized tab names; a stored value outside the four cases leaves the
         * summary unchanged.
         */
        private void updateStartPageSummary(String pref) {
            switch (pref) {
                case "songs":
                    startPagePref.setSummary(getString(R.string.songs));
                    break;
                case "albums":
                    startPagePref.setSummary(getString(R.string.albums));
                    break;
                case "folders":
                    startPagePref.setSummary(getString(R.string.folders));
                    break;
                case "artists":
                    startPagePref.setSummary(getString(R.string.artists));
                    break;
            }
        }

        private void restoreStartPage() {
            // Falls back to "songs" when no start page is saved, so a first visit shows the Songs
            // summary.
            String def = "songs";
            String pref = prefs.getString(resolveString(R.string.key_start_page), def);
            updateStartPageSummary(pref);
        }

        /**
         * Entries are matched by position: "mini" takes item 0 of song_list_entries and "detail"
         * item 1, so the array order must match these values.
         */
        private void updateSongListSummary(String pref) {
            String[] entries = getResources().getStringArray(R.array.song_list_entries);
            switch (pref) {
                case "mini":
                    songListPref.setSummary(entries[0]);
                    break;
                case "detail":
                    songListPref.setSummary(entries[1]);
                    break;
            }
        }

        /**
         * When no folder has been chosen, the summary shows the external storage root, which is
         * also the path the chooser opens at.
         */
        private void restoreDefFilePath() {
            String def = Environment.getExternalStorageDirectory().toString();
            String pref = prefs.getString(resolveString(R.string.key_def_file_path),
                    def);
            defFilePathPref.setSummary(pref);
        }

        /**
         * Builds the summary from the stored string by keeping its leading digits. For "45000",
         * substring(0, 2) gives "45"; for "120000", substring(0, 3) gives "120". "0" uses the
         * separate zero-duration string. Any unlisted value, such as "90000", falls to the default
         * and shows 30. The substring lengths fit only these exact values, so a new option needs
         * its own case.
         */
        private void updateDurationSummary(String pref) {

            String result = "";
            switch (pref) {
                case "10000":
                    result = String.format(getString(R.string.sum_duration),
                            pref.substring(0, 2));
                    break;
                case "30000":
                    result = String.format(getString(R.string.sum_duration),
                            pref.substring(0, 2));
                    break;
                case "45000":
                    result = String.format(getString(R.string.sum_duration),
                            pref.substring(0, 2));
                    break;
                case "60000":
                    result = String.format(getString(R.string.sum_duration),
                            pref.substring(0, 2));
                    break;
                case "120000":
                    result = String.format(getString(R.string.sum_duration),
                            pref.substring(0, 3));
                    break;
                case "0":
                    result = String.format(getString(R.string.sum_duration_zero),
                            pref.substring(0, 1));
                    break;
                default:
                    result = String.format(getString(R.string.sum_duration),
                            "30");
                    break;
            }
            durationPref.setSummary(result);
        }

        private void restoreSongList() {
            // "mini" is the fallback, so an unset preference shows the first song-list entry.
            String pref = prefs.getString(resolveString(R.string.key_song_list),
                    "mini");
            updateSongListSummary(pref);
        }

        /**
         * The parameter shadows the field, so the row is reached through this.themePref. Each
         * theme value maps to a fixed index of theme_entries, from "light_theme" at 0 to "green"
         * at 15. Adding a theme means adding a case and keeping the array in the same order; an
         * unknown value leaves the summary unchanged.
         */
        private void updateThemeSummary(String themePref) {
            String[] entries = getResources().getStringArray(R.array.theme_entries);
            switch (themePref) {
                case "light_theme":
                    this.themePref.setSummary(entries[0]);
                    break;
                case "dark_theme":
                    this.themePref.setSummary(entries[1]);
                    break;
                case "black_theme":
                    this.themePref.setSummary(entries[2]);
                    break;
                case "blue_theme":
                    this.themePref.setSummary(entries[3]);
                    break;
                case "cyan_theme":
                    this.themePref.setSummary(entries[4]);
                    break;
                case "blue_green_theme":
                    this.themePref.setSummary(entries[5]);
                    break;
                case "deep_orange_theme":
                    this.themePref.setSummary(entries[6]);
                    break;
                case "indigo_indigo":
                    this.themePref.setSummary(entries[7]);
                    break;
                case "orange":
                    this.themePref.setSummary(entries[8]);
                    break;
                case "light_blue":
                    this.themePref.setSummary(entries[9]);
                    break;
                case "amoled_orange":
                    this.themePref.setSummary(entries[10]);
                    break;
                case "blue_grey":
                    this.themePref.setSummary(entries[11]);
                    break;
                case "blue_grey_dark":
                    this.themePref.setSummary(entries[12]);
                    break;
                case "lime_dark":
                    this.themePref.setSummary(entries[13]);
                    break;
                case "amoled_red":
                    this.themePref.setSummary(entries[14]);
                    break;
                case "green":
                    this.themePref.setSummary(entries[15]);
                    break;
            }
        }

        private void restoreSongDuration() {
            // With nothing saved, the duration reads as "30000", which updateDurationSummary shows
            // as 30.
            String pref = prefs.getString(resolveString(
                    R.string.key_song_duration), "30000");
            updateDurationSummary(pref);
        }

        /**
         * Entries are matched by position: "list" 0, "card" 1, "palette" 2 and "card palette" 3,
         * the last being a single value that contains a space.
         */
        private void updateAlbumGridSummary(String pref) {
            String[] entries = getResources().getStringArray(R.array.album_grid_entries);
            switch (pref) {
                case "list":
                    albumGridPref.setSummary(entries[0]);
                    break;
                case "card":
                    albumGridPref.setSummary(entries[1]);
                    break;
                case "palette":
                    albumGridPref.setSummary(entries[2]);
                    break;
                case "card palette":
                    albumGridPref.setSummary(entries[3]);
                    break;
            }
        }

        /**
         * Change listeners receive the new value before it is written, so each updates its summary
         * from the argument rather than from prefs; returning true lets the framework store the
         * value. postSticky keeps the latest event of each type, so subscribers that register
         * later for sticky events still receive it.
         */
        private void setupListeners() {

            durationPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            String duration = (String) o;
                            updateDurationSummary(duration);
                            // The 1 tells this event apart from the SongPathEvent(2) posted by the
                            // song-list listener, and the new duration string travels with it.
                            EventBus.getDefault().postSticky(new SongPathEvent(1, duration));
                            return true;
                        }
                    }
            );

            unknownAlbumsPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object value) {
                            // The switch value is not carried; the 1 tells this event apart from
                            // the AlbumIdEvent(2) posted by the album-grid listener.
                            EventBus.getDefault().postSticky(new AlbumIdEvent(1));
                            return true;
                        }
                    }
            );

            themePref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Replaces the settings list in the same container and adds a
                            // back-stack entry, which SettingsActivity.onBackPressed pops to come
                            // back here.
                            getActivity().getFragmentManager().beginTransaction()
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .replace(R.id.fragment_container, new ThemeFragment())
                                    .addToBackStack(ThemeFragment.class.getName())
                                    .commit();
                            return true;
                        }
                    }
            );

            albumArtSizePref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object value) {
                            String size = (String) value;
                            updateAlbumArtSizeSummary(size);
                            return true;
                        }
                    }
            );

            removeAlbumArtPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Nothing is removed until the positive button is pressed; cancel only
                            // closes the dialog.
                            new MaterialDialog.Builder(preference.getContext())
                                    .title(R.string.title_remove_album_art)
                                    .content(R.string.sum_remove_album_art)
                                    .positiveText(R.string.remove_all)
                                    .negativeText(android.R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // The task holds the dialog's context through a weak
                                            // reference, so a running task does not keep that
                                            // context from being collected.
                                            new RemoveAlbumArtTask(
                                                    new WeakReference<>(dialog.getContext()))
                                                    .execute();
                                        }
                                    })
                                    .show();
                            return true;
                        }
                    }
            );

            songListPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            updateSongListSummary((String) o);
                            // Posted with code 2 and no value; the chosen layout is only reflected
                            // in the summary and the stored preference.
                            EventBus.getDefault().postSticky(new SongPathEvent(2));
                            return true;
                        }
                    }
            );

            albumGridPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            updateAlbumGridSummary((String) o);
                            EventBus.getDefault().postSticky(new AlbumIdEvent(2));
                            return true;
                        }
                    }
            );

            defFilePathPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Opens the chooser at the saved default path, or at the external
                            // storage root when none is saved; the pick returns in
                            // SettingsActivity.onFolderSelection.
                            String def = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath();
                            String defPath = prefs.getString(resolveString(
                                    R.string.key_def_file_path), def);
                            // The cast fails if this fragment is ever hosted by another activity.
                            // The tag string must match the one checked in
                            // SettingsActivity.onFolderSelection(dialog, folder).
                            new FolderChooserDialog.Builder(
                                    (SettingsActivity) getActivity())
                                    .initialPath(defPath)
                                    .tag("in.denim.tagmusic.activity.TAG_DEF_FOLDER_PATH")
                                    .show((SettingsActivity) getActivity());
                            return true;
                        }
                    }
            );

            // Start page and aspect ratio only refresh their summaries and post no event.
            startPagePref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            updateStartPageSummary((String) o);
                            return true;
                        }
                    }
            );

            aspectRatioPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            updateAspectRatioSummary((String) o);
                            return true;
                        }
                    }
            );

            // Applies the new switch state at once. When on, it mirrors applyNavigationBarColor:
            // black for dark themes and colorPrimary for others. When off, it sets the bar to
            // black. Every branch is guarded for Lollipop, and onCreateView also disables the
            // switch below that level.
            navBarPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
                            boolean isEnabled = (boolean) newValue;
                            if (isEnabled) {
                                if (ThemeUtil.isDarkTheme()) {
                                    if (BuildUtils.isLollipop()) {
                                        getActivity().getWindow().setNavigationBarColor(
                                                ContextCompat.getColor(getActivity(),
                                                        android.R.color.black));
                                    }
                                } else {
                                    if (BuildUtils.isLollipop()) {
                                        getActivity().getWindow().setNavigationBarColor(
                                                UiUtils.getThemeColor(getActivity(),
                                                        R.attr.colorPrimary));
                                    }
                                }
                            } else {
                                if (BuildUtils.isLollipop()) {
                                    getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(),
                                            android.R.color.black));
                                }
                            }
                            return true;
                        }
                    }
            );
        }

        /**
         * "medium", "large" and "mega" map to items 0, 1 and 2 of album_art_size_entries; other
         * values leave the summary as it is.
         */
        private void updateAlbumArtSizeSummary(String size) {
            String[] entries = getResources().getStringArray(R.array.album_art_size_entries);
            switch (size) {
                case "medium":
                    albumArtSizePref.setSummary(entries[0]);
                    break;
                case "large":
                    albumArtSizePref.setSummary(entries[1]);
                    break;
                case "mega":
                    albumArtSizePref.setSummary(entries[2]);
                    break;
            }
        }

        private void restoreAlbumGrid() {
            // Defaults to "card", which shows item 1 of the grid entries.
            String gridPref = prefs.getString(
                    resolveString(R.string.key_album_grid), "card");
            updateAlbumGridSummary(gridPref);
        }

        private void restoreTheme() {
            // An unset theme reads as "light_theme", shown with the first theme entry.
            String themePref = prefs.getString(resolveString(R.string.key_themes),
                    "light_theme");
            updateThemeSummary(themePref);
        }

        private void restoreAlbumArtSize() {
            // An unset size reads as "large", the second size entry.
            String sizePref = prefs.getString(resolveString(R.string.key_album_art_size),
                    "large");
            updateAlbumArtSizeSummary(sizePref);
        }

        /**
         * Resolves a string resource, mostly preference keys, through the fragment's resources;
         * getResources throws if the fragment is not attached to an activity.
         */
        public String resolveString(int keyResId) {
            return getResources().getString(keyResId);
        }

        /**
         * Receives the tree-picker result started by the storage-access row, checking both the
         * intent and its URI for null. No API-level check is made here; the only launch with this
         * request code in this class is guarded by isLollipop.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Timber.d("onActivityResult() called");
            if (requestCode == REQUEST_CODE_OPEN_TREE &&
                    resultCode == Activity.RESULT_OK) {
                if(data != null && data.getData() != null) {
                    Uri treeUri = data.getData();
                    Timber.d("Tree uri: %s", treeUri);
                    // Kept past the process, as in SettingsActivity.onActivityResult.
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Uses the same fixed key as the activity's handler, so either handler
                    // overwrites the stored tree.
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putString("in.denim.tagmusic.util.TREE_URI",
                                    treeUri.toString())
                            .apply();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Loads the preference hierarchy and the default SharedPreferences before onCreateView,
         * which relies on both.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Timber.d("onCreate called");
            addPreferencesFromResource(R.xml.preferences);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // Assumes an AppCompatActivity host; the cast fails otherwise. Setting the title here
            // rather than in onCreate reapplies it whenever the view is rebuilt, such as when the
            // theme fragment is popped.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.settings));
            }

            // Each lookup uses a key from string resources, and the casts require the XML to
            // declare these exact preference classes. The restore and listener helpers use these
            // fields directly, so each key must exist in the XML.
            durationPref = (MaterialListPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_song_duration));

            unknownAlbumsPref = (SwitchPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_unknown_albums));

            themePref = getPreferenceManager()
                    .findPreference(resolveString(R.string.key_themes));

            albumArtSizePref = (MaterialListPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_album_art_size));

            removeAlbumArtPref = getPreferenceManager()
                    .findPreference(resolveString(R.string.key_remove_album_art));

            navBarPref = (SwitchPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_color_navigation_bar));

            batchCategory = (PreferenceCategory) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_batch_tag));

            songListPref = (MaterialListPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_song_list));

            albumGridPref = (MaterialListPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_album_grid));

            defFilePathPref = getPreferenceManager()
                    .findPreference(resolveString(R.string.key_def_file_path));

            startPagePref = (MaterialListPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_start_page));

            aspectRatioPref = (MaterialListPreference) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_album_art_aspect_ratio));

            storageAccessPref = getPreferenceManager()
                    .findPreference(resolveString(R.string.key_storage_access));

            // rootScreen is the parent that miscCategory is removed from when no SD card is
            // present.
            rootScreen = (PreferenceScreen) getPreferenceManager()
                    .findPreference(resolveString(R.string.key_root));

            miscCategory = (PreferenceCategory) getPreferenceManager()
                    .findPreference(getString((R.string.key_misc)));

            // Pro status changes only the batch category's title here.
            boolean isPro = ProUtils.isPro(getActivity());

            batchCategory.setTitle((isPro ? R.string.batch_task : R.string.batch_task_pro));
            // Without an SD card, the misc category is removed from the root screen; the null
            // check skips the removal when the XML has no such category.
            if (!FileUtils.hasSdCard(getActivity())) {
                if (miscCategory != null) {
                    rootScreen.removePreference(miscCategory);
                }
            }

            // disable if not supported
            navBarPref.setEnabled(BuildUtils.isLollipop());

            // restore all settings, update summaries
            restoreStartPage();
            restoreSongDuration();
            restoreTheme();
            restoreAlbumArtSize();
            restoreSongList();
            restoreAlbumGrid();
            restoreDefFilePath();
            restoreAspectRatio();

            // setupStorageAccess and setupListeners use the fields found above, so both must stay
            // after the lookups.
            setupStorageAccess();

            // setup Listeners
            setupListeners();

            // The PreferenceFragment superclass builds the list that displays the preferences, and
            // returning its view keeps that behaviour.
            return super.onCreateView(inflater,container,savedInstanceState);
        }
    }

    /**
     * Removes embedded artwork from the song files of each album. AsyncTask fixes the order:
     * onPreExecute on the UI thread loads the albums and shows a progress dialog sized to their
     * count, then doInBackground walks them on a worker thread. Each finished album publishes one
     * progress step, and onPostExecute replaces the progress dialog with a restart prompt. albums
     * and progressDialog are set in onPreExecute, which completes before doInBackground starts.
     */
    private static class RemoveAlbumArtTask extends AsyncTask<Void, Integer, Void> {

        private ArrayList<Album> albums;
        private WeakReference<Context> contextRef;
        private MaterialDialog progressDialog;

        RemoveAlbumArtTask(WeakReference<Context> contextRef) {
            this.contextRef = contextRef;
        }

        /**
         * For each album, first calls DataUpdater.updateAlbumArt with a fixed path for that album
         * id, then processes every song MediaLibrary returns for it. albums is already filled
         * here, by onPreExecute.
         */
        protected Void removeAlbumArt(Void... voids) {

            for (int i = 0; i < albums.size(); i++) {
                int albumId = albums.get(i).getAlbumId();

                DataUpdater.updateAlbumArt(contextRef.get(), albumId,
                        "/dummy");

                ArrayList<Song> songs = MediaLibrary.getSongsOfAlbum(contextRef.get(),
                        albumId);

                for (int j = 0; j < songs.size(); j++) {

                    Song song = songs.get(j);
                    String endDirPath = "";

                    AudioFile audioFile = null;
                    boolean noSdcardWrite = false;

                    // Files writable where they are get read directly, and their tags are edited
                    // in place.
                    if (FileUtils.isWritable(contextRef.get(), song.getPath())) {
                        audioFile = TagUtils.readAudioFile(song.getPath());
                    } else {
                        // not writable in place: edit a copy in the app's music folder, then copy it back
                        endDirPath = contextRef.get().getExternalFilesDir(
                                Environment.DIRECTORY_MUSIC) +
                                song.getPath().substring(song.getPath().lastIndexOf(File.separator));

                        // For example, a song at /storage/card/Music/a.mp3 gives the substring
                        // "/a.mp3", which is appended to the app's external music directory to
                        // form the copy's path.
                        Timber.d("End filepath: %s", endDirPath);

                        // If the copy fails, audioFile stays null and noSdcardWrite stays false,
                        // so no move back or delete follows for this song.
                        boolean isCopied = FileUtils.copyFile(song.getPath(),
                                endDirPath);

                        if (isCopied) {
                            Timber.d("Copy successful");
                            audioFile = TagUtils.readAudioFile(endDirPath);
                            noSdcardWrite = true;
                        }
                    }

                    // Runs in both branches, on either the original file or the copy.
                    TagUtils.removeArtwork(audioFile);

                    // The edited copy is moved back over the original and the temporary path is
                    // then deleted; the move result is only logged.
                    if (noSdcardWrite) {
                        boolean movedBack = FileUtils.moveFile(contextRef.get(), endDirPath, song.getPath());
                        Timber.d("Moved back: %s", (movedBack ? "yes" : "no"));
                        FileUtils.deleteFile(contextRef.get(), new File(endDirPath));
                    }
                }
                // i is the zero-based album index, published once per album after all of its
                // songs, so the bar advances by album rather than by song.
                publishProgress(i);
            }
            return null;
        }

        /**
         * Dismisses the progress dialog and shows a prompt that cannot be cancelled, whose only
         * button relaunches the app.
         */
        protected void showRestartDialog(Void v) {
            if (progressDialog.isShowing() || !progressDialog.isCancelled()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            new MaterialDialog.Builder(contextRef.get())
                    .title(R.string.restart_title)
                    .positiveText(R.string.restart)
                    .content(R.string.restart_content)
                    .onPositive(
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The package's launch intent with CLEAR_TASK and NEW_TASK
                                    // starts the entry activity in a fresh task; exit(0) then ends
                                    // the current process, so the app comes back in a new one.
                                    Intent restartIntent = contextRef.get().getPackageManager()
                                            .getLaunchIntentForPackage(contextRef.get()
                                                    .getPackageName());

                                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);

                                    contextRef.get().startActivity(restartIntent);
                                    Runtime.getRuntime().exit(0);
                                }
                            })
                    .cancelable(false)
                    .show();
        }


        /**
         * Called on the UI thread through onProgressUpdate. The published values are ignored and
         * each call adds one step, so the bar reaches albums.size() after the last album.
         */
        protected void updateProgress(Integer... progress) {
            progressDialog.incrementProgress(1);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return removeAlbumArt(voids);
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, so only the progress dialog is
         * closed and no restart prompt appears.
         */
        @Override
        protected void onCancelled() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            showRestartDialog(v);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work. albums is loaded here, its size
            // sets the dialog's maximum, and the dialog cannot be dismissed by the user.
            albums = MediaLibrary.getAlbums(contextRef.get(),
                    true, null);

            progressDialog = new MaterialDialog.Builder(contextRef.get())
                    .title(R.string.removing_album_art)
                    .progress(false, albums.size())
                    .cancelable(false)
                    .show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }
    }
}
