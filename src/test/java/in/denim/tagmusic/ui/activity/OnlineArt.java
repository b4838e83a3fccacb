package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import in.denim.tagmusic.R;
import standin.CatalogServer;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the online album-art tests: device, catalog server, network, and bounded waits. */
final class OnlineArt {

    /** Seeds the sample library, starts the catalog server, connects Wi-Fi and turns on Wi-Fi only. */
    static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaScanner.installDevice(app, new File("stubs/samples"));
        CatalogServer.start();
        network(ConnectivityManager.TYPE_WIFI);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_only_wifi), true).commit();
    }

    /** The active network: a connected one of the given type, or none for -1. */
    static void network(int type) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Answers come from other threads: runs the main looper until the condition holds (10 s at most). */
    static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static void choose(View albumArt, int option) {
        albumArt.performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** The next dialog with a custom view (result list or preview) after the given one. */
    static MaterialDialog awaitDialog(final Dialog after) throws Exception {
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != after
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> texts(Dialog dialog) {
        return Start.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Presses "Set" on the preview, waits for the download and checks the catalog image in each song file. */
    static void setAndCheckArt(MaterialDialog preview, String image, String... songFiles) throws Exception {
        preview.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        Start.idle();
        byte[] expected = Files.readAllBytes(new File("stubs/catalog", image).toPath());
        for (String name : songFiles) {
            File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
            assertArrayEquals(expected, AudioFileIO.read(file).getTag().getFirstArtwork().getBinaryData());
        }
    }

    static boolean shows(final Activity activity, int text) throws Exception {
        return await(() -> Start.visibleTexts(activity.getWindow().getDecorView())
                .contains(activity.getString(text)));
    }
}
