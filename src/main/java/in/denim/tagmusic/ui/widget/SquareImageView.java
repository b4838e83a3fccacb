/*
 * Measures as a square by passing the width constraint in place of the height constraint.
 */
package in.denim.tagmusic.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImageView extends AspectRatioImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is given for both dimensions, so height is measured against the same
        // constraint as width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
