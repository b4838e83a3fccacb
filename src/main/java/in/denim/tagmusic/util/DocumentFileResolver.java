package in.denim.tagmusic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import com.crashlytics.android.Crashlytics;
import timber.log.Timber;

final class DocumentFileResolver {
    /**
     * Walks a document path.
     *
     * @param uri      The tree URI.
     * @param filePath The path inside the tree, separated by "/".
     * @return The document file at the end of the path, or null if any part of it is not found.
     */
    private static DocumentFile walkDocumentPath(Context context, Uri uri, String filePath) {
        DocumentFile tree = DocumentFile.fromTreeUri(context, uri);
        // split drops trailing empty strings, so a path of only slashes such as "/" gives zero
        // parts, while "" gives one empty part.
        String[] paths = filePath.split("/");

        if (paths.length == 0) {
            return null;
        }

        // Any missing part yields null: with no folder "x", "Music/x/a.mp3" gives null, not
        // Music/a.mp3.
        for (int i = 0; i < paths.length; i++) {
            DocumentFile file = tree.findFile(paths[i]);
            if (file != null) {
                tree = file;
            }

            if (file == null || i == paths.length - 1) {
                return (file == null) ? null : tree;
            }
        }

        return tree;
    }

    /**
     * Attempts to find a document file for a given path, ensure you properly handle the possibility
     * of it returning a null value.
     */
    static DocumentFile findDocumentFile(Context context, String file) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storagePath = defaultSharedPreferences.getString("in.denim.tagmusic.util.REMOVABLE_STORAGE_PATH", "");
        // The +1 skips the separator after the storage path: with a 13-character storage path,
        // "/storage/ABCD/Music/a.mp3" gives "Music/a.mp3".
        int storagePathIndex = storagePath.length() + 1;

        try {
            String relativePath = file.substring(storagePathIndex);
            String rawTreeUri = defaultSharedPreferences.getString("in.denim.tagmusic.util.TREE_URI", "");
            Uri treeUri = Uri.parse(rawTreeUri);

            return walkDocumentPath(context, treeUri, relativePath);
        } catch (Exception e) {
            Timber.e(e, "Could not get document file");
            Crashlytics.logException(e);
        }

        return null;
    }
}
