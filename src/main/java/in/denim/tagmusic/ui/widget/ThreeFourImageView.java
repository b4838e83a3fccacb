/*
 * Forces the view's height to three quarters of its measured width.
 */
package in.denim.tagmusic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ThreeFourImageView extends AspectRatioImageView {

    public ThreeFourImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height becomes an exact spec of width × 3 / 4 with integer truncation: a width of 400
        // gives 300, and 401 gives 1203 / 4 = 300.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                (View.MeasureSpec.getSize(widthMeasureSpec) * 3) / 4, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
