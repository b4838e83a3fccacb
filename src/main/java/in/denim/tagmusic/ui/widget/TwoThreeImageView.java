/*
 * Forces the view's height to two thirds of its measured width.
 */
package in.denim.tagmusic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TwoThreeImageView extends AspectRatioImageView {

    public TwoThreeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height becomes an exact spec of width × 2 / 3 with integer truncation: a width of 300
        // gives 200, and 301 gives 602 / 3 = 200.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                (View.MeasureSpec.getSize(widthMeasureSpec) * 2) / 3, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
