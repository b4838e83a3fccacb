package in.denim.tagmusic.util;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import in.denim.tagmusic.data.media.MediaLibrary;
import standin.MediaScanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private Application app;
    private List<File> files;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = MediaScanner.installDevice(app, new File("stubs/samples"));
    }

    @Test
    public void copyAndMoveKeepTheBytes() throws Exception {
        File song = files.get(0);
        byte[] bytes = Files.readAllBytes(song.toPath());
        File copy = new File(app.getCacheDir(), "edit/copy.mp3");
        assertTrue(FileUtils.copyFile(song.getPath(), copy.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertFalse(FileUtils.copyFile(new File(app.getCacheDir(), "none.mp3").getPath(), copy.getPath()));

        File moved = new File(song.getParentFile(), "Moved/harbour.mp3");
        assertTrue(FileUtils.moveFile(app, copy.getPath(), moved.getPath()));
        assertFalse(copy.exists());
        assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
    }

    @Test
    public void renameAndDeleteFollowInMediaLibrary() {
        File song = files.get(2);
        int id = MediaLibrary.getAudioIdByPath(app, song.getPath());
        File renamed = new File(song.getParentFile(), "Neon Fields - Night Drive.mp3");
        assertTrue(FileUtils.renameFile(app, song, renamed));
        assertTrue(renamed.isFile() && !song.exists());
        assertEquals(id, MediaLibrary.getAudioIdByPath(app, renamed.getPath()));
        assertEquals(renamed.getPath(), MediaLibrary.getSongByDisplayName(app, renamed.getName()).getPath());

        assertTrue(FileUtils.deleteFile(app, renamed));
        assertFalse(renamed.exists());
        assertEquals(-1, MediaLibrary.getAudioIdByPath(app, renamed.getPath()));
        assertFalse(FileUtils.deleteFile(app, renamed));
    }
}
