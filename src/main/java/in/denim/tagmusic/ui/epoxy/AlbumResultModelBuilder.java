package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;

import com.airbnb.epoxy.r;
import com.airbnb.epoxy.y;
import com.airbnb.epoxy.z;

import in.denim.lastfmandroid.album.Album;

/**
 * Chainable setters for AlbumResultModel. Each setter returns this, as
 * AlbumArtController.buildModels relies on.
 */
public class AlbumResultModelBuilder extends AlbumResultModel implements r<AlbumResultModel.AlbumResultHolder> {
    private y<AlbumResultModelBuilder, AlbumResultModel.AlbumResultHolder> onBindListener;
    private z<AlbumResultModelBuilder, AlbumResultModel.AlbumResultHolder> onUnbindListener;

    /**
     * Delegates to setId, so the chained type stays AlbumResultModelBuilder.
     */
    @Override
    public com.airbnb.epoxy.o a(long id) {
        return setId(id);
    }

    public AlbumResultModelBuilder setPlaceholderLight(Drawable placeholderLight) {
        g();
        this.lightArt = placeholderLight;
        return this;
    }

    public AlbumResultModelBuilder setAlbum(Album album) {
        g();
        this.album = album;
        return this;
    }

    public AlbumResultModelBuilder setClickListener(AlbumResultListener modelClickListener) {
        g();
        this.listener = modelClickListener;
        return this;
    }

    @Override
    public void a(com.airbnb.epoxy.k parent) {
        super.a(parent);
        b(parent);
    }

    @Override
    public void a(com.airbnb.epoxy.q previousModel, AlbumResultHolder holder, int position) {
        a("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void a(AlbumResultHolder holder, int position) {
        if (onBindListener != null) {
            onBindListener.a(this, holder, position);
        }
        a("The model was changed during the bind call.", position);
    }

    public AlbumResultModelBuilder setId(long id) {
        super.a(id);
        return this;
    }

    public AlbumResultModelBuilder setPlaceholderDark(Drawable placeholderDark) {
        g();
        this.darkArt = placeholderDark;
        return this;
    }

    @Override
    public void b(AlbumResultHolder holder) {
        // The super unbind runs before onUnbindListener is told.
        super.b(holder);
        if (onUnbindListener != null) {
            onUnbindListener.a(this, holder);
        }
    }

    /**
     * Listeners and placeholders count only as null or not; album is compared with equals. Two
     * rows for the same album with different drawables therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AlbumResultModelBuilder)) return false;
        if (!super.equals(o)) return false;
        AlbumResultModelBuilder that = (AlbumResultModelBuilder) o;
        if ((onBindListener == null) != (that.onBindListener == null)) return false;
        if ((onUnbindListener == null) != (that.onUnbindListener == null)) return false;
        if ((lightArt == null) != (that.lightArt == null)) return false;
        if ((darkArt == null) != (that.darkArt == null)) return false;
        if (album != null ? !album.equals(that.album) : that.album != null) return false;
        if ((listener == null) != (that.listener == null)) return false;
        return true;
    }

    /**
     * Uses the same fields and null flags as equals, so equal models hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onBindListener != null ? 1 : 0);
        result = 31 * result + (onUnbindListener != null ? 1 : 0);
        result = 31 * result + (lightArt != null ? 1 : 0);
        result = 31 * result + (darkArt != null ? 1 : 0);
        result = 31 * result + (album != null ? album.hashCode() : 0);
        result = 31 * result + (listener != null ? 1 : 0);
        return result;
    }

    /**
     * Labels differ from the field names: lightArt prints as phAlbumLight, darkArt as phAlbumDark,
     * and listener as modelClickListener.
     */
    @Override
    public String toString() {
        return "AlbumResultModel_{" +
                "phAlbumLight=" + lightArt +
                ", phAlbumDark=" + darkArt +
                ", album=" + album +
                ", modelClickListener=" + listener +
                "}" + super.toString();
    }
}
