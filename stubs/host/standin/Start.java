// The launcher for the start under Robolectric: it does the Android system's part and no more.
// It seeds the device library (MediaScanner) from a folder of audio files (stubs/samples, or
// -Dlibrary=DIR), starts the launcher activity from the manifest's MAIN/LAUNCHER intent, prints
// the texts of the visible screen and writes screenshots to target/start.png (and, with the
// drawer open, target/start-drawer.png). Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File library = new File(System.getProperty("library", "stubs/samples"));
        System.out.println("Library: " + MediaScanner.installDevice(app, library).size() + " files from " + library);
        System.out.println("Catalog server: " + CatalogServer.start());

        Activity activity = launch(app);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println(String.join("\n", visibleTexts(activity.getWindow().getDecorView())));
        screenshot(activity, new File("target/start.png"));

        DrawerLayout drawer = activity.findViewById(in.denim.tagmusic.R.id.drawer_layout);
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            System.out.println("Drawer:");
            System.out.println(String.join("\n", visibleTexts(drawer.getChildAt(1))));
            screenshot(activity, new File("target/start-drawer.png"));
        }
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as the system would. */
    public static Activity launch(Application app) throws ClassNotFoundException {
        return launcher(app).get();
    }

    /** The same start, handing back the launcher's lifecycle as the system holds it. */
    public static ActivityController<? extends Activity> launcher(Application app) throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(type,
                launcher.setClassName(app, type.getName())).setup();
        idle();
        return activity;
    }

    /** Runs what the app has queued: the main looper, then each IntentService it started. */
    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            runService(started);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<? extends android.app.IntentService> type = (Class<? extends android.app.IntentService>)
                    Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
