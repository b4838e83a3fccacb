/*
 * Immutable playlist value carried between Android components in a Parcel, holding id, name and
 * song count, written and read in the same order.
 */
package in.denim.tagmusic.data.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Playlist record with the number of its member rows.
 */
public final class Playlist implements Parcelable {

    /**
     * Lets the platform rebuild Playlist objects and arrays from a Parcel.
     */
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
    private final int id;
    private final String name;
    private final int songCount;

    public Playlist(int id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    /**
     * Must mirror writeToParcel: an int id, a string name, then an int song count, in that order.
     */
    protected Playlist(Parcel in) {
        id = in.readInt();
        name = in.readString();
        songCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSongCount() {
        return songCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(songCount);
    }
}
