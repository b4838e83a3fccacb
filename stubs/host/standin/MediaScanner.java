// Stand-in for the device's media scanner (the host has none): a shadow of
// MediaScannerConnection.scanFile that reads each file with jaudiotagger into MediaStoreProvider
// and calls back, and the seeding of the device library from a folder of audio files.
package standin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MediaScannerConnection.class)
public class MediaScanner {

    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "flac", "ogg", "wav", "aac", "aiff");

    /**
     * Scans each path on the calling thread and calls back before returning.
     * MediaScannerConnection instead scans in the background and calls back later on another
     * thread. The mimeTypes argument is ignored here, whereas the device uses a given type in
     * place of one inferred from the file extension.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = scan(context, path);
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }

    /**
     * Boots the device: a fresh process (the app's event bus starts empty, as it would), the
     * MediaStore stand-in registered, the audio files of the folder copied into the device's Music
     * folder and scanned. Returns the copied files.
     */
    public static List<File> installDevice(Context context, File folder) throws IOException {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        List<File> files = new ArrayList<>();
        File[] sources = folder.listFiles();
        if (sources == null) throw new IOException("No such folder: " + folder);
        Arrays.sort(sources);
        for (File source : sources) {
            if (!AUDIO.contains(extension(source.getName()))) continue;
            File copy = new File(music, source.getName());
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            scan(context, copy.getPath());
            files.add(copy);
        }
        return files;
    }

    /** Reads the file into the provider (or drops its row when it is gone); returns its row's URI. */
    public static Uri scan(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri songs = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        File file = new File(path);
        long id = -1;
        Cursor cursor = resolver.query(songs, new String[]{"_id"}, "_data=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) id = cursor.getLong(0);
            cursor.close();
        }
        // Only files whose extension is in AUDIO are read. Any other file gets no row here and
        // loses any audio row it had, whereas the device scanner also indexes images, video and
        // other files.
        if (!file.isFile() || !AUDIO.contains(extension(file.getName()))) {
            if (id >= 0) resolver.delete(ContentUris.withAppendedId(songs, id), null, null);
            return null;
        }
        AudioFile audioFile;
        try {
            audioFile = AudioFileIO.read(file);
        } catch (Exception e) {
            return null;
        }
        Tag tag = audioFile.getTag();
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", "audio/" + (extension(name).equals("mp3") ? "mpeg" : extension(name)));
        values.put("title", or(field(tag, FieldKey.TITLE), name.substring(0, name.lastIndexOf('.'))));
        values.put("artist", or(field(tag, FieldKey.ARTIST), MediaStore.UNKNOWN_STRING));
        values.put("album", or(field(tag, FieldKey.ALBUM), MediaStore.UNKNOWN_STRING));
        values.put("album_artist", field(tag, FieldKey.ALBUM_ARTIST));
        values.put("composer", field(tag, FieldKey.COMPOSER));
        values.put("year", number(field(tag, FieldKey.YEAR)));
        // As on a device, the track column holds disc * 1000 + track.
        values.put("track", number(field(tag, FieldKey.DISC_NO)) * 1000 + number(field(tag, FieldKey.TRACK)));
        int duration = (int) Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        values.put("duration", duration);
        values.put("date_modified", file.lastModified() / 1000);
        Uri uri;
        if (id >= 0) {
            uri = ContentUris.withAppendedId(songs, id);
            resolver.update(uri, values, null, null);
        } else {
            values.put("date_added", System.currentTimeMillis() / 1000);
            uri = resolver.insert(songs, values);
            id = ContentUris.parseId(uri);
        }
        setGenre(resolver, id, field(tag, FieldKey.GENRE));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return uri;
    }

    private static void setGenre(ContentResolver resolver, long audioId, String genre) {
        Uri genres = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) audioId),
                new String[]{"_id"}, null, null, null);
        while (cursor.moveToNext()) {
            resolver.delete(MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(0)),
                    "audio_id=?", new String[]{String.valueOf(audioId)});
        }
        cursor.close();
        if (genre == null || genre.isEmpty()) return;
        long genreId;
        cursor = resolver.query(genres, new String[]{"_id"}, "name=?", new String[]{genre}, null);
        if (cursor.moveToFirst()) {
            genreId = cursor.getLong(0);
        } else {
            ContentValues values = new ContentValues();
            values.put("name", genre);
            genreId = ContentUris.parseId(resolver.insert(genres, values));
        }
        cursor.close();
        ContentValues member = new ContentValues();
        member.put("audio_id", audioId);
        resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
    }

    private static String field(Tag tag, FieldKey key) {
        try {
            return tag == null ? "" : tag.getFirst(key);
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    private static String or(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static int number(String value) {
        String digits = value == null ? "" : value.replaceAll("^\\D*(\\d+).*$", "$1");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }
}
