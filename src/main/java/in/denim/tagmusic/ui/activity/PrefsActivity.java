/*
 * Activity that, in onCreate, loads the default SharedPreferences into a field and passes them to
 * ThemeUtil.applyTheme, so its theme follows the stored settings.
 */
package in.denim.tagmusic.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import in.denim.tagmusic.ui.ThemeUtil;

public class PrefsActivity extends AppCompatActivity {

  SharedPreferences preferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    ThemeUtil.applyTheme(this, preferences);
  }
}
