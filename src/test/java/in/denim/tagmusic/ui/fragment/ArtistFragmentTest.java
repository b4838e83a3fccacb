/*
 * Walks the artist list: names with song and album counts, a rename through the popup checked
 * against the MediaStore artists table, opening The Tide's details with its songs and albums, and
 * Back returning to ArtistFragment.
 */
package in.denim.tagmusic.ui.fragment;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.denim.tagmusic.R;
import standin.Start;

import static android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArtistFragmentTest {

    @Test
    public void listsCountsOpensDetailsRenamesAndBackReturns() throws Exception {
        Library lib = new Library().launch();
        RecyclerView rv = lib.open(R.id.nav_artists, R.id.rv_artists, 3);
        // Each row shows a name and then a count line, so three artists give six texts.
        assertEquals("[<unknown>, 1 song - 1 album, Neon Fields, 1 song - 1 album, The Tide, 2 songs - 1 album]", lib.texts(rv));
        lib.popup(rv, 1, R.id.action_rename);
        lib.confirm("Neon Hills");
        assertEquals("[<unknown>, Neon Hills, The Tide]", lib.column(EXTERNAL_CONTENT_URI, "artist", "artist").toString());

        lib.row(rv, 2).performClick();
        Start.idle();
        // The details list for The Tide shows a Songs header followed by both songs (title and
        // artist), then an Albums header followed by Coastline and its artist.
        assertEquals("[Songs, Harbour Song, The Tide, Morning Light, The Tide, Albums, Coastline, The Tide]",
                lib.texts(lib.activity.findViewById(R.id.rv_artist_details)));
        lib.activity.onBackPressed();
        Start.idle();
        // After Back, the fragment container must hold the artist list again and not the details.
        assertTrue(lib.activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArtistFragment);
    }
}
