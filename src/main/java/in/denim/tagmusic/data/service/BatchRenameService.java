package in.denim.tagmusic.data.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import timber.log.Timber;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.ProUtils;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. This service is used for running background
 * task of renaming files of songs.
 */
public class BatchRenameService extends IntentService {

    /**
     * Extra keys read back in onHandleIntent. start() and the receiver must use the same
     * constants.
     */
    private static final String FILENAME_LIST = "in.denim.tagmusic.data.service.FILENAME_LIST";
    private static final String FILENAME_PATTERN = "in.denim.tagmusic.data.service.FILENAME_PATTERN";
    private static final String MAGIC_NUMBERING = "in.denim.tagmusic.data.service.MAGIC_NUMBERING";

    private static final int NOTIF_ID = 1112;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private boolean magicNumbering;


    public BatchRenameService() {
        super(BatchRenameService.class.getName());
    }

    /**
     * Builds a filename string containing song meta data values.
     *
     * @param filenamePattern filename pattern string containing string token delimiters.
     * @param song            {@link Song} object
     * @return A string containing values instead of string tokens.
     */
    private String buildFileName(String filenamePattern, Song song) {
        // This is returned for a null song or pattern. The caller then builds the name from the
        // extension and optional number alone.
        String filename = "";

        if (song == null || filenamePattern == null) {
            return filename;
        }

        // Percent signs split the pattern into placeholder names and the literal text between
        // them. For example, "%track% - %title%" gives "track", " - " and "title". Literal tokens
        // match no case and stay as they are, and adjacent percent signs yield no empty token.
        StringTokenizer stringTokenizer = new StringTokenizer(filenamePattern, "%");

        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();

            // The matcher runs on the pattern as already filled by earlier tokens. replaceAll
            // fills every occurrence, so a placeholder used twice is replaced in both places.
            Pattern p = Pattern.compile("%" + token + "%", Pattern.LITERAL);
            Matcher m = p.matcher(filenamePattern);

            switch (token) {
                case "title":
                    String songTitle = song.getTitle();

                    // A null title leaves "%title%" in the name, while the other text fields below
                    // fall back to an empty string.
                    if (songTitle != null) {
                        filenamePattern = m.replaceAll(Matcher.quoteReplacement(songTitle));
                    }
                    break;

                case "artist":
                    filenamePattern = (song.getArtist() == null) ?
                            m.replaceAll("") : m.replaceAll(Matcher.quoteReplacement(song.getArtist()));
                    break;

                case "album":
                    filenamePattern = (song.getAlbum() == null) ?
                            m.replaceAll("") : m.replaceAll(Matcher.quoteReplacement(song.getAlbum()));
                    break;

                case "track":
                    // Worked values: 7 gives "07", 42 gives "42", 0 gives "00", 1000 gives "1000"
                    // and 2015 gives "15".
                    int trackNumber = song.getTrack();
                    if (trackNumber > 1000) {
                        // Numbers above 1000 keep only the digits after the first two.
                        filenamePattern = m.replaceAll(String.valueOf(trackNumber).substring(2));
                    } else if (trackNumber != 0) {
                        String trackString = String.valueOf(trackNumber);
                        if (trackNumber < 10) {
                            trackString = "0" + trackString;
                        }
                        filenamePattern = m.replaceAll(String.valueOf(trackString));
                    } else {
                        filenamePattern = m.replaceAll("00");
                    }
                    break;

                case "year":
                    // The year is written as a plain number, so an unset year of 0 appears as "0".
                    filenamePattern = m.replaceAll(String.valueOf(song.getYear()));
                    break;

                case "composer":
                    filenamePattern = (song.getComposer() == null) ? m.replaceAll("") : m.replaceAll(Matcher.quoteReplacement(song.getComposer()));
                    break;
            }
        }

