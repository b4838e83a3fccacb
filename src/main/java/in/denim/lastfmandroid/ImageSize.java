package in.denim.lastfmandroid;

/**
 * Sizes of the album images in a Last.fm answer ("medium", "large", "extralarge", "mega").
 */
public enum ImageSize {
    MEDIUM,
    LARGE,
    EXTRA_LARGE,
    MEGA
}
