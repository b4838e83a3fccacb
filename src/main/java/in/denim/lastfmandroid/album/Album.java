/*
 * Immutable value object for one album: the constructor sets name, artist, year and art once, and
 * the getters return them unchanged; toString prints all four, quoting the two strings.
 */
package in.denim.lastfmandroid.album;

public final class Album implements AlbumData {

    private final String albumName;
    private final String artist;
    /**
     * A plain int, so unlike the other fields it can never be null.
     */
    private final int year;
    private final AlbumArt albumArt;

    public Album(String albumName, String artist, int year, AlbumArt albumArt) {
        this.albumName = albumName;
        this.artist = artist;
        this.year = year;
        this.albumArt = albumArt;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtist() {
        return artist;
    }

    public int getYear() {
        return year;
    }

    public AlbumArt getAlbumArt() {
        return albumArt;
    }

    @Override
    public String toString() {
        return "Album{" +
                "albumName='" + albumName + '\'' +
                ", artist='" + artist + '\'' +
                ", year=" + year +
                ", albumArt=" + albumArt +
                '}';
    }
}
