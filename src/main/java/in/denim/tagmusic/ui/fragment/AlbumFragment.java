/*
 * Lists the device's albums in a RecyclerView, fetching them from MediaLibrary with the current
 * sort order and unknown-albums flag, and shows an empty-state view when none come back. A stored
 * grid-type preference picks the row layout: a card grid, a palette grid whose info bar is tinted
 * from the artwork, or list rows with an overflow menu for rename and delete. A tap opens the
 * album editor, and a long press starts a contextual action mode for multi-select merge, delete
 * and select all. Between onStart and onStop the fragment receives sticky TagEvent subclasses from
 * the EventBus and reloads or redraws rows in response. Picasso art loads share one tag, which is
 * paused during drags and cancelled on stop.
 */
package in.denim.tagmusic.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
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

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.CustomIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumDeleteEvent;
import in.denim.tagmusic.data.model.AlbumIdEvent;
import in.denim.tagmusic.data.model.AlbumTagsUpdatedEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.service.MergeAlbumService;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.ui.activity.AlbumEditorActivity;
import in.denim.tagmusic.ui.adapter.SelectableAdapter;
import in.denim.tagmusic.ui.widget.SquareImageView;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.ProUtils;
import in.denim.tagmusic.util.UiUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class AlbumFragment extends BaseFragment {

    /**
     * ButterKnife.bind fills these fields in onCreateView, so they are null until then, and
     * methods that touch rv or the empty view rely on that call having run.
     */
    @BindView(R.id.rv_albums) RecyclerView rv;
    @BindView(R.id.empty_view) LinearLayout emptyView;
    @BindView(R.id.iv_empty) ImageView ivEmpty;
    @BindView(R.id.tv_empty) TextView tvEmpty;

    /**
     * Used in two ways: as the fallback when the grid preference is unset, and as the value that
     * onCreateViewHolder and bindGridViewHolder compare gridType against to pick the card layout
     * with plain art loading and no palette coloring.
     */
    @BindString(R.string.def_album_grid_view) String defAlbumGridView;

    /**
     * Non-null only while the contextual selection mode is showing. The item click listener checks
     * it to choose between toggling a selection and opening the editor, and onDestroyActionMode
     * sets it back to null.
     */
    private ActionMode actionMode;

    /**
     * Created in setupRecyclerView and replaced outright when an AlbumIdEvent with id 2 arrives.
     * The span lookup reads this field on each call, so it sees the replacement's grid type.
     */
    private AlbumAdapter adapter;

    /**
     * Set by onTagsUpdated when the artwork changed. While it is true, bindGridViewHolder adds a
     * placeholder and MemoryPolicy.NO_CACHE to the art request, so the invalidated image is
     * fetched again instead of being read from Picasso's memory cache.
     */
    private boolean refreshArt = false;
    /**
     * Holds one of "album", "artist" or "maxyear". Any other value checks the name item in the
     * menu, and the adapter's getCharacterForElement(int) returns '*' for it.
     */
    private String sortOrder = "album";
    /**
     * Built in setupFastScroller after the first load. onOptionsItemSelected swaps its indicator
     * when the sort order changes.
     */
    private DragScrollBar fastScroller;
    /**
     * Read from key_unknown_albums in onCreate and read again on an AlbumIdEvent with id 1. Every
     * MediaLibrary.getAlbums call here receives it.
     */
    private boolean unknownAlbums;

    /**
     * Drives the multi-select mode that a long press starts. It inflates context_album, relabels
     * the merge item by pro status, runs merge, delete or select all on the current selection, and
     * clears the selection when the mode ends.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_album, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs when the mode is prepared, so the merge title reflects pro status at that
            // moment. The pro check is repeated when the item is actually tapped.
            boolean isPro = ProUtils.isPro(getActivity());
            menu.findItem(R.id.action_merge).setTitle(isPro ? R.string.merge : R.string.merge_pro);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Captured once per tap. The merge and delete dialogs keep this array, and their
            // callbacks map each entry to an album through adapter.getAlbums() only when the user
            // confirms.
            final int[] selected = adapter.getSelectedItems();
            switch (item.getItemId()) {
                case R.id.action_merge:
                    if (ProUtils.isPro(getActivity())) {
                        showMergeDialog(selected);
                    } else {
                        DialogFactory.showUpgradeDialog(getActivity());
                    }
                    break;
                case R.id.action_delete:
                    confirmDeleteAlbums(selected);
                    break;
                case R.id.action_select_all:
                    // Clearing first matters because toggleSelection flips state. With three
                    // albums and row 1 already selected, clearing and then toggling 0, 1 and 2
                    // leaves all three selected, whereas toggling alone would deselect row 1.
                    adapter.clearSelections();
                    int albumCount = adapter.albums.size();
                    for (int i = 0; i < albumCount; i++) {
                        adapter.toggleSelection(i);
                        adapter.notifyItemChanged(i);
                        actionMode.setTitle(String.format(getString(R.string.items_selected),
                                adapter.getSelectedItemCount()));
                    }
                    // Returning here skips the finish() call below, so select all is the only item that
                    // keeps the action mode open.
                    return true;
            }
            // Finishing runs onDestroyActionMode, which clears the adapter's selection. Dialogs
            // opened above keep the positions array taken at the top of this method.
            actionMode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulled so that later taps open the editor again instead of toggling selection.
            actionMode = null;
            adapter.clearSelections();
        }
    };

    /**
     * Always passes true, so every reload also runs notifyDataSetChanged() and updateEmptyView() in
     * setAlbumsAndRefresh.
     */
    private void loadAlbums() {
        ArrayList<Album> albums = MediaLibrary.getAlbums(getActivity(), unknownAlbums, sortOrder);
        adapter.setAlbumsAndRefresh(albums, true);
    }

    private void setupFastScroller(View view) {
        // This runs after setupRecyclerView in onCreateView, so rv already has its adapter and
        // layout manager. The adapter implements INameableAdapter and ICustomAdapter for the
        // letter and year indicators used here.
        fastScroller = new DragScrollBar(view.getContext(), rv, false);
        fastScroller.setBarThickness(UiUtils.dpToPx(4));
        fastScroller.setAutoHide(true);
        fastScroller.setHandleColor(UiUtils.getThemeColor(getActivity(), R.attr.colorAccent));
        fastScroller.setIndicator(new AlphabetIndicator(view.getContext()), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading preferences here, before onCreateView, means the first loadAlbums already uses
        // the stored flag and sort order. The sort key string matches the one
        // onOptionsItemSelected writes.
        unknownAlbums = preferences.getBoolean(getString(R.string.key_unknown_albums), false);
        sortOrder = preferences.getString("in.denim.tagmusic.util.ALBUM_SORT", "album");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onEvent is a sticky subscriber, so registering here also delivers the most recent sticky
        // event of each matching type that was posted while the fragment was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        // Binding must come first because setupRecyclerView, loadAlbums and updateEmptyView all
        // use the bound views.
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        setTitleAndSubtitle(getString(R.string.albums), null);
        // Order matters here: loadAlbums calls into the adapter that setupRecyclerView creates,
        // and setupFastScroller attaches to the configured rv.
        setupRecyclerView();
        loadAlbums();
        setupFastScroller(view);
        return view;
    }

    private void onAlbumDeleted(final AlbumDeleteEvent event) {
        Snackbar.make(rv, R.string.delete_album_success, Snackbar.LENGTH_SHORT).show();
        // The lookup is keyed by album id, the same value the adapter's getItemId(int) returns for each
        // position. A row that is not laid out has no holder, so its album is found in the list.
        RecyclerView.ViewHolder holder = rv.findViewHolderForItemId(event.getAlbumId());
        // Worked case: album id 42 sits at index 5 but is scrolled off screen. holder is null and
        // position starts at -1. The loop stops after i = 5 because the position < 0 condition
        // fails once the match is found.
        int position = holder != null ? holder.getAdapterPosition() : -1;
        for (int i = 0; position < 0 && i < adapter.getAlbums().size(); i++) {
            if (adapter.getAlbums().get(i).getAlbumId() == event.getAlbumId()) position = i;
        }
        // The list entry and the notifyItemRemoved call use the same position, so the two stay in step.
        adapter.getAlbums().remove(position);
        adapter.notifyItemRemoved(position);
        // onEvent is a sticky subscriber. Whatever the bus still holds for this class is handed to
        // removeStickyEvent only after the handling above has run.
        AlbumDeleteEvent stickyEvent = EventBus.getDefault().getStickyEvent(AlbumDeleteEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Dispatches on the event id. Id 1 re-reads the unknown-albums preference and reloads, id 2
     * rebuilds the adapter from the grid preference, and any other id only clears the sticky
     * event.
     */
    private void onAlbumSettingsChanged(AlbumIdEvent event) {
        Timber.d("AlbumSettingsEvent received");
        // This first fetch uses the flag as it stood before the event. The id 2 branch shows this
        // list, while the id 1 branch fetches again after re-reading the flag.
        ArrayList<Album> albums = MediaLibrary.getAlbums(getActivity(), unknownAlbums, sortOrder);
        if (event.getId() == 1) {
            unknownAlbums = preferences.getBoolean(getString(R.string.key_unknown_albums), false);
            albums = MediaLibrary.getAlbums(getActivity(), unknownAlbums, sortOrder);
            adapter.setAlbumsAndRefresh(albums, true);
        } else if (event.getId() == 2) {
            // Installing a new adapter makes rv create fresh holders, each laid out for the new
            // gridType. The new adapter also starts with no selection.
            adapter = new AlbumAdapter();
            String gridType = preferences.getString(getString(R.string.key_album_grid), defAlbumGridView);
            adapter.setGridType(gridType);
            rv.setAdapter(adapter);
            adapter.setAlbumsAndRefresh(albums, true);
        }
        AlbumIdEvent stickyEvent = EventBus.getDefault().getStickyEvent(AlbumIdEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Swaps in a fresh album list, then either redraws the one changed row after a delay or, if
     * that row has no holder, reloads everything. With changed == 1 and the row on screen, the art
     * cache entry is invalidated and the row is redrawn with no snackbar. With changed == 2 and
     * the row on screen, the snackbar appears after the redraw.
     */
    private void onTagsUpdated(final AlbumTagsUpdatedEvent event) {
        ArrayList<Album> albums = MediaLibrary.getAlbums(getActivity(), unknownAlbums, sortOrder);
        // setAlbums does not notify, so nothing redraws yet. The later notifyItemChanged or
        // loadAlbums is what makes rv read the new list.
        adapter.setAlbums(albums);
        if (event.getChanged() == 1) {
            // Artwork changed, so the cached image is dropped
            refreshArt = true;
            Uri artworkUri = UiUtils.getAlbumArtUri(event.getAlbumId());
            // The Uri invalidated here is the same artwork Uri that both bind methods load, so the
            // next load of that row does not come from the memory cache.
            Picasso.with(getActivity()).invalidate(artworkUri);
        }
        // This lookup works because the adapter has stable ids equal to album ids. A null holder
        // means the row is not currently laid out.
        RecyclerView.ViewHolder holder = rv.findViewHolderForItemId(event.getAlbumId());
        if (holder == null) {
            loadAlbums();
            UiUtils.showSnackbar(rv, getString(R.string.update_tags_success));
        } else {
            try {
                final int position = holder.getAdapterPosition();
                // The position is read now, but notifyItemChanged runs 500 ms later. new Handler()
                // binds to the looper of the thread this method runs on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                        if (event.getChanged() == 2) {
                            UiUtils.showSnackbar(rv, getActivity().getString(R.string.update_tags_success));
                        }
                    }
                }, 500);
            } catch (Exception e) {
                loadAlbums();
                UiUtils.showSnackbar(rv, getString(R.string.update_tags_success));
            }
        }
        AlbumTagsUpdatedEvent stickyEvent = EventBus.getDefault().getStickyEvent(AlbumTagsUpdatedEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Single subscriber for the three album event types. It dispatches on the concrete TagEvent
     * subclass, ignores null and other subclasses, and leaves each handler to remove its own
     * sticky event.
     */
    @Subscribe(sticky = true)
    public void onEvent(TagEvent event) {
        if (event != null) {
            if (event instanceof AlbumTagsUpdatedEvent) {
                onTagsUpdated((AlbumTagsUpdatedEvent) event);
            } else if (event instanceof AlbumIdEvent) {
                onAlbumSettingsChanged((AlbumIdEvent) event);
            } else if (event instanceof AlbumDeleteEvent) {
                onAlbumDeleted((AlbumDeleteEvent) event);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album, menu);
        switch (sortOrder) {
            case "album":
                menu.findItem(R.id.sort_album_name).setChecked(true);
                break;
            case "artist":
                menu.findItem(R.id.sort_album_artist).setChecked(true);
                break;
            case "maxyear":
                menu.findItem(R.id.sort_album_year).setChecked(true);
                break;
            default:
                menu.findItem(R.id.sort_album_name).setChecked(true);
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is checked here, including ones the switch does not handle. Each then reaches
        // the preference write below, which stores sortOrder whether or not it changed.
        item.setChecked(true);
        switch (item.getItemId()) {
            case R.id.sort_album_name:
                sortOrder = "album";
                loadAlbums();
                // Name and artist sorts use AlphabetIndicator, as setupFastScroller does. The year sort swaps in
                // CustomIndicator instead.
                fastScroller.setIndicator(new AlphabetIndicator(getActivity()), true);
                break;
            case R.id.sort_album_artist:
                sortOrder = "artist";
                loadAlbums();
                fastScroller.setIndicator(new AlphabetIndicator(getActivity()), true);
                break;
            case R.id.sort_album_year:
                sortOrder = "maxyear";
                loadAlbums();
                // The year sort pairs with the adapter's getCustomStringForElement, which returns
                // album years, instead of the letter lookup.
                fastScroller.setIndicator(new CustomIndicator(getActivity()), true);
                break;
        }
        preferences.edit().putString("in.denim.tagmusic.util.ALBUM_SORT", sortOrder).apply();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // This mirrors the call in onStart with unregister(this), so the fragment only handles events while
        // started.
        EventBus.getDefault().unregister(this);
        // Cancels any art requests still pending under the shared list tag, which is the same tag
        // the scroll listener pauses and resumes.
        Picasso.with(getActivity()).cancelTag("in.denim.tagmusic.ui.fragment.picasso.TAG_ALBUM_LIST");
        super.onStop();
    }

    /**
     * Looks up each position in the adapter's current list when the user confirms, passes that
     * album's id to DataUpdater.setAlbumName, then reloads the whole list. The count shown in both
     * the dialog and the snackbar is positions.length.
     */
    private void confirmDeleteAlbums(final int[] positions) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.delete_albums_title)
                .content(String.format(getString(R.string.delete_albums_content), positions.length))
                .positiveText(getString(R.string.delete))
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        for (int i = 0; i < positions.length; i++) {
                            Album album = adapter.getAlbums().get(positions[i]);
                            DataUpdater.setAlbumName(getActivity(), album.getAlbumId(), "");
                        }
                        loadAlbums();
                        Snackbar.make(rv, String.format(getString(R.string.delete_albums_success), positions.length),
                                Snackbar.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Gives every selected album the same title through DataUpdater.setAlbumTitle, reloads, then
     * hands the title and artist to MergeAlbumService. All titles are written before the reload
     * because the positions index the list as it was loaded before the merge.
     */
    private void mergeAlbums(int[] positions, String newName, String artistName) {
        for (int i = 0; i < positions.length; i++) {
            Album album = adapter.getAlbums().get(positions[i]);
            DataUpdater.setAlbumTitle(getActivity(), album.getAlbumId(), newName);
        }
        loadAlbums();
        Snackbar.make(rv, R.string.merge_album_success, Snackbar.LENGTH_SHORT).show();
        MergeAlbumService.start(getActivity(), newName, artistName);
    }

    private void setupRecyclerView() {
        adapter = new AlbumAdapter();
        String gridType = preferences.getString(getString(R.string.key_album_grid), defAlbumGridView);
        adapter.setGridType(gridType);
        rv.setAdapter(adapter);
        // The RecyclerView's own size does not depend on adapter contents, so rv can skip resizing
        // itself when items change.
        rv.setHasFixedSize(true);
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pause Picasso while the list is being dragged
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // SETTLING counts with IDLE, so loads resume as soon as the finger lifts into
                    // a fling and stay paused only while dragging.
                    Picasso.with(getActivity()).resumeTag("in.denim.tagmusic.ui.fragment.picasso.TAG_ALBUM_LIST");
                } else {
                    Picasso.with(getActivity()).pauseTag("in.denim.tagmusic.ui.fragment.picasso.TAG_ALBUM_LIST");
                }
            }
        });
        // Worked case: in landscape the grid has 4 columns and a list row spans 2, so two list
        // rows share each line. In portrait a list row spans both of the 2 columns and fills the
        // width. Grid items take 1 column either way.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), UiUtils.isPortrait(getActivity()) ? 2 : 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // List rows span two columns
                return adapter.gridType.equals("list") ? 2 : 1;
            }
        });
        rv.setLayoutManager(layoutManager);
    }

    /**
     * Reads the title and artist from dialog_merge_album when the merge button is pressed. Both
     * are required: if either is empty, a toast is shown and no album is changed.
     */
    private void showMergeDialog(final int[] positions) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.merge_albums_title)
                .positiveText(R.string.merge)
                .negativeText(android.R.string.cancel)
                .customView(R.layout.dialog_merge_album, false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        View customView = dialog.getCustomView();
                        TextInputEditText titleView =
                                ButterKnife.findById(customView, R.id.tv_album);
                        TextInputEditText artistView =
                                ButterKnife.findById(customView, R.id.et_album_artist);
                        String title = titleView.getEditableText().toString();
                        String artist = artistView.getEditableText().toString();
                        if (title.isEmpty() || artist.isEmpty()) {
                            Toast.makeText(getActivity(), R.string.input_merge_album, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mergeAlbums(positions, title, artist);
                    }
                }).show();
    }

    /**
     * Runs after each setAlbumsAndRefresh and reads the list just assigned. The icon and text are
     * applied again each time the empty state is shown, and the non-empty branch changes
     * visibility only when the view is not already gone.
     */
    private void updateEmptyView() {
        if (adapter.albums.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            ivEmpty.setImageResource(R.drawable.ic_album_grey);
            tvEmpty.setText(R.string.no_album);
        } else if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Feeds rows to rv with selection state from SelectableAdapter, stable ids equal to album ids,
     * and the letter and year lookups the fast scroller indicators use. It shares sortOrder,
     * refreshArt and actionMode with the fragment. The fragment also edits its albums list in
     * place through getAlbums().
     */
    class AlbumAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements ICustomAdapter, INameableAdapter {

        /**
         * Null until the first setAlbums or setAlbumsAndRefresh. The fragment removes entries from
         * this list directly and then notifies rv.
         */
        private ArrayList<Album> albums;
        /**
         * defAlbumGridView and "card palette" choose grid_album_card, "list" chooses
         * item_list_double with a span of 2, and any other value chooses grid_album_palette.
         */
        String gridType;

        /**
         * Created once per adapter. Each bind uses them as placeholder and error images, picking
         * light or dark by the current theme.
         */
        final Drawable albumIconLight = VectorDrawableCompat.create(getResources(), R.drawable.ic_album_light, null);
        final Drawable albumIconDark = VectorDrawableCompat.create(getResources(), R.drawable.ic_album_dark, null);

        AlbumAdapter() {
            // Stable ids are what let the fragment's findViewHolderForItemId lookups find rows by
            // album id. Without them, RecyclerView returns null from those lookups.
            setHasStableIds(true);
        }

        /**
         * GridView ViewHolder
         */
        class AlbumGridViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_album_art) SquareImageView ivAlbumArt;
            @BindView(R.id.tv_album) TextView album;
            @BindView(R.id.tv_sec_title) TextView artist;
            @BindView(R.id.album_info) LinearLayout albumInfo;

            AlbumGridViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * ListView ViewHolder
         */
        class AlbumListViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_album_art) ImageView ivAlbumArt;
            @BindView(R.id.tv_title) TextView album;
            @BindView(R.id.tv_sec_title) TextView artist;
            @BindView(R.id.overflow) ImageButton overflow;

            AlbumListViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * The input is prefilled with the current title, and the false argument keeps the dialog
         * from accepting empty input. The list reloads only when DataUpdater.setAlbumTitle reports
         * success; a failure only shows a message.
         */
        private void showRenameDialog(final Album album) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.rename)
                    .positiveText(R.string.rename)
                    .negativeText(android.R.string.cancel)
                    .input(getString(R.string.enter_name), album.getAlbumTitle(), false,
                            new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    boolean success = DataUpdater.setAlbumTitle(getActivity(), album.getAlbumId(), input.toString());
                                    if (success) {
                                        Snackbar.make(rv, R.string.rename_album_success,
                                                Snackbar.LENGTH_SHORT).show();
                                        loadAlbums();
                                    } else {
                                        Snackbar.make(rv, R.string.rename_album_failed,
                                                Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }).show();
        }

        /**
         * Uses the position captured when the overflow menu was opened. On success the row is
         * removed from the list and from rv at that index without a reload. On failure only the
         * message is shown.
         */
        private void showDeleteDialog(final Album album, final int position) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_album)
                    .content(Html.fromHtml(String.format(getString(R.string.delete_album_content),
                            album.getAlbumTitle())))
                    .positiveText(R.string.delete)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            boolean success = DataUpdater.setAlbumName(getActivity(), album.getAlbumId(), "");
                            if (success) {
                                Snackbar.make(rv, R.string.delete_album_success,
                                        Snackbar.LENGTH_SHORT).show();
                                albums.remove(position);
                                notifyItemRemoved(position);
                            } else {
                                Snackbar.make(rv, R.string.delete_album_failed,
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        }

        @Override
        public String getCustomStringForElement(int position) {
            // Feeds the year indicator. If the album at position 3 has year 1999, the method
            // returns "1999"; a negative position returns "*".
            return position < 0 ? "*" : String.valueOf(albums.get(position).getYear());
        }

        /**
         * Returns album ids, which is what the fragment's rv.findViewHolderForItemId lookups pass in.
         */
        @Override
        public long getItemId(int position) {
            return albums.get(position).getAlbumId();
        }

        @Override
        public Character getCharacterForElement(int position) {
            switch (sortOrder) {
                case "album":
                    return position < 0 ? "*".charAt(0) : albums.get(position).getAlbumTitle().charAt(0);
                case "artist":
                    return position < 0 ? "*".charAt(0) : albums.get(position).getArtistName().charAt(0);
            }
            return position < 0 ? "*".charAt(0) : "*".charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (gridType.equals(defAlbumGridView) || gridType.equals("card palette")) {
                View gridView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_album_card, parent, false);
                AlbumGridViewHolder gridViewHolder = new AlbumGridViewHolder(gridView);
                setupClickListeners(gridViewHolder);
                return gridViewHolder;
            } else if (gridType.equals("list")) {
                View listView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_double, parent, false);
                AlbumListViewHolder listViewHolder = new AlbumListViewHolder(listView);
                setupClickListeners(listViewHolder);
                setupOverflowMenu(listViewHolder);
                return listViewHolder;
            }
            // Any other grid type uses the palette layout
            View gridView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_album_palette, parent, false);
            AlbumGridViewHolder gridViewHolder = new AlbumGridViewHolder(gridView);
            setupClickListeners(gridViewHolder);
            return gridViewHolder;
        }

        private void setupOverflowMenu(final AlbumListViewHolder holder) {
            // Show popup menu
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the overflow is tapped. Both menu actions reuse it
                    // to look up the album in the list at that index.
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    final int position = holder.getAdapterPosition();
                    // Inflate the menu using XML file
                    popupMenu.getMenuInflater().inflate(R.menu.popup_album, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {

                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.action_rename: {
                                            showRenameDialog(albums.get(position));
                                            return true;
                                        }
                                        case R.id.action_delete: {
                                            showDeleteDialog(albums.get(position), position);
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                    // Displaying the popup
                    popupMenu.show();
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // isSelected comes from SelectableAdapter, so a notifyItemChanged after a selection
            // change redraws the row's highlight.
            Album album = albums.get(position);
            // Check if holder is grid or list view holder
            if (holder instanceof AlbumGridViewHolder) {
                bindGridViewHolder((AlbumGridViewHolder) holder, album);
            } else {
                // Any holder that is not a grid holder is treated as a list holder, which matches
                // onCreateViewHolder creating only those two types.
                bindListViewHolder((AlbumListViewHolder) holder, album);
            }
            holder.itemView.setSelected(isSelected(position));
        }

        /**
         * Chooses among four loads. refreshArt decides between the cached path and NO_CACHE with a
         * placeholder. gridType decides between plain loading for the default card layout and
         * loading with a palette callback for the others. The theme-based error image applies in
         * all four.
         */
        private void bindGridViewHolder(final AlbumGridViewHolder holder, Album album) {
            holder.album.setText(album.getAlbumTitle());
            holder.artist.setText(album.getArtistName());
            Uri artworkUri = UiUtils.getAlbumArtUri(album.getAlbumId());
            RequestCreator request = Picasso.with(holder.itemView.getContext())
                    .load(artworkUri)
                    .tag("in.denim.tagmusic.ui.fragment.picasso.TAG_ALBUM_LIST")
                    .error(ThemeUtil.isLightTheme() ? albumIconLight : albumIconDark);
            if (!refreshArt) {
                if (gridType.equals(defAlbumGridView)) {
                    request.into(holder.ivAlbumArt);
                } else {
                    request.into(holder.ivAlbumArt, new Callback() {
                        @Override
                        public void onSuccess() {
                            // After a successful load the ImageView's drawable is cast to
                            // BitmapDrawable. Palette.generate runs asynchronously and delivers
                            // the swatches to onGenerated.
                            Bitmap bitmap = ((BitmapDrawable) holder.ivAlbumArt.getDrawable()).getBitmap();
                            Palette.from(bitmap).maximumColorCount(3)
                                    .addTarget(ThemeUtil.isLightTheme() ? Target.LIGHT_VIBRANT : Target.DARK_VIBRANT)
                                    .generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            // Applies the first swatch that exists, in this order:
                                            // vibrant, light vibrant, dark vibrant, muted, dark
                                            // muted. If none exist, the info bar keeps whatever
                                            // colors it already had.
                                            Palette.Swatch swatch = palette.getVibrantSwatch();
                                            if (swatch != null) {
                                                applyPalette(swatch);
                                            } else {
                                                swatch = palette.getLightVibrantSwatch();
                                                if (swatch != null) {
                                                    applyPalette(swatch);
                                                } else {
                                                    swatch = palette.getDarkVibrantSwatch();
                                                    if (swatch != null) {
                                                        applyPalette(swatch);
                                                    } else {
                                                        swatch = palette.getMutedSwatch();
                                                        if (swatch != null) {
                                                            applyPalette(swatch);
                                                        } else {
                                                            swatch = palette.getDarkMutedSwatch();
                                                            if (swatch != null) {
                                                                applyPalette(swatch);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        final void applyPalette(Palette.Swatch swatch) {
                                            // The background takes the swatch's RGB, the album
                                            // title its body text color, and the artist its title
                                            // text color.
                                            holder.albumInfo.setBackgroundColor(swatch.getRgb());
                                            holder.album.setTextColor(swatch.getBodyTextColor());
                                            holder.artist.setTextColor(swatch.getTitleTextColor());
                                        }
                                    });
                        }

                        @Override
                        public void onError() {
                            // A failed load sets fixed colors on the info bar and both labels in
                            // place of palette colors.
                            holder.albumInfo.setBackgroundColor(Color.parseColor("#da333745"));
                            holder.album.setTextColor(Color.parseColor("#daFFFFFF"));
                            holder.artist.setTextColor(Color.parseColor("#4aFFFFFF"));
                        }
                    });
                }
            } else if (gridType.equals(defAlbumGridView)) {
                // The placeholder plus NO_CACHE bypass Picasso's memory cache, so art invalidated
                // in onTagsUpdated is loaded again. refreshArt is cleared only at the end of the
                // palette branch below.
                request.placeholder(ThemeUtil.isLightTheme() ? albumIconLight : albumIconDark)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(holder.ivAlbumArt);
            } else {
                request.placeholder(ThemeUtil.isLightTheme() ? albumIconLight : albumIconDark)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(holder.ivAlbumArt, new Callback() {
                            @Override
                            public void onSuccess() {
                                Bitmap bitmap = ((BitmapDrawable) holder.ivAlbumArt.getDrawable()).getBitmap();
                                Palette.from(bitmap).maximumColorCount(3)
                                        .addTarget(ThemeUtil.isLightTheme() ? Target.LIGHT_VIBRANT : Target.DARK_VIBRANT)
                                        .generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {
                                                // The fallback order here differs from the branch
                                                // above, starting with light vibrant and using light muted in place of muted.
                                                Palette.Swatch swatch = palette.getLightVibrantSwatch();
                                                if (swatch != null) {
                                                    applyPalette(swatch);
                                                } else {
                                                    swatch = palette.getDarkVibrantSwatch();
                                                    if (swatch != null) {
                                                        applyPalette(swatch);
                                                    } else {
                                                        swatch = palette.getLightMutedSwatch();
                                                        if (swatch != null) {
                                                            applyPalette(swatch);
                                                        } else {
                                                            swatch = palette.getDarkMutedSwatch();
                                                            if (swatch != null) {
                                                                applyPalette(swatch);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            final void applyPalette(Palette.Swatch swatch) {
                                                holder.albumInfo.setBackgroundColor(swatch.getRgb());
                                                holder.album.setTextColor(swatch.getBodyTextColor());
                                                holder.artist.setTextColor(swatch.getTitleTextColor());
                                            }
                                        });
                            }

                            @Override
                            public void onError() {
                                holder.albumInfo.setBackgroundColor(Color.parseColor("#da333745"));
                                holder.album.setTextColor(Color.parseColor("#daFFFFFF"));
                                holder.artist.setTextColor(Color.parseColor("#4aFFFFFF"));
                            }
                        });
                // Cleared once this request is issued, so later palette binds go back to the
                // cached path.
                refreshArt = false;
            }
        }

        /**
         * List rows load a 40 dp thumbnail with the theme icon as placeholder and error image.
         * They do not consult refreshArt or Palette.
         */
        private void bindListViewHolder(final AlbumListViewHolder holder, Album album) {
            holder.album.setText(album.getAlbumTitle());
            holder.artist.setText(album.getArtistName());
            Uri artworkUri = UiUtils.getAlbumArtUri(album.getAlbumId());
            Picasso.with(getActivity())
                    .load(artworkUri)
                    .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
                    .placeholder(ThemeUtil.isLightTheme() ? albumIconLight : albumIconDark)
                    .error(ThemeUtil.isLightTheme() ? albumIconLight : albumIconDark)
                    .tag("in.denim.tagmusic.ui.fragment.picasso.TAG_ALBUM_LIST")
                    .into(holder.ivAlbumArt);
        }

        void setGridType(String gridType) {
            this.gridType = gridType;
        }

        @Override
        public int getItemCount() {
            // A null list, before the first set call, reports as zero rows.
            return albums != null ? albums.size() : 0;
        }

        void setAlbums(ArrayList<Album> albums) {
            this.albums = albums;
        }

        /**
         * updateEmptyView runs whether or not shouldRefresh is true. Every caller in this class
         * passes true.
         */
        void setAlbumsAndRefresh(ArrayList<Album> albums, boolean shouldRefresh) {
            this.albums = albums;
            if (shouldRefresh) notifyDataSetChanged();
            updateEmptyView();
        }

        /**
         * In action mode, a tap toggles the row and updates the count, ending the mode when the
         * count reaches 0. Otherwise the tap opens AlbumEditorActivity for that album. A long
         * press starts the mode with that row selected only when no mode is active, and returning
         * true consumes it so the tap listener does not also fire.
         */
        private void setupClickListeners(final RecyclerView.ViewHolder holder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = holder.getAdapterPosition();
                    if (actionMode != null) {
                        toggleSelection(position);
                        actionMode.setTitle(String.format(getString(R.string.items_selected),
                                getSelectedItemCount()));
                        if (getSelectedItemCount() == 0) {
                            actionMode.finish();
                        }
                    } else {
                        Album album = albums.get(position);
                        AlbumEditorActivity.openEditor(getActivity(), album);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (actionMode == null) {
                        // The cast requires an AppCompatActivity host. actionMode is assigned
                        // before the toggle so the title can be set right after it.
                        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                        int position = holder.getAdapterPosition();
                        toggleSelection(position);
                        actionMode.setTitle(String.format(getString(R.string.items_selected),
                                getSelectedItemCount()));
                    }
                    return true;
                }
            });
        }

        /**
         * Returns the adapter's own field rather than a copy, so removals the fragment makes
         * through it change what the adapter shows.
         */
        ArrayList<Album> getAlbums() {
            return albums;
        }
    }
}
