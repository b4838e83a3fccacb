package in.denim.tagmusic.ui.epoxy;

import android.widget.TextView;

import in.denim.tagmusic.R;

public class HeaderModel extends com.airbnb.epoxy.o<TextView> {
  int headerText;

  /**
   * Returns every span, e.g. 3 of 3, so the header fills its row.
   */
  @Override public int a(int totalSpanCount, int position, int itemCount) {
    return totalSpanCount;
  }

  @Override public void a(TextView holder) {
    super.a(holder);
    holder.setText(headerText);
  }

  @Override protected int d() {
    return R.layout.view_header;
  }
}
