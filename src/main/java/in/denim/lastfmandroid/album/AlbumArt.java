/*
 * Mutable map from image size to artwork URL, filled by putImage and read by getImageUrl, which
 * returns null for a size never stored.
 */
package in.denim.lastfmandroid.album;

import android.support.v4.util.ArrayMap;

import in.denim.lastfmandroid.ImageSize;

public final class AlbumArt implements AlbumData {

    private final ArrayMap<ImageSize, String> images;

    public AlbumArt() {
        // Capacity equals the number of sizes, so one URL per size fits without growing.
        images = new ArrayMap<>(ImageSize.values().length);
    }

    public String getImageUrl(ImageSize size) {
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
