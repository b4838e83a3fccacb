// Stand-in for StatusBarUtil (not served): colours the status bar as asked.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * Gives the status bar alpha 255 minus statusBarAlpha; the library blends it opaque.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.argb(255 - statusBarAlpha,
                Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        setColor(activity, Color.BLACK, 255 - statusBarAlpha);
        if (needOffsetView != null) {
            needOffsetView.setFitsSystemWindows(false);
        }
    }
}
