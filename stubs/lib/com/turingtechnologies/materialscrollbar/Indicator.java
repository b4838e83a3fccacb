// Stand-in for MaterialScrollBar (not served): the bubble text for a row, asked of the app's adapter.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class Indicator {

    public Indicator(Context context) {
    }

    abstract String getText(RecyclerView.Adapter adapter, int position);
}
