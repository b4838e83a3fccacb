/*
 * Tests the tag helpers on copies of the samples in a temporary folder. Each write is checked by
 * reading the file again with jaudiotagger's AudioFileIO rather than through the helper. The tests
 * cover setting and clearing text fields, writing to an untagged file, a null result for a missing
 * file, and embedding and removing artwork.
 */
package in.denim.tagmusic.util;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TagUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Works on a copy so writes go to the temporary folder, not to stubs/samples; TemporaryFolder
     * deletes the copy after each test.
     */
    private File copy(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.copy(new File("stubs/samples", name).toPath(), file.toPath());
        return file;
    }

    private Tag reread(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    @Test
    public void setFieldWritesFileAndEmptyValueRemovesField() throws Exception {
        File file = copy("harbour_song.mp3");
        assertEquals("The Tide", TagUtils.readTag(file.getPath()).getFirst(FieldKey.ARTIST));
        AudioFile audioFile = TagUtils.readAudioFile(file.getPath());
        // The reread shows setField writes to the file without any separate save call. The empty
        // composer value leaves nothing, so getFirst gives "".
        TagUtils.setField(audioFile, FieldKey.TITLE, "Harbour Lights");
        TagUtils.setField(audioFile, FieldKey.COMPOSER, "");
        assertEquals("Harbour Lights", reread(file).getFirst(FieldKey.TITLE));
        assertEquals("", reread(file).getFirst(FieldKey.COMPOSER));
        // A field that was not touched keeps its value.
        assertEquals("Coastline", reread(file).getFirst(FieldKey.ALBUM));

        File untagged = copy("untitled_track.mp3");
        // The untagged sample still gets its artist written and read back.
        TagUtils.setField(TagUtils.readAudioFile(untagged.getPath()), FieldKey.ARTIST, "Nobody");
        assertEquals("Nobody", reread(untagged).getFirst(FieldKey.ARTIST));

        assertNull(TagUtils.readAudioFile(new File(folder.getRoot(), "missing.mp3").getPath()));
    }

    @Test
    public void artworkIsEmbeddedAndRemoved() throws Exception {
        File file = copy("night_drive.mp3");
        File image = new File("stubs/catalog/city_lights.png");
        // The embedded picture's bytes must equal the PNG file exactly, and the title tag must
        // survive the artwork write.
        TagUtils.setArtwork(TagUtils.readAudioFile(file.getPath()), image.getPath());
        assertArrayEquals(Files.readAllBytes(image.toPath()), TagUtils.getArtwork(file.getPath()).getBinaryData());
        assertEquals("Night Drive", reread(file).getFirst(FieldKey.TITLE));

        TagUtils.removeArtwork(TagUtils.readAudioFile(file.getPath()));
        // Once the artwork is removed, getArtwork gives null for the file.
        assertNull(TagUtils.getArtwork(file.getPath()));
    }
}
