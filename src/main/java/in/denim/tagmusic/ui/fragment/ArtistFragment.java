/*
 * Shows every artist from the media library in a scrolling list, with a letter fast-scroller, an
 * empty-state message and a rename action on each row. onCreateView binds the views, builds the
 * adapter and loads the list. loadArtists pulls the artists from MediaLibrary into the adapter,
 * then shows or hides the empty view. The nested adapter draws each artist's name and counts,
 * opens a details fragment when a row is tapped, and offers a rename dialog. That dialog writes
 * through DataUpdater and reloads the whole list on success.
 */
package in.denim.tagmusic.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.media.DataUpdater;
import in.denim.tagmusic.data.media.MediaLibrary;
import in.denim.tagmusic.data.model2.Artist;
import in.denim.tagmusic.util.UiUtils;

import java.util.ArrayList;

/**
 * Displays a list of all artists.
 */
public class ArtistFragment extends DoubleBackExitFragment {
    /**
     * Created in onCreateView. loadArtists and updateEmptyView both dereference it, so neither may
     * run before the view exists.
     */
    private ArtistAdapter adapter;
    /**
     * These view fields are null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.rv_artists)
    RecyclerView rv;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Replaces the adapter's whole list with a fresh query, then updates the empty view to match
     * the new size.
     */
    private void loadArtists() {
        adapter.setArtists(MediaLibrary.getArtists(getActivity()));
        updateEmptyView();
    }

    /**
     * Attaches a 4dp draggable scroll bar to rv. It hides itself when idle and colours its handle
     * with the theme's accent colour. Its letter bubble gets each letter from the adapter's
     * getCharacterForElement.
     */
    private void setupFastScroller(View v) {
        DragScrollBar fastScroller = new DragScrollBar(v.getContext(), rv, false);
        fastScroller.setBarThickness(UiUtils.dpToPx(4));
        fastScroller.setAutoHide(true);
        fastScroller.setHandleColor(UiUtils.getThemeColor(getActivity(), R.attr.colorAccent));
        fastScroller.setIndicator(new AlphabetIndicator(v.getContext()), true);
    }

    /**
     * When the adapter holds zero artists, shows the empty view with the artist icon and the
     * no-artist text. Otherwise it hides the view, and changes visibility only when the view is
     * not already GONE.
     */
    private void updateEmptyView() {
        if (adapter.artists.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            ivEmpty.setImageResource(R.drawable.ic_artist_grey_24dp);
            tvEmpty.setText(R.string.no_artist);

        } else if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_artist, container, false);
        // Binding must come first, because every step below uses rv or the other bound views.
        ButterKnife.bind(this, v);

