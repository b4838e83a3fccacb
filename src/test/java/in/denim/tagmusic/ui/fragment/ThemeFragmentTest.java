/*
 * Tests the theme picker opened from Settings. A free theme is stored and applied to the activity,
 * while a locked theme offers the upgrade dialog and leaves the stored theme unchanged. A pro user
 * can pick a locked theme directly, and detaching and reattaching the fragment must not duplicate
 * the list. openThemes keeps the activity controller in a field so the tests can fetch the current
 * activity after a theme change.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import in.denim.tagmusic.R;
import in.denim.tagmusic.ui.activity.ProActivity;
import in.denim.tagmusic.ui.activity.SettingsActivity;
import in.denim.tagmusic.ui.activity.SettingsActivityTest;
import in.denim.tagmusic.util.ProUtils;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    /**
     * Row positions in the theme list. Row 1 stores "dark_theme". Row 5 stores "blue_green_theme"
     * and shows a lock for users without pro.
     */
    private static final int DARK = 1, BLUE_GREEN = 5;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> settings;

    /** Opens Settings, taps its theme entry and returns the laid out theme list. */
    private RecyclerView openThemes() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivityTest.clickPref(settings.get(), R.string.key_themes);
        return layout(settings.get());
    }

    /**
     * The list is measured and laid out by hand in a 1000 by 5000 area, tall enough that all 16
     * rows get child views and getChildAt can reach row 5.
     */
    private static RecyclerView layout(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_theme);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private String storedTheme() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.key_themes), null);
    }

    @Test
    public void freeThemeAppliesAndProThemeOpensTheUpgradeDialog() {
        RecyclerView list = openThemes();
        assertEquals(16, list.getChildCount());

        list.getChildAt(DARK).performClick();
        Start.idle();
        assertEquals("dark_theme", storedTheme());
        // The activity now held by the controller resolves colorPrimary to the dark primary color,
        // so the stored theme has been applied to it.
        Activity recreated = settings.get();
        TypedValue primary = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getResources().getColor(R.color.dark_primary), primary.data);

        // The list is laid out again from this activity before its rows are used.
        list = layout(recreated);
        assertEquals(View.VISIBLE, list.getChildAt(BLUE_GREEN).findViewById(R.id.iv_theme_lock).getVisibility());
        list.getChildAt(BLUE_GREEN).performClick();
        Start.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade_to_pro), dialog.getTitleView().getText().toString());
        // Confirming the upgrade dialog starts ProActivity, and the stored theme stays dark_theme.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ProActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("dark_theme", storedTheme());
    }

    @Test
    public void proUserAppliesAProTheme() {
        // Pro is set before the screen opens, so the list is built with the lock hidden.
        ProUtils.setPro(app);
        RecyclerView list = openThemes();
        assertEquals(View.GONE, list.getChildAt(BLUE_GREEN).findViewById(R.id.iv_theme_lock).getVisibility());
        list.getChildAt(BLUE_GREEN).performClick();
        Start.idle();
        assertEquals("blue_green_theme", storedTheme());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rebuildingTheViewListsEachThemeOnce() {
        openThemes();
        FragmentManager manager = settings.get().getFragmentManager();
        Fragment themes = manager.findFragmentById(R.id.fragment_container);
        // Detaching and reattaching rebuilds the fragment's view. The adapter must still hold 16
        // items, not 32, so the themes are not added a second time when the view is created again.
        manager.beginTransaction().detach(themes).commitNow();
        manager.beginTransaction().attach(themes).commitNow();
        assertEquals(16, layout(settings.get()).getAdapter().getItemCount());
    }
}
