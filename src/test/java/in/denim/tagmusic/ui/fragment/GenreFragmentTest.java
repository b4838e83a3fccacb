/*
 * Covers the genre list and each genre's song list. Before launching, setUp inserts an empty Jazz
 * genre beside the sample genres, so deleting empty genres has something to remove. The tests
 * check the count lines and the faster mode without them, renaming, the delete-empty and single
 * delete actions, removing a song from a genre, deleting a selection, and a retag event dropping a
 * song from an open genre. genres() reads the store state back in name order.
 */
package in.denim.tagmusic.ui.fragment;

import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.model.SongTagEvent;
import standin.Start;

import static android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenreFragmentTest {

    private Library lib;

    @Before
    public void setUp() throws Exception {
        lib = new Library();
        ContentValues empty = new ContentValues();
        empty.put("name", "Jazz");
        lib.app.getContentResolver().insert(EXTERNAL_CONTENT_URI, empty);
        lib.launch();
    }

    /**
     * Genre names from the MediaStore genres table in name order, given as a list string.
     */
    private String genres() {
        return lib.column(EXTERNAL_CONTENT_URI, "name", "name").toString();
    }

    @Test
    public void loadsWithCountsOrFastWithout() throws Exception {
        // With counts, each row has a name and a count line, and Jazz shows 0 song.
        assertEquals("[Electronic, 1 song, Jazz, 0 song, Rock, 2 songs]", lib.texts(lib.open(R.id.nav_genres, R.id.rv_genres, 3)));
        PreferenceManager.getDefaultSharedPreferences(lib.app).edit()
                .putBoolean(lib.app.getString(R.string.key_load_genres_faster), true).commit();
        // The faster setting drops the count lines but keeps all three genres.
        assertEquals("[Electronic, Jazz, Rock]", lib.texts(lib.open(R.id.nav_genres, R.id.rv_genres, 3)));
    }

    @Test
    public void renamesDeletesEmptyGenresOnlyThenDeletesOne() throws Exception {
        RecyclerView rv = lib.open(R.id.nav_genres, R.id.rv_genres, 3);
        // Row 0 is Electronic; renamed to Synth, it moves to the end of the name order.
        lib.popup(rv, 0, R.id.action_rename);
        lib.confirm("Synth");
        assertEquals("[Jazz, Rock, Synth]", genres());
        lib.menu(R.id.action_delete_empty_genres);
        // Deleting empty genres removes only Jazz, which leaves two rows.
        lib.confirm(null);
        lib.rows(R.id.rv_genres, 2);
        assertEquals("[Rock, Synth]", genres());
        // Row 0 is now Rock, and deleting it leaves only Synth.
        lib.popup(rv, 0, R.id.action_delete);
        lib.confirm(null);
        assertEquals("[Synth]", genres());
    }

    @Test
    public void opensGenreSongsRemovesOneFromGenreAndBackReturns() throws Exception {
        // Row 2 is Rock, the genre with two songs.
        lib.row(lib.open(R.id.nav_genres, R.id.rv_genres, 3), 2).performClick();
        RecyclerView songs = lib.rows(R.id.rv_genre_song, 2);
        assertEquals("[Harbour Song, The Tide, Morning Light, The Tide]", lib.texts(songs));
        lib.popup(songs, 0, R.id.action_remove);
        // The removed song disappears from the list with no further waiting.
        assertEquals("[Morning Light, The Tide]", lib.texts(songs));
        lib.activity.onBackPressed();
        Start.idle();
        assertTrue(lib.activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof GenreFragment);
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void selectionDeletesGenresAndKeepsCounts() throws Exception {
        RecyclerView rv = lib.open(R.id.nav_genres, R.id.rv_genres, 3);
        // A long click on Jazz starts selection, and deleting it must leave the other rows with
        // their counts.
        lib.row(rv, 1).performLongClick();
        Start.idle();
        lib.activity.findViewById(R.id.action_delete).performClick();
        lib.confirm(null);
        assertEquals("[Electronic, 1 song, Rock, 2 songs]", lib.texts(rv));
    }

    @Test
    public void retaggedSongLeavesGenreSongs() throws Exception {
        RecyclerView genres = lib.open(R.id.nav_genres, R.id.rv_genres, 3);
        // Rock's id is kept so the first song can be taken out of that genre in the store, as a
        // retag would do, before SongTagEvent is posted.
        long rock = genres.getAdapter().getItemId(2);
        lib.row(genres, 2).performClick();
        RecyclerView songs = lib.rows(R.id.rv_genre_song, 2);
        int id = (int) songs.getAdapter().getItemId(0);
        DataUpdater.removeSongFromGenre(lib.app, id, (int) rock);
        EventBus.getDefault().post(new SongTagEvent(2, id));
        // Moves the main looper clock forward one second so anything posted up to that far ahead
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[Morning Light, The Tide]", lib.texts(songs));
    }
}
