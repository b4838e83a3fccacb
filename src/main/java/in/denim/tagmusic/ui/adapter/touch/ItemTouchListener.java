/*
 * Receives item moves between adapter positions and dismissals of single positions.
 */
package in.denim.tagmusic.ui.adapter.touch;

public interface ItemTouchListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
