/*
 * Callback receiving the view holder whose drag should now begin.
 */
package in.denim.tagmusic.ui.adapter.touch;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
