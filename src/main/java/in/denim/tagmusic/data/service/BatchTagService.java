/*
 * Runs tag edits for music files on the service's worker thread, one intent at a time. It
 * dispatches on the intent action to single-song tagging, batch tagging of chosen song ids,
 * copying file tags back into the media library, album-wide tag updates, or album art embedding
 * and removal. Each handler first copies intent extras into instance fields and then calls a
 * worker method that reads those fields, so each parse call must come before its write call. Files
 * the app cannot write directly are copied into the app's external music folder, edited there,
 * moved back and deleted. Results reach the rest of the app through media scans and sticky
 * EventBus events, and preferences that also require pro status turn on a progress notification
 * and a closing toast.
 */
package in.denim.tagmusic.data.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import timber.log.Timber;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.MediaScanUtil;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.TagUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * An {@link IntentService} subclass for handling asynchronous tagging task requests in
 * a service on a separate handler thread.
 */
public class BatchTagService extends IntentService {

    /**
     * onHandleIntent compares the intent action against these strings to pick a handler; an intent
     * with any other action, or none, only has its preferences read and does nothing else.
     */
    private static final String ACTION_BATCH_TAG =
            "in.denim.tagmusic.data.service.ACTION_BATCH_TAG";

    private static final String ACTION_BATCH_FIX_TAG =
            "in.denim.tagmusic.data.service.ACTION_BATCH_FIX_TAG";

    private static final String ACTION_TAG_ALBUM_SONGS =
            "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_SONGS";

    private static final String ACTION_TAG_ALBUM_ART =
            "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_ART";

    private static final String ACTION_TAG_SONG =
            "in.denim.tagmusic.data.service.ACTION_TAG_SONG";

    // Batch tag extra
    private static final String EXTRA_SONG_TITLE = "in.denim.tagmusic.data.service.SONG_TITLE";
    private static final String EXTRA_ARTIST = "in.denim.tagmusic.data.service.ARTIST";
    private static final String EXTRA_ALBUM = "in.denim.tagmusic.data.service.ALBUM";
    private static final String EXTRA_TRACK = "in.denim.tagmusic.data.service.TRACK";
    private static final String EXTRA_YEAR = "in.denim.tagmusic.data.service.YEAR";
    private static final String EXTRA_DISC_NUMBER =
            "in.denim.tagmusic.data.service.DISC_NUMBER";
    private static final String EXTRA_SONG_IDS = "in.denim.tagmusic.data.service.SONG_IDS";
    private static final String EXTRA_GENRE = "in.denim.tagmusic.data.service.GENRE";
    private static final String EXTRA_ALBUM_ARTIST =
            "in.denim.tagmusic.data.service.ALBUM_ARTIST";
    private static final String EXTRA_COMMENT = "in.denim.tagmusic.data.service.COMMENT";

    // Song tag extra
    private static final String EXTRA_SONG = "in.denim.tagmusic.data.service.SONG";

    // Album tag extra
    private static final String EXTRA_ALBUM_ID = "in.denim.tagmusic.data.service.ALBUM_ID";
    /**
     * Holds the image path for ACTION_TAG_ALBUM_ART; a missing or empty value makes embedAlbumArt
     * remove the embedded artwork instead of setting it.
     */
    private static final String EXTRA_FILEPATH = "in.denim.tagmusic.data.service.FILEPATH";

    /**
     * The same id is passed to startForeground and to every progress update, so each update
     * replaces the one notification rather than adding a new one.
     */
    private static final int NOTIF_ID = 1111;

    /**
     * These fields carry values parsed from the current intent to the write methods; nothing
     * clears them between intents, so a field the current action does not set keeps whatever an
     * earlier intent stored in it.
     */
    private String title;
    private String composer;
    private String lyrics;
    private String year;
    private String track;
    private String album;
    private String artist;
    private String albumArtist;
    private String filePath;
    private String genre;
    private String recordLabel;
    private String mood;
    private String comment;
    private String producer;
    private String discNumber;
    private String albumArtPath = null;

