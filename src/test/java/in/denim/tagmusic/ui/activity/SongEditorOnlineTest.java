/*
 * Drives the song editor's network features from its album-art view and toolbar against the
 * catalog server, then checks what ends up in dialogs, text fields and files. Before each test,
 * setUp opens the main screen with Start.launch and taps the first song row. It then builds
 * SongEditorActivity from the intent that tap started, and tearDown takes that activity down
 * again. The art tests use OnlineArt's static helpers to pick menu items, wait for dialogs and
 * check the art that was applied. Image-size selection and the failure messages are tested on
 * their own.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Application;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.Album;
import in.denim.lastfmandroid.album.AlbumArt;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumTagInfo;
import standin.CatalogServer;
import standin.Start;

import static in.denim.tagmusic.ui.activity.OnlineArt.await;
import static in.denim.tagmusic.ui.activity.OnlineArt.awaitDialog;
import static in.denim.tagmusic.ui.activity.OnlineArt.choose;
import static in.denim.tagmusic.ui.activity.OnlineArt.setAndCheckArt;
import static in.denim.tagmusic.ui.activity.OnlineArt.shows;
import static in.denim.tagmusic.ui.activity.OnlineArt.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song editor's online jobs against the catalog server: art best match and search, iTunes tags. */
@RunWith(RobolectricTestRunner.class)
public class SongEditorOnlineTest {

    private Application app;
    private ActivityController<SongEditorActivity> controller;
    private SongEditorActivity editor;
    private View albumArt;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        OnlineArt.setUp();
        RecyclerView songs = Start.launch(app).findViewById(R.id.rv_songs);
        songs.getChildAt(0).performClick(); // Harbour Song, The Tide, album Coastline
        // The click only records an intent under Robolectric, so the intent is taken from the
        // application shadow and passed to buildActivity; setup() then runs the editor through
        // create, start and resume until it is visible.
        controller = Robolectric.buildActivity(SongEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        editor = controller.get();
        albumArt = editor.findViewById(R.id.iv_album_art);
        Start.idle();
    }

    @After
    public void tearDown() {
        // Finishes the activity's lifecycle so no test leaves a live editor behind for the next
        // one.
        controller.pause().stop().destroy();
    }

    @Test
    public void bestMatchDownloadsArtIntoAlbumFiles() throws Exception {
        choose(albumArt, R.id.find_best_match);
        MaterialDialog preview = awaitDialog(null);
        // The preview shows, in order, the title, the matched album and artist, then both buttons;
        // Coastline and The Tide are the album and artist of the song tapped in setUp.
        assertEquals(Arrays.asList("Set album art", "Coastline", "The Tide", "Cancel", "Set"), texts(preview));
        // Both files of the Coastline album are expected to get coastline.png, not only the song
        // open in the editor.
        setAndCheckArt(preview, "coastline.png", "harbour_song.mp3", "morning_light.mp3");
    }

    @Test
    public void searchListsResultsThenDownloadsChosenArt() throws Exception {
        choose(albumArt, R.id.search_album_art);
        MaterialDialog grid = awaitDialog(null);
        RecyclerView results = (RecyclerView) grid.getCustomView();
        // Searching for Coastline gives exactly one result row, and clicking it leads to the same
        // set-art confirmation that the best match uses.
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        setAndCheckArt(awaitDialog(grid), "coastline.png", "harbour_song.mp3", "morning_light.mp3");
    }

    @Test
    public void searchTagsFillsFieldsFromChosenResult() throws Exception {
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        // The tag search entry must be visible in the toolbar before it is triggered as if tapped.
        assertTrue(toolbar.getMenu().findItem(R.id.action_search_tags).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_search_tags, 0);
        MaterialDialog list = awaitDialog(null);
        // The first visible text of the result dialog is its count header, and this song is
        // expected to have two results.
        assertEquals("2 results", texts(list).get(0));
        ((RecyclerView) list.getCustomView()).getChildAt(1).performClick();
        // The second result (index 1) is the one chosen, and idling lets its values reach the
        // form.
        Start.idle();
        // Fields and expected values are paired by index: the chosen result gives a live title, a
        // different album, a genre, a year, track 4 and disc 2.
        int[] fields = {R.id.tv_title, R.id.tv_sec_title, R.id.tv_album, R.id.et_genre, R.id.et_year,
                R.id.tv_track, R.id.et_disc_number};
        String[] expected = {"Harbour Song (Live)", "The Tide", "Harbour Nights", "Folk", "2018", "4", "2"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(expected[i], ((TextView) editor.findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void downloadTakesImageSizeFromSetting() throws Exception {
        // Each size's URL names a different catalog image, so the downloaded bytes show which size
        // was picked.
        String base = CatalogServer.start() + "images/";
        AlbumArt art = new AlbumArt();
        art.putImage(ImageSize.LARGE, base + "harbour_nights.png/large.png");
        art.putImage(ImageSize.EXTRA_LARGE, base + "coastline.png/extralarge.png");
        art.putImage(ImageSize.MEGA, base + "city_lights.png/mega.png");
        // Setting value paired with the expected file: medium has no entry of its own here and
        // ends on the LARGE image, large takes EXTRA_LARGE, and mega takes MEGA.
        String[][] cases = {{"medium", "harbour_nights.png"}, {"large", "coastline.png"}, {"mega", "city_lights.png"}};
        for (String[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.key_album_art_size), c[0]).commit();
            // The sticky AlbumTagInfo is cleared first, so the wait below can only succeed on the
            // event that this fetch posts.
            EventBus.getDefault().removeStickyEvent(AlbumTagInfo.class);
            editor.fetchAlbumArt(new Album("Any", "Any", 0, art));
            assertTrue(await(() -> EventBus.getDefault().getStickyEvent(AlbumTagInfo.class) != null));
            // The event's getName holds the path of the downloaded file, which is compared byte
            // for byte with the catalog source; the size value serves as the assertion message.
            String path = EventBus.getDefault().getStickyEvent(AlbumTagInfo.class).getName();
            assertArrayEquals(c[0], Files.readAllBytes(new File("stubs/catalog", c[1]).toPath()),
                    Files.readAllBytes(new File(path).toPath()));
        }
    }

    @Test
    public void failuresShowMessages() throws Exception {
        // No Wi-Fi while the setting asks for it: nothing is asked of the server.
        OnlineArt.network(ConnectivityManager.TYPE_MOBILE);
        choose(albumArt, R.id.find_best_match);
        assertTrue(shows(editor, R.string.no_wifi));
        // Wi-Fi is restored because the following cases need the request to reach the server.
        OnlineArt.network(ConnectivityManager.TYPE_WIFI);

        // An album the catalog does not hold.
        ((TextView) editor.findViewById(R.id.tv_album)).setText("Nowhere");
        choose(albumArt, R.id.find_best_match);
        // An unknown album gives no_best_match for the best match and no_results for the search.
        assertTrue(shows(editor, R.string.no_best_match));
        choose(albumArt, R.id.search_album_art);
        assertTrue(shows(editor, R.string.no_results));

        // The server cannot be reached.
        ((TextView) editor.findViewById(R.id.tv_album)).setText("Coastline");
        System.setProperty("lastfm.base_url", "http://127.0.0.1:9/2.0/");
        try {
            choose(albumArt, R.id.find_best_match);
            assertTrue(shows(editor, R.string.no_best_match));
        } finally {
            // CatalogServer.start is placed in finally so it runs again even when the assertion
            // fails.
            CatalogServer.start();
        }
    }
}
