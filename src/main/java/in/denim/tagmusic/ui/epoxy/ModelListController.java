package in.denim.tagmusic.ui.epoxy;

public class ModelListController extends com.airbnb.epoxy.j {
  /**
   * Returns the first match or null; ids beyond int range never match.
   */
  public com.airbnb.epoxy.o<?> findModelById(int id) {
    for (int i = 0; i < a.size(); i++) {
      if (a.get(i).c() == id) {
        return a.get(i);
      }
    }
    return null;
  }

  public void clearModels() {
    int size = a.size();
    a.clear();
    // Notify the adapter that the whole former range was removed.
    d(0, size);
  }
}