    /**
     * songIds drives the two batch actions, songId is used only by the single-song path, and
     * albumId is used by the album path, where updateAlbumSongsTags treats -1 as no album.
     */
    private int[] songIds;
    private int songId;
    private int albumId;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Both flags are recomputed at the start of every intent from the preferences and are true
     * only when the matching preference is on and the app is pro.
     */
    private boolean showToast;
    private boolean showProgress;

    public BatchTagService() {
        super(BatchTagService.class.getName());
    }

    /**
     * Tag the audio file with the new tags.
     */
    private void writeTags() {
        // Edits the single file at filePath, as filled by parseSongIntent, and writes only the
        // fields that are not null; an empty string still counts as a value and is written to the
        // tag.
        AudioFile audioFile = null;
        String tempFilepath = "";
        boolean isTemp = false;

        if (FileUtils.isWritable(this, filePath)) {
            audioFile = TagUtils.readAudioFile(filePath);
        } else {
            // The substring starts at the last separator and keeps it, so a source
            // "/music/song.mp3" becomes the external music directory followed by "/song.mp3".
            tempFilepath = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + filePath
                    .substring(filePath.lastIndexOf(File.separator));

            Timber.d("End filepath: %s", tempFilepath);

            // isTemp is set only after a successful copy, so a failed copy never leads to the
            // move-back step below.
            if (FileUtils.copyFile(filePath, tempFilepath)) {
                isTemp = true;
                Timber.d("Copy successful");
                audioFile = TagUtils.readAudioFile(tempFilepath);
            }
        }

        if (this.title != null) {
            TagUtils.setField(audioFile, FieldKey.TITLE, this.title);
        }

        if (artist != null) {
            TagUtils.setField(audioFile, FieldKey.ARTIST, artist);
        }

        if (album != null) {
            TagUtils.setField(audioFile, FieldKey.ALBUM, album);
        }

        if (track != null) {
            TagUtils.setField(audioFile, FieldKey.TRACK, track);
        }

        if (discNumber != null) {
            Timber.v("ID3 Disc number: %s", discNumber);
            TagUtils.setField(audioFile, FieldKey.DISC_NO, discNumber);
        }

        if (year != null) {
            TagUtils.setField(audioFile, FieldKey.YEAR, year);
        }

        if (genre != null) {
            TagUtils.setField(audioFile, FieldKey.GENRE, genre);
        }

        if (composer != null) {
            TagUtils.setField(audioFile, FieldKey.COMPOSER, composer);
        }

        if (lyrics != null) {
            TagUtils.setField(audioFile, FieldKey.LYRICS, lyrics);
        }

        if (albumArtist != null) {
            TagUtils.setField(audioFile, FieldKey.ALBUM_ARTIST, albumArtist);
        }

        if (producer != null) {
            TagUtils.setField(audioFile, FieldKey.PRODUCER, producer);
        }

        if (recordLabel != null) {
            TagUtils.setField(audioFile, FieldKey.RECORD_LABEL, recordLabel);
        }

        if (mood != null) {
            TagUtils.setField(audioFile, FieldKey.MOOD, mood);
        }

        if (comment != null) {
            TagUtils.setField(audioFile, FieldKey.COMMENT, comment);
        }

        // The edited copy replaces the original through FileUtils.moveFile, and the temp copy is
        // deleted afterwards whether or not the move succeeded.
        if (isTemp) {
            boolean success = FileUtils.moveFile(this, tempFilepath, filePath);
            Timber.d("Moved back: %s", (success) ? "yes" : "no");
            FileUtils.deleteFile(this, new File(tempFilepath));
        }

        // Copying songId into a local fixes the id at this point, so the callback reports this
        // song even if a later intent overwrites the field before the scan ends. The sticky event
        // with code 2 is posted only once the scan completes.
        final int taggedSongId = songId;
        MediaScanUtil.scanFile(getApplicationContext(), filePath,
                new MediaScanUtil.MediaScanCallback() {
                    @Override
                    public void onScanComplete(String path, Uri uri) {
                        Timber.v("onScanComplete: Path: %s, Uri: %s", path, uri);

                        EventBus.getDefault().postSticky(new SongTagEvent(2, taggedSongId));
                    }
                });
    }

