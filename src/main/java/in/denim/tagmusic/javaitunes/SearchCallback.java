/*
 * Receives the outcome of TagApi.search: the parsed track results or a failure.
 */
package in.denim.tagmusic.javaitunes;

import java.util.ArrayList;

public interface SearchCallback {
    void onSuccess(ArrayList<TagResult> response);

    void onFailure();
}
