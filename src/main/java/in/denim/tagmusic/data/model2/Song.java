/*
 * Models one audio track with its tag fields, file details and library ids, and passes it between
 * Android components as a Parcelable. Instances are made either by SongBuilder, whose chained
 * setters collect values before build() copies them into a new Song, or by the CREATOR from a
 * Parcel. Song and SongBuilder write and read the same twenty-one values in the same order, so a
 * Parcel written by one has the layout the other reads. A null dateAdded travels as -1, and genre
 * travels as a nested Parcelable.
 */
package in.denim.tagmusic.data.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Song record. Most tag fields are final, but path and genre can be replaced after construction
 * through their setters.
 */
public final class Song implements Parcelable {

    /**
     * The platform uses this to rebuild Songs. newArray only allocates the array and leaves each
     * slot null.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
    private final String songTitle;
    private final String artist;
    private final String album;
    private final int albumId;
    private final int trackNumber;
    private final int year;
    private final String composer;
    private final int id;
    private String path;
    private Genre genre;
    private int duration;
    private double size;
    private Date dateAdded;
    private int playlistMemberId;
    private String folderPath;
    private String fileName;
    private String mimeType;
    private String albumArtist;
    private String publisher;
    private String copyright;
    private String fileExtension;

    /**
     * Reads the fields in writeToParcel's order. Any change to one list must be made to the other,
     * and to SongBuilder's pair, at the same position.
     */
    protected Song(Parcel in) {
        songTitle = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readInt();
        trackNumber = in.readInt();
        year = in.readInt();
        composer = in.readString();
        id = in.readInt();
        path = in.readString();
        // Genre's class loader is passed so the nested parcelable's class can be resolved when
        // unparcelling. A null genre written by writeParcelable comes back as null.
        genre = in.readParcelable(Genre.class.getClassLoader());
        duration = in.readInt();
        size = in.readDouble();
        long tmpDateAdded = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so it becomes null again here.
        dateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
        playlistMemberId = in.readInt();
        folderPath = in.readString();
        fileName = in.readString();
        mimeType = in.readString();
        albumArtist = in.readString();
        publisher = in.readString();
        copyright = in.readString();
        fileExtension = in.readString();
    }

