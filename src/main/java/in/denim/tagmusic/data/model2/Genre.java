/*
 * Immutable genre value that can travel between Android components in a Parcel, with id, name and
 * song count written and read in a fixed order.
 */
package in.denim.tagmusic.data.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Genre record. The shorter constructors leave the song count at 0, and the name-only one the id
 * as well.
 */
public final class Genre implements Parcelable {

    /**
     * The platform uses this to rebuild Genre objects and arrays from a Parcel.
     */
    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
    private final int id;
    private final String name;
    private final int songCount;

    public Genre(int id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    public Genre(int id, String name) {
        this(id, name, 0);
    }

    public Genre(String name) {
        this(0, name, 0);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, name, song count.
     * Changing one side without the other mixes up the values.
     */
    protected Genre(Parcel in) {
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
        // 0 because a genre holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(songCount);
    }
}
