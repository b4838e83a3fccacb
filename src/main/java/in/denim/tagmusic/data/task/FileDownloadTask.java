/*
 * Downloads album art through a LastFmClient to FileUtils.artworkPath and shows a non-cancelable
 * kilobyte progress dialog. The path it gets, or null, is then posted as a sticky AlbumTagInfo on
 * the EventBus. updateProgress uses the dialog without a null check, so onPreExecute must create
 * it before any progress is published. Progress arrives in two shapes: (0, size) sets the total,
 * and a single count adds to the bar.
 */
package in.denim.tagmusic.data.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import timber.log.Timber;

import com.afollestad.materialdialogs.GravityEnum;
import com.crashlytics.android.Crashlytics;
import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.lastfmandroid.LastFmClient;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumTagInfo;
import in.denim.tagmusic.util.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

public class FileDownloadTask extends AsyncTask<Void, Integer, String> {

    private LastFmClient apiClient;
    private MaterialDialog progressDialog;
    private Context context;

    public FileDownloadTask(LastFmClient apiClient, Context context) {
        this.apiClient = apiClient;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Creates a determinate bar with a maximum of 0; the first progress update sets the real
        // maximum from the file size.
        progressDialog = new MaterialDialog.Builder(context)
                .title(R.string.download_album_art_title)
                .content(R.string.get_file_size)
                .contentGravity(GravityEnum.CENTER)
                .progress(false, 0, true)
                .progressNumberFormat("%3d kB / %3d kB")
                .cancelable(false)
                .show();

    }

    @Override
    protected String doInBackground(Void... params) {
        String filePath = FileUtils.artworkPath;
        Response response;

        try {
            response = apiClient.downloadAlbumArt();
            if (response != null) {
                ResponseBody body = response.body();
                Timber.d("Body length: %d bytes", body.contentLength());
                // The long is cast to int, so a missing length reaches the dialog as -1.
                int size = (int) body.contentLength();

                //Report the size of the file
                publishProgress(0, size);

                BufferedSource input = body.source();
                BufferedSink sink = Okio.buffer(Okio.sink(FileUtils.openOutputStream(context, new File(filePath))));

                long bytes;
                // The length is -1 when the server sends none, so the body is read in chunks.
                while ((bytes = input.read(sink.buffer(), 8192)) != -1) {
                    // A single value marks an increment, so updateProgress adds it to the bar
                    // instead of setting a position.
                    publishProgress((int) bytes);
                }

                sink.writeAll(input);
                sink.flush();
                sink.close();

            } else {
                Crashlytics.log("Response is null");
                filePath = null;
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            // A null path tells subscribers that no file was produced, just as a null response
            // does.
            filePath = null;
        }

        return filePath;
    }

    protected void onDownloadFinished(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        AlbumTagInfo info = new AlbumTagInfo(112);
        info.setName(result);
        // Because the event is sticky, a subscriber that registers later still receives the path
        // or null.
        EventBus.getDefault().postSticky(info);
    }

    protected void updateProgress(Integer... values){
        // A first value of 0 is the size report. Integer division by 1000 turns bytes into kB, so
        // 2,500,000 bytes shows 2500 kB and an increment of 800 bytes adds 0.
        if (values[0] == 0) {
            String size = String.format(context.getString(R.string.content_file_size),
                    (values[1]/1000));
            progressDialog.setContent(Html.fromHtml(size));
            progressDialog.setMaxProgress(values[1]/1000);
        } else {
            progressDialog.incrementProgress(values[0] / 1000);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        onDownloadFinished(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onCancelled() {
        // onPostExecute does not run after a cancel, so the non-cancelable dialog must be
        // dismissed here.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
