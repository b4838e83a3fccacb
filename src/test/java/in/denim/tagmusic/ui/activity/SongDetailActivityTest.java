/*
 * Robolectric tests for opening one library file from another app. setUp builds an ACTION_VIEW
 * intent for the third sample file and aims it at the activity the manifest resolves for it. Both
 * tests then build SongDetailActivity from that intent. With read permission granted, the file's
 * tag texts must show at once. With it denied, the test goes through the rationale dialog and the
 * recorded permission request, delivers a grant by hand, and expects the details afterwards.
 */
package in.denim.tagmusic.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import in.denim.tagmusic.R;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongDetailActivityTest {

    private Application app;
    private Intent view;

    /** The VIEW intent another app sends for a file of the library, resolved by the manifest. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Index 2 is the file whose tags the assertions below expect.
        File song = MediaScanner.installDevice(app, new File("stubs/samples")).get(2);
        view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg");
        // If the manifest resolves no activity for an audio/mpeg file view, get(0) throws and
        // setUp fails.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        // Pins the intent to the resolved activity, as the system would when delivering it.
        view.setClassName(app, found.get(0).activityInfo.name);
    }

    private List<String> shown(Activity activity) {
        return Start.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void showsTheDetailsOfTheOpenedFile() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(SongDetailActivity.class, view).setup().get();
        List<String> texts = shown(activity);
        // The failure message lists every text found, to show what was shown instead.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Night Drive", "Neon Fields", "City Lights", "2019", "Electronic")));
    }

    @Test
    public void withoutPermissionAsksThroughTheRationaleThenShows() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(SongDetailActivity.class, view).setup().get();
        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_write_songs_rationale), rationale.getTitleView().getText());
        // The positive button triggers the permission request, which Robolectric records instead
        // of showing a system prompt.
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The grant is delivered with the recorded request code, so the activity's matching of
        // that code is exercised too.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shown(activity).contains("Night Drive"));
    }
}
