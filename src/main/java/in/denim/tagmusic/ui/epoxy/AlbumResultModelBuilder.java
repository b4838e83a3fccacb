/*
 * Epoxy model for one album search result row, adding chainable setters to AlbumResultModel along
 * with the hooks Epoxy calls around adding and binding. Each setter calls onMutation before
 * writing its field, and the pre- and post-bind checks compare state with what it was when the
 * model was added, so all fields must be set before addTo. equals and hashCode drive Epoxy's
 * diffing: only the album is compared by value, while listeners and drawables count only by
 * whether they are null.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;

import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import in.denim.lastfmandroid.album.Album;

public class AlbumResultModelBuilder extends AlbumResultModel implements GeneratedModel<AlbumResultModel.AlbumResultHolder> {
    /**
     * Optional bind and unbind callbacks; no method in this class assigns them, so both stay null
     * unless set from outside.
     */
    private OnModelBoundListener<AlbumResultModelBuilder, AlbumResultModel.AlbumResultHolder> onBindListener;
    private OnModelUnboundListener<AlbumResultModelBuilder, AlbumResultModel.AlbumResultHolder> onUnbindListener;

    /**
     * Returns this builder type so chained calls keep working; delegates to setId.
     */
    @Override
    public com.airbnb.epoxy.EpoxyModel id(long id) {
        return setId(id);
    }

    /**
     * onMutation runs first so Epoxy can flag a change made after the model was added.
     */
    public AlbumResultModelBuilder setPlaceholderLight(Drawable placeholderLight) {
        onMutation();
        this.lightArt = placeholderLight;
        return this;
    }

    public AlbumResultModelBuilder setAlbum(Album album) {
        onMutation();
        this.album = album;
        return this;
    }

    public AlbumResultModelBuilder setClickListener(AlbumResultListener modelClickListener) {
        onMutation();
        this.listener = modelClickListener;
        return this;
    }

    /**
     * After the normal add, addWithDebugValidation records the model's state for the later
     * validation checks.
     */
    @Override
    public void addTo(com.airbnb.epoxy.EpoxyController parent) {
        super.addTo(parent);
        addWithDebugValidation(parent);
    }

    /**
     * Throws if any field changed between addTo and this bind, naming the position in the message.
     */
    @Override
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previousModel, AlbumResultHolder holder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * Runs the optional bound listener first, then checks that neither the listener nor bind
     * altered the model.
     */
    @Override
    public void handlePostBind(AlbumResultHolder holder, int position) {
        if (onBindListener != null) {
            onBindListener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public AlbumResultModelBuilder setId(long id) {
        super.id(id);
        return this;
    }

    /**
     * Same mutation rule as the other setters; stored as darkArt for the theme-dependent
     * placeholder.
     */
    public AlbumResultModelBuilder setPlaceholderDark(Drawable placeholderDark) {
        onMutation();
        this.darkArt = placeholderDark;
        return this;
    }

    /**
     * Base unbind runs before the optional unbound listener.
     */
    @Override
    public void unbind(AlbumResultHolder holder) {
        super.unbind(holder);
        if (onUnbindListener != null) {
            onUnbindListener.onModelUnbound(this, holder);
        }
    }

    /**
     * Rows with different listener or drawable instances are still equal as long as each side is
     * set or null alike; for example the same album with new Drawable objects compares equal, so
     * Epoxy does not rebind it.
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
     * Mirrors equals: starting from the superclass hash, each step multiplies by 31 and adds 1 or
     * 0 for a presence-only field, or the album's hashCode.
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
