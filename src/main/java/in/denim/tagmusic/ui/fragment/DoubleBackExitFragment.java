/*
 * Makes the host activity wait for a second back press before it closes. Each BaseEvent posted on
 * the default EventBus while the fragment is started counts as one press. The first press shows a
 * toast and starts a three-second window, and a second press inside that window finishes the
 * activity. Registration follows onStart and onStop, and any pending reset is cancelled in
 * onDestroy.
 */
package in.denim.tagmusic.ui.fragment;

import android.os.Handler;
import android.widget.Toast;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DoubleBackExitFragment extends BaseFragment {

    private int backPressCount = 0;
    private Handler handler;
    private Runnable resetBackPress = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };

    @Override
    public void onDestroy() {
        if (handler != null) handler.removeCallbacks(resetBackPress);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        // The preference defaults to true, so double-tap exit is on until the user turns it off.
        // When it is off, a single event finishes the activity at once.
        if (preferences.getBoolean(getString(R.string.key_double_tap_exit), true)) {
            if (backPressCount == 0) {
                Toast.makeText(getActivity(), R.string.prompt_tap_back_again, Toast.LENGTH_SHORT).show();
                backPressCount++;
                handler = new Handler();
                // After 3000 ms the count drops back to 0, so the next press shows the toast again
                // instead of exiting.
                handler.postDelayed(resetBackPress, 3000);
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
