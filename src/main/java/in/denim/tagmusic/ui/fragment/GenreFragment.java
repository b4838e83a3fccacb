/*
 * Shows the device's music genres in a RecyclerView and lets the user open, rename or delete
 * genres, either one at a time or as a multi-selection in a contextual action mode. Genres come
 * from MediaLibrary, loaded either synchronously on the UI thread or through an AsyncTask,
 * depending on a stored preference. The list ends up in the inner adapter through setGenres(),
 * which also toggles the empty-state view. Edits go through DataUpdater, and the list is reloaded
 * afterwards. The adapter reads the fragment's actionMode, loadFaster and view fields directly, so
 * it is only usable while the fragment's view is bound.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.ui.adapter.SelectableAdapter;
import in.denim.tagmusic.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenreFragment extends DoubleBackExitFragment {

    /**
     * Created in setupRecycler(), which runs in onCreateView() before any load, so every later
     * load finds it non-null.
     */
    private GenreAdapter adapter;
    /**
     * Read once in onCreate(). It picks the synchronous load path, is passed to
     * MediaLibrary.getGenres, and hides the song-count line in each row.
     */
    private boolean loadFaster;
    /**
     * Only the latest asynchronous load is kept, so onDestroy() can cancel it.
     */
    private GenresLoadTask loadTask;
    /**
     * Non-null exactly while the contextual multi-select mode is showing. The row click listeners
     * branch on it.
     */
    private ActionMode actionMode;

    @BindView(R.id.rv_genres) RecyclerView rv;
    @BindView(R.id.empty_view) LinearLayout emptyView;
    @BindView(R.id.iv_empty) ImageView ivEmpty;
    @BindView(R.id.tv_empty) TextView tvEmpty;

    /**
     * Handles the contextual bar that opens when a row is long-pressed.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_playlist, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The selected positions are captured before finish() below clears the selections, so
            // the delete confirmation still works on the positions the user chose.
            final int[] selected = adapter.getSelectedItems();
            switch (item.getItemId()) {
                case R.id.action_delete:
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.delete_genres)
                            .content(String.format(getString(R.string.delete_genres_content), selected.length))
                            .positiveText(getString(R.string.delete))
                            .negativeText(android.R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    adapter.deleteGenres(selected);
                                }
                            })
                            .show();
                    // The action mode closes right away, whether or not the user later confirms
                    // the dialog.
                    actionMode.finish();
                    break;
                case R.id.action_select_all:
                    // Clearing first makes the following toggles select every row rather than
                    // invert the current selection. For 5 genres, the title ends on a count of 5.
                    adapter.clearSelections();
                    for (int i = 0, size = adapter.genres.size(); i < size ; i++) {
                        adapter.toggleSelection(i);
                        adapter.notifyItemChanged(i);
                        actionMode.setTitle(String.format(getString(R.string.items_selected), adapter.getSelectedItemCount()));
                    }
                    break;
                default:
                    actionMode.finish();
                    break;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed after creation.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulling the field sends later row taps back to the open/show behaviour instead of
            // toggling selection.
            actionMode = null;
            adapter.clearSelections();
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so without the preference the genres load through the background
        // task.
        loadFaster = preferences.getBoolean(getString(R.string.key_load_genres_faster), false);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.genre, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genres, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        setTitleAndSubtitle(getString(R.string.genres), null);
        setupRecycler(view);
        if (loadFaster) {
            loadGenres();
        } else {
            // Passing refresh as true makes onPostExecute call notifyDataSetChanged after swapping
            // in the list.
            loadTask = new GenresLoadTask(new WeakReference<Activity>(getActivity()), true);
            loadTask.execute();
        }
        return view;
    }

    @Override public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so the adapter is not updated after the
        // fragment is gone.
        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete_empty_genres:
                adapter.deleteEmptyGenres();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the calling thread, so the UI waits for MediaLibrary. Callers include dialog
     * callbacks and the fast-load path.
     */
    private void loadGenres() {
        ArrayList<Genre> genres = MediaLibrary.getGenres(getActivity(), loadFaster);
        adapter.setGenres(genres, true);
    }

    private void setupRecycler(View view) {
        adapter = new GenreAdapter();
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);
        // The fast scroller's alphabet indicator gets its letters from the adapter's
        // getCharacterForElement().
        DragScrollBar fastScroller = new DragScrollBar(getActivity(), rv, false);
        fastScroller.setBarThickness(UiUtils.dpToPx(4));
        fastScroller.setAutoHide(false);
        fastScroller.setHandleColor(UiUtils.getThemeColor(getActivity(), R.attr.colorAccent));
        fastScroller.setIndicator(new AlphabetIndicator(view.getContext()), true);
    }

    /**
     * Called after every setGenres(), so the empty view tracks the current list size.
     */
    private void updateEmptyState() {
        if (adapter.genres.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            ivEmpty.setImageResource(R.drawable.ic_genres_grey);
            tvEmpty.setText(R.string.no_genre);
        } else if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static inner class, so onPostExecute can reach the fragment's adapter directly. The
     * activity is held weakly for the background query.
     */
    private class GenresLoadTask extends AsyncTask<Void, Void, ArrayList<Genre>> {

        private WeakReference<Activity> activity;
        private boolean refresh;

        GenresLoadTask(WeakReference<Activity> activity, boolean refresh) {
            this.activity = activity;
            this.refresh = refresh;
        }

        @Override
        protected ArrayList<Genre> doInBackground(Void... params) {
            // Always loads with the flag false, whatever the preference says. This path is taken
            // only when loadFaster is false.
            return MediaLibrary.getGenres(activity.get(), false);
        }

        @Override
        protected void onPostExecute(ArrayList<Genre> genres) {
            adapter.setGenres(genres, refresh);
        }
    }



    /**
     * Each row is keyed by its genre id. The selection state comes from SelectableAdapter and is
     * stored by adapter position.
     */
    class GenreAdapter extends SelectableAdapter implements INameableAdapter {

        /**
         * Stays null until the first load finishes. getItemCount() treats null as an empty list.
         */
        private ArrayList<Genre> genres;

        GenreAdapter() {
            // Stable ids let RecyclerView match rows across notifyDataSetChanged by genre id, as
            // returned by getItemId().
            setHasStableIds(true);
        }

        public GenreViewHolder createGenreViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_double, parent, false);
            GenreViewHolder genreViewHolder = new GenreViewHolder(view);
            setupListeners(genreViewHolder);
            return genreViewHolder;
        }

        private void setupListeners(final GenreViewHolder holder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position is read when the click happens, not when the listener is
                    // attached, because the holder is recycled across rows.
                    int position = holder.getAdapterPosition();
                    if (actionMode != null) {
                        toggleSelection(position);
                        actionMode.setTitle(String.format(getString(R.string.items_selected), getSelectedItemCount()));
                        // Deselecting the last selected row brings the count to 0 and calls
                        // actionMode.finish().
                        if (getSelectedItemCount() == 0)
                            actionMode.finish();
                    } else {
                        Genre genre = genres.get(position);
                        // The song count is queried again on each tap instead of being read from
                        // the Genre object, so empty genres show a Snackbar instead of opening a
                        // song list.
                        int genreSongCount = MediaLibrary.getGenreSongCount(getActivity(), genre.getId());
                        if (genreSongCount == 0)
                            Snackbar.make(rv, R.string.empty_genre, Snackbar.LENGTH_SHORT).show();
                        else
                            GenreSongFragment.show(getActivity(), genre);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    // A long press while the mode is already active does nothing. It still returns
                    // true, so the long press is consumed and no normal click follows.
                    if (actionMode == null) {
                        int position = holder.getAdapterPosition();
                        // Starting the mode calls onCreateActionMode on the callback, which
                        // inflates the context menu before the first row is selected.
                        actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
                        toggleSelection(position);
                        actionMode.setTitle(String.format(getString(R.string.items_selected), getSelectedItemCount()));
                    }
                    return true;
                }
            });
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Captured once when the popup opens. The rename and delete callbacks later
                    // index genres with this value.
                    final int position = holder.getAdapterPosition();
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_genre, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_rename:
                                    showRenameDialog(genres.get(position), position);
                                    return true;
                                case R.id.action_delete:
                                    showDeleteDialog(genres.get(position), position);
                                    return true;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        }

        private void showRenameDialog(final Genre genre, final int position) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.rename_genre_title)
                    .positiveText(R.string.rename)
                    .negativeText(android.R.string.cancel)
                    .input(getString(R.string.enter_name), genre.getName(), false,
                            new MaterialDialog.InputCallback() {
                                @Override public void onInput(MaterialDialog dialog, CharSequence input) {
                                    String name = input.toString();
                                    // The rename is shown as successful only when DataUpdater
                                    // reports success. On success the whole list is reloaded
                                    // before the row is refreshed.
                                    if (DataUpdater.renameGenre(getActivity(), genre.getId(), name)) {
                                        Snackbar.make(rv, R.string.rename_genre_success, Snackbar.LENGTH_SHORT).show();
                                        loadGenres();
                                        notifyItemChanged(position);
                                    } else {
                                        Snackbar.make(rv, R.string.rename_genre_failed, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }).show();
        }

        private void showDeleteDialog(final Genre genre, final int position) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_genres)
                    .content(Html.fromHtml(String.format(getString(R.string.delete_genre_content), genre.getName())))
                    .positiveText(R.string.delete)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(MaterialDialog dialog, DialogAction action) {
                            if (DataUpdater.deleteGenre(getActivity(), genre.getId())) {
                                Snackbar.make(rv, R.string.delete_genre_success, Snackbar.LENGTH_SHORT).show();
                                // The list is reloaded before notifyItemRemoved(position) is called for the
                                // deleted row's old index.
                                loadGenres();
                                notifyItemRemoved(position);
                            } else {
                                Snackbar.make(rv, R.string.delete_genre_failed, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        }

        private void deleteEmptyGenres() {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.delete_empty_genres)
                    .content(R.string.delete_empty_genres_content)
                    .positiveText(R.string.delete)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(MaterialDialog dialog, DialogAction action) {
                            // Deletion runs on a background thread. The completion callback then
                            // reloads the list on the UI thread through the same fast or async
                            // choice as onCreateView().
                            EmptyGenresDeleteTask
                                    .create(new WeakReference<Activity>(getActivity()))
                                    .setListener(new EmptyGenresDeleteTask.Callback() {
                                        @Override
                                        public void onComplete() {
                                            if (loadFaster)
                                                loadGenres();
                                            else {
                                                loadTask = new GenresLoadTask(new WeakReference<Activity>(getActivity()), true);
                                                loadTask.execute();
                                            }
                                            Toast.makeText(getActivity(), R.string.delete_empty_genres_success, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .execute();
                        }
                    }).show();
        }

        /**
         * The secondary title is filled only when loadFaster is off. The holder hides that view
         * otherwise, so its text is never shown in that mode.
         */
        public void bindGenre(GenreViewHolder holder, int position) {
            Genre genre = genres.get(position);
            holder.name.setText(genre.getName());
            if (!loadFaster) {
                int songCount = genre.getSongCount();
                // Counts of 0 and 1 use the singular string, for example "1 song", while 3 gives
                // "3 songs". The resource text is lowercased.
                int stringId = songCount <= 1 ? R.string.song : R.string.songs;
                holder.secTitle.setText(new StringBuffer()
                        .append(songCount).append(" ").append(getString(stringId).toLowerCase()));
            }
            // Setting selected on the row view lets its background show the multi-select state.
            holder.itemView.setSelected(isSelected(position));
        }

        @Override
        public int getItemCount() {
            return genres == null ? 0 : genres.size();
        }

        @Override
        public long getItemId(int position) {
            return genres.get(position).getId();
        }

        @Override
        public Character getCharacterForElement(int position) {
            // A negative position falls back to '*', the same character used for a genre with an
            // empty name.
            if (position < 0) {
                return "*".charAt(0);
            }
            Genre genre = genres.get(position);
            String name = genre.getName();
            return name.isEmpty() ? "*".charAt(0) : name.charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGenreViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGenre((GenreViewHolder) holder, position);
        }

        /**
         * The list reference is taken as is. With refresh false, RecyclerView is not told about
         * the change, and only the empty state is updated.
         */
        void setGenres(ArrayList<Genre> genres, boolean refresh) {
            this.genres = genres;
            if (refresh)
                notifyDataSetChanged();
            updateEmptyState();
        }

        void deleteGenres(int[] positions) {
            // Positions index the list as it was before any deletion, which holds because the list
            // is not replaced until the loop ends. Failed deletions are not counted separately, so
            // the Snackbar reports positions.length regardless.
            for (int i = 0; i < positions.length ; i++) {
                Genre genre = genres.get(positions[i]);
                DataUpdater.deleteGenre(getActivity(), genre.getId());
            }
            // After the bulk delete, one reload replaces the list and refreshes the rows.
            setGenres(MediaLibrary.getGenres(getActivity(), loadFaster), true);
            Snackbar.make(rv, String.format(getString(R.string.delete_genres_success), positions.length), Snackbar.LENGTH_SHORT).show();
        }

        /**
         * Views are bound through the generated ViewBinding. Album art is never shown for genres.
         */
        class GenreViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_title) TextView name;
            @BindView(R.id.tv_sec_title) TextView secTitle;
            @BindView(R.id.iv_album_art) ImageView albumArt;
            @BindView(R.id.overflow) ImageButton overflow;

            GenreViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                albumArt.setVisibility(View.GONE);
                // Row visibility follows the preference read in onCreate, so every holder created
                // later agrees with bindGenre's check.
                secTitle.setVisibility(loadFaster ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Async Task to delete all genres which have no songs.
     */
    private static class EmptyGenresDeleteTask extends AsyncTask<Void, Void, Void> {

        /**
         * Held weakly so the static task keeps no strong link to the activity. get() is called for
         * each DataUpdater call during the loop.
         */
        private WeakReference<Activity> activityRef;
        private Callback listener;

        interface Callback {
            void onComplete();
        }

        private EmptyGenresDeleteTask(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Paired with setListener() so the task can be created, configured and executed in one
         * chained call.
         */
        static EmptyGenresDeleteTask create(WeakReference<Activity> activityRef) {
            return new EmptyGenresDeleteTask(activityRef);
        }

        EmptyGenresDeleteTask setListener(Callback listener) {
            this.listener = listener;
            return this;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only genres with a song count of 0 are deleted. If the list is empty the loop does
            // nothing and completion still fires.
            ArrayList<Genre> genres = MediaLibrary.getGenres(activityRef.get(), false);
            Genre genre;
            for (int i = 0, size = genres.size(); i < size ; i++) {
                genre = genres.get(i);
                if (genre.getSongCount() == 0)
                    DataUpdater.deleteGenre(activityRef.get(), genre.getId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Without a listener the task finishes silently.
            if (listener != null) {
                listener.onComplete();
            }
        }

    }
}