    /**
     * Embed the album art at {@link #albumArtPath} into all songs of the album,
     * or remove the embedded album art when no path is given.
     * @param albumId Album ID whose album art is to be embedded.
     */
    private void embedAlbumArt(int albumId) {
        // Runs each track of the album through the same writable check and temp-copy round trip as
        // writeTags; every file is rescanned, but no event is posted.
        ArrayList<Song> songs = MediaLibrary.getAlbumTracks(this, albumId);
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);

            AudioFile audioFile = null;
            boolean isTemp = false;
            String tempFilepath = "";

            if (FileUtils.isWritable(this, song.getPath())) {
                audioFile = TagUtils.readAudioFile(song.getPath());
            } else {
                tempFilepath = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + song.getPath()
                        .substring(song.getPath().lastIndexOf(File.separator));

                Timber.d("End filepath: %s", tempFilepath);

                if (FileUtils.copyFile(song.getPath(), tempFilepath)) {
                    isTemp = true;
                    Timber.d("Copy successful");
                    audioFile = TagUtils.readAudioFile(tempFilepath);
                }
            }

            // A null or empty albumArtPath selects removal, so sending the album-art action
            // without a file path clears the artwork of every song in the album.
            if (albumArtPath != null && !albumArtPath.isEmpty()) {
                Timber.d("Updating embedded album art");
                TagUtils.setArtwork(audioFile, albumArtPath);
            } else {
                Timber.d("Removing embedded album art");
                TagUtils.removeArtwork(audioFile);
            }

            if (isTemp) {
                boolean success = FileUtils.moveFile(this, tempFilepath, song.getPath());
                Timber.d("Moved back: %s", (success) ? "yes" : "no");
                FileUtils.deleteFile(this, new File(tempFilepath));
            }

