/*
 * Exercises the song list screen against four sample songs that are installed into the media
 * library before each test. The tests cover sorting and filtering from the toolbar menu, the
 * minimum-duration setting, row popups, multi-select through the contextual action bar, and
 * reloads after tag events. The row popups cover sharing, details, playlists and deletion. Helpers
 * read the adapter's songs or row views and trigger popup, menu and dialog actions. Each helper
 * then calls Start.idle so the resulting work has run before anything is asserted.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.media.MediaUris;
import in.denim.tagmusic.data.model.SongPathEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model2.Playlist;
import in.denim.tagmusic.data.model2.Song;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongFragmentTest {

    /**
     * The launch order of the four titles; index i here matches files.get(i), which the delete
     * tests rely on when they check files by index.
     */
    private static final List<String> ALL = Arrays.asList("Harbour Song", "Morning Light", "Night Drive", "untitled_track");
    private Application app;
    private List<File> files;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    @After
    public void tearDown() {
        // The screen is never stopped here, so its fragment leaves the event bus as onStop would.
        Object screen = activity == null ? null : activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        if (screen != null && EventBus.getDefault().isRegistered(screen)) EventBus.getDefault().unregister(screen);
    }

    private List<String> shown(boolean artists) {
        List<String> values = new ArrayList<>();
        // Reads from the adapter's Song objects rather than from row views, taking the artist or
        // the title of each one.
        for (Song song : ((SongFragment.SongAdapter) list().getAdapter()).getSongs()) {
            values.add(artists ? song.getArtist() : song.getSongTitle());
        }
        return values;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_songs);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position that has no laid-out row, so
        // this helper only works on visible rows.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void perform(Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        Start.idle();
    }

    /**
     * Opens the row's overflow popup and hands the chosen item straight to the click listener that
     * the fragment set on it.
     */
    private void popup(int position, int item) {
        row(position).findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Start.idle();
    }

    /**
     * The newest dialog is cast to MaterialDialog; if the newest dialog is some other kind, the
     * cast throws ClassCastException.
     */
    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        Start.idle();
    }

    @Test
    public void listsSeededSongsSortedAndFilteredFromMenu() throws Exception {
        // date_added is counted in seconds, hence the division by 1000. Adding 60 puts Morning
        // Light a minute ahead of everything else, so sort_newest must put it first whatever the
        // install order.
        ContentValues newest = new ContentValues();
        newest.put("date_added", System.currentTimeMillis() / 1000 + 60);
        app.getContentResolver().update(MediaUris.songUri, newest, "title=?", new String[]{"Morning Light"});
        activity = Start.launch(app);
        assertEquals(ALL, shown(false));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        perform(menu, R.id.sort_artist);
        // Artist sort puts the untagged song, shown as "<unknown>", ahead of the named artists.
        assertEquals(Arrays.asList("<unknown>", "Neon Fields", "The Tide", "The Tide"), shown(true));
        perform(menu, R.id.sort_newest);
        assertEquals("Morning Light", shown(false).get(0));
        perform(menu, R.id.sort_year);
        assertEquals("untitled_track", shown(false).get(0));

        perform(menu, R.id.filter_untagged_songs);
        assertEquals(Arrays.asList("untitled_track"), shown(false));
    }

    @Test
    public void minimumDurationFromSettings() throws Exception {
        // With a minimum of 33000, Harbour Song (34 s in the playlist export test) stays and
        // Morning Light (32 s) drops out; untitled_track is also absent from the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_song_duration), "33000").commit();
        activity = Start.launch(app);
        assertEquals(Arrays.asList("Harbour Song", "Night Drive"), shown(false));
        // After the sticky event carrying 35000, Harbour Song at 34 s falls out as well, which
        // leaves only Night Drive.
        EventBus.getDefault().postSticky(new SongPathEvent(1, "35000"));
        Start.idle();
        assertEquals(Arrays.asList("Night Drive"), shown(false));
    }

    @Test
    public void rowPopupSharesAndShowsDetails() throws Exception {
        activity = Start.launch(app);
        popup(0, R.id.action_share);
        // The share goes out wrapped in a chooser, so the actual send intent sits in the started
        // intent's EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is row 0's content URI in the audio media table, with id 1.
        assertEquals("content://media/external/audio/media/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        popup(0, R.id.action_song_details);
        View details = dialog().getCustomView();
        List<String> texts = Start.visibleTexts(details);
        // texts.toString() is used as the failure message, so a failing check prints every visible
        // text.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Song", "The Tide", "Coastline", "2015", "Rock", "Ann Reed")));
        assertTrue(((TextView) details.findViewById(R.id.tv_bitrate)).getText().toString().endsWith(" kb/s"));
        // More tags expands the details view with further labels, such as Album artist and
        // Lyricist.
        details.findViewById(R.id.tv_more_tags).performClick();
        assertTrue(Start.visibleTexts(details).containsAll(Arrays.asList("Album artist", "Lyricist")));
    }

    @Test
    public void rowPopupCreatesPlaylistWithSongAndDeletesSong() throws Exception {
        activity = Start.launch(app);
        // The playlist picker's neutral button starts a new playlist. Its name is typed into the
        // input dialog, and the positive button creates the playlist with this song in it.
        popup(0, R.id.action_add_to_playlist);
        press(DialogAction.NEUTRAL);
        dialog().getInputEditText().setText("Road");
        press(DialogAction.POSITIVE);
        // No playlists exist before this test, so the first one returned is the new Road.
        Playlist road = MediaLibrary.getPlaylists(app).get(0);
        assertEquals("Road", road.getName());
        assertEquals("Harbour Song", MediaLibrary.getPlaylistSongs(app, road.getId()).get(0).getSongTitle());

        // After the confirmed delete, the file, its row and its media-store entry are all gone;
        // getAudioIdByPath gives -1 for the path.
        popup(0, R.id.action_delete);
        press(DialogAction.POSITIVE);
        assertFalse(files.get(0).exists());
        assertEquals(ALL.subList(1, 4), shown(false));
        assertEquals(-1, MediaLibrary.getAudioIdByPath(app, files.get(0).getPath()));
    }

    @Test
    public void selectionAddsToPlaylistAndDeletes() throws Exception {
        // Mix is created before launch, so the add-to-playlist picker lists it at position 0.
        int mix = DataUpdater.createPlaylistId(app, "Mix");
        activity = Start.launch(app);
        // A long click starts selection on row 1, and a plain click then adds row 2, so Morning
        // Light and Night Drive are selected.
        row(1).performLongClick();
        row(2).performClick();
        // The action-mode menu is not the toolbar's menu, so it is found by walking the decor
        // view.
        perform(contextMenu(activity.getWindow().getDecorView()), R.id.action_add_to_playlist);
        // Tapping Mix in the picker adds both selected songs in row order.
        dialog().getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        Start.idle();
        List<String> members = new ArrayList<>();
        for (Song song : MediaLibrary.getPlaylistSongs(app, mix)) members.add(song.getSongTitle());
        assertEquals(ALL.subList(1, 3), members);

        // The second selection covers rows 0 and 3; after the delete is confirmed, only the middle
        // two songs remain.
        row(0).performLongClick();
        row(3).performClick();
        perform(contextMenu(activity.getWindow().getDecorView()), R.id.action_delete);
        press(DialogAction.POSITIVE);
        assertFalse(files.get(0).exists() || files.get(3).exists());
        assertEquals(ALL.subList(1, 3), shown(false));
    }

    /** Changes a song's title in the library, then sends the event a tag job sends when done. */
    private void retitle(String title, String newTitle, SongTagEvent event, Duration wait) {
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        app.getContentResolver().update(MediaUris.songUri, values, "title=?", new String[]{title});
        // idleFor advances the main looper's clock by wait, so any work the screen posts with a
        // delay up to that long also runs.
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idleFor(wait);
    }

    @Test
    public void deleteDialogsDeleteTheSongsTheyNamedAfterAReload() throws Exception {
        activity = Start.launch(app);
        // The dialog is opened for Harbour Song, and then the library changes and the list reloads
        // before the confirm. The assertions show that files.get(0), the song the dialog named, is
        // deleted, while Morning Light, now at row 0, is kept.
        popup(0, R.id.action_delete);
        retitle("Harbour Song", "Zenith", new SongTagEvent(3), Duration.ofSeconds(1));
        press(DialogAction.POSITIVE);
        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists());
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "untitled_track"), shown(false));

        // The same check on the selection path. Morning Light is selected and then retitled, which
        // moves Night Drive (files.get(2)) to row 0. Only Morning Light's file must go.
        row(0).performLongClick();
        perform(contextMenu(activity.getWindow().getDecorView()), R.id.action_delete);
        retitle("Morning Light", "Zenith", new SongTagEvent(3), Duration.ofSeconds(1));
        press(DialogAction.POSITIVE);
        assertFalse(files.get(1).exists());
        assertTrue(files.get(2).exists());
    }

    @Test
    public void retaggedSongMovesToItsNewRow() throws Exception {
        activity = Start.launch(app);
        // The event carries row 0's item id. After the reload, each row gives its title and then
        // its artist, and Harbour Song, now Zenith, moves from first to third place in title
        // order.
        retitle("Harbour Song", "Zenith", new SongTagEvent(2, (int) list().getAdapter().getItemId(0)), Duration.ofMillis(100));
        assertEquals("[Morning Light, The Tide, Night Drive, Neon Fields, Zenith, The Tide, untitled_track, <unknown>]",
                Start.visibleTexts(list()).toString());
    }

    /**
     * A depth-first search for the ActionMenuView held by the contextual action bar; it gives null
     * if no such view is found.
     */
    private static Menu contextMenu(View view) {
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) {
            return ((ActionMenuView) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu found = contextMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
