/*
 * Static helpers for runtime permissions: requestPermission first shows a rationale dialog and
 * asks the system for the permission only after the user taps OK, while hasPermission reports
 * whether the permission is already available. The outcome of a request arrives in the activity's
 * onRequestPermissionsResult with the given requestCode.
 */
package in.denim.tagmusic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.tagmusic.util.BuildUtils;

public final class PermissionHelper {

    public static void requestPermission(Activity activity, final String permission, final int requestCode) {
        // The dialog title and text are fixed to the song-writing rationale whatever permission is
        // passed, and only the positive button has a callback, so Cancel makes no request.
        new MaterialDialog.Builder(activity)
                .title(R.string.title_write_songs_rationale)
                .content(R.string.content_write_song_rationale)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // This dialog is the rationale, so the request is made either way.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    }
                }).show();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Short-circuits to true when runtime permissions are not in use, skipping the
        // per-permission check.
        return !BuildUtils.usesRuntimePermissions() ||
                (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }


}
