/*
 * Shows a dialog that plays one song's audio file, with a play/pause button, album art and a seek
 * bar. The song arrives through the fragment arguments set by newInstance; onCreate builds the
 * MediaPlayer and registers this class as its listener, then onCreateDialog inflates the views,
 * starts async loading of the file and starts the seek-bar loop. The player, the isPlaying flag,
 * the handler and the seek bar are shared between the click listener, the MediaPlayer callbacks
 * and SeekBarUpdater. onDestroy stops the loop and releases the player.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;
import timber.log.Timber;

import java.io.IOException;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link MusicPlayerDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MusicPlayerDialogFragment extends DialogFragment
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Created in onCreate and released and set to null in onDestroy; SeekBarUpdater checks for
     * null because it can still run around teardown.
     */
    private MediaPlayer mediaPlayer;
    private Song song;
    /**
     * Starts true because onPrepared starts playback with no tap; the click listener and
     * onCompletion flip it so the next tap picks pause() or start() to match.
     */
    private boolean isPlaying = true;
    /**
     * Constructed with no Looper argument, so it posts to the Looper of the thread that creates
     * the fragment; SeekBarUpdater reschedules itself through it.
     */
    private Handler handler = new Handler();
    private SeekBarUpdater seekBarUpdater;
    private AppCompatSeekBar progressBar;

    public MusicPlayerDialogFragment() {
    }

    /**
     * Stores the song under the same key that onCreate reads back, so the two strings must stay
     * equal.
     */
    public static MusicPlayerDialogFragment newInstance(Song song) {
        MusicPlayerDialogFragment fragment = new MusicPlayerDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("in.denim.tagmusic.ui.fragment.SONG", song);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty path returns before touching the player. reset() returns the player to the
     * idle state so setDataSource is legal even after earlier use. If setDataSource throws, the
     * error is logged and the player stays reset with nothing to play. prepareAsync returns at
     * once and playback begins later in onPrepared.
     */
    private void loadTrack(String path) {

        if (path == null || path.isEmpty())
            return;

        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            Timber.e(e, "Cannot play %s", path);
            return;
        }
        mediaPlayer.prepareAsync();

    }

    /**
     * After playback ends, this sets the flag and icon back to the play state so the next tap
     * calls start().
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.pause();
        isPlaying = false;
        ((ImageView) getDialog().findViewById(R.id.iv_play_pause)).setImageResource(R.drawable.ic_play_circle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        song = getArguments().getParcelable("in.denim.tagmusic.ui.fragment.SONG");
        mediaPlayer = new MediaPlayer();
        // The stream type and the three listeners are set here because onCreate runs before
        // onCreateDialog, which calls loadTrack; the callbacks are therefore in place before
        // preparation can finish.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // show() both builds and displays the dialog; the same instance is returned to the
        // fragment machinery.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_music_player, false)
                .show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimSlideVertical);
        }
        View view = dialog.getCustomView();
        final ImageView playPauseButton = ButterKnife.findById(view, R.id.iv_play_pause);
        final ImageView albumArt = ButterKnife.findById(view, R.id.iv_album_art);
        // Kept in a field because SeekBarUpdater writes its progress on every tick.
        progressBar = ButterKnife.findById(view, R.id.progress);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    playPauseButton.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    isPlaying = false;
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_circle);
                    mediaPlayer.start();
                    isPlaying = true;
                }
            }
        });

        // Both fallback drawables are created, and the theme check picks which one Picasso shows
        // if the album art fails to load.
        Drawable notFoundDrawable =
                VectorDrawableCompat.create(getResources(), R.drawable.ic_album_dark, null);
        Drawable notFoundLightDrawable =
                VectorDrawableCompat.create(getResources(), R.drawable.ic_album_light, null);
        Picasso
                .with(getActivity())
                .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
                .error(ThemeUtil.isLightTheme() ? notFoundLightDrawable : notFoundDrawable)
                .into(albumArt);

        // Progress values are player positions in milliseconds, so the maximum comes from the
        // song's duration on the same scale.
        progressBar.setMax(song.getDuration());
        progressBar.setOnSeekBarChangeListener(this);

        loadTrack(song.getPath());
        seekBarUpdater = new SeekBarUpdater();
        // runOnUiThread runs the updater at once when already on the UI thread; after that it
        // keeps itself going by posting to the handler every 1000 ms.
        getActivity().runOnUiThread(seekBarUpdater);
        return dialog;
    }

    @Override
    public void onDestroy() {

        // The update loop is removed before the player is released; otherwise it would keep
        // reposting itself after the dialog is gone.
        handler.removeCallbacks(seekBarUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * reset() puts the player back into the idle state. Returning true marks the error as handled,
     * so MediaPlayer does not follow it with onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        Timber.v("MediaPlayer error \n What: %d \n extra: %d", what, extra);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The player seeks only when the thumb is released, not on every progress change, and the
        // progress value is used directly as a millisecond position.
        mediaPlayer.seekTo(seekBar.getProgress());
    }

    // Moves the seek bar to the playback position once a second.
    private class SeekBarUpdater implements Runnable {

        /**
         * Each tick copies the current position into the seek bar and then posts itself again one
         * second later.
         */
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                progressBar.setProgress(currentPosition);
            }

            handler.postDelayed(this, 1000);
        }
    }
}
