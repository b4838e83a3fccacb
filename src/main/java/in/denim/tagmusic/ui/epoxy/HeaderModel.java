/*
 * Renders a section header as a TextView: getSpanSize claims every span so the header fills a
 * whole grid row, and bind passes headerText to setText(int) as a string resource id.
 */
package in.denim.tagmusic.ui.epoxy;

import android.widget.TextView;

import in.denim.tagmusic.R;

public class HeaderModel extends com.airbnb.epoxy.EpoxyModel<TextView> {
  int headerText;

  @Override public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return totalSpanCount;
  }

  @Override public void bind(TextView holder) {
    super.bind(holder);
    holder.setText(headerText);
  }

  @Override protected int getDefaultLayout() {
    return R.layout.view_header;
  }
}
