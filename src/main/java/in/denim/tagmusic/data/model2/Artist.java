/*
 * An immutable artist summary (id, name, song count and album count) that is created either with
 * ArtistBuilder or from a Parcel. The builder collects values through chained setters, and build()
 * copies them into a new Artist through the private constructor. Any setter that is never called
 * leaves its field at 0 or null. writeToParcel and the Parcel constructor share one field order,
 * and the CREATOR relies on it to rebuild instances.
 */
package in.denim.tagmusic.data.model2;

import android.os.Parcel;
import android.os.Parcelable;

public final class Artist implements Parcelable {

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
    private final int artistId;
    private final String artistName;
    private final int songCount;
    private final int albumCount;

    /**
     * Used for the {@link #CREATOR}.
     *
     * @param in The Parcel to read from.
     */
    Artist(Parcel in) {
        // Read order must mirror writeToParcel: id, name, song count, album count.
        artistId = in.readInt();
        artistName = in.readString();
        songCount = in.readInt();
        albumCount = in.readInt();
    }

    /**
     * Copies the builder's current values, so changing the builder after build() does not affect
     * an Artist that was already returned.
     */
    private Artist(ArtistBuilder builder) {
        this.artistId = builder.artistId;
        this.artistName = builder.artistName;
        this.songCount = builder.songCount;
        this.albumCount = builder.albumCount;
    }

    public static ArtistBuilder builder() {
        return new ArtistBuilder();
    }

    public int getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getSongCount() {
        return songCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    @Override
    public String toString() {
        return "Artist{" +
                "id=" + artistId +
                ", artist='" + artistName + '\'' +
                ", noOfSongs=" + songCount +
                ", noOfAlbums=" + albumCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the same order the Parcel constructor reads them back.
        dest.writeInt(artistId);
        dest.writeString(artistName);
        dest.writeInt(songCount);
        dest.writeInt(albumCount);
    }

    /**
     * Mutable and reusable. Each build() call creates a separate Artist from the values set so
     * far, and the setters may be called in any order.
     */
    public static final class ArtistBuilder {
        private int artistId;
        private String artistName;
        private int songCount;
        private int albumCount;

        private ArtistBuilder() {
        }

        public ArtistBuilder setArtistId(int artistId) {
            this.artistId = artistId;
            return this;
        }

        public ArtistBuilder setArtistName(String artistName) {
            this.artistName = artistName;
            return this;
        }

        public Artist build() {
            return new Artist(this);
        }

        public ArtistBuilder setSongCount(int songCount) {
            this.songCount = songCount;
            return this;
        }

        public ArtistBuilder setAlbumCount(int albumCount) {
            this.albumCount = albumCount;
            return this;
        }
    }
}
