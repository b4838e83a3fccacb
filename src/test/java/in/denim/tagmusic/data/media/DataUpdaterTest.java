/*
 * Robolectric tests of DataUpdater, each checking its writes by reading them back through
 * MediaLibrary or the content resolver. setUp installs the sample songs afresh for every test with
 * MediaScanner.installDevice, so ids are fixed: 1 is Harbour Song, 3 is Night Drive and 4 is the
 * untagged track, and no playlist exists at the start. The tests cover playlists, genres, song
 * title, artist and album edits, and album art.
 */
package in.denim.tagmusic.data.media;

import android.app.Application;
import android.content.ContentUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.denim.tagmusic.data.model2.Song;
import standin.MediaScanner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataUpdaterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    /**
     * Pairs each title with its song id, so a check fails on a wrong order as well as on a wrong
     * song.
     */
    private List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getSongTitle() + "/" + song.getId());
        return titles;
    }

    @Test
    public void playlistCreateAddInOrderRemoveMemberRenameDelete() {
        int road = DataUpdater.createPlaylistId(app, "Road");
        assertTrue(DataUpdater.addSongToPlaylist(app, road, 3));
        assertTrue(DataUpdater.addSongToPlaylist(app, road, 1));
        // Members come back in the order they were added, 3 then 1, not sorted by id.
        assertEquals(Arrays.asList("Night Drive/3", "Harbour Song/1"), titles(MediaLibrary.getPlaylistSongs(app, road)));

        // removeSongFromPlaylist takes the member row id of the song within the playlist, then the
        // playlist id; it does not take the song id.
        int member = MediaLibrary.getPlaylistSongs(app, road).get(0).getPlaylistMemberId();
        assertTrue(DataUpdater.removeSongFromPlaylist(app, member, road));
        assertEquals(Arrays.asList("Harbour Song/1"), titles(MediaLibrary.getPlaylistSongs(app, road)));
        assertTrue(DataUpdater.renamePlaylist(app, road, "Coast"));
        assertEquals("Coast", MediaLibrary.getPlaylists(app).get(0).getName());
        assertTrue(DataUpdater.deletePlaylist(app, road));
        // Deleting again finds no row, so false shows that nothing changed.
        assertFalse(DataUpdater.deletePlaylist(app, road));
        assertEquals(0, MediaLibrary.getPlaylists(app).size());
    }

    @Test
    public void genreRenameAndDelete() {
        // getGenre takes a song id and returns that song's genre; songs 1 and 2 share Rock, so the
        // rename also shows up through song 2.
        int rock = MediaLibrary.getGenre(app, 1).getId();
        assertTrue(DataUpdater.renameGenre(app, rock, "Surf Rock"));
        assertEquals("Surf Rock", MediaLibrary.getGenre(app, 2).getName());
        assertTrue(DataUpdater.deleteGenre(app, rock));
        assertFalse(DataUpdater.deleteGenre(app, rock));
        // After the delete, song 1 has no genre and getGenre returns null.
        assertNull(MediaLibrary.getGenre(app, 1));
    }

    @Test
    public void songTitleArtistAndAlbumUpdates() {
        assertTrue(DataUpdater.setSongTitle(app, 4, "Drift"));
        assertTrue(DataUpdater.setSongArtist(app, 4, "Neon Fields"));
        // No song 99 exists, so the update matches no row and returns false.
        assertFalse(DataUpdater.setSongTitle(app, 99, "None"));
        // An existing album name moves the song to that album.
        assertTrue(DataUpdater.setSongAlbum(app, 4, "City Lights"));
        assertEquals(Arrays.asList("Drift/4", "Night Drive/3"), titles(MediaLibrary.getAlbumTracks(app, 2)));
        assertEquals("Neon Fields", MediaLibrary.getSongById(app, 4).getArtist());
        // A name that no album has still leaves the song reporting that album name.
        assertTrue(DataUpdater.setSongAlbum(app, 4, "Tidal"));
        assertEquals("Tidal", MediaLibrary.getSongById(app, 4).getAlbum());
    }

    @Test
    public void updateAlbumArtInsertsThenReplaces() throws Exception {
        File first = new File("stubs/catalog/coastline.png");
        File second = new File("stubs/catalog/city_lights.png");
        // The first call inserts art for album 1 and the second replaces it; comparing byte counts
        // with each source file shows that the stored image is the newest one.
        assertTrue(DataUpdater.updateAlbumArt(app, 1, first.getAbsolutePath()));
        assertEquals(first.length(), artLength(1));
        assertTrue(DataUpdater.updateAlbumArt(app, 1, second.getAbsolutePath()));
        assertEquals(second.length(), artLength(1));
    }

    /**
     * Counts the bytes the content resolver serves for the album's art uri, reading 4096-byte
     * chunks until read returns no more data.
     */
    private long artLength(int albumId) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(
                ContentUris.withAppendedId(MediaUris.albumArtUri, albumId))) {
            long length = 0;
            for (int n; (n = in.read(new byte[4096])) > 0; ) length += n;
            return length;
        }
    }
}
