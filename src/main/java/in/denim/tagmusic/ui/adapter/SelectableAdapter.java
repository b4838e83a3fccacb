package in.denim.tagmusic.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

/**
 * Provides easy selection of items in a RecyclerView.Adapter
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  private SparseBooleanArray selectedItems = new SparseBooleanArray();

  public void clearSelections() {
    // The selected positions are copied before clearing, so each one can still be passed to notifyItemChanged
    // afterwards.
    int[] selection = getSelectedItems();
    selectedItems.clear();
    for (int pos : selection) {
      notifyItemChanged(pos);
    }
  }

  public int[] getSelectedItems() {
    // SparseBooleanArray keeps its keys in ascending order, so the positions come back sorted.
    int[] items = new int[selectedItems.size()];
    for (int i = 0; i < getSelectedItemCount(); i++) {
      items[i] = selectedItems.keyAt(i);
    }
    return items;
  }

  public void toggleSelection(int pos) {
    if (selectedItems.get(pos, false)) {
      // Deselected positions are removed rather than stored as false, so the size stays equal to
      // the number selected.
      selectedItems.delete(pos);
    } else {
      selectedItems.put(pos, true);
    }
    notifyItemChanged(pos);
  }

  public boolean isSelected(int pos) {
    return selectedItems.get(pos, false);
  }

  public int getSelectedItemCount() {
    return selectedItems.size();
  }
}
