/*
 * Holds one search hit's tag values as strings, built through the nested Builder. Values cannot
 * change after build because there are no setters. Any field the builder never set is null. The
 * larger artwork URLs are not stored; they are computed on each call by rewriting the stored 60px
 * URL.
 */
package in.denim.tagmusic.javaitunes;

public final class TagResult {
    private String album;
    private String title;
    private String artist;
    private String genre;
    private String year;
    private String artworkUrl;
    private String trackNumber;
    private String discNumber;

    private TagResult(Builder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.genre = builder.genre;
        this.year = builder.year;
        this.artworkUrl = builder.artworkUrl;
        this.trackNumber = builder.trackNumber;
        this.discNumber = builder.discNumber;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDiscNumber() {
        return discNumber;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    /**
     * replaceFirst treats "60.60" as a regex, so the dot matches any one character. For example, a
     * segment "60x60bb" becomes "300x300bb". Only the first match changes, and a URL with no match
     * is returned unchanged. artworkUrl must be set.
     */
    public String getArtworkUrl300() {
        return getArtworkUrl().replaceFirst("60.60", "300x300");
    }

    /**
     * Same rewrite as getArtworkUrl300 with 600x600; TagApi.fetchArtwork downloads this URL.
     */
    public String getArtworkUrl600() {
        return getArtworkUrl().replaceFirst("60.60", "600x600");
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        // Labels artworkUrl as albumArtUrl and trackNumber as track in the output.
        return "TagResult{" +
                "album='" + album + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", genre='" + genre + '\'' +
                ", year='" + year + '\'' +
                ", albumArtUrl='" + artworkUrl + '\'' +
                ", track='" + trackNumber + '\'' +
                ", discNumber='" + discNumber + '\'' +
                '}';
    }

    /**
     * Fields start null; build copies them into a new TagResult each time, so one builder can
     * produce several results.
     */
    public static final class Builder {
        private String album;
        private String title;
        private String artist;
        private String genre;
        private String year;
        private String trackNumber;
        private String discNumber;
        private String artworkUrl;

        public Builder() {
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public TagResult build() {
            return new TagResult(this);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setGenre(String genre) {
            this.genre = genre;
            return this;
        }

        public Builder setYear(String year) {
            this.year = year;
            return this;
        }

        public Builder setTrackNumber(String trackNumber) {
            this.trackNumber = trackNumber;
            return this;
        }

        public Builder setDiscNumber(String discNumber) {
            this.discNumber = discNumber;
            return this;
        }

        public Builder setArtworkUrl(String artworkUrl) {
            this.artworkUrl = artworkUrl;
            return this;
        }
    }
}
