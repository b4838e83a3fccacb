/*
 * Runs a live search over songs and albums through MediaSearch. Each change to the query text
 * calls search, which fills a two-section adapter with the matches, and tapping a row opens the
 * song or album editor. onCreate binds the views, sets up the toolbar and status bar, and creates
 * the adapter before it registers the query listener, because search writes into that adapter. The
 * adapter's songs and albums lists are the state the activity and the adapter share. The screen
 * opens and closes with a fade.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.jaeger.library.StatusBarUtil;

import com.squareup.picasso.Picasso;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.MediaSearch;
import in.denim.tagmusic.data.model2.Album;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;

import java.util.ArrayList;

public class SearchActivity extends PrefsActivity implements SearchView.OnQueryTextListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.searchview)
    SearchView searchView;
    @BindView(R.id.rv_songs)
    RecyclerView rv;
    @BindView(R.id.empty_view)
    ImageView emptyView;

    private SearchAdapter adapter;

    /**
     * Opens the search screen from the given activity with a fade, which the fade in finish
     * matches.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Runs on every text change. A non-empty query replaces both sections with fresh matches and
     * hides the empty-state image. Each setter calls notifyDataSetChanged, so one query refreshes
     * the list twice.
     */
    private void search(String query) {
        if (!query.isEmpty()) {
            ArrayList<Song> songs = MediaSearch.searchSongs(this, query);
            adapter.setSongs(songs);
            ArrayList<Album> albums = MediaSearch.searchAlbums(this, query);
            adapter.setAlbums(albums);
            hideEmptyView();
        } else {
            // A null list counts as an empty section, so getItemCount(int) returns 0 for it.
            adapter.setSongs(null);
            adapter.setAlbums(null);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupRecycler() {
        adapter = new SearchAdapter();
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        rv.setHasFixedSize(true);
    }

    private void hideEmptyView() {
        if (emptyView.getVisibility() == View.VISIBLE)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; results already follow each
        // keystroke through onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        search(s);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that closing the screen fades the same way start opens it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Binding must follow setContentView, because the bound views are found in the layout just
        // set.
        ButterKnife.bind(this);

        setupToolbar();
        // Tints the status bar with the color that UiUtils.getThemeColor resolves for
        // colorPrimaryDark.
        StatusBarUtil.setColor(this, UiUtils.getThemeColor(this, R.attr.colorPrimaryDark), 0);
        setupRecycler();
        // Registered last because search writes into the adapter that setupRecycler creates.
        searchView.setOnQueryTextListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and closes the screen with the
            // fade in finish.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the title row placed above each section.
     */
    class HeaderViewHolder extends SectionedViewHolder {
        @BindView(R.id.header)
        TextView header;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds one song or album result row; the overflow button is hidden on every row built here.
     */
    class ListViewHolder extends SectionedViewHolder {
        @BindView(R.id.iv_album_art)
        ImageView ivAlbumArt;
        @BindView(R.id.tv_title)
        TextView songTitle;
        @BindView(R.id.tv_sec_title)
        TextView artist;
        @BindView(R.id.overflow)
        ImageButton overflow;

        ListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            overflow.setVisibility(View.GONE);
        }
    }

    /**
     * Shows two sections, songs first and albums second, each under a header that stays visible
     * even when its section is empty. Item counts come from the songs and albums lists.
     */
    class SearchAdapter extends SectionedRecyclerViewAdapter<SectionedViewHolder> {

        /**
         * View types compared in onCreateViewHolder; any other type gets a null holder.
         */
        private static final int HEADER_TYPE = -2;
        private static final int LIST_ITEM_TYPE = -1;
        /**
         * Song icons for the light and dark themes, built once and reused as Picasso's placeholder
         * and error image.
         */
        final Drawable lightIcon;
        final Drawable darkIcon;
        private ArrayList<Song> songs;
        private ArrayList<Album> albums;

        SearchAdapter() {
            shouldShowHeadersForEmptySections(true);
            lightIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_song_light, null);
            darkIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_song_dark, null);
        }

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getItemCount(int section) {
            int count = 0;
            if (section == 0) {
                if (songs != null) count = songs.size();
            } else {
                if (albums != null) count = albums.size();
            }
            return count;
        }

        @Override
        public SectionedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SectionedViewHolder viewHolder = null;
            if (viewType == HEADER_TYPE) {
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
            } else if (viewType == LIST_ITEM_TYPE) {
                View viewSongs = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_double, parent, false);
                viewHolder = new ListViewHolder(viewSongs);
                // Only item rows get a click listener, so headers cannot be tapped.
                attachClickListener(viewHolder);
            }
            return viewHolder;
        }

        @Override
        public void onBindHeaderViewHolder(SectionedViewHolder viewHolder, int position, boolean expanded) {
            HeaderViewHolder headerVH = (HeaderViewHolder) viewHolder;
            // Maps the first header to the songs title and the second to the albums title.
            if (position == 0) headerVH.header.setText(R.string.songs);
            else if (position == 1) headerVH.header.setText(R.string.albums);
        }

        @Override
        public void onBindViewHolder(SectionedViewHolder viewHolder, int section, int relativePosition, int absolutePosition) {
            ListViewHolder holder = (ListViewHolder) viewHolder;
            // Defaults used if section is neither 0 nor 1: empty texts and an album id of -1.
            String title = "", artist = "";
            int albumId = -1;
            if (section == 0) {
                final Song song = songs.get(relativePosition);
                title = song.getSongTitle();
                artist = song.getArtist();
                albumId = song.getAlbumId();
            } else if (section == 1) {
                final Album album = albums.get(relativePosition);
                title = album.getAlbumTitle();
                artist = album.getArtistName();
                albumId = album.getAlbumId();
            }
            holder.songTitle.setText(title);
            holder.artist.setText(artist);

            // Loads the album art for albumId at 40dp square, showing the current theme's song
            // icon while it loads and if loading fails.
            Picasso.with(SearchActivity.this)
                    .load(UiUtils.getAlbumArtUri(albumId))
                    .placeholder(ThemeUtil.isLightTheme() ? lightIcon : darkIcon)
                    .error(ThemeUtil.isLightTheme() ? lightIcon : darkIcon)
                    .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
                    .into(holder.ivAlbumArt);
        }

        @Override
        public long getItemId(int section) {
            return section;
        }

        @Override
        public void onBindFooterViewHolder(SectionedViewHolder viewHolder, int section) {
        }

        public void setSongs(ArrayList<Song> songs) {
            this.songs = songs;
            // Refreshes the whole list, since a new list can change both the item count and every
            // row.
            notifyDataSetChanged();
        }

        public void setAlbums(ArrayList<Album> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }

        /**
         * Maps the tapped row's adapter position to a song or album index, assuming the order
         * songs header, songs, albums header, albums. With three songs, position 2 becomes 1 and
         * opens songs[1]. Position 5 becomes 4, fails the check 4 <= 3, then has 3 + 1 subtracted
         * to open albums[0].
         */
        private void attachClickListener(final RecyclerView.ViewHolder holder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip the header of the first section
                    int position = holder.getAdapterPosition();
                    if (position != 0) position--;
                    if (songs.size() != 0 && position <= songs.size()) {
                        final Song song = songs.get(position);
                        SongEditorActivity.start(SearchActivity.this, song);
                    } else {
                        // Albums come after the songs and the albums header
                        position -= songs.size() + 1;
                        final Album album = albums.get(position);
                        AlbumEditorActivity.openEditor(SearchActivity.this, album);
                    }
                }
            });
        }
    }
}