            // The scan lets the media library pick up the changed file; the callback only logs the
            // result.
            MediaScanUtil.scanFile(getApplicationContext(), song.getPath(),
                    new MediaScanUtil.MediaScanCallback() {
                        @Override
                        public void onScanComplete(String path, Uri uri) {
                            Timber.v("onScanComplete: Path: %s, Uri: %s", path, uri);
                        }
                    });
        }
    }

    /**
     * Update foreground notification progress with the given parameters.
     *
     * @param fullFileCount Int of full files count.
     * @param currentIndex  Int of current progress.
     */
    private void updateNotificationProgress(int fullFileCount, int currentIndex) {
        // Does nothing until showForegroundNotification has created the builder, which happens
        // only when the progress preference is on.
        if (notificationBuilder != null) {
            notificationBuilder.setProgress(fullFileCount, currentIndex, false);
            notificationManager.notify(NOTIF_ID, notificationBuilder.build());
        }
    }

    /**
     * Starts this service to perform the given action with the given intent.
     *
     * @param context The component context
     */
    public static void start(Context context, Intent intent, String action) {
        // Reuses the caller's intent so all of its extras arrive unchanged; setClass makes it an
        // explicit intent for this service.
        intent.setAction(action);
        intent.setClass(context, BatchTagService.class);
        context.startService(intent);
    }

    /**
     * Starts this service to perform the given action with the
     * given {@link Song} object.
     *
     * @param context The component context
     */
    public static void startForSong(Context context, Song song, String action) {
        // The new intent carries only EXTRA_SONG, which parseSongIntent reads; the song is only
        // handled when the action given matches ACTION_TAG_SONG.
        Intent intent = new Intent(context, BatchTagService.class);
        intent.putExtra(EXTRA_SONG, song);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Handle action tag selected song in the
     * supplied song object.
     *
     * @param intent The intent received from caller.
     */
    private void handleTagSong(Intent intent) {
        // Parsing must come first because writeTags reads only the instance fields that
        // parseSongIntent fills.
        parseSongIntent(intent);
        writeTags();
    }

    /**
     * Shows a {@link android.widget.Toast} from IntentService thread.
     *
     * @param message String of the message to be shown.
     */
    private void showToast(final String message) {
        // The toast has to be shown on the main thread, so it is posted to a Handler on the main
        // looper instead of being shown from the worker thread.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BatchTagService.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows an operation running notification for the foreground process.
     *
     * @param title           A string of notification title.
     * @param fullProgressMax An int for full progress max value.
     */
    private void showForegroundNotification(String title, int fullProgressMax) {
        // startForeground keeps the service in the foreground while the batch runs; onHandleIntent
        // calls stopForeground once the action returns.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(BatchTagService.this);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // The progress starts at 0 out of the number of songs, and updateNotificationProgress
        // raises it by one for each finished song.
        notificationBuilder.setProgress(fullProgressMax, 0, false);

        startForeground(NOTIF_ID, notificationBuilder.build());
    }

    /**
     * Tag to all selected songs with the given songs
     * information.
     */
    private void writeSongsTags() {
        // Each non-empty value is written both to the media library through DataUpdater and to the
        // file tag. Album artist and comment go only to the file. All extras except the comment
        // must be present, because a null value throws when isEmpty is called on it below.
        Timber.d("No of songs: %d", songIds.length);

        if (showProgress) {
            showForegroundNotification(getString(R.string.updating_tags), songIds.length);
        }

        for (int index = 0; index < songIds.length; index++) {
            int songId = songIds[index];

            AudioFile audioFile = null;
            boolean isTemp = false;
            String tempFilepath = "";
            // The path comes from the media library for each id, and a file that cannot be written
            // takes the same temp-copy round trip as in writeTags.
            String filePath = MediaLibrary.getSongPath(this, songId);

            if (FileUtils.isWritable(this, filePath)) {
                audioFile = TagUtils.readAudioFile(filePath);
            } else {
                tempFilepath = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + filePath
                        .substring(filePath.lastIndexOf(File.separator));

                Timber.d("End filepath: %s", tempFilepath);

                if (FileUtils.copyFile(filePath, tempFilepath)) {
                    isTemp = true;
                    Timber.d("Copy successful");
                    audioFile = TagUtils.readAudioFile(tempFilepath);
                }
            }

            // An empty string means leave this field unchanged, so one batch request can set some
            // fields and keep the rest.
            if (!title.isEmpty()) {
                DataUpdater.setSongTitle(this, songId, title);
                TagUtils.setField(audioFile, FieldKey.TITLE, title);
            }

            if (!artist.isEmpty()) {
                DataUpdater.setSongArtist(this, songId, artist);
                TagUtils.setField(audioFile, FieldKey.ARTIST, artist);
            }

            if (!album.isEmpty()) {
                DataUpdater.setSongAlbum(this, songId, album);
                TagUtils.setField(audioFile, FieldKey.ALBUM, album);
            }

            if (!year.isEmpty()) {
                DataUpdater.setSongYear(this, songId, year);
                TagUtils.setField(audioFile, FieldKey.YEAR, year);
            }

            if (!track.isEmpty()) {
                DataUpdater.setSongTrack(this, songId, track);
                TagUtils.setField(audioFile, FieldKey.TRACK, track);
            }

            // Taking the stored track number modulo 1000 removes any disc prefix already there: a
            // stored 3007 becomes 7, and a new disc "2" then gives "2007".
            if (!discNumber.isEmpty()) {
                // The library's track column holds the disc number followed by the zero-padded
                // track, as fixTags stores it: disc "2" with track 7 gives "2007".
                DataUpdater.setSongTrack(this, songId, discNumber + String.format(Locale.US, "%03d",
                        MediaLibrary.getSongById(this, songId).getTrackNumber() % 1000));
                TagUtils.setField(audioFile, FieldKey.DISC_NO, discNumber);
            }


            if (!genre.isEmpty()) {
                // If the song already belongs to a genre, that genre's id is passed along with the
                // new name; otherwise the song is added to the named genre directly.
                Genre genreObj = MediaLibrary.getGenre(this, songId);
                if (genreObj != null) {
                    DataUpdater.addSongToGenreByName(this, songId, genreObj.getId(), genre);
                } else {
                    DataUpdater.addSongToGenre(this, songId, genre);
                }
                TagUtils.setField(audioFile, FieldKey.GENRE, genre);
            }

            if (!albumArtist.isEmpty()) {
                TagUtils.setField(audioFile, FieldKey.ALBUM_ARTIST, albumArtist);
            }

            if (comment != null && !comment.isEmpty()) {
                TagUtils.setField(audioFile, FieldKey.COMMENT, comment);
            }

            if (isTemp) {
                boolean success = FileUtils.moveFile(this, tempFilepath, filePath);
                Timber.d("Moved back: %s", (success) ? "yes" : "no");
                FileUtils.deleteFile(this, new File(tempFilepath));
            }

            // Progress counts finished songs as index + 1, so the bar is full after the last song.
            updateNotificationProgress(songIds.length, index + 1);
        }
    }

    /**
     * Parse {@link #EXTRA_SONG} intent and initialize
     * class variables associated with {@link #ACTION_TAG_SONG} action.
     *
     * @param intent The intent received from caller component.
     */
    private void parseSongIntent(Intent intent) {

        if (intent != null) {
            Song song = intent.getParcelableExtra(EXTRA_SONG);

            songId = song.getId();
            title = song.getTitle();
            artist = song.getArtist();
            album = song.getAlbum();
            track = String.valueOf(song.getTrack());
            year = String.valueOf(song.getYear());

            if (song.getGenre() != null) {
                genre = song.getGenre().getName();
            } else {
                genre = null;
            }

            composer = song.getComposer();
            discNumber = song.getFileExtension();
            filePath = song.getPath();
            lyrics = song.getLyrics();
            albumArtist = song.getFileName();
            recordLabel = song.getRecordLabel();
            mood = song.getMood();
            comment = song.getComment();
            producer = song.getProducer();
        }
    }

    /**
     * Handle action batch fix tag of selected songs by updating the
     * media library with the tags stored in their files.
     */
    private void fixTags() {
        // Works in the opposite direction to writeSongsTags: it reads tags from the files and
        // writes them into the media library without changing any file. The temp copy is therefore
        // only read and is deleted at once, with no move back.
        Timber.d("No of songs: %s", songIds.length);

        if (showProgress) {
            showForegroundNotification(getString(R.string.batch_fixing_tags), songIds.length);
        }

        for (int index = 0; index < songIds.length; index++) {
            int songId = songIds[index];

            String songPath = MediaLibrary.getSongPath(this, songId);
            Tag tag = TagUtils.readTag(songPath);

            // Tag could not be read directly, read it from a temporary copy.
            if (tag == null && songPath != null) {
                String tempFilepath = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + songPath
                        .substring(songPath.lastIndexOf(File.separator));

                Timber.d("End filepath: %s", tempFilepath);

                if (FileUtils.copyFile(songPath, tempFilepath)) {
                    Timber.d("Copy successful");
                    tag = TagUtils.readTag(tempFilepath);
                    FileUtils.deleteFile(this, new File(tempFilepath));
                }
            }

            // An empty tag value is treated as absent and leaves the matching library value
            // unchanged.
            if (tag != null) {
                String tagTitle = tag.getFirst(FieldKey.TITLE);
                String tagArtist = tag.getFirst(FieldKey.ARTIST);
                String tagAlbum = tag.getFirst(FieldKey.ALBUM);
                String tagTrack = tag.getFirst(FieldKey.TRACK);
                String tagDiscNumber = tag.getFirst(FieldKey.DISC_NO);
                String tagYear = tag.getFirst(FieldKey.YEAR);
                String tagComposer = tag.getFirst(FieldKey.COMPOSER);

                if (!tagTitle.isEmpty()) {
                    DataUpdater.setSongTitle(this, songId, tagTitle);
                }

                if (!tagArtist.isEmpty()) {
                    DataUpdater.setSongArtist(this, songId, tagArtist);
                }

                if (!tagAlbum.isEmpty()) {
                    DataUpdater.setSongAlbum(this, songId, tagAlbum);
                }

                // The plain track number is stored first; when the tag also has a disc number, the
                // block below overwrites it with the combined disc-and-track value.
                if (!tagTrack.isEmpty()) {
                    DataUpdater.setSongTrack(this, songId, tagTrack);
                }

                // Padding yields "007" for track "7", "012" for "12", "000" for an empty track and
                // "00" for "0". The disc number is placed in front, so disc "2" with track "7" is
                // stored as "2007", and with track "12" as "2012".
                if (!tagDiscNumber.isEmpty()) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric track or disc
                    // such as "3/12". The combined value is then skipped, and the plain track
                    // stored above stays in place.
                    try {
                        String trackNumber;
                        if (tagTrack.isEmpty()) {
                            trackNumber = "" + "000";
                        } else if (tagTrack.equals("0")) {
                            trackNumber = "" + "00";
                        } else if (Integer.valueOf(tagTrack) < 10) {
                            trackNumber = "00" + tagTrack;
                        } else if (Integer.valueOf(tagTrack) < 10
                                && tagTrack.length() == 1) {
                            trackNumber = "00" + tagTrack;
                        } else {
                            trackNumber = "0" + tagTrack;
                        }
                        if (Integer.valueOf(tagDiscNumber) < 10) {
                            DataUpdater.setSongTrack(this, songId, tagDiscNumber + trackNumber);
                        } else {
                            DataUpdater.setSongTrack(this, songId, tagDiscNumber + trackNumber);
                        }
                    } catch (NumberFormatException ex) {
                        // Non-numeric track or disc values are skipped.
                    }
                }

                if (!tagYear.isEmpty()) {
                    DataUpdater.setSongYear(this, songId, tagYear);
                }

                if (!tagComposer.isEmpty()) {
                    DataUpdater.setComposer(this, songId, tagComposer);
                }
            }

            updateNotificationProgress(songIds.length, index + 1);
        }
    }

    private void handleAlbumArtIntent(Intent intent) {
        // A missing album id extra reads as -1, and then no file is touched.
        int albumId = intent.getIntExtra(EXTRA_ALBUM_ID, -1);
        // The path has to be stored in the field before embedAlbumArt runs, because that method
        // reads the field rather than taking the path as a parameter.
        albumArtPath = intent.getStringExtra(EXTRA_FILEPATH);

        if (albumId != -1) {
            embedAlbumArt(albumId);
        }
    }

    /**
     * Update all songs associated with the album id using the parsed album,
     * album artist, year and genre values.
     */
    private void updateAlbumSongsTags() {
        Timber.d("updateAlbumSongsTags called");

        // The id comes from the album name lookup in parseAlbumTagIntent; returning here leaves
        // every file unchanged and posts nothing.
        if (albumId == -1) {
            Timber.d("Album id: %d", albumId);
            return;
        }

        ArrayList<Song> songs = MediaLibrary.getAlbumTracks(this, albumId);
        Timber.d("Song list size: %d", songs.size());

        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);

            AudioFile audioFile = null;
            boolean isTemp = false;
            String tempFilepath = "";
            // The path is looked up again by song id through the media library instead of being
            // taken from the Song object.
            String filePath = MediaLibrary.getSongPath(this, song.getId());

            if (FileUtils.isWritable(this, filePath)) {
                audioFile = TagUtils.readAudioFile(filePath);
            } else {
                tempFilepath = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + filePath
                        .substring(filePath.lastIndexOf(File.separator));

                Timber.d("End filepath: %s", tempFilepath);

                if (FileUtils.copyFile(filePath, tempFilepath)) {
                    isTemp = true;
                    Timber.d("Copy successful");
                    audioFile = TagUtils.readAudioFile(tempFilepath);
                }
            }

            // Fields are written only if the file or its copy could be read. The artist field
            // holds the album-artist extra here and goes into ALBUM_ARTIST, not ARTIST.
            if (audioFile != null) {
                if (album != null) {
                    TagUtils.setField(audioFile, FieldKey.ALBUM, album);
                }

                if (artist != null) {
                    TagUtils.setField(audioFile, FieldKey.ALBUM_ARTIST, artist);
                }

                if (year != null) {
                    TagUtils.setField(audioFile, FieldKey.YEAR, year);
                }

                if (genre != null) {
                    TagUtils.setField(audioFile, FieldKey.GENRE, genre);
                }
            }

            // As in the other writers, the edited copy is moved over the original and then
            // deleted; this path does no media scan.
            if (isTemp) {
                boolean success = FileUtils.moveFile(this, tempFilepath, filePath);
                Timber.d("Moved back: %s", (success) ? "yes" : "no");
                FileUtils.deleteFile(this, new File(tempFilepath));
            }
        }
    }

    private void handleBatchTag(Intent intent) {
        parseBatchTagIntent(intent);
        writeSongsTags();
        Timber.d("Batch tag complete");

        if (showToast) {
            showToast(getString(R.string.batch_tag_success));
        }

        // Posted once after the whole batch, unlike the per-song code 2 event from writeTags; as a
        // sticky event it also reaches a subscriber that registers later.
        EventBus.getDefault().postSticky(new SongTagEvent(3));
    }

    private void handleBatchFixTag(Intent intent) {
        // fixTags reads only songIds, so this is the only field this handler sets.
        songIds = intent.getIntArrayExtra(EXTRA_SONG_IDS);
        fixTags();
        Timber.d("Batch fix tags complete");

        if (showToast) {
            showToast(getString(R.string.batch_fix_tag_success));
        }

        EventBus.getDefault().postSticky(new SongTagEvent(3));
    }

    private void handleTagAlbumSongs(Intent intent) {
        Timber.d("handleActionTagAlbumSongs called");
        parseAlbumTagIntent(intent);
        updateAlbumSongsTags();
    }

    /**
     * Parse batch tag extras.
     */
    private void parseBatchTagIntent(Intent intent) {
        title = intent.getStringExtra(EXTRA_SONG_TITLE);
        artist = intent.getStringExtra(EXTRA_ARTIST);
        album = intent.getStringExtra(EXTRA_ALBUM);
        track = intent.getStringExtra(EXTRA_TRACK);
        year = intent.getStringExtra(EXTRA_YEAR);
        discNumber = intent.getStringExtra(EXTRA_DISC_NUMBER);
        songIds = intent.getIntArrayExtra(EXTRA_SONG_IDS);
        genre = intent.getStringExtra(EXTRA_GENRE);
        albumArtist = intent.getStringExtra(EXTRA_ALBUM_ARTIST);
        comment = intent.getStringExtra(EXTRA_COMMENT);
    }

    private void parseAlbumTagIntent(Intent intent) {
        Timber.d("parseTagAlbumSongsIntent called");

        album = intent.getStringExtra(EXTRA_ALBUM);
        artist = intent.getStringExtra(EXTRA_ALBUM_ARTIST);
        year = intent.getStringExtra(EXTRA_YEAR);
        genre = intent.getStringExtra(EXTRA_GENRE);

        // The album is looked up by the same name string that updateAlbumSongsTags then writes
        // into each file's ALBUM field.
        albumId = DataUpdater.getAlbumIdByName(this, album);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Preferences are read again for every intent, so a change takes effect on the next
            // queued request.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            String toast_pref = getString(R.string.key_show_toast_batch_tag);
            showToast = preferences.getBoolean(toast_pref, false)
                    && ProUtils.isPro(this);

            String notification_pref = getString(R.string.key_show_notification_batch_tag);
            showProgress = preferences.getBoolean(notification_pref, false)
                    && ProUtils.isPro(this);

            Timber.d("isShowNotificationProgress: %b", showProgress);

            if (ACTION_BATCH_TAG.equals(intent.getAction())) {
                handleBatchTag(intent);
            } else if (ACTION_BATCH_FIX_TAG.equals(intent.getAction())) {
                handleBatchFixTag(intent);
            } else if (ACTION_TAG_ALBUM_SONGS.equals(intent.getAction())) {
                handleTagAlbumSongs(intent);
            } else if (ACTION_TAG_ALBUM_ART.equals(intent.getAction())) {
                handleAlbumArtIntent(intent);
            } else if (ACTION_TAG_SONG.equals(intent.getAction())) {
                handleTagSong(intent);
            }

            // The builder is created only by showForegroundNotification, so stopForeground runs
            // only after the service has entered the foreground; passing true also removes the
            // progress notification.
            if (notificationBuilder != null) {
                stopForeground(true);
            }
        }
    }
}
