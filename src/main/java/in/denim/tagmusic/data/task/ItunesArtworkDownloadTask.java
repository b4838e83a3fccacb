/*
 * Fetches the artwork for one TagResult through a TagApi, writes the body to FileUtils.artworkPath
 * and reports to a DownloadListener on the UI thread. Progress goes out as (downloaded, total)
 * pairs, and all UI is left to the listener. The Context is held weakly and read only once, when
 * the output stream is opened.
 */
package in.denim.tagmusic.data.task;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

import in.denim.tagmusic.javaitunes.TagApi;
import in.denim.tagmusic.javaitunes.TagResult;
import in.denim.tagmusic.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class ItunesArtworkDownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * Weak so that a pending download does not keep the Context in memory.
     */
    private WeakReference<? extends Context> contextRef;
    private TagResult result;
    private DownloadListener callback;

    public ItunesArtworkDownloadTask(WeakReference<? extends Context> contextRef, TagResult result, DownloadListener callback) {
        this.contextRef = contextRef;
        this.result = result;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        String filePath = FileUtils.artworkPath;
        Response response;

        TagApi api = new TagApi.Builder()
                .setResult(result)
                .build();

        try {
            response = api.fetchArtwork();
            if (response != null) {
                ResponseBody body = response.body();
                Timber.d("Body length: %d bytes", body.contentLength());
                // If the server sends no length, this stays -1, and listeners receive a total of
                // -1.
                int size = (int) body.contentLength();

                //Report the size of the file
                publishProgress(0, size);

                BufferedSource input = body.source();
                BufferedSink output = Okio.buffer(Okio.sink(FileUtils.openOutputStream(contextRef.get(), new File(filePath))));

                int downloadedBytes = 0;
                long bytes;

                // The length is -1 when the server sends none, so the body is read in chunks.
                while ((bytes = input.read(output.buffer(), 8192)) != -1) {
                    // Progress is a running total, so reads of 8192 and then 4000 bytes report
                    // 8192 and then 12192, each with the same total.
                    downloadedBytes += (int) bytes;
                    publishProgress(downloadedBytes, size);
                }

                output.writeAll(input);
                output.flush();
                output.close();

            } else {
                Crashlytics.log("Response is null");
                filePath = null;
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            // A null path makes onDownloadFinished call onDownloadFailed.
            filePath = null;
        }

        return filePath;
    }

    protected void onDownloadFinished(String result) {
        // Both a null path and an empty path count as failure.
        if (result != null && !result.isEmpty()) {
            callback.onDownloadComplete(result);
        } else {
            callback.onDownloadFailed();
        }
    }

    protected void updateProgress(Integer... values){
        // The first call is always (0, size), so listeners see the total before any bytes arrive.
        callback.onProgress(values[0], values[1]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        onDownloadFinished(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    public interface DownloadListener {
        void onProgress(int downloadedBytes, int contentLength);

        void onDownloadComplete(String filePath);

        void onDownloadFailed();
    }
}
