package in.denim.lastfmandroid;

import java.io.IOException;

import okhttp3.Response;

public interface LastFmClient {
    /**
     * Blocks until the answer arrives, so it must run off the main thread. Gives null when there
     * is no image to download.
     */
    Response downloadAlbumArt() throws IOException;
}
