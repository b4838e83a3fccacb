package in.denim.tagmusic.data.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import b.a.a_2;

import com.afollestad.materialdialogs.GravityEnum;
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
        progressDialog = new MaterialDialog.Builder(context)
                .a(R.string.download_album_art_title)
                .b(R.string.get_file_size)
                .b(GravityEnum.CENTER)
                .a(false, 0, true)
                .a("%3d kB / %3d kB")
                .b(false)
                .c();

    }

    @Override
    protected String doInBackground(Void... params) {
        String filePath = FileUtils.artworkPath;
        Response response;

        try {
            response = apiClient.downloadAlbumArt();
            if (response != null) {
                ResponseBody body = response.body();
                a_2.b("Body length: %d bytes", body.contentLength());
                int size = (int) body.contentLength();

                //Report the size of the file
                publishProgress(0, size);

                BufferedSource input = body.source();
                BufferedSink sink = Okio.buffer(Okio.sink(FileUtils.openOutputStream(context, new File(filePath))));

                long bytes;
                while ((bytes = input.read(sink.buffer(), body.contentLength())) != -1) {
                    publishProgress((int) bytes);
                }

                sink.writeAll(input);
                sink.flush();
                sink.close();

            } else {
                com.b.a.a_2.a("Response is null");
                filePath = null;
            }
        } catch (IOException e) {
            com.b.a.a_2.a(e);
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
        EventBus.getDefault().c(info);
    }

    protected void updateProgress(Integer... values){
        if (values[0] == 0) {
            String size = String.format(context.getString(R.string.content_file_size),
                    (values[1]/1000));
            progressDialog.a(Html.fromHtml(size));
            progressDialog.c(values[1]/1000);
        } else {
            progressDialog.a(values[0] / 1000);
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
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
