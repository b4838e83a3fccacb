/*
 * Searches the external MediaStore audio tables for albums or songs whose title contains a key,
 * and turns each matching row into an Album or Song model object. Each method wraps the key in %
 * wildcards for a LIKE selection and sorts by the title column. It loads the cursor with
 * CursorLoader.loadInBackground, which blocks the calling thread, and closes the cursor before
 * returning. A null or empty cursor gives an empty list. Any % or _ inside the key also acts as a
 * wildcard, because the key is not escaped.
 */
package in.denim.tagmusic.data.media;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.model2.Song;

import java.util.ArrayList;

public final class MediaSearch {
    /********************** QUERY ALBUM ********************/

    public static ArrayList<Album> searchAlbums(Context context, String titleKey) {

        String[] projection = {android.provider.MediaStore.Audio.Albums._ID, android.provider.MediaStore.Audio.Albums.ALBUM, android.provider.MediaStore.Audio.Albums.ARTIST, android.provider.MediaStore.Audio.Albums.LAST_YEAR};

        String selection = android.provider.MediaStore.Audio.Albums.ALBUM + " LIKE?";
        // Example: the key "love" becomes "%love%", which matches an album named "Glove Box" as
        // well as one named "love".
        String[] params = new String[]{"%" + titleKey + "%"};

        String order = android.provider.MediaStore.Audio.Albums.ALBUM; // in ascending order by album name

        CursorLoader loader = new CursorLoader(context, MediaUris.albumUri, projection, selection, params, order);
        Cursor cursor = loader.loadInBackground();

        ArrayList<Album> albums = new ArrayList<>();

        // moveToFirst returns false on an empty cursor, so the do-while body runs only when there
        // is at least one row. The column indexes read below follow the projection order: id,
        // album, artist, last year.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int albumId = cursor.getInt(0);
                String albumName = cursor.getString(1);
                String artistName = cursor.getString(2);
                int year = cursor.getInt(3);

                Album album;
                // Rows with a null album name are skipped, so the list can be shorter than the
                // cursor's row count.
                if (albumName != null) {
                    album = new Album(albumId, albumName, artistName, year);
                    albums.add(album);
                }
            } while (cursor.moveToNext());
        }

        // cleanup
        if (cursor != null) {
            cursor.close();
        }

        return albums;
    }

    public static ArrayList<Song> searchSongs(Context context, String songTitleKey) {

        // 1. find the list of songs that contain the key
        String[] projections = {android.provider.MediaStore.Audio.Media.TITLE, android.provider.MediaStore.Audio.Media.ARTIST, android.provider.MediaStore.Audio.Media.ALBUM_ID, android.provider.MediaStore.Audio.Media.TRACK, android.provider.MediaStore.Audio.Media.YEAR, android.provider.MediaStore.Audio.Media.COMPOSER, android.provider.MediaStore.Audio.Media.ALBUM, android.provider.MediaStore.Audio.Media._ID, android.provider.MediaStore.Audio.Media.DATA, android.provider.MediaStore.Audio.Media.DURATION};

        String selection = android.provider.MediaStore.Audio.Media.TITLE + " LIKE?";
        String[] selectionArgs = new String[]{"%" + songTitleKey + "%"};

        String order = android.provider.MediaStore.Audio.Media.TITLE; // in ascending order by song name

        CursorLoader loader = new CursorLoader(context, MediaUris.songUri, projections, selection, selectionArgs, order);
        Cursor cursor = loader.loadInBackground();

        ArrayList<Song> songs = new ArrayList<Song>();
        // Each index read below matches the position of its column in the projection. For example,
        // _ID is the eighth column listed, so it is read at index 7.
        if (cursor != null && cursor.moveToFirst()) {
            // get all songs that may be in the searchResults
            do {
                String songTitle = cursor.getString(0);
                String artistName = cursor.getString(1);
                int albumId = cursor.getInt(2);
                int trackNo = cursor.getInt(3);
                int year = cursor.getInt(4);
                String composer = cursor.getString(5);
                String albumName = cursor.getString(6);
                int songId = cursor.getInt(7);
                String path = cursor.getString(8);
                int duration = cursor.getInt(9);


                //noinspection ConstantConditions
                Song.SongBuilder builder = new Song.SongBuilder(songTitle, artistName, albumId);
                // The title, artist and album id are passed to the builder's constructor. The
                // remaining fields are set one by one before build() creates the Song.
                builder.setTrackNumber(trackNo);
                builder.setYear(year);
                builder.setComposer(composer);
                builder.setAlbum(albumName);
                builder.setId(songId);
                builder.setPath(path);
                builder.setDuration(duration);

                Song song = builder.build();

                songs.add(song);

            } while (cursor.moveToNext());
        }

        // cleanup
        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }
}
