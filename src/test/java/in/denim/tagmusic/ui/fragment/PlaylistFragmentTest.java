/*
 * Drives the playlists screen under Robolectric through the Library helper, which holds the app,
 * the sample files and the launched activity that every step uses. setUp creates a playlist named
 * Drive with two sample songs and opens the playlists page. The tests then act through the FAB,
 * the options menu, row popups, row taps or a posted tag event. They check the row texts, the
 * playlist names stored in the media store, or the exported file.
 */
package in.denim.tagmusic.ui.fragment;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model.SongTagEvent;
import standin.Start;

import static android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    private Library lib;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        lib = new Library();
        // Files 1 and then 0 are added in that order, so Drive plays Morning Light before Harbour
        // Song; both the export and the song-list tests depend on that order.
        int drive = DataUpdater.createPlaylistId(lib.app, "Drive");
        for (int i : new int[]{1, 0}) {
            DataUpdater.addSongToPlaylist(lib.app, drive, MediaLibrary.getAudioIdByPath(lib.app, lib.files.get(i).getPath()));
        }
        rv = lib.launch().open(R.id.nav_playlists, R.id.rv_folders, 1);
    }

    /**
     * Playlist names read back from the media store's playlists table, rendered as a list string
     * like "[Drive]" so they can be compared with assertEquals.
     */
    private String playlists() {
        return lib.column(EXTERNAL_CONTENT_URI, "name", "name").toString();
    }

    @Test
    public void fabCreatesAndDeleteEmptyRemovesOnlyEmpty() {
        lib.activity.findViewById(R.id.fab).performClick();
        lib.confirm("Mix");
        // Each playlist row shows its name followed by a song count; the new Mix has no songs,
        // hence "0 song".
        assertEquals("[Drive, 2 songs, Mix, 0 song]", lib.texts(rv));
        // The delete-empty action asks for confirmation first; after it, only Drive, which has two
        // songs, is left in the table.
        lib.menu(R.id.action_delete_empty_playlists);
        lib.confirm(null);
        assertEquals("[Drive]", playlists());
    }

    @Test
    public void exportWritesM3uLinesInPlayOrderWithSeconds() throws Exception {
        lib.popup(rv, 0, R.id.action_save_playlist);
        // The export is written under the public Music folder as Playlists/<playlist name>.m3u.
        File m3u = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Playlists/Drive.m3u");
        // After the header, each song gives an EXTINF line with its length in seconds and "artist
        // - title", then its file path, in the order setUp added the songs.
        assertEquals("#EXTM3U\n#EXTINF:32,The Tide - Morning Light\n" + lib.files.get(1)
                        + "\n#EXTINF:34,The Tide - Harbour Song\n" + lib.files.get(0),
                new String(Files.readAllBytes(m3u.toPath()), "UTF-8"));
    }

    @Test
    public void renamesClearsAndDeletes() {
        lib.popup(rv, 0, R.id.action_rename);
        lib.confirm("Road");
        assertEquals("[Road]", playlists());
        // Clear keeps the playlist but empties it, so the row now reads "0 song".
        lib.popup(rv, 0, R.id.action_clear);
        assertEquals("[Road, 0 song]", lib.texts(rv));
        lib.popup(rv, 0, R.id.action_delete);
        lib.confirm(null);
        assertEquals("[]", playlists());
    }

    @Test
    public void opensSongsRemovesOneFromPlaylistAndBackReturns() throws Exception {
        // Tapping the Drive row opens its song list, where each row shows the title and then the
        // artist, in play order.
        lib.row(rv, 0).performClick();
        RecyclerView songs = lib.rows(R.id.rv_playlist_song, 2);
        assertEquals("[Morning Light, The Tide, Harbour Song, The Tide]", lib.texts(songs));
        // Row 0, Morning Light, is taken out of the playlist and the list refreshes to the one
        // remaining song.
        lib.popup(songs, 0, R.id.action_remove);
        assertEquals("[Harbour Song, The Tide]", lib.texts(songs));
        // Start.idle lets the back navigation finish before the container's fragment is checked.
        lib.activity.onBackPressed();
        Start.idle();
        assertTrue(lib.activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PlaylistFragment);
    }

    @Test
    public void playlistSongsStayWhenASongOutsideItIsRetagged() throws Exception {
        lib.row(rv, 0).performClick();
        RecyclerView songs = lib.rows(R.id.rv_playlist_song, 2);
        // The tag event names the third sample file, which is not in Drive; after a second of
        // main-looper time, the list must still show exactly Drive's two songs.
        EventBus.getDefault().post(new SongTagEvent(2, MediaLibrary.getAudioIdByPath(lib.app, lib.files.get(2).getPath())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[Morning Light, The Tide, Harbour Song, The Tide]", lib.texts(songs));
    }
}
