// Stand-in for MaterialScrollBar (not served): shows the row's date from an IDateableAdapter.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.text.DateFormat;

public class DateAndTimeIndicator extends Indicator {

    public DateAndTimeIndicator(Context context) {
        super(context);
    }

    @Override
    String getText(RecyclerView.Adapter adapter, int position) {
        return DateFormat.getDateInstance().format(((IDateableAdapter) adapter).getDateForElement(position));
    }
}
