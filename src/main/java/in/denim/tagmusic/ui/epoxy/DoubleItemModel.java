/*
 * Base for list rows that inflate item_list_double through a holder type; its bind adds nothing to
 * the parent's.
 */
package in.denim.tagmusic.ui.epoxy;

import in.denim.tagmusic.R;

public abstract class DoubleItemModel<T extends com.airbnb.epoxy.EpoxyHolder>
    extends com.airbnb.epoxy.EpoxyModelWithHolder<T> {

  @Override
  public void bind(T holder) {
    super.bind(holder);
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.item_list_double;
  }
}
