package in.denim.tagmusic.data.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import com.crashlytics.android.Crashlytics;
import timber.log.Timber;

// For updating the media store

/**
 * Provides a list of functions to update information which is present in MediaStore.
 */
public final class DataUpdater {

    /**
     * Deletes the genre row with this id. The result is true only when the provider reports at
     * least one deleted row, so an unknown id gives false.
     */
    public static boolean deleteGenre(Context context, int genreId) {

        Uri uri = ContentUris.withAppendedId(MediaUris.genreUri, genreId);

        int deleted = context.getContentResolver().delete(uri, null, null);

        return deleted != 0;
    }

    /**
     * Appends the song after the playlist's current last member. The result is true when the
     * provider returns a URI for the new member row.
     */
    public static boolean addSongToPlaylist(Context context, int playlistId, int songId) {

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        // 1. find the max play order
        String[] projection = new String[]{"play_order"};
        // loadInBackground runs the query synchronously and blocks the calling thread until the
        // cursor is ready.
        CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int playOrder = 0;
        // The new play order is one past the last row's value, in the provider's default row
        // order. For example, if the last row holds 4, the new order is 5. An empty playlist or a
        // null cursor leaves the order at 0.
        if (cursor != null && cursor.moveToLast()) {
            playOrder = cursor.getInt(0) + 1;
        }
        Timber.d("Play order: %d", playOrder);

        // cleanup
        if (cursor != null) {
            cursor.close();
        }

        // 2. insert the song into playlist
        ContentValues values = new ContentValues(2); // size is items to insert
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);

        // Failure shows up as a null URI, not as an exception.
        Uri insert = context.getContentResolver().insert(uri, values); // returns the uri of the new playlist member

