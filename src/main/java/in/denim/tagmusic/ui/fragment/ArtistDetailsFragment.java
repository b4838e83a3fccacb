/*
 * Shows one artist's songs and then their albums in a grid, each section under a header.
 * newInstance stores the Artist in the arguments, onCreate reads it back, and onCreateView binds
 * views, builds the list and scroll bar and fills the controller from MediaLibrary. The fragment
 * listens on EventBus only between onStart and onStop. Tag and delete events rebuild the list
 * after a short delay, while a BaseEvent swaps in ArtistFragment. The nested controller owns the
 * models, headers and click handlers, which open the editors or a per-song popup menu.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.turingtechnologies.materialscrollbar.DragScrollBar;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model.AlbumDeleteEvent;
import in.denim.tagmusic.data.model.AlbumTagsUpdatedEvent;
import in.denim.tagmusic.data.model.BaseEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.model2.Artist;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.activity.AlbumEditorActivity;
import in.denim.tagmusic.ui.activity.SongEditorActivity;
import in.denim.tagmusic.ui.epoxy.ArtistAlbumModel;
import in.denim.tagmusic.ui.epoxy.ArtistAlbumModelBuilder;
import in.denim.tagmusic.ui.epoxy.ArtistSongModel;
import in.denim.tagmusic.ui.epoxy.ArtistSongModelBuilder;
import in.denim.tagmusic.ui.epoxy.HeaderModelBuilder;
import in.denim.tagmusic.ui.epoxy.ModelListController;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.SongActions;
import in.denim.tagmusic.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistDetailsFragment extends BaseFragment {

    @BindView(R.id.rv_artist_details)
    RecyclerView rv;
    /**
     * Set in onCreate; onCreateView and the controller's rebuild both rely on it being non-null.
     */
    private Artist artist;
    private ArtistDetailsAdapter adapter;

    public static ArtistDetailsFragment newInstance(Artist artist) {
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        Bundle args = new Bundle();
        // Must match the key read in onCreate.
        args.putParcelable("in.denim.tagmusic.ui.fragment.ARTIST", artist);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView() {
        // The controller reads activityRef.get() in its constructor, so the fragment must be
        // attached to an activity here.
        adapter = new ArtistDetailsAdapter(new WeakReference<Activity>(getActivity()));
        // Narrow screens get 2, others 4. The same value goes to adapter.setSpanCount and to the layout
        // manager, so change both together.
        adapter.setSpanCount(UiUtils.isNarrowScreen(getActivity()) ? 2 : 4);
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), UiUtils.isNarrowScreen(getActivity()) ? 2 : 4);
        // Lets each model decide how many of the grid's columns it fills.
        glm.setSpanSizeLookup(adapter.getSpanSizeLookup());
        rv.setLayoutManager(glm);
    }

    private void setupFastScroller(View rootView) {
        // Configured right after construction; the fragment keeps no field for the bar.
        DragScrollBar fastScroller = new DragScrollBar(rootView.getContext(), rv, false);
        fastScroller.setBarThickness(UiUtils.dpToPx(4));
        fastScroller.setAutoHide(false);
        fastScroller.setHandleColor(UiUtils.getThemeColor(getActivity(), R.attr.colorAccent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fragments created through newInstance carry these arguments; otherwise
        // getArguments() returns null here.
        artist = getArguments().getParcelable("in.denim.tagmusic.ui.fragment.ARTIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_details, container, false);
        // Must run before setupRecyclerView, which uses rv.
        ButterKnife.bind(this, rootView);
        setTitleAndSubtitle(getString(R.string.artist), artist.getArtistName());
        setupRecyclerView();
        setupFastScroller(rootView);
        // The artist is set before any model is added, because rebuildModels later reads its id.
        // Songs are added before albums, the same order rebuildModels uses.
        adapter.setArtist(artist);
        adapter.addSongs(MediaLibrary.getArtistSongs(getActivity(), artist.getArtistId()));
        adapter.addAlbums(MediaLibrary.getArtistAlbums(getActivity(), artist.getArtistId()));
        return rootView;
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        // Replaces this fragment in fragment_container with a new ArtistFragment, using a fade-in
        // and slide-down animation.
        getActivity().getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fade_in_instant, R.animator.slide_down)
                .replace(R.id.fragment_container, new ArtistFragment())
                .commit();
    }

    // Rebuilds the list shortly after the event, then drops the consumed sticky event.
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TagEvent event) {
        // Each of the three event kinds posts its work 500 ms later on a Handler bound to the main
        // thread, where this subscriber runs.
        if (event instanceof SongTagEvent) {
            final SongTagEvent songTagEvent = (SongTagEvent) event;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A value of 2 rebuilds without refreshing album art and shows the success
                    // snackbar, and 1 rebuilds with an album art refresh. Any other value rebuilds
                    // nothing, but the sticky event is still removed.
                    if (songTagEvent.getChanged() == 2) {
                        adapter.rebuildModels(false);
                        Snackbar.make(rv, R.string.update_tags_success, Snackbar.LENGTH_SHORT).show();
                    } else if (songTagEvent.getChanged() == 1) {
                        adapter.rebuildModels(true);
                    }
                    // Removes whatever SongTagEvent the bus holds as sticky at run time, which may
                    // be newer than songTagEvent.
                    SongTagEvent stickyEvent = EventBus.getDefault().getStickyEvent(SongTagEvent.class);
                    if (stickyEvent != null) {
                        EventBus.getDefault().removeStickyEvent(stickyEvent);
                    }
                }
            }, 500);
        } else if (event instanceof AlbumTagsUpdatedEvent) {
            final AlbumTagsUpdatedEvent albumTagsEvent = (AlbumTagsUpdatedEvent) event;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same mapping as for song events: 2 means plain rebuild plus snackbar, and 1
                    // means rebuild with album art refresh.
                    if (albumTagsEvent.getChanged() == 2) {
                        adapter.rebuildModels(false);
                        Snackbar.make(rv, R.string.update_tags_success, Snackbar.LENGTH_SHORT).show();
                    } else if (albumTagsEvent.getChanged() == 1) {
                        adapter.rebuildModels(true);
                    }
                    AlbumTagsUpdatedEvent stickyEvent = EventBus.getDefault()
                            .getStickyEvent(AlbumTagsUpdatedEvent.class);
                    if (stickyEvent != null) {
                        EventBus.getDefault().removeStickyEvent(stickyEvent);
                    }
                }
            }, 500);
        } else if (event instanceof AlbumDeleteEvent) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A deletion always rebuilds, without an album art refresh and without a
                    // snackbar.
                    adapter.rebuildModels(false);
                    AlbumDeleteEvent stickyEvent = EventBus.getDefault()
                            .getStickyEvent(AlbumDeleteEvent.class);
                    if (stickyEvent != null) {
                        EventBus.getDefault().removeStickyEvent(stickyEvent);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart also delivers any sticky TagEvent posted while the fragment was
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Epoxy controller holding the song and album models plus their section headers; the click
     * listeners defined here are shared by every model it creates.
     */
    static class ArtistDetailsAdapter extends ModelListController {
        private Artist artist;
        final Drawable albumLightIcon;
        final Drawable albumDarkIcon;
        final Drawable songLightIcon;
        final Drawable songDarkIcon;
        /**
         * Each use reads the activity through get() at that moment instead of holding a strong
         * reference.
         */
        private WeakReference<? extends Activity> activityRef;

        ArtistDetailsAdapter(WeakReference<? extends Activity> activityRef) {
            this.activityRef = activityRef;
            // Four vector icons are created once per controller and shared by every song or album
            // model as placeholders.
            albumLightIcon = VectorDrawableCompat.create(activityRef.get().getResources(), R.drawable.ic_album_light, null);
            albumDarkIcon = VectorDrawableCompat.create(activityRef.get().getResources(), R.drawable.ic_album_dark, null);
            songLightIcon = VectorDrawableCompat.create(activityRef.get().getResources(), R.drawable.ic_song_light, null);
            songDarkIcon = VectorDrawableCompat.create(activityRef.get().getResources(), R.drawable.ic_song_dark, null);
        }

        void setArtist(Artist artist) {
            this.artist = artist;
        }

        void addSongs(ArrayList<Song> songs) {
            Log.d("ArtistDetailsAdapter", "addSongs() called with: songs = [" + songs + "]");
            // The header is added only for a non-empty list, so an artist with no songs gets no
            // Songs header.
            if (songs.size() > 0) {
                addSongsHeader();
            }
            for (int i = 0; i < songs.size(); i++) {
                addModel(new ArtistSongModelBuilder()
                        .setSong(songs.get(i))
                        .setModelClickListener(songClickListener)
                        .setPhSongDark(songDarkIcon)
                        .setPhSongLight(songLightIcon));
            }
        }

        void rebuildModels(boolean updateAlbumArt) {
            // Clears every model and queries MediaLibrary again, so the list shows the library's
            // current state. Song and album models go straight into models, and a single
            // notifyModelsChanged at the end refreshes the list once.
            removeAllModels();
            ArrayList<Song> songs = MediaLibrary.getArtistSongs(activityRef.get(), artist.getArtistId());
            ArrayList<Album> albums = MediaLibrary.getArtistAlbums(activityRef.get(), artist.getArtistId());
            if (songs.size() > 0) {
                addSongsHeader();
                for (int i = 0; i < songs.size(); i++) {
                    ArtistSongModelBuilder modelBuilder = new ArtistSongModelBuilder()
                            .setSong(songs.get(i))
                            .setModelClickListener(songClickListener)
                            .setPhSongDark(songDarkIcon)
                            .setPhSongLight(songLightIcon)
                            .setUpdateAlbumArt(updateAlbumArt);
                    models.add(modelBuilder);
                }
            }
            if (albums.size() > 0) {
                addAlbumsHeader();
                for (int i = 0; i < albums.size(); i++) {
                    ArtistAlbumModelBuilder modelBuilder = new ArtistAlbumModelBuilder()
                            .setAlbum(albums.get(i))
                            .setListener(albumClickListener)
                            .setPhAlbumDark(albumDarkIcon)
                            .setPhAlbumLight(albumLightIcon)
                            .setUpdateAlbumArt(updateAlbumArt);
                    models.add(modelBuilder);
                }
            }
            notifyModelsChanged();
        }

        void addAlbums(ArrayList<Album> albums) {
            // The Albums header follows the same rule, and is added only when at least one album
            // exists.
            if (albums.size() > 0) {
                addAlbumsHeader();
            }
            for (int i = 0; i < albums.size(); i++) {
                addModel(new ArtistAlbumModelBuilder()
                        .setAlbum(albums.get(i))
                        .setListener(albumClickListener)
                        .setPhAlbumLight(albumLightIcon)
                        .setPhAlbumDark(albumDarkIcon));
            }
        }

        void addSongsHeader() {
            addModel(new HeaderModelBuilder().setHeaderText(R.string.songs));
        }

        void addAlbumsHeader() {
            addModel(new HeaderModelBuilder().setHeaderText(R.string.albums));
        }

        ArtistAlbumModel.ArtistAlbumListener albumClickListener = new ArtistAlbumModel.ArtistAlbumListener() {
            @Override
            public void onAlbumClick(Album album) {
                // Opens the album editor for the tapped album with the activity as read at click
                // time.
                AlbumEditorActivity.openEditor(activityRef.get(), album);
            }
        };

        ArtistSongModel.ArtistSongClickListener songClickListener = new ArtistSongModel.ArtistSongClickListener() {
            @Override
            public void onOverflowClick(final View v, final ArtistSongModel model, final Song song) {
                // The popup is anchored to the tapped overflow view and uses the popup_song menu.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.popup_song, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_add_to_playlist:
                                SongActions.getInstance().addToPlaylist(v, song);
                                return true;
                            case R.id.action_share:
                                UiUtils.shareSong(v.getContext(), song.getPath());
                                return true;
                            case R.id.action_song_details:
                                DialogFactory.showSongDetails(v, song.getId(), song.getPath());
                                return true;
                            case R.id.action_delete:
                                // The callback is set before deleteSong. removeModel(model) runs only when
                                // the result is true.
                                SongActions.getInstance().setCallback(new SongActions.ActionCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (result) {
                                            // Removes just this row instead of rebuilding the
                                            // whole list.
                                            ArtistDetailsAdapter.this.removeModel(model);
                                        }
                                    }
                                }).deleteSong(song, v.getContext());
                                return true;
                            default:
                                break;
                        }
                        // Items not handled above return false, leaving the click unconsumed.
                        return false;
                    }
                });
                popupMenu.show();
            }

            @Override
            public void onSongClick(Song song) {
                // Opens the song editor for the tapped song.
                SongEditorActivity.start(activityRef.get(), song);
            }
        };
    }

}
