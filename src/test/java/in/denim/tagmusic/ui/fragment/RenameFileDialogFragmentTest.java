/*
 * Renames one sample file from the folders page. The default file path setting is pointed at the
 * sample folder, and the drawer opens the folders list. The second row's overflow menu then opens
 * the rename dialog. The test checks the live filename preview, the file on disk, the refreshed
 * list and the saved pattern.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import in.denim.tagmusic.R;
import standin.MediaScanner;
import standin.Start;

import static in.denim.tagmusic.data.service.BatchTagServiceTest.positive;
import static in.denim.tagmusic.data.service.BatchTagServiceTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RenameFileDialogFragmentTest {

    @Test
    public void renameOneFileFromTheFolderRowByPattern() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // installDevice gives the sample files placed on the device; the parent of the first is
        // the folder the folders page will list.
        File music = MediaScanner.installDevice(app, new File("stubs/samples")).get(0).getParentFile();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_def_file_path), music.getPath()).commit();
        NavigationView drawer = Start.launch(app).findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_folders, 0);
        Start.idle();
        RecyclerView rv = drawer.getRootView().findViewById(R.id.rv_folders);
        // Position 1 is harbour_song.mp3 here, as both the preview text and the later exists check
        // show.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.overflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_rename_file, 0);
        Start.idle();

        TextView preview = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_filename);
        // Before any pattern is typed, the preview reads the song's title, then its artist.
        assertEquals("Harbour Song - The Tide", preview.getText().toString());
        type(R.id.et_filename_pattern, "%track%. %title% - %year% %composer%");
        // After typing, each %field% in the pattern is filled from the song's tags: track 02,
        // title Harbour Song, year 2015, composer Ann Reed.
        assertEquals("02. Harbour Song - 2015 Ann Reed", preview.getText().toString());
        positive();

        // Once the rename is confirmed, the old name is gone and the list shows the new name with
        // .mp3 kept. The typed pattern is saved in the RENAME preferences file.
        assertEquals(false, new File(music, "harbour_song.mp3").exists());
        assertTrue(Start.visibleTexts(rv).contains("02. Harbour Song - 2015 Ann Reed.mp3")); // listed again
        assertEquals("%track%. %title% - %year% %composer%", app.getSharedPreferences("in.denim.tagmusic.ui.fragment.prefs.RENAME", 0)
                .getString("in.denim.tagmusic.ui.fragment.prefs.RENAME_PATTERN", null));
    }
}
