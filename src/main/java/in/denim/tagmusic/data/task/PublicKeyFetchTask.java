/*
 * Reads a key string from a fixed HTTPS endpoint on a background thread and passes it to a
 * PublicKeyListener. Only the first line of the response is used, trimmed. An empty string means
 * failure, and deliverKey sends it to onKeyUnavailable.
 */
package in.denim.tagmusic.data.task;

import android.os.AsyncTask;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PublicKeyFetchTask extends AsyncTask<Void, Void, String> {

    private PublicKeyListener callback;

   public PublicKeyFetchTask(PublicKeyListener callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        BufferedReader reader = null;
        // Stays empty if connecting or reading throws, and that empty value is the failure signal.
        String key = "";
        String url = "https://api.example/tagmusic_key.php";

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            key = reader.readLine().trim();
        } catch (IOException e) {
            Timber.e(e, "Failed to get public key");
        } finally {
            // reader is null when the connection failed before the stream was opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return key;
    }

    protected void deliverKey(String result){
        // A first line that holds only whitespace trims to empty and is also treated as
        // unavailable.
        if (result.isEmpty()) {
            callback.onKeyUnavailable();
        } else {
            callback.onKeyReceived(result);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        deliverKey(s);
    }

    public interface PublicKeyListener {
        void onKeyReceived(String result);

        void onKeyUnavailable();
    }
}
