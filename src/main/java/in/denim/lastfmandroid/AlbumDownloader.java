/*
 * Builds Last.fm album requests, sends them on OkHttp's background threads and turns the JSON
 * answers into album records for an AlbumCallback. A downloader is made once through Builder;
 * fetchInfo and searchAlbum both start from createUrl, add their own parameters and go through
 * enqueue, which parses the body with readAlbum or readResults and hands the outcome to deliver.
 * Every outcome reaches the listener on the main thread, as onSuccess with data or as onError when
 * data stayed null. downloadAlbumArt instead runs synchronously on the caller's thread and reuses
 * the same static client.
 */
package in.denim.lastfmandroid;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.denim.lastfmandroid.album.Album;
import in.denim.lastfmandroid.album.AlbumArt;
import in.denim.lastfmandroid.album.AlbumData;
import in.denim.lastfmandroid.album.AlbumResults;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Album calls of the Last.fm web API. The base url and the API key are read from the system
 * properties "lastfm.base_url" and "lastfm.api_key".
 */
public final class AlbumDownloader implements LastFmClient {
    private static final String TAG = "AlbumDownloader";
    /**
     * One client is shared by every downloader, so all requests use the same OkHttp connection
     * pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private String album;
    private String artist;
    private int limit;
    private AlbumCallback listener;
    private AlbumArt images;
    private ImageSize imageSize;

    /**
     * Copies the builder's values as they are, with no checks, so unset strings stay null and an
     * unset limit stays 0.
     */
    private AlbumDownloader(Builder builder) {
        this.album = builder.album;
        this.artist = builder.artist;
        this.limit = builder.limit;
        this.listener = builder.listener;
        this.images = builder.images;
        this.imageSize = builder.imageSize;
    }

    private HttpUrl.Builder createUrl(String method) {
        // The system properties are read on each call, so changing them affects the next request
        // without a new downloader. Every request carries method, api_key and format=json ahead of
        // the call's own parameters.
        return HttpUrl.parse(System.getProperty("lastfm.base_url", "https://ws.audioscrobbler.com/2.0/"))
                .newBuilder()
                .addQueryParameter("method", method)
                .addQueryParameter("api_key", System.getProperty("lastfm.api_key", ""))
                .addQueryParameter("format", "json");
    }

    /**
     * album.getInfo for the album and artist set. The listener gets an {@link Album}.
     */
    public void fetchInfo() {
        HttpUrl url = createUrl("album.getinfo")
                .addQueryParameter("artist", artist)
                .addQueryParameter("album", album)
                .build();
        enqueue(url, false);
    }

    /**
     * album.search for the album name set, with at most limit results (0 leaves the server's
     * default). The listener gets {@link AlbumResults}.
     */
    public void searchAlbum() {
        HttpUrl.Builder url = createUrl("album.search")
                .addQueryParameter("album", album);
        if (limit > 0) {
            url.addQueryParameter("limit", String.valueOf(limit));
        }
        // The true flag tells enqueue to read a "results" object instead of an "album" object.
        enqueue(url.build(), true);
    }

    /**
     * Blocking GET of the image of the chosen size from the images set.
     */
    @Override
    public Response downloadAlbumArt() throws IOException {
        String url = images.getImageUrl(imageSize);
        // Null comes back both when no image of the chosen size was stored and when its url is
        // empty, so callers must handle null apart from an IOException.
        if (url == null || url.isEmpty()) {
            return null;
        }
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    private void enqueue(HttpUrl url, final boolean search) {
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, which is
        // why deliver moves the result to the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request failed", e);
                deliver(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays null on every failure path, so the single deliver call at the end covers
                // success, a Last.fm error, an unreadable body and an empty search.
                AlbumData data = null;
                try {
                    // The answer is judged by its JSON body alone; a Last.fm error is recognised
                    // by its "error" key, logged with its message, and leaves data null.
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.has("error")) {
                        Log.e(TAG, "Last.fm error " + json.optInt("error") + ": "
                                + json.optString("message"));
                    } else if (search) {
                        data = readResults(json.getJSONObject("results"));
                    } else {
                        data = readAlbum(json.getJSONObject("album"));
                    }
                } catch (JSONException | IOException e) {
                    Log.e(TAG, "Unreadable answer", e);
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // throws; the parsed data no longer needs the response.
                    response.close();
                }
                deliver(data);
            }
        });
    }

    private void deliver(final AlbumData data) {
        if (listener == null) {
            return;
        }
        // A new Handler on the main looper is made for each result, and the listener is called
        // when the Runnable runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onError();
                } else {
                    listener.onSuccess(data);
                }
            }
        });
    }

    /**
     * An empty match list counts as no result.
     */
    private static AlbumResults readResults(JSONObject results) throws JSONException {
        ArrayList<Album> albums = new ArrayList<>();
        // A missing "albummatches" throws JSONException, which enqueue turns into onError; a
        // missing or non-array "album" only yields an empty list.
        JSONArray matches = results.getJSONObject("albummatches").optJSONArray("album");
        if (matches != null) {
            for (int i = 0; i < matches.length(); i++) {
                // Each match goes through the same reader as album.getInfo, so search hits carry
                // name, artist and art too.
                albums.add(readAlbum(matches.getJSONObject(i)));
            }
        }
        return albums.isEmpty() ? null : new AlbumResults(albums);
    }

    /**
     * The API gives no release year, so the year is 0.
     */
    private static Album readAlbum(JSONObject album) throws JSONException {
        AlbumArt art = new AlbumArt();
        JSONArray images = album.optJSONArray("image");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                // optString gives "" for a missing size, which falls to the default branch; only
                // sizes toImageSize knows are kept, so "small" is dropped.
                ImageSize size = toImageSize(image.optString("size"));
                if (size != null) {
                    art.putImage(size, image.optString("#text"));
                }
            }
        }
        // A missing name or artist becomes "" through optString instead of failing the whole
        // answer.
        return new Album(album.optString("name"), album.optString("artist"), 0, art);
    }

    private static ImageSize toImageSize(String size) {
        switch (size) {
            case "medium":
                return ImageSize.MEDIUM;
            case "large":
                return ImageSize.LARGE;
            case "extralarge":
                return ImageSize.EXTRA_LARGE;
            case "mega":
                return ImageSize.MEGA;
            default:
                return null;
        }
    }

    /**
     * Collects the settings of one downloader; each setter returns the builder so calls chain.
     * fetchInfo uses album and artist, searchAlbum album and limit, downloadAlbumArt images and
     * imageSize, and the two requests report to the listener.
     */
    public static final class Builder {
        private String album;
        private String artist;
        private int limit;
        private AlbumCallback listener;
        private AlbumArt images;
        private ImageSize imageSize;

        public Builder() {
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setListener(AlbumCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setImages(AlbumArt images) {
            this.images = images;
            return this;
        }

        public Builder setImageSize(ImageSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public AlbumDownloader build() {
            return new AlbumDownloader(this);
        }
    }
}
