package in.denim.tagmusic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.tagmusic.util.BuildUtils;

public final class PermissionHelper {

    public static void requestPermission(Activity activity, final String permission, final int requestCode) {
        new MaterialDialog.a_2(activity)
                .a(R.string.title_write_songs_rationale)
                .b(R.string.content_write_song_rationale)
                .c(android.R.string.ok)
                .e(android.R.string.cancel)
                .a(new MaterialDialog.j() {
                    @Override
                    public void a(MaterialDialog dialog, com.afollestad.materialdialogs.b_2 action) {
                        // When this check is true, the whole rationale dialog is shown again
                        // instead of making the request.
                        if (android.support.v4.app.a_2.a(activity, permission)) {
                            requestPermission(activity, permission, requestCode);
                        } else {
                            // The request code is passed through so the activity can match the
                            // result to this call.
                            android.support.v4.app.a_2.a(activity, new String[]{permission}, requestCode);
                        }
                    }
                }).c();
    }

    /**
     * Returns true without checking the grant when BuildUtils.usesRuntimePermissions() is false.
     * Otherwise the permission must be PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        return !BuildUtils.usesRuntimePermissions() ||
                (android.support.v4.b.a_2.a(context, permission) == PackageManager.PERMISSION_GRANTED);
    }


}
