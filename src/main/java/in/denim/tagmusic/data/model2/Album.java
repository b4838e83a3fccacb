/*
 * Holds one album's id, title, artist name and year in final fields, and carries them between
 * Android components as a Parcelable. writeToParcel flattens the four fields and the CREATOR
 * rebuilds an instance through the Parcel constructor, so both must handle the same fields in the
 * same order.
 */
package in.denim.tagmusic.data.model2;

import android.os.Parcel;
import android.os.Parcelable;

public final class Album implements Parcelable {

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
    private final int albumId;
    private final String albumTitle, artistName;
    private final int year;

    public Album(int albumId, String albumTitle, String artistName, int year) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
        this.artistName = artistName;
        this.year = year;
    }

    /**
     * Reads int, string, string, int in the order writeToParcel writes them. Adding or reordering
     * a field in one place without the other shifts every later read.
     */
    protected Album(Parcel in) {
        albumId = in.readInt();
        albumTitle = in.readString();
        artistName = in.readString();
        year = in.readInt();
    }

    public int getYear() {
        return year;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getArtistName() {
        return artistName;
    }

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are part of the flattened data.
        return 0;
    }

    @Override
    public String toString() {
        return "Album{" +
                "albumId=" + albumId +
                ", album='" + albumTitle + '\'' +
                ", artist='" + artistName + '\'' +
                ", year=" + year +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeString(albumTitle);
        dest.writeString(artistName);
        dest.writeInt(year);
    }
}
