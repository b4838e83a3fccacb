/*
 * Epoxy model for one song row on an album screen, adding chainable setters to AlbumSongModel
 * along with the hooks Epoxy calls around adding and binding. Setters call onMutation so a change
 * after addTo can be detected, and the bind hooks check the state against what was recorded when
 * the model was added. equals and hashCode compare the song by value, but the listener only by
 * presence, which is what Epoxy's diffing sees.
 */
package in.denim.tagmusic.ui.epoxy;

import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import in.denim.tagmusic.data.model2.Song;

public class AlbumSongModelBuilder extends AlbumSongModel implements GeneratedModel<AlbumSongModel.AlbumSongHolder> {
    /**
     * Optional bind and unbind callbacks; no method in this class assigns them.
     */
    private OnModelBoundListener<AlbumSongModelBuilder, AlbumSongModel.AlbumSongHolder> onBindListener;
    private OnModelUnboundListener<AlbumSongModelBuilder, AlbumSongModel.AlbumSongHolder> onUnbindListener;

    /**
     * Returns this builder type for chaining; delegates to setId.
     */
    @Override
    public com.airbnb.epoxy.EpoxyModel id(long id) {
        return setId(id);
    }

    /**
     * onMutation runs before the write so Epoxy can flag changes made after adding.
     */
    public AlbumSongModelBuilder setSong(Song song) {
        onMutation();
        this.song = song;
        return this;
    }

    public AlbumSongModelBuilder setClickListener(AlbumSongListener clickListener) {
        onMutation();
        this.listener = clickListener;
        return this;
    }

    /**
     * Records the model's state after the normal add, for the bind-time checks.
     */
    @Override
    public void addTo(com.airbnb.epoxy.EpoxyController parent) {
        super.addTo(parent);
        addWithDebugValidation(parent);
    }

    /**
     * Throws if the model changed between addTo and this bind.
     */
    @Override
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previousModel, AlbumSongHolder holder, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The bound listener runs first; the check afterwards catches changes made during bind.
     */
    @Override
    public void handlePostBind(AlbumSongHolder holder, int position) {
        if (onBindListener != null) {
            onBindListener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public AlbumSongModelBuilder setId(long id) {
        super.id(id);
        return this;
    }

    @Override
    public void unbind(AlbumSongHolder holder) {
        super.unbind(holder);
        if (onUnbindListener != null) {
            onUnbindListener.onModelUnbound(this, holder);
        }
    }

    /**
     * Two rows holding equal songs are equal even with different listener instances, so swapping
     * only the listener does not trigger a rebind.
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
        if ((listener == null) != (that.listener == null)) return false;
        return true;
    }

    /**
     * Same fields as equals, each folded in with a multiplier of 31 starting from the superclass
     * hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onBindListener != null ? 1 : 0);
        result = 31 * result + (onUnbindListener != null ? 1 : 0);
        result = 31 * result + (song != null ? song.hashCode() : 0);
        result = 31 * result + (listener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AlbumSongModel_{" +
                "song=" + song +
                ", modelClickListener=" + listener +
                "}" + super.toString();
    }
}
