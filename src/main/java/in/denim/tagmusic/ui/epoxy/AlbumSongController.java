/*
 * Builds the song list for an album screen: a songs header followed by one row per song, all
 * sharing one click listener. Tapping a row opens SongEditorActivity for that song, and the
 * overflow button opens a popup with playlist, details, share and delete actions, with the remove
 * entry hidden. Deleting goes through the SongActions singleton with a callback that drops the row
 * only on success. Diffing is enabled in the constructor before the first models are added, and
 * setSongs swaps the list and rebuilds through the same path.
 */
package in.denim.tagmusic.ui.epoxy;

import android.app.Activity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.activity.SongEditorActivity;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.SongActions;
import in.denim.tagmusic.util.UiUtils;

import java.util.ArrayList;

public class AlbumSongController extends ModelListController {

    private ArrayList<Song> songs;
    /**
     * Used to launch the song editor and held for the controller's lifetime.
     */
    private Activity activity;

    public AlbumSongController(Activity activity, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
        // Enabled before the first models are added, so every later rebuild is diffed against the
        // previous set.
        enableDiffing();

        addModels();
    }

    /**
     * Shared by every song row; the clicked model and its song come in as arguments.
     */
    private AlbumSongModel.AlbumSongListener clickListener = new AlbumSongModel.AlbumSongListener() {
        @Override
        public void onSongClick(AlbumSongModel albumSongModel, final Song song) {
            Log.d("AlbumSongAdapter", "onAlbumSongModelClick() called with: albumSongModel = [" + albumSongModel + "], song = [" + song + "]");
            SongEditorActivity.start(activity, song);
        }

        @Override
        public void onOverflowClick(final View v, final AlbumSongModel albumSongModel, final Song song) {
            Log.d("AlbumSongAdapter", "onOverflowClickListener() called with: v = [" + v + "], albumSongModel = [" + albumSongModel + "], song = [" + song + "]");

            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            popupMenu.getMenuInflater().inflate(R.menu.popup_genre_song, popupMenu.getMenu());

            // The shared popup menu resource has a remove entry, which is hidden for album songs.
            popupMenu.getMenu().findItem(R.id.action_remove).setVisible(false);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_add_to_playlist:
                            SongActions.getInstance().addToPlaylist(v, song);
                            break;
                        case R.id.action_song_details:
                            DialogFactory.showSongDetails(v, song.getId(), song.getPath());
                            break;
                        case R.id.action_share:
                            UiUtils.shareSong(v.getContext(), song.getPath());
                            break;
                        // The callback is set on the singleton before deleteSong runs; only a
                        // successful result removes this row. Control then falls into default,
                        // which just breaks.
                        case R.id.action_delete:
                            SongActions.getInstance().setCallback(new SongActions.ActionCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        removeModel(albumSongModel);
                                    }
                                }
                            }).deleteSong(song, v.getContext());
                        default:
                            break;
                    }

                    // Returning false reports the click as not consumed.
                    return false;
                }
            });

            popupMenu.show();

        }
    };

    private void addHeader() {
        addModel(new HeaderModelBuilder().setHeaderText(R.string.songs));
    }

    /**
     * With an empty list neither the header nor any rows are added.
     */
    private void addModels() {
        clearModels();

        if (songs.size() > 0) {
            addHeader();

            for (int i = 0; i < songs.size(); i++) {
                addModel(new AlbumSongModelBuilder().setSong(songs.get(i)).setClickListener(clickListener));
            }
        }
    }

    /**
     * songs must be non-null; the new list is rebuilt into models at once.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        rebuildModels();
    }

    /**
     * Edits the model list directly, then notifyModelsChanged lets the diff work out insertions
     * and removals. The loop runs even with no songs, but then adds nothing, so an empty list
     * gives no header and no rows, as in addModels.
     */
    public void rebuildModels() {
        models.clear();
        if (songs.size() > 0) {
            addHeader();
        }

        for (int i = 0; i < songs.size(); i++) {
            AlbumSongModelBuilder model = new AlbumSongModelBuilder().setSong(songs.get(i))
                    .setClickListener(clickListener);
            models.add(model);
        }

        notifyModelsChanged();
    }

}
