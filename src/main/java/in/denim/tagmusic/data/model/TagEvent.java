package in.denim.tagmusic.data.model;

// Marker for tagging events.
public interface TagEvent {
}
