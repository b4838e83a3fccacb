/*
 * Reads the device's audio catalogue from Android's MediaStore content provider and turns the rows
 * into the app's model objects: songs, albums, artists, genres, playlists, folders and plain name
 * lists. Every method is a static, stateless query. It builds a projection, runs the query on the
 * calling thread through either CursorLoader.loadInBackground() or ContentResolver.query(), walks
 * the cursor from moveToFirst(), reads columns by position and closes the cursor before returning.
 * Because nothing is shared between calls, the methods can be called in any order. A null cursor
 * or no matching rows gives an empty collection, null, -1 or an empty string, depending on the
 * method. getPlaylists always calls a count helper for each playlist, and getGenres does so when
 * isDefaultSort is false, so those paths issue one extra query per row.
 */
package in.denim.tagmusic.data.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import timber.log.Timber;
import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.model2.Artist;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.MusicFolder;
import in.denim.tagmusic.data.model2.Playlist;
import in.denim.tagmusic.data.model2.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * Has only static methods and no fields, so every call starts from scratch and depends only on its
 * arguments and the provider's current contents.
 */
public final class MediaLibrary {

    /**
     * Finds the audio row whose DATA column equals filename exactly, so the path must match the
     * stored absolute path character for character. Returns the _ID of the first matching row, or
     * -1 when nothing matches or no cursor comes back.
     */
    public static int getAudioIdByPath(Context context, String filename) {
        String[] projection = { MediaStore.Audio.AudioColumns._ID };
        String where = MediaStore.Audio.AudioColumns.DATA + "=?";
        String[] selectionArg = { filename };
        // loadInBackground() is called directly rather than through a loader manager, so the query
        // blocks the calling thread until the provider answers.
        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, where, selectionArg, null).loadInBackground();

        int audioId = -1;
        // The projection has one column, so index 0 is _ID. If several rows share the path, only
        // the first one the provider returns is used.
        if (cursor != null && cursor.moveToFirst()) {
            audioId = cursor.getInt(0);
        }
        // Closing sits outside the moveToFirst check so that an empty but non-null cursor is
        // released too.
        if (cursor != null) {
            cursor.close();
        }

