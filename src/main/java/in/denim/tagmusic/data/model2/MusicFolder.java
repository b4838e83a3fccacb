/*
 * Pairs a folder name with its path and orders folders by name through the raw Comparable
 * interface.
 */
package in.denim.tagmusic.data.model2;

public final class MusicFolder implements Comparable {

    private final String filename, filepath;

    public MusicFolder(String filename, String filepath) {
        this.filename = filename;
        this.filepath = filepath;
    }

    public int compareByFilename(MusicFolder obj) {
        // The String comparison is case-sensitive, so "Zeta" sorts before "alpha". A null argument
        // compares as equal and returns 0.
        return obj != null ? this.getFilename().compareTo(obj.getFilename()) : 0;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    @Override
    public int compareTo(Object obj) {
        // An argument that is not a MusicFolder throws ClassCastException from the cast.
        return this.compareByFilename((MusicFolder) obj);
    }

    @Override
    public String toString() {
        return "MusicFolder{" +
                "filename='" + filename + '\'' +
                ", filepath='" + filepath + '\'' +
                '}';
    }
}