        return filenamePattern;
    }

    /**
     * Checks whether a file lies within the given folder or one of its sub folders.
     *
     * @param folder The folder the file has to stay in.
     * @param file   The file to check.
     * @return true if the file is located below the folder.
     */
    private static boolean isInsideFolder(File folder, File file) {
        if (folder == null || file == null) {
            return false;
        }
        try {
            String base = folder.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/music2" from passing as inside
            // "/music". The folder itself also fails the check.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            // Canonical paths resolve ".." and symbolic links, so a tag value such as "../x" that
            // would climb out of the folder is caught here.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, which skips the rename.
            return false;
        }
    }

    /**
     * Updates notification progress.
     *
     * @param fullFileCount Number of total files.
     * @param currentIndex  Current number of file operation done.
     */
    private void updateNotificationProgress(int fullFileCount, int currentIndex) {
        // The builder exists only after showForegroundNotification, so without the progress
        // preference this does nothing.
        if (notificationBuilder != null) {
            notificationBuilder.setProgress(fullFileCount, currentIndex, false);
            notificationManager.notify(NOTIF_ID, notificationBuilder.build());
        }
    }

    /**
     * Starts this service to perform batch renaming with the given parameters.
     *
     * @param context         The component context
     * @param filePaths       A list of file paths.
     * @param filenamePattern A filename pattern.
     */
    public static void start(Context context, String[] filePaths, String filenamePattern, boolean numbering) {
        Intent intent = new Intent(context, BatchRenameService.class);
        intent.putExtra(FILENAME_LIST, filePaths);
        intent.putExtra(FILENAME_PATTERN, filenamePattern);
        intent.putExtra(MAGIC_NUMBERING, numbering);
        context.startService(intent);
    }

    /**
     * Shows a {@link android.widget.Toast} from IntentService thread.
     *
     * @param message String of the message to be shown.
     */
    private void showToast(final String message) {
        // Toasts need a looper thread, and onHandleIntent runs on the service's worker thread, so
        // the toast is posted to the main looper.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BatchRenameService.this, message, Toast.LENGTH_LONG).show();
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
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        notificationBuilder.setProgress(fullProgressMax, 0, false);

        startForeground(NOTIF_ID, notificationBuilder.build());
    }

    /**
     * Renames file based on the user defined pattern and options.
     *
     * @param filePaths A list of filepaths.
     * @param pattern   A filename pattern.
     */
    private void renameFiles(String[] filePaths, String pattern) {
        if (filePaths == null || pattern == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String toastPref = getString(R.string.key_show_toast_batch_tag);
        // Both the preference and pro status are needed; either being false hides the toast.
        boolean isShowToast = preferences.getBoolean(toastPref, false) && ProUtils.isPro(this);

        String notificationPref = getString(R.string.key_show_notification_batch_tag);
        boolean isProgressNotification = preferences.getBoolean(notificationPref, false) && ProUtils.isPro(this);

        if (isProgressNotification) {
            showForegroundNotification(getString(R.string.notification_rename_files_title), filePaths.length);
        }

        for (int i = 0; i < filePaths.length; i++) {
            String filename = filePaths[i];

            Timber.d("Filename: %s", filename);

            // The song is found by file name only, not full path. A null result makes
            // buildFileName return an empty string.
            Song song = MediaLibrary.getSongByDisplayName(this, new File(filename).getName());

            File oldFile = new File(filename);

            String modifiedFileName = buildFileName(pattern, song);
            // The suffix is the 1-based position in the input array, padded to two digits: the
            // third file gets " 03" and the twelfth gets " 12".
            if (magicNumbering) {
                int number = i + 1;
                if (number < 10) {
                    modifiedFileName = modifiedFileName + " 0" + number;
                } else {
                    modifiedFileName = modifiedFileName + " " + (number);
                }
            }

            File newFile = new File(oldFile.getParent() + File.separator + modifiedFileName + FileUtils.getExtension(filename));

            // The old file's absolute parent is the bound, so the renamed file must stay in its
            // current folder or below it.
            if (isInsideFolder(oldFile.getAbsoluteFile().getParentFile(), newFile)) {
                FileUtils.renameFile(this, oldFile, newFile);
            } else {
                Timber.d("Skipping rename outside of folder: %s", newFile.getPath());
            }

            // Progress advances for skipped files too, so the bar always ends at the full count.
            updateNotificationProgress(filePaths.length, i + 1);
        }

        if (isShowToast) {
            showToast(getString(R.string.batch_rename_success));
        }

        EventBus.getDefault().postSticky(new SongTagEvent(3));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("onHandleIntent called");
        if (intent != null) {
            String[] filePaths = intent.getStringArrayExtra(FILENAME_LIST);
            String filenamePattern = intent.getStringExtra(FILENAME_PATTERN);
            // This is stored on a field that renameFiles reads. IntentService handles one intent
            // at a time, so each request sets it before use.
            magicNumbering = intent.getBooleanExtra(MAGIC_NUMBERING, false);

            Timber.d("Filename length: %d", filePaths.length);
            Timber.d("Filename pattern: %s", filenamePattern);

            renameFiles(filePaths, filenamePattern);
        }
    }
}
