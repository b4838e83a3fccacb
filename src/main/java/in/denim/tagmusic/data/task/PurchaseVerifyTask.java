/*
 * Asks a remote endpoint whether a purchase is genuine and reports yes or no to a
 * PurchaseVerifyListener on the UI thread. The purchase data and signature go in the query string.
 * The whole response body is read, and only the exact text true counts as valid; any other body,
 * or any IOException, yields invalid.
 */
package in.denim.tagmusic.data.task;

import android.os.AsyncTask;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PurchaseVerifyTask extends AsyncTask<Void, Void, Boolean> {

    private PurchaseVerifyListener listener;
    private String data;
    private String signature;

    public PurchaseVerifyTask(String data, String signature, PurchaseVerifyListener listener){
        this.data = data;
        this.signature = signature;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BufferedReader reader = null;
        boolean valid = false;

        try {
            // UTF-8 URL-encoding keeps characters such as +, / and = in the values from being read
            // as query syntax.
            StringBuilder urlBuilder = new StringBuilder()
                    .append("https://api.example/tagmusic_index.php")
                    .append("?")
                    .append("data").append("=").append(URLEncoder.encode(data, "UTF-8"))
                    .append("&")
                    .append("signature").append("=").append(URLEncoder.encode(signature, "UTF-8"));
            Timber.v("Purchase verify url: %s", urlBuilder);

            HttpURLConnection conn = (HttpURLConnection) new URL(urlBuilder.toString()).openConnection();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));


            StringBuilder sb = new StringBuilder();
            String s;
            // readLine drops line endings and the lines are joined without separators, so a body
            // of true plus a newline still equals true.
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }

            String result = sb.toString();
            // The match is exact and case-sensitive, so True, or true with spaces around it, is
            // rejected.
            if (result.equals("true")) {
                valid = true;
            }
        } catch (IOException e) {
            Timber.e(e, "Failed to verify purchase");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return valid;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onVerified(aBoolean);
    }

    protected void onVerified(Boolean result) {
        // This unboxing cannot see null, since doInBackground always returns a boolean.
        if (result) {
            listener.onPurchaseValid();
        } else {
            listener.onPurchaseInvalid();
        }
    }

    public interface PurchaseVerifyListener {
        void onPurchaseValid();

        void onPurchaseInvalid();
    }
}
