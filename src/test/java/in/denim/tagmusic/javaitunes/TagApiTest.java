/*
 * Tests the catalog search client. It covers parsing replies with no results, rewriting an artwork
 * URL's size segment, and reporting empty, failed and unreachable searches through the callback.
 * The search helper drives each asynchronous request by polling and idling the main looper until
 * the callback has recorded one outcome.
 */
package in.denim.tagmusic.javaitunes;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagApiTest {

    @Test
    public void replyWithoutResultsGivesEmptyList() throws Exception {
        // Both cases must give an empty list rather than throw: a reply that lacks the results
        // array, and one whose array is empty.
        assertTrue(new TagResponseAdapter().fromJson("{\"resultCount\":0}").getTracks().isEmpty());
        assertTrue(new TagResponseAdapter().fromJson("{\"resultCount\":0,\"results\":[]}").getTracks().isEmpty());
    }

    @Test
    public void artworkUrlIsRewrittenToLargerSizes() {
        TagResult result = new TagResult.Builder()
                .setArtworkUrl("https://is1.example/image/thumb/Music/v4/ab/source/60x60bb.jpg").build();
        // Only the size segment changes, from 60x60bb to 300x300bb or 600x600bb; the rest of the
        // path is kept.
        assertEquals("https://is1.example/image/thumb/Music/v4/ab/source/300x300bb.jpg", result.getArtworkUrl300());
        assertEquals("https://is1.example/image/thumb/Music/v4/ab/source/600x600bb.jpg", result.getArtworkUrl600());
    }

    @Test
    public void searchReportsNoResultAndFailures() throws Exception {
        CatalogServer.start();
        // A term with no match succeeds with an empty list, which prints as []. An empty term is
        // reported as a failure.
        assertEquals("[]", search("Nothing Like This"));
        assertEquals("failure", search(""));
        // With the base URL moved to this address the search is expected to fail. The finally
        // block calls start again even if the assertion throws.
        System.setProperty("itunes.base_url", "http://127.0.0.1:9/");
        try {
            assertEquals("failure", search("Night Drive"));
        } finally {
            CatalogServer.start();
        }
    }

    /** Runs a search and gives the titles found, or "failure". */
    private static String search(String term) throws Exception {
        // A final list lets the anonymous callback hand its result back; its first entry is the
        // outcome returned.
        final List<String> outcome = new ArrayList<>();
        new TagApi.Builder().setTerm(term).setLimit(15).setCallback(new SearchCallback() {
            @Override
            public void onFailure() {
                outcome.add("failure");
            }

            @Override
            public void onSuccess(ArrayList<TagResult> results) {
                List<String> titles = new ArrayList<>();
                for (TagResult result : results) titles.add(result.getTitle());
                outcome.add(titles.toString());
            }
        }).build().search();
        // Polls up to 200 times at 50 ms, about ten seconds, and idles the main looper each time
        // so callbacks posted there run. If nothing arrives, get(0) throws.
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get(0);
    }
}
