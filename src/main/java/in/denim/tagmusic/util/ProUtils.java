package in.denim.tagmusic.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class ProUtils {
    private static final String PRO = "in.denim.tagmusic.util.PRO";

    /**
     * False until {@link #setPro(Context)} has stored a verified purchase.
     */
    public static boolean isPro(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PRO, false);
    }

    /**
     * Stores the Pro state. Call it only once the purchase has been verified.
     */
    public static void setPro(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PRO, true)
                .apply();
    }
}
