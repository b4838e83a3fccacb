/*
 * Robolectric tests for the song tag editor, run in native graphics mode. setUp installs four
 * sample files through MediaScanner. Most tests open the editor by tapping the first Songs row,
 * build SongEditorActivity from the intent that tap records, act on it, and then read the files
 * back with jaudiotagger to check what was written. The tests cover field saves, suggestions for
 * Pro, menu actions, tag removal, playback preview, album art, track and disc numbers, and editing
 * a card file. For the card case, cardDevice and CardDocuments present a folder as an SD card
 * reached through a document tree.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.service.BatchTagService;
import in.denim.tagmusic.data.task.SongFileMoveTask;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.ui.fragment.MusicPlayerDialogFragment;
import in.denim.tagmusic.util.UiUtils;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongEditorActivityTest {

    private Application app;
    /** harbour_song, morning_light (album Coastline), night_drive, untitled_track. */
    private List<File> files;
    /**
     * Set by openHarbourSong so that a test can check the main list after a save.
     */
    private RecyclerView songs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    /** Taps the first row of the Songs screen ("Harbour Song") and opens the editor it starts. */
    private SongEditorActivity openHarbourSong() throws Exception {
        songs = Start.launch(app).findViewById(R.id.rv_songs);
        songs.getChildAt(0).performClick();
        SongEditorActivity editor = Robolectric.buildActivity(SongEditorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Start.idle();
        return editor;
    }

    /** Whether the library holds art for the album of "Harbour Song". */
    private boolean hasAlbumArt() throws Exception {
        // The first song of this library query, the same row the editor opens, supplies the album
        // id.
        int albumId = MediaLibrary.getSongsByFilter(app, "title", "0", false).get(0).getAlbumId();
        try (InputStream in = app.getContentResolver().openInputStream(UiUtils.getAlbumArtUri(albumId))) {
            // A first byte other than -1 means the art stream is not empty.
            return in.read() != -1;
        }
    }

    private static void click(View view) {
        view.performClick();
        Start.idle();
    }

    private static String text(SongEditorActivity editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    /**
     * getTag can return null for a file with no tag, which the removal test allows for.
     */
    private static Tag tag(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    /**
     * Clicks the positive button of the newest dialog and idles.
     */
    private static void positive() {
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void saveWritesEachFieldIntoItsOwnTagAndTheSongsList() throws Exception {
        SongEditorActivity editor = openHarbourSong();
        assertEquals("Coastline", text(editor, R.id.tv_album));
        assertEquals("2015", text(editor, R.id.et_year));
        // Opens the extra fields so all 14 can be filled.
        click(editor.findViewById(R.id.btn_more_tags));
        // The three arrays are parallel: ids[i] is the field whose text values[i] must end up in
        // tag keys[i]. For example, tv_sec_title maps to ARTIST.
        int[] ids = {R.id.tv_title, R.id.tv_sec_title, R.id.tv_album, R.id.et_genre, R.id.et_year,
                R.id.tv_track, R.id.et_disc_number, R.id.et_composer, R.id.et_album_artist,
                R.id.et_producer, R.id.et_record_label, R.id.et_mood, R.id.et_comment, R.id.et_lyrics};
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE,
                FieldKey.YEAR, FieldKey.TRACK, FieldKey.DISC_NO, FieldKey.COMPOSER,
                FieldKey.ALBUM_ARTIST, FieldKey.PRODUCER, FieldKey.RECORD_LABEL, FieldKey.MOOD,
                FieldKey.COMMENT, FieldKey.LYRICS};
        String[] values = {"Tide Pool", "Sea Birds", "Shoreline", "Jazz", "1999", "7", "2",
                "Cole Baker", "Sea Choir", "Dan Price", "Wave Records", "Calm", "Live take", "La la"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) editor.findViewById(ids[i])).setText(values[i]);
        }

        click(editor.findViewById(R.id.fab_done));
        // One second of main looper time lets the save's posted work run before the file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Tag tag = tag(files.get(0));
        for (int i = 0; i < keys.length; i++) {
            // The key name is the failure message, so a mismatch names its field.
            assertEquals(keys[i].name(), values[i], tag.getFirst(keys[i]));
        }
        assertTrue(editor.isFinishing());
        List<String> rows = Start.visibleTexts(songs);
        assertTrue(rows.toString(), rows.contains("Tide Pool") && rows.contains("Sea Birds"));

        // A title-only save with "more tags" unopened keeps the six tags it never showed.
        editor = Robolectric.buildActivity(SongEditorActivity.class, editor.getIntent()).setup().get();
        Start.idle();
        ((EditText) editor.findViewById(R.id.tv_title)).setText("Tide Pool II");
        click(editor.findViewById(R.id.fab_done));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tag = tag(files.get(0));
        assertEquals("Tide Pool II", tag.getFirst(FieldKey.TITLE));
        // Indexes 8 to 13 are ALBUM_ARTIST through LYRICS, the six keys behind "more tags", which
        // the second save must leave as the first save wrote them.
        for (int i = 8; i < keys.length; i++) {
            assertEquals(keys[i].name(), values[i], tag.getFirst(keys[i]));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void libraryNamesAreSuggestedOnlyToPro() throws Exception {
        SongEditorActivity editor = openHarbourSong();
        // For a free user the artist field gets no adapter, but genre still has suggestions.
        assertNull(((AutoCompleteTextView) editor.findViewById(R.id.tv_sec_title)).getAdapter());
        assertTrue(((AutoCompleteTextView) editor.findViewById(R.id.et_genre)).getAdapter().getCount() > 0);

        // Suggestions are set when the editor is created, so a new editor is opened after Pro is
        // set.
        ProUtils.setPro(app);
        editor = openHarbourSong();
        ArrayAdapter<String> artists = (ArrayAdapter<String>) ((AutoCompleteTextView) editor.findViewById(R.id.tv_sec_title)).getAdapter();
        ArrayAdapter<String> composers = (ArrayAdapter<String>) ((AutoCompleteTextView) editor.findViewById(R.id.et_composer)).getAdapter();
        // A position of 0 or more means the name is among the suggestions. The names come from the
        // sample files' tags.
        assertTrue(artists.getPosition("Neon Fields") >= 0 && composers.getPosition("Ann Reed") >= 0);
    }

    @Test
    public void menuShowsInfoFixesTagsAndLoadsLyrics() throws Exception {
        SongEditorActivity editor = openHarbourSong();
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_search_tags).isVisible());

        shadowOf(editor).clickMenuItem(R.id.action_song_info);
        assertEquals(app.getString(R.string.song_info),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        ((EditText) editor.findViewById(R.id.tv_title)).setText("Typed");
        // The first fix-tags click only shows its info dialog and keeps the typed title. The
        // second click puts the file's title back.
        shadowOf(editor).clickMenuItem(R.id.action_fix_tags);
        assertEquals(app.getString(R.string.fix_tags_info),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals("Typed", text(editor, R.id.tv_title));
        shadowOf(editor).clickMenuItem(R.id.action_fix_tags);
        assertEquals("Harbour Song", text(editor, R.id.tv_title));

        // The lyrics file is placed beside the samples and returned as the picked content.
        File lyrics = new File(files.get(0).getParentFile(), "lyrics.txt");
        Files.write(lyrics.toPath(), "Salt on the wind\nTide coming in".getBytes("UTF-8"));
        shadowOf(editor).clickMenuItem(R.id.action_load_lyrics);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // -1 is Activity.RESULT_OK.
        shadowOf(editor).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(lyrics)));
        assertEquals("Salt on the wind\nTide coming in", text(editor, R.id.et_lyrics));
    }

    @Test
    public void removeTagLeavesNoTagAndClosesTheEditor() throws Exception {
        SongEditorActivity editor = openHarbourSong();
        shadowOf(editor).clickMenuItem(R.id.action_remove_tag);
        positive();
        // Polls up to 200 times, 50 ms apart (about 10 s), for the editor to finish.
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            Start.idle();
        }
        assertTrue(editor.isFinishing());
        Tag tag = tag(files.get(0));
        // The test accepts either outcome: no tag left, or a tag with an empty title.
        assertTrue(tag == null || tag.getFirst(FieldKey.TITLE).isEmpty());

        // An editor that is already collected when the task runs: the tag still goes.
        WeakReference<SongEditorActivity> gone = new WeakReference<>(editor);
        // The task holds a reference that is already cleared, so the tag removal must still happen
        // without an activity.
        SongFileMoveTask task = new SongFileMoveTask(gone);
        gone.clear();
        // get blocks until the task is done. Song id 2 is the second sample file, checked below.
        task.execute(MediaLibrary.getSongById(app, 2)).get();
        Start.idle();
        tag = tag(files.get(1));
        assertTrue(tag == null || tag.getFirst(FieldKey.TITLE).isEmpty());
    }

    @Test
    public void playPreviewPlaysThenPausesTheSong() throws Exception {
        SongEditorActivity editor = openHarbourSong();
        shadowOf(editor).clickMenuItem(R.id.action_play);
        Start.idle();
        // The player dialog is found by the tag it is added under, its class name.
        DialogFragment player = (DialogFragment) editor.getFragmentManager()
                .findFragmentByTag(MusicPlayerDialogFragment.class.getName());
        // Two seconds of looper time let playback start and the seek bar advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The player is read from a private field by reflection.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(DataSource.toDataSource(files.get(0).getPath()), shadow.getDataSource());
        assertTrue(((android.widget.SeekBar) player.getDialog().findViewById(R.id.progress)).getProgress() > 0);

        click(player.getDialog().findViewById(R.id.iv_play_pause));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
    }

    @Test
    public void artFromStorageGoesIntoEveryFileOfTheAlbumAndRemoveTakesItOut() throws Exception {
        SongEditorActivity editor = openHarbourSong();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Registers an activity for ACTION_PICK of images, so the pick from storage has a target
        // to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        click(editor.findViewById(R.id.iv_album_art));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pick_from_storage));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The result is OK and carries the cover image file.
        shadowOf(editor).receiveResult(pick, -1,
                new Intent().setData(Uri.fromFile(new File("stubs/catalog/coastline.png").getAbsoluteFile())));
        // After confirming, the first two files share the album Coastline and both gain art. The
        // third file is on another album and gains none.
        positive();
        assertNotNull(tag(files.get(0)).getFirstArtwork());
        assertNotNull(tag(files.get(1)).getFirstArtwork());
        assertNull(tag(files.get(2)).getFirstArtwork());
        assertTrue(hasAlbumArt());

        click(editor.findViewById(R.id.iv_album_art));
        // Removing album art must clear both files of the album.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.remove_album_art));
        positive();
        assertNull(tag(files.get(0)).getFirstArtwork());
        assertNull(tag(files.get(1)).getFirstArtwork());
    }

    @Test
    public void embeddedArtAndExtractSpreadTheFilesPictureToTheAlbum() throws Exception {
        // Only the first file gets embedded art. "Prefer embedded art" must then spread it to the
        // album's other file.
        setArtwork(files.get(0), ArtworkFactory.createArtworkFromFile(new File("stubs/catalog/coastline.png")));
        SongEditorActivity editor = openHarbourSong();
        click(editor.findViewById(R.id.iv_album_art));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prefer_emedded_art));
        positive();
        assertNotNull(tag(files.get(1)).getFirstArtwork());

        // The second file's art is cleared. Extract must copy the first file's picture back into
        // it and into the library's album art, with no confirm step.
        setArtwork(files.get(1), null);
        click(editor.findViewById(R.id.iv_album_art));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.extract_album_art));
        assertNotNull(tag(files.get(1)).getFirstArtwork());
        assertTrue(hasAlbumArt());
    }

    private static void setArtwork(File file, Artwork artwork) throws Exception {
        AudioFile audioFile = AudioFileIO.read(file);
        // getTagOrCreateAndSetDefault creates a tag when there is none, so getTag below is not
        // null. The old art is deleted so that the new art replaces it; with null the file is left
        // without art.
        audioFile.getTagOrCreateAndSetDefault().deleteArtworkField();
        if (artwork != null) {
            audioFile.getTag().setField(artwork);
        }
        audioFile.commit();
    }

    @Test
    public void discAndTrackNumbersComeFromTheLibraryAndTheTag() throws Exception {
        setField(files.get(0), FieldKey.DISC_NO, "1");
        setField(files.get(0), FieldKey.TRACK, "7");
        MediaScanner.scan(app, files.get(0).getPath()); // the library's track is 1007
        SongEditorActivity editor = openHarbourSong();
        // The editor shows the track as "07" and the disc as "1".
        assertEquals("07", text(editor, R.id.tv_track));
        assertEquals("1", text(editor, R.id.et_disc_number));
        ((EditText) editor.findViewById(R.id.et_composer)).setText("");

        click(editor.findViewById(R.id.fab_done));
        Tag tag = tag(files.get(0));
        // After the save, the track is written back as "7" without padding, the disc stays 1, and
        // the cleared composer is empty. Joined, these give "7|1|".
        assertEquals("7|1|", tag.getFirst(FieldKey.TRACK) + "|" + tag.getFirst(FieldKey.DISC_NO)
                + "|" + tag.getFirst(FieldKey.COMPOSER));
    }

    /** A song on the SD card is edited in a copy in the app's folder and written back to the card. */
    @Test
    public void songOnTheCardIsTaggedThroughATemporaryCopy() throws Exception {
        // The card folder sits beside the files folder, inside the root CardDocuments resolves ids
        // against, so ids begin with "card".
        final File card = new File(app.getFilesDir().getParentFile(), "card");
        File onCard = new File(card, "Music/harbour_song.mp3");
        FileUtils.copyFile(files.get(0).getPath(), onCard.getPath());
        // A distinct title tells the card file apart from the original harbour_song.mp3.
        setField(onCard, FieldKey.TITLE, "Card Song");
        MediaScanner.scan(app, onCard.getPath());
        Context device = cardDevice(app, card);

        SongEditorActivity editor = openHarbourSong(); // "Card Song" is the first row
        ((EditText) editor.findViewById(R.id.tv_title)).setText("Tagged On Card");
        // The save hands its work to BatchTagService as a started service, which the test then
        // runs by hand.
        editor.findViewById(R.id.fab_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BatchTagService service = new BatchTagService();
        // attachBaseContext is protected, so it is called by reflection. Attaching the card
        // context lets the service see the card as second storage. onHandleIntent then runs
        // synchronously with the recorded intent.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, service, "attachBaseContext",
                ClassParameter.from(Context.class, device));
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ClassParameter.from(Intent.class, shadowOf(app).getNextStartedService()));

        assertEquals("Tagged On Card", tag(onCard).getFirst(FieldKey.TITLE));
        // The original file keeps its title.
        assertEquals("Harbour Song", tag(files.get(0)).getFirst(FieldKey.TITLE));
        // The temporary copy in the app's music folder is gone afterwards.
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), onCard.getName()).exists());
    }

    private static void setField(File file, FieldKey key, String value) throws Exception {
        AudioFile audioFile = AudioFileIO.read(file);
        audioFile.getTag().setField(key, value);
        audioFile.commit();
    }

    /** The card's tree becomes the granted one, and the returned context has the card as its second storage. */
    public static Context cardDevice(Context app, final File card) {
        // Registers the document provider under the authority "card.documents".
        Robolectric.setupContentProvider(CardDocuments.class, "card.documents");
        // Stores a tree URI for the document "card" under the same key the settings test reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("in.denim.tagmusic.util.TREE_URI",
                DocumentsContract.buildTreeDocumentUri("card.documents", "card").toString()).commit();
        return new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                // The second entry lies inside the card folder, so the card becomes the second
                // external storage.
                return new File[]{getExternalFilesDir(type), new File(card, "Android/data/x/files")};
            }
        };
    }

    /** The card's document tree: document ids are paths below the folder that holds "card". */
    public static class CardDocuments extends ContentProvider {
        private File file(String id) {
            // Ids are paths relative to the parent of the files folder. For example,
            // "card/Music/harbour_song.mp3" maps to that parent folder plus
            // card/Music/harbour_song.mp3.
            return new File(getContext().getFilesDir().getParentFile(), id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            // A children query lists each entry of the directory as id + "/" + name. For example,
            // id "card" yields "card/Music". Any other query returns one row for the document
            // itself.
            boolean children = "children".equals(uri.getLastPathSegment());
            // The single "" entry only makes the loop run once for a document query.
            for (String name : children ? file(id).list() : new String[]{""}) {
                String doc = children ? id + "/" + name : id;
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, doc)
                        .add(Document.COLUMN_DISPLAY_NAME, file(doc).getName());
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string, such as "r" or "rw", is parsed into the flags
            // ParcelFileDescriptor.open needs.
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update are not served: they return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
