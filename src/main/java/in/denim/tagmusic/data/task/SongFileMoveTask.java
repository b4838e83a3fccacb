/*
 * Removes the tag from one song file on a background thread. When the original is not writable, it
 * works on a copy in the app's external music directory and moves that copy back afterwards. On
 * the UI thread it then rescans the file, posts a sticky SongTagEvent with code 2, and finishes
 * the SongEditorActivity if that activity still exists.
 */
package in.denim.tagmusic.data.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import timber.log.Timber;

import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.activity.SongEditorActivity;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.MediaScanUtil;
import in.denim.tagmusic.util.TagUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;

public class SongFileMoveTask extends AsyncTask<Song, Song, Void> {

    /**
     * Held weakly so that the task does not keep a closed editor in memory; finish() runs only if
     * the reference is still set.
     */
    private WeakReference<SongEditorActivity> activityRef;
    private Song track;
    // The file work needs no screen, so it runs on the application, which outlives the editor.
    private Context context;

    public SongFileMoveTask(WeakReference<SongEditorActivity> activityRef) {
        this.activityRef = activityRef;
        // The activity is dereferenced here, so the task must be built while the reference is
        // still set.
        this.context = activityRef.get().getApplicationContext();
    }

    @Override
    protected Void doInBackground(Song... params) {
        AudioFile file = null;
        this.track = params[0];
        boolean copied = false;
        // Used only when copied is true, so it stays empty on the writable path.
        String desiredPath = "";

        if (FileUtils.isWritable(context, track.getPath())) {
            //File writable; just edit tags
            file = TagUtils.readAudioFile(track.getPath());
        } else {
            //Copy to private dir
            desiredPath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                    + track.getPath().substring(track.getPath().lastIndexOf(File.separator));
            Timber.d("End filepath: %s", desiredPath);

            copied = FileUtils.copyFile(track.getPath(), desiredPath);

            if (copied) {
                Timber.d("Copy successful");
                file = TagUtils.readAudioFile(desiredPath);
            }
        }
        // file is null when the copy failed, and it is passed on unchanged.
        TagUtils.removeTag(file);

        //Return the file
        if (copied) {
            // The result of the move is only logged, and the private copy is deleted whether or
            // not the move succeeded.
            Timber.d("Moved back: %s", FileUtils.moveFile(context, desiredPath, track.getPath())
                    ? "yes"
                    : "no");
            FileUtils.deleteFile(context, new File(desiredPath));
        }

        return null;
    }

    protected void onFileMoved(Void result) {
        super.onPostExecute(result);
        // When there is a track, the event is posted after the media scan completes and carries
        // the song id; otherwise it is posted at once without an id.
        if (this.track != null) {
            MediaScanUtil.scanFile(context, this.track.getPath(),
                    new MediaScanUtil.MediaScanCallback() {
                        @Override
                        public void onScanComplete(String path, Uri uri) {
                            EventBus.getDefault().postSticky(new SongTagEvent(2, track.getId()));
                        }
                    });
        } else {
            EventBus.getDefault().postSticky(new SongTagEvent(2));
        }
        SongEditorActivity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onFileMoved(aVoid);
    }
}
