package in.denim.tagmusic.ui.epoxy;

import com.airbnb.epoxy.r;
import com.airbnb.epoxy.y;
import com.airbnb.epoxy.z;

import in.denim.tagmusic.data.model2.Song;

/**
 * Chainable setters for AlbumSongModel, used by AlbumSongController for each song row.
 */
public class AlbumSongModelBuilder extends AlbumSongModel implements r<AlbumSongModel.AlbumSongHolder> {
    private y<AlbumSongModelBuilder, AlbumSongModel.AlbumSongHolder> onBindListener;
    private z<AlbumSongModelBuilder, AlbumSongModel.AlbumSongHolder> onUnbindListener;

    /**
     * Returns the builder type through setId, so chaining keeps working.
     */
    @Override
    public com.airbnb.epoxy.o a(long id) {
        return setId(id);
    }

    public AlbumSongModelBuilder setSong(Song song) {
        g();
        this.song = song;
        return this;
    }

    public AlbumSongModelBuilder setClickListener(AlbumSongListener clickListener) {
        g();
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void a(com.airbnb.epoxy.k parent) {
        super.a(parent);
        b(parent);
    }

    @Override
    public void a(com.airbnb.epoxy.q previousModel, AlbumSongHolder holder, int position) {
        a("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void a(AlbumSongHolder holder, int position) {
        if (onBindListener != null) {
            onBindListener.a(this, holder, position);
        }
        a("The model was changed during the bind call.", position);
    }

    public AlbumSongModelBuilder setId(long id) {
        super.a(id);
        return this;
    }

    @Override
    public void b(AlbumSongHolder holder) {
        // The super unbind runs first, then onUnbindListener.
        super.b(holder);
        if (onUnbindListener != null) {
            onUnbindListener.a(this, holder);
        }
    }

    /**
     * song is compared with equals, and listeners only by whether they are null. Rows for equal
     * songs with different listeners therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AlbumSongModelBuilder)) return false;
        if (!super.equals(o)) return false;
        AlbumSongModelBuilder that = (AlbumSongModelBuilder) o;
        if ((onBindListener == null) != (that.onBindListener == null)) return false;
        if ((onUnbindListener == null) != (that.onUnbindListener == null)) return false;
        if (song != null ? !song.equals(that.song) : that.song != null) return false;
        if ((clickListener == null) != (that.clickListener == null)) return false;
        return true;
    }

    /**
     * Mirrors equals field by field, so equal models get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onBindListener != null ? 1 : 0);
        result = 31 * result + (onUnbindListener != null ? 1 : 0);
        result = 31 * result + (song != null ? song.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AlbumSongModel_{" +
                "song=" + song +
                ", modelClickListener=" + clickListener +
                "}" + super.toString();
    }
}
