/*
 * A RelativeLayout that picks its background once, in every constructor, from the night-mode flag
 * DisplayMetrics reads: the night separator colour when it is on, otherwise the backgr colour.
 * Changing night mode later does not recolour instances that already exist. Colours are resolved
 * through the context held by DisplayMetrics, so that context must be set before inflation.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.app.vfeed.R;

public class DelimiterLayout extends RelativeLayout {

    public DelimiterLayout(Context context) {
        super(context);
        setBackground();
    }

    public DelimiterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground();
    }

    public DelimiterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground();
    }

    private void setBackground(){
        if(DisplayMetrics.isNightMode()) {
            setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_separator));
        } else {
            setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.backgr));
        }
    }
}