        setTitleAndSubtitle(getString(R.string.artists), null);
        // The adapter is built before loadArtists runs, because loading and the empty-view check
        // both dereference it.
        adapter = new ArtistAdapter((AppCompatActivity) getActivity());
        rv.setAdapter(adapter);
        rv.setHasFixedSize(true);
        setupFastScroller(v);
        loadArtists();
        return v;
    }

    /**
     * Holds the current artists and the hosting activity, which it uses for strings, fragment
     * transactions and dialogs. Implementing INameableAdapter lets the fast scroller ask it for a
     * letter at each position.
     */
    static class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> implements INameableAdapter {
        /**
         * Null until setArtists is first called. getItemCount counts null as empty.
         */
        private ArrayList<Artist> artists;
        private AppCompatActivity activity;

        ArtistAdapter(AppCompatActivity activity) {
            this.activity = activity;
            // getItemId returns each artist's id, so rows keep their identity across full-list
            // reloads.
            setHasStableIds(true);
        }

        /**
         * Joins the song count and the album count with " - ". Each count is followed by its
         * lowercased singular or plural string, and a zero count is left out along with the
         * separator. For example, 1 song and 3 albums give "1 " + song + " - 3 " + albums, while 5
         * songs and 0 albums give only "5 " + songs.
         */
        private StringBuilder buildCountsText(Artist artist) {
            StringBuilder counts = new StringBuilder();
            int songsCount = artist.getSongCount();
            int albumsCount = artist.getAlbumCount();
            if (songsCount > 0) {
                counts.append(songsCount)
                        .append(" ")
                        .append(songsCount == 1 ?
                                activity.getString(R.string.song).toLowerCase() :
                                activity.getString(R.string.songs).toLowerCase());
            }
            if (albumsCount > 0 && songsCount > 0) {
                counts.append(" - ");
            }
            if (albumsCount > 0) {
                counts.append(albumsCount)
                        .append(" ")
                        .append(albumsCount == 1 ?
                                activity.getString(R.string.album).toLowerCase() :
                                activity.getString(R.string.albums).toLowerCase());
            }
            return counts;
        }

        /**
         * Listeners are set once, when the holder is created. Because holders are recycled, each
         * handler reads the holder's current adapter position at click time rather than a position
         * captured at bind time.
         */
        private void setListeners(final ArtistViewHolder holder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Artist artist = artists.get(holder.getAdapterPosition());
                    // Replaces the container's content with the tapped artist's details fragment,
                    // sliding it up with no exit animation.
                    activity.getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.slide_up, 0)
                            .replace(R.id.fragment_container, ArtistDetailsFragment.newInstance(artist))
                            .commit();
                }
            });
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(v.getContext(), v);
                    menu.getMenuInflater().inflate(R.menu.popup_artist, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_rename:
                                    int position = holder.getAdapterPosition();
                                    showRenameDialog(artists.get(position));
                                    break;
                            }
                            // Every menu click is reported as handled, including ids the switch
                            // does not match.
                            return true;
                        }
                    });
                    menu.show();
                }
            });
        }

        /**
         * Opens an input dialog filled in with the current artist name, and the false argument
         * forbids empty input. On confirm, the new name is written through DataUpdater for the
         * artist's id. Only if that write reports success does the adapter reload every artist and
         * show a short snackbar on the artist list view.
         */
        private void showRenameDialog(final Artist artist) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.rename)
                    .positiveText(R.string.rename)
                    .negativeText(android.R.string.cancel)
                    .input(activity.getString(R.string.hint_artist),
                            artist.getArtistName(), false,
                            new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    if (DataUpdater.setArtistName(activity,
                                            artist.getArtistId(), input.toString())) {
                                        setArtists(MediaLibrary.getArtists(activity));
                                        Snackbar.make(
                                                activity.findViewById(R.id.rv_artists),
                                                R.string.update_artist_success,
                                                Snackbar.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }).show();
        }

        @Override
        public int getItemCount() {
            return artists != null ? artists.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return artists.get(position).getArtistId();
        }

        @Override
        public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_list_double, parent, false);
            ArtistViewHolder viewHolder = new ArtistViewHolder(view);
            setListeners(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ArtistViewHolder holder, int position) {
            Artist artist = artists.get(position);
            holder.title.setText(artist.getArtistName());
            StringBuilder counts = buildCountsText(artist);
            holder.secTitle.setText(counts);
        }

        void setArtists(ArrayList<Artist> artists) {
            this.artists = artists;
            notifyDataSetChanged();
        }

        /**
         * Returns the first character of the artist name, so a name starting with "B" gives 'B'. A
         * negative position, a null name or an empty name all give '*'.
         */
        @Override
        public Character getCharacterForElement(int position) {
            if (position < 0) return "*".charAt(0);

            String name = artists.get(position).getArtistName();
            return name == null || name.isEmpty() ? "*".charAt(0) : name.charAt(0);
        }

        static class ArtistViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_title)
            TextView title;
            @BindView(R.id.tv_sec_title)
            TextView secTitle;
            @BindView(R.id.iv_album_art)
            ImageView ivAlbumArt;
            @BindView(R.id.overflow)
            ImageButton overflow;

            ArtistViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // The album art view is hidden once, at creation, and nothing in the adapter shows
                // it again.
                ivAlbumArt.setVisibility(View.GONE);
            }
        }
    }
}
