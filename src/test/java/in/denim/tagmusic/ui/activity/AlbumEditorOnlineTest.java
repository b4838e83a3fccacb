/*
 * Runs the album editor's online art actions for the first album in the list: best match, search,
 * a recycled result row and the no-connection case. setUp seeds the library, the catalog server
 * and Wi-Fi through OnlineArt, then opens the editor from the tapped row. The controller is kept
 * so that tearDown can pause, stop and destroy it. Each test picks an option from the art view's
 * menu and waits for the next dialog with a custom view. When an image is chosen, the test checks
 * that its bytes end up in the album's file.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.Album;
import in.denim.lastfmandroid.album.AlbumArt;
import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.epoxy.AlbumArtController;
import standin.Start;

import static in.denim.tagmusic.ui.activity.OnlineArt.awaitDialog;
import static in.denim.tagmusic.ui.activity.OnlineArt.choose;
import static in.denim.tagmusic.ui.activity.OnlineArt.setAndCheckArt;
import static in.denim.tagmusic.ui.activity.OnlineArt.shows;
import static in.denim.tagmusic.ui.activity.OnlineArt.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album editor's online album-art jobs against the catalog server. */
@RunWith(RobolectricTestRunner.class)
public class AlbumEditorOnlineTest {

    /**
     * Kept for pausing and resuming the editor, and for taking it down after each test.
     */
    private ActivityController<AlbumEditorActivity> controller;
    private AlbumEditorActivity editor;
    private View albumArt;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnlineArt.setUp();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_start_page), "albums").commit();
        RecyclerView albums = Start.launch(app).findViewById(R.id.rv_albums);
        albums.getChildAt(0).performClick(); // City Lights by Neon Fields
        controller = Robolectric.buildActivity(AlbumEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        editor = controller.get();
        albumArt = editor.findViewById(R.id.iv_album_art);
        // Called once setup is done, so pending main-thread work ends before a test acts.
        Start.idle();
    }

    @After
    public void tearDown() {
        // Each editor is taken down in lifecycle order, so it does not outlive its test.
        controller.pause().stop().destroy();
    }

    @Test
    public void bestMatchDownloadsArtIntoAlbumFiles() throws Exception {
        // Best match asks for the album artist, which the sample files do not carry.
        ((TextView) editor.findViewById(R.id.et_album_artist)).setText("Neon Fields");
        controller.pause().resume(); // a dialog over the editor, such as a permission request
        choose(albumArt, R.id.find_best_match);
        MaterialDialog preview = awaitDialog(null);
        // The preview lists its title, the album and artist found, and the two buttons, in view
        // order.
        assertEquals(Arrays.asList("Set album art", "City Lights", "Neon Fields", "Cancel", "Set"), texts(preview));
        // Pressing Set must write the catalog's city_lights.png into night_drive.mp3, this album's
        // file.
        setAndCheckArt(preview, "city_lights.png", "night_drive.mp3");
    }

    @Test
    public void searchListsResultsThenDownloadsChosenArt() throws Exception {
        choose(albumArt, R.id.search_album_art);
        MaterialDialog grid = awaitDialog(null);
        // The catalog returns one album for this search, so the grid has a single row.
        assertEquals(1, ((RecyclerView) grid.getCustomView()).getChildCount());
        ((RecyclerView) grid.getCustomView()).getChildAt(0).performClick();
        // Tapping the row opens a preview, which is the next custom-view dialog after the grid.
        setAndCheckArt(awaitDialog(grid), "city_lights.png", "night_drive.mp3");
    }

    /** A result without art that is bound to a row that showed art shows the placeholder. */
    @Test
    public void resultWithoutArtInARecycledRowDropsTheEarlierArt() throws Exception {
        choose(albumArt, R.id.search_album_art);
        MaterialDialog grid = awaitDialog(null);
        RecyclerView list = (RecyclerView) grid.getCustomView();
        ImageView art = list.getChildAt(0).findViewById(R.id.iv_album_art);
        // Waits until the first row has loaded a bitmap, so the row really showed art before it is
        // rebound.
        assertTrue(OnlineArt.await(() -> art.getDrawable() instanceof BitmapDrawable)); // City Lights
        AlbumArt none = new AlbumArt();
        none.putImage(ImageSize.LARGE, "");
        AlbumArtController results = new AlbumArtController(new ArrayList<>(Arrays.asList(
                new Album("Demo Tape", "Neon Fields", 0, none))), grid);
        // Binding the new controller's item at position 0 onto the existing holder imitates
        // recycling. Its image view must no longer hold the earlier bitmap.
        results.onBindViewHolder((EpoxyViewHolder) list.getChildViewHolder(list.getChildAt(0)), 0); // the row recycled
        assertFalse(art.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void searchWithoutConnectionAsksForOne() throws Exception {
        // Wi-Fi only is switched off, so the missing network, not the wrong network type, is what
        // blocks the search.
        PreferenceManager.getDefaultSharedPreferences(editor).edit()
                .putBoolean(editor.getString(R.string.key_only_wifi), false).commit();
        // -1 leaves no active network at all.
        OnlineArt.network(-1);
        choose(albumArt, R.id.search_album_art);
        // The no-connection message must appear on screen within the bounded wait.
        assertTrue(shows(editor, R.string.no_connection));
    }
}