    /**
     * Copies every builder field into the new Song. The Genre and Date objects are shared by
     * reference with the builder, not cloned.
     */
    private Song(SongBuilder builder) {
        this.album = builder.album;
        this.songTitle = builder.songTitle;
        this.artist = builder.artist;
        this.albumId = builder.albumId;
        this.trackNumber = builder.trackNumber;
        this.year = builder.year;
        this.composer = builder.composer;
        this.id = builder.id;
        // Path and genre go through the public setters, the same route later updates take.
        this.setPath(builder.path);
        this.setGenre(builder.genre);
        this.duration = builder.duration;
        this.size = builder.size;
        this.dateAdded = builder.dateAdded;
        this.playlistMemberId = builder.playlistMemberId;
        this.folderPath = builder.folderPath;
        this.fileName = builder.fileName;
        this.mimeType = builder.mimeType;
        this.albumArtist = builder.albumArtist;
        this.publisher = builder.publisher;
        this.copyright = builder.copyright;
        this.fileExtension = builder.fileExtension;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Replaces the genre in place with no null check, so passing null clears it.
     */
    public void setGenre(Genre genre) {
        this.genre = genre;
    }

    /**
     * Replaces the path in place with no validation; a null path is stored as given.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public double getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public Genre getGenre() {
        return genre;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getAlbum() {
        return album;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getArtist() {
        return artist;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getYear() {
        return year;
    }

    public String getComposer() {
        return composer;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this Song's value
     * too.
     */
    public Date getDateAdded() {
        return dateAdded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only title, artist and album appear, so two different songs with equal tags print the
        // same string.
        return "Song{" +
                "songTitle='" + songTitle + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                '}';
    }

    public int getPlaylistMemberId() {
        return playlistMemberId;
    }

    // The names the newer readers ask for, each returning the field where the song editor stores
    // that value.
    public String getTitle() {
        return songTitle;
    }

    public int getTrack() {
        return trackNumber;
    }

    public String getLyrics() {
        // Returns folderPath, so this reads whatever SongBuilder.setFolderPath stored, the same
        // string that getFolderPath returns.
        return folderPath;
    }

    public String getRecordLabel() {
        // Same field as getAlbumArtist, filled by SongBuilder.setAlbumArtist.
        return albumArtist;
    }

    public String getMood() {
        // Same field as getPublisher, filled by SongBuilder.setPublisher.
        return publisher;
    }

    public String getComment() {
        // Same field as getCopyright, filled by SongBuilder.setCopyright.
        return copyright;
    }

    public String getProducer() {
        // Same field as getMimeType, filled by SongBuilder.setMimeType.
        return mimeType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that both the Song(Parcel) constructor and
        // SongBuilder(Parcel) read.
        dest.writeString(songTitle);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeInt(trackNumber);
        dest.writeInt(year);
        dest.writeString(composer);
        dest.writeInt(id);
        dest.writeString(path);
        // writeParcelable records the genre's class name before its data, so the reader can find
        // Genre's CREATOR through the class loader it is given.
        dest.writeParcelable(genre, flags);
        dest.writeInt(duration);
        dest.writeDouble(size);
        // getTime() is milliseconds since the epoch, and -1 marks a null date.
        dest.writeLong(dateAdded != null ? dateAdded.getTime() : -1L);
        dest.writeInt(playlistMemberId);
        dest.writeString(folderPath);
        dest.writeString(fileName);
        dest.writeString(mimeType);
        dest.writeString(albumArtist);
        dest.writeString(publisher);
        dest.writeString(copyright);
        dest.writeString(fileExtension);
    }

    /**
     * A mutable builder that is itself Parcelable, so a partly filled song can be passed between
     * components and finished later with build(). Values that are not set stay at 0, 0.0 or null.
     * build() can be called repeatedly, and each call makes a new Song from the current values.
     */
    public static class SongBuilder implements Parcelable {

        public static final Creator<SongBuilder> CREATOR = new Creator<SongBuilder>() {
            @Override
            public SongBuilder createFromParcel(Parcel in) {
                return new SongBuilder(in);
            }

            @Override
            public SongBuilder[] newArray(int size) {
                return new SongBuilder[size];
            }
        };
        private String songTitle;
        private String artist;
        private String album;
        private int albumId;
        private int trackNumber;
        private int year;
        private String composer;
        private int id;
        private String path;
        private Genre genre;
        private int duration;
        private double size;
        private Date dateAdded;
        private int playlistMemberId;
        private String folderPath;
        private String fileName;
        private String mimeType;
        private String albumArtist;
        private String publisher;
        private String copyright;
        private String fileExtension;

        /**
         * Starts with every field at its default of null, 0 or 0.0.
         */
        public SongBuilder() {
        }

        /**
         * Uses the same field order as Song's Parcel constructor and this class's writeToParcel.
         */
        protected SongBuilder(Parcel in) {
            songTitle = in.readString();
            artist = in.readString();
            album = in.readString();
            albumId = in.readInt();
            trackNumber = in.readInt();
            year = in.readInt();
            composer = in.readString();
            id = in.readInt();
            path = in.readString();
            genre = in.readParcelable(Genre.class.getClassLoader());
            duration = in.readInt();
            size = in.readDouble();
            long tmpDateAdded = in.readLong();
            // Reads -1 back as no date, matching writeToParcel below.
            dateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
            playlistMemberId = in.readInt();
            folderPath = in.readString();
            fileName = in.readString();
            mimeType = in.readString();
            albumArtist = in.readString();
            publisher = in.readString();
            copyright = in.readString();
            fileExtension = in.readString();
        }

        /**
         * Starts a builder with title, artist and albumId. Everything else stays at its default until
         * set.
         */
        public SongBuilder(String songTitle, String artist, int albumId) {
            this.songTitle = songTitle;
            this.artist = artist;
            this.albumId = albumId;
        }

        public SongBuilder setSize(double size) {
            this.size = size;
            return this;
        }

        public SongBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public SongBuilder setGenre(Genre genre) {
            // Stored by reference, so build() passes this same Genre object to the Song.
            this.genre = genre;
            return this;
        }

        public SongBuilder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public SongBuilder setDateAdded(Date dateAdded) {
            // The Date is kept by reference, so later changes to the caller's object show up in
            // every Song built from this builder, including those built earlier.
            this.dateAdded = dateAdded;
            return this;
        }

        public Song build() {
            // Does not validate or reset the builder. Missing fields stay at their defaults in the
            // Song, and the builder can be reused for another call.
            return new Song(this);
        }

        public SongBuilder setId(int id) {
            this.id = id;
            return this;
        }

        public SongBuilder setComposer(String composer) {
            this.composer = composer;
            return this;
        }

        public SongBuilder setTrackNumber(int trackNumber) {
            this.trackNumber = trackNumber;
            return this;
        }

        public SongBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public SongBuilder setYear(int year) {
            this.year = year;
            return this;
        }

        public SongBuilder setFolderPath(String folderPath) {
            // folderPath is also what Song.getLyrics returns.
            this.folderPath = folderPath;
            return this;
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors are in the flattened data.
            return 0;
        }

        public SongBuilder setPlaylistMemberId(int playlistMemberId) {
            this.playlistMemberId = playlistMemberId;
            return this;
        }

        public SongBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * setTrackNo and setTrackNumber write the same field, and whichever is called last wins.
         * The same holds for setAlbumName/setAlbum and setPathName/setPath.
         */
        public SongBuilder setTrackNo(int trackNumber) {
            this.trackNumber = trackNumber;
            return this;
        }

        public SongBuilder setMimeType(String mimeType) {
            // Also read back through Song.getProducer.
            this.mimeType = mimeType;
            return this;
        }

        public SongBuilder setAlbumArtist(String albumArtist) {
            // Also read back through Song.getRecordLabel.
            this.albumArtist = albumArtist;
            return this;
        }

        public SongBuilder setPublisher(String publisher) {
            // Also read back through Song.getMood.
            this.publisher = publisher;
            return this;
        }

        public SongBuilder setCopyright(String copyright) {
            // Also read back through Song.getComment.
            this.copyright = copyright;
            return this;
        }

        public SongBuilder setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
            return this;
        }

        public SongBuilder setAlbumName(String albumName) {
            this.album = albumName;
            return this;
        }

        public SongBuilder setSongTitle(String songTitle) {
            this.songTitle = songTitle;
            return this;

        }

        public SongBuilder setArtist(String artist) {
            this.artist = artist;
            return this;

        }

        public SongBuilder setPathName(String lpDataPath) {
            this.path = lpDataPath;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with SongBuilder(Parcel) and with Song's Parcel layout, since both
            // readers expect these twenty-one values in this order.
            dest.writeString(songTitle);
            dest.writeString(artist);
            dest.writeString(album);
            dest.writeInt(albumId);
            dest.writeInt(trackNumber);
            dest.writeInt(year);
            dest.writeString(composer);
            dest.writeInt(id);
            dest.writeString(path);
            dest.writeParcelable(genre, flags);
            dest.writeInt(duration);
            dest.writeDouble(size);
            // Uses the same -1 marker for a missing date as Song.writeToParcel.
            dest.writeLong(dateAdded != null ? dateAdded.getTime() : -1L);
            dest.writeInt(playlistMemberId);
            dest.writeString(folderPath);
            dest.writeString(fileName);
            dest.writeString(mimeType);
            dest.writeString(albumArtist);
            dest.writeString(publisher);
            dest.writeString(copyright);
            dest.writeString(fileExtension);
        }

    }
}
