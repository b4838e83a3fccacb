/*
 * Immutable event that carries only the id of an album to delete; toString prints that id.
 */
package in.denim.tagmusic.data.model;

public final class AlbumDeleteEvent implements TagEvent {

    private final int albumId;

    public AlbumDeleteEvent(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }

    @Override
    public String toString() {
        return "AlbumDeleteEvent{" +
                "albumId=" + albumId +
                '}';
    }
}
