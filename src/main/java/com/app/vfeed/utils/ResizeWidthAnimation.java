/*
 * On each animation frame, sets the view's layout width, and its height when resizeHeight is set,
 * to a linear blend of the start and end sizes, then asks for a new layout. The two-argument
 * constructor leaves resizeHeight false, so only width changes.
 */
package com.app.vfeed.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width, and height when one is given, from the start sizes to the end
 * sizes.
 */
public class ResizeWidthAnimation extends Animation {
    private View view;
    private int fromWidth;
    private int toWidth;
    private int fromHeight;
    private int toHeight;
    private boolean resizeHeight;

    public ResizeWidthAnimation(View view, int toWidth) {
        this.view = view;
        // The start width is read now, so a view that hasn't been laid out yet starts from 0.
        this.fromWidth = view.getWidth();
        this.toWidth = toWidth;
    }

    public ResizeWidthAnimation(View view, int toWidth, int toHeight) {
        this(view, view.getWidth(), toWidth, view.getHeight(), toHeight);
    }

    public ResizeWidthAnimation(View view, int fromWidth, int toWidth, int fromHeight, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.resizeHeight = true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // E.g. from 100 to 300 at interpolatedTime 0.25 gives 100 + 200 × 0.25 = 150; the cast
        // drops any fraction.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        if (resizeHeight) {
            view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
