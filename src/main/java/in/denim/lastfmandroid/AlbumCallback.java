package in.denim.lastfmandroid;

import in.denim.lastfmandroid.album.AlbumData;

/**
 * Both methods are called on the main thread.
 */
public interface AlbumCallback {
    /**
     * fetchInfo gives an {@link in.denim.lastfmandroid.album.Album}, searchAlbum gives
     * {@link in.denim.lastfmandroid.album.AlbumResults}.
     */
    void onSuccess(AlbumData data);

    /**
     * No cause is passed: the request failed, Last.fm answered with an error, or nothing matched.
     */
    void onError();
}
