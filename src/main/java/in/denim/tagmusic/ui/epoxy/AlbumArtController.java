/*
 * Shows a list of album search results and, when one is tapped, closes the hosting dialog, looks
 * the album up through AlbumDownloader and opens a second dialog previewing its large cover art.
 * The constructor takes its Context from the dialog's custom view and builds both theme
 * placeholders before calling buildModels, so that view must already exist. Every row model shares
 * the same click listener and placeholder drawables. Confirming the preview posts a sticky
 * AlbumTagInfo event on the default EventBus and cancels any Picasso load still carrying the
 * preview tag.
 */
package in.denim.tagmusic.ui.epoxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import in.denim.lastfmandroid.AlbumCallback;
import in.denim.lastfmandroid.ImageSize;
import in.denim.lastfmandroid.album.Album;
import in.denim.lastfmandroid.album.AlbumData;
import in.denim.lastfmandroid.AlbumDownloader;
import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumTagInfo;
import in.denim.tagmusic.ui.ThemeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumArtController extends ModelListController {

    /**
     * Read only by buildModels, which runs once from the constructor, so later changes to this
     * list do not reach the rows.
     */
    private ArrayList<Album> albums;

    /**
     * Picasso request tag set on the preview load and passed to cancelTag in the confirm callback;
     * both places must use this same value.
     */
    private final String albumArtPreviewTag = "in.denim.tagmusic.ui.adapter.picasso.ALBUM_ART_PREVIEW";
    /**
     * Held weakly so a pending album lookup does not keep the dialog's Context alive; each
     * callback re-reads it and can get null.
     */
    private WeakReference<Context> contextRef;
    private MaterialDialog dialog;
    private final Drawable placeholderDark;
    private final Drawable placeholderLight;

    public AlbumArtController(ArrayList<Album> albums, MaterialDialog dialog) {
        this.albums = albums;
        this.dialog = dialog;

        // getCustomView() is dereferenced here, so the dialog must have been built with a custom
        // view before this controller is created.
        contextRef = new WeakReference<>(dialog.getCustomView().getContext());

        placeholderDark = android.support.graphics.drawable.VectorDrawableCompat.create(contextRef.get().getResources(), R.drawable.ic_album_dark, null);
        placeholderLight = android.support.graphics.drawable.VectorDrawableCompat.create(contextRef.get().getResources(), R.drawable.ic_album_light, null);

        buildModels();
    }

    /**
     * One listener instance shared by every row model built in buildModels.
     */
    private AlbumResultModel.AlbumResultListener clickListener = new AlbumResultModel.AlbumResultListener() {
        @Override
        public void onAlbumClick(AlbumResultModel model, Album album) {
            // The result list is dismissed before the lookup starts, so the preview dialog or the
            // error toast appears on its own.
            dialog.dismiss();
            new AlbumDownloader.Builder()
                    .setAlbum(album.getAlbumName())
                    .setArtist(album.getArtist())
                    .setListener(new AlbumCallback() {
                        @Override
                        public void onSuccess(AlbumData album) {
                            // The AlbumData result is cast to Album; if the Context has been
                            // collected by now, showAlbumArtPreview receives null and returns
                            // without showing anything.
                            showAlbumArtPreview((Album) album, contextRef.get());
                        }

                        @Override
                        public void onError() {
                            // Shown for any lookup failure, with no retry.
                            Toast.makeText(contextRef.get(), "Album art not found :(", Toast.LENGTH_SHORT).show();
                        }
                    }).build()
                    .fetchInfo();
        }
    };

    /**
     * Returns at once on a null Context; an empty LARGE image URL shows a toast instead of the
     * dialog.
     */
    private void showAlbumArtPreview(final Album album, Context context) {
        if (context == null)
            return;

        // The URL is dereferenced directly, so getAlbumArt() and the returned string must be
        // non-null on this path.
        String albumArtUrl = album.getAlbumArt().getImageUrl(ImageSize.LARGE);
        if (albumArtUrl.isEmpty()) {
            Toast.makeText(context, R.string.link_not_found, Toast.LENGTH_SHORT).show();
        } else {
            MaterialDialog.Builder dataDialog = new MaterialDialog.Builder(context)
                    .title(R.string.set_album_art_title)
                    .positiveText(R.string.set)
                    .negativeText(android.R.string.cancel)
                    .customView(R.layout.dialog_album_tags, false)
                    .buttonsGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                    .titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            // The chosen album is wrapped in an AlbumTagInfo and posted as a
                            // sticky event, so a subscriber that registers afterwards still
                            // receives it; the preview image load is then cancelled by its tag.
                            AlbumTagInfo albumTagInfo = new AlbumTagInfo(111);
                            albumTagInfo.setAlbum(album);
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(albumTagInfo);
                            Picasso.with(dialog.getContext()).cancelTag(albumArtPreviewTag);
                        }
                    });
            MaterialDialog dialog;
            // If showing the dialog throws, the preview is abandoned silently and none of its
            // views are touched.
            try {
                dialog = dataDialog.show();
            } catch (Exception e) {
                return;
            }
            // Views are looked up only after show(), once the custom layout is in place.
            View view = dialog.getCustomView();

            ImageView ivAlbumArt = ButterKnife.findById(view, R.id.iv_album_art);
            TextView tvAlbumName = ButterKnife.findById(view, R.id.tv_album_name);
            TextView tvArtist = ButterKnife.findById(view, R.id.tv_sec_title);

            tvAlbumName.setText(album.getAlbumName());
            tvArtist.setText(album.getArtist());

            // NO_STORE keeps the preview image out of Picasso's disk cache, and the tag lets the
            // confirm callback cancel this request; the placeholder is picked by the theme at load
            // time.
            Picasso.with(context)
                    .load(albumArtUrl)
                    .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_STORE)
                    .tag(albumArtPreviewTag)
                    .placeholder(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .into(ivAlbumArt);
        }
    }

    /**
     * Clears existing models, then adds one row per album in list order, each with the shared
     * listener and both placeholders; an empty list leaves no rows.
     */
    private void buildModels() {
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
