/*
 * Decodes the cover art embedded in one audio file into a small bitmap off the main thread, caches
 * it under the file path and reports it to an ArtworkCallback. loadArtwork first measures the
 * image, then chooses a sample size and decodes it, and deliverResult reports the result on the UI
 * thread.
 */
package in.denim.tagmusic.data.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import timber.log.Timber;

import in.denim.tagmusic.util.TagUtils;
import in.denim.tagmusic.util.UiUtils;

import org.jaudiotagger.tag.images.Artwork;

public final class ArtworkLoadTask extends AsyncTask<String, Void, Bitmap> {

    private ArtworkCallback callback;
    private LruCache<String, Bitmap> cache;


    public ArtworkLoadTask(ArtworkCallback callback, LruCache<String, Bitmap> cache) {
        this.callback = callback;
        this.cache = cache;
    }

    /**
     * Returns the largest power of two that keeps both halves at or above a 40dp target. If 40dp
     * is 120px and the image is 1000x1000, the halves are 500. The loop goes to 2, then 4, then 8
     * (500/4 = 125), and stops at 500/8 = 62, so it returns 8 and the decode is 125x125.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {

        final int heights = options.outHeight;
        final int widths = options.outWidth;
        Timber.d("Out height: %d \nOut width: %d", heights, widths);

        int desiredWidth = UiUtils.dpToPx(40);
        int desiredHeight = UiUtils.dpToPx(40);
        int sampleSize = 1;

        // Images no larger than the target on both sides keep a sample size of 1.
        if (heights > desiredHeight || widths > desiredWidth) {

            final int halfHeight = heights / 2;
            final int halfWidth = widths / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) >= desiredHeight
                    && (halfWidth / sampleSize) >= desiredWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    protected Bitmap loadArtwork(String... paths) {

        Bitmap bmp = null;
        // Only the first path is used, both as the file to read and as the cache key.
        String key = paths[0];
        //Try to load artwork from file (with jaudiotagger)
        Artwork art = TagUtils.getArtwork(key);
        if (art != null) {
            byte[] data = art.getBinaryData();
            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass fills only outWidth and outHeight and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inSampleSize = calculateSampleSize(options);
                options.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                // Bytes that cannot be decoded give null, which is not cached.
                if (bmp != null) {
                    cache.put(key, bmp);
                }

            }
        }

        return bmp;
    }

    protected void deliverResult(Bitmap result) {
        if (result == null) {
            // Null covers three cases: no artwork, no binary data or a failed decode.
            callback.onArtworkUnavailable();
        } else {
            callback.onArtworkLoaded(result);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadArtwork(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }

    public interface ArtworkCallback {
        void onArtworkLoaded(Bitmap result);

        void onArtworkUnavailable();
    }

}
