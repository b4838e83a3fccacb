/*
 * Event describing a tag change, identified by the changed code; the three constructors fill
 * progressively more fields, and any field not passed keeps its default of zero or null.
 */
package in.denim.tagmusic.data.model;

public final class SongTagEvent implements TagEvent {

    private int changed;
    private int songId;
    /**
     * Has no getter; it is read only by toString.
     */
    private int albumId;
    private String filepath;

    /**
     * With this constructor songId and albumId are zero and filepath is null.
     */
    public SongTagEvent(int changed) {
        this.changed = changed;
    }

    public SongTagEvent(int changed, int songId) {
        this.changed = changed;
        this.songId = songId;
    }

    public SongTagEvent(int changed, int songId, int albumId, String filepath) {
        this.changed = changed;
        this.songId = songId;
        this.albumId = albumId;
        this.filepath = filepath;
    }

    public int getChanged() {
        return changed;
    }

    public int getSongId() {
        return songId;
    }

    public String getFilepath() {
        return filepath;
    }

    @Override
    public String toString() {
        return "SongTagEvent{" +
                "changed=" + changed +
                ", songId=" + songId +
                ", albumId=" + albumId +
                ", filepath='" + filepath + '\'' +
                '}';
    }
}
