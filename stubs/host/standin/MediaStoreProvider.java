// Stand-in for the device's MediaStore (the host has none): a SQLite-backed provider on the
// authority "media" that holds audio, albums, artists, genres, playlists, album art and files,
// filled by scanning audio files with jaudiotagger (see MediaScanner).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, AUDIO_GENRES = 3, ALBUMS = 4, ALBUM_ID = 5,
            ARTISTS = 6, ARTIST_ID = 7, ARTIST_ALBUMS = 8, GENRES = 9, GENRE_ID = 10,
            GENRE_MEMBERS = 11, PLAYLISTS = 12, PLAYLIST_ID = 13, PLAYLIST_MEMBERS = 14,
            PLAYLIST_MEMBER_ID = 15, ALBUM_ART = 16, ALBUM_ART_ID = 17, FILES = 18;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"audio/media", "audio/media/#", "audio/media/#/genres", "audio/albums",
                "audio/albums/#", "audio/artists", "audio/artists/#", "audio/artists/#/albums",
                "audio/genres", "audio/genres/#", "audio/genres/#/members", "audio/playlists",
                "audio/playlists/#", "audio/playlists/#/members", "audio/playlists/#/members/#",
                "audio/albumart", "audio/albumart/#", "file"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i], i + 1);
        }
    }

    /**
     * album_key, and artist_key in the view below, hold the plain names here, where the device
     * stores a normalized key computed from the name, so sorting or matching by key can order rows
     * differently.
     */
    private static final String ALBUMS_VIEW = "SELECT albums._id AS _id, albums.album AS album,"
            + " albums.album AS album_key, MAX(audio.artist) AS artist, audio.artist_id AS artist_id,"
            + " COUNT(audio._id) AS numsongs, MIN(audio.year) AS minyear, MAX(audio.year) AS maxyear,"
            + " album_art._data AS album_art FROM albums JOIN audio ON audio.album_id = albums._id"
            + " LEFT JOIN album_art ON album_art.album_id = albums._id GROUP BY albums._id";
    private static final String ARTISTS_VIEW = "SELECT artists._id AS _id, artists.artist AS artist,"
            + " artists.artist AS artist_key, COUNT(DISTINCT audio.album_id) AS number_of_albums,"
            + " COUNT(audio._id) AS number_of_tracks FROM artists"
            + " JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id";

    private static final String SONG_COLUMNS = "_data, _display_name, _size, mime_type, media_type, title,"
            + " artist, artist_id, album, album_id, album_artist, composer, year, track, duration,"
            + " date_added, date_modified, is_music, bookmark";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so the library lasts only as long as
        // this provider instance, unlike the device's media store, which persists on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER DEFAULT 2,"
                        + " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                        + " album_artist TEXT, composer TEXT, year INTEGER, track INTEGER,"
                        + " duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                        + " is_music INTEGER DEFAULT 1, bookmark INTEGER)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, genre_id INTEGER, UNIQUE (audio_id, genre_id))");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String table;
        String id = match == AUDIO_GENRES || match == ARTIST_ALBUMS || match == GENRE_MEMBERS
                || match == PLAYLIST_MEMBERS ? segment(uri, 3)
                : match == AUDIO_ID || match == ALBUM_ID || match == ARTIST_ID || match == GENRE_ID
                || match == PLAYLIST_ID || match == ALBUM_ART_ID ? String.valueOf(ContentUris.parseId(uri)) : null;
        switch (match) {
            case AUDIO:
            // The files URI reads and writes only the audio table here, while the device's files
            // collection also holds images, video and other files.
            case FILES:
                table = "audio";
                break;
            case AUDIO_ID:
                table = "(SELECT * FROM audio WHERE _id = ?)";
                break;
            case AUDIO_GENRES:
                table = "(SELECT genres._id AS _id, genres.name AS name FROM genres JOIN genre_members"
                        + " ON genre_members.genre_id = genres._id WHERE genre_members.audio_id = "
                        + "?)";
                break;
            case ALBUMS:
                table = "(" + ALBUMS_VIEW + ")";
                break;
            case ALBUM_ID:
                table = "(SELECT * FROM (" + ALBUMS_VIEW + ") WHERE _id = ?)";
                break;
            case ARTISTS:
                table = "(" + ARTISTS_VIEW + ")";
                break;
            case ARTIST_ID:
                table = "(SELECT * FROM (" + ARTISTS_VIEW + ") WHERE _id = ?)";
                break;
            case ARTIST_ALBUMS:
                table = "(SELECT * FROM (" + ALBUMS_VIEW + ") WHERE _id IN (SELECT album_id FROM audio"
                        + " WHERE artist_id = ?))";
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRE_ID:
                table = "(SELECT * FROM genres WHERE _id = ?)";
                break;
            case GENRE_MEMBERS:
                table = "(SELECT audio.*, audio._id AS audio_id,"
                        + " genre_members.genre_id AS genre_id FROM audio JOIN genre_members"
                        + " ON genre_members.audio_id = audio._id WHERE genre_members.genre_id = "
                        + "?)";
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case PLAYLIST_ID:
                table = "(SELECT * FROM playlists WHERE _id = ?)";
                break;
            case PLAYLIST_MEMBERS:
                table = "(SELECT " + SONG_COLUMNS + ", playlist_members._id AS _id, audio._id AS audio_id,"
                        + " playlist_members.playlist_id AS playlist_id, playlist_members.play_order AS play_order"
                        + " FROM audio JOIN playlist_members ON playlist_members.audio_id = audio._id"
                        + " WHERE playlist_members.playlist_id = ?)";
                if (sortOrder == null) sortOrder = "play_order";
                break;
            case ALBUM_ART:
                table = "album_art";
                break;
            case ALBUM_ART_ID:
                table = "(SELECT * FROM album_art WHERE album_id = ?)";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, selection, withId(id, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case FILES:
                resolveIds(values);
                id = db.insertOrThrow("audio", null, values);
                break;
            case GENRES:
                id = db.insertOrThrow("genres", null, values);
                break;
            case GENRE_MEMBERS:
                values.put("genre_id", segment(uri, 3));
                id = db.insertWithOnConflict("genre_members", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case PLAYLISTS:
                values.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insertOrThrow("playlists", null, values);
                break;
            case PLAYLIST_MEMBERS:
                values.put("playlist_id", segment(uri, 3));
                id = db.insertOrThrow("playlist_members", null, values);
                break;
            case ALBUM_ART:
                id = db.insertWithOnConflict("album_art", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            default:
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values = new ContentValues(values);
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case FILES:
                resolveIds(values);
                count = db.update("audio", values, selection, selectionArgs);
                break;
            case AUDIO_ID:
                resolveIds(values);
                count = db.update("audio", values, where("_id", selection), withId(rowId(uri), selectionArgs));
                break;
            case GENRES:
                count = db.update("genres", values, selection, selectionArgs);
                break;
            case GENRE_ID:
                count = db.update("genres", values, where("_id", selection), withId(rowId(uri), selectionArgs));
                break;
            case PLAYLISTS:
                count = db.update("playlists", values, selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = db.update("playlists", values, where("_id", selection), withId(rowId(uri), selectionArgs));
                break;
            case PLAYLIST_MEMBER_ID:
                count = "true".equals(uri.getQueryParameter("move"))
                        ? movePlaylistMember(segment(uri, 3), (int) ContentUris.parseId(uri),
                        values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER)) : 0;
                break;
            case ALBUM_ART_ID:
                count = db.update("album_art", values, where("album_id", selection), withId(rowId(uri), selectionArgs));
                break;
            default:
                throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case FILES:
                count = db.delete("audio", selection, selectionArgs);
                break;
            case AUDIO_ID:
                count = db.delete("audio", where("_id", selection), withId(rowId(uri), selectionArgs));
                break;
            case GENRE_ID:
                count = db.delete("genres", where("_id", selection), withId(rowId(uri), selectionArgs));
                break;
            case GENRES:
                count = db.delete("genres", selection, selectionArgs);
                break;
            case GENRE_MEMBERS:
                count = db.delete("genre_members", where("genre_id", selection),
                        withId(segment(uri, 3), selectionArgs));
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = db.delete("playlists", where("_id", selection), withId(rowId(uri), selectionArgs));
                break;
            case PLAYLIST_MEMBERS:
                count = db.delete("playlist_members", where("playlist_id", selection),
                        withId(segment(uri, 3), selectionArgs));
                break;
            case ALBUM_ART:
                count = db.delete("album_art", selection, selectionArgs);
                break;
            case ALBUM_ART_ID:
                count = db.delete("album_art", where("album_id", selection), withId(rowId(uri), selectionArgs));
                break;
            default:
                throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        // Rows that point at deleted songs, genres or playlists go with them, as on a device.
        db.execSQL("DELETE FROM genre_members WHERE audio_id NOT IN (SELECT _id FROM audio)"
                + " OR genre_id NOT IN (SELECT _id FROM genres)");
        db.execSQL("DELETE FROM playlist_members WHERE audio_id NOT IN (SELECT _id FROM audio)"
                + " OR playlist_id NOT IN (SELECT _id FROM playlists)");
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art URIs can be opened here; the device also opens audio item URIs for
        // reading their content.
        if (MATCHER.match(uri) != ALBUM_ART_ID) throw new FileNotFoundException(uri.toString());
        Cursor cursor = db.rawQuery("SELECT _data FROM album_art WHERE album_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))});
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null || !new File(path).isFile()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the device returns MIME types for its URIs, such as the
        // directory and item types of audio media.
        return null;
    }

    /** The song row's album_id and artist_id follow its album and artist names (and the album name its id), as on a device. */
    private void resolveIds(ContentValues values) {
        if (values.containsKey("album") && !values.containsKey("album_id")) {
            values.put("album_id", idOf("albums", "album", values.getAsString("album")));
        } else if (values.containsKey("album_id") && !values.containsKey("album")) {
            Cursor cursor = db.rawQuery("SELECT album FROM albums WHERE _id = ?",
                    new String[]{values.getAsString("album_id")});
            if (cursor.moveToFirst()) values.put("album", cursor.getString(0));
            cursor.close();
        }
        if (values.containsKey("artist") && !values.containsKey("artist_id")) {
            values.put("artist_id", idOf("artists", "artist", values.getAsString("artist")));
        }
    }

    private long idOf(String table, String column, String name) {
        if (name == null) name = MediaStore.UNKNOWN_STRING;
        Cursor cursor = db.rawQuery("SELECT _id FROM " + table + " WHERE " + column + " = ?", new String[]{name});
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        if (id >= 0) return id;
        ContentValues values = new ContentValues();
        values.put(column, name);
        return db.insertOrThrow(table, null, values);
    }

    private int movePlaylistMember(String playlistId, int from, int to) {
        Cursor cursor = db.rawQuery("SELECT _id FROM playlist_members WHERE playlist_id = ? ORDER BY play_order",
                new String[]{playlistId});
        java.util.List<Long> ids = new java.util.ArrayList<>();
        while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        cursor.close();
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) return 0;
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("UPDATE playlist_members SET play_order = ? WHERE _id = ?", new Object[]{i, ids.get(i)});
        }
        return 1;
    }

    private static String segment(Uri uri, int index) {
        return String.valueOf(Long.parseLong(uri.getPathSegments().get(index)));
    }

    private static String where(String column, String selection) {
        return column + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String rowId(Uri uri) {
        return String.valueOf(ContentUris.parseId(uri));
    }

    /** The id from the URI goes first, as its "?" comes first in the SQL. */
    private static String[] withId(String id, String[] args) {
        if (id == null) return args;
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = id;
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
