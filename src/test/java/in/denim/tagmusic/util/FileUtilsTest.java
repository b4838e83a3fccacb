/*
 * Tests file helpers against sample songs installed into the media library before each test. It
 * covers byte-for-byte copy and move, and rename and delete that keep the library entry in step.
 * It also covers opening an output stream on a memory card where the target's folder does not
 * exist.
 */
package in.denim.tagmusic.util;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.ui.activity.SongEditorActivityTest;
import standin.MediaScanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        // copyFile reports success as true; a source that does not exist gives false, as checked
        // below.
        assertTrue(FileUtils.copyFile(song.getPath(), copy.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertFalse(FileUtils.copyFile(new File(app.getCacheDir(), "none.mp3").getPath(), copy.getPath()));

        // The move goes into a Moved subfolder of the music folder; afterwards the source is gone
        // and the bytes are unchanged.
        File moved = new File(song.getParentFile(), "Moved/harbour.mp3");
        assertTrue(FileUtils.moveFile(app, copy.getPath(), moved.getPath()));
        assertFalse(copy.exists());
        assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
    }

    @Test
    public void renameAndDeleteFollowInMediaLibrary() {
        File song = files.get(2);
        // The id is read before the rename so the test can show the library row keeps the same id,
        // meaning it is updated rather than replaced.
        int id = MediaLibrary.getAudioIdByPath(app, song.getPath());
        File renamed = new File(song.getParentFile(), "Neon Fields - Night Drive.mp3");
        assertTrue(FileUtils.renameFile(app, song, renamed));
        assertTrue(renamed.isFile() && !song.exists());
        assertEquals(id, MediaLibrary.getAudioIdByPath(app, renamed.getPath()));
        // Looking the song up by its new display name gives the renamed path.
        assertEquals(renamed.getPath(), MediaLibrary.getSongByDisplayName(app, renamed.getName()).getPath());

        // Deleting also removes the library entry (id -1); a second delete of the already-gone
        // file returns false.
        assertTrue(FileUtils.deleteFile(app, renamed));
        assertFalse(renamed.exists());
        assertEquals(-1, MediaLibrary.getAudioIdByPath(app, renamed.getPath()));
        assertFalse(FileUtils.deleteFile(app, renamed));
    }

    /** On the card, a file whose folder is gone is not found, and the same-named file above it is left alone. */
    @Test
    public void cardFileInAMissingFolderIsNotFound() throws Exception {
        // The card root sits next to the app's files folder, and the same-named copy is placed one
        // level above the missing Gone folder.
        final File card = new File(app.getFilesDir().getParentFile(), "card");
        File other = new File(card, "Music/harbour_song.mp3");
        assertTrue(FileUtils.copyFile(files.get(0).getPath(), other.getPath()));
        byte[] bytes = Files.readAllBytes(other.toPath());
        Context device = SongEditorActivityTest.cardDevice(app, card);
        try {
            // The Gone folder is never created; close() runs only if a stream comes back, and
            // fail() then ends the test.
            FileUtils.openOutputStream(device, new File(card, "Music/Gone/harbour_song.mp3")).close();
            fail("opened a file in a missing folder");
        } catch (FileNotFoundException expected) {
        }
        // Compared with the bytes read before the call, so any write to the same-named file one
        // folder up would show here.
        assertArrayEquals(bytes, Files.readAllBytes(other.toPath()));
    }
}
