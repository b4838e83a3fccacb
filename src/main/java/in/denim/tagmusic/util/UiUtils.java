package in.denim.tagmusic.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.media.MediaUris;

import java.io.File;

public final class UiUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The album art of the album in the media library, e.g. content://media/external/audio/albumart/5.
     */
    public static Uri getAlbumArtUri(int albumId) {
        return ContentUris.withAppendedId(MediaUris.albumArtUri, albumId);
    }

    /**
     * The colour a theme attribute such as colorAccent holds in the context's theme.
     */
    public static int getThemeColor(Context context, @AttrRes int attr) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    /**
     * The editors let the artwork fill the screen, with a transparent status bar and no title,
     * when the theme is a dark one.
     */
    public static boolean isImmersiveMode(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.isLightTheme});
        boolean isLightTheme = typedArray.getBoolean(0, true);
        typedArray.recycle();
        return !isLightTheme;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Screens under 600 dp wide, i.e. phones in portrait.
     */
    public static boolean isNarrowScreen(Activity activity) {
        return activity.getResources().getConfiguration().screenWidthDp < 600;
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Offers the audio file at path to other apps. A file in the media library is shared by its
     * content uri, which other apps may read; any other file by its file uri.
     */
    public static void shareSong(Context context, String path) {
        int audioId = MediaLibrary.getAudioIdByPath(context, path);
        Uri uri = audioId != -1
                ? ContentUris.withAppendedId(MediaUris.songUri, audioId)
                : Uri.fromFile(new File(path));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
}
