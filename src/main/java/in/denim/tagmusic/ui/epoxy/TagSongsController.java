/*
 * Fills a dialog's list with one TagModelBuilder row per TagResult and, on a tap, closes the
 * dialog and posts the chosen result as a sticky ItunesSource event. The constructor loads both
 * album drawables once, shares them across all rows and builds the rows.
 */
package in.denim.tagmusic.ui.epoxy;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.ItunesSource;
import in.denim.tagmusic.javaitunes.TagResult;

import java.util.ArrayList;

public class TagSongsController extends ModelListController {

    private MaterialDialog dialog;
    private ArrayList<TagResult> songs;
    private final Drawable darkAlbumDrawable;
    private final Drawable lightAlbumDrawable;

    public TagSongsController(ArrayList<TagResult> results, MaterialDialog dialog) {
        this.songs = results;
        this.dialog = dialog;
        // Requires a dialog with a custom view; its context supplies the resources.
        Context context = dialog.getCustomView().getContext();
        darkAlbumDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_album_dark, null);
        lightAlbumDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_album_light, null);

        rebuildModels();
    }

    /**
     * Field initializers run before the constructor body, so listener is already set when
     * rebuildModels reads it.
     */
    private TagModel.TagClickListener listener = new TagModel.TagClickListener() {
        @Override
        public void onTagClick(TagModel model, TagResult result) {
            if (dialog != null)
                dialog.cancel();
            // Publish the chosen result on the event bus.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ItunesSource(result));
        }
    };

    private void rebuildModels() {
        // Clearing first keeps a repeated rebuild from duplicating rows.
        clearModels();
        for (int i = 0; i < songs.size(); i++) {
            addModel(new TagModelBuilder()
                    .setTagResult(songs.get(i))
                    .setModelClickListener(listener)
                    .setPhAlbumDark(darkAlbumDrawable)
                    .setPhAlbumLight(lightAlbumDrawable)
            );
        }

    }

}
