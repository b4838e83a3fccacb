/*
 * Epoxy model for one song row in an album's track list, using the item_album_song layout. The
 * song and listener are fields set on the model before bind, and the model id is the song id. bind
 * writes the track number, title and artist, and wires two click targets: the whole row and its
 * overflow button, each passing this model and the song to the listener.
 */
package in.denim.tagmusic.ui.epoxy;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

import in.denim.tagmusic.R;
import in.denim.tagmusic.data.model2.Song;

public class AlbumSongModel extends EpoxyModelWithHolder<AlbumSongModel.AlbumSongHolder> {

  Song song;

  AlbumSongListener listener;

  @Override
  public long id() {
    // Using the song id as the model id lets Epoxy match rows to the same song across updates.
    return song.getId();
  }

  public void bind(AlbumSongHolder holder) {
    // Track numbers of 1000 and above carry a disc prefix that is cut off here
    if (song.getTrackNumber() >= 1000) {
      // substring(2) drops exactly two leading digits: 1012 shows "12", 2003 shows "03", and 10012
      // shows "012".
      holder.tvTrack.setText(String.valueOf(song.getTrackNumber()).substring(2));
    } else {
      holder.tvTrack.setText(String.valueOf(song.getTrackNumber()));
    }
    holder.tvTitle.setText(song.getSongTitle());
    holder.tvSecTitle.setText(song.getArtist());
    // Listeners are set on every bind and read listener at click time; a null listener makes both
    // clicks no-ops.
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onSongClick(AlbumSongModel.this, song);
        }
      }
    });
    holder.overflow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // The tapped overflow button is passed along with the model and song.
          listener.onOverflowClick(v, AlbumSongModel.this, song);
        }
      }
    });
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.item_album_song;
  }

  @Override
  protected AlbumSongHolder createNewHolder() {
    return createHolder();
  }

  protected AlbumSongHolder createHolder() {
    return new AlbumSongHolder();
  }

  class AlbumSongHolder extends ButterKnifeHolder {

    @BindView(R.id.root)
    View root;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sec_title)
    TextView tvSecTitle;
    @BindView(R.id.tv_track)
    TextView tvTrack;
    @BindView(R.id.overflow)
    ImageButton overflow;
  }

  /**
   * Row and overflow clicks arrive separately, each with the model and its song.
   */
  public interface AlbumSongListener {
    void onOverflowClick(View view, AlbumSongModel model, Song song);

    void onSongClick(AlbumSongModel model, Song song);
  }
}
