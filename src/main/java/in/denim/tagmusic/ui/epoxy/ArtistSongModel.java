/*
 * Epoxy row for a song in an artist's list, on the two-line item layout with title, artist, a 40dp
 * album thumbnail and an overflow button. bind fills the text, loads the art through Picasso and
 * then attaches click listeners that forward to the optional ArtistSongClickListener. The noCache
 * flag makes one bind drop the cached image and reload it, after which the flag resets.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Song;
import in.denim.tagmusic.ui.ThemeUtil;
import in.denim.tagmusic.util.UiUtils;

public class ArtistSongModel extends com.airbnb.epoxy.EpoxyModelWithHolder<ArtistSongModel.ArtistSongHolder> {

    /**
     * Package-private fields, set by whoever builds the model before it is bound.
     */
    Song song;

    ArtistSongClickListener clickListener;

    Drawable placeholderLight;

    Drawable placeholderDark;

    // When set, the cached album art is invalidated and reloaded once
    boolean noCache = false;

    /**
     * The click handlers read song and clickListener when tapped, not when bound; with no listener
     * set, taps do nothing.
     */
    private void bindClickListeners(final ArtistSongHolder holder) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onSongClick(song);
            }
        });

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onOverflowClick(v, ArtistSongModel.this, song);
            }
        });
    }

    /**
     * Takes every span, so in a grid each song fills a whole row.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected ArtistSongHolder createNewHolder() {
        return createHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_list_double;
    }

    /**
     * song must be non-null; both text fields and the art URI come from it.
     */
    public void bind(ArtistSongHolder holder) {
        holder.tvSongTitle.setText(song.getSongTitle());
        holder.tvArtist.setText(song.getArtist());

        // The normal path may use Picasso's caches; placeholder and error image are both chosen by
        // the current theme.
        if (!noCache) {
            Picasso.with(holder.root.getContext())
                    .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
                    .placeholder(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .error(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
                    .into(holder.ivAlbumArt);
        } else {
            // Invalidating removes the cached copy for this URI, and NO_CACHE makes the reload
            // skip the memory cache, so an art change shows up.
            Picasso.with(holder.root.getContext()).invalidate(UiUtils.getAlbumArtUri(song.getAlbumId()));
            Picasso.with(holder.root.getContext())
                    .load(UiUtils.getAlbumArtUri(song.getAlbumId()))
                    .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                    .resize(UiUtils.dpToPx(40), UiUtils.dpToPx(40))
                    .error(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                    .into(holder.ivAlbumArt);
            // Cleared so the next bind goes back to the cached path.
            noCache = false;
        }

        bindClickListeners(holder);
    }

    /**
     * Separate from createNewHolder so a subclass can override the holder it gets.
     */
    protected ArtistSongHolder createHolder() {
        return new ArtistSongHolder();
    }

    /**
     * Fields are filled by id when ButterKnifeHolder binds the inflated view.
     */
    class ArtistSongHolder extends ButterKnifeHolder {
        @BindView(R.id.tv_title)
        TextView tvSongTitle;
        @BindView(R.id.tv_sec_title)
        TextView tvArtist;
        @BindView(R.id.iv_album_art)
        ImageView ivAlbumArt;
        @BindView(R.id.overflow)
        ImageButton overflow;
        @BindView(R.id.root)
        View root;
    }

    /**
     * overflowClick also receives the model, so the handler can act on this row.
     */
    public interface ArtistSongClickListener {
        void onSongClick(Song song);

        void onOverflowClick(View view, ArtistSongModel model, Song song);
    }

}
