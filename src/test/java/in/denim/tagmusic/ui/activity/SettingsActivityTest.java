/*
 * Robolectric tests for the settings screen. setUp installs the sample audio files through
 * MediaScanner, and each test drives preferences by clicking their list rows. The tests then check
 * the effect on the main screen, the files' embedded art, the MediaStore art rows, shared
 * preferences, the navigation bar colour or the preference titles. clickPref finds the preference
 * object in the PreferenceFragment, clicks the list row whose adapter item is that same object,
 * then idles. pref and the text helpers read back what the screen shows.
 */
package in.denim.tagmusic.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.fragment.AlbumFragment;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.TagUtils;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private List<File> files;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The installed sample files, which the album-art test tags and checks.
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    /** Taps the row of a preference in the settings list. */
    public static void clickPref(Activity activity, int keyRes) {
        // Rows are matched by identity with the preference object. If no row holds it, nothing is
        // clicked.
        Preference pref = pref(activity, keyRes);
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // performItemClick runs the preference's own click handling, which opens its dialog or
            // flips its switch.
            if (list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, 0);
        }
        Start.idle();
    }

    private static Preference pref(Activity settings, int keyRes) {
        // findPreference returns null when the key is not on the screen, which the SD card check
        // below relies on.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container))
                .findPreference(settings.getString(keyRes));
    }

    private static List<String> texts(Activity activity) {
        return Start.visibleTexts(activity.findViewById(R.id.fragment_container));
    }

    private static List<String> dialogTexts() {
        // Texts of the most recent dialog, used to wait for the restart prompt.
        return Start.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void settingsFromDrawerChangeWhatTheMainScreenShows() throws Exception {
        Activity main = Start.launch(app);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Start.idle();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Start.idle();

        clickPref(settings, R.string.key_start_page);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(1).performClick();
        clickPref(settings, R.string.key_unknown_albums);
        assertTrue(texts(settings).contains(app.getString(R.string.albums)));

        // Back from settings must start MainActivity anew, so that the changed preferences apply
        // to a fresh screen.
        settings.onBackPressed();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        Activity relaunched = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        Start.idle();
        assertTrue(relaunched.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlbumFragment);
        assertTrue(texts(relaunched).contains("<unknown>"));
    }

    @Test
    public void removeAllAlbumArtEmptiesFilesAndMediaStoreThenAsksToRestart() throws Exception {
        // Every sample file first gets the same cover embedded, so that the removal has art to
        // clear.
        String cover = new File("stubs/catalog/coastline.png").getAbsolutePath();
        for (File file : files) {
            TagUtils.setArtwork(TagUtils.readAudioFile(file.getPath()), cover);
            assertNotNull(TagUtils.getArtwork(file.getPath()));
        }
        Uri artUri = Uri.parse("content://media/external/audio/albumart");
        ContentValues values = new ContentValues();
        // One art row is added for album 1, pointing at the cover file.
        values.put("album_id", 1);
        values.put("_data", cover);
        app.getContentResolver().insert(artUri, values);

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPref(settings, R.string.key_remove_album_art);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String restart = app.getString(R.string.restart_title);
        // The restart dialog does not appear with the click, so this polls up to 200 times, 50 ms
        // apart (about 10 s).
        for (int i = 0; i < 200 && !dialogTexts().contains(restart); i++) {
            Thread.sleep(50);
            Start.idle();
        }

        assertTrue(dialogTexts().contains(restart));
        for (File file : files) assertNull(TagUtils.getArtwork(file.getPath()));
        Cursor cursor = app.getContentResolver().query(artUri, new String[]{"_data"}, null, null, null);
        // The art rows are kept rather than deleted: 3 are expected, each with its _data set to
        // "/dummy".
        assertEquals(3, cursor.getCount());
        while (cursor.moveToNext()) assertEquals("/dummy", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void defaultFolderChosenInTheFolderDialogIsStored() {
        // Read permission is granted so the folder chooser can open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // recreate puts the screen through a configuration change before the click, so the folder
        // dialog and summary wiring must survive it.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get(); // after a rotation
        clickPref(settings, R.string.key_def_file_path);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Start.idle();

        String path = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.key_def_file_path), null);
        assertEquals(path, pref(settings, R.string.key_def_file_path).getSummary());
        assertTrue(new File(path).isDirectory());
    }

    @Test
    public void navigationBarSwitchPaintsTheBarInThePrimaryColour() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get(); // the default light theme
        clickPref(settings, R.string.key_color_navigation_bar);
        // On the default light theme, turning the switch on must paint the bar with light_primary.
        assertEquals(app.getResources().getColor(R.color.light_primary), settings.getWindow().getNavigationBarColor());
    }

    @Test
    public void storageTreePickedInSettingsIsStoredWithALastingGrant() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The host has no SD card, which keeps the preference off the list: its click is run as is.
        Preference storage = ((SettingsActivity.SettingsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.fragment_container)).storageAccessPref;
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // First pick: the picker returns a tree, which is stored and granted.
        storage.getOnPreferenceClickListener().onPreferenceClick(storage);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(tree));
        // Second pick: the answer carries no data, so the tree stored by the first pick and its
        // grant must stay.
        storage.getOnPreferenceClickListener().onPreferenceClick(storage);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent()); // the picker answered without a tree

        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString("in.denim.tagmusic.util.TREE_URI", null));
        // The first persisted permission being the tree shows that a lasting grant was taken.
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void batchTitleFollowsProAndStorageAccessNeedsAnSdCard() {
        Activity free = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.batch_task_pro), pref(free, R.string.key_batch_tag).getTitle());
        // Without an SD card the storage access preference is absent from the screen.
        assertNull(pref(free, R.string.key_storage_access));

        // The Pro flag is read when the screen is created, so a new SettingsActivity is needed to
        // see the Pro title.
        ProUtils.setPro(app);
        Activity pro = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.batch_task), pref(pro, R.string.key_batch_tag).getTitle());
    }
}
