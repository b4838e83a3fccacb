/*
 * Hosts the main screen: a toolbar with a drawer toggle, a navigation drawer and one fragment
 * container. Choosing a drawer item either swaps the library fragment in that container or starts
 * another activity. The first screen comes from the saved start-page preference. Back first closes
 * the drawer, then goes to any screen that subscribes to BaseEvent on EventBus, and only then
 * falls to the default behaviour.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.greenrobot.eventbus.EventBus;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.BaseEvent;
import in.denim.tagmusic.ui.fragment.AlbumFragment;
import in.denim.tagmusic.ui.fragment.ArtistFragment;
import in.denim.tagmusic.ui.fragment.FolderFragment;
import in.denim.tagmusic.ui.fragment.GenreFragment;
import in.denim.tagmusic.ui.fragment.MusicFolderFragment;
import in.denim.tagmusic.ui.fragment.PlaylistFragment;
import in.denim.tagmusic.ui.fragment.SongFragment;

/**
 * The launcher: a toolbar, one container that holds the library screens, and a drawer that
 * switches between them and opens search, settings and about.
 */
public class MainActivity extends PrefsActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home icon to the drawer; the two string ids are its
        // accessibility descriptions for opening and closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // Brings the icon in line with the drawer's current open or closed state, for example
        // after a rotation.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // After recreation the fragment manager restores the shown fragment itself, so adding one
        // again would stack a second screen.
        if (savedInstanceState == null) {
            // The values are the ones SettingsActivity offers for the start page.
            String startPage = preferences.getString(getString(R.string.key_start_page), "songs");
            // Any value other than the three named ones, including the default "songs", opens the
            // song list.
            int item = R.id.nav_songs;
            if (startPage.equals("albums")) item = R.id.nav_albums;
            else if (startPage.equals("folders")) item = R.id.nav_folders;
            else if (startPage.equals("artists")) item = R.id.nav_artists;
            // Marks the item in the drawer, because showScreen does not check it on this path.
            navigationView.setCheckedItem(item);
            showScreen(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes for every item, including those that open another activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        return showScreen(item.getItemId());
    }

    private boolean showScreen(int id) {
        Fragment fragment;
        // Library items create a new fragment each time, even when the same item is chosen again.
        switch (id) {
            case R.id.nav_songs:
                fragment = new SongFragment();
                break;
            case R.id.nav_albums:
                fragment = new AlbumFragment();
                break;
            case R.id.nav_artists:
                fragment = new ArtistFragment();
                break;
            case R.id.nav_genres:
                fragment = new GenreFragment();
                break;
            case R.id.nav_playlists:
                fragment = new PlaylistFragment();
                break;
            case R.id.nav_folders:
                fragment = new FolderFragment();
                break;
            case R.id.nav_music_folders:
                fragment = new MusicFolderFragment();
                break;
            case R.id.nav_search:
                SearchActivity.start(this);
                // Returning false keeps the drawer's checked item on the current library screen
                // instead of marking an item that opened another activity.
                return false;
            case R.id.nav_settings:
                SettingsActivity.start(this);
                return false;
            case R.id.nav_about:
                AboutActivity.startAboutActivity(this);
                return false;
            default:
                return false;
        }
        // replace adds no back stack entry, so back never returns to the previous library screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The screens handle back themselves (up a folder, back to a list, double tap to exit);
        // a screen that does not subscribe leaves back to the system.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (EventBus.getDefault().hasSubscriberForEvent(BaseEvent.class)) {
            // A new BaseEvent is posted on each press, and the subscribing screen decides what
            // back does.
            EventBus.getDefault().post(new BaseEvent());
        } else {
            super.onBackPressed();
        }
    }
}
