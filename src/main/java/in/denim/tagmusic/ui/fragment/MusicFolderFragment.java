/*
 * Shows the device's music folders in one RecyclerView and, when a folder is tapped, swaps in a
 * SongAdapter that lists that directory's audio files in the same view. FolderLoadTask reads and
 * sorts the folders off the main thread and hands them to the folder adapter; a back-press
 * BaseEvent swaps back to a freshly loaded folder list or exits the activity. Long-pressing a song
 * starts an action mode whose menu runs delete, batch tag, tag fixing or batch rename on the
 * selected rows, and the tag operations go to BatchTagService by song id. The fragment listens on
 * EventBus only between onStart and onStop, and a sticky TagEvent evicts cached artwork and
 * relists the open folder.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.BaseEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.task.ArtworkLoadTask;
import in.denim.tagmusic.data.model2.MusicFolder;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.service.BatchTagService;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.ui.activity.SongEditorActivity;
import in.denim.tagmusic.ui.adapter.SelectableAdapter;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.UiUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MusicFolderFragment extends BaseFragment {
    /**
     * The most recently started folder load, kept so onDestroy can cancel it; each return from a
     * folder replaces it with a new task.
     */
    private FolderLoadTask mFolderLoadTask;
    /**
     * Set each time a folder row is tapped, so the action-mode callback and the tag event work on
     * the folder opened last; null until then.
     */
    private SongAdapter songAdapter;
    private SharedPreferences prefs;
    /**
     * Either 0 or 1: set to 1 by the first back press when double-tap exit is on, and put back to
     * 0 by resetBackPressRunnable.
     */
    private int backPressCount = 0;
    /**
     * Created on the first counted back press; onDestroy uses it to drop a reset that is still
     * pending.
     */
    private Handler handler;

    @BindView(R.id.rv_music_folders)
    RecyclerView rv;

    /**
     * Non-null only while the contextual bar is open; row clicks check it to decide between
     * toggling a selection and opening the editor.
     */
    private ActionMode actionMode;

    /**
     * Drives the contextual bar for selected songs: menu actions go to songAdapter with the
     * selected positions, and closing the bar clears the selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_folder, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The batch tag and batch rename titles switch to their pro variants when the user is
            // not pro; the actions themselves check again when clicked.
            boolean isPro = ProUtils.isPro(getActivity());
            MenuItem item = menu.findItem(R.id.action_batch_tag);
            item.setTitle(isPro ? R.string.batch_tag : R.string.batch_tag_pro);

            item = menu.findItem(R.id.action_batch_rename);
            item.setTitle(isPro ? R.string.batch_rename_title : R.string.batch_rename_file_pro);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Positions are read before the switch, so each action sees the selection as it stood
            // when the item was tapped.
            int[] indexes = songAdapter.getSelectedItems();
            switch (item.getItemId()) {
                // Returns before the finish below so the bar stays open with every row selected.
                case R.id.action_select_all:
                    songAdapter.selectAll();
                    return true;

                // Every case from here on falls through to actionMode.finish(), which runs
                // onDestroyActionMode and clears the selection after the action has taken the
                // positions.
                case R.id.action_delete:
                    songAdapter.confirmDeleteSongs(indexes);
                    break;
                case R.id.action_batch_tag:
                    if (ProUtils.isPro(getActivity())) {
                        songAdapter.showBatchTagDialog(indexes);
                    } else {
                        DialogFactory.showUpgradeDialog(getActivity());
                    }
                    break;
                case R.id.action_batch_fix_tag:
                    songAdapter.batchFixTags(indexes);
                    break;

                case R.id.action_batch_rename:
                    if (ProUtils.isPro(getActivity())) {
                        songAdapter.batchRename(indexes);
                    } else {
                        DialogFactory.showUpgradeDialog(getActivity());
                    }
                    break;
            }

            // Dispose action mode
            actionMode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulling actionMode lets the next long press open a fresh bar.
            songAdapter.clearSelections();
            actionMode = null;
        }
    };

    private Runnable resetBackPressRunnable = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };

    /**
     * The subtitle is the folder's last path segment, e.g. a folderPath of /sdcard/Music/Rock
     * shows Rock; the folder list shows no subtitle.
     */
    private void applyAdapter(@NonNull RecyclerView.Adapter adapter) {
        if (adapter instanceof SongAdapter) {
            SongAdapter songAdapter = (SongAdapter) adapter;
            File dir = new File(songAdapter.folderPath);
            setTitleAndSubtitle(getString(R.string.folders), dir.getName());
        } else {
            setTitleAndSubtitle(getString(R.string.folders), null);
        }
        rv.setAdapter(adapter);
    }

    /**
     * Builds a 4 dp, auto-hiding drag bar in the accent colour with an alphabet indicator; both
     * adapters implement INameableAdapter, which supplies one character per position.
     */
    private void setupFastScroller(View view) {
        DragScrollBar fastScroller = new DragScrollBar(getActivity(),
                rv,
                false);

        fastScroller.setBarThickness(UiUtils.dpToPx(4));
        fastScroller.setAutoHide(true);
        fastScroller.setHandleColor(UiUtils.getThemeColor(getActivity(), R.attr.colorAccent));
        fastScroller.setIndicator(new AlphabetIndicator(view.getContext()), true);
    }

    /**
     * Static, and holds the activity only weakly, so a running load does not keep the fragment
     * alive; the result goes to the adapter it was built with.
     */
    private static class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<MusicFolder>> {
        private MusicFolderAdapter adapter;
        private WeakReference<Activity> activityRef;

        FolderLoadTask(@NonNull WeakReference<Activity> activityRef, @NonNull MusicFolderAdapter adapter) {
            this.adapter = adapter;
            this.activityRef = activityRef;
        }

        @Override
        protected ArrayList<MusicFolder> doInBackground(Void... voids) {
            // The library result is copied into a new list so it can be sorted here, using
            // MusicFolder's own ordering.
            ArrayList<MusicFolder> folders = new ArrayList<>(MediaLibrary.getFolders(activityRef.get()));
            Collections.sort(folders);
            return folders;

        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> folders) {
            // Runs on the main thread, and only if the task was not cancelled, so a load cancelled
            // in onDestroy never touches the adapter.
            adapter.setFolders(folders);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read later by the back-press handler for the double-tap-exit setting.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_folder, container, false);
        // Binding must come before rv is used below.
        ButterKnife.bind(this, view);
        setTitleAndSubtitle(getString(R.string.folders), null);
        MusicFolderAdapter adapter = new MusicFolderAdapter();
        // The adapter is attached empty: its count is 0 until the load task supplies folders.
        setupFolderList(adapter);
        setupFastScroller(view);

        // The activity is wrapped so the background thread never holds it strongly.
        mFolderLoadTask = new FolderLoadTask(new WeakReference(getActivity()), adapter);
        mFolderLoadTask.execute();
        return view;
    }

    private void setupFolderList(MusicFolderAdapter adapter) {
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);
    }

    @Override
    public void onDestroy() {
        // Removes a pending back-press reset so it does not run after the fragment is gone.
        if (handler != null)
            handler.removeCallbacks(resetBackPressRunnable);

        if (mFolderLoadTask != null) {
            // cancel(true) may interrupt the background read and stops onPostExecute, so the
            // dropped adapter is never filled.
            mFolderLoadTask.cancel(true);
            mFolderLoadTask = null;
        }
        super.onDestroy();
    }

    // Back press: return from a folder to the folder list, otherwise exit (optionally after a second tap)
    @Subscribe
    public void onEvent(BaseEvent event) {
        // Returning from a folder builds a new folder adapter and reloads the list from the
        // library rather than reusing the old one; the view shows it empty until the task
        // finishes.
        if (rv.getAdapter() instanceof SongAdapter) {
            MusicFolderAdapter adapter = new MusicFolderAdapter();
            mFolderLoadTask = new FolderLoadTask(new WeakReference(getActivity()), adapter);
            mFolderLoadTask.execute();
            applyAdapter(adapter);
        } else if (prefs.getBoolean(getString(R.string.key_double_tap_exit), true)) {
            // Example: a press at 0 s shows the toast, a press at 2 s finishes the activity, and a
            // press at 4 s instead shows the toast again because the 3000 ms reset has run.
            if (backPressCount == 0) {
                Toast.makeText(getActivity(), R.string.prompt_tap_back_again, Toast.LENGTH_SHORT).show();
                backPressCount++;

                handler = new Handler();
                handler.postDelayed(resetBackPressRunnable, 3000);
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent event) {
        // Delivered on the main thread, and because it is sticky, the last posted TagEvent also
        // arrives right after register in onStart.
        if (event != null) {
            if (event instanceof SongTagEvent) {
                SongTagEvent songTagEvent = (SongTagEvent) event;
                // Only these two changed values evict cached artwork and show the success message;
                // any other value still reaches the reload below.
                if (2 == songTagEvent.getChanged()
                        || 1 == songTagEvent.getChanged()) {
                    if (songTagEvent.getFilepath() != null && songAdapter != null) {
                        // This uses the songAdapter field, the adapter for the folder opened last;
                        // it is null until a folder has been opened.
                        songAdapter.bitmapCache.remove(songTagEvent.getFilepath());
                    }
                    UiUtils.showSnackbar(rv, getString(R.string.update_tags_success));
                }

                // Only the song list is reloaded; the folder list has no files to refresh.
                if (rv.getAdapter() instanceof SongAdapter) {
                    SongAdapter songAdapter = (SongAdapter) rv.getAdapter();
                    // The reload takes the same names listAudioFiles took when the folder was
                    // opened.
                    songAdapter.setSongs(songAdapter.listFolderAudioFiles());
                }
                // Removing the sticky copy keeps the next onStart registration from delivering the
                // same change again.
                SongTagEvent stickyEvent = EventBus.getDefault().getStickyEvent(SongTagEvent.class);
                // Better check that an event was actually posted before
                if (stickyEvent != null) {
                    // "Consume" the sticky event
                    EventBus.getDefault().removeStickyEvent(stickyEvent);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while started; a sticky TagEvent posted while stopped is
        // delivered at the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Lists the folders loaded by FolderLoadTask; folders stays null, and the count 0, until
     * setFolders runs.
     */
    class MusicFolderAdapter extends RecyclerView.Adapter implements INameableAdapter {
        private ArrayList<MusicFolder> folders;

        private void setupFolderClickListener(final MusicFolderViewHolder holder) {
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds a new SongAdapter, with its own empty artwork cache,
                            // and stores it in the fragment's songAdapter field.
                            MusicFolder folder = folders.get(holder.getAdapterPosition());

                            songAdapter = new SongAdapter();
                            ArrayList<String> songNames = songAdapter.listAudioFiles(new File(folder.getFilepath()));
                            // listAudioFiles returns null only for a null folder; an unreadable
                            // folder yields an empty list, which is still shown.
                            if (songNames != null) {
                                songAdapter.setSongsForFolder(songNames, folder.getFilepath());
                                applyAdapter(songAdapter);
                            }

                        }
                    }
            );
        }


        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFolderViewHolder(parent, viewType);
        }

        public MusicFolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
            // Folders and songs share the same two-line row layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_double, parent, false);
            MusicFolderViewHolder holder = new MusicFolderViewHolder(view);
            setupFolderClickListener(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFolderViewHolder((MusicFolderViewHolder) holder, position);
        }

        public void bindFolderViewHolder(MusicFolderViewHolder holder, int position) {
            MusicFolder folder = folders.get(position);
            // Every folder row shows the same folder icon in the album-art slot.
            holder.iv.setImageResource(R.drawable.ic_folder);
            holder.title.setText(folder.getFilename());
            holder.secTitle.setText(folder.getFilepath());
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        void setFolders(ArrayList<MusicFolder> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        @Override
        public Character getCharacterForElement(int position) {
            // A negative position gives '*'; otherwise the first character of the folder's name,
            // e.g. Rock gives R.
            return position < 0 ? '*' : folders.get(position).getFilename().charAt(0);
        }

        class MusicFolderViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_title)
            TextView title;

            @BindView(R.id.tv_sec_title)
            TextView secTitle;

            @BindView(R.id.iv_album_art)
            ImageView iv;

            @BindView(R.id.overflow)
            ImageButton overflow;

            /**
             * The secondary line holds the full path, so it is capped at 240 dp and ellipsized in
             * the middle to keep both ends visible; the overflow button is hidden because folder
             * rows have no popup menu.
             */
            MusicFolderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                secTitle.getLayoutParams().width = UiUtils.dpToPx(240);
                secTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                overflow.setVisibility(View.GONE);
            }
        }


    }


    /**
     * Holds the bare file names of one folder, sorted, with folderPath giving the directory they
     * resolve against; selection state comes from SelectableAdapter, and decoded artwork is cached
     * per adapter by absolute path.
     */
    class SongAdapter extends SelectableAdapter implements INameableAdapter {

        private ArrayList<String> songNames;
        private String folderPath;
        private LruCache<String, Bitmap> bitmapCache;

        SongAdapter() {
            // Ids are positions (see getItemId), so an id follows a row's place in the list, not a
            // particular file.
            setHasStableIds(true);
            initBitmapCache();
        }

        private Bitmap getCachedBitmap(String key) {
            return bitmapCache.get(key);
        }

        /**
         * Long press opens the contextual bar only if none is open; a tap toggles a row while the
         * bar is open and otherwise opens the editor; the overflow button opens a per-file popup.
         */
        private void setupItemListeners(final SongViewHolder holder) {
            holder.itemView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (actionMode == null) {
                                // Start the CAB using the ActionMode.Callback defined above
                                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                                toggleSelection(holder.getAdapterPosition());
                                // The bar title shows the selected count, 1 right after the long
                                // press.
                                actionMode.setTitle(String.format(getString(R.string.items_selected), getSelectedItemCount()));
                            }
                            return true;
                        }
                    }
            );

            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int index = holder.getAdapterPosition();

                            if (actionMode != null) {
                                toggleSelection(index);
                                actionMode.setTitle(String.format(getString(R.string.items_selected), getSelectedItemCount()));
                                // Deselecting the last row closes the bar, which clears selections
                                // through onDestroyActionMode.
                                if (getSelectedItemCount() == 0) {
                                    actionMode.finish();
                                }

                            } else if (index >= 0) {

                                // Outside selection mode, a tap opens the editor for the library
                                // song with this display name; a row with no position (the list
                                // is changing) is ignored.
                                String songName = songNames.get(index);
                                // The library song is found by file name alone, and the editor is
                                // started with whatever the lookup returns.
                                Song song = MediaLibrary.getSongByDisplayName(getActivity(), songName);
                                SongEditorActivity.start(getActivity(), song);
                            }

                        }
                    }
            );

            holder.overflow.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The name is captured when the popup opens, so every menu action
                            // works on the file the row showed at that moment.
                            final String displayName = songNames.get(holder.getAdapterPosition());
                            PopupMenu popup = new PopupMenu(view.getContext(), view);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.popup_folder_song, popup.getMenu());
                            popup.setOnMenuItemClickListener(
                                    new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            switch (item.getItemId()) {
                                                case R.id.action_share:
                                                    // Sharing uses the absolute path built from
                                                    // folderPath and the name, e.g. /music plus a.mp3
                                                    // gives /music/a.mp3.
                                                    File file = new File(folderPath, displayName);
                                                    UiUtils.shareSong(getActivity(), file.getAbsolutePath());
                                                    break;
                                                case R.id.action_song_details:
                                                    Song song = MediaLibrary.getSongByDisplayName(getActivity(), displayName);
                                                    if (song != null) {
                                                        // Details appear only when the library knows a song
                                                        // with this name; otherwise the action does nothing.
                                                        DialogFactory.showSongDetails(rv, song.getId(), song.getPath());
                                                    }
                                                    break;
                                                case R.id.action_rename_file:
                                                    RenameFileDialogFragment.newInstance(new File(folderPath, displayName).getAbsolutePath())
                                                            .setDismissListener(new RenameFileDialogFragment.DismissListener() {
                                                                @Override
                                                                public void onDismiss() {
                                                                    // After the rename dialog closes, the folder is
                                                                    // relisted because the file's name may have changed.
                                                                    SongAdapter.this.setSongs(SongAdapter.this.listFolderAudioFiles());
                                                                }
                                                            })
                                                            .show(getActivity().getFragmentManager(), RenameFileDialogFragment.class.getName());
                                                    break;

                                                case R.id.action_delete:
                                                    // The row position is passed along so a successful
                                                    // delete can report the removal at that position.
                                                    confirmDeleteFile(displayName, holder.getAdapterPosition());
                                                    break;
                                                default:
                                                    return false;
                                            }
                                            return true;
                                        }
                                    }
                            );
                            popup.show();
                        }
                    }
            );
        }

        /**
         * Loads asynchronously. The task is handed bitmapCache, and the callback sets the image on
         * the holder it was started for while that holder's art view is still tagged with this
         * file. Without artwork, a theme-matched placeholder icon is shown.
         */
        private void loadAlbumArt(final SongViewHolder holder, final File file) {

            ArtworkLoadTask task = new ArtworkLoadTask(new ArtworkLoadTask.ArtworkCallback() {
                @Override
                public void onArtworkLoaded(Bitmap bitmap) {
                    // Logs the decoded size at verbose level before it is checked against the tag.
                    Timber.v("Bitmap width: %d\n Bitmap height: %d", bitmap.getWidth(), bitmap.getHeight());
                    if (file.getAbsolutePath().equals(holder.ivAlbumArt.getTag())) {
                        holder.ivAlbumArt.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onArtworkUnavailable() {
                    if (file.getAbsolutePath().equals(holder.ivAlbumArt.getTag())) {
                        holder.ivAlbumArt.setImageResource(ThemeUtil.isLightTheme()
                                ? R.drawable.ic_song_light
                                : R.drawable.ic_song_dark);
                    }
                }
            }, bitmapCache);
            // The path passed here is the same string bindSongViewHolder used as the tag and cache
            // key.
            task.execute(file.getAbsolutePath());
        }


        /**
         * Shows the name inside the HTML dialog text; confirming deletes through FileUtils, and
         * only on success is the folder relisted and the row removed.
         */
        private void confirmDeleteFile(final String displayName, final int position) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_file_title)
                    .content(Html.fromHtml(String.format(getString(R.string.delete_file_content), displayName)))
                    .positiveText(R.string.delete)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            File file = new File(folderPath, displayName);
                            if (FileUtils.deleteFile(getActivity(), file)) {
                                setSongs(listFolderAudioFiles());
                                SongAdapter.this.notifyItemRemoved(position);
                                Snackbar.make(rv, R.string.delete_file_success, Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(rv, R.string.delete_file_failed, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        }

        /**
         * Deletes each selected file. A file that could not be deleted keeps its row, and the
         * snackbar reports the number actually deleted.
         */
        private void confirmDeleteSongs(final int[] indexes) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_songs)
                    .content(String.format(getString(R.string.delete_songs_content), indexes.length))
                    .positiveText(R.string.delete)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Counts only successful deletions, e.g. three selected files with one
                            // failure report 2.
                            int deleted = 0;
                            for (int i = 0; i < indexes.length; i++) {
                                // Names are read from songNames before the relist below, so the
                                // positions refer to the list as it was when the rows were
                                // selected.
                                String displayName = songNames.get(indexes[i]);
                                File file = new File(folderPath, displayName);
                                if (FileUtils.deleteFile(getActivity(), file)) {
                                    deleted++;
                                }
                            }

                            // setSongs signals the whole list, as the single delete does, so the
                            // shift each removal gives later positions and a failed delete cannot
                            // put the rows out of step; the removals below fold into it.
                            setSongs(listFolderAudioFiles());

                            for (int i = 0; i < indexes.length; i++) {
                                SongAdapter.this.notifyItemRemoved(indexes[i]);
                            }

                            Snackbar.make(rv, String.format(getString(R.string.delete_songs_success), deleted), Snackbar.LENGTH_SHORT).show();
                        }
                    }).show();
        }

        /**
         * Collects eight text fields and the selected rows' song ids into one intent for
         * BatchTagService; an empty field is sent as an empty string.
         */
        private void showBatchTagDialog(final int[] indexes) {

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.batch_tag)
                    .customView(R.layout.dialog_batch_tag, false)
                    .positiveText(R.string.tag)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            View decorView = dialog.getCustomView();
                            EditText etTitle = ButterKnife.findById(decorView, R.id.tv_title);
                            EditText etSongArtist = ButterKnife.findById(decorView, R.id.tv_sec_title);
                            EditText etSongAlbum = ButterKnife.findById(decorView, R.id.tv_album);
                            EditText etSongTrack = ButterKnife.findById(decorView, R.id.tv_track);
                            EditText etSongYear = ButterKnife.findById(decorView, R.id.et_year);
                            EditText etSongDisc = ButterKnife.findById(decorView, R.id.et_disc_number);
                            EditText etSongGenre = ButterKnife.findById(decorView, R.id.et_genre);
                            EditText etAlbumArtist = ButterKnife.findById(decorView, R.id.et_album_artist);

                            // Slots line up with indexes; a row with no library song leaves 0 in
                            // its slot.
                            int[] songIds = new int[indexes.length];
                            for (int i = 0; i < indexes.length; i++) {
                                String displayName = songNames.get(indexes[i]);
                                Song song = MediaLibrary.getSongByDisplayName(getActivity(), displayName);
                                if (song != null) {
                                    songIds[i] = song.getId();
                                }
                            }

                            Intent intent = new Intent();
                            intent.putExtra("in.denim.tagmusic.data.service.SONG_TITLE",
                                    etTitle.getEditableText().toString());
                            intent.putExtra("in.denim.tagmusic.data.service.ARTIST",
                                    etSongArtist.getEditableText().toString());
                            intent.putExtra("in.denim.tagmusic.data.service.ALBUM",
                                    etSongAlbum.getEditableText().toString());
                            intent.putExtra("in.denim.tagmusic.data.service.TRACK",
                                    etSongTrack.getEditableText().toString());
                            intent.putExtra("in.denim.tagmusic.data.service.YEAR",
                                    etSongYear.getEditableText().toString());
                            intent.putExtra("in.denim.tagmusic.data.service.DISC_NUMBER",
                                    etSongDisc.getEditableText().toString());
                            intent.putExtra("in.denim.tagmusic.data.service.SONG_IDS",
                                    songIds);
                            intent.putExtra("in.denim.tagmusic.data.service.GENRE",
                                    etSongGenre.getEditableText().toString());
                            intent.putExtra("in.denim.tagmusic.data.service.ALBUM_ARTIST",
                                    etAlbumArtist.getEditableText().toString());

                            // The action string tells the service which batch operation to run on
                            // the intent's extras.
                            BatchTagService.start(getActivity(), intent, "in.denim.tagmusic.data.service.ACTION_BATCH_TAG");

                        }
                    }).show();
        }


        /**
         * Sends only the selected song ids, with no dialog, so the service starts at once; ids are
         * resolved from the file names as in the batch tag dialog.
         */
        private void batchFixTags(int[] indexes) {
            int[] songIds = new int[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                String displayName = songNames.get(indexes[i]);
                Song song = MediaLibrary.getSongByDisplayName(getActivity(), displayName);
                if (song != null) {
                    songIds[i] = song.getId();
                }
            }


            Intent intent = new Intent();
            intent.putExtra("in.denim.tagmusic.data.service.SONG_IDS", songIds);
            BatchTagService.start(getActivity(), intent, "in.denim.tagmusic.data.service.ACTION_BATCH_FIX_TAG");
        }

        /**
         * Turns each selected name into an absolute path and opens the batch rename dialog on
         * them; the folder is relisted when it closes.
         */
        private void batchRename(int[] indexes) {
            String[] filenames = new String[indexes.length];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < indexes.length; i++) {
                String filename = songNames.get(indexes[i]);
                sb.append(folderPath).append(File.separator).append(filename);
                filenames[i] = sb.toString();
                // The builder holds exactly filenames[i] here, so deleting that many characters
                // empties it for the next name.
                sb.delete(0, filenames[i].length());
                Timber.d("Batch rename filename: %s", filenames[i]);
            }
            Timber.d("No of filenames: %d", filenames.length);

            RenameFileDialogFragment.newBatchInstance(filenames)
                    .setDismissListener(new RenameFileDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            SongAdapter.this.setSongs(SongAdapter.this.listFolderAudioFiles());
                        }
                    })
                    .show(getActivity().getFragmentManager(), RenameFileDialogFragment.class.getName());
        }

        /**
         * Example: a 256 MB heap limit gives 262144 KB, and an eighth of that is a 32768 KB cache.
         */
        private void initBitmapCache() {
            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmapSize(key, bitmap);
                }

                protected int bitmapSize(String key, Bitmap bitmap) {
                    // Size in whole kilobytes, e.g. a 500 by 500 bitmap at 4 bytes per pixel is
                    // 1000000 bytes, or 976 KB.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        /**
         * Selections are cleared first so toggling every index selects all rows instead of
         * flipping those already chosen; the title ends at the full count.
         */
        private void selectAll() {
            clearSelections();
            int songsCount = songNames.size();
            for (int i = 0; i < songsCount; i++) {
                toggleSelection(i);
                notifyItemChanged(i);
                actionMode.setTitle(String.format(getString(R.string.items_selected), getSelectedItemCount()));
            }
        }

        @Override
        public int getItemCount() {
            return songNames == null ? 0 : songNames.size();
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the stable id.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSongViewHolder(parent, viewType);
        }

        public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_double, parent, false);
            SongViewHolder holder = new SongViewHolder(view);
            setupItemListeners(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSongViewHolder((SongViewHolder) holder, position);
        }

        public void bindSongViewHolder(SongViewHolder holder, int position) {
            // Row text is the file name, and the second line its size, e.g. 5242880 bytes /
            // 1048576 gives 5.0; a missing file has length 0 and shows 0.0.
            final String filename = songNames.get(position);
            holder.tvTitle.setText(filename);

            File file = new File(folderPath, filename);
            double sizeInMB = (file.length()) / Math.pow(1024, 2);

            holder.tvSecTitle.setText(String.format(getString(R.string.size_mb), sizeInMB));

            // The cache is keyed by absolute path. A miss starts an async load for this row, and
            // the tag keeps a load for the row this holder showed before from landing here.
            holder.ivAlbumArt.setTag(file.getAbsolutePath());
            Bitmap bitmap = getCachedBitmap(file.getAbsolutePath());
            if (bitmap == null) {
                loadAlbumArt(holder, file);
            } else {
                holder.ivAlbumArt.setImageBitmap(bitmap);
            }
            // Selection is reapplied on every bind because recycled holders keep the state of the
            // row they showed before.
            holder.itemView.setSelected(isSelected(position));

        }

        /**
         * Returns null only for a null folder; otherwise the sorted names of entries whose names
         * end in one of the listed suffixes, compared case-sensitively, e.g. a.mp3 and b.flac pass
         * and c.txt does not.
         */
        ArrayList<String> listAudioFiles(File folder) {
            if (folder == null) {
                Timber.i("File is null");
                return null;
            }

            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return (name.endsWith("mp3") || name.endsWith("m4a") || name.endsWith("flac")
                            || name.endsWith("aac") || name.endsWith("aiff") || name.endsWith("ogg") || name.endsWith("wav"));
                }
            };

            String[] files = folder.list(filter);
            ArrayList<String> songNames;
            // File.list returns null when the path is not a readable directory, which becomes an
            // empty list here.
            if (files == null) {
                songNames = new ArrayList<>();
            } else {
                songNames = new ArrayList<>(Arrays.asList(files));
                // Natural String order, so names starting with capitals sort before lowercase
                // ones.
                Collections.sort(songNames);
            }
            return songNames;
        }

        /**
         * Keeps folderPath; used to relist the same folder after changes.
         */
        public void setSongs(ArrayList<String> songs) {
            this.songNames = songs;
            notifyDataSetChanged();
        }

        /**
         * Sets names and directory together; must run before listFolderAudioFiles, which reads
         * folderPath.
         */
        void setSongsForFolder(ArrayList<String> songNames, String folderPath) {
            this.songNames = songNames;
            this.folderPath = folderPath;
            notifyDataSetChanged();
        }

        /**
         * Relists folderPath with the same suffix rule and sorting as listAudioFiles; folderPath
         * must already be set through setSongsForFolder.
         */
        ArrayList<String> listFolderAudioFiles() {
            File file = new File(this.folderPath);
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The same names as listAudioFiles, so a reload keeps every file the folder
                    // was opened with.
                    return name.endsWith("mp3") || name.endsWith("m4a") || name.endsWith("flac")
                            || name.endsWith("aac") || name.endsWith("aiff") || name.endsWith("ogg") || name.endsWith("wav");
                }
            };

            String[] files = file.list(filter);
            ArrayList<String> songNames;
            if (files == null) {
                songNames = new ArrayList<>();
            } else {
                songNames = new ArrayList<>(Arrays.asList(files));
                Collections.sort(songNames);
            }
            return songNames;
        }

        @Override
        public Character getCharacterForElement(int position) {
            // '*' for a negative position, otherwise the first character of the file name.
            return position < 0 ? '*' : songNames.get(position).charAt(0);
        }

        class SongViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_title)
            TextView tvTitle;

            @BindView(R.id.tv_sec_title)
            TextView tvSecTitle;

            @BindView(R.id.iv_album_art)
            ImageView ivAlbumArt;

            @BindView(R.id.overflow)
            ImageButton overflow;

            /**
             * Unlike folder rows, song rows keep the overflow button visible for the popup menu.
             */
            public SongViewHolder(final View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

    }
}
