package in.denim.tagmusic.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;

import in.denim.tagmusic.data.media.MediaUris;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * File operations. Files on the SD card cannot be written directly; they are written through the
 * document tree the user granted in the settings (stored under
 * "in.denim.tagmusic.util.TREE_URI"), found by {@link DocumentFileResolver}.
 */
public final class FileUtils {

    /**
     * Where downloaded album art is saved: a hidden file in the public pictures folder.
     */
    public static String artworkPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + File.separator + "." + System.currentTimeMillis()
            + ".jpg";

    /**
     * The extension of a file name with its dot, e.g. ".mp3", or "" when it has none.
     */
    public static String getExtension(String filename) {
        int index = filename.lastIndexOf('.');
        return index == -1 ? "" : filename.substring(index);
    }

    /**
     * The root of the SD card, e.g. "/storage/1A2B-3C4D", or null when there is none. It is also
     * stored under "in.denim.tagmusic.util.REMOVABLE_STORAGE_PATH", where DocumentFileResolver
     * reads it.
     */
    public static String getSdCardPath(Context context) {
        // The first folder is on the primary storage; the others are on removable storage.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int index = path.indexOf("/Android/data");
            if (index > 0) {
                String storagePath = path.substring(0, index);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (!storagePath.equals(preferences.getString(
                        "in.denim.tagmusic.util.REMOVABLE_STORAGE_PATH", ""))) {
                    preferences.edit()
                            .putString("in.denim.tagmusic.util.REMOVABLE_STORAGE_PATH", storagePath)
                            .apply();
                }
                return storagePath;
            }
        }
        return null;
    }

    public static boolean hasSdCard(Context context) {
        return getSdCardPath(context) != null;
    }

    /**
     * False for files on the SD card, which are written through the document tree instead.
     */
    public static boolean isWritable(Context context, String path) {
        return !isOnSdCard(context, path) && new File(path).canWrite();
    }

    private static boolean isOnSdCard(Context context, String path) {
        String sdCardPath = getSdCardPath(context);
        return sdCardPath != null && path.startsWith(sdCardPath);
    }

    /**
     * Copies a file to a place the app may write directly, such as its own folders or the
     * pictures folder.
     */
    public static boolean copyFile(String sourcePath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            dest.getParentFile().mkdirs();
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Timber.e(e, "Could not copy %s to %s", sourcePath, destPath);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Moves a file, e.g. an edited copy back to its place on the SD card.
     */
    public static boolean moveFile(Context context, String sourcePath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        boolean moved = false;
        try {
            in = new FileInputStream(sourcePath);
            out = openOutputStream(context, new File(destPath));
            copy(in, out);
            moved = true;
        } catch (IOException e) {
            Timber.e(e, "Could not move %s to %s", sourcePath, destPath);
        } finally {
            close(in);
            close(out);
        }
        if (moved) {
            new File(sourcePath).delete();
        }
        return moved;
    }

    /**
     * Opens a file for writing, directly or through the document tree. The file is created if
     * it does not exist, and emptied if it does.
     */
    public static OutputStream openOutputStream(Context context, File file)
            throws FileNotFoundException {
        if (!isOnSdCard(context, file.getAbsolutePath())) {
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }

        DocumentFile document = DocumentFileResolver.findDocumentFile(context, file.getAbsolutePath());
        if (document == null) {
            DocumentFile folder = DocumentFileResolver.findDocumentFile(context, file.getParent());
            if (folder != null) {
                document = folder.createFile("application/octet-stream", file.getName());
            }
        }
        if (document == null) {
            throw new FileNotFoundException("No document for " + file);
        }
        return context.getContentResolver().openOutputStream(document.getUri(), "wt");
    }

    /**
     * Deletes a file, directly or through the document tree, and takes it out of the media
     * library.
     */
    public static boolean deleteFile(Context context, File file) {
        boolean deleted = file.delete();
        if (!deleted) {
            DocumentFile document = DocumentFileResolver.findDocumentFile(context, file.getAbsolutePath());
            deleted = document != null && document.delete();
        }
        if (deleted) {
            context.getContentResolver().delete(MediaUris.songUri,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        }
        return deleted;
    }

    /**
     * Renames a file, directly or through the document tree, and updates its path and name in
     * the media library.
     */
    public static boolean renameFile(Context context, File source, File dest) {
        boolean renamed = source.renameTo(dest);
        if (!renamed) {
            DocumentFile document = DocumentFileResolver.findDocumentFile(context, source.getAbsolutePath());
            renamed = document != null && document.renameTo(dest.getName());
        }
        if (renamed) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, dest.getAbsolutePath());
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, dest.getName());
            context.getContentResolver().update(MediaUris.songUri, values,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{source.getAbsolutePath()});
        }
        return renamed;
    }

    /**
     * The text of a file, e.g. lyrics, or what could be read of it.
     */
    public static String readText(String path) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            while (line != null) {
                text.append(line);
                line = reader.readLine();
                if (line != null) {
                    text.append('\n');
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Could not read %s", path);
        } finally {
            close(reader);
        }
        return text.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Finds the file behind a uri handed over by a picker or another app.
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
