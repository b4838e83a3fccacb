/*
 * Robolectric tests of the MediaLibrary queries over the sample songs, which setUp installs afresh
 * for every test. They check song filtering by sort order, duration and the untagged switch, and
 * the album, artist and genre lists with their counts.
 */
package in.denim.tagmusic.data.media;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.model2.Artist;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.Song;
import standin.MediaScanner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    /**
     * Lists the filtered songs as title/year; sort is passed as an order clause and duration as a
     * minimum in milliseconds held in a string, while untagged set to true keeps only the untagged
     * track here.
     */
    private List<String> songs(String sort, String duration, boolean untagged) {
        List<String> titles = new ArrayList<>();
        for (Song song : MediaLibrary.getSongsByFilter(app, sort, duration, untagged)) {
            titles.add(song.getSongTitle() + "/" + song.getYear());
        }
        return titles;
    }

    @Test
    public void songsByFilterSortsAndKeepsDurationRangeAndUntagged() {
        // Sorting by year and then title puts the untagged track, with year 0, first, and orders
        // the two 2015 songs by title.
        assertEquals(Arrays.asList("untitled_track/0", "Harbour Song/2015", "Morning Light/2015", "Night Drive/2019"),
                songs("year, title", "0", false));
        assertEquals(Arrays.asList("untitled_track/0"), songs("title", "0", true));
        // The minimum is strict: Harbour Song lasts exactly 34020 ms.
        assertEquals(Arrays.asList("Night Drive/2019"), songs("title", "34020", false));

        // Song 3 gets a 600000 ms duration, outside the kept range, and song 2 is marked as not
        // music; both drop out, leaving Harbour Song and the untagged track.
        ContentValues values = new ContentValues();
        values.put("duration", 600000);
        app.getContentResolver().update(MediaUris.songUri, values, "_id=3", null);
        values.clear();
        values.put("is_music", 0);
        app.getContentResolver().update(MediaUris.songUri, values, "_id=2", null);
        assertEquals(Arrays.asList("Harbour Song/2015", "untitled_track/0"), songs("title", "0", false));
    }

    @Test
    public void albumsArtistsAndGenresWithCounts() {
        List<String> found = new ArrayList<>();
        // Albums are listed by title with their artist and year; passing true instead of false
        // adds a third album.
        for (Album album : MediaLibrary.getAlbums(app, false, "album")) {
            found.add(album.getAlbumTitle() + "/" + album.getArtistName() + "/" + album.getYear());
        }
        assertEquals(Arrays.asList("City Lights/Neon Fields/2019", "Coastline/The Tide/2015"), found);
        assertEquals(3, MediaLibrary.getAlbums(app, true, "album").size());

        found.clear();
        for (Artist artist : MediaLibrary.getArtists(app)) {
            found.add(artist.getArtistName() + "/" + artist.getSongCount() + "/" + artist.getAlbumCount());
        }
        // Each artist shows its song count and then its album count; The Tide has two songs on one
        // album, and the artist of the untagged track is listed as <unknown>.
        assertEquals(Arrays.asList("<unknown>/1/1", "Neon Fields/1/1", "The Tide/2/1"), found);

        found.clear();
        for (Genre genre : MediaLibrary.getGenres(app, false)) found.add(genre.getName() + "/" + genre.getSongCount());
        assertEquals(Arrays.asList("Electronic/1", "Rock/2"), found);
        // With true, the genre list also holds a genre with no songs, second in the list.
        assertEquals(0, MediaLibrary.getGenres(app, true).get(1).getSongCount());
        // getGenre takes a song id, and song 1 is Rock.
        assertEquals("Rock", MediaLibrary.getGenre(app, 1).getName());
    }
}
