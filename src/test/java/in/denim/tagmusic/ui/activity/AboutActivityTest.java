/*
 * Opens the about screen from the main drawer and checks each entry: the version text, the rate
 * and feedback links, the open-source list and the FAQ dialog. Link entries are checked through
 * tap, which clicks a view and unwraps the chooser intent the click starts. For that reason about
 * must be assigned before tap is first called.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import in.denim.tagmusic.R;
import standin.MediaScanner;
import standin.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Assigned by the test before any tap call, because tap reads started activities from it.
     */
    private Activity about;

    private Intent tap(int id) {
        about.findViewById(id).performClick();
        Start.idle();
        // Each link goes through a chooser, so the real target is the intent stored in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void entriesFromTheDrawerOpenWhatTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaScanner.installDevice(app, new File("stubs/samples"));
        Activity main = Start.launch(app);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        Start.idle();
        // The drawer entry only records the started intent, so the about activity is built and set
        // up from that intent here.
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Tag Music 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        assertEquals("https://play.google.com/store/apps/details?id=in.denim.tagmusic", tap(R.id.tv_rate).getDataString());
        Intent feedback = tap(R.id.tv_send_feedback);
        // The feedback intent carries only the mailto: scheme in its data; the recipient and
        // subject arrive as extras.
        assertEquals("mailto:", feedback.getDataString());
        assertArrayEquals(new String[]{"support@mail.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for TagMusic", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        // The plain email entry sets no subject.
        assertNull(tap(R.id.tv_email).getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.tv_open_source).performClick();
        Start.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(2).performClick();
        Start.idle();
        assertEquals("https://github.com/airbnb/epoxy", ((Intent) shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        about.findViewById(R.id.tv_faq).performClick();
        Start.idle();
        // The FAQ dialog is recognised by its title.
        assertEquals(app.getString(R.string.faq), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
