// Stand-in for MaterialScrollBar (not served): shows the row's letter from an INameableAdapter.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class AlphabetIndicator extends Indicator {

    public AlphabetIndicator(Context context) {
        super(context);
    }

    @Override
    String getText(RecyclerView.Adapter adapter, int position) {
        return String.valueOf(((INameableAdapter) adapter).getCharacterForElement(position));
    }
}
