/*
 * View holder fields for the two-line row layout, filled by id when ButterKnifeHolder binds the
 * item view, using the same ids as ArtistSongModel's holder.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import in.denim.tagmusic.R;

public class BaseDoubleHolder extends ButterKnifeHolder {
    @BindView(R.id.root)
    View root;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sec_title)
    TextView tvSecTitle;
    @BindView(R.id.iv_album_art)
    ImageView ivAlbumArt;
    @BindView(R.id.overflow)
    ImageButton overflow;
}
