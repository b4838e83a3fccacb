package in.denim.tagmusic.ui.adapter.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * While swiping, give translucency to the View being swiped.
 * Moves and dismissals are forwarded to an {@link ItemTouchListener}.
 */
public class TouchHelperCallback extends ItemTouchHelper.Callback {

  private final ItemTouchListener listener;

  /**
   * Constructor for callback.
   *
   * @param listener The listener to be notified of item moves and dismissals
   */
  public TouchHelperCallback(ItemTouchListener listener) {
    this.listener = listener;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Grids pass all four directions as the first argument and 0 as the second. Lists pass up/down
    // first and start/end second.
    if (recyclerView
        .getLayoutManager() instanceof GridLayoutManager) {
      return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP
          | ItemTouchHelper.DOWN, 0);
    } else {
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
          ItemTouchHelper.START | ItemTouchHelper.END);
    }
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder
      viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Fade out the view as it is swiped out of the parent's bounds
      float alpha = 1 - Math
          .abs(dX) / viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
      viewHolder.itemView.setTranslationX(dX);
    } else {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
          actionState, isCurrentlyActive);
    }
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // The swipe direction is ignored, so a swipe either way is reported as a dismissal.
    listener.onItemDismiss(viewHolder.getAdapterPosition());
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // Only non-idle states notify the holder, and only holders implementing TouchStateListener are
    // notified.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      if (viewHolder instanceof TouchStateListener) {
        ((TouchStateListener) viewHolder).onItemSelected();
      }
    }
    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView
      .ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // Holders whose getItemViewType() values differ are refused. The method returns false and the listener is
    // not called.
    if (viewHolder.getItemViewType() != target.getItemViewType()) {
      return false;
    }
    listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // The swipe branch of the draw override lowers alpha, so it is reset here. Otherwise a reused
    // view would stay translucent.
    viewHolder.itemView.setAlpha(1.0f);
    if (viewHolder instanceof TouchStateListener) {
      ((TouchStateListener) viewHolder).onItemClear();
    }
  }
}
