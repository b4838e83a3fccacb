package in.denim.tagmusic.ui.epoxy;

import in.denim.tagmusic.R;

public abstract class DoubleItemModel<T extends com.airbnb.epoxy.n>
    extends com.airbnb.epoxy.p<T> {

  @Override
  public void a(T holder) {
    super.a(holder);
  }

  /**
   * Every subclass inflates item_list_double unless it overrides this.
   */
  @Override
  protected int d() {
    return R.layout.item_list_double;
  }
}
