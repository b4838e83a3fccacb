/*
 * Exercises the album editor opened from the albums list on its second album. It covers showing
 * the fields, saving new values to every track file and to the media store, and refreshing a
 * stopped album list. It also covers deleting an album, picking and removing art, and fading the
 * background colour. setUp installs four sample files, makes albums the start page and opens the
 * editor from the tapped row's started intent. library reads one column from the media store as a
 * semicolon-joined string for comparisons.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import in.denim.tagmusic.R;
import in.denim.tagmusic.util.ViewColorAnimator;
import standin.MediaScanner;
import standin.Start;

import static in.denim.tagmusic.data.service.BatchTagServiceTest.positive;
import static in.denim.tagmusic.data.service.BatchTagServiceTest.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumEditorActivityTest {

    private Application app;
    private List<File> files; // harbour_song, morning_light (Coastline), night_drive, untitled_track
    private AlbumEditorActivity editor;
    /**
     * Kept so a test can pause, stop and restart the main screen while the editor covers it.
     */
    private ActivityController<? extends Activity> launcher;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_start_page), "albums").commit();
        launcher = Start.launcher(app);
        RecyclerView albums = launcher.get().findViewById(R.id.rv_albums);
        albums.findViewHolderForAdapterPosition(1).itemView.performClick(); // Coastline
        // The row tap only records an intent, so the editor is built and set up from that intent.
        editor = Robolectric.buildActivity(AlbumEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String library(String column, String where) {
        // album_art is read from the albums table; every other column is read from the media
        // table.
        Cursor c = app.getContentResolver().query(column.equals("album_art") ? MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{column}, where, null, null);
        String values = "";
        while (c.moveToNext()) values += c.getString(0) + ";";
        c.close();
        return values;
    }

    private void set(int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    @Test
    public void tapOnAlbumOpensEditorAndSaveTagsEveryTrack() throws Exception {
        // The editor must show the album's shared fields and its two track titles.
        assertTrue(Start.visibleTexts(editor.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Coastline", "The Tide", "2015", "Rock", "Morning Light", "Harbour Song")));
        ((RecyclerView) editor.findViewById(R.id.rv_album_songs)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a track row opens the single-song editor.
        assertEquals(SongEditorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        set(R.id.et_album, "Coast "); // stored trimmed
        set(R.id.et_album_artist, "Tide Band");
        set(R.id.et_year, "2016");
        set(R.id.et_genre, "Pop");
        // Results are read only after the idle that follows the save.
        editor.findViewById(R.id.fab_done).performClick();
        Start.idle();

        // Only the first two files are Coastline tracks; the third keeps its own album, City
        // Lights.
        for (int i = 0; i < 2; i++) {
            Tag tag = tag(files.get(i));
            assertEquals("Coast|Tide Band|2016|Pop", tag.getFirst(FieldKey.ALBUM) + "|" + tag.getFirst(FieldKey.ALBUM_ARTIST)
                    + "|" + tag.getFirst(FieldKey.YEAR) + "|" + tag.getFirst(FieldKey.GENRE));
        }
        assertEquals("City Lights", tag(files.get(2)).getFirst(FieldKey.ALBUM));
        // Rows with _id below 3 are expected to be the two Coastline tracks, now both named Coast.
        assertEquals("Coast;Coast;", library("album", "_id<3"));
        assertEquals("2016;2016;", library("year", "_id<3")); // found under its new name
        // A successful save also closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void albumListStoppedUnderTheEditorShowsTheSavedNameOnReturn() throws Exception {
        launcher.pause().stop(); // as while the editor covers it
        set(R.id.et_album, "Coast Sessions");
        editor.findViewById(R.id.fab_done).performClick();
        Start.idle();
        launcher.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row refreshes after 500 ms

        List<String> shown = Start.visibleTexts(launcher.get().findViewById(R.id.rv_albums));
        // The assertion message lists the visible texts. The old name must be gone, not merely the
        // new one present.
        assertTrue(shown.toString(), shown.contains("Coast Sessions") && !shown.contains("Coastline"));
    }

    @Test
    public void artistChangeIsSavedWhenTheAlbumArtistIsTypedBack() throws Exception {
        // The album artist is typed away and back to its starting value. The artist edit must
        // still be saved, giving Tide in both tracks' artist column.
        String albumArtist = ((EditText) editor.findViewById(R.id.et_album_artist)).getText().toString();
        set(R.id.et_artist, "Tide");
        set(R.id.et_album_artist, albumArtist + "s");
        set(R.id.et_album_artist, albumArtist);
        editor.findViewById(R.id.fab_done).performClick();
        Start.idle();

        assertEquals("Tide;Tide;", library("artist", "_id<3"));
    }

    @Test
    public void deleteAlbumBlanksItsNameInTheLibraryOnly() throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        positive();

        // The library rows lose their album name and read back as empty, while the file tag still
        // holds Coastline.
        assertEquals(";;", library("album", "_id<3"));
        assertEquals("Coastline", tag(files.get(0)).getFirst(FieldKey.ALBUM));
        assertTrue(editor.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the picked image
    public void artSheetPutsPickedArtIntoEveryTrackAndRemoveTakesItOut() throws Exception {
        // A fake gallery activity is registered for the image pick intent, so the editor's pick
        // action has something to start.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        editor.findViewById(R.id.iv_album_art).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_from_storage).performClick();
        // -1 is Activity.RESULT_OK. The returned intent carries a file URI to the catalog image,
        // as a gallery pick would.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, -1,
                new Intent().setData(Uri.fromFile(new File("stubs/catalog/coastline.png").getAbsoluteFile())));
        positive();
        // Art is written into both Coastline files (one picture each) and not into the third file
        // (zero).
        assertEquals("1 1 0", tag(files.get(0)).getArtworkList().size() + " " + tag(files.get(1)).getArtworkList().size()
                + " " + tag(files.get(2)).getArtworkList().size());

        editor.findViewById(R.id.iv_album_art).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_album_art).performClick();
        positive();
        assertEquals(0, tag(files.get(1)).getArtworkList().size());
        // After removal, the albums table's album_art value for Coastline is checked unchanged.
        assertEquals("/dummy;", library("album_art", "album='Coastline'"));
    }

    /** A new swatch fades the background from the colour it has, with no flash of transparent. */
    @Test
    public void backgroundFadesFromItsColourToTheSwatch() {
        View root = editor.findViewById(R.id.coordinator_layout);
        root.setBackgroundColor(Color.RED); // as an earlier swatch leaves it
        ViewColorAnimator.fadeBackgroundColor(Color.BLUE, root);
        // Right after the call the drawable still holds the old colour, so there is no transparent
        // frame.
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
        // One second of looper time lets the fade run to its end colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.BLUE, ((ColorDrawable) root.getBackground()).getColor());
    }
}
