/*
 * Shows the device's playlists in a selectable list and lets the user create, rename, clear,
 * delete, export and batch-delete them. The fragment owns the adapter and the action mode. A long
 * press starts the action mode; after that, taps toggle selection until the count drops to zero,
 * and the action-mode menu can delete the chosen rows or select all of them. Each change is
 * written through DataUpdater and then read back from MediaLibrary, either by loadPlaylists, which
 * swaps the adapter's list and toggles the empty view, or by assigning the list directly. Views
 * must be bound before the adapter is built and filled, because both steps use the bound fields.
 */
package in.denim.tagmusic.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Playlist;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.adapter.SelectableAdapter;
import in.denim.tagmusic.util.UiUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistFragment extends DoubleBackExitFragment {
    @BindView(R.id.rv_folders)
    RecyclerView rv;

    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;

    /**
     * Non-null only while the contextual bar is showing. The row click handlers use it to choose
     * between selecting a row and opening it, and onDestroyActionMode resets it.
     */
    private android.support.v7.view.ActionMode actionMode;
    /**
     * Created in setupRecyclerView. The options menu and action-mode callback use it without a
     * null check, so they depend on onCreateView having run first.
     */
    private PlaylistAdapter adapter;

    @OnClick(R.id.fab)
    void createPlaylist() {
        // Passing false to input disallows an empty name, so the create button cannot confirm
        // blank text.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.create_playlist_title)
                .positiveText(R.string.create)
                .negativeText(android.R.string.cancel)
                .input(getString(R.string.enter_name), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The list is reloaded in full only when DataUpdater reports success, so
                        // the new playlist appears as a row.
                        if (DataUpdater.createPlaylist(getActivity(), input.toString())) {
                            Snackbar.make(rv, R.string.create_playlist_success, Snackbar.LENGTH_SHORT).show();
                            loadPlaylists(true);
                        } else {
                            Snackbar.make(rv, R.string.create_playlist_failed, Snackbar.LENGTH_SHORT).show();
                        }

                    }
                })
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        // Binding must come first because setupRecyclerView and loadPlaylists use rv and the
        // empty-state views.
        ButterKnife.bind(this, rootView);
        setTitleAndSubtitle(getString(R.string.playlists), null);
        setHasOptionsMenu(true);

        setupRecyclerView(rootView);

        // Passing true forces notifyDataSetChanged, so the new adapter draws its first rows.
        loadPlaylists(true);
        return rootView;
    }

    /**
     * As a sticky subscriber on the main thread, this method also receives a matching event that
     * was posted earlier, at the time of registration. Only SongTagEvent instances show the
     * success message; any other TagEvent is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent event) {
        if (event == null || !(event instanceof SongTagEvent))
            return;

        UiUtils.showSnackbar(rv, getString(R.string.update_tags_success));
        // Removing the stored sticky copy keeps the same success message from being delivered
        // again when a subscriber next registers.
        SongTagEvent stickyEvent = org.greenrobot.eventbus.EventBus.
                getDefault().getStickyEvent(SongTagEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete-empty item is handled here. Any other item goes to the parent, and its
        // result is returned as is.
        boolean isOptionItemSelected = true;
        switch (item.getItemId()) {
            case R.id.action_delete_empty_playlists:
                adapter.confirmDeleteEmptyPlaylists();
                break;
            default:
                isOptionItemSelected = super.onOptionsItemSelected(item);
                break;
        }

        return isOptionItemSelected;
    }

    /**
     * Drives the contextual bar that a long press on a row starts.
     */
    private android.support.v7.view.ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_playlist, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed here.
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Selected positions are read once, when the item is tapped. The delete dialog uses
            // this same array later, after the action mode has ended and its selections have been
            // cleared.
            final int[] selected = adapter.getSelectedItems();
            boolean isItemSelected = false;

            switch (item.getItemId()) {
                case R.id.action_delete:
                    // The dialog is shown and the action mode finished right away, so the
                    // highlight disappears before the user confirms. The chosen positions survive
                    // only in the captured array.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.delete_playlists_title)
                            .content(String.format(getString(R.string.delete_playlists_content), selected.length))
                            .positiveText(R.string.delete)
                            .negativeText(android.R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    // Positions are turned into ids against the list as it stood
                                    // before any deletion, and the list is reloaded only after the
                                    // loop. For example, a selection of {0, 2} deletes the
                                    // playlists in the first and third rows.
                                    for (int i = 0; i < selected.length; i++) {
                                        int playlistId = adapter.getPlaylists().get(selected[i]).getId();
                                        DataUpdater.deletePlaylist(getActivity(), playlistId);
                                    }
                                    loadPlaylists(true);
                                    updateEmptyState(adapter.getPlaylists().size() == 0);
                                    Snackbar.make(rv, String.format(getString(R.string.delete_playlists_success), selected.length),
                                            Snackbar.LENGTH_SHORT).show();
                                }
                            })
                            .show();
                    actionMode.finish();
                    isItemSelected = true;
                    break;

                case R.id.action_select_all:
                    // Clearing first makes every toggle a select. Toggling alone would deselect
                    // rows already chosen: with row 1 of three already selected, the result would
                    // be rows 0 and 2.
                    adapter.clearSelections();
                    int sizeOfPlaylist = adapter.playlists.size();
                    for (int i = 0; i < sizeOfPlaylist; i++) {
                        adapter.toggleSelection(i);
                        adapter.notifyItemChanged(i);
                        // The title is refreshed on each pass and ends showing the full number of
                        // playlists.
                        actionMode.setTitle(String.format(getString(R.string.items_selected), adapter.getSelectedItemCount()));
                    }
                    isItemSelected = true;

            }
            return isItemSelected;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // With actionMode null again, taps open playlists instead of selecting them. Clearing
            // selections removes the highlight state.
            actionMode = null;
            adapter.clearSelections();
        }
    };


    private void setupRecyclerView(View rootView) {

        adapter = new PlaylistAdapter();
        rv.setAdapter(adapter);
        // Declares that adapter content changes do not change the RecyclerView's own size.
        rv.setHasFixedSize(true);

        // Adds a fast-scroll bar that is 4 dp thick, never hides and uses the accent color. Its
        // alphabet indicator takes letters from getCharacterForElement.
        DragScrollBar fastScroller = new DragScrollBar(getActivity(), rv, false);
        fastScroller.setBarThickness(UiUtils.dpToPx(4));
        fastScroller.setAutoHide(false);
        int accentColor = UiUtils.getThemeColor(getActivity(), R.attr.colorAccent);
        fastScroller.setHandleColor(accentColor);

        fastScroller.setIndicator(new AlphabetIndicator(rootView.getContext()), true);

    }

    /**
     * Queries MediaLibrary afresh on every call. With true the adapter redraws everything. With
     * false it only swaps the list, and the caller must send a narrower notice such as
     * notifyItemChanged or notifyItemRemoved.
     */
    private void loadPlaylists(boolean isCompleteReload) {
        ArrayList<Playlist> playlists =
                MediaLibrary.getPlaylists(getActivity());
        adapter.setPlaylists(playlists, isCompleteReload);
        updateEmptyState(playlists.size() == 0);
    }

    private void updateEmptyState(boolean isListEmpty) {
        // Only visibility depends on the argument. The icon and text are the same for every call.
        emptyView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
        ivEmpty.setImageResource(R.drawable.ic_playlist_grey);
        tvEmpty.setText(R.string.no_playlist);
    }

    /**
     * Selection state and its queries come from SelectableAdapter, and INameableAdapter supplies
     * the fast-scroll letter. The playlists field stays null until the first setPlaylists call.
     */
    class PlaylistAdapter extends SelectableAdapter<PlaylistAdapter.PlaylistViewHolder>
            implements INameableAdapter {

        private ArrayList<Playlist> playlists;

        PlaylistAdapter() {
            // Stable ids come from getItemId, which returns the playlist id, so rows can be
            // matched across reloads.
            setHasStableIds(true);
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_double, parent, false);
            PlaylistViewHolder viewHolder = new PlaylistViewHolder(v);
            // Listeners are attached once per holder. They read the row's current position at
            // click time through getAdapterPosition instead of using a position fixed at bind
            // time.
            bindClickListeners(viewHolder);
            return viewHolder;
        }

        private void bindClickListeners(final PlaylistViewHolder holder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = holder.getAdapterPosition();
                    // In action mode a tap toggles the row. Deselecting the last row finishes the
                    // action mode, which runs onDestroyActionMode.
                    if (actionMode != null) {
                        toggleSelection(position);
                        actionMode.setTitle(String.format(getString(R.string.items_selected), getSelectedItemCount()));
                        if (getSelectedItemCount() == 0) {
                            actionMode.finish();
                        }

                    } else {
                        // Outside action mode, an empty playlist only shows a message instead of
                        // opening its song list.
                        Playlist playlist = playlists.get(position);
                        if (playlist.getSongCount() == 0) {
                            Snackbar.make(rv, R.string.empty_playlist, Snackbar.LENGTH_SHORT).show();
                        } else {
                            PlaylistSongFragment.show(getActivity(), playlist);
                        }
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final int position = holder.getAdapterPosition();
                    // A long press starts action mode only when none is active; during action mode
                    // it changes nothing. Returning true consumes the press, so the normal click
                    // does not fire as well.
                    if (actionMode == null) {
                        actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                        toggleSelection(position);
                        actionMode.setTitle(String.format(getString(R.string.items_selected), getSelectedItemCount()));
                    }
                    return true;
                }
            });

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = holder.getAdapterPosition();
                    // The playlist and position are captured when the popup opens, and every menu
                    // action uses these values.
                    final Playlist playlist = playlists.get(position);

                    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_playlist, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            boolean isOnMenuItemClicked = true;
                            switch (menuItem.getItemId()) {
                                case R.id.action_delete:
                                    deletePlaylist(playlist, position);
                                    break;
                                case R.id.action_rename:
                                    renamePlaylist(playlist, position);
                                    break;
                                case R.id.action_clear:
                                    clearPlaylist(playlist, position);
                                    break;
                                case R.id.action_save_playlist:
                                    exportPlaylist(playlist);
                                    break;
                                default:
                                    isOnMenuItemClicked = false;
                            }

                            return isOnMenuItemClicked;
                        }
                    });
                    popupMenu.show();


                }
            });
        }

        // Writes the playlist as an M3U file into Music/Playlists
        private void exportPlaylist(Playlist playlist) {

            // Each song adds two lines after the header. For example, a song of 3000 ms
            // produces "#EXTINF:3,Artist - Title" followed by its path. An empty playlist writes
            // only "#EXTM3U".
            StringBuilder m3uString = new StringBuilder();
            m3uString.append("#EXTM3U");
            int playlistId = playlist.getId();
            ArrayList<Song> playlistSongs = MediaLibrary.getPlaylistSongs(getActivity(), playlistId);
            for (int i = 0; i < playlistSongs.size(); i++) {
                Song song = playlistSongs.get(i);
                m3uString.append("\n");
                // Integer division truncates the duration, so a 3999 ms song writes 3 seconds.
                m3uString.append("#EXTINF:")
                        .append(song.getDuration() / 1000).append(",")
                        .append(song.getArtist()).append(" - ")
                        .append(song.getSongTitle())
                        .append("\n")
                        .append(song.getPath());
            }

            try {
                // The Playlists folder and any missing parents are created when absent. If the
                // folder still cannot be used, the FileWriter below throws and the failure message
                // is shown.
                File rootDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + File.separator + "Playlists");
                if (!rootDirectory.exists()) {
                    rootDirectory.mkdirs();
                }

                // The file is named after the playlist, and an existing file with that name is
                // overwritten. The child path with a leading separator still resolves inside
                // rootDirectory.
                File finalLocation = new File(rootDirectory, File.separator + playlist.getName() + ".m3u");
                FileWriter fileWriter = new FileWriter(finalLocation);
                // The finally block closes the writer even when write throws, and that IOException
                // then reaches the catch below.
                try {
                    fileWriter.write(m3uString.toString());
                } finally {
                    fileWriter.close();
                }
                Snackbar.make(rv, String.format(getString(R.string.save_playlist_success), playlist.getName()), Snackbar.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(rv, R.string.save_playlist_failed, Snackbar.LENGTH_SHORT).show();
            }
        }

        /**
         * Removes each song by its playlist-member id, not its song id, then redraws only this row
         * so its count reads zero.
         */
        private void clearPlaylist(Playlist playlist, int position) {
            int playlistId = playlist.getId();
            ArrayList<Song> playlistSongs = MediaLibrary.getPlaylistSongs(getActivity(), playlistId);
            for (int i = 0; i < playlistSongs.size(); i++) {
                int memberId = playlistSongs.get(i).getPlaylistMemberId();
                DataUpdater.removeSongFromPlaylist(getActivity(), memberId, playlistId);
            }

            // Assigning the field directly skips both the full redraw and the empty-view update.
            // The playlist still exists, so the row count does not change.
            playlists = MediaLibrary.getPlaylists(getActivity());
            notifyItemChanged(position);

        }

        private void renamePlaylist(final Playlist playlist, final int position) {
            // The name field starts with the current name, and blank input is not accepted. On
            // success the list is swapped without a full redraw, and only the renamed row is
            // redrawn.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.rename_playlist)
                    .positiveText(R.string.rename)
                    .negativeText(android.R.string.cancel)
                    .input(getString(R.string.enter_name), playlist.getName(), false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {

                            String newName = input.toString();
                            if (DataUpdater.renamePlaylist(getActivity(), playlist.getId(), newName)) {
                                Snackbar.make(rv, R.string.rename_playlist_success, Snackbar.LENGTH_SHORT).show();
                                loadPlaylists(false);
                                adapter.notifyItemChanged(position);
                            } else {
                                Snackbar.make(rv, R.string.rename_playlist_failed, Snackbar.LENGTH_SHORT).show();
                            }

                        }
                    })
                    .show();
        }

        private void deletePlaylist(final Playlist playlist, final int position) {
            // The formatted message is parsed as HTML before display. On success the list is
            // swapped without a full redraw, and notifyItemRemoved at the position captured when
            // the popup opened removes just that row.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_playlist)
                    .content(Html.fromHtml(String.format(getString(R.string.delete_playlist_content), playlist.getName())))
                    .positiveText(R.string.delete)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            if (DataUpdater.deletePlaylist(getActivity(), playlist.getId())) {
                                Snackbar.make(rv, R.string.delete_playlist_success, Snackbar.LENGTH_SHORT).show();
                                loadPlaylists(false);
                                adapter.notifyItemRemoved(position);

                            } else {
                                Snackbar.make(rv, R.string.delete_playlist_failed, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();

        }

        private void confirmDeleteEmptyPlaylists() {
            // Deletion runs only when the positive button is pressed.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_empty_playlists)
                    .content(R.string.delete_empty_playlists_content)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            deleteEmptyPlaylists();
                        }
                    })
                    .positiveText(R.string.delete)
                    .negativeText(android.R.string.cancel)
                    .show();
        }

        private void deleteEmptyPlaylists() {
            // Checks song counts in the adapter's current list, as last loaded, not in a fresh
            // query.
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                if (playlist.getSongCount() == 0) {
                    DataUpdater.deletePlaylist(getActivity(), playlist.getId());
                }
            }
            // A full reload is needed because any number of rows may have disappeared. The toast
            // appears whether or not any playlist matched.
            loadPlaylists(true);
            Toast.makeText(getActivity(), R.string.delete_empty_playlists_success, Toast.LENGTH_SHORT).show();
        }

        class PlaylistViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_title)
            TextView name;

            @BindView(R.id.tv_sec_title)
            TextView noOfSongs;

            @BindView(R.id.iv_album_art)
            ImageView albumArt;

            @BindView(R.id.overflow)
            ImageButton overflow;

            PlaylistViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Playlist rows show only a name and a count, so the art view is hidden for every
                // holder.
                albumArt.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(PlaylistViewHolder holder, int position) {
            Playlist playlist = playlists.get(position);

            holder.name.setText(playlist.getName());
            int songCount = playlist.getSongCount();
            // A count of 5 reads "5 songs". Counts of 0 and 1 both use the singular word, such as
            // "1 song".
            holder.noOfSongs.setText(songCount + " "
                    + ((songCount <= 1) ? getString(R.string.song).toLowerCase()
                    : getString(R.string.songs).toLowerCase()));
            // Sets the selected flag from the adapter so that a recycled view does not keep
            // another row's state.
            holder.itemView.setSelected(isSelected(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first setPlaylists call, while the list is still null.
            return playlists == null ? 0 : playlists.size();
        }

        @Override
        public long getItemId(int position) {
            // These ids serve as stable ids, so they must be unique for each row.
            return playlists.get(position).getId();
        }

        void setPlaylists(ArrayList<Playlist> playlists, boolean isCompleteReload) {
            // When isCompleteReload is false, notifying the RecyclerView is left to the caller.
            this.playlists = playlists;
            if (isCompleteReload) {
                notifyDataSetChanged();
            }
        }

        ArrayList<Playlist> getPlaylists() {
            // Returns the adapter's own list object, which the batch-delete code indexes with
            // selected positions.
            return playlists;
        }

        @Override
        public Character getCharacterForElement(int position) {
            // A negative position gets '*'. Any other position gets the first character of that
            // playlist's name.
            return position < 0 ? "*".charAt(0) : playlists.get(position).getName().charAt(0);
        }
    }

}
