// Stand-in for MaterialScrollBar (not served): shows the row's string from an ICustomAdapter.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class CustomIndicator extends Indicator {

    public CustomIndicator(Context context) {
        super(context);
    }

    @Override
    String getText(RecyclerView.Adapter adapter, int position) {
        return ((ICustomAdapter) adapter).getCustomStringForElement(position);
    }
}
