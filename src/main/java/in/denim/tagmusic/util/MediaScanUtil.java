package in.denim.tagmusic.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanUtil {

    public interface MediaScanCallback {
        /**
         * Runs once the scanner has read the file. The uri is null when the file could not be
         * scanned.
         */
        void onScanComplete(String path, Uri uri);
    }

    /**
     * Asks the media scanner to read the file again, so the media library shows its new tags.
     * The application context is used, as the caller may finish before the scan completes.
     */
    public static void scanFile(Context context, String path, final MediaScanCallback callback) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        callback.onScanComplete(path, uri);
                    }
                });
    }
}
