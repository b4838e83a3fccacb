/*
 * Wraps the track list that TagResponseAdapter parses from a search body, for TagApi to hand to
 * its callback.
 */
package in.denim.tagmusic.javaitunes;

import java.util.ArrayList;

final class SearchResponse {
    private ArrayList<TagResult> tracks;

    SearchResponse(ArrayList<TagResult> tracks) {
        this.tracks = tracks;
    }

    ArrayList<TagResult> getTracks() {
        return tracks;
    }
}
