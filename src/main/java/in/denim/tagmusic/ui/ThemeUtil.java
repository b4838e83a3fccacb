/*
 * Applies the theme chosen in SharedPreferences to an Activity. It remembers the chosen key in a
 * static field so that isLightTheme and isDarkTheme can answer later. applyTheme must therefore
 * run before either query; until then both return false. Android also requires setTheme before the
 * activity's views are created.
 */
package in.denim.tagmusic.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import in.denim.tagmusic.R;

public final class ThemeUtil {
    /**
     * Process-wide, holding the key from the most recent applyTheme call on any activity.
     */
    private static String currentTheme;

    public static void applyTheme(Activity activity, SharedPreferences pref) {
        // With no stored value, light_theme is used.
        String theme = pref.getString(activity.getString(R.string.key_themes), "light_theme");
        // Stored as read, even when it matches no case below.
        currentTheme = theme;
        switch (theme) {
            case "light_theme":
                activity.setTheme(R.style.AppTheme);
                break;

            case "dark_theme":
                activity.setTheme(R.style.AppThemeDark);
                break;

            case "black_theme":
                activity.setTheme(R.style.AppThemeBlack);
                break;

            case "blue_theme":
                activity.setTheme(R.style.AppThemeBlueDark);
                break;

            case "cyan_theme":
                activity.setTheme(R.style.AppThemeCyan);
                break;

            case "blue_green_theme":
                activity.setTheme(R.style.AppThemeBlueGreen);
                break;

            case "deep_orange_theme":
                activity.setTheme(R.style.AppThemeDeepOrange);
                break;

            case "indigo_indigo":
                activity.setTheme(R.style.AppThemeIndigo);
                break;

            case "orange":
                activity.setTheme(R.style.AppThemeOrange);
                break;

            case "light_blue":
                activity.setTheme(R.style.AppThemeLightBlue);
                break;

            case "amoled_orange":
                activity.setTheme(R.style.AppThemeAmoledOrange);
                break;

            case "blue_grey":
                activity.setTheme(R.style.AppThemeBlueGrey);
                break;

            case "blue_grey_dark":
                activity.setTheme(R.style.AppThemeBlueGreyDark);
                break;

            case "lime_dark":
                activity.setTheme(R.style.AppThemeLimeDark);
                break;

            case "amoled_red":
                activity.setTheme(R.style.AppThemeAmoledRed);
                break;

            case "green":
                activity.setTheme(R.style.AppThemeGreen);
                break;

            // An unknown key gets the light AppTheme style, yet isLightTheme returns false for it
            // because currentTheme keeps the unknown key.
            default:
                activity.setTheme(R.style.AppTheme);
        }
    }

    /**
     * Keys not listed here and not in isDarkTheme, such as blue_theme or amoled_red, make both
     * queries return false.
     */
    public static boolean isLightTheme() {
        return "light_theme".equals(currentTheme) || "cyan_theme".equals(currentTheme) || "light_blue".equals(currentTheme) || "blue_grey".equals(currentTheme) || "indigo_indigo"
                .equals(currentTheme) || "orange".equals(currentTheme) || "light_blue".equals(currentTheme) || "green".equals(currentTheme);
    }

    public static boolean isDarkTheme() {
        // Only these two keys count as dark; other dark-styled keys do not.
        return "dark_theme".equals(currentTheme) || "black_theme".equals(currentTheme);
    }
}
