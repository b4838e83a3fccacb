/*
 * Shows one directory as a list of subfolders followed by audio files and lets the user browse it,
 * select files and act on them. loadDirectory lists the directory, sorts both name lists, hands
 * them to FileAdapter and refreshes the toolbar subtitle and empty view; navigation, renames,
 * deletes and tag events reload by calling it again with currentDir. Adapter positions below
 * folders.size() are folder rows, and the rest map to song names by subtracting folders.size(), a
 * rule that the click handlers and batch actions all repeat. A long click on a song starts a
 * contextual action mode whose callback runs delete, rename, tag and fix-tag actions on the
 * selected positions, while EventBus delivers back steps and tag results between onStart and
 * onStop.
 */
package in.denim.tagmusic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.BaseEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.service.BatchTagService;
import in.denim.tagmusic.data.task.ArtworkLoadTask;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.ui.activity.MainActivity;
import in.denim.tagmusic.ui.activity.SongEditorActivity;
import in.denim.tagmusic.ui.adapter.SelectableAdapter;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.FileUtils;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.UiUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Holds the single current directory and a selection mode; every file action resolves plain names
 * against currentDir and then reloads the listing.
 */
public class FolderFragment extends BaseFragment {
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.rv_folders)
    RecyclerView recyclerView;

    /**
     * Non-null only from startSupportActionMode in onItemLongClick until onDestroyActionMode; song
     * clicks test it to choose between toggling a selection and opening the editor.
     */
    private android.support.v7.view.ActionMode actionMode;
    /**
     * Recomputed by each loadDirectory; when true, a back event leads toward finishing the
     * activity instead of moving to the parent folder.
     */
    private boolean isStorageRoot = false;
    private android.support.v7.app.ActionBar actionBar;
    /**
     * Callers change this first and then pass it to loadDirectory, so it always names the
     * directory whose names are in the adapter.
     */
    private File currentDir;
    private boolean showHidden;
    private FileAdapter adapter;
    private Handler handler;
    /**
     * Counts back events inside the double-tap window; resetBackPressCount, posted 3000 ms after
     * the first press, puts it back to 0.
     */
    private int backPressCount = 0;
    private Runnable resetBackPressCount = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };

    /**
     * Drives the selection mode: inflates the folder context menu, relabels the batch items for
     * non-pro users and runs the chosen action on the selected positions.
     */
    private android.support.v7.view.ActionMode.Callback actionModeCallback =
            new android.support.v7.view.ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.context_folder, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                    // label batch options as pro-only for non pro users
                    boolean isPro = ProUtils.isPro(getActivity());
                    MenuItem batchTag = menu.findItem(R.id.action_batch_tag);
                    batchTag.setTitle(isPro ? R.string.batch_tag : R.string.batch_tag_pro);
                    MenuItem batchRename = menu.findItem(R.id.action_batch_rename);
                    batchRename.setTitle(isPro ? R.string.batch_rename_title : R.string.batch_rename_file_pro);
                    return false;
                }

                @Override
                public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
                    // Positions are read before any action runs, because actionMode.finish() below
                    // leads to onDestroyActionMode, which clears the adapter's selections.
                    int[] positions = adapter.getSelectedItems();
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            confirmDeleteSongs(positions);
                            break;
                        case R.id.action_select_all:
                            // Selections are cleared and then each song position is toggled once,
                            // skipping folder rows; with 2 folders and 3 songs, positions 2, 3 and
                            // 4 are toggled and the title is updated after each.
                            adapter.clearSelections();
                            int length = adapter.songs.size();
                            for (int i = 0; i < length; i++) {
                                int position = i + adapter.folders.size();
                                adapter.toggleSelection(position);
                                adapter.notifyItemChanged(position);
                                actionMode.setTitle(String.format(getString(R.string.items_selected),
                                        adapter.getSelectedItemCount()));
                            }
                            // Select all returns here and keeps the mode open, unlike the other
                            // items, which fall through to finish().
                            return true;
                        case R.id.action_batch_rename:
                            Timber.d("Positions length: %d", positions.length);
                            if (ProUtils.isPro(getActivity())) {
                                batchRename(positions);
                            } else {
                                DialogFactory.showUpgradeDialog(getActivity());
                            }
                            break;
                        case R.id.action_batch_tag:
                            if (ProUtils.isPro(getActivity())) {
                                showBatchTagDialog(positions);
                            } else {
                                DialogFactory.showUpgradeDialog(getActivity());
                            }
                            break;
                        case R.id.action_batch_fix_tag:
                            batchFixTag(positions);
                            break;
                    }
                    // Any other item, including one matched by no case, ends the mode.
                    actionMode.finish();
                    return true;
                }

                @Override
                public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
                    // Nulling actionMode lets the next long click start a fresh mode, and clearing
                    // selections drops the highlight from every row.
                    actionMode = null;
                    adapter.clearSelections();
                }
            };
    /**
     * Receives row events from FileAdapter; filenames are bare names inside currentDir and
     * positions are adapter positions.
     */
    private FileAdapter.ItemListener itemListener = new FileAdapter.ItemListener() {
        @Override
        public void onSongDetails(String filename) {
            // The song is looked up by display name in the media library; when nothing matches, no
            // details dialog is shown.
            Song song = MediaLibrary.getSongByDisplayName(getActivity(), filename);
            if (song != null) {
                DialogFactory.showSongDetails(recyclerView, song.getId(), song.getPath());
            }
        }

        @Override
        public void onShare(String filename) {
            UiUtils.shareSong(getActivity(), new File(currentDir, filename).getAbsolutePath());
        }

        @Override
        public void onFolderClick(String filename, int position) {
            if (actionMode == null) {
                // Position 0 is taken as the '..' entry only when there is a parent and it is not
                // the root, the same condition under which loadDirectory adds '..'.
                if (position == 0 && currentDir.getParent() != null && !currentDir.getParent().equals(File.separator)) {
                    // For example, with currentDir /mnt/sd/Music, position 0 moves to /mnt/sd,
                    // while any other folder row appends its name to the current path.
                    currentDir = new File(currentDir.getParent());
                } else {
                    currentDir = new File(currentDir.getPath() + File.separator + filename);
                }
                loadDirectory(currentDir, true);
            }
        }

        @Override
        public void onItemLongClick(int position) {
            if (actionMode == null) {
                // startSupportActionMode calls onCreateActionMode, so actionMode is already
                // non-null when the title is set just below.
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                adapter.toggleSelection(position);
                actionMode.setTitle(String.format(getString(R.string.items_selected),
                        adapter.getSelectedItemCount()));
            }
        }

        @Override
        public void onSongClick(String filename, int position) {
            if (actionMode != null) {
                adapter.toggleSelection(position);
                actionMode.setTitle(String.format(getString(R.string.items_selected),
                        adapter.getSelectedItemCount()));
                // With nothing left selected, the mode gets the same finish() call that follows each
                // action.
                if (adapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                }
            } else {
                // Outside selection mode a tap opens the editor for the media library song whose
                // display name matches the file name.
                Song song = MediaLibrary.getSongByDisplayName(getActivity(), filename);
                SongEditorActivity.start(getActivity(), song);
            }
        }

        @Override
        public void onRename(String filename, int position) {
            // The dialog gets the absolute path, and its dismiss listener reloads the listing with
            // animation so a renamed file shows under its new name.
            RenameFileDialogFragment.newInstance(new File(currentDir, filename).getAbsolutePath())
                    .setDismissListener(new RenameFileDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            loadDirectory(currentDir, true);
                        }
                    }).show(getActivity().getFragmentManager(),
                    RenameFileDialogFragment.class.getName());
        }

        @Override
        public void onDelete(final String filename, final int position) {
            new MaterialDialog.Builder(getActivity()).title(R.string.delete_file_title)
                    .content(Html.fromHtml(String.format(getString(R.string.delete_file_content), filename)))
                    .positiveText(R.string.delete).negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                    // On failure nothing is reloaded and only the failure snackbar appears; on
                    // success the reload skips notifyDataSetChanged so the single removal can
                    // animate.
                    if (FileUtils.deleteFile(getActivity(), new File(currentDir, filename))) {
                        loadDirectory(currentDir, false);
                        adapter.notifyItemRemoved(position);
                        Snackbar.make(recyclerView, R.string.delete_file_success, Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(recyclerView, R.string.delete_file_failed, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        // Binding must come before setupRecyclerView and loadDirectory, which use recyclerView and
        // the empty view fields.
        ButterKnife.bind(this, rootView);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.folders);
        }

        // ellipsize the toolbar subtitle at its start
        setupToolbarSubtitle((MainActivity) getActivity());

        // setup recycler view adapter and layout manager
        setupRecyclerView();

        // setup fast recycler view scroller
        setupFastScroller(rootView);

        // get the default file path
        String defFilePath = preferences.getString(getString(R.string.key_def_file_path),
                Environment.getExternalStorageDirectory().toString());

        // The stored default path is used when present, otherwise the external storage directory.
        currentDir = new File(defFilePath);
        showHidden = preferences.getBoolean(getString(R.string.key_hidden_folder), false);
        // setupRecyclerView has already created the adapter that loadDirectory fills, and
        // showHidden is read first because listFolders filters with it.
        loadDirectory(currentDir, true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reset callback may still be pending from a first back press, so it is removed from
        // the handler that posted it.
        if (handler != null)
            handler.removeCallbacks(resetBackPressCount);
        // Only the task from the latest album art load is reachable through the adapter, and that
        // one is cancelled.
        ArtworkLoadTask task = adapter.getAlbumArtTask();
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionBar != null) {
            // The subtitle holds the current path, so it is cleared when this view goes away and
            // no stale path remains in the shared toolbar.
            actionBar.setSubtitle(null);
        }
    }

    /**
     * Handles each BaseEvent as a back step: at the storage root, or when the back-exit preference
     * is on, it leads toward finishing the activity; otherwise it moves to the parent folder.
     */
    @Subscribe
    public void onEvent(BaseEvent event) {
        if (isStorageRoot || preferences.getBoolean(getString(R.string.key_folder_back_exit), false)) {
            if (preferences.getBoolean(getString(R.string.key_double_tap_exit), true)) {
                // With double-tap on (the default), a first event shows a toast and a second
                // within 3000 ms finishes; e.g. events at 0 s and 2 s finish, while events at 0 s
                // and 4 s show the toast twice.
                if (backPressCount == 0) {
                    Toast.makeText(getActivity(), R.string.prompt_tap_back_again, Toast.LENGTH_SHORT).show();
                    ++backPressCount;
                    // A new Handler is stored on each first press, so onDestroy removes the reset
                    // callback from the most recent one.
                    handler = new Handler();
                    handler.postDelayed(resetBackPressCount, 3000);
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        } else {
            // isStorageRoot false means the last load saw a non-null parent, so getParent here
            // does not return null.
            currentDir = new File(currentDir.getParent());
            loadDirectory(currentDir, true);
        }
    }

    /**
     * Makes a long path subtitle lose its beginning rather than its end, so the deepest folder
     * names stay visible.
     */
    private void setupToolbarSubtitle(MainActivity activity) {
        if (activity == null) {
            Timber.d("Activity == null");
            return;
        }
        Toolbar toolbar = ButterKnife.findById(activity, R.id.toolbar);
        try {
            // getDeclaredField searches only the toolbar's runtime class; any failure here, such
            // as a missing field or a null view, is caught and logged and leaves the default
            // ellipsizing.
            Field f = toolbar.getClass().getDeclaredField("mSubtitleTextView");
            f.setAccessible(true);
            TextView tv = (TextView) f.get(toolbar);
            tv.setEllipsize(TextUtils.TruncateAt.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter and wires itemListener before any listing is loaded, since loadDirectory
     * writes straight into this adapter.
     */
    private void setupRecyclerView() {
        adapter = new FileAdapter(getActivity());
        adapter.setItemListener(itemListener);
        recyclerView.setAdapter(adapter);
        // Fixed size tells RecyclerView that content changes do not resize the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Receives tag results on the main thread, including a sticky one posted while this fragment
     * was not registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent event) {
        if (event != null && event instanceof SongTagEvent) {
            SongTagEvent songTagEvent = (SongTagEvent) event;
            // Only change codes 1 and 2 evict cached art and show the success snackbar; every
            // SongTagEvent still reloads the listing.
            if (2 == songTagEvent.getChanged() || 1 == songTagEvent.getChanged()) {
                String filepath = songTagEvent.getFilepath();
                if (filepath != null) {
                    // Evicting the path forces the next bind of that file to load its artwork
                    // again instead of showing the old bitmap.
                    adapter.albumArtCache.remove(filepath);
                }
                UiUtils.showSnackbar(recyclerView, getString(R.string.update_tags_success));
            }
            loadDirectory(currentDir, true);
            // Sticky events are redelivered at each register in onStart, so removing it keeps the
            // same reload and snackbar from repeating.
            SongTagEvent stickyEvent = EventBus.getDefault().getStickyEvent(SongTagEvent.class);
            if (stickyEvent != null) {
                EventBus.getDefault().removeStickyEvent(stickyEvent);
            }
        }
    }

    /**
     * Attaches a draggable scroll bar with an alphabet indicator; FileAdapter implements
     * INameableAdapter, whose getCharacterForElement supplies the letter for each row.
     */
    private void setupFastScroller(View rootView) {
        DragScrollBar fastScroller = new DragScrollBar(getActivity(), recyclerView, false);
        fastScroller.setBarThickness(UiUtils.dpToPx(4));
        fastScroller.setAutoHide(true);
        fastScroller.setHandleColor(UiUtils.getThemeColor(getActivity(), R.attr.colorAccent));
        fastScroller.setIndicator(new AlphabetIndicator(rootView.getContext()), true);
    }

    private void loadDirectory(File dir, boolean animate) {
        // Compares currentDir, not dir; every caller passes currentDir. The exact path "/storage"
        // and the file system root, which has no parent, count as the root.
        isStorageRoot = currentDir.getAbsolutePath().equals("/storage") || currentDir.getParent() == null;
        // The adapter's directory is set first, so binds from the refresh below resolve names
        // against the new directory.
        adapter.setCurrentDir(dir);
        if (null != actionBar) {
            actionBar.setSubtitle(dir.getAbsolutePath());
        }
        // Both lists are null only when dir is null and otherwise are at least empty, so the null
        // checks below pass or fail together.
        ArrayList<String> folders = listFolders(dir);
        ArrayList<String> songs = listSongs(dir);
        if (null != folders) {
            // "/" and the directories directly under it get no '..' entry.
            if (dir.getParent() != null && !dir.getParent().equals(File.separator)) {
                folders.add(0, "..");
            }
            Collections.sort(folders);
            adapter.setFolders(folders);
        }
        if (null != songs) {
            Collections.sort(songs);
            adapter.setSongs(songs);
        }
        // updateEmptyState reads the adapter's lists, which the setters above have just replaced.
        if (null != folders && null != songs) {
            updateEmptyState();
        }
        // The single-file delete passes false and calls notifyItemRemoved on its position
        // afterwards.
        if (animate) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the names of subdirectories, an empty list when the directory cannot be listed, or
     * null when dir is null.
     */
    private ArrayList<String> listFolders(File dir) {
        if (null != dir) {
            String[] folders = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File current, String name) {
                    // Each name is turned into a File under current to test isDirectory; with
                    // showHidden false, names starting with '.' are also dropped.
                    return showHidden ? new File(current, name).isDirectory() :
                            new File(current, name).isDirectory() && !name.startsWith(".");
                }
            });
            // File.list returns null when dir is not a directory or cannot be read, so an empty
            // list stands for an empty listing.
            if (null == folders) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(folders));
        } else {
            Timber.i("File is null");
            return null;
        }
    }

    /**
     * Returns the names of entries ending in one of seven audio extensions, with the same null and
     * empty rules as listFolders.
     */
    private ArrayList<String> listSongs(File dir) {
        if (null != dir) {
            String[] songs = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File current, String name) {
                    // Matching is a case-sensitive suffix test with no dot required, so "a.MP3" is
                    // left out and "clip.wav" is kept.
                    return name.endsWith("mp3") || name.endsWith("m4a") || name.endsWith("flac")
                            || name.endsWith("aac") || name.endsWith("aiff") || name.endsWith("ogg")
                            || name.endsWith("wav");
                }
            });
            if (null == songs) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(songs));
        } else {
            Timber.i("File is null");
            return null;
        }
    }

    private void updateEmptyState() {
        // The empty view shows when there is exactly one folder row and no songs, as in a
        // directory whose only row is '..'.
        if (adapter.folders.size() == 1 && adapter.songs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            ivEmpty.setImageResource(R.drawable.ic_folder_grey);
            tvEmpty.setText(R.string.no_folder);
        } else {
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, then deletes each selected song file, reloads and reports how many
     * deletions succeeded.
     */
    private void confirmDeleteSongs(final int[] positions) {
        new MaterialDialog.Builder(getActivity()).title(R.string.delete_songs).content(String.format(
                getString(R.string.delete_songs_content), positions.length))
                .positiveText(R.string.delete).negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                int deleted = 0;
                for (int i = 0; i < positions.length; i++) {
                    // Adapter positions are turned into song indexes, e.g. position 5 with 3
                    // folders gives songs index 2; all names are read before the reload replaces
                    // the lists.
                    String filename = adapter.songs.get(positions[i] - adapter.folders.size());
                    if (FileUtils.deleteFile(getActivity(), new File(currentDir, filename))) {
                        deleted++;
                    }
                }
                // The reload signals the whole list, so a file that could not be deleted keeps its
                // row; the removals below fold into it.
                loadDirectory(currentDir, true);
                for (int position : positions) {
                    adapter.notifyItemRemoved(position);
                }
                // The count covers only files that deleteFile reported as deleted, e.g. 2 when 3
                // were selected and one failed.
                Snackbar.make(recyclerView, String.format(getString(R.string.delete_songs_success),
                        deleted), Snackbar.LENGTH_SHORT).show();
            }
        }).show();
    }

    /**
     * Collects the tag values from the dialog's fields and hands them with the selected songs' ids
     * to BatchTagService under the batch-tag action.
     */
    private void showBatchTagDialog(final int[] positions) {
        new MaterialDialog.Builder(getActivity()).title(R.string.batch_tag)
                .customView(R.layout.dialog_batch_tag, false).positiveText(R.string.tag).negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        // The fields are read when the positive button is pressed, so the text
                        // present at that moment is what gets sent.
                        View dialogView = dialog.getCustomView();
                        EditText title = (EditText) ButterKnife.findById(dialogView, R.id.tv_title);
                        EditText artist = (EditText) ButterKnife.findById(dialogView, R.id.tv_sec_title);
                        EditText album = (EditText) ButterKnife.findById(dialogView, R.id.tv_album);
                        EditText track = (EditText) ButterKnife.findById(dialogView, R.id.tv_track);
                        EditText year = (EditText) ButterKnife.findById(dialogView, R.id.et_year);
                        EditText discNumber = (EditText) ButterKnife.findById(dialogView, R.id.et_disc_number);
                        EditText genre = (EditText) ButterKnife.findById(dialogView, R.id.et_genre);
                        EditText albumArtist = (EditText) ButterKnife.findById(dialogView, R.id.et_album_artist);

                        // One slot per selected position; a file with no matching media library
                        // song leaves its slot at 0.
                        int[] songIds = new int[positions.length];
                        for (int i = 0; i < positions.length; i++) {
                            String filename = adapter.songs.get(positions[i] - adapter.folders.size());
                            Song song = MediaLibrary.getSongByDisplayName(getActivity(), filename);
                            if (song != null) {
                                songIds[i] = song.getId();
                            }
                        }

                        Intent intent = new Intent();
                        intent.putExtra("in.denim.tagmusic.data.service.SONG_TITLE", title.getEditableText().toString());
                        intent.putExtra("in.denim.tagmusic.data.service.ARTIST", artist.getEditableText().toString());
                        intent.putExtra("in.denim.tagmusic.data.service.ALBUM", album.getEditableText().toString());
                        intent.putExtra("in.denim.tagmusic.data.service.TRACK", track.getEditableText().toString());
                        intent.putExtra("in.denim.tagmusic.data.service.YEAR", year.getEditableText().toString());
                        intent.putExtra("in.denim.tagmusic.data.service.DISC_NUMBER", discNumber.getEditableText().toString());
                        intent.putExtra("in.denim.tagmusic.data.service.SONG_IDS", songIds);
                        intent.putExtra("in.denim.tagmusic.data.service.GENRE", genre.getEditableText().toString());
                        intent.putExtra("in.denim.tagmusic.data.service.ALBUM_ARTIST", albumArtist.getEditableText().toString());
                        // Each text field is sent as a string, even when left blank, alongside the
                        // int array of song ids.
                        BatchTagService.start(getActivity(), intent, "in.denim.tagmusic.data.service.ACTION_BATCH_TAG");
                    }
                }).show();
    }

    /**
     * Builds absolute paths for the selected songs and opens the batch rename dialog, which
     * reloads the listing when dismissed.
     */
    private void batchRename(int[] positions) {
        Timber.d("batchRename called");
        String[] filenames = new String[positions.length];
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < positions.length; i++) {
            String name = adapter.songs.get(positions[i] - adapter.folders.size());
            filenames[i] = builder.append(currentDir.getAbsolutePath()).append(File.separator).append(name).toString();
            // The builder holds exactly filenames[i] at this point, so deleting that length
            // empties it for the next name, e.g. "/mnt/sd/Music/a.mp3" then "/mnt/sd/Music/b.mp3".
            builder.delete(0, filenames[i].length());
            Timber.d("Batch rename filename: %s", filenames[i]);
        }
        Timber.d("No of filenames: %d", filenames.length);
        RenameFileDialogFragment.newBatchInstance(filenames).setDismissListener(
                new RenameFileDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        loadDirectory(currentDir, true);
                    }
                }).show(getActivity().getFragmentManager(),
                RenameFileDialogFragment.class.getName());
    }

    /**
     * Starts the fix-tag action in BatchTagService with the selected songs' media library ids;
     * unmatched files leave 0 in their slots.
     */
    private void batchFixTag(int[] positions) {
        Intent intent = new Intent();
        int[] songIds = new int[positions.length];
        for (int i = 0; i < positions.length; i++) {
            String filename = adapter.songs.get(positions[i] - adapter.folders.size());
            Song song = MediaLibrary.getSongByDisplayName(getActivity(), filename);
            if (song != null) {
                songIds[i] = song.getId();
            }
        }
        intent.putExtra("in.denim.tagmusic.data.service.SONG_IDS", songIds);
        BatchTagService.start(getActivity(), intent, "in.denim.tagmusic.data.service.ACTION_BATCH_FIX_TAG");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration starts at onStart, so back events and tag results, including the last
        // sticky TagEvent, reach this fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with onStart; events posted while stopped are missed, except
        // sticky ones delivered again at the next registration.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows folder rows followed by song rows, binds song sizes and album art, tracks selection
     * through SelectableAdapter and forwards clicks to ItemListener.
     */
    static class FileAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements INameableAdapter {
        private ItemListener listener;
        private File currentDir;
        /**
         * Row p is folders.get(p) when p < folders.size(), otherwise songs.get(p -
         * folders.size()); both lists stay null until loadDirectory sets them.
         */
        private ArrayList<String> folders;
        private ArrayList<String> songs;
        private ArtworkLoadTask albumArtTask;
        /**
         * Bitmaps keyed by absolute file path and measured in KiB, shared with each
         * ArtworkLoadTask and evicted per file after a tag change.
         */
        private LruCache<String, Bitmap> albumArtCache;
        private Context context;

        FileAdapter(Context context) {
            this.context = context;
            // Stable ids come from getItemId, which returns the position itself.
            setHasStableIds(true);
            initAlbumArtCache();
        }

        private Bitmap getCachedAlbumArt(String key) {
            return albumArtCache.get(key);
        }

        /**
         * Each call replaces albumArtTask, so earlier tasks are no longer reachable from here.
         * Results land on the holder passed in only while its art view is still tagged with this
         * file, as each bind tags it.
         */
        private void loadAlbumArt(final SongViewHolder viewHolder, final File file) {
            albumArtTask = new ArtworkLoadTask(new ArtworkLoadTask.ArtworkCallback() {
                @Override
                public void onArtworkUnavailable() {
                    if (file.getAbsolutePath().equals(viewHolder.ivAlbumArt.getTag())) {
                        viewHolder.ivAlbumArt.setImageResource(ThemeUtil.isLightTheme() ?
                                R.drawable.ic_song_light : R.drawable.ic_song_dark);
                    }
                }

                @Override
                public void onArtworkLoaded(Bitmap bitmap) {
                    if (file.getAbsolutePath().equals(viewHolder.ivAlbumArt.getTag())) {
                        viewHolder.ivAlbumArt.setImageBitmap(bitmap);
                    }
                }
            }, albumArtCache);
            albumArtTask.execute(file.getAbsolutePath());
        }

        /**
         * Attaches listeners once per created holder; each reads getAdapterPosition at click time,
         * so a recycled holder reports the row it shows now.
         */
        private void setupItemClicks(final RecyclerView.ViewHolder viewHolder) {
            if (viewHolder != null) {
                if (viewHolder instanceof FileViewHolder) {
                    ((FileViewHolder) viewHolder).itemView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        // Folder rows come first, so the adapter position indexes
                                        // folders directly, and a negative position is ignored.
                                        int position = viewHolder.getAdapterPosition();
                                        if (position >= 0) {
                                            listener.onFolderClick(folders.get(position), position);
                                        }
                                    }
                                }
                            });
                } else if (viewHolder instanceof SongViewHolder) {
                    final SongViewHolder holder = (SongViewHolder) viewHolder;
                    holder.itemView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Negative positions (the list is changing) are ignored.
                                    if (listener != null && viewHolder.getAdapterPosition() >= 0) {
                                        // The song index is the position minus the folder count,
                                        // e.g. position 4 with 3 folders gives songs.get(1).
                                        listener.onSongClick(songs.get(viewHolder.getAdapterPosition() - folders.size()), viewHolder.getAdapterPosition());
                                    }
                                }
                            });
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onItemLongClick(holder.getAdapterPosition());
                            }
                            return true;
                        }
                    });
                    holder.overflow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the song's overflow menu on demand with rename, details,
                            // share and delete items.
                            PopupMenu popup = new PopupMenu(v.getContext(), v);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.popup_folder_song, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    int position = viewHolder.getAdapterPosition();
                                    // The position is read when the menu item is chosen, not when
                                    // the menu was opened, and converted to a songs index the same
                                    // way as a tap.
                                    int index = position - folders.size();
                                    int itemId = item.getItemId();
                                    // Rename leaves returnVal false while details, share and
                                    // delete set it to true.
                                    boolean returnVal = false;
                                    switch (itemId) {
                                        case R.id.action_rename_file:
                                            if (listener != null) {
                                                listener.onRename(songs.get(index), position);
                                            }
                                            break;
                                        case R.id.action_song_details:
                                            if (listener != null) {
                                                listener.onSongDetails(songs.get(index));
                                            }
                                            returnVal = true;
                                            break;
                                        case R.id.action_share:
                                            if (listener != null) {
                                                listener.onShare(songs.get(index));
                                            }
                                            returnVal = true;
                                            break;
                                        case R.id.action_delete:
                                            if (listener != null) {
                                                listener.onDelete(songs.get(index), position);
                                            }
                                            returnVal = true;
                                            break;
                                    }
                                    return returnVal;
                                }
                            });
                            popup.show();
                        }
                    });
                }
            }
        }

        /**
         * Sizes the cache to one-eighth of the maximum heap, counted in KiB.
         */
        private void initAlbumArtCache() {
            // For example, a 256 MiB maximum heap gives 262144 KiB and a cache of 32768 KiB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            albumArtCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are measured in KiB to match the cache size; a 500x500 ARGB_8888
                    // bitmap of 1,000,000 bytes counts as 976.
                    return sizeOfBitmap(key, bitmap) / 1024;
                }

                protected int sizeOfBitmap(String filePath, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }

        @Override
        public int getItemCount() {
            // Depends on folders and songs being set before the list is first laid out, which
            // loadDirectory does within onCreateView.
            return folders.size() + songs.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a row slot rather than a particular
            // file.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 for folder rows, 2 for song rows; onCreateViewHolder creates holders by these same numbers.
            return position < folders.size() ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Folder rows show only the name; song rows show name, size and album art; both
            // reflect selection state.
            if (holder != null) {
                if (holder instanceof FileViewHolder) {
                    ((FileViewHolder) holder).tvFolderName.setText(folders.get(position));
                } else {
                    final SongViewHolder viewHolder = (SongViewHolder) holder;
                    String filename = songs.get(position - folders.size());
                    viewHolder.tvSongTitle.setText(filename);
                    File file = new File(currentDir, filename);
                    // The byte length is divided by 1024², e.g. 5,242,880 bytes gives 5.0 for the
                    // size_mb format.
                    double sizeInMb = file.length() / Math.pow(1024, 2);
                    viewHolder.tvFileSize.setText(String.format(context.getString(R.string.size_mb), sizeInMb));
                    // Keyed by absolute path; a miss starts an asynchronous load that fills the
                    // view later, unless the holder has been bound to another file by then.
                    viewHolder.ivAlbumArt.setTag(file.getAbsolutePath());
                    // The art view is tagged with the path before the cache lookup, which the
                    // asynchronous callbacks check on return.
                    Bitmap image = getCachedAlbumArt(file.getAbsolutePath());
                    if (image == null) {
                        loadAlbumArt(viewHolder, file.getAbsoluteFile());
                    } else {
                        viewHolder.ivAlbumArt.setImageBitmap(image);
                    }
                }
                // Selection is looked up by adapter position, the same numbers that
                // getSelectedItems returns to the action mode.
                holder.itemView.setSelected(isSelected(position));
            }
        }

        /**
         * viewType 1 creates a single-line folder row and 2 a two-line song row, matching
         * getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.item_list_single, parent, false);
                holder = new FileViewHolder(view);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.item_list_double, parent, false);
                holder = new SongViewHolder(view);
            }
            setupItemClicks(holder);
            return holder;
        }

        /**
         * Gives the first character of the row's name, '*' for a negative position, and '.' for
         * the '..' row.
         */
        @Override
        public Character getCharacterForElement(int position) {
            return position < 0 ?
                    Character.valueOf('*')
                    : getItemViewType(position) == 1 ?
                    Character.valueOf(folders.get(position).charAt(0))
                    : Character.valueOf(songs.get(position - folders.size()).charAt(0));
        }

        void setItemListener(ItemListener listener) {
            this.listener = listener;
        }

        void setCurrentDir(File currentDir) {
            this.currentDir = currentDir;
        }

        /**
         * The setters only swap references without notifying the list; loadDirectory or its caller
         * sends the change notifications.
         */
        void setFolders(ArrayList<String> folders) {
            this.folders = folders;
        }

        public void setSongs(ArrayList<String> songs) {
            this.songs = songs;
        }

        /**
         * Read by onDestroy to cancel the most recent artwork load.
         */
        ArtworkLoadTask getAlbumArtTask() {
            return albumArtTask;
        }

        /**
         * Row events passed up to the fragment, which resolves names against its currentDir and
         * acts on the files.
         */
        interface ItemListener {
            void onItemLongClick(int position);

            void onSongDetails(String filename);

            void onFolderClick(String filePath, int position);

            void onShare(String filename);

            void onSongClick(String filePath, int position);

            void onRename(String filename, int position);

            void onDelete(String filename, int position);
        }

        /**
         * Holds the song row's title, size, art and overflow views, filled by the matching binding
         * class through ButterKnife.bind.
         */
        class SongViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_title)
            TextView tvSongTitle;
            @BindView(R.id.tv_sec_title)
            TextView tvFileSize;
            @BindView(R.id.iv_album_art)
            ImageView ivAlbumArt;
            @BindView(R.id.overflow)
            ImageButton overflow;

            public SongViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * Holds the folder row's name view, filled by the matching binding class through
         * ButterKnife.bind.
         */
        class FileViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_folder_name)
            TextView tvFolderName;

            FileViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
