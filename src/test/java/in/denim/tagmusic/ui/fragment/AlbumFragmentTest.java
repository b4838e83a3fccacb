/*
 * Checks the album list on the seeded sample library: sort orders and the saved sort choice, a tap
 * opening the album editor, renaming and deleting through the row popup or a multi-selection, and
 * a row going away when an AlbumDeleteEvent arrives. Before launching, setUp stores the list
 * layout under the album_grid key, then opens the albums drawer entry and waits for two rows.
 * Edits are read back from the MediaStore albums table in album-name order.
 */
package in.denim.tagmusic.ui.fragment;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaUris;
import in.denim.tagmusic.data.model.AlbumDeleteEvent;
import standin.Start;

import static android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    private Library lib;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        lib = new Library();
        PreferenceManager.getDefaultSharedPreferences(lib.app).edit()
                .putString(lib.app.getString(R.string.key_album_grid), "list").commit();
        rv = lib.launch().open(R.id.nav_albums, R.id.rv_albums, 2);
    }

    @Test
    public void sortsByNameArtistAndYearKeepsTheSortAndTapOpensEditor() {
        // Each row shows the album and then its artist, so four texts mean two rows; the default
        // order is the same as the artist sort further down.
        assertEquals("[City Lights, Neon Fields, Coastline, The Tide]", lib.texts(rv));
        lib.menu(R.id.sort_album_year);
        // Sorting by year puts Coastline by The Tide first.
        assertEquals("[Coastline, The Tide, City Lights, Neon Fields]", lib.texts(rv));
        lib.menu(R.id.sort_album_artist);
        assertEquals("[City Lights, Neon Fields, Coastline, The Tide]", lib.texts(rv));
        // The sort choice is saved in preferences, and after the artist sort it holds artist.
        assertEquals("artist", PreferenceManager.getDefaultSharedPreferences(lib.app)
                .getString("in.denim.tagmusic.util.ALBUM_SORT", null));
        lib.row(rv, 0).performClick();
        assertEquals(".ui.activity.AlbumEditorActivity", lib.started());
    }

    @Test
    public void popupRenamesAndDeletesInMediaStore() {
        lib.popup(rv, 1, R.id.action_rename);
        lib.confirm("Shoreline");
        // Row 1 in the default order is Coastline, which becomes Shoreline in the store.
        assertEquals("[<unknown>, City Lights, Shoreline]", lib.column(EXTERNAL_CONTENT_URI, "album", "album").toString());
        lib.popup(rv, 0, R.id.action_delete);
        lib.confirm(null);
        // Deleting City Lights blanks its album name in the store instead of dropping the entry,
        // which is why an empty string now sorts first.
        assertEquals("[, <unknown>, Shoreline]", lib.column(EXTERNAL_CONTENT_URI, "album", "album").toString());
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void actionModeSelectsAllAndDeletes() {
        // A long click on a row starts the action mode, and this test runs with the w600dp width
        // qualifier.
        lib.row(rv, 0).performLongClick();
        standin.Start.idle();
        lib.activity.findViewById(R.id.action_select_all).performClick();
        // Select all over the two albums sets the bar title to 2 selected.
        assertEquals("[2 selected]", lib.texts(lib.activity.findViewById(R.id.action_bar_title)));
        standin.Start.idle();
        lib.activity.findViewById(R.id.action_delete).performClick();
        lib.confirm(null);
        // Both sample albums end up with blank names, and only <unknown> keeps a name.
        assertEquals("[, <unknown>]", lib.column(EXTERNAL_CONTENT_URI, "album", "album").toString());
    }

    @Test
    public void albumDeletedInEditorLeavesListWithoutItsRowOnScreen() throws Exception {
        // Ten extra songs, each on its own album, bring the list to twelve rows, so the last row
        // is off screen.
        for (int i = 0; i < 10; i++) {
            ContentValues song = new ContentValues();
            song.put("_data", "/sdcard/Music/song" + i + ".mp3");
            song.put("album", "Album " + i);
            song.put("duration", 40000);
            lib.app.getContentResolver().insert(MediaUris.songUri, song);
        }
        rv = lib.open(R.id.nav_albums, R.id.rv_albums, 12);
        // Position 11 has no view holder, meaning that row is not laid out.
        assertNull(rv.findViewHolderForAdapterPosition(11));
        int id = (int) rv.getAdapter().getItemId(11);
        // The album is blanked in the store and the event is posted as the editor would do; the
        // count must drop to 11 even though the row was never shown.
        DataUpdater.setAlbumName(lib.app, id, "");
        EventBus.getDefault().post(new AlbumDeleteEvent(id));
        Start.idle();
        assertEquals(11, rv.getAdapter().getItemCount());
    }
}
