package in.denim.tagmusic.data.model;

/**
 * Posted after an album's tags or art change. changed is 1 for new art and 2 for new tags.
 */
public final class AlbumTagsUpdatedEvent implements TagEvent {

    private final int changed;
    private final int albumId;

    public AlbumTagsUpdatedEvent(int changed, int albumId) {
        this.changed = changed;
        this.albumId = albumId;
    }

    public int getChanged() {
        return changed;
    }

    public int getAlbumId() {
        return albumId;
    }
}
