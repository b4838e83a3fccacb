/*
 * Checks the main screen on launch with the sample library installed. It covers the default songs
 * page with its toolbar title and drawer, the start-page preference choosing the albums fragment,
 * and a drawer entry swapping in the artists fragment. Each test reads the fragment currently in
 * the container to see which screen is shown.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.fragment.AlbumFragment;
import in.denim.tagmusic.ui.fragment.ArtistFragment;
import in.denim.tagmusic.ui.fragment.SongFragment;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test needs the sample files in place before the main screen launches.
        MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    @Test
    public void launcherShowsSongsWithToolbarAndDrawer() throws Exception {
        Activity activity = Start.launch(app);

        assertTrue(activity instanceof MainActivity);
        // With no start-page setting, the songs page comes first and names the toolbar.
        assertEquals(app.getString(R.string.songs), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SongFragment);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer menu is checked through the title of one entry.
        assertEquals(app.getString(R.string.music_folders), drawer.getMenu().findItem(R.id.nav_music_folders).getTitle());
    }

    @Test
    public void startPageSettingChoosesFirstScreen() throws Exception {
        // commit writes at once, so the value is stored before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_start_page), "albums").commit();
        assertTrue(Start.launch(app).getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlbumFragment);
    }

    @Test
    public void drawerEntrySwitchesScreen() throws Exception {
        Activity activity = Start.launch(app);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_artists, 0);
        Start.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArtistFragment);
    }
}
