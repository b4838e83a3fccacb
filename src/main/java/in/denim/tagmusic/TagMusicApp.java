/*
 * Application entry point that starts Crashlytics crash reporting through Fabric when the process
 * is created, before any activity runs, with the core explicitly left enabled.
 */
package in.denim.tagmusic;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class TagMusicApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    }
}
