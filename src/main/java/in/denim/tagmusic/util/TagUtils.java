package in.denim.tagmusic.util;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.File;

import timber.log.Timber;

/**
 * Reads and writes the tags inside audio files. Readers return null when the file cannot be
 * read. Writers store the change in the file at once and only log a failure, so a null audio
 * file (one that could not be read) leaves the file as it is.
 */
public final class TagUtils {

    public static AudioFile readAudioFile(String path) {
        try {
            return AudioFileIO.read(new File(path));
        } catch (Exception e) {
            Timber.e(e, "Could not read audio file %s", path);
        }
        return null;
    }

    public static Tag readTag(String path) {
        AudioFile audioFile = readAudioFile(path);
        return audioFile != null ? audioFile.getTag() : null;
    }

    /**
     * The first picture embedded in the file, or null when it has none.
     */
    public static Artwork getArtwork(String path) {
        Tag tag = readTag(path);
        return tag != null ? tag.getFirstArtwork() : null;
    }

    /**
     * Writes one tag field into the file. An empty value removes the field. A file without a tag
     * gets one of the default kind for its format.
     */
    public static void setField(AudioFile audioFile, FieldKey key, String value) {
        try {
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            if (value.isEmpty()) {
                tag.deleteField(key);
            } else {
                tag.setField(key, value);
            }
            audioFile.commit();
        } catch (Exception e) {
            Timber.e(e, "Could not write %s", key);
        }
    }

    /**
     * Embeds the image file at artworkPath, in place of any picture the file holds.
     */
    public static void setArtwork(AudioFile audioFile, String artworkPath) {
        try {
            Artwork artwork = ArtworkFactory.createArtworkFromFile(new File(artworkPath));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.deleteArtworkField();
            tag.setField(artwork);
            audioFile.commit();
        } catch (Exception e) {
            Timber.e(e, "Could not embed artwork %s", artworkPath);
        }
    }

    public static void removeArtwork(AudioFile audioFile) {
        try {
            Tag tag = audioFile.getTag();
            if (tag != null) {
                tag.deleteArtworkField();
                audioFile.commit();
            }
        } catch (Exception e) {
            Timber.e(e, "Could not remove artwork");
        }
    }

    /**
     * Removes the whole tag from the file.
     */
    public static void removeTag(AudioFile audioFile) {
        try {
            AudioFileIO.delete(audioFile);
        } catch (Exception e) {
            Timber.e(e, "Could not remove tag");
        }
    }

    /**
     * Writes the tag as it stands now into the file.
     */
    public static void save(AudioFile audioFile) {
        try {
            audioFile.commit();
        } catch (Exception e) {
            Timber.e(e, "Could not save audio file");
        }
    }
}
