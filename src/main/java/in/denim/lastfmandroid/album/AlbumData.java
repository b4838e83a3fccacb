package in.denim.lastfmandroid.album;

// Marker for album-related result types.
public interface AlbumData {
}
