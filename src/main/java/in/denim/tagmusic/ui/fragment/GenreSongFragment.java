/*
 * Shows the songs of one genre in a RecyclerView and keeps that list in step with tag updates. The
 * Genre arrives as a parcelable argument from newInstance and is read in onCreate. onCreateView
 * then binds the view, builds the GenreSongAdapter and fills it from MediaLibrary. While started,
 * the fragment listens on the default EventBus: any BaseEvent swaps in GenreFragment, and a
 * SongTagEvent rebuilds the rows after a short delay. The adapter's popup menu and item clicks
 * hand row actions to SongActions, DataUpdater, DialogFactory, UiUtils and SongEditorActivity.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.model.BaseEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model2.Genre;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.ui.activity.SongEditorActivity;
import in.denim.tagmusic.ui.epoxy.ModelListController;
import in.denim.tagmusic.ui.epoxy.GenreSongModelBuilder;
import in.denim.tagmusic.ui.epoxy.GenreSongModel;
import in.denim.tagmusic.util.UiUtils;
import in.denim.tagmusic.util.SongActions;
import in.denim.tagmusic.util.DialogFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenreSongFragment extends BaseFragment {
    @BindView(R.id.rv_genre_song) RecyclerView rv;
    private GenreSongAdapter adapter;
    private Genre genre;

    public GenreSongFragment() {
    }

    /**
     * The key must match the one read in onCreate; with any other key genre would be null and
     * onCreateView would fail at genre.getName().
     */
    public static GenreSongFragment newInstance(Genre genre) {
        Bundle args = new Bundle();
        args.putParcelable("in.denim.tagmusic.ui.fragment.GENRE_ID", genre);
        GenreSongFragment fragment = new GenreSongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadSongs() {
        // Replaces every adapter row with the genre's current songs, so genre and adapter must
        // both exist before this runs.
        List<Song> songs = MediaLibrary.getGenreSongs(getActivity(), genre.getId());
        adapter.setSongs(songs);
    }

    public static void show(Activity activity, Genre genre) {
        // The new fragment slides up on entry and the 0 gives the replaced fragment no exit
        // animation; nothing is added to the back stack.
        activity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_up, 0)
                .replace(R.id.fragment_container, newInstance(genre))
                .commit();
    }

    private void setupRecyclerView() {
        adapter = new GenreSongAdapter(getActivity());
        // The adapter keeps its own genre reference because refreshModel and the remove action
        // both read genre.getId().
        adapter.setGenre(genre);
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null for instances made through newInstance; genre is read here
        // so that it is ready before onCreateView.
        genre = getArguments().getParcelable("in.denim.tagmusic.ui.fragment.GENRE_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genre_song, container, false);
        // Binding must come before setupRecyclerView, since rv stays null until ButterKnife fills
        // it.
        ButterKnife.bind(this, view);
        setTitleAndSubtitle(getString(R.string.genre), genre.getName());
        setupRecyclerView();
        loadSongs();
        return view;
    }

    @Subscribe
    public void onEvent(BaseEvent backButtonEvent) {
        getActivity().getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fade_in_instant, R.animator.slide_down)
                .replace(R.id.fragment_container, new GenreFragment())
                .commit();
    }

    /**
     * Sticky, so a SongTagEvent posted while this fragment was stopped is delivered when it
     * registers again in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent tagEvent) {
        if (tagEvent != null) {
            // Only the SongTagEvent subtype is handled; other TagEvents are ignored.
            if (tagEvent instanceof SongTagEvent) {
                final SongTagEvent tagsUpdateEvent = (SongTagEvent) tagEvent;
                // The model is looked up now, before the delay; if the song has no row it is null
                // and the later refreshModel calls do nothing.
                final GenreSongModel songModel = (GenreSongModel) adapter.findModelById(tagsUpdateEvent.getSongId());

                // The handler is created on the main thread (MAIN mode), so run executes there 500
                // ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A value of 2 rebuilds the rows with onlyCover false and shows the
                        // success snackbar, 1 rebuilds them with onlyCover true, and any other
                        // value only clears the sticky event.
                        if (tagsUpdateEvent.getChanged() == 2) {
                            adapter.refreshModel(songModel, rv, false);
                            Snackbar.make(rv, R.string.update_tags_success, Snackbar.LENGTH_SHORT).show();
                        } else if (tagsUpdateEvent.getChanged() == 1) {
                            adapter.refreshModel(songModel, rv, true);
                        }

                        // Removing the sticky event stops it from being delivered again at the
                        // next onStart; it removes whichever SongTagEvent is sticky at this
                        // moment.
                        SongTagEvent event = EventBus.getDefault().getStickyEvent(SongTagEvent.class);
                        if (event != null) {
                            EventBus.getDefault().removeStickyEvent(event);
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; a non-sticky event posted while the
        // fragment is stopped never reaches it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds one GenreSongModelBuilder per song; every row shares the single click listener and the
     * two placeholder drawables created once in the constructor.
     */
    static class GenreSongAdapter extends ModelListController {

        private Genre genre;
        private Activity activity;
        private final Drawable lightIcon;
        private final Drawable darkIcon;

        GenreSongAdapter(Activity context) {
            activity = context;
            lightIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_song_light, null);
            darkIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_song_dark, null);
        }

        /**
         * songModel only marks which row to flag by its id; when it is null the list is left as it
         * is.
         */
        private void refreshModel(GenreSongModel songModel, final View view, boolean onlyCover) {
            if (songModel != null) {
                // Mutates the inherited models list directly and redraws every row through
                // notifyDataSetChanged, unlike setSongs, which goes through removeAllModels and
                // addModel.
                models.clear();
                // Every row is rebuilt from the repository, since the update may move the song or
                // take it out of this genre. Only the updated song's row gets the loading flag.
                List<Song> songs = MediaLibrary.getGenreSongs(view.getContext(), genre.getId());
                for (int i = 0; i < songs.size(); i++) {
                    GenreSongModelBuilder model = new GenreSongModelBuilder()
                            .setSong(songs.get(i))
                            .setModelClickListener(listener)
                            .setPhSongLight(lightIcon)
                            .setPhSongDark(darkIcon);
                    // Example: the genre now holds songs 4, 7 and 9 and the event is for 7, so
                    // three rows are rebuilt and only row 7 gets setUpdateAlbumArt(onlyCover); if
                    // 7 has left the genre, no row is flagged.
                    if (songs.get(i).getId() == songModel.id()) {
                        model.setUpdateAlbumArt(onlyCover);
                    }
                    models.add(model);
                }
                notifyDataSetChanged();
            }
        }

        public void setGenre(Genre item) {
            genre = item;
        }

        /**
         * Clears the list, then adds one row per song in the given order; an empty list leaves the
         * adapter empty.
         */
        void setSongs(List<Song> songs) {
            removeAllModels();
            for (int i = 0; i < songs.size(); i++) {
                GenreSongModelBuilder model = new GenreSongModelBuilder()
                        .setSong(songs.get(i))
                        .setModelClickListener(listener)
                        .setPhSongLight(lightIcon)
                        .setPhSongDark(darkIcon);
                addModel(model);
            }
        }

        /**
         * Instance initialisers run during construction, so setSongs and refreshModel, called only
         * after the constructor, always pass a non-null listener.
         */
        private GenreSongModel.GenreSongClickListener listener = new GenreSongModel.GenreSongClickListener() {
            @Override
            public void onOverflowClick(View v, GenreSongModel model, final Song item) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenuInflater().inflate(R.menu.popup_genre_song, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_delete:
                                // SongActions is shared, so the callback is set right before
                                // deleteSong; the row is removed only when onResult reports true.
                                SongActions.getInstance().setCallback(new SongActions.ActionCallback() {
                                    @Override
                                    public void onResult(boolean accepted) {
                                        if (accepted) {
                                            removeModel(model);
                                        }
                                    }
                                }).deleteSong(item, v.getContext());
                                break;
                            case R.id.action_add_to_playlist:
                                SongActions.getInstance().addToPlaylist(v, item);
                                break;
                            case R.id.action_remove:
                                // The row is removed only when DataUpdater reports success, and
                                // genre must already be set through setGenre.
                                if (DataUpdater.removeSongFromGenre(activity, item.getId(), genre.getId()))
                                    removeModel(model);
                                break;
                            case R.id.action_song_details:
                                DialogFactory.showSongDetails(v, item.getId(), item.getPath());
                                break;
                            case R.id.action_share:
                                UiUtils.shareSong(v.getContext(), item.getPath());
                                break;
                        }
                        // Returning false reports the click as not consumed, on every branch.
                        return false;
                    }
                });
                menu.show();
            }

            @Override
            public void onItemClick(GenreSongModel model, Song item) {
                // Opens the editor for the tapped song; the row itself is not changed here.
                SongEditorActivity.start(activity, item);
            }
        };
    }
}
