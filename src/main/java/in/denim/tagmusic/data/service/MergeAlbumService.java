/*
 * Rewrites the album and album-artist tags of the tracks in one album, on a background worker.
 * start packs the two strings into an Intent. onHandleIntent, run by IntentService one intent at a
 * time, looks up the album id by name and refills pendingTracks with the tracks MediaLibrary
 * returns for that id. applyAlbumTags then reads, edits and saves each file.
 */
package in.denim.tagmusic.data.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.util.TagUtils;

import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;

public class MergeAlbumService extends IntentService {
    public static final String EXTRA_ALBUM = "in.denim.tagmusic.data.service.ALBUM";
    public static final String EXTRA_ALBUM_ARTIST = "in.denim.tagmusic.data.service.ALBUM_ARTIST";
    /**
     * Shared between onHandleIntent and applyAlbumTags: it is filled first and then read, so it
     * must be cleared before each refill.
     */
    private ArrayList<Song> pendingTracks = new ArrayList<>();

    public MergeAlbumService() {
        super(MergeAlbumService.class.getName());
    }

    public static void start(Context context, String album, String albumArtist) {
        Intent i = new Intent(context, MergeAlbumService.class);
        i.putExtra(EXTRA_ALBUM, album);
        i.putExtra(EXTRA_ALBUM_ARTIST, albumArtist);
        context.startService(i);
    }

    /**
     * Loops by index over pendingTracks; each file is written straight back to its path.
     */
    private void applyAlbumTags(String album, String album_artist) {
        for (int i = 0; i < pendingTracks.size(); i++) {
            AudioFile audioFile = TagUtils.readAudioFile(pendingTracks.get(i).getPath());
            // A track whose file TagUtils cannot read yields null and is skipped without any
            // write.
            if (audioFile != null) {
                // Runs once for each readable track, before that track's tags are set.
                DataUpdater.updateAlbumArtByAlbumName(this, album, "");
                TagUtils.setField(audioFile, FieldKey.ALBUM, album);
                TagUtils.setField(audioFile, FieldKey.ALBUM_ARTIST, album_artist);
                TagUtils.save(audioFile);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String album = intent.getStringExtra(EXTRA_ALBUM);
            String album_artist = intent.getStringExtra(EXTRA_ALBUM_ARTIST);
            // The id is derived from the album name in the intent, so tracks are fetched by that
            // id and not by name.
            int albumId = DataUpdater.getAlbumIdByName(this, album);
            // Tracks of an earlier queued request must not be tagged again
            pendingTracks.clear();
            pendingTracks.addAll(MediaLibrary.getAlbumTracks(this, albumId));
            applyAlbumTags(album, album_artist);
        }
    }
}
