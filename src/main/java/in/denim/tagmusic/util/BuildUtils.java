package in.denim.tagmusic.util;

import android.os.Build;

public final class BuildUtils {

    /**
     * True on Lollipop and later, where scene transitions, the document tree picker and
     * Window.setNavigationBarColor exist.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsNavigationBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Dangerous permissions are granted at run time from Marshmallow on.
     */
    public static boolean usesRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
