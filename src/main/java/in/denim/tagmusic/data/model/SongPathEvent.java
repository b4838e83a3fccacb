/*
 * Event pairing a song id with a file path; the one-argument constructor leaves the path null, so
 * getFilepath must be null-checked.
 */
package in.denim.tagmusic.data.model;

public class SongPathEvent implements TagEvent {

    private int id;
    private String filepath;

    public SongPathEvent(int id) {
        this.id = id;
    }

    public SongPathEvent(int id, String filepath) {
        this.id = id;
        this.filepath = filepath;
    }

    public int getId() {
        return id;
    }

    public String getFilepath() {
        return filepath;
    }
}
