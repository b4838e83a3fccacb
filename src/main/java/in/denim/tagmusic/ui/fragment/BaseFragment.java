/*
 * Base for fragments that need the app's default shared preferences and a way to set the support
 * action bar's title and subtitle. The preferences field is only filled in onCreate, so subclasses
 * can read it from then on.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class BaseFragment extends Fragment {

    SharedPreferences preferences;

    void setTitleAndSubtitle(String title, String subTitle) {
        // The host must be an AppCompatActivity or this cast throws; if the activity has no action
        // bar, nothing is set.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subTitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }
}
