/*
 * Holds the MediaStore content URIs on the external volume that DataUpdater and MediaSearch share
 * for their queries, inserts, updates and deletes.
 */
package in.denim.tagmusic.data.media;

import android.net.Uri;
import android.provider.MediaStore;

public final class MediaUris {
    public static final Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri artistUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    public static final Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    public static final Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    public static final Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    /**
     * Built from a literal path. DataUpdater appends an album id to this URI to address one
     * album's art row.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");
}
