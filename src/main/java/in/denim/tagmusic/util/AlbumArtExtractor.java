package in.denim.tagmusic.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.service.BatchTagService;
import in.denim.tagmusic.data.model2.Song;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jaudiotagger.tag.images.Artwork;

import timber.log.Timber;

public final class AlbumArtExtractor {

    /**
     * Makes the picture embedded in an audio file the album art of the album and shows it in the
     * view. The picture is taken from the file at path or, when path is null, from the first song
     * of the album that has one. It is saved as a hidden file in the pictures folder, which the
     * media library then points to.
     */
    public static void extract(ImageView imageView, int albumId, String path) {
        Context context = imageView.getContext();

        Artwork artwork = null;
        if (path != null) {
            artwork = TagUtils.getArtwork(path);
        } else {
            ArrayList<Song> songs = MediaLibrary.getAlbumTracks(context, albumId);
            for (int i = 0; i < songs.size() && artwork == null; i++) {
                artwork = TagUtils.getArtwork(songs.get(i).getPath());
            }
        }

        if (artwork == null || artwork.getBinaryData() == null) {
            Snackbar.make(imageView, R.string.no_embedded_art, Snackbar.LENGTH_SHORT).show();
            return;
        }

        String artPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "."
                + System.currentTimeMillis() + ".jpg";
        try {
            OutputStream out = FileUtils.openOutputStream(context, new File(artPath));
            out.write(artwork.getBinaryData());
            out.close();
        } catch (IOException e) {
            Timber.e(e, "Could not save album art %s", artPath);
            Snackbar.make(imageView, R.string.update_album_art_failed, Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (DataUpdater.updateAlbumArt(context, albumId, artPath)) {
            // Lists that show this album's art load it again.
            Picasso.with(context).invalidate(UiUtils.getAlbumArtUri(albumId));
            Picasso.with(context).load(new File(artPath)).into(imageView);
            Snackbar.make(imageView, R.string.update_album_art_success, Snackbar.LENGTH_SHORT).show();
            // Every song file of the album gets the picture embedded too.
            BatchTagService.start(context,
                    new Intent()
                            .putExtra("in.denim.tagmusic.data.service.FILEPATH", artPath)
                            .putExtra("in.denim.tagmusic.data.service.ALBUM_ID", albumId),
                    "in.denim.tagmusic.data.service.ACTION_TAG_ALBUM_ART");
        } else {
            Snackbar.make(imageView, R.string.update_album_art_failed, Snackbar.LENGTH_SHORT).show();
        }
    }
}
