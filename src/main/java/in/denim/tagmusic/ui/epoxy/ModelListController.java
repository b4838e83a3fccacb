package in.denim.tagmusic.ui.epoxy;

public class ModelListController extends com.airbnb.epoxy.EpoxyAdapter {
  /**
   * Returns the first match or null; ids beyond int range never match.
   */
  public com.airbnb.epoxy.EpoxyModel<?> findModelById(int id) {
    for (int i = 0; i < models.size(); i++) {
      if (models.get(i).id() == id) {
        return models.get(i);
      }
    }
    return null;
  }

  public void clearModels() {
    int size = models.size();
    models.clear();
    // Notify the adapter that the whole former range was removed.
    notifyItemRangeRemoved(0, size);
  }
}
