/*
 * Robolectric tests of batch tagging and tag fixing, run through the app's screens and through
 * BatchTagService directly, checking both the audio files' tags and the media library. setUp
 * installs the sample songs and turns on the batch-tag toast and notification. The static helpers
 * act, type and positive are shared with BatchRenameServiceTest. act selects rows and picks an
 * action, type fills a field of the newest dialog, and positive confirms that dialog; act and
 * positive call Start.idle so the resulting work runs.
 */
package in.denim.tagmusic.data.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.activity.ProActivity;
import in.denim.tagmusic.util.ProUtils;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatchTagServiceTest {

    private Application app;
    private List<File> files; // harbour_song, morning_light, night_drive, untitled_track

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_def_file_path), files.get(0).getParent())
                .putBoolean(app.getString(R.string.key_show_toast_batch_tag), true)
                .putBoolean(app.getString(R.string.key_show_notification_batch_tag), true).commit();
    }

    /** Opens the drawer entry, long-presses the first row, taps the others and picks the action. */
    public static void act(Activity main, int nav, int list, int action, int... rows) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(nav, 0);
        Start.idle();
        RecyclerView rv = main.findViewById(list);
        // Lists load asynchronously, so this waits up to 100 rounds of 50 ms, about five seconds,
        // for rows to appear before touching them.
        for (int i = 0; i < 100 && rv.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            Start.idle();
        }
        // The music-folders list first shows folders, so its first row is opened to reach the
        // songs.
        if (nav == R.id.nav_music_folders) {
            rv.findViewHolderForAdapterPosition(0).itemView.performClick(); // the Music folder
            Start.idle();
        }
        // A long press starts selection with rows[0]; the later taps add rows while selection is
        // active.
        rv.findViewHolderForAdapterPosition(rows[0]).itemView.performLongClick();
        for (int i = 1; i < rows.length; i++) rv.findViewHolderForAdapterPosition(rows[i]).itemView.performClick();
        // The action menu lives in the fragment's private actionMode field, which is read by
        // reflection so the chosen item can be triggered.
        Object fragment = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        Field mode = fragment.getClass().getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(fragment)).getMenu().performIdentifierAction(action, 0);
        Start.idle();
    }

    /**
     * Sets the text of a view in the newest dialog and returns that dialog.
     */
    public static MaterialDialog type(int id, String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id)).setText(text);
        return dialog;
    }

    public static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Start.idle();
    }

    /**
     * Reads the tag straight from the file, apart from the library.
     */
    public static Tag tag(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    @Test
    public void batchTagFromSongsWritesFilesAndLibrary() throws Exception {
        ProUtils.setPro(app);
        // Selects song rows 0 and 3, Harbour Song and the untagged track, and fills four fields
        // while leaving the title blank.
        act(Start.launch(app), R.id.nav_songs, R.id.rv_songs, R.id.action_batch_tag, 0, 3);
        type(R.id.tv_album, "Mixed");
        type(R.id.et_genre, "Jazz");
        type(R.id.et_album_artist, "Various");
        type(R.id.et_disc_number, "2");
        positive();

        for (int i : new int[]{0, 3}) {
            Tag tag = tag(files.get(i));
            assertEquals("Mixed|Various|Jazz", tag.getFirst(FieldKey.ALBUM) + "|"
                    + tag.getFirst(FieldKey.ALBUM_ARTIST) + "|" + tag.getFirst(FieldKey.GENRE));
            // Song ids are the file index plus one, so getGenre and getSongById here read songs 1
            // and 4.
            assertEquals("Jazz", MediaLibrary.getGenre(app, i + 1).getName());
            assertEquals(DataUpdater.getAlbumIdByName(app, "Mixed"), MediaLibrary.getSongById(app, i + 1).getAlbumId());
        }
        // Song 1 keeps its track 2 and gains disc 2, giving 2 * 1000 + 2 = 2002.
        assertEquals(2002, MediaLibrary.getSongById(app, 1).getTrackNumber()); // disc * 1000 + track
        // The blank title field leaves each file's title as it was, and file 1, which is not
        // selected, keeps its album.
        assertEquals("Harbour Song", tag(files.get(0)).getFirst(FieldKey.TITLE));
        assertEquals("Coastline", tag(files.get(1)).getFirst(FieldKey.ALBUM));
        // The success toast shows because the user is Pro and the toast preference is on.
        assertEquals(app.getString(R.string.batch_tag_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songRequestWithoutGenreLeavesTheFilesGenre() throws Exception {
        // Song 2's genre before any request, kept to compare against afterwards.
        String genre = tag(files.get(1)).getFirst(FieldKey.GENRE);
        Song first = MediaLibrary.getSongById(app, 1);
        // The genre is set only on the Song object passed to the service, not in the library.
        first.setGenre(new Genre("Jazz"));
        BatchTagService.startForSong(app, first, "in.denim.tagmusic.data.service.ACTION_TAG_SONG");
        BatchTagService.startForSong(app, MediaLibrary.getSongById(app, 2), "in.denim.tagmusic.data.service.ACTION_TAG_SONG");
        // As on a device, one service handles the queued requests in turn.
        BatchTagService service = Robolectric.buildIntentService(BatchTagService.class,
                shadowOf(app).getNextStartedService()).create().handleIntent().get();
        // Handing the second intent to the same instance shows that Jazz from the first request
        // does not carry over to song 2, whose Song has no genre set.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ClassParameter.from(Intent.class, shadowOf(app).getNextStartedService()));
        Start.idle();

        assertEquals("Jazz", tag(files.get(0)).getFirst(FieldKey.GENRE));
        assertEquals(genre, tag(files.get(1)).getFirst(FieldKey.GENRE));
    }

    @Test
    public void fixTagsFromFoldersCopiesFileTagsIntoLibrary() throws Exception {
        // Writes disc 1 and track 7 into the file and puts a wrong title in the library, so the
        // action has something to copy back.
        AudioFile file = AudioFileIO.read(files.get(0));
        file.getTag().setField(FieldKey.DISC_NO, "1");
        file.getTag().setField(FieldKey.TRACK, "7");
        file.commit();
        DataUpdater.setSongTitle(app, 1, "Wrong");

        // action_batch_fix_tag opens no dialog and, unlike batch tagging, runs for a user who is
        // not Pro.
        act(Start.launch(app), R.id.nav_folders, R.id.rv_folders, R.id.action_batch_fix_tag, 1, 3);

        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "track"}, "_id=1", null, null);
        c.moveToFirst();
        // Disc 1 and track 7 give 1 * 1000 + 7 = 1007, next to the title read back from the file.
        assertEquals("Harbour Song 1007", c.getString(0) + " " + c.getString(1)); // disc * 1000 + track
        c.close();
        assertNull(ShadowToast.getTextOfLatestToast()); // the toast needs Pro as well
    }

    @Test
    public void proActionsOpenTheUpgradeDialogForAFreeUser() throws Exception {
        // One activity serves all seven cases, and each case selects row 1 and picks a Pro-only
        // action.
        Activity main = Start.launch(app);
        int[][] gated = {
                {R.id.nav_songs, R.id.rv_songs, R.id.action_batch_tag},
                {R.id.nav_songs, R.id.rv_songs, R.id.action_batch_rename},
                {R.id.nav_folders, R.id.rv_folders, R.id.action_batch_tag},
                {R.id.nav_folders, R.id.rv_folders, R.id.action_batch_rename},
                {R.id.nav_music_folders, R.id.rv_music_folders, R.id.action_batch_tag},
                {R.id.nav_music_folders, R.id.rv_music_folders, R.id.action_batch_rename},
                {R.id.nav_albums, R.id.rv_albums, R.id.action_merge}};
        for (int[] g : gated) {
            act(main, g[0], g[1], g[2], 1);
            // A free user gets the upgrade dialog instead of the action, and its positive button
            // starts ProActivity.
            assertEquals(app.getString(R.string.upgrade_to_pro),
                    ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
            positive();
            assertEquals(ProActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
