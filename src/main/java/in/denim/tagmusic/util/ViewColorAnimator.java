/*
 * Animates a view's background from its current colour to a new colour over one second.
 */
package in.denim.tagmusic.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

public final class ViewColorAnimator {
    /**
     * The animator interpolates packed ARGB ints with ArgbEvaluator over 1000 ms, using a
     * fast-out-slow-in curve.
     */
    public static void fadeBackgroundColor(int newColor, final View view) {
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        ValueAnimator valueAnimator = new ValueAnimator();
        // The fade starts from the view's current background colour, or from transparent.
        int oldColor = view.getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) view.getBackground()).getColor() : Color.TRANSPARENT;
        // The fade runs from the current ColorDrawable colour, or from transparent for any other
        // background or none, to the new colour.
        valueAnimator.setIntValues(oldColor, newColor);
        valueAnimator.setEvaluator(argbEvaluator);
        valueAnimator.setDuration(1000L);
        valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
        // Every animation frame writes the interpolated colour as a solid background, so the view
        // ends on a ColorDrawable, and a later fade starts from the colour it reached.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newColor = (Integer) valueAnimator.getAnimatedValue();
                view.setBackgroundColor(newColor);
            }
        });
        valueAnimator.start();
    }

}
