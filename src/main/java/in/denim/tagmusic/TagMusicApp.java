package in.denim.tagmusic;

import android.app.Application;

import com.b.a.c.i;

import io.fabric.sdk.android.c;

public class TagMusicApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start, before any activity is created, and after super.onCreate.
        c.a(this, new com.b.a.a_2.a_3()
                .a(new i.a_2().a(false).a()).a());
    }
}
