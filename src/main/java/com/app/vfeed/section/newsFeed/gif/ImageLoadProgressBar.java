/*
 * Draws a circular load indicator for images: a filled disc in the blackAlpha color with a white
 * stroked arc whose sweep grows with the drawable level. onLevelChange stores the shifted level
 * and requests a redraw; draw then centers a 15 dp radius circle in the canvas and paints both
 * arcs.
 */
package com.app.vfeed.section.newsFeed.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.app.vfeed.R;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.PxToDp;
import com.facebook.drawee.drawable.ProgressBarDrawable;

public class ImageLoadProgressBar extends ProgressBarDrawable {
    final int RADIUS = new PxToDp().dpToPx(DisplayMetrics.getContext(), 15);
    final int STROKE_WIDTH = new PxToDp().dpToPx(DisplayMetrics.getContext(), 2);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintBG = new Paint(Paint.ANTI_ALIAS_FLAG);
    int color = DisplayMetrics.getContext().getResources().getColor(R.color.vk_white);
    int colorBG = DisplayMetrics.getContext().getResources().getColor(R.color.blackAlpha);
    final RectF oval = new RectF();
    int radius = RADIUS;
    float level;

    public ImageLoadProgressBar() {
        super();
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);

        paintBG.setStyle(Paint.Style.FILL);
        paintBG.setColor(colorBG);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Levels up to 500 give zero or negative values and trigger no redraw.
        this.level = level - 500;

        if (this.level > 0)
            invalidateSelf();

        return true;
    }

    @Override
    public void draw(final Canvas canvas) {
        oval.set(canvas.getWidth() / 2 - radius,
                canvas.getHeight() / 2 - radius,
                canvas.getWidth() / 2 + radius,
                canvas.getHeight() / 2 + radius);

        drawCircle(canvas, this.level, color);
    }

    private void drawCircle(Canvas canvas, float level, int color) {
        paint.setColor(color);

        float angle = 36;
        // Sweep is 36 degrees per 1000 of shifted level: level 5500 gives 5000 and 180 degrees,
        // the maximum level 10000 gives 9500 and 342 degrees.
        angle *= (level / 1000);

        canvas.drawArc(oval, 0, 360, false, paintBG);
        canvas.drawArc(oval, 0, Math.round(angle), false, paint);
    }
}
