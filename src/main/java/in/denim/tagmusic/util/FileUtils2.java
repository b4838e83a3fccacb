package in.denim.tagmusic.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import timber.log.Timber;

/**
 * Finds the file behind a uri handed over by a picker or another app.
 */
public final class FileUtils2 {

    /**
     * The path of the file behind a file uri, a media library uri or a document of the storage
     * or media providers; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:Music/a.txt", "1A2B-3C4D:Music/a.txt" or "audio:42".
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && parts.length == 2) {
                if ("primary".equalsIgnoreCase(parts[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
                return "/storage/" + parts[0] + "/" + parts[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())
                    && parts.length == 2) {
                Uri contentUri;
                if ("image".equals(parts[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{parts[1]});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())
                    && "raw".equals(parts[0]) && parts.length == 2) {
                return parts[1];
            }
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }

        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        String path = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Timber.e(e, "Could not get the path of %s", uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
