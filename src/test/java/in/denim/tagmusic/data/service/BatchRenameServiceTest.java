/*
 * Robolectric tests of batch renaming, driven once through the folders screen and once by starting
 * BatchRenameService directly. setUp installs the sample songs and stores their Music folder as
 * the default file path. names() lists that folder sorted, so each test compares every file name
 * at once.
 */
package in.denim.tagmusic.data.service;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.util.ProUtils;
import standin.MediaScanner;
import standin.Start;

import static in.denim.tagmusic.data.service.BatchTagServiceTest.act;
import static in.denim.tagmusic.data.service.BatchTagServiceTest.positive;
import static in.denim.tagmusic.data.service.BatchTagServiceTest.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BatchRenameServiceTest {

    private Application app;
    private List<File> files; // harbour_song, morning_light, night_drive, untitled_track
    private File music;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
        music = files.get(0).getParentFile();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_def_file_path), music.getPath()).commit();
    }

    private String names() {
        String[] names = music.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void batchRenameFromFoldersNumbersTheFiles() throws Exception {
        ProUtils.setPro(app);
        DataUpdater.setSongTitle(app, 1, "Ca$h 5"); // tag text is not a replacement pattern
        // With magic numbering ticked, each new name ends in a further two-digit number; only the
        // two selected files change, while night_drive and untitled_track keep their names.
        act(Start.launch(app), R.id.nav_folders, R.id.rv_folders, R.id.action_batch_rename, 1, 2);
        type(R.id.et_filename_pattern, "%track% %title%");
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_magic_numbering).performClick();
        positive();

        assertEquals("[01 Morning Light 02.mp3, 02 Ca$h 5 01.mp3, night_drive.mp3, untitled_track.mp3]", names());
    }

    @Test
    public void patternTokensAndTheInsideTheFolderCheck() throws Exception {
        DataUpdater.setSongTrack(app, 3, "1012"); // disc 1, track 12
        // Each token is filled from the file's tag: the track as two digits without the disc, a
        // missing composer as nothing and a missing year as 0, so the untagged track becomes
        // 00--0.
        BatchRenameService.start(app, new String[]{files.get(1).getPath(), files.get(2).getPath(),
                files.get(3).getPath()}, "%track%-%composer%-%year%", false);
        // A pattern that climbs out of the folder is refused, so Harbour Song is not written to
        // the parent folder, and the next call renames the file in place.
        BatchRenameService.start(app, new String[]{files.get(0).getPath()}, "../%title%", false);
        BatchRenameService.start(app, new String[]{files.get(0).getPath()}, "%title% (%artist%)", false);
        // Runs the queued service work so that all three requests finish before the folder is
        // listed.
        Start.idle();

        assertEquals("[00--0.mp3, 01-Ann Reed-2015.mp3, 12--2019.mp3, Harbour Song (The Tide).mp3]", names());
        assertEquals(false, new File(music.getParentFile(), "Harbour Song.mp3").exists());
    }
}
