/*
 * Extends TagModel with chainable setters for the track, the light and dark placeholder drawables
 * and the click listener, each calling onMutation() before it writes. The Epoxy lifecycle hooks
 * run in order: addTo adds the model with debug validation, handlePreBind and handlePostBind check
 * that no field changed since it was added, and unbind runs the base unbind before any unbound
 * listener. equals and hashCode compare the track by value but the drawables and listeners only by
 * whether they are null. So two builders that differ only in drawable or listener instances count
 * as equal.
 */
package in.denim.tagmusic.ui.epoxy;

import android.graphics.drawable.Drawable;

import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import in.denim.tagmusic.javaitunes.TagResult;

/**
 * Chainable builder for TagModel. Every setter calls onMutation() before writing its field and returns
 * this, so calls can be chained; new setters should keep the same order.
 */
public class TagModelBuilder extends TagModel implements GeneratedModel<TagModel.TagHolder> {

    /**
     * Called from handlePostBind after a bind; while null, no callback runs. The unbound listener
     * below works the same way for unbind.
     */
    private OnModelBoundListener<TagModelBuilder, TagModel.TagHolder> boundListener;
    private OnModelUnboundListener<TagModelBuilder, TagModel.TagHolder> unboundListener;

    @Override
    public com.airbnb.epoxy.EpoxyModel id(long id) {
        // Delegates to withId, so this override keeps the EpoxyModel return type while withId
        // returns the builder for chaining.
        return withId(id);
    }

    /**
     * Set the Drawable to be used for the tag art placeholder in light mode
     */
    public TagModelBuilder setPhAlbumLight(Drawable phAlbumLight) {
        onMutation();
        this.placeholderLight = phAlbumLight;
        return this;
    }

    /**
     * The Tag to bind
     */
    public TagModelBuilder setTagResult(TagResult track) {
        onMutation();
        this.track = track;
        return this;
    }

    public TagModelBuilder setModelClickListener(TagModel.TagClickListener modelClickListener) {
        onMutation();
        this.clickListener = modelClickListener;
        return this;
    }

    @Override
    public void addTo(com.airbnb.epoxy.EpoxyController controller) {
        // The base addTo runs first, then addWithDebugValidation, so the controller can later
        // check whether the model changed after being added.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previouslyBoundModel, TagModel.TagHolder viewToBind, int position) {
        // Runs before every bind; a field changed after addTo makes this validation fail with the
        // message given.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(TagModel.TagHolder holder, int position) {
        // The listener runs before the check, so a field it changes during the callback is also
        // reported.
        if (boundListener != null) {
            boundListener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    public TagModelBuilder withId(long id) {
        super.id(id);
        return this;
    }

    /**
     * Set the Drawable to be used for the tag art placeholder in dark mode
     */
    public TagModelBuilder setPhAlbumDark(Drawable phAlbumDark) {
        onMutation();
        this.placeholderDark = phAlbumDark;
        return this;
    }

    @Override
    public void unbind(TagModel.TagHolder holder) {
        // The base unbind finishes before the listener sees the holder.
        super.unbind(holder);
        if (unboundListener != null) {
            unboundListener.onModelUnbound(this, holder);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TagModelBuilder)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TagModelBuilder that = (TagModelBuilder) o;
        // Listeners and drawables count only by presence, while the track uses equals. For
        // example, two builders with the same track but different placeholder Drawable objects are
        // equal.
        if ((boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        if (track != null ? !track.equals(that.track) : that.track != null) {
            return false;
        }
        if ((placeholderLight == null) != (that.placeholderLight == null)) {
            return false;
        }
        if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        if ((placeholderDark == null) != (that.placeholderDark == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each presence-only field adds 1 or 0 at its step, and the track adds its
        // own hashCode, so equal models get equal hashes.
        int _result = super.hashCode();
        _result = 31 * _result + (boundListener != null ? 1 : 0);
        _result = 31 * _result + (unboundListener != null ? 1 : 0);
        _result = 31 * _result + (track != null ? track.hashCode() : 0);
        _result = 31 * _result + (placeholderLight != null ? 1 : 0);
        _result = 31 * _result + (clickListener != null ? 1 : 0);
        _result = 31 * _result + (placeholderDark != null ? 1 : 0);
        return _result;
    }

    @Override
    public String toString() {
        // The labels use the setter names, not the field names, and the base model's string
        // follows the closing brace.
        return "TagModel_{" +
                "tagResult=" + track +
                ", phAlbumLight=" + placeholderLight +
                ", modelClickListener=" + clickListener +
                ", phAlbumDark=" + placeholderDark +
                "}" + super.toString();
    }

}
