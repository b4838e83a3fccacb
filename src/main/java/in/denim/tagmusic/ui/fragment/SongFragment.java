/*
 * Shows the device's songs in a list. The list can be sorted, limited by a duration setting and
 * filtered to untagged songs. Rows can be acted on one at a time or as a multi-row selection.
 * onCreate reads the saved sort, duration and filter. onCreateView binds views, builds the adapter
 * and fast scroller, and loads songs through reloadSongs, which most later refreshes also go
 * through. A long press opens a contextual action bar whose actions work on selected adapter
 * positions, while a row's overflow menu works on a single song. While started, the fragment
 * listens for sticky path and tag events and reloads or refreshes rows in response.
 */
package in.denim.tagmusic.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.CustomIndicator;
import com.turingtechnologies.materialscrollbar.DateAndTimeIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;
import com.turingtechnologies.materialscrollbar.IDateableAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.Genres;
import in.denim.tagmusic.data.model.SongPathEvent;
import in.denim.tagmusic.data.model.SongTagEvent;
import in.denim.tagmusic.data.model.TagEvent;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Playlist;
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
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SongFragment extends BaseFragment {

  private SongAdapter songAdapter;
  private ActionMode actionMode;
  private DragScrollBar fastScroller;
  /**
   * Drives the contextual action bar opened by a long press. It reads the adapter's selected
   * positions and clears the selection when the bar closes.
   */
  private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.context_song, menu);
      return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // The pro check here only changes the titles of the two batch items. Whether they actually
      // run is checked again when one is tapped.
      boolean isPro = ProUtils.isPro(getActivity());
      if (isPro) {
        menu.findItem(R.id.action_batch_tag).setTitle(R.string.batch_tag);
        menu.findItem(R.id.action_batch_rename).setTitle(R.string.batch_rename_title);
      } else {
        menu.findItem(R.id.action_batch_tag).setTitle(R.string.batch_tag_pro);
        menu.findItem(R.id.action_batch_rename).setTitle(R.string.batch_rename_file_pro);
      }
      return true;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      // Positions are read once, before the switch, so every action works on the selection as it
      // was when the item was tapped.
      int[] selectedPositions = songAdapter.getSelectedItems();

      switch (item.getItemId()) {

        case R.id.action_delete:
          confirmDeleteSongs(selectedPositions);
          break;
        case R.id.action_select_all:
          // Clearing first means each toggle below turns its row on, leaving every row selected
          // instead of flipping the earlier choices.
          songAdapter.clearSelections();

          int len = songAdapter.getSongs().size();
          for (int i = 0; i < len; i++) {
            songAdapter.toggleSelection(i);
            songAdapter.notifyItemChanged(i);
            // The title is rewritten on every toggle; after the last one it shows the full song
            // count.
            actionMode.setTitle(String.format(getString(R.string.items_selected),
                songAdapter.getSelectedItemCount()));
          }
          // Returns early so the bar stays open with every row selected. All other actions fall
          // through to finish().
          return true;
        case R.id.action_batch_rename:
          if (ProUtils.isPro(getActivity())) {
            showBatchRenameDialog(selectedPositions);
          } else {
            DialogFactory.showUpgradeDialog(getActivity());
          }
          break;
        case R.id.action_batch_tag:
          if (ProUtils.isPro(getActivity())) {
            showBatchTagDialog(selectedPositions);
          } else {
            DialogFactory.showUpgradeDialog(getActivity());
          }
          break;
        case R.id.action_batch_fix_tag:
          batchFixTags(selectedPositions);
          break;
        case R.id.action_add_to_playlist:
          showAddToPlaylistDialog(selectedPositions);
          break;
      }
      actionMode.finish();  // action picked, close the CAB
      return true;
    }

    @Override public void onDestroyActionMode(ActionMode mode) {
      // Row clicks check actionMode for null to leave selection mode. The selection is then
      // cleared so the next bar starts with nothing selected.
      actionMode = null;
      songAdapter.clearSelections();
    }
  };
  /**
   * Duration filter passed to every library query. It is read from preferences in onCreate and
   * replaced by a path event with id 1.
   */
  private String duration;
  /**
   * Holds one of the sort strings below and is passed straight to the query. It also decides which
   * fast-scroll indicator and which first-letter source are used.
   */
  private String sortOrder;
  /**
   * These final fields are initialised with literals, so they are constant strings and can serve
   * as switch case labels in the menu code and getCharacterForElement.
   */
  private final String sortTitle = "title";
  private final String sortArtist = "artist";
  private final String sortAlbum = "album";
  private final String sortYear = "year";
  private final String sortNewest = "date_added desc";
  /**
   * Set by tag events so that the next row bound loads its art past Picasso's memory cache. The
   * bind method that uses the flag clears it again, so it covers one bind only.
   */
  private boolean refreshAlbumArt = false;
  /**
   * Persisted under the untagged-songs preference key. It is toggled from the options menu.
   */
  private boolean showUntaggedOnly = false;
  @BindView(R.id.rv_songs) RecyclerView songList;
  @BindView(R.id.empty_view) LinearLayout emptyView;
  @BindView(R.id.iv_empty) ImageView ivEmpty;
  @BindView(R.id.tv_empty) TextView tvEmpty;
  /**
   * When the stored list type equals this value, rows use the two-line layout; any other value
   * gives the three-line layout.
   */
  @BindString(R.string.def_song_list_view) String defSongListView;
  @BindString(R.string.key_song_list) String keySongList;

  /**
   * Title order is the default until onCreate reads the saved sort.
   */
  public SongFragment() {
    sortOrder = sortTitle;
  }

  /**
   * Queries the library with the current sort, duration and filter. It then hands the whole new
   * list to the adapter with a full data-set change, which also updates the empty view.
   */
  private void reloadSongs() {
    ArrayList<Song> songList = MediaLibrary.getSongsByFilter(getActivity(), sortOrder, duration,
        showUntaggedOnly);
    songAdapter.setSongs(songList, true);
  }

  /**
   * Must run before reloadSongs, which uses songAdapter. The list type is read only here and on a
   * path event with id 2, because the row layout is fixed when view holders are created.
   */
  private void setupList(View view) {
    songAdapter = new SongAdapter();
    songAdapter.setListType(preferences.getString(getString(R.string.key_song_list),
        defSongListView));
    songList.setAdapter(songAdapter);
    songList.setHasFixedSize(true);

    fastScroller = new DragScrollBar(view.getContext(), songList, false);
    fastScroller.setBarThickness(UiUtils.dpToPx(4));
    fastScroller.setAutoHide(true);
    fastScroller.setHandleColor(
        UiUtils.getThemeColor(view.getContext(), R.attr.colorAccent));
    // Starts with the letter indicator. onOptionsItemSelected swaps the indicator whenever the
    // sort changes.
    fastScroller.setIndicator(new AlphabetIndicator(view.getContext()), true);
  }

  /**
   * Called from setSongs, so every list change shows the placeholder for an empty list or hides it
   * otherwise.
   */
  private void updateEmptyView() {
    if (songAdapter.getSongs().size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      ivEmpty.setImageResource(R.drawable.ic_audiotrack_grey);
      tvEmpty.setText(R.string.no_song);
    } else if (emptyView.getVisibility() != View.GONE) {
      emptyView.setVisibility(View.GONE);
    }
  }

  private void confirmDeleteSongs(final int[] selectedItems) {
    // The songs are taken when the dialog opens, so a reload while it is open changes nothing.
    final ArrayList<Song> selectedSongs = new ArrayList<>();
    // Selected positions index the adapter list as it stands when the dialog opens. For example,
    // positions {0, 4} take the first and fifth songs shown.
    for (int i = 0; i < selectedItems.length; i++) {
      selectedSongs.add(songAdapter.getSongs().get(selectedItems[i]));
    }
    new MaterialDialog.Builder(getActivity())
        .title(R.string.delete_songs)
        .content(
            String.format(getString(R.string.delete_songs_content), selectedItems.length))
        .positiveText(R.string.delete)
        .negativeText(android.R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // Files are deleted before reloadSongs, which replaces the list.
            for (int i = 0; i < selectedItems.length; i++) {
              Song song = selectedSongs.get(i);
              FileUtils.deleteFile(getActivity(), new File(song.getPath()));
            }
            // Files are deleted first, so the reload no longer finds them.
            reloadSongs();
            for (int i = 0; i < selectedItems.length; i++) {
              songAdapter.notifyItemRemoved(selectedItems[i]);
            }

            // The count shown is the number of selected items. It is not the number of files that
            // deleteFile reported as deleted.
            Snackbar.make(songList, String.format(getString(R.string.delete_songs_success),
                selectedItems.length), Snackbar.LENGTH_SHORT).show();
          }
        })
        .show();
  }

  /**
   * Opens a tag form whose field values become extras for BatchTagService. Song ids are worked out
   * only when Tag is pressed, from the adapter list at that moment.
   */
  private void showBatchTagDialog(final int[] selectedItems) {
    View customView = new MaterialDialog.Builder(getActivity())
        .title(R.string.batch_tag)
        .customView(R.layout.dialog_batch_tag, false)
        .positiveText(R.string.tag)
        .negativeText(android.R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            View view = dialog.getCustomView();
            EditText title = ButterKnife.findById(view, R.id.tv_title);
            EditText artist = ButterKnife.findById(view, R.id.tv_sec_title);
            EditText album = ButterKnife.findById(view, R.id.tv_album);
            EditText track = ButterKnife.findById(view, R.id.tv_track);
            EditText year = ButterKnife.findById(view, R.id.et_year);
            EditText disc = ButterKnife.findById(view, R.id.et_disc_number);
            EditText genre = ButterKnife.findById(view, R.id.et_genre);
            EditText albumArtist = ButterKnife.findById(view, R.id.et_album_artist);
            EditText comment = ButterKnife.findById(view, R.id.tv_comment);

            // The service receives song ids rather than list positions, since positions only mean
            // something inside this list.
            int[] items = new int[selectedItems.length];
            for (int i = 0; i < selectedItems.length; i++) {
              items[i] = songAdapter.getSongs().get(selectedItems[i]).getId();
            }

            Intent data = new Intent();
            // Every field is sent, whether it is empty or not. How an empty value is treated is
            // left to the service.
            data.putExtra("in.denim.tagmusic.data.service.SONG_TITLE", title.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.ARTIST", artist.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.ALBUM", album.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.TRACK", track.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.YEAR", year.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.DISC_NUMBER", disc.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.SONG_IDS", items);
            data.putExtra("in.denim.tagmusic.data.service.GENRE", genre.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.ALBUM_ARTIST", albumArtist.getEditableText().toString());
            data.putExtra("in.denim.tagmusic.data.service.COMMENT", comment.getEditableText().toString());

            BatchTagService.start(getActivity(), data, "in.denim.tagmusic.data.service.ACTION_BATCH_TAG");
          }
        })
        .show()
        .getCustomView();

    // The same fields read in the Tag callback are looked up here on the shown dialog, so
    // suggestion adapters can be attached to them.
    if (customView != null) {
      AppCompatAutoCompleteTextView genre = ButterKnife.findById(customView, R.id.et_genre);
      AppCompatAutoCompleteTextView album = ButterKnife.findById(customView, R.id.tv_album);

      AppCompatAutoCompleteTextView artist = ButterKnife.findById(customView, R.id.tv_sec_title);
      AppCompatAutoCompleteTextView albumArtist = ButterKnife.findById(customView, R.id.et_album_artist);

      // One artist list serves both the artist and the album-artist fields.
      ArrayList<String> artistList = MediaLibrary.getArtistNames(customView.getContext());
      artist.setAdapter(
          new ArrayAdapter<String>(getActivity(), R.layout.view_drop_down, artistList));
      albumArtist.setAdapter(
          new ArrayAdapter<String>(getActivity(), R.layout.view_drop_down, artistList));
      // Genre suggestions come from the fixed Genres.NAMES list, not from the library.
      genre.setAdapter(
          new ArrayAdapter<String>(getActivity(), R.layout.view_drop_down, Genres.NAMES));
      album.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.view_drop_down,
          MediaLibrary.getAlbumNames(customView.getContext())));
    }
  }

  /**
   * Sends only the selected song ids to the fix-tags action, with no dialog.
   */
  private void batchFixTags(int[] selectedItems) {
    int[] items = new int[selectedItems.length];
    for (int i = 0; i < selectedItems.length; i++) {
      items[i] = songAdapter.getSongs().get(selectedItems[i]).getId();
    }
    Intent data = new Intent();
    data.putExtra("in.denim.tagmusic.data.service.SONG_IDS", items);
    BatchTagService.start(getActivity(), data, "in.denim.tagmusic.data.service.ACTION_BATCH_FIX_TAG");
  }

  /**
   * The rename dialog receives file paths rather than ids. Its dismiss listener is empty, so the
   * list is not reloaded here when the dialog closes.
   */
  private void showBatchRenameDialog(int[] selectedItems) {
    int len = selectedItems.length;
    String[] songPaths = new String[len];
    for (int i = 0; i < len; i++) {
      Song song = songAdapter.getSongs().get(selectedItems[i]);
      songPaths[i] = song.getPath();
    }
    RenameFileDialogFragment.newBatchInstance(songPaths)
        .setDismissListener(new RenameFileDialogFragment.DismissListener() {
          @Override public void onDismiss() {
          }
        }).show(getActivity().getFragmentManager(), RenameFileDialogFragment.class.getName());
  }

  /**
   * Playlist names are listed in the same order as playlists, so the tapped index "which" picks
   * the matching playlist.
   */
  private void showAddToPlaylistDialog(final int[] selectedItems) {
    final ArrayList<Playlist> playlists = MediaLibrary.getPlaylists(getActivity());
    String[] all = new String[playlists.size()];
    for (int i = 0; i < playlists.size(); i++) {
      Playlist playlist = playlists.get(i);
      all[i] = playlist.getName();
    }

    new MaterialDialog.Builder(getActivity())
        .title(R.string.add_playlist_title)
        .items(all)
        .itemsCallback(new MaterialDialog.ListCallback() {
          @Override
          public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
            // Songs are added one by one and the result of each add is not checked. The snackbar
            // therefore reports the number of selected songs.
            for (int i = 0; i < selectedItems.length; i++) {
              Song song = songAdapter.getSongs().get(selectedItems[i]);
              DataUpdater.addSongToPlaylist(getActivity(), playlists.get(which).getId(),
                  song.getId());
            }

            Snackbar.make(songList, String.format(getString(R.string.add_playlists_success),
                selectedItems.length, playlists.get(which).getName()),
                Snackbar.LENGTH_SHORT).show();
          }
        })
        .neutralText(R.string.create_playlist_title)
        .onNeutral(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            // The neutral button opens a name prompt, which creates a playlist and adds the same
            // positions to it.
            songAdapter.showCreatePlaylistDialog(selectedItems);
          }
        })
        .show();
  }

  /**
   * Settings are read here, before onCreateView loads songs, so the first query already uses them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    duration = preferences.getString(getString(R.string.key_song_duration),
        getString(R.string.def_song_duration));
    // Uses the same key that onOptionsItemSelected writes. If nothing is stored, it falls back to
    // title order.
    sortOrder = preferences.getString("in.denim.tagmusic.util.SONG_SORT", "title");
    showUntaggedOnly = preferences.getBoolean("in.denim.tagmusic.util.UNTAGGED_SONGS", false);
  }

  /**
   * Binding must come before setupList, which uses the bound RecyclerView, and before reloadSongs,
   * which can touch the empty views.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_song, container, false);

    // initialize views with their resources
    ButterKnife.bind(this, view);

    setTitleAndSubtitle(getString(R.string.songs), null);
    setHasOptionsMenu(true);
    setupList(view);
    reloadSongs();

    return view;
  }

  /**
   * Checks the sort item that matches the stored sort string. An unrecognised value checks the
   * title item.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.song, menu);
    switch (sortOrder) {
      case sortArtist:
        menu.findItem(R.id.sort_artist).setChecked(true);
        break;
      case sortTitle:
        menu.findItem(R.id.sort_song_title).setChecked(true);
        break;
      case sortYear:
        menu.findItem(R.id.sort_year).setChecked(true);
        break;
      case sortAlbum:
        menu.findItem(R.id.sort_album).setChecked(true);
        break;
      case sortNewest:
        menu.findItem(R.id.sort_newest).setChecked(true);
        break;
      default:
        menu.findItem(R.id.sort_song_title).setChecked(true);
        break;
    }
    menu.findItem(R.id.filter_untagged_songs).setChecked(showUntaggedOnly);

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Every item, sort or filter, ends with the sort being saved and the list reloaded. For the
   * filter item, the setChecked(true) call at the top is then overridden by the toggled value.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    item.setChecked(true);
    switch (item.getItemId()) {
      case R.id.sort_song_title:
        sortOrder = sortTitle;
        fastScroller.setIndicator(new AlphabetIndicator(getActivity()), true);
        break;
      case R.id.sort_artist:
        sortOrder = sortArtist;
        fastScroller.setIndicator(new AlphabetIndicator(getActivity()), true);
        break;
      case R.id.sort_album:
        sortOrder = sortAlbum;
        fastScroller.setIndicator(new AlphabetIndicator(getActivity()), true);
        break;
      case R.id.sort_year:
        sortOrder = sortYear;
        // Year sort uses the custom string indicator, fed by getCustomStringForElement. Newest
        // sort uses the date indicator, fed by getDateForElement. The text sorts use first
        // letters.
        fastScroller.setIndicator(new CustomIndicator(getActivity()), true);
        break;
      case R.id.sort_newest:
        sortOrder = sortNewest;
        fastScroller.setIndicator(new DateAndTimeIndicator(getActivity()), true);
        break;
      case R.id.filter_untagged_songs:
        showUntaggedOnly = !showUntaggedOnly;
        item.setChecked(showUntaggedOnly);
        preferences.edit().putBoolean("in.denim.tagmusic.util.UNTAGGED_SONGS", showUntaggedOnly).apply();
        break;
    }
    // Saved even when only the filter changed; in that case it rewrites the unchanged sort.
    preferences.edit().putString("in.denim.tagmusic.util.SONG_SORT", sortOrder).apply();
    reloadSongs();
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Because the subscriber is sticky, registering here delivers the last posted event on each
    // start. This also covers events posted while the fragment was stopped.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /**
   * Runs on the main thread. Each branch removes the sticky event of its class once it is handled,
   * so the same event is not handled again on the next start.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final TagEvent event) {
    if (event == null) return;
    if (event instanceof SongPathEvent) {
      SongPathEvent songPathEvent = (SongPathEvent) event;
      // Id 1 takes the event's path field as the new duration filter. Id 2 builds a fresh adapter
      // so a changed list type takes effect, since holders are made for a single layout. Any other
      // id only consumes the event.
      switch (songPathEvent.getId()) {
        case 1:
          duration = songPathEvent.getFilepath();
          reloadSongs();
          break;
        case 2:
          songAdapter = new SongAdapter();
          songList.setAdapter(songAdapter);
          String listType = preferences.getString(keySongList, defSongListView);
          songAdapter.setListType(listType);
          // The new adapter starts with no songs, so it must be filled here.
          reloadSongs();
          break;
      }
      // Get sticky SongPathEvent.
      SongPathEvent stickyEvent = EventBus.getDefault().getStickyEvent(SongPathEvent.class);
      // Better check that an event was actually posted before.
      if (stickyEvent != null) {
        // "Consume" the sticky event
        EventBus.getDefault().removeStickyEvent(stickyEvent);
      }
    } else if (event instanceof SongTagEvent) {
      SongTagEvent tagEvent = (SongTagEvent) event;
      handleSongTagEvent(tagEvent);
      // Get sticky SongTagEvent.
      SongTagEvent stickyEvent = EventBus.getDefault().getStickyEvent(SongTagEvent.class);
      // Better check that an event was actually posted before.
      if (stickyEvent != null) {
        // "Consume" the sticky event
        EventBus.getDefault().removeStickyEvent(stickyEvent);
      }
    }
  }

  /**
   * The fresh list is queried once up front, although case 3 does not use it. Changed value 2 and
   * value 1 both drop the song's cached art and refresh its row; only value 2 shows a success
   * message.
   */
  private void handleSongTagEvent(SongTagEvent tagEvent) {
    if (tagEvent == null) {
      Timber.d("SongTagEvent == null");
      return;
    }
    ArrayList<Song> songs = MediaLibrary.getSongsByFilter(getActivity(), sortOrder, duration, showUntaggedOnly);
    switch (tagEvent.getChanged()) {
      case 2:
        Timber.d("Song tag event received");
        refreshAlbumArt = true;
        // The key matches the stableKey used when binding rows, so this drops only that song's
        // cached art.
        Picasso.with(getActivity()).invalidate(String.valueOf(tagEvent.getSongId()));
        // The update may move the song or take it out of the filter, so every row is told of the
        // new list; the changed row is refreshed again below.
        songAdapter.replaceSongs(songs);
        try {
          // This works because the adapter's stable ids are song ids. A null holder means the row
          // is not on screen, so a full reload is used instead.
          final RecyclerView.ViewHolder viewHolder = songList.findViewHolderForItemId(tagEvent.getSongId());
          if (viewHolder == null) {
            reloadSongs();
            Snackbar.make(songList, R.string.update_tags_success, Snackbar.LENGTH_SHORT).show();
            return;
          }
          // Waits 500 ms before refreshing the row. The holder's adapter position is read at that
          // point, after the replace notifications have been applied.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              songAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
              Snackbar.make(SongFragment.this.songList, R.string.update_tags_success, Snackbar.LENGTH_SHORT).show();
            }
          }, 500);
        } catch (Exception e) {
          // Any failure in the targeted refresh falls back to a full reload and the same message.
          reloadSongs();
          Snackbar.make(songList, R.string.update_tags_success, Snackbar.LENGTH_SHORT).show();
        }
        break;
      case 3:
        // Changed value 3 only reloads the whole list, after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            reloadSongs();
          }
        }, 500);
        break;
      case 1:
        Timber.d("AlbumArt event received");
        // Same steps as value 2, without the success snackbar.
        refreshAlbumArt = true;
        Picasso.with(getActivity()).invalidate(String.valueOf(tagEvent.getSongId()));
        songAdapter.replaceSongs(songs);
        try {
          final RecyclerView.ViewHolder viewHolder = songList.findViewHolderForItemId(tagEvent.getSongId());
          if (viewHolder == null) {
            reloadSongs();
            return;
          }
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              songAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
            }
          }, 500);
        } catch (Exception e) {
          reloadSongs();
        }
        break;
    }
  }

  /**
   * Holds the song list and builds one of two row layouts, chosen by listType. Stable ids are song
   * ids, which lets the fragment find a row by song id. For the fast scroller it supplies a year
   * string, a date added or a first letter for each position.
   */
  class SongAdapter extends SelectableAdapter<RecyclerView.ViewHolder>
      implements ICustomAdapter, IDateableAdapter, INameableAdapter {

    final Drawable iconLight, iconDark;
    private ArrayList<Song> songs;
    private String listType;

    SongAdapter() {
      super();
      // The placeholder icons are built once per adapter and shared by every row.
      iconLight = VectorDrawableCompat.create(getResources(), R.drawable.ic_song_light, null);
      iconDark = VectorDrawableCompat.create(getResources(), R.drawable.ic_song_dark, null);

      // Stable ids must be turned on before the adapter is attached. Both setupList and the id-2
      // event attach the adapter right after constructing it.
      setHasStableIds(true);
    }

    /**
     * Listeners read holder.getAdapterPosition() at click time instead of capturing a position, so
     * recycled or moved rows act on their current song.
     */
    private void bindItemListeners(final View layout,
        final ImageButton overflow, final RecyclerView.ViewHolder holder) {
      // Handle item click and set the selection
      layout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Check if an item is in edit mode and check selection. Otherwise, do something else.
          int position = holder.getAdapterPosition();
          // While the bar is open, a tap toggles the row's selection. Deselecting the last row
          // closes the bar, and onDestroyActionMode then clears the selection.
          if (actionMode != null) {
            toggleSelection(position);
            actionMode.setTitle(
                String.format(getString(R.string.items_selected),
                    getSelectedItemCount()));
            if (getSelectedItemCount() == 0) {
              actionMode.finish();
            }
          } else {
            final Song song = songs.get(holder.getAdapterPosition());
            SongEditorActivity.start(getActivity(), song);
          }
        }
      });

      // Handle item long click to start the contextual action mode
      layout.setOnLongClickListener(new View.OnLongClickListener() {
        // Called when the user long-clicks on someView
        @Override public boolean onLongClick(View view) {
          // Check if there is an used instance of ActionMode (if the CAB is fired)
          if (actionMode == null) {
            // Start the CAB using the ActionMode.Callback defined above
            int position = holder.getAdapterPosition();
            // The bar is started before the toggle so that actionMode is set when the title is
            // written. The long-pressed row becomes the first selection, so the title shows a
            // count of 1.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            toggleSelection(position);
            actionMode.setTitle(
                String.format(getString(R.string.items_selected),
                    getSelectedItemCount()));
          }
          // Returns true even when the bar is already open. This consumes the long press so no
          // click follows it.
          return true;
        }
      });

      overflow.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View view) {
          // The song is taken when the menu opens. Share, add to playlist and details all act on
          // that song.
          final Song song = songs.get(holder.getAdapterPosition());
          final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
          popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());
          popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
              switch (item.getItemId()) {
                case R.id.action_share:
                  UiUtils.shareSong(getActivity(), song.getPath());
                  return true;
                case R.id.action_add_to_playlist:
                  showAddSongToPlaylistDialog(song);
                  return true;
                case R.id.action_delete:
                  int position = holder.getAdapterPosition();
                  // The song is taken when the menu item is clicked, and the dialog deletes that
                  // song.
                  confirmDeleteSong(songs.get(position), view, position);
                  return true;
                case R.id.action_song_details:
                  DialogFactory.showSongDetails(view, song.getId(), song.getPath());
                  return true;
              }
              return false;
            }
          });
          popupMenu.show();
        }
      });
    }

    /**
     * Single-song version of the playlist picker. It reports success or failure from
     * addSongToPlaylist and names the playlist through the same index.
     */
    private void showAddSongToPlaylistDialog(final Song song) {
      final ArrayList<Playlist> playlists = MediaLibrary.getPlaylists(getActivity());
      final String[] all = new String[playlists.size()];
      for (int i = 0; i < playlists.size(); i++) {
        Playlist playlist = playlists.get(i);
        all[i] = playlist.getName();
      }
      new MaterialDialog.Builder(getActivity())
          .title(R.string.add_playlist_title)
          .items(all)
          .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
              // The index "which" selects from both playlists and all, which were filled in the
              // same order.
              boolean success = DataUpdater.addSongToPlaylist(getActivity(), playlists.get(which).getId(),
                  song.getId());
              if (success)
                Snackbar.make(songList, String.format(getString(R.string.add_playlist_success),
                  all[which]), Snackbar.LENGTH_SHORT).show();
              else
                Snackbar.make(songList, R.string.add_song_failed, Snackbar.LENGTH_SHORT).show();
            }
          })
          .neutralText(R.string.create_playlist_title)
          .onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
              createPlaylistWithSong(song.getId());
            }
          })
          .show();
    }

    /**
     * The title is HTML-escaped before it goes into the HTML content string, so markup in a title
     * shows as plain text. A null title is passed to format as null.
     */
    private void confirmDeleteSong(final Song song, final View view, final int position) {
      String songTitle = song.getSongTitle();
      new MaterialDialog.Builder(view.getContext())
          .title(R.string.delete_song)
          .content(
              Html.fromHtml(
                  String.format(getString(R.string.delete_song_content),
                      songTitle != null ? TextUtils.htmlEncode(songTitle) : null)))
          .positiveText(R.string.delete)
          .negativeText(android.R.string.cancel)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
              if (FileUtils.deleteFile(getActivity(), new File(song.getPath()))) {
                // The row is removed only when the file was actually deleted. It is found by song
                // id, as the list may have been reloaded while the dialog was open.
                for (int i = songs.size() - 1; i >= 0; i--) {
                  if (songs.get(i).getId() != song.getId()) continue;
                  songs.remove(i);
                  notifyItemRemoved(i);
                }
                Snackbar.make(songList, R.string.delete_song_success, Snackbar.LENGTH_SHORT).show();
              } else {
                Snackbar.make(songList, R.string.delete_song_failed, Snackbar.LENGTH_SHORT).show();
              }
            }
          })
          .show();
    }

    /**
     * Fills the three-line row. Art is loaded from the album's art URI at 40 dp square, with the
     * song id as its cache key.
     */
    private void bindDetailsViewHolder(SongDetailsViewHolder holder, final int position) {
      Song song = songs.get(position);

      holder.songTitle.setText(song.getSongTitle());
      holder.artist.setText(song.getArtist());
      holder.album.setText(song.getAlbum());
      holder.year.setText(String.valueOf(song.getYear()));

      final Uri artworkUri = UiUtils.getAlbumArtUri(song.getAlbumId());
      // Example: after an art event, the first row bound skips the memory cache and clears the
      // flag, so rows bound after it use the cache again.
      if (!refreshAlbumArt) {
        Picasso.with(holder.itemView.getContext())
            .load(artworkUri)
            .placeholder(ThemeUtil.isLightTheme() ? iconLight : iconDark)
            .error(ThemeUtil.isLightTheme() ? iconLight : iconDark)
            .stableKey(String.valueOf(song.getId()))
            .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
            .into(holder.albumArt);
      } else {
        // No placeholder is given on this path, so the view keeps its current image until the new
        // art arrives.
        Picasso.with(holder.itemView.getContext())
            .load(artworkUri)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .error(ThemeUtil.isLightTheme() ? iconLight : iconDark)
            .stableKey(String.valueOf(song.getId()))
            .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
            .into(holder.albumArt);
        refreshAlbumArt = false;
      }
      holder.itemView.setSelected(isSelected(holder.getAdapterPosition()));
    }

    /**
     * Two-line row. The same Picasso request is built once; only its memory policy changes when
     * refreshAlbumArt is set.
     */
    private void bindSongViewHolder(SongViewHolder holder, final int position) {
      Song song = songs.get(position);

      holder.songTitle.setText(song.getSongTitle());
      holder.songExtra.setText(song.getArtist());

      final Uri artworkUri = UiUtils.getAlbumArtUri(song.getAlbumId());
      final RequestCreator requestCreator = Picasso.with(holder.itemView.getContext())
          .load(artworkUri)
          .placeholder(ThemeUtil.isLightTheme() ? iconLight : iconDark)
          .error(ThemeUtil.isLightTheme() ? iconLight : iconDark)
          .stableKey(String.valueOf(song.getId()))
          .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40));
      if (!refreshAlbumArt)
        requestCreator.into(holder.albumArt);
      else {
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE)
            .into(holder.albumArt);
        refreshAlbumArt = false;
      }

      holder.itemView.setSelected(isSelected(position));
    }

    /**
     * The parameter holds adapter positions into songs.
     */
    private void showCreatePlaylistDialog(final int[] positions) {
      // The third input argument is false, so an empty name is not accepted.
      new MaterialDialog.Builder(getActivity())
          .title(R.string.create_playlist_title)
          .positiveText(R.string.create)
          .negativeText(android.R.string.cancel)
          .input(
              getActivity().getString(R.string.enter_name), "", false,
              new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                  int playlistId =
                      DataUpdater.createPlaylistId(getActivity(), input.toString());
                  // A result of -1 from createPlaylistId means no playlist was made. In that case
                  // nothing is added and no message is shown.
                  if (playlistId != -1) {

                    for (int i = 0; i < positions.length; i++) {
                      // Positions are looked up in the list as it is when the name is submitted.
                      Song song = songs.get(positions[i]);
                      DataUpdater.addSongToPlaylist(getActivity(), playlistId, song.getId());
                    }

                    Snackbar.make(songList, String.format(getString(R.string.add_playlists_success),
                        positions.length, input), Snackbar.LENGTH_SHORT).show();
                  }
                }
              })
          .show();
    }

    /**
     * Creates a playlist from the entered name, then adds a single song to it. One snackbar is
     * shown for the creation and another for the result of the add.
     */
    private void createPlaylistWithSong(final int songId) {
      new MaterialDialog.Builder(getActivity())
          .title(R.string.create_playlist_title)
          .positiveText(R.string.create)
          .negativeText(android.R.string.cancel)
          .input(
              getString(R.string.enter_name), "", false,
              new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                  int playlistId =
                      DataUpdater.createPlaylistId(getActivity(), input.toString());
                  // A result of -1 means creation failed, so the add is skipped and the failure
                  // message is shown.
                  if (playlistId != -1) {
                    Snackbar.make(songList, R.string.create_playlist_success, Snackbar.LENGTH_SHORT).show();
                    boolean success = DataUpdater.addSongToPlaylist(getActivity(), playlistId, songId);
                    Snackbar.make(songList, success ? String.format(getString(R.string.add_playlist_success), input) :
                        getActivity().getString(R.string.add_song_failed), Snackbar.LENGTH_SHORT).show();
                  } else {
                    Snackbar.make(songList, R.string.create_playlist_failed, Snackbar.LENGTH_SHORT).show();
                  }
                }
              })
          .show();
    }

    /**
     * viewType is ignored and the layout comes from listType, so every holder from one adapter has
     * the same kind. listType must be set before the first layout pass or equals() has nothing to
     * run on.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder viewHolder;
      View view;
      if (listType.equals(defSongListView)) {
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_list_double, parent, false);
        viewHolder = new SongViewHolder(view);
        SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
        bindItemListeners(view, songViewHolder.overflow, viewHolder);
      } else {
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_list_triple, parent, false);
        viewHolder = new SongDetailsViewHolder(view);
        SongDetailsViewHolder songDetailsViewHolder = (SongDetailsViewHolder) viewHolder;
        bindItemListeners(view, songDetailsViewHolder.overflow, viewHolder);
      }
      return viewHolder;
    }

    /**
     * Dispatches on the holder's class, which matches whichever kind onCreateViewHolder created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof SongViewHolder) {
        bindSongViewHolder((SongViewHolder) holder, position);
      } else if (holder instanceof SongDetailsViewHolder) {
        bindDetailsViewHolder((SongDetailsViewHolder) holder, position);
      }
    }

    @Override
    public int getItemCount() {
      // Before the first setSongs, songs is null and the list counts as empty.
      return (songs != null) ? songs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
      // The song id is used as the stable id, and findViewHolderForItemId in the fragment relies
      // on this.
      return songs.get(position).getId();
    }

    @Override
    public String getCustomStringForElement(int position) {
      // A negative position gets the placeholder "*" instead of an index into songs.
      return position < 0 ? "*" : String.valueOf(songs.get(position).getYear());
    }

    @Override
    public Date getDateForElement(int position) {
      // Used by the newest-first date indicator. A negative position gets the current date.
      return position < 0 ? new Date() : songs.get(position).getDateAdded();
    }

    @Override
    public Character getCharacterForElement(int position) {
      if (position < 0) return "*".charAt(0);
      String title = "0";
      // For year and newest sorts no case matches, so the initial "0" gives the letter '0'. An
      // empty value gives '*'. Example: title "Blue" under title sort gives 'B'.
      switch (sortOrder) {
        case sortTitle:
          title = songs.get(position).getSongTitle();
          break;
        case sortArtist:
          title = songs.get(position).getArtist();
          break;
        case sortAlbum:
          title = songs.get(position).getAlbum();
          break;
      }
      return title.isEmpty() ? "*".charAt(0) : title.charAt(0);
    }

    void setListType(String listType) {
      this.listType = listType;
    }

    /**
     * The notify flag lets replaceSongs send finer-grained notifications instead of a full reset.
     * The empty view is updated either way.
     */
    void setSongs(ArrayList<Song> songs, boolean notify) {
      this.songs = songs;
      if (notify) {
        this.notifyDataSetChanged();
      }
      updateEmptyView();
    }

    /**
     * Replaces the list and tells the rows of it: rows in both lists changed, the rest were
     * removed from or inserted at the end.
     */
    void replaceSongs(ArrayList<Song> songs) {
      // The count is taken before the swap, because getItemCount reads the new list afterwards.
      // Example: with 10 old and 7 new songs, rows 0–6 change and 3 rows are removed from position
      // 7. With 10 old and 12 new, rows 0–9 change and 2 rows are inserted at position 10.
      int oldCount = getItemCount();
      setSongs(songs, false);
      notifyItemRangeChanged(0, Math.min(oldCount, songs.size()));
      if (songs.size() < oldCount) notifyItemRangeRemoved(songs.size(), oldCount - songs.size());
      if (songs.size() > oldCount) notifyItemRangeInserted(oldCount, songs.size() - oldCount);
    }

    /**
     * Returns the adapter's own list object, so callers index it with adapter positions and
     * changes they make affect the adapter.
     */
    public ArrayList<Song> getSongs() {
      return songs;
    }

    /**
     * Views of the three-line row, including album and year. The fields are assigned by the
     * ButterKnife binding class, which sets them directly, so they cannot be private.
     */
    class SongDetailsViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.iv_album_art) ImageView albumArt;
      @BindView(R.id.tv_title) TextView songTitle;
      @BindView(R.id.tv_sec_title) TextView artist;
      @BindView(R.id.tv_album) TextView album;
      @BindView(R.id.tv_year) TextView year;
      @BindView(R.id.overflow) ImageButton overflow;

      SongDetailsViewHolder(View v) {
        super(v);
        // initialize ButterKnife
        ButterKnife.bind(this, v);
      }
    }

    /**
     * Views of the two-line row. The overflow button is handed to bindItemListeners when the
     * holder is created.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.iv_album_art) ImageView albumArt;
      @BindView(R.id.tv_title) TextView songTitle;
      @BindView(R.id.tv_sec_title) TextView songExtra;
      @BindView(R.id.overflow) ImageButton overflow;

      SongViewHolder(View v) {
        super(v);
        // initialize ButterKnife
        ButterKnife.bind(this, v);
      }
    }
  }
}
