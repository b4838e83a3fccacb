/*
 * Shows read-only details for one audio file that arrives as the data URI of the launching intent.
 * The storage read permission is checked first, and the layout is set only once it is granted. The
 * URI is then resolved to a file path and a media library id, and the song is shown from three
 * sources: library fields (title, artist, album, year, composer, size, duration, track/disc,
 * genre), the file's audio header (format, rates, channels) and, only after the user taps a "more
 * tags" control, extra tag fields read straight from the file.
 */
package in.denim.tagmusic.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import in.denim.tagmusic.PermissionHelper;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.TagUtils;

import timber.log.Timber;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Every lookup uses ButterKnife.findById against the layout set in onCreate or
 * onRequestPermissionsResult, so no method here may run before setContentView.
 */
public class SongDetailActivity extends AppCompatActivity {

    /**
     * Fills the extra tag rows from the tag read off the file at path; called only from the "more
     * tags" click listener, so the file is parsed for these fields on demand.
     */
    private void displayFileTags(String path) {
        Tag tag = TagUtils.readTag(path);

        // The rows are made visible before the tag is read, so when the tag is null they still
        // show, holding whatever text the layout already gives them.
        ButterKnife.findById(this, R.id.album_artist).setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.producer).setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.record_label).setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.mood).setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.comment).setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.beats).setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.tempo).setVisibility(View.VISIBLE);
        ButterKnife.findById(this, R.id.lyricist).setVisibility(View.VISIBLE);

        TextView albumArtist = ButterKnife.findById(this, R.id.tv_album_artist);
        TextView producer = ButterKnife.findById(this, R.id.tv_producer);
        TextView recordLabel = ButterKnife.findById(this, R.id.tv_record_label);
        TextView mood = ButterKnife.findById(this, R.id.tv_mood);
        TextView comment = ButterKnife.findById(this, R.id.tv_comment);
        TextView beats = ButterKnife.findById(this, R.id.tv_beats);
        TextView tempo = ButterKnife.findById(this, R.id.tv_tempo);
        TextView lyricist = ButterKnife.findById(this, R.id.tv_lyricist);

        // No tag means no text is written; the TextViews are left untouched rather than set to
        // "-".
        if (tag != null) {
            String valueAlbumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
            String valueProducer = tag.getFirst(FieldKey.PRODUCER);
            String valueRecordLabel = tag.getFirst(FieldKey.RECORD_LABEL);
            String valueMood = tag.getFirst(FieldKey.MOOD);
            String valueComment = tag.getFirst(FieldKey.COMMENT);
            String valueBpm = tag.getFirst(FieldKey.BPM);
            String valueTempo = tag.getFirst(FieldKey.TEMPO);
            String valueLyricist = tag.getFirst(FieldKey.LYRICIST);

            // An empty field shows "-", the same placeholder used for missing values in
            // displaySongInfo.
            albumArtist.setText(valueAlbumArtist.isEmpty() ? "-" : valueAlbumArtist);
            producer.setText(valueProducer.isEmpty() ? "-" : valueProducer);
            recordLabel.setText(valueRecordLabel.isEmpty() ? "-" : valueRecordLabel);
            mood.setText(valueMood.isEmpty() ? "-" : valueMood);
            comment.setText(valueComment.isEmpty() ? "-" : valueComment);
            beats.setText(valueBpm.isEmpty() ? "-" : valueBpm);
            tempo.setText(valueTempo.isEmpty() ? "-" : valueTempo);
            lyricist.setText(valueLyricist.isEmpty() ? "-" : valueLyricist);
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds; e.g. 185000 gives 185000/1000/60 =
     * 3 minutes and 185 - 180 = 5 seconds, so "3:05". Minutes are not capped at 59, so 3,700,000
     * ms gives "61:40".
     */
    private static String formatDuration(int millis) {
        return String.format(Locale.US, "%d:%02d",
                millis / 1000 / 60,
                (millis / 1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Resolves the intent's URI to a library song and shows it; each failure (no URI, no
     * resolvable path, path not in the library) closes the activity instead of showing an empty
     * screen.
     */
    private void loadSongFromIntent() {
        // The event is logged on every call, before any check, so failed lookups are counted too.
        Answers.getInstance().logCustom(new CustomEvent("Song details from file"));

        Uri data = getIntent().getData();
        if (data != null) {
            String filePath = FileUtils.getPath(this, data);
            if (filePath != null) {
                int songId = MediaLibrary.getAudioIdByPath(this, filePath);
                // -1 is the value this code treats as "not found"; any other id is passed on with
                // the resolved path.
                if (songId != -1) {
                    displaySongInfo(songId, filePath);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Binds library data for songId into the views, wires the lazy "more tags" reveal for path,
     * and reads the audio header from the path the library stores for the song.
     */
    public void displaySongInfo(int songId, final String path) {
        TextView title = ButterKnife.findById(this, R.id.tv_title);
        TextView secTitle = ButterKnife.findById(this, R.id.tv_sec_title);
        TextView album = ButterKnife.findById(this, R.id.tv_album);
        TextView track = ButterKnife.findById(this, R.id.tv_track);
        TextView year = ButterKnife.findById(this, R.id.et_year);
        TextView genre = ButterKnife.findById(this, R.id.et_genre);
        TextView composer = ButterKnife.findById(this, R.id.et_composer);
        TextView discNumber = ButterKnife.findById(this, R.id.et_disc_number);
        TextView size = ButterKnife.findById(this, R.id.tv_size);
        TextView duration = ButterKnife.findById(this, R.id.tv_duration);
        TextView filePath = ButterKnife.findById(this, R.id.tv_file_path);
        TextView format = ButterKnife.findById(this, R.id.tv_format);
        TextView bitRate = ButterKnife.findById(this, R.id.tv_bitrate);
        TextView sampleRate = ButterKnife.findById(this, R.id.tv_sample_rate);
        TextView channels = ButterKnife.findById(this, R.id.tv_channel);
        final LinearLayout moreTagsLayout = ButterKnife.findById(this, R.id.more_tags);
        final TextView moreTagsText = ButterKnife.findById(this, R.id.tv_more_tags);
        final ImageButton moreTagsButton = ButterKnife.findById(this, R.id.btn_more_tags);

        // One listener hides all three "more tags" controls and then loads the extra tags, so
        // after one tap the controls are gone and displayFileTags runs only once per display.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreTagsLayout.setVisibility(View.GONE);
                moreTagsText.setVisibility(View.GONE);
                moreTagsButton.setVisibility(View.GONE);

                displayFileTags(path);
            }
        };

        moreTagsText.setOnClickListener(listener);
        moreTagsButton.setOnClickListener(listener);
        moreTagsLayout.setOnClickListener(listener);

        // details is used without a null check, so songId must name an existing library entry;
        // genre may be null and is handled below.
        Song details = MediaLibrary.getSongById(this, songId);
        Genre g = MediaLibrary.getGenre(this, songId);

        title.setText(details.getSongTitle());
        secTitle.setText(details.getArtist());
        album.setText(details.getAlbum());
        year.setText(String.valueOf(details.getYear()));
        // A null or empty composer both show "-".
        if (details.getComposer() != null) {
            if (details.getComposer().isEmpty()) {
                composer.setText("-");
            } else {
                composer.setText(details.getComposer());
            }
        } else {
            composer.setText("-");
        }
        // Bytes to mebibytes: 5,242,880 / 1024² = 5.0, then formatted through the size_mb string
        // resource.
        double sizeInMb = details.getSize() / Math.pow(1024, 2);
        size.setText(String.format(
                getString(R.string.size_mb),
                sizeInMb));
        duration.setText(String.valueOf(formatDuration(details.getDuration())));
        filePath.setText(details.getPath());
        int trackNumber = details.getTrackNumber();
        Timber.d("Track: %d", trackNumber);
        // Values of 1000 and above carry the disc number in the leading digit
        if (trackNumber < 1000) {
            discNumber.setText("-");
            track.setText(String.valueOf(trackNumber));
        } else {
            // Values of 1000 or more split by character position: 2005 gives disc "0" + "2" = "02"
            // and track "2005".substring(2) = "05"; 1012 gives disc "01", track "12".
            discNumber.setText("0" + String.valueOf(trackNumber).substring(0, 1));
            track.setText(String.valueOf(trackNumber).substring(2));
        }
        // A null genre or one with an empty name both show "-".
        if (g != null) {
            if (g.getName().isEmpty()) {
                genre.setText("-");
            } else {
                genre.setText(g.getName());
            }
        } else {
            genre.setText("-");
        }


        // Placeholders stay in place when the file cannot be read or has no audio header.
        String valueBitrate = "-";
        String valueSampleRate = "-";
        String valueFormat = "-";
        String valueChannels = "-";

        AudioFile audioTagFile = TagUtils.readAudioFile(details.getPath());
        if (audioTagFile != null) {
            AudioHeader audioHeader = audioTagFile.getAudioHeader();

            if (audioHeader != null) {
                // Bit rate and sample rate get unit suffixes; format and channels are shown as the
                // header returns them.
                valueBitrate = audioHeader.getBitRate() + " kb/s";
                valueSampleRate = audioHeader.getSampleRate() + " Hz";
                valueFormat = audioHeader.getFormat();
                valueChannels = audioHeader.getChannels();
            }
        }

        format.setText(valueFormat);
        sampleRate.setText(valueSampleRate);
        bitRate.setText(valueBitrate);
        channels.setText(valueChannels);

    }



    /**
     * Content is set and the song loaded only when the read permission is already held; otherwise
     * the same two steps wait for the permission callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            setContentView(R.layout.song_details);
            loadSongFromIntent();
        } else {
            // This request code must match the case in onRequestPermissionsResult, or a grant will
            // never load the song.
            PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                    1646);
        }
    }

    /**
     * Repeats the setContentView-then-load sequence from onCreate once the read permission is
     * granted; a denial leaves the activity without content.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Timber.d("onRequestPermissionResult called");
        //noinspection SwitchStatementWithTooFewBranches
        switch (requestCode) {
            case 1646:
                // An empty results array, which the platform delivers when the request is
                // interrupted, counts as not granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("Permission granted");
                    setContentView(R.layout.song_details);
                    loadSongFromIntent();
                }
                break;
            default:
                break;
        }
        // Forwarded to the superclass for every request code, after this class's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
