package in.denim.tagmusic.ui.epoxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.s;

import in.denim.lastfmandroid.AlbumCallback;
import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.Album;
import in.denim.lastfmandroid.album.AlbumData;
import in.denim.lastfmandroid.download.AlbumDownloaderBuilder;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumTagInfo;
import in.denim.tagmusic.ui.ThemeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lists album search results. Choosing one fetches that album's data and offers its art in a
 * preview dialog.
 */
public class AlbumArtController extends ModelListController {

    private ArrayList<Album> albums;

    private final String albumArtPreviewTag = "in.denim.tagmusic.ui.adapter.picasso.ALBUM_ART_PREVIEW";
    private WeakReference<Context> contextRef;
    private MaterialDialog dialog;
    private final Drawable placeholderDark;
    private final Drawable placeholderLight;

    public AlbumArtController(ArrayList<Album> albums, MaterialDialog dialog) {
        this.albums = albums;
        this.dialog = dialog;

        // Only a weak reference is kept, and later callbacks read it again and may find it
        // cleared. The dialog's view must already exist here, since the context comes from it.
        contextRef = new WeakReference<>(dialog.h().getContext());

        // Both placeholders are loaded once and shared by every row and by the preview.
        placeholderDark = android.support.a.a.g.a(contextRef.get().getResources(), R.drawable.ic_album_dark, null);
        placeholderLight = android.support.a.a.g.a(contextRef.get().getResources(), R.drawable.ic_album_light, null);

        // clickListener is a field initializer, so it is already set when this runs, even though
        // it is declared below.
        buildModels();
    }

    private AlbumResultModel.AlbumResultListener clickListener = new AlbumResultModel.AlbumResultListener() {
        @Override
        public void onAlbumClick(AlbumResultModel model, Album album) {
            // The results dialog is dismissed before the fetch starts. Any result is shown in a
            // new dialog.
            dialog.dismiss();
            new AlbumDownloaderBuilder()
                    .setAlbum(album.getAlbumName())
                    .setArtist(album.getArtist())
                    .setListener(new AlbumCallback() {
                        @Override
                        public void onSuccess(AlbumData album) {
                            // The fetched data is cast to Album, so this callback expects an Album
                            // instance.
                            showAlbumArtPreview((Album) album, contextRef.get());
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(contextRef.get(), "Album art not found :(", Toast.LENGTH_SHORT).show();
                        }
                    }).build()
                    .fetchInfo();
        }
    };

    private void showAlbumArtPreview(final Album album, Context context) {
        // The context is null if it was collected before the fetch returned. Nothing is shown
        // then.
        if (context == null)
            return;

        String albumArtUrl = album.getAlbumArt().getUrl(ImageSize.LARGE);
        // An empty URL shows link_not_found instead of a dialog.
        if (albumArtUrl.isEmpty()) {
            Toast.makeText(context, R.string.link_not_found, Toast.LENGTH_SHORT).show();
        } else {
            MaterialDialog.a_2 dataDialog = new MaterialDialog.a_2(context)
                    .a(R.string.set_album_art_title)
                    .c(R.string.set)
                    .e(android.R.string.cancel)
                    .a(R.layout.dialog_album_tags, false)
                    .c(com.afollestad.materialdialogs.e.CENTER)
                    .a(com.afollestad.materialdialogs.e.CENTER)
                    .a(new MaterialDialog.j() {
                        @Override
                        public void a(MaterialDialog dialog, com.afollestad.materialdialogs.b_2 which) {
                            AlbumTagInfo albumTagInfo = new AlbumTagInfo(111);
                            albumTagInfo.setAlbum(album);
                            org.greenrobot.eventbus.c.a().c(albumTagInfo);
                            // Uses the same tag as the preview image load below.
                            s.a(dialog.getContext()).a((Object) albumArtPreviewTag);
                        }
                    });
            // This local shadows the dialog field, which still refers to the dismissed results
            // dialog.
            MaterialDialog dialog;
            // If the dialog cannot be built, the method returns without showing anything or
            // starting the image load.
            try {
                dialog = dataDialog.c();
            } catch (Exception e) {
                return;
            }
            View view = dialog.h();

            ImageView ivAlbumArt = ButterKnife.findById(view, R.id.iv_album_art);
            TextView tvFileName = ButterKnife.findById(view, R.id.tv_album_name);
            TextView tvFileSize = ButterKnife.findById(view, R.id.tv_sec_title);

            tvFileName.setText(album.getAlbumName());
            tvFileSize.setText(album.getArtist());

            s.a(context)
                    .a(albumArtUrl)
                    .a(com.squareup.picasso.p.NO_STORE, new com.squareup.picasso.p[0])
                    .a((Object) albumArtPreviewTag)
                    .a(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .a(ivAlbumArt);
        }
    }

    private void buildModels() {
        // Cleared first so a repeat call does not duplicate rows. An empty list yields no rows.
        clearModels();

        for (int i = 0; i < albums.size(); i++) {
            addModel(new AlbumResultModelBuilder()
                    .setAlbum(albums.get(i))
                    .setClickListener(clickListener)
                    .setPlaceholderDark(placeholderDark)
                    .setPlaceholderLight(placeholderLight)
            );

        }
    }
}
