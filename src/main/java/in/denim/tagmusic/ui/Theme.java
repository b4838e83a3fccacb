/*
 * Lists the selectable themes. Each pairs a display label, a preference key and a style resource.
 * Each key is one of the strings ThemeUtil.applyTheme switches on, and the style beside it is the
 * one that case applies. So a key changed here must also change in ThemeUtil, or that theme falls
 * back to the default style.
 */
package in.denim.tagmusic.ui;

import in.denim.tagmusic.R;

public enum Theme {
    LIGHT("Light", "light_theme", R.style.AppTheme),
    DARK("Dark", "dark_theme", R.style.AppThemeDark),
    AMOLED("AMOLED", "black_theme", R.style.AppThemeBlack),
    BLUE_DARK("Blue Dark", "blue_theme", R.style.AppThemeBlueDark),
    CYAN("Cyan", "cyan_theme", R.style.AppThemeCyan),
    BLUE_GREEN("Blue Green", "blue_green_theme", R.style.AppThemeBlueGreen),
    DEEP_ORANGE("Deep Orange", "deep_orange_theme", R.style.AppThemeDeepOrange),
    /**
     * The key strings follow no single pattern, so they must be copied exactly rather than derived
     * from the constant names.
     */
    INDIGO("Indigo", "indigo_indigo", R.style.AppThemeIndigo),
    ORANGE("Orange", "orange", R.style.AppThemeOrange),
    LIGHT_BLUE("Light Blue", "light_blue", R.style.AppThemeLightBlue),
    AMOLED_ORANGE("AMOLED Orange", "amoled_orange", R.style.AppThemeAmoledOrange),
    BLUE_GREY("Blue Grey", "blue_grey", R.style.AppThemeBlueGrey),
    BLUE_GREY_DARK("Blue Grey Dark", "blue_grey_dark", R.style.AppThemeBlueGreyDark),
    LIME_DARK("Lime Dark", "lime_dark", R.style.AppThemeLimeDark),
    AMOLED_RED("Amoled Red", "amoled_red", R.style.AppThemeAmoledRed),
    GREEN("Green", "green", R.style.AppThemeGreen);
    private final String label;
    private final String themeKey;
    private int themeRes;

    Theme(String label, String themeKey, int themeRes) {
        this.label = label;
        this.themeKey = themeKey;
        this.themeRes = themeRes;
    }

    /**
     * This is the value compared against the theme preference stored in SharedPreferences.
     */
    public String getThemeKey() {
        return themeKey;
    }
}
