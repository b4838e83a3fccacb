/*
 * Song actions offered from list popup menus, each run through a MaterialDialog: deleting a song's
 * file after confirmation, and adding a song to an existing or newly created playlist. One shared
 * instance holds the callback for the next delete, so callers call setCallback and then
 * deleteSong. The callback is read when the dialog is built, so a later setCallback does not
 * change a dialog already showing. Playlist additions report only through snackbars on the passed
 * view. The create-playlist dialog is reached from the neutral button of the playlist picker.
 */
package in.denim.tagmusic.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Playlist;
import in.denim.tagmusic.data.model2.Song;

import java.io.File;
import java.util.ArrayList;

/**
 * Song actions shared by the lists' popup menus.
 */
public final class SongActions {

    /**
     * Created lazily by getInstance and then kept, so the callback field is shared by every caller
     * that goes through getInstance.
     */
    private static SongActions instance;

    /**
     * Never cleared after use, so a deleteSong with no setCallback before it reports to whatever
     * callback was set last, or to none.
     */
    private ActionCallback callback;

    public interface ActionCallback {
        /**
         * @param success true when the action was confirmed and done.
         */
        void onResult(boolean success);
    }

    public static SongActions getInstance() {
        if (instance == null) {
            instance = new SongActions();
        }
        return instance;
    }

    /**
     * Sets the callback of the next action started on this instance.
     */
    public SongActions setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Asks for confirmation, then deletes the song's file. The callback set before this call
     * learns whether the file was deleted.
     */
    public void deleteSong(final Song song, final Context context) {
        // Captured now so that the positive-button handler, which runs later, reports to the
        // callback in force when this dialog was opened.
        final ActionCallback resultCallback = callback;
        String songTitle = song.getSongTitle();
        // The title is HTML-escaped before Html.fromHtml, so characters such as < or & in a song
        // title show as text rather than being read as markup.
        new MaterialDialog.Builder(context)
                .title(R.string.delete_song)
                .content(Html.fromHtml(String.format(context.getString(R.string.delete_song_content),
                        songTitle != null ? TextUtils.htmlEncode(songTitle) : null)))
                .positiveText(R.string.delete)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button deletes; cancelling or dismissing the dialog
                        // calls no callback at all, so the caller hears nothing rather than false.
                        boolean success = FileUtils.deleteFile(context, new File(song.getPath()));
                        // With no callback set the file is still deleted and the result is
                        // dropped.
                        if (resultCallback != null) {
                            resultCallback.onResult(success);
                        }
                    }
                })
                .show();
    }

    /**
     * Lets the user pick a playlist, or create one, and adds the song to it. The result is shown
     * in a snackbar on the given view.
     */
    public void addToPlaylist(final View view, final Song song) {
        final Context context = view.getContext();
        final ArrayList<Playlist> playlists = MediaLibrary.getPlaylists(context);
        // names runs parallel to playlists, so the index which reported by the dialog picks the
        // same playlist in both; with no playlists the dialog shows no items and the neutral
        // button still offers to create one.
        final String[] names = new String[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            names[i] = playlists.get(i).getName();
        }
        new MaterialDialog.Builder(context)
                .title(R.string.add_playlist_title)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which,
                                            CharSequence text) {
                        // The snackbar names the playlist from names[which]; for example, picking
                        // index 1 of Road and Coast reports Coast.
                        boolean success = DataUpdater.addSongToPlaylist(context,
                                playlists.get(which).getId(), song.getId());
                        Snackbar.make(view, success
                                        ? String.format(context.getString(R.string.add_playlist_success), names[which])
                                        : context.getString(R.string.add_song_failed),
                                Snackbar.LENGTH_SHORT).show();
                    }
                })
                .neutralText(R.string.create_playlist_title)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Hands over to the name dialog; nothing from this picker is used further.
                        createPlaylistWithSong(view, song);
                    }
                })
                .show();
    }

    /**
     * Asks for a name, creates the playlist and then adds the song to it, showing either failure
     * or success as a snackbar on the kept view.
     */
    private void createPlaylistWithSong(final View view, final Song song) {
        final Context context = view.getContext();
        // The false passed to input disallows empty input, so the positive button cannot be used
        // until a name is typed.
        new MaterialDialog.Builder(context)
                .title(R.string.create_playlist_title)
                .positiveText(R.string.create)
                .negativeText(android.R.string.cancel)
                .input(context.getString(R.string.enter_name), "", false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                int playlistId = DataUpdater.createPlaylistId(context, input.toString());
                                // createPlaylistId reports failure as -1; the song is then not
                                // added and the method stops after the snackbar.
                                if (playlistId == -1) {
                                    Snackbar.make(view, R.string.create_playlist_failed,
                                            Snackbar.LENGTH_SHORT).show();
                                    return;
                                }
                                boolean success = DataUpdater.addSongToPlaylist(context, playlistId,
                                        song.getId());
                                // The snackbar names the new playlist with the text the user
                                // typed.
                                Snackbar.make(view, success
                                                ? String.format(context.getString(R.string.add_playlist_success), input)
                                                : context.getString(R.string.add_song_failed),
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        })
                .show();
    }
}
