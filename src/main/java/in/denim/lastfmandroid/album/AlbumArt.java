package in.denim.lastfmandroid.album;

import in.denim.lastfmandroid.ImageSize;

public final class AlbumArt implements AlbumData {

    /**
     * Keyed by ImageSize; the initial capacity equals the number of ImageSize constants.
     */
    private final android.support.v4.h.a_2<ImageSize, String> images;

    public AlbumArt() {
        images = new android.support.v4.h.a_2<>(ImageSize.values().length);
    }

    /**
     * Returns whatever is stored for this size by putImage.
     */
    public String getImage(ImageSize size) {
        return images.get(size);
    }

    public void putImage(ImageSize size, String url) {
        images.put(size, url);
    }

    @Override
    public String toString() {
        return "AlbumArt{" +
                "map=" + images +
                '}';
    }
}
