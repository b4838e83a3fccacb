// Stand-in for MaterialScrollBar (not served): a thin scroll bar drawn over the RecyclerView, with
// the indicator text of the first visible row, which it asks of the app's adapter.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Paints the handle and indicator text as an item decoration, where the library adds a view;
 * lightOnTouch and addSpace are ignored and dragging is not handled.
 */
public class DragScrollBar extends RecyclerView.ItemDecoration {

    private final RecyclerView recyclerView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int handleColor = Color.DKGRAY;
    private int thickness;
    private boolean autoHide = true;
    private Indicator indicator;

    public DragScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        this.recyclerView = recyclerView;
        thickness = Math.round(4 * context.getResources().getDisplayMetrics().density);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        recyclerView.addItemDecoration(this);
    }

    public DragScrollBar setBarThickness(int thickness) {
        this.thickness = thickness;
        return this;
    }

    public DragScrollBar setAutoHide(Boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public DragScrollBar setHandleColor(int color) {
        handleColor = color;
        return this;
    }

    public DragScrollBar setIndicator(Indicator indicator, boolean addSpace) {
        this.indicator = indicator;
        recyclerView.invalidateItemDecorations();
        return this;
    }

    /** The text of the indicator for the first visible row, or null when there is none. */
    public String getIndicatorText() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        View first = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        if (indicator == null || adapter == null || first == null) return null;
        int position = recyclerView.getChildAdapterPosition(first);
        return position == RecyclerView.NO_POSITION ? null : indicator.getText(adapter, position);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int range = parent.computeVerticalScrollRange();
        int extent = parent.computeVerticalScrollExtent();
        // The bar shows only while scrolling; the library instead fades it out after a delay.
        if (range <= extent || (autoHide && parent.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) return;
        int height = parent.getHeight();
        float top = (float) parent.computeVerticalScrollOffset() / (range - extent) * (height - height * extent / range);
        paint.setColor(handleColor);
        canvas.drawRect(parent.getWidth() - thickness, top, parent.getWidth(), top + height * extent / range, paint);
        String text = getIndicatorText();
        if (text != null) {
            canvas.drawText(text, parent.getWidth() - thickness * 4 - paint.measureText(text), top + paint.getTextSize(), paint);
        }
    }
}
