/*
 * Shows the songs of one playlist and keeps the list current after tag edits. The playlist arrives
 * as a Parcelable argument set by show and read back in onCreate. onCreateView then builds the
 * SongAdapter and fills it from MediaLibrary. The fragment listens on the default EventBus only
 * between onStart and onStop: a sticky song tag event rebuilds the list after a short delay, while
 * any BaseEvent swaps the container back to PlaylistFragment. SongAdapter owns the row models and
 * handles each row's popup actions and its click, which opens SongEditorActivity.
 */
package in.denim.tagmusic.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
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
import in.denim.tagmusic.data.model.BaseEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Playlist;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.activity.SongEditorActivity;
import in.denim.tagmusic.ui.epoxy.ModelListController;
import in.denim.tagmusic.ui.epoxy.PlaylistSongModel;
import in.denim.tagmusic.ui.epoxy.PlaylistSongModelBuilder;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.SongActions;
import in.denim.tagmusic.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistSongFragment extends BaseFragment {

  /**
   * Built in setupRecyclerView, so it is null until onCreateView runs; the tag event handler
   * writes through it.
   */
  private SongAdapter adapter;
  private Playlist playlist;

  @BindView(R.id.rv_playlist_song)
  RecyclerView rv;

  /**
   * Replaces every model with fresh ones for the playlist's current songs; playlist and adapter
   * must already be set.
   */
  private void loadSongs() {
    ArrayList<Song> songs = MediaLibrary.getPlaylistSongs(getActivity(), playlist.getId());
    adapter.setSongs(songs);
  }

  /**
   * The playlist travels in the arguments bundle so onCreate can read it back, including when the
   * system recreates the fragment.
   */
  public static void show(Activity activity, Playlist playlist) {
    Bundle b = new Bundle();
    b.putParcelable("in.denim.tagmusic.ui.fragment.PLAYLIST", playlist);

    PlaylistSongFragment fragment = new PlaylistSongFragment();
    fragment.setArguments(b);

    // Replaces whatever occupies fragment_container and slides the list up; no back-stack entry is
    // added.
    activity.getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.slide_up, 0)
            .replace(R.id.fragment_container, fragment)
            .commit();
  }

  private void setupRecyclerView() {
    adapter = new SongAdapter(getActivity());
    adapter.setPlaylist(playlist);
    rv.setAdapter(adapter);
    rv.setHasFixedSize(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    playlist = getArguments().getParcelable("in.denim.tagmusic.ui.fragment.PLAYLIST");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_playlist_song, container, false);
    ButterKnife.bind(this, rootView);

    // The title is the playlists label and the subtitle names this playlist.
    setTitleAndSubtitle(getString(R.string.playlists), playlist.getName());
    setupRecyclerView();
    // Runs after setupRecyclerView because loadSongs writes into the adapter that method creates.
    loadSongs();
    return rootView;
  }

  /**
   * Any BaseEvent delivered here closes the song list by replacing it with PlaylistFragment,
   * fading that in while this list slides down.
   */
  @Subscribe
  public void onEvent(BaseEvent event) {
    getActivity().getFragmentManager().beginTransaction()
            .setCustomAnimations(R.animator.fade_in_instant, R.animator.slide_down)
            .replace(R.id.fragment_container, new PlaylistFragment())
            .commit();
  }

  /**
   * Sticky, so an event posted while this fragment was stopped is delivered as soon as onStart
   * registers again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final TagEvent event) {
    // Only song-level tag events are handled; other TagEvent kinds are ignored.
    if (event == null || !(event instanceof SongTagEvent)) return;
    final SongTagEvent songTagEvent = (SongTagEvent) event;

    // Looked up now, before the delay; if no model carries this song id the result is null, and
    // reloadSongs then refreshes the whole list.
    final PlaylistSongModel model = (PlaylistSongModel) adapter.findModelById(songTagEvent.getSongId());
    // The Handler is bound to the main thread, where this subscriber runs, so the reload happens
    // half a second later on the same thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // A changed value of 2 rebuilds with a full cover reload and confirms success; 1 rebuilds
        // with a soft cover update and no message; any other value only clears the sticky event.
        if (songTagEvent.getChanged() == 2) {
          adapter.reloadSongs(model, rv, false);
          Snackbar.make(rv, R.string.update_tags_success, Snackbar.LENGTH_SHORT).show();
        } else if (songTagEvent.getChanged() == 1) {
          adapter.reloadSongs(model, rv, true);
        }

        // the sticky event has been handled, so drop it
        SongTagEvent stickyEvent = EventBus.getDefault().getStickyEvent(SongTagEvent.class);
        // Without removal the same event would be delivered again at the next onStart and reload
        // the list once more.
        if (stickyEvent != null)
          EventBus.getDefault().removeStickyEvent(stickyEvent);
      }
    }, 500);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering here also delivers any pending sticky event at once.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Holds one PlaylistSongModel per song in playlist order; the placeholder icons and the click
   * listener are shared by every model.
   */
  static class SongAdapter extends ModelListController {

    private Activity activity;
    private Playlist playlist;

    /**
     * Created once in the constructor so each row reuses the same drawables.
     */
    private final Drawable iconLight;
    private final Drawable iconDark;

    private PlaylistSongModel.PlaylistSongClickListener clickListener = new PlaylistSongModel.PlaylistSongClickListener() {
      @Override
      public void onOverflowClick(final View v, final PlaylistSongModel model, final Song song) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenuInflater().inflate(R.menu.popup_playlist_song, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
              case R.id.action_song_details:
                DialogFactory.showSongDetails(v, song.getId(), song.getPath());
                break;
              case R.id.action_delete:
                SongActions.getInstance().setCallback(new SongActions.ActionCallback() {
                  @Override
                  public void onResult(boolean success) {
                    if (success)
                      removeModel(model);
                  }
                }).deleteSong(song, v.getContext());
                break;
              case R.id.action_share:
                UiUtils.shareSong(v.getContext(), song.getPath());
                break;
              case R.id.action_add_to_playlist:
                SongActions.getInstance().addToPlaylist(v, song);
                break;
              case R.id.action_remove:
                // Removal uses the song's playlist member id together with the playlist id, not
                // the song id.
                boolean success = DataUpdater.removeSongFromPlaylist(activity, song.getPlaylistMemberId(), playlist.getId());
                if (success)
                  removeModel(model);
                break;
              default:
                break;
            }
            return false;
          }
        });
        popup.show();
      }

      @Override
      public void onItemClick(PlaylistSongModel model, Song song) {
        SongEditorActivity.start(activity, song);
      }
    };

    SongAdapter(Activity activity) {
      this.activity = activity;

      Resources resources = activity.getResources();
      iconLight = VectorDrawableCompat.create(resources, R.drawable.ic_song_light, null);
      iconDark = VectorDrawableCompat.create(resources, R.drawable.ic_song_dark, null);
    }

    /**
     * Rebuilds every model from MediaLibrary but notifies only the edited row. Its position is
     * read before the clear, so if the edited song sat at index 3, only the new model at index 3
     * gets the softCoverUpdate flag and only item 3 is redrawn. A position of -1 means the model
     * was not found, so the whole list is redrawn.
     */
    private void reloadSongs(PlaylistSongModel currentModel,
                             View view, boolean softCoverUpdate) {
      int position = getModelPosition(currentModel);
      models.clear();
      ArrayList<Song> songs = MediaLibrary.getPlaylistSongs(view.getContext(), playlist.getId());
      for (int i = 0; i < songs.size(); i++) {
        PlaylistSongModelBuilder builder = new PlaylistSongModelBuilder()
            .setSong(songs.get(i))
            .setModelClickListener(clickListener)
            .setPhSongLight(iconLight)
            .setPhSongDark(iconDark);
        if (i == position) builder.setUpdateAlbumArt(softCoverUpdate);
        models.add(builder);
      }
      if (position == -1)
        notifyDataSetChanged();
      else
        notifyItemChanged(position);
    }

    public void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
    }

    /**
     * Starts from clearModels, so each call replaces the rows rather than appending; an empty list
     * leaves the adapter empty.
     */
    void setSongs(List<Song> songs) {
      clearModels();
      for (int i = 0; i < songs.size(); i++) {
        addModel(new PlaylistSongModelBuilder()
            .setSong(songs.get(i))
            .setModelClickListener(clickListener)
            .setPhSongDark(iconDark)
            .setPhSongLight(iconLight));
      }
    }
  }
}
