/*
 * Epoxy row for one tag lookup result: title, artist, album, genre and year as text, plus its
 * 300-pixel artwork loaded through Picasso. Tapping the row hands the model and result to the
 * optional TagClickListener, and the placeholder drawables follow the current theme.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import in.denim.tagmusic.R;
import in.denim.tagmusic.javaitunes.TagResult;
import in.denim.tagmusic.ui.ThemeUtil;

public class TagModel extends com.airbnb.epoxy.EpoxyModelWithHolder<TagModel.TagHolder> {

    /**
     * Must be set before bind; every text field and the artwork URL are read from it.
     */
    TagResult track;

    Drawable placeholderLight;

    Drawable placeholderDark;

    TagClickListener clickListener;

    /**
     * The listener is read at click time, so a null clickListener makes taps do nothing.
     */
    public void bind(TagHolder holder) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onTagClick(TagModel.this, track);
            }
        });

        holder.tvTitle.setText(track.getTitle());
        holder.tvArtist.setText(track.getArtist());
        holder.tvAlbum.setText(track.getAlbum());
        // Joined with " - "; for example genre Rock and year 1999 show as "Rock - 1999", and a
        // null value shows as the text null.
        holder.tvMisc.setText(track.getGenre() + " - " + track.getYear());

        // Artwork is requested with only the NO_STORE flag.
        Picasso.with(holder.root.getContext())
                .load(track.getArtworkUrl300())
                .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_STORE)
                .placeholder(ThemeUtil.isLightTheme() ? placeholderLight : placeholderDark)
                .into(holder.ivAlbumArt);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_tag;
    }

    @Override
    protected TagHolder createNewHolder() {
        return createHolder();
    }

    /**
     * Separate from createNewHolder so a subclass can override the holder it gets.
     */
    protected TagHolder createHolder() {
        return new TagHolder();
    }

    public interface TagClickListener {
        void onTagClick(TagModel tagModel, TagResult track);
    }

    /**
     * Fields are filled by id when ButterKnifeHolder binds the item view; root uses the item_tag
     * id.
     */
    class TagHolder extends ButterKnifeHolder {
        @BindView(R.id.item_tag)
        View root;
        @BindView(R.id.iv_album_art)
        ImageView ivAlbumArt;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_artist)
        TextView tvArtist;
        @BindView(R.id.tv_album)
        TextView tvAlbum;
        @BindView(R.id.tv_misc)
        TextView tvMisc;
    }

}
