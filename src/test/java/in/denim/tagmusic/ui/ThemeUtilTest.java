/*
 * Checks that applying the theme stored in preferences sets the activity's theme resource to the
 * one each theme constant holds. A key that matches no constant must fall back to the light
 * application theme.
 */
package in.denim.tagmusic.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import in.denim.tagmusic.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilTest {

    @Test
    public void everyThemeKeyAppliesItsOwnStyleAndUnknownFallsBackToLight() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        for (Theme theme : Theme.values()) {
            // commit writes synchronously, so applyTheme reads the new value at once.
            prefs.edit().putString(activity.getString(R.string.key_themes), theme.getThemeKey()).commit();
            ThemeUtil.applyTheme(activity, prefs);
            // The expected resource is read by reflection from the constant's themeRes field and
            // compared with the activity's own theme id. The theme name labels a failing case.
            assertEquals(theme.name(), (int) ReflectionHelpers.getField(theme, "themeRes"),
                    (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));
        }
        // This key matches no Theme constant, so the AppTheme fallback is used.
        prefs.edit().putString(activity.getString(R.string.key_themes), "gone_theme").commit();
        ThemeUtil.applyTheme(activity, prefs);
        assertEquals(R.style.AppTheme, (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));
    }
}
