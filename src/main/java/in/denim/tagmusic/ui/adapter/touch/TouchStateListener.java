/*
 * Implemented by view holders told when touch selection starts and clears.
 */
package in.denim.tagmusic.ui.adapter.touch;

public interface TouchStateListener {

    void onItemSelected();

    void onItemClear();
}
