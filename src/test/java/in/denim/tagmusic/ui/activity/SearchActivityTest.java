/*
 * Robolectric test that opens search from the library drawer, types queries and checks the result
 * list's section headers and rows, and which editor a tapped row starts. Each query uses a fresh
 * SearchActivity built from the drawer's intent.
 */
package in.denim.tagmusic.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.fragment.Library;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** A tap starts an editor with a scene transition, which holds the screen's layout: one screen per query. */
    private RecyclerView search(Intent intent, String text) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((SearchView) search.findViewById(R.id.searchview)).setQuery(text, false);
        // Lets the query's results reach the list before it is read.
        Start.idle();
        return search.findViewById(R.id.rv_songs);
    }

    @Test
    public void drawerOpensSearchWithSongAndAlbumSectionsAndTapsOpenEditors() throws Exception {
        Library lib = new Library().launch();
        lib.open(R.id.nav_search, 0, -1);
        // The drawer click only records this intent, which is reused for both queries.
        Intent intent = shadowOf(lib.app).getNextStartedActivity();

        RecyclerView rv = search(intent, "Light");
        // Row indexes count rows, not texts: row 1 holds the song's texts, row 2 is the Albums
        // header and row 3 holds the album's texts.
        assertEquals("[Songs, Morning Light, The Tide, Albums, City Lights, Neon Fields]", lib.texts(rv));
        lib.row(rv, 1).performClick();
        assertEquals(".ui.activity.SongEditorActivity", lib.started());
        lib.row(rv, 3).performClick();
        assertEquals(".ui.activity.AlbumEditorActivity", lib.started());

        rv = search(intent, "City");
        // No song matches "City", yet the Songs header stays with nothing under it, so the album
        // row moves up to index 2.
        assertEquals("[Songs, Albums, City Lights, Neon Fields]", lib.texts(rv));
        lib.row(rv, 2).performClick();
        assertEquals(".ui.activity.AlbumEditorActivity", lib.started());
    }
}