        return audioId;
    }

    /**
     * Appends audioId to MediaUris.albumArtUri and reads "_data" from the first row. Returns
     * null when there is no row or no cursor.
     */
    public static String getPathFromUri(Context context, int audioId) {
        String[] projection = { "_data" };
        // Goes straight to ContentResolver.query rather than a CursorLoader. Both routes run
        // synchronously here.
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(MediaUris.albumArtUri, audioId),
                projection,
                null,
                null,
                null);

        String data = null;

        if (cursor != null && cursor.moveToFirst()) {
            data = cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        // data may be null at this point, either because no row was found or because the column
        // itself was null.
        Timber.v("Data: %s", data);

        return data;
    }

    /**
     * Lists album titles from the albums table in the provider's default order, since no sort is
     * given. Duplicate titles from distinct album rows are all kept.
     */
    public static ArrayList<String> getAlbumNames(Context context) {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Audio.Albums.ALBUM };
        String[] selection = null;
        String sortBy = null;

        // selectionArgs and sortOrder are both null, so there is no filter and no ORDER BY.
        Cursor cursor = new CursorLoader(context, uri, projection, null, selection, sortBy).loadInBackground();

        ArrayList<String> albumNames = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            do {
                String albumName = cursor.getString(0);
                // A null title is first mapped to MediaStore.UNKNOWN_STRING, so the single equals
                // check that follows drops both null and unknown titles.
                if (albumName == null) {
                    albumName = MediaStore.UNKNOWN_STRING;
                }
                if (!albumName.equals(MediaStore.UNKNOWN_STRING)) {
                    albumNames.add(albumName);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return albumNames;
    }

    /**
     * Returns songs that pass the duration and music filters, optionally narrowed to songs with
     * missing tags. sortBy is passed unchanged as the ORDER BY text, and null gives provider
     * order. Columns are read by position, so the projection order and the getX indices below must
     * always change together.
     */
    public static ArrayList<Song> getSongsByFilter(
            Context context,
            String sortBy,
            String minDuration,
            boolean tagFilter) {
        String[] projection = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATE_ADDED
        };
        // minDuration is concatenated into the SQL text rather than bound, so callers must pass a
        // plain number of milliseconds. Both bounds are strict: with "30000", a track of exactly
        // 30000 ms or exactly 600000 ms (10 minutes) is left out. Rows with IS_MUSIC equal to 0
        // are also left out.
        String where = MediaStore.Audio.AudioColumns.DURATION + ">" + minDuration + " AND " + MediaStore.Audio.AudioColumns.DURATION + "<600000"
                + " AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "!=0";

        // With tagFilter set, a song qualifies if any one of these holds: the title is empty, or
        // the artist or album equals MediaStore.UNKNOWN_STRING. The constant is spliced between
        // single quotes in the SQL text.
        if (tagFilter) {
            // Grouped so the duration and music conditions apply to every tag check
            where += " AND ("
                    + MediaStore.Audio.AudioColumns.TITLE + "='' OR "
                    + MediaStore.Audio.AudioColumns.ARTIST + "='" + MediaStore.UNKNOWN_STRING + "' OR "
                    + MediaStore.Audio.AudioColumns.ALBUM + "='" + MediaStore.UNKNOWN_STRING + "')";
        }

        // selectionArgs is null because every value is already written into the where text.
        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, where, null, sortBy).loadInBackground();

        ArrayList<Song> songs = new ArrayList<>();

        // No rows leaves the list empty rather than null, so callers can iterate without a null
        // check.
        if (cursor != null && cursor.moveToFirst()) {
            Song song;
            do {
                String title = cursor.getString(0);
                String artist = cursor.getString(1);
                int albumId = cursor.getInt(2);
                int trackNo = cursor.getInt(3);
                int year = cursor.getInt(4);
                String composer = cursor.getString(5);
                String album = cursor.getString(6);
                int id = cursor.getInt(7);
                String data = cursor.getString(8);
                int duration = cursor.getInt(9);
                // DATE_ADDED holds seconds since the epoch, while Date takes milliseconds. getLong
                // makes the multiplication happen in long arithmetic. For example, 1500000000
                // becomes 1500000000000, which would overflow an int.
                Date dateAdded = new Date(cursor.getLong(10) * 1000);

                Song.SongBuilder builder = new Song.SongBuilder(title, artist, albumId);
                builder.setTrackNumber(trackNo);
                builder.setYear(year);
                builder.setComposer(composer);
                builder.setAlbum(album);
                builder.setId(id);
                builder.setPath(data);
                builder.setDuration(duration);
                builder.setDateAdded(dateAdded);
                song = builder.build();

                songs.add(song);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    /**
     * Lists every genre sorted by name. isDefaultSort decides both the query route and whether
     * counts are filled in. True runs a CursorLoader and leaves every song count at 0. False runs
     * ContentResolver.query and calls getGenreSongCount once per genre, which means one extra
     * provider query per row.
     */
    public static ArrayList<Genre> getGenres(Context context, boolean isDefaultSort) {
        Cursor cursor;
        String[] projection = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.GenresColumns.NAME
        };

        if (isDefaultSort) {
            cursor = new CursorLoader(context, MediaUris.genreUri, projection, null, null, MediaStore.Audio.GenresColumns.NAME).loadInBackground();
        } else {
            cursor = context.getContentResolver().query(
                    MediaUris.genreUri,
                    projection,
                    null,
                    null,
                    MediaStore.Audio.GenresColumns.NAME
            );
        }

        ArrayList<Genre> genres = new ArrayList<>();

        // Each count query runs while the genre cursor is still open, and the outer cursor is
        // closed only after the loop finishes.
        if (cursor != null && cursor.moveToFirst()) {
            Genre genre;
            do {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                int songCount = 0;
                if (!isDefaultSort) {
                    songCount = getGenreSongCount(context, id);
                }
                genre = new Genre(id, name, songCount);
                genres.add(genre);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return genres;
    }

    /**
     * Lists albums ordered by the caller's sortBy text, where null gives provider order. Null
     * titles become MediaStore.UNKNOWN_STRING. With isDefaultSort false, those albums and any
     * whose title already equals that constant are left out. With isDefaultSort true, every row is
     * kept.
     */
    public static ArrayList<Album> getAlbums(Context context, boolean isDefaultSort, String sortBy) {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.LAST_YEAR
        };

        Cursor cursor = new CursorLoader(context, uri, projection, null, null, sortBy).loadInBackground();

        ArrayList<Album> albums = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Album album;
            do {
                int id = cursor.getInt(0);
                String albumName = cursor.getString(1);
                String artistName = cursor.getString(2);
                // LAST_YEAR is read with getInt, so an album with no year stored comes through as
                // 0.
                int year = cursor.getInt(3);

                // Normalising first lets one equals check catch both null and unknown titles, and
                // it keeps null out of every Album built below.
                if (albumName == null) {
                    albumName = MediaStore.UNKNOWN_STRING;
                }

                if (!isDefaultSort) {
                    if (!albumName.equals(MediaStore.UNKNOWN_STRING)) {
                        album = new Album(id, albumName, artistName, year);
                        albums.add(album);
                    }
                } else {
                    album = new Album(id, albumName, artistName, year);
                    albums.add(album);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return albums;
    }

    /**
     * Finds a song by exact DISPLAY_NAME. When several files share that name, only the first row
     * returned is used. Returns null when nothing matches. Unlike the list methods, this one also
     * fills the file size.
     */
    public static Song getSongByDisplayName(Context context, String displayName) {
        String[] projection = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATE_ADDED,
                MediaStore.Audio.AudioColumns.SIZE
        };
        String where = MediaStore.Audio.AudioColumns.DISPLAY_NAME + "=?";

        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, where, new String[] {displayName}, null).loadInBackground();

        Song song = null;

        // Only the first row is read, so no loop is needed.
        if (cursor != null && cursor.moveToFirst()) {
            Song.SongBuilder songBuilder;

            String title = cursor.getString(0);
            String artist = cursor.getString(1);
            int albumId = cursor.getInt(2);
            int trackNumber = cursor.getInt(3);
            int year = cursor.getInt(4);
            String composer = cursor.getString(5);
            String album = cursor.getString(6);
            int id = cursor.getInt(7);
            String path = cursor.getString(8);
            int duration = cursor.getInt(9);
            // Seconds are converted to milliseconds here as in getSongsByFilter.
            Date dateAdded = new Date(cursor.getLong(10) * 1000);
            // SIZE is the file size in bytes, read here as a double.
            double size = cursor.getDouble(11);

            songBuilder = new Song.SongBuilder(title, artist, albumId);
            songBuilder.setTrackNumber(trackNumber);
            songBuilder.setYear(year);
            songBuilder.setComposer(composer);
            songBuilder.setAlbum(album);
            songBuilder.setId(id);
            songBuilder.setPath(path);
            songBuilder.setDuration(duration);
            songBuilder.setDateAdded(dateAdded);
            songBuilder.setSize(size);

            song = songBuilder.build();
        }

        if (cursor != null) {
            cursor.close();
        }

        return song;
    }

    /**
     * Looks up the DATA path for one song id, bound as a string argument. Returns an empty string
     * when no row matches, unlike getPathFromUri, which returns null. A matching row whose DATA is
     * null still yields null.
     */
    public static String getSongPath(Context context, int songId) {
        String[] projection = { MediaStore.Audio.AudioColumns.DATA };
        String where = MediaStore.Audio.AudioColumns._ID + "=?";

        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, where, new String[] {String.valueOf(songId)}, null).loadInBackground();

        String path = "";

        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return path;
    }

    /**
     * Unlike getAlbumNames, null and unknown artist names are kept, so the list can contain null
     * entries. No order is requested, so rows come in provider order.
     */
    public static ArrayList<String> getArtistNames(Context context) {
        String[] projection = { MediaStore.Audio.ArtistColumns.ARTIST };

        Cursor cursor = new CursorLoader(context, MediaUris.artistUri, projection, null, null, null).loadInBackground();

        ArrayList<String> names = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);
                names.add(name);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return names;
    }

    /**
     * Asks the provider for the genres linked to one audio id and keeps only the first one
     * alphabetically by name. A song in several genres therefore reports just one. Returns null
     * when the song has no genre row.
     */
    public static Genre getGenre(Context context, int audioId) {
        Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId);
        String[] projection = {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.GenresColumns.NAME
        };

        Cursor cursor = new CursorLoader(context, uri, projection, null, null, MediaStore.Audio.GenresColumns.NAME).loadInBackground();

        Genre genre = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            String genreName = cursor.getString(1);
            // The two-argument Genre constructor is used here, so no song count is supplied,
            // unlike getGenres.
            genre = new Genre(id, genreName);
        }
        if (cursor != null) {
            cursor.close();
        }

        return genre;
    }

    /**
     * Builds one Artist per artist row, sorted by name. Track and album counts come from the
     * provider's aggregate columns, so no per-artist query is needed.
     */
    public static ArrayList<Artist> getArtists(Context context) {
        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.ArtistColumns.ARTIST,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS };
        String sortBy = MediaStore.Audio.ArtistColumns.ARTIST;

        Cursor cursor = new CursorLoader(context, MediaUris.artistUri, projection, null, null, sortBy).loadInBackground();

        ArrayList<Artist> artists = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            Artist.ArtistBuilder artist;
            do {
                int artistId = cursor.getInt(0);
                String artistName = cursor.getString(1);
                int songCount = cursor.getInt(2);
                int albumCount = cursor.getInt(3);

                // A fresh builder is taken for every row, and each artist is built before the next
                // row is read.
                artist = Artist.builder();
                artist.setArtistId(artistId);
                artist.setArtistName(artistName);
                artist.setSongCount(songCount);
                artist.setAlbumCount(albumCount);
                artists.add(artist.build());
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return artists;
    }

    /**
     * Counts a genre's members by running an unfiltered query on its members URI and taking
     * getCount(), without reading any row. Returns 0 when the provider gives no cursor. Each call
     * is a full query, so calling it once per genre, as getGenres does, scales with the number of
     * genres.
     */
    public static int getGenreSongCount(Context context, int id) {
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
        String[] projection = { MediaStore.Audio.Genres.Members._ID };

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();

            cursor.close();
        }

        return count;
    }

    /**
     * Collects the COMPOSER value of every song row, skipping null and empty values. Nothing is
     * deduplicated, so a composer with ten songs appears ten times, in provider order.
     */
    public static ArrayList<String> getComposerNames(Context context) {
        String[] projection = { MediaStore.Audio.Media.COMPOSER };
        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, null, null, null).loadInBackground();

        ArrayList<String> composers = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String composer = cursor.getString(0);
                if (composer != null && !composer.isEmpty()) {
                    composers.add(composer);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return composers;
    }

    /**
     * Lists the albums the provider links to one artist, sorted by title. Null titles become
     * MediaStore.UNKNOWN_STRING, but unlike getAlbums with isDefaultSort false, unknown albums are
     * kept.
     */
    public static ArrayList<Album> getArtistAlbums(Context context, int artistId) {
        Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.LAST_YEAR
        };
        String sortBy = MediaStore.Audio.Albums.ALBUM;

        Cursor cursor = new CursorLoader(context, uri, projection, null, null, sortBy).loadInBackground();

        ArrayList<Album> albums = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String albumName = cursor.getString(1);
                String artistName = cursor.getString(2);
                int year = cursor.getInt(3);

                if (albumName == null) {
                    albumName = MediaStore.UNKNOWN_STRING;
                }

                Album album = new Album(id, albumName, artistName, year);
                albums.add(album);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return albums;
    }

    /**
     * Uses the parent folder of each audio file as a folder
     */
    public static TreeSet<MusicFolder> getFolders(Context context) {
        // Queries the generic files table for rows whose MEDIA_TYPE is audio, rather than the
        // audio table, so the IS_MUSIC flag plays no part here. Each row's file path is reduced to
        // its parent directory.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = { MediaStore.Files.FileColumns.DATA };
        String where = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";

        // The media type constant is an int, so it is converted to a string to be bound as a
        // selection argument.
        Cursor cursor = context.getContentResolver().query(
                uri, projection, where,
                new String[] {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)},
                null);

        // The TreeSet collapses the many files of one directory into a single entry and keeps the
        // entries sorted. Both behaviours rely on MusicFolder's own comparison, because a TreeSet
        // uses compareTo rather than equals.
        TreeSet<MusicFolder> folderPaths = new TreeSet<>();

        if (cursor != null && cursor.moveToFirst()) {

            do {
                String path = cursor.getString(0);
                File file = new File(path);
                File parentFile = file.getParentFile();

                // getName() gives the directory's last path segment and getAbsolutePath() gives
                // its full path. For example, /storage/music/Rock/a.mp3 yields Rock and
                // /storage/music/Rock.
                String filename = parentFile.getName();
                String parentPath = parentFile.getAbsolutePath();

                MusicFolder musicFolder = new MusicFolder(filename, parentPath);

                // Folders without a name are skipped
                if (musicFolder.getFilename() != null) {
                    folderPaths.add(musicFolder);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return folderPaths;
    }

    /**
     * Loads one song by _ID. The id is not in the projection, so it is set from the argument. Date
     * added is not read. Returns null when no row matches.
     */
    public static Song getSongById(Context context, int id) {
        String[] projection = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE
        };
        String where = MediaStore.Audio.AudioColumns._ID + "=?";

        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, where, new String[] {String.valueOf(id)}, null).loadInBackground();

        Song song = null;

        if (cursor != null && cursor.moveToFirst()) {
            Song.SongBuilder songBuilder;

            String title = cursor.getString(0);
            String artist = cursor.getString(1);
            int albumId = cursor.getInt(2);
            int trackNo = cursor.getInt(3);
            int year = cursor.getInt(4);
            String composer = cursor.getString(5);
            String album = cursor.getString(6);
            String data = cursor.getString(7);
            int duration = cursor.getInt(8);
            double size = cursor.getDouble(9);

            songBuilder = new Song.SongBuilder(title, artist, albumId);
            songBuilder.setTrackNumber(trackNo);
            songBuilder.setYear(year);
            songBuilder.setComposer(composer);
            songBuilder.setAlbum(album);
            songBuilder.setId(id);
            songBuilder.setPath(data);
            songBuilder.setDuration(duration);
            songBuilder.setSize(size);

            song = songBuilder.build();
            // The cursor is closed in both branches, so no path leaves it open.
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return song;
    }

    /**
     * Lists playlists sorted by name, each with its member count from getPlaylistSongCount. That
     * adds one members query per playlist, run while the playlist cursor is still open.
     */
    public static ArrayList<Playlist> getPlaylists(Context context) {
        String[] projection = {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME };

        Cursor cursor = new CursorLoader(
                context,
                MediaUris.playlistUri,
                projection,
                null,
                null,
                MediaStore.Audio.Playlists.NAME).loadInBackground();

        ArrayList<Playlist> playlists = new ArrayList<>();
        Playlist playlist;

        if (cursor != null && cursor.moveToFirst()) {

            do {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                int count = getPlaylistSongCount(context, id);
                playlist = new Playlist(id, name, count);
                playlists.add(playlist);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return playlists;
    }

    /**
     * Returns an album's songs ordered by the TRACK column. Because the filter binds ALBUM_ID,
     * every row's album id equals the argument, though it is still read from the row.
     */
    public static ArrayList<Song> getAlbumTracks(Context context, int albumId) {
        String[] projection = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION
        };
        String where = MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
        String[] selectionArg = { String.valueOf(albumId) };
        String sortBy = MediaStore.Audio.AudioColumns.TRACK;

        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, where, selectionArg, sortBy).loadInBackground();

        ArrayList<Song> songs = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Song song;
            do {
                String title = cursor.getString(0);
                String artist = cursor.getString(1);
                int albumId_ = cursor.getInt(2);
                int trackNo = cursor.getInt(3);
                int year = cursor.getInt(4);
                String composer = cursor.getString(5);
                String album = cursor.getString(6);
                int id = cursor.getInt(7);
                String data = cursor.getString(8);
                int duration = cursor.getInt(9);

                Song.SongBuilder builder = new Song.SongBuilder(title, artist, albumId_);
                builder.setTrackNumber(trackNo);
                builder.setYear(year);
                builder.setComposer(composer);
                builder.setAlbum(album);
                builder.setId(id);
                builder.setPath(data);
                builder.setDuration(duration);
                song = builder.build();

                songs.add(song);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    /**
     * Runs the same filter and row mapping as getAlbumTracks, but through ContentResolver.query
     * with no sort order, so songs come back in the provider's default order rather than by track.
     */
    public static ArrayList<Song> getSongsOfAlbum(Context context, int albumId) {
        Uri uri = MediaUris.songUri;
        String[] projection = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION
        };
        String where = MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
        String[] selectionArg = { String.valueOf(albumId) };

        Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                where,
                selectionArg,
                null
        );

        ArrayList<Song> songs = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Song song;
            do {
                String title = cursor.getString(0);
                String artist = cursor.getString(1);
                int albumId_ = cursor.getInt(2);
                int trackNo = cursor.getInt(3);
                int year = cursor.getInt(4);
                String composer = cursor.getString(5);
                String album = cursor.getString(6);
                int id = cursor.getInt(7);
                String data = cursor.getString(8);
                int duration = cursor.getInt(9);

                Song.SongBuilder builder = new Song.SongBuilder(title, artist, albumId_);
                builder.setTrackNumber(trackNo);
                builder.setYear(year);
                builder.setComposer(composer);
                builder.setAlbum(album);
                builder.setId(id);
                builder.setPath(data);
                builder.setDuration(duration);
                song = builder.build();

                songs.add(song);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    /**
     * Returns every song whose ARTIST_ID matches, ordered by title. Date added is converted from
     * seconds to milliseconds as in getSongsByFilter.
     */
    public static ArrayList<Song> getArtistSongs(Context context, int artistId) {
        String[] projection = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATE_ADDED
        };
        String where = MediaStore.Audio.AudioColumns.ARTIST_ID + "=?";
        String[] selectionArg = { String.valueOf(artistId) };
        String sortBy = MediaStore.Audio.AudioColumns.TITLE;

        Cursor cursor = new CursorLoader(context, MediaUris.songUri, projection, where, selectionArg, sortBy).loadInBackground();

        ArrayList<Song> songs = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Song song;
            do {
                String title = cursor.getString(0);
                String artist = cursor.getString(1);
                int albumId_ = cursor.getInt(2);
                int trackNo = cursor.getInt(3);
                int year = cursor.getInt(4);
                String composer = cursor.getString(5);
                String album = cursor.getString(6);
                int id = cursor.getInt(7);
                String data = cursor.getString(8);
                int duration = cursor.getInt(9);
                // The long read keeps the multiplication by 1000 from overflowing.
                Date dateAdded = new Date(cursor.getLong(10) * 1000);

                Song.SongBuilder builder = new Song.SongBuilder(title, artist, albumId_);
                builder.setTrackNumber(trackNo);
                builder.setYear(year);
                builder.setComposer(composer);
                builder.setAlbum(album);
                builder.setId(id);
                builder.setPath(data);
                builder.setDuration(duration);
                builder.setDateAdded(dateAdded);
                song = builder.build();

                songs.add(song);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    /**
     * Returns a genre's member songs from its members URI, ordered by title. The members columns
     * mirror the audio columns, so the row mapping matches the other song lists. Date added and
     * size are not read.
     */
    public static ArrayList<Song> getGenreSongs(Context context, int genreId) {
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        String[] projection = {
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.ARTIST,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.TRACK,
                MediaStore.Audio.Genres.Members.YEAR,
                MediaStore.Audio.Genres.Members.COMPOSER,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.DURATION
        };
        String sortBy = MediaStore.Audio.Genres.Members.TITLE;

        Cursor cursor = new CursorLoader(context, uri, projection, null, null, sortBy).loadInBackground();

        ArrayList<Song> songs = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Song song;
            Song.SongBuilder builder;
            do {
                String title = cursor.getString(0);
                String artist = cursor.getString(1);
                int albumId = cursor.getInt(2);
                int trackNo = cursor.getInt(3);
                int year = cursor.getInt(4);
                String composer = cursor.getString(5);
                String album = cursor.getString(6);
                // Here _ID is read straight into the song id.
                int id = cursor.getInt(7);
                String data = cursor.getString(8);
                int duration = cursor.getInt(9);

                builder = new Song.SongBuilder(title, artist, albumId);
                builder.setTrackNumber(trackNo);
                builder.setYear(year);
                builder.setComposer(composer);
                builder.setAlbum(album);
                builder.setId(id);
                builder.setPath(data);
                builder.setDuration(duration);
                song = builder.build();

                songs.add(song);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    /**
     * Returns a playlist's songs in PLAY_ORDER, the order the playlist itself defines, not
     * alphabetical or track order.
     */
    public static ArrayList<Song> getPlaylistSongs(Context context, int playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String[] projection = {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.Playlists.Members.AUDIO_ID
        };
        String sortBy = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

        Cursor cursor = new CursorLoader(context, uri, projection, null, null, sortBy).loadInBackground();

        ArrayList<Song> songs = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Song song;
            Song.SongBuilder builder;
            do {
                String title = cursor.getString(0);
                String artist = cursor.getString(1);
                int albumId = cursor.getInt(2);
                int trackNo = cursor.getInt(3);
                int year = cursor.getInt(4);
                String composer = cursor.getString(5);
                String album = cursor.getString(6);
                // On the members URI, _ID is the membership row's own id, not the song's, so it is
                // stored as the playlist member id. AUDIO_ID, the last projected column, supplies
                // the song id. This is how two entries of the same song in one playlist differ.
                int playlistMemberId = cursor.getInt(7);
                String data = cursor.getString(8);
                int duration = cursor.getInt(9);
                int id = cursor.getInt(10);

                builder = new Song.SongBuilder(title, artist, albumId);
                builder.setTrackNumber(trackNo);
                builder.setYear(year);
                builder.setComposer(composer);
                builder.setAlbum(album);
                builder.setPlaylistMemberId(playlistMemberId);
                builder.setPath(data);
                builder.setDuration(duration);
                builder.setId(id);
                song = builder.build();

                songs.add(song);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    /**
     * Counts a playlist's member rows through getCount() without reading them, and returns 0 when
     * no cursor comes back. It is private and used only by getPlaylists, once per playlist.
     */
    private static int getPlaylistSongCount(Context context, int playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String[] projection = { MediaStore.Audio.Playlists.Members._ID };

        Cursor cursor = new CursorLoader(context, uri, projection, null, null, null).loadInBackground();

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }
}
