/*
 * Finds and installs missing album art. An intent carrying the download-all action walks every
 * album from the library repository and probes whether its art opens through the media album-art
 * URI. Each album without art is looked up on Last.fm by title and artist. A successful lookup
 * builds an image request at the size set in preferences, and an AsyncTask streams the response
 * into a timestamped file under the public Pictures directory. After the download, the file
 * becomes the album's art and is written into each track file, and album and track change events
 * go to the default EventBus.
 */
package in.denim.tagmusic.data.service;

import a.BufferedSink;
import a.BufferedSource;
import a.Okio;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import b.a.a_2;
import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.LastFmCallback;
import in.denim.lastfmandroid.LastFmRequest;
import in.denim.lastfmandroid.model.LastFmAlbum;
import in.denim.lastfmandroid.model.LastFmData;
import in.denim.tagmusic.R;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.MediaUris;
import in.denim.tagmusic.util.UriUtils;
import in.denim.tagmusic.data.provider.LibraryRepository;
import in.denim.tagmusic.data.provider.AlbumArtUpdater;
import in.denim.tagmusic.data.event.AlbumArtChangedEvent;
import in.denim.tagmusic.data.event.TrackArtChangedEvent;
import in.denim.tagmusic.data.model.Album;
import in.denim.tagmusic.data.model.Track;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class BatchDownloadService extends IntentService {
    /**
     * Album the loop in handleDownloadAll is examining; each iteration overwrites it, so
     * asynchronous work has to capture its own copy.
     */
    private Album currentAlbum;
    /**
     * Tracks of currentAlbum, reloaded together with it on each iteration.
     */
    private ArrayList<Track> currentTracks;
    public BatchDownloadService() {
        super("BatchDownloadService");
    }

    /**
     * Looks up album art for every album whose art is missing.
     */
    private void handleDownloadAll() {
        a_2.b("handleDownloadAllAction called");
        // The preference defaults to false, so the toast appears only when the user has enabled
        // it.
        boolean toast = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_show_toast_batch_tag), false);
        ArrayList<Album> albums = LibraryRepository.getAlbums(this, false, null);
        a_2.b("No of albums: %d", albums.size());
        for (int i = 0; i < albums.size(); i++) {
            currentAlbum = albums.get(i);
            currentTracks = LibraryRepository.getAlbumTracks(this, currentAlbum.getId());
            // Only albums whose art cannot be opened get a lookup; albums that already have art
            // are skipped.
            if (isAlbumArtMissing(currentAlbum.getId())) {
                a_2.b("%s album art is missing", currentAlbum.getTitle());
                findBestMatch();
            }
        }
        // Lookups and downloads are asynchronous, so this toast marks the end of the loop, not
        // finished downloads.
        if (toast) Toast.makeText(this, R.string.batch_album_art_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the download with its own album and track list, so later iterations of the loop
     * cannot change what gets updated.
     */
    private void downloadAlbumArt(LastFmRequest request, String path, Album album, ArrayList<Track> tracks) {
        a_2.b("downloadAlbumArt called");
        new AlbumArtDownloadTask(request, path, album, tracks).execute();
    }

    private void updateAlbumArt(String path, Album album, ArrayList<Track> tracks) {
        a_2.b("updateAlbumArt called");
        Uri album_art = UriUtils.fromPath(this, path);
        Uri uri = album_art;
        // Track files are written and events sent only when setAlbumArt returns true; the image is
        // read again from the Uri for each track.
        if (AlbumArtUpdater.setAlbumArt(this, album.getId(), UriUtils.readImage(this, uri))) {
            AlbumArtChangedEvent albumArtChangedEvent = new AlbumArtChangedEvent(1, album.getId());
            EventBus.getDefault().d(albumArtChangedEvent);
            for (int i = 0; i < tracks.size(); i++) {
                Track track = tracks.get(i);
                FileUtils.writeArtwork(FileUtils.openFile(track.getPath()), UriUtils.readImage(this, uri));
                TrackArtChangedEvent trackArtChangedEvent = new TrackArtChangedEvent(1, track.getId(), track.getAlbumId());
                EventBus.getDefault().d(trackArtChangedEvent);
            }
        }
    }

    /**
     * Returns true when opening the stream throws or yields null, and false only when a stream
     * opens; that stream is closed at once, since it serves only as a probe.
     */
    private boolean isAlbumArtMissing(int album_id) {
        boolean result = true;
        try {
            InputStream instream = getContentResolver().openInputStream(MediaUris.albumArtUri(album_id));
            if (instream != null) {
                // art found
                result = false;
                instream.close();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    private void findBestMatch() {
        a_2.b("findBestMatch called");
        String album = currentAlbum.getTitle();
        String artist = currentAlbum.getArtist();
        // The lookup answers after the loop has moved on, so it keeps its own album and tracks.
        final Album target = currentAlbum;
        final ArrayList<Track> targetTracks = currentTracks;
        // An empty title or artist skips the lookup entirely, so that album keeps missing art.
        if (!album.isEmpty() && !artist.isEmpty()) {
            new LastFmRequest.Builder().album(album).artist(artist).callback(new LastFmCallback() {
                @Override
                public void onFailure() {
                    a_2.a("Failed to load album info");
                }

                @Override
                public void onSuccess(LastFmData data) {
                    // Null data ends the callback with no download.
                    if (data != null) {
                        a_2.a("Album data loaded");
                        LastFmAlbum data1 = (LastFmAlbum) data;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BatchDownloadService.this);
                        String albumArtSize = prefs.getString(getString(R.string.key_album_art_size), getString(R.string.def_album_art_size));
                        ImageSize size;
                        // The preference value "medium" maps to LARGE, and "large" or any other
                        // value maps to EXTRA_LARGE; for example "small" also yields EXTRA_LARGE.
                        switch (albumArtSize) {
                            case "medium":
                                size = ImageSize.LARGE;
                                break;
                            case "large":
                            default:
                                size = ImageSize.EXTRA_LARGE;
                        }
                        // The image request is built from the name Last.fm returned, not from the
                        // local title.
                        LastFmRequest imageRequest = new LastFmRequest.Builder().album(data1.getName()).imageSize(size).build();
                        // Current milliseconds name the file; for example 1234 gives
                        // Pictures/.1234.jpg, and the leading dot starts the name.
                        String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/." + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        downloadAlbumArt(imageRequest, filepath, target, targetTracks);
                    }
                }
            }).build().enqueue();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        a_2.b("onHandleIntentCalled");
        if (intent != null) {
            final String action = intent.getAction();
            // Any intent whose action is not exactly this string is ignored.
            if ("in.denim.tagmusic.data.service.ACTION_DOWNLOAD_ALL".equals(action)) {
                handleDownloadAll();
            }
        }
    }

    /**
     * Downloads one image to imagePath and, on success, passes it with its album and tracks to
     * updateAlbumArt.
     */
    class AlbumArtDownloadTask extends AsyncTask<Void, Void, Boolean> {
        private LastFmRequest request;
        private String imagePath;
        private Album album;
        private ArrayList<Track> tracks;

        public AlbumArtDownloadTask(LastFmRequest request, String imagePath, Album album, ArrayList<Track> tracks) {
            this.request = request;
            this.imagePath = imagePath;
            this.album = album;
            this.tracks = tracks;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A null response returns false and writes nothing.
                Response response = request.execute();
                if (response != null) {
                    BufferedSource source = response.body().source();
                    BufferedSink sink = Okio.buffer(Okio.b(new File(imagePath)));
                    try {
                        sink.writeAll(source);
                        sink.flush();
                    } finally {
                        sink.close();
                        response.close();
                    }
                    return true;
                }
            } catch (IOException ex) {
                a_2.a("Failed to download album art");
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            // False, from a null response or an IOException, leaves the album unchanged.
            if (downloaded) {
                updateAlbumArt(imagePath, album, tracks);
            }
        }
    }
}
