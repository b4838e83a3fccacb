/*
 * Static helpers that build and show MaterialDialogs: indeterminate progress dialogs, an upgrade
 * prompt that opens ProActivity, and a song details dialog. showSongDetails loads the song and its
 * genre from MediaLibrary and reads the audio header through TagUtils. It also wires three
 * controls that call showMoreTags, which reads the file's tag only on request and reveals the
 * extra tag rows. formatDuration serves the duration field of that dialog.
 */
package in.denim.tagmusic.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.ui.activity.ProActivity;
import timber.log.Timber;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public final class DialogFactory {

    /**
     * Returns a progress dialog with an indeterminate spinner that is already showing, so the
     * caller holds it in order to dismiss it later.
     */
    public static MaterialDialog createResourceDialog(Context context,
                                                      @StringRes int title,
                                                      @StringRes int message) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();
    }

    /**
     * Same progress dialog as createResourceDialog, but with title and message given as plain
     * strings rather than resource ids.
     */
    public static MaterialDialog createTextDialog(Context context, String title, String message) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();
    }

    // Formats a duration in milliseconds as minutes:seconds
    private static String formatDuration(int duration) {
        // Minutes are whole seconds divided by 60, and seconds are whole seconds minus those
        // minutes in seconds. For 125000 ms: 125 s, 2 minutes, 125 − 120 = 5, giving "2:05".
        return String.format(Locale.US, "%d:%02d",
                duration / 1000 / 60,
                duration / 1000 -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * The positive button opens ProActivity; cancel only closes the dialog.
     */
    public static void showUpgradeDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.upgrade_to_pro)
                .content(R.string.pro_features)
                .positiveText(R.string.upgrade)
                .negativeText(android.R.string.cancel)
                .contentLineSpacing(1.5f)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        ProActivity.start(activity);
                    }
                })
                .show();
    }


    /**
     * Fills the song_details layout for the song with this id. The file path is captured by the
     * click listeners so that showMoreTags can read the tag later.
     */
    public static void showSongDetails(final View v, int song_id, final String file_path) {
        Log.d("DialogFactory", "showSongDetails() called with: " + "v = [" + v + "], songId = [" + song_id + "], filePath = [" + file_path + "]");
        final ViewGroup viewGroup = (ViewGroup) new MaterialDialog.Builder(v.getContext())
                .customView(R.layout.song_details, false)
                .positiveText(android.R.string.ok)
                .show()
                .getCustomView();
        TextView tv_title = (TextView) ButterKnife.findById(viewGroup, R.id.tv_title);
        TextView tv_sec_title = (TextView) ButterKnife.findById(viewGroup, R.id.tv_sec_title);
        TextView tv_album = (TextView) ButterKnife.findById(viewGroup, R.id.tv_album);
        TextView tv_track = (TextView) ButterKnife.findById(viewGroup, R.id.tv_track);
        TextView tv_year = (TextView) ButterKnife.findById(viewGroup, R.id.et_year);
        TextView tv_genre = (TextView) ButterKnife.findById(viewGroup, R.id.et_genre);
        TextView tv_composer = (TextView) ButterKnife.findById(viewGroup, R.id.et_composer);
        TextView tv_disc_number = (TextView) ButterKnife.findById(viewGroup, R.id.et_disc_number);
        TextView tv_size = (TextView) ButterKnife.findById(viewGroup, R.id.tv_size);
        TextView tv_duration = (TextView) ButterKnife.findById(viewGroup, R.id.tv_duration);
        TextView tv_file_path = (TextView) ButterKnife.findById(viewGroup, R.id.tv_file_path);
        TextView tv_format = (TextView) ButterKnife.findById(viewGroup, R.id.tv_format);
        TextView tv_bitrate = (TextView) ButterKnife.findById(viewGroup, R.id.tv_bitrate);
        TextView tv_sample_rate = (TextView) ButterKnife.findById(viewGroup, R.id.tv_sample_rate);
        TextView tv_channel = (TextView) ButterKnife.findById(viewGroup, R.id.tv_channel);

        final LinearLayout more_tags = (LinearLayout) ButterKnife.findById(viewGroup, R.id.more_tags);
        final TextView tv_more_tags = (TextView) ButterKnife.findById(viewGroup, R.id.tv_more_tags);
        final ImageButton btn_more_tags = (ImageButton) ButterKnife.findById(viewGroup, R.id.btn_more_tags);

        // Tapping the label, the button or the row does the same thing: it hides all three
        // expander controls, so the extra tags are revealed once, and then reads and shows them.
        tv_more_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_tags.setVisibility(View.GONE);
                tv_more_tags.setVisibility(View.GONE);
                btn_more_tags.setVisibility(View.GONE);
                showMoreTags(viewGroup, file_path);
            }
        });

        btn_more_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_tags.setVisibility(View.GONE);
                tv_more_tags.setVisibility(View.GONE);
                btn_more_tags.setVisibility(View.GONE);
                showMoreTags(viewGroup, file_path);
            }
        });

        more_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_tags.setVisibility(View.GONE);
                tv_more_tags.setVisibility(View.GONE);
                btn_more_tags.setVisibility(View.GONE);
                showMoreTags(viewGroup, file_path);
            }
        });

        // The song and genre are looked up by id from MediaLibrary, and the genre is checked for
        // null below.
        Song song = MediaLibrary.getSongById(v.getContext(), song_id);
        Genre genre = MediaLibrary.getGenre(v.getContext(), song_id);

        tv_title.setText(song.getSongTitle());
        tv_sec_title.setText(song.getArtist());
        tv_album.setText(song.getAlbum());
        tv_year.setText(String.valueOf(song.getYear()));

        // A null or empty composer is shown as "-".
        if(song.getComposer() != null){
            if (song.getComposer().isEmpty()) {
                tv_composer.setText("-");
            } else {
                tv_composer.setText(
                        song.getComposer()
                );
            }
        }else
            tv_composer.setText("-");

        // Bytes are divided by 1024² to give megabytes for the size_mb format: 5,242,880 bytes
        // gives 5.0.
        double size_in_bytes = song.getSize() / Math.pow(1024, 2);
        tv_size.setText(String.format(v.getContext().getString(R.string.size_mb), size_in_bytes));
        // Renders the duration as minutes:seconds through formatDuration.
        tv_duration.setText(String.valueOf(formatDuration(song.getDuration())));

        tv_file_path.setText(song.getPath());

        // Track values below 1000 are shown as they are, with no disc number.
        int track = song.getTrackNumber();
        Timber.d("Track: %d", track);

        // Track numbers from 1000 up carry the disc number in their first digit
        if (track < 1000) {
            tv_disc_number.setText("-");
            tv_track.setText(String.valueOf(track));
        } else {
            // The first digit becomes the disc number with a leading "0", and the track is
            // everything from the third character on. For 2012 this gives disc "02" and track
            // "12"; for 1005 it gives disc "01" and track "05".
            tv_disc_number.setText("0" + String.valueOf(track).substring(0, 1));
            tv_track.setText(String.valueOf(track).substring(2));
        }

        // A null genre or an empty genre name shows "-".
        if (genre != null) {
            if (genre.getName().isEmpty()) {
                tv_genre.setText("-");
            } else {
                tv_genre.setText(genre.getName());
            }
        } else {
            tv_genre.setText("-");
        }

        // Each technical field defaults to "-" and keeps that value if the file cannot be read or
        // has no header.
        String bit_rate = "-";
        String sample_rate = "-";
        String format = "-";
        String channel = "-";

        AudioFile file = TagUtils.readAudioFile(song.getPath());




        if (file != null) {
            AudioHeader audioHeader = file.getAudioHeader();

            if (audioHeader != null) {
                // Bit rate is shown with " kb/s" and sample rate with " Hz" appended to the values
                // read from the header.
                bit_rate = audioHeader.getBitRate() + " kb/s";
                sample_rate = audioHeader.getSampleRate() + " Hz";
                format = audioHeader.getFormat();
                channel = audioHeader.getChannels();
            }
        }

        tv_format.setText(format);
        tv_sample_rate.setText(sample_rate);
        tv_bitrate.setText(bit_rate);
        tv_channel.setText(channel);
    }

    /**
     * Starting the delayed transition before the visibility changes makes the rows that appear
     * animate in. If the tag cannot be read, the rows still become visible but their text views
     * are left unchanged.
     */
    private static void showMoreTags(ViewGroup viewGroup, String file_path) {
        Tag tag = TagUtils.readTag(file_path);
        TransitionManager.beginDelayedTransition(viewGroup);


        ButterKnife.findById(viewGroup, R.id.album_artist).setVisibility(View.VISIBLE);
        ButterKnife.findById(viewGroup, R.id.producer).setVisibility(View.VISIBLE);
        ButterKnife.findById(viewGroup, R.id.record_label).setVisibility(View.VISIBLE);
        ButterKnife.findById(viewGroup, R.id.mood).setVisibility(View.VISIBLE);
        ButterKnife.findById(viewGroup, R.id.comment).setVisibility(View.VISIBLE);
        ButterKnife.findById(viewGroup, R.id.beats).setVisibility(View.VISIBLE);
        ButterKnife.findById(viewGroup, R.id.tempo).setVisibility(View.VISIBLE);
        ButterKnife.findById(viewGroup, R.id.lyricist).setVisibility(View.VISIBLE);

        TextView tv_album_artist = (TextView) ButterKnife.findById(viewGroup, R.id.tv_album_artist);
        TextView tv_producer = (TextView) ButterKnife.findById(viewGroup, R.id.tv_producer);
        TextView tv_record_label = (TextView) ButterKnife.findById(viewGroup, R.id.tv_record_label);
        TextView tv_mood = (TextView) ButterKnife.findById(viewGroup, R.id.tv_mood);
        TextView tv_comment = (TextView) ButterKnife.findById(viewGroup, R.id.tv_comment);
        TextView tv_beats = (TextView) ButterKnife.findById(viewGroup, R.id.tv_beats);
        TextView tv_tempo = (TextView) ButterKnife.findById(viewGroup, R.id.tv_tempo);
        TextView tv_lyricist = (TextView) ButterKnife.findById(viewGroup, R.id.tv_lyricist);

        if(tag != null) {

            String album_artist = tag.getFirst(FieldKey.ALBUM_ARTIST);
            String producer = tag.getFirst(FieldKey.PRODUCER);
            String record_label = tag.getFirst(FieldKey.RECORD_LABEL);
            String mood = tag.getFirst(FieldKey.MOOD);
            String comment = tag.getFirst(FieldKey.COMMENT);
            String bpm = tag.getFirst(FieldKey.BPM);
            String tempo = tag.getFirst(FieldKey.TEMPO);
            String lyricist = tag.getFirst(FieldKey.LYRICIST);

            // Empty tag values show as "-".
            tv_album_artist.setText(album_artist.isEmpty() ? "-" : album_artist);
            tv_producer.setText(producer.isEmpty() ? "-" : producer);
            tv_record_label.setText(record_label.isEmpty() ? "-" : record_label);
            tv_mood.setText(mood.isEmpty() ? "-" : mood);
            tv_comment.setText(comment.isEmpty() ? "-" : comment);
            tv_beats.setText(bpm.isEmpty() ? "-" : bpm);
            tv_tempo.setText(tempo.isEmpty() ? "-" : tempo);
            tv_lyricist.setText(lyricist.isEmpty() ? "-" : lyricist);

        }




    }
}