        // 3. check if the operation is successful
        return insert != null;
    }

    /**
     * Add the song to the genre specified in the parameters. This function checks if a genre already exists with the name. If yes, a new genre isn't created.
     * If the genre name is empty, the song is only removed from its previous genre.
     *
     * @param context     the calling class context
     * @param songId      the id of the song which must be added to the genre by name
     * @param oldGenreId the id of the genre previously associated with the tag
     * @param genreName   the name of the new genre in which the song must be added.
     * @return true if operation is successful
     */
    public static boolean addSongToGenreByName(Context context, int songId, int oldGenreId, String genreName) {

        boolean success;

        // genreName must not be null, because isEmpty is called on it. An empty name only removes
        // the song from oldGenreId, and the result is whether that removal deleted a row.
        if (genreName.isEmpty()) {
            success = removeSongFromGenre(context, songId, oldGenreId);
        } else {

            // remove from the genre previously associated with the tag
            removeSongFromGenre(context, songId, oldGenreId);

            // The removal result above is ignored on this path, and success depends only on the
            // member insert below. The value -1 means no genre row matched the name.
            int genreId = getGenreIdByName(context, genreName);

            // 1. no genre with this name exists
            if (genreId == -1) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Genres.NAME, genreName);
                // Creates the genre row first, because the member insert below uses the URI
                // returned here.
                Uri genreUri = context.getContentResolver().insert(MediaUris.genreUri, values);

                // 2. read the new genre's id from MediaStore
                int id = -1;
                String[] projection = {MediaStore.Audio.Genres._ID};

                CursorLoader loader = new CursorLoader(context, MediaUris.genreUri, projection, MediaStore.Audio.Genres.NAME + "=?", new String[]{genreName}, null);
                Cursor cursor = loader.loadInBackground();

                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // 3. insert song to this genre if it is inserted into the Genre
                if (genreUri != null & id != -1) {
                    // members uri of the newly inserted genre
                    Uri membersUri = Uri.withAppendedPath(genreUri, "members");

                    // The member row goes under the "members" subpath of the URI returned for the
                    // new genre.
                    ContentValues values1 = new ContentValues();
                    values1.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
                    values1.put(MediaStore.Audio.Genres.Members.GENRE_ID, id);

                    Uri insert = context.getContentResolver().insert(membersUri, values1);

                    Log.i("DataUpdater", "Insert genreuri: " + insert);

                    success = insert != null;
                } else {
                    success = false;
                }
            } else { // 2. genre already exists in the database
                Log.i("DataUpdater", "Song inserted in another genre");

                // An existing genre takes members under genres/<id>/members. For example, genre id
                // 12 gives .../audio/genres/12/members.
                Uri genreMemberUri = Uri.withAppendedPath(ContentUris.withAppendedId(MediaUris.genreUri, genreId),
                        MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
                values.put(MediaStore.Audio.Genres.Members.GENRE_ID, genreId);

                Uri uri = context.getContentResolver().insert(genreMemberUri, values);

                success = uri != null;
            }
        }

        return success;
    }

    /**
     * Add the song to the genre specified in parameter
     *
     * @param context   the context of the calling class
     * @param songId    the id of the song to be added to the genre
     * @param genreName the title of the new genre
     * @return true if all goes well and false otherwise
     * <p/>
     * Here first the genre is inserted into the database and then the song id and genre id are mapped
     */
    public static boolean addSongToGenre(Context context, int songId, String genreName) {

        // This follows the same flow as addSongToGenreByName but removes the song from no other
        // genre first, so earlier memberships stay.
        boolean success;

        int genreId = getGenreIdByName(context, genreName);

        // 1. no genre with this name exists
        if (genreId == -1) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Genres.NAME, genreName);
            Uri genreUri = context.getContentResolver().insert(MediaUris.genreUri, values);

            // 2. read the new genre's id from MediaStore
            int id = -1;
            String[] projection = {MediaStore.Audio.Genres._ID};

            CursorLoader loader = new CursorLoader(context, MediaUris.genreUri, projection, MediaStore.Audio.Genres.NAME + "=?", new String[]{genreName}, null);
            Cursor cursor = loader.loadInBackground();

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }

            // 3. insert song to this genre if it is inserted into the Genre
            if (genreUri != null & id != -1) {
                // members uri of the newly inserted genre
                Uri membersUri = Uri.withAppendedPath(genreUri, "members");

                // The member insert only runs when the genre insert returned a URI and the lookup
                // produced an id other than -1.
                ContentValues values1 = new ContentValues();
                values1.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
                values1.put(MediaStore.Audio.Genres.Members.GENRE_ID, id);

                Uri insert = context.getContentResolver().insert(membersUri, values1);

                Log.i("DataUpdater", "Insert genreuri: " + insert);

                success = insert != null;
            } else {
                success = false;
            }
        } else { // 2. genre already exists in the database
            // The genre already exists, so no genre row is created. Only a member row is inserted
            // under that genre's id.
            Uri genreMemberUri = Uri.withAppendedPath(ContentUris.withAppendedId(MediaUris.genreUri, genreId), MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
            values.put(MediaStore.Audio.Genres.Members.GENRE_ID, genreId);

            Uri uri = context.getContentResolver().insert(genreMemberUri, values);

            Log.i("DataUpdater", "Insert genreuri: " + uri);

            success = uri != null;
        }

        // if the uri returned is not null, operation was successful
        return success;
    }

    /**
     * No check for an existing playlist with the same name is made here. The result is true
     * whenever the provider returns a URI.
     */
    public static boolean createPlaylist(Context context, String playlistName) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, playlistName);

        Uri insertedUri = context.getContentResolver().insert(MediaUris.playlistUri, values);

        return insertedUri != null;
    }

    /**
     * The album is resolved by name through the songs table. An unknown name returns false without
     * touching any art.
     */
    public static boolean updateAlbumArtByAlbumName(Context context, String albumName, String filePath) {

        int albumId = getAlbumIdByName(context, albumName);

        if (albumId == -1) {
            return false;
        } else {
            return updateAlbumArt(context, albumId, filePath);
        }
    }

    /**
     * Returns -1 when the insert returned null or when the query on the returned URI gave no row.
     */
    public static int createPlaylistId(Context context, String playlistName) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, playlistName);

        Uri insertedUri = context.getContentResolver().insert(MediaUris.playlistUri, values);
        CursorLoader loader;
        Cursor cursor;
        int id = -1;

        if (insertedUri != null) {
            // query the newly inserted playlist
            loader = new CursorLoader(context, insertedUri, null, null, null, null);

            cursor = loader.loadInBackground();

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

        }

        return id;
    }

    /**
     * Sets the value of the year in which the album was released. The year is set to "O" for an absent entry
     */
    public static boolean setAlbumYearByName(Context context, String albumName, String year) {

        // Every song whose album id matches the album found by name gets the year. An unknown name
        // makes the lookup yield -1, and the update then runs with album_id = -1.
        ContentValues values = new ContentValues();
        if (year.isEmpty()) {
            // An empty year is never stored as is. It becomes the string "O", the same value
            // setSongYear stores.
            year = "O";
        }

        values.put("year", year);

        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        // The album lookup runs before the update, once per call.
        String[] params = new String[]{String.valueOf(getAlbumIdByName(context, albumName))};

        int updated;

        try {
            // Any exception from the provider becomes false instead of propagating to the caller.
            updated = context.getContentResolver().update(MediaUris.songUri, values, selection, params);
        } catch (Exception e) {
            return false;
        }

        return updated > 0;
    }

    /**
     * Same contract as deleteGenre: true only when at least one row was deleted.
     */
    public static boolean deletePlaylist(Context context, int playlistId) {

        Uri uri = ContentUris.withAppendedId(MediaUris.playlistUri, playlistId);

        int deleted = context.getContentResolver().delete(uri, null, null);

        return deleted != 0;
    }

    /**
     * The id is bound as a string argument. The result is false when no genre row has that id.
     */
    public static boolean renameGenre(Context context, int genreId, String genreName) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, genreName);

        String selection = MediaStore.Audio.Genres._ID + "=?";
        String[] params = new String[]{String.valueOf(genreId)};

        int updated = context.getContentResolver().update(MediaUris.genreUri, values, selection, params);

        return updated != 0;
    }

    /**
     * Only the song's membership row in this one genre is deleted; other genres and the song
     * itself stay. The result is false when the song was not a member.
     */
    public static boolean removeSongFromGenre(Context context, int songId, int genreId) {

        Timber.v("removeSongFromGenre() called with song id: %d", songId);

        boolean remove;
        Uri genreUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        String whereClause = MediaStore.Audio.Genres.Members.AUDIO_ID + "=?";
        String[] params = new String[]{String.valueOf(songId)};

        remove = context.getContentResolver().delete(genreUri, whereClause, params) > 0;

        if (remove) {
            Log.i("DataUpdater", "Song removed successfully from genre");
        } else {
            Log.i("DataUpdater", "Song could not be removed from genre");
        }

        return remove;
    }

    /**
     * The album id is found through the songs table by an exact match on the album name. The first
     * matching song wins, so albums that share a name resolve to whichever row comes first.
     * Returns -1 on a null cursor or no match, and the cursor is closed either way.
     */
    public static int getAlbumIdByName(Context context, String albumName) {

        String[] projection = new String[]{"album_id"};
        String selection = "album=?";
        String[] selectionArgs = new String[]{albumName};

        Cursor cursor = context.getContentResolver().query(MediaUris.songUri, projection, selection, selectionArgs, null, null);

        int id = -1;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Checks if the album has an albumart
     *
     * @param context the calling class context
     * @param albumId the albumId to check for
     * @return true if the album has an art and false otherwise
     */
    private static boolean hasAlbumArt(Context context, int albumId) {

        // The result is true when the albumart query returns at least one row, and false on a null
        // cursor or zero rows.
        Uri artUri = ContentUris.withAppendedId(MediaUris.albumArtUri, albumId);
        Cursor cursor = context.getContentResolver().query(artUri, null, null, null, null);

        boolean absent = true;
        if (cursor != null && cursor.getCount() != 0) {
            absent = false;
        }

        if (cursor != null) {
            cursor.close();
        }

        return !absent;
    }

    /**
     * The result is true when at least one playlist row was renamed, and false for an unknown id.
     */
    public static boolean renamePlaylist(Context context, int playlistId, String newName) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, newName);

        String selection = MediaStore.Audio.Playlists._ID + "=?";
        String[] paramId = new String[]{String.valueOf(playlistId)};

        int updated = context.getContentResolver().update(MediaUris.playlistUri, values, selection, paramId);

        return updated != 0;
    }

    /**
     * Remove the song with the specified id from the playlist with the specified playlist id
     *
     * @param context    the calling class context
     * @param memberId   the id of the playlist member row to be removed
     * @param playlistId the id of the playlist
     * @return true if the song was removed and false otherwise
     */
    public static boolean removeSongFromPlaylist(Context context, int memberId, int playlistId) {

        // The value passed as memberId is compared with the member row's _ID column, not with
        // AUDIO_ID. Callers must therefore pass the membership row id.
        Timber.v("removeSongFromPlaylist() called with member id: %d", memberId);

        boolean remove;
        Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        String whereClause = MediaStore.Audio.Playlists.Members._ID + "=?";
        String[] params = new String[]{String.valueOf(memberId)};

        remove = context.getContentResolver().delete(playlistUri, whereClause, params) > 0;

        if (remove) {
            Timber.d("Song removed from playlist");
        } else {
            Timber.d("Song could not be removed from playlist");
        }

        return remove;
    }

    /**
     * The match is exact on the name, and the first row wins. Returns -1 when the cursor is null
     * or has no rows.
     */
    private static int getGenreIdByName(Context context, String genreName) {
        int genreId;

        // 1. find the genre id, -1 if the genre is absent
        Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID};
        String selection = MediaStore.Audio.Genres.NAME + "=?";
        String[] params = new String[]{genreName};

        // uri to genre id
        CursorLoader loader = new CursorLoader(context, genreUri, projection, selection, params, null);

        Cursor cursor = loader.loadInBackground();
        if (cursor == null || cursor.getCount() == 0) { // no genre exists in the database
            genreId = -1;
        } else {
            cursor.moveToFirst();
            genreId = cursor.getInt(0);

        }
        if (cursor != null) {
            cursor.close();
        }

        return genreId;
    }

    /**
     * The algorithm used for the function is:
     * <p/>
     * 1. Try to open the album art for the album id
     * 1. b. if that fails and no album art entry exists, a new one is inserted
     * <p/>
     * 2. otherwise the existing album art entry is updated
     * <p/>
     * 3. if the update fails, we delete the album art and insert a new one
     *
     * @param context      the activity context
     * @param albumId      the albumId whose art needs to be changed
     * @param albumArtPath the path to the new album art
     * @return true if the album art update is successful and false otherwise
     */
    public static boolean updateAlbumArt(Context context, int albumId, String albumArtPath) {

        // Order of attempts: probe by opening the art stream. Only when opening throws and no
        // albumart row exists is a fresh insert tried. Otherwise the row is updated, and as a last
        // resort it is deleted and re-inserted.
        Log.d("DataUpdater", "updateAlbumArt() called with: " + "context = [" + context + "], albumId = [" + albumId + "], albumArtPath = [" + albumArtPath + "]");

        // 1.
        boolean inserted = false;
        InputStream stream = null;

        try {
            // Opening the stream is only a probe. The stream is never read and is closed in
            // finally.
            stream = context.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaUris.albumArtUri, albumId));

            // 1. b
        } catch (Exception e) {
            // An albumart row can exist even when its file cannot be opened. In that case nothing
            // is inserted here, and the update path below handles it.
            if (!hasAlbumArt(context, albumId)) {
                // add it
                inserted = insertAlbumArt(context, albumId, albumArtPath);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {

                }
            }
        }

        // success is true only when the insert above ran and succeeded. Every other case falls
        // through to the update.
        boolean success = inserted;

        if (!success) {
            Timber.d("Update album art");

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, albumArtPath);

            try {
                // Rewrites the DATA path of the album's art row. Zero updated rows or an exception
                // both count as failure.
                int update = context.getContentResolver().update(ContentUris.withAppendedId(MediaUris.albumArtUri, albumId), values, null, null);
                success = update != 0;

            } catch (Exception e) {
                Crashlytics.logException(e);
                success = false;
            }

            // 3. Strategy failed hence replace the album art
            if (!success) {
                // Runs only after the update failed; replaceAlbumArt deletes the old row and then
                // inserts a new one.
                success = replaceAlbumArt(context, albumId, albumArtPath);
            }
        }

        return success;
    }

    /**
     * Get the id of the album with the name passed as the parameter
     *
     * @param context   the activity context
     * @param albumName the name of the album whose id is being searched
     * @return id of the album with the passed name and returns -1 in the case when the album doesn't exits
     */
    private static int findAlbumId(Context context, String albumName) {
        // This queries the Albums table, while getAlbumIdByName goes through song rows. Both
        // return -1 when nothing matches.
        int albumId = -1;

        // 1. if album ID is present in the database
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Albums._ID};
        String selection = MediaStore.Audio.Albums.ALBUM + "=?";
        String[] params = new String[]{albumName};

        CursorLoader loader = new CursorLoader(context, uri, projection, selection, params, null);

        Cursor cursor = loader.loadInBackground();

        // album found
        if (cursor != null && cursor.moveToFirst()) {
            albumId = cursor.getInt(0);
            Timber.d("Album exists");
        }

        // cleanup and return
        if (cursor != null) {
            cursor.close();
        }

        return albumId;
    }

    /**
     * Sets the album name of the songs with the given album id to the new value provided
     *
     * @param context   the context
     * @param albumId   the album id of the songs whose album name needs to be changed
     * @param albumName new album name
     * @return true if a record has been updated, and false otherwise
     */
    public static boolean setAlbumName(Context context, int albumId, String albumName) {

        // albumId is matched against ALBUM_ID, so every song on that album gets the new album name.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Albums.ALBUM, albumName);

        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(albumId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update > 0;
    }

    public static boolean setArtistName(Context context, int artistId, String artistName) {

        // artistId is matched against ARTIST_ID, so every song with that artist id is renamed.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Artists.ARTIST, artistName);

        String selection = MediaStore.Audio.Media.ARTIST_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(artistId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update != 0;
    }

    /**
     * The column name comes from Albums but is written to the song rows whose album id matches.
     */
    public static boolean setAlbumArtist(Context context, int albumId, String newArtistName) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Albums.ARTIST, newArtistName);

        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(albumId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update > 0;
    }

    public static boolean setComposer(Context context, int songId, String newComposer) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.COMPOSER, newComposer);

        String selection = MediaStore.Audio.Media._ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(songId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update > 0;
    }

    /**
     * Writes the album name on every song row whose album id equals albumId.
     */
    public static boolean setAlbumTitle(Context context, int albumId, String newAlbumTitle) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Albums.ALBUM, newAlbumTitle);

        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String[] albumIds = new String[]{String.valueOf(albumId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, albumIds);

        return update > 0;
    }

    /**
     * An existing album with this name makes the song point at that album's id. Otherwise only the
     * album name text is written, and the album id is left to the provider.
     */
    public static boolean setSongAlbum(Context context, int songId, String newAlbum) {

        ContentValues values = new ContentValues();

        int albumId = findAlbumId(context, newAlbum);

        if (albumId != -1) {
            values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        } else { // the song's album must also be updated
            values.put(MediaStore.Audio.Media.ALBUM, newAlbum);
        }

        // other details of the album won't be updated since they would be present in the Albums table which cannot be modified directly
        String selection = MediaStore.Audio.Media._ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(songId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update > 0;
    }

    public static boolean setSongArtist(Context context, int songId, String newArtist) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ARTIST, newArtist);

        String selection = MediaStore.Audio.Media._ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(songId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update > 0;
    }

    public static boolean setSongTitle(Context context, int songId, String newTitle) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, newTitle);

        String selection = MediaStore.Audio.Media._ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(songId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update > 0;
    }

    /**
     * The track value is stored exactly as the string given, with no parsing or range check.
     */
    public static boolean setSongTrack(Context context, int songId, String newTrack) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TRACK, newTrack);

        String selection = MediaStore.Audio.Media._ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(songId)};

        int update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);

        return update > 0;
    }

    /**
     * An empty year is stored as "O", the same value setAlbumYearByName uses. Provider exceptions
     * become false.
     */
    public static boolean setSongYear(Context context, int songId, String newYear) {

        ContentValues values = new ContentValues();

        // put "O" for absent value
        if (newYear.isEmpty()) {
            newYear = "O";
        }
        values.put("year", newYear);

        String selection = MediaStore.Audio.Media._ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(songId)};

        int update;

        try {
            update = context.getContentResolver().update(MediaUris.songUri, values, selection, selectionArgs);
        } catch (Exception e) {
            return false;
        }

        return update > 0;
    }

    /**
     * Inserts an albumArt if an entry isn't already present in MediaStore
     *
     * @param context      the context of the calling class
     * @param albumId      the id of the album for which album art is being inserted
     * @param albumArtPath the path of the file in which the album art is present
     * @return true if the operation was a success
     */
    private static boolean insertAlbumArt(Context context, int albumId, String albumArtPath) {

        // The art row is keyed by album id and carries the file path in DATA. A null URI from the
        // provider means false.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.MediaColumns.DATA, albumArtPath);

        boolean inserted = context.getContentResolver().insert(MediaUris.albumArtUri, values) != null;
        Crashlytics.log(inserted ? "Album Art inserted" : "Album Art not inserted");

        return inserted;
    }

    /**
     * Replaces the old album art for the album with the given albumId by the new one
     *
     * @param context      the context of the calling class, used to make the required changes in the database
     * @param albumId      the id of the album for which the album art must be replaced
     * @param albumArtPath the path to the new album art
     * @return true if the album art was replaced successfully and false otherwise
     */
    private static boolean replaceAlbumArt(Context context, int albumId, String albumArtPath) {

        // The result of the delete is ignored, so the insert is attempted even when no old row
        // existed.
        Log.d("DataUpdater", "updateAlbumArt() called with: " + "context = [" + context + "], albumId = [" + albumId + "], albumArtPath = [" + albumArtPath + "]");

        // 3. Strategy failed hence replace the album art
        // 3. a. Delete the old album art
        context.getContentResolver().delete(ContentUris.withAppendedId(MediaUris.albumArtUri, albumId), null, null);

        // 3. b. Insert the new album art
        ContentValues values = new ContentValues();

        // put values
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.MediaColumns.DATA, albumArtPath);

        // all set, now insert the value
        boolean success = context.getContentResolver().insert(MediaUris.albumArtUri, values) != null;
        Timber.v(success ? "updateAlbumArt2Worked" : "updateAlbumArt2 didn't work");
        Crashlytics.log(success ? "updateAlbumArt2 worked" : "updateAlbumArt2 didn't work");

        return success;
    }
}
