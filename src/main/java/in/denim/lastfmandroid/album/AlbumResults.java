/*
 * Holds a list of albums as one result; the constructor keeps the caller's list itself, so later
 * changes through either reference show in getAlbums.
 */
package in.denim.lastfmandroid.album;

import java.util.ArrayList;

public final class AlbumResults implements AlbumData {

    private final ArrayList<Album> albums;

    public AlbumResults(ArrayList<Album> albums) {
        this.albums = albums;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    @Override
    public String toString() {
        return "AlbumResults{" +
                "AlbumList=" + albums +
                '}';
    }
}
