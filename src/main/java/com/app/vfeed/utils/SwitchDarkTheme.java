/*
 * Tints the switch's thumb and track with night-mode colours, once from each constructor, when
 * DisplayMetrics.isNightMode() is true; otherwise the theme's default colours stay.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.app.vfeed.R;

/**
 * A switch whose thumb and track take the night colours when night mode is on. The colours are
 * chosen once, at construction.
 */
public class SwitchDarkTheme extends SwitchCompat {

    public SwitchDarkTheme(Context context) {
        super(context);
        setColors();
    }

    public SwitchDarkTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors();
    }

    private void setColors() {
        if (DisplayMetrics.isNightMode()) {
            // States match in order, so the checked state must come first and the empty set
            // catches every other state; each colour array lines up with these two entries.
            int[][] states = new int[][]{{android.R.attr.state_checked}, {}};
            setThumbTintList(new ColorStateList(states, new int[]{
                    ContextCompat.getColor(getContext(), R.color.night_mode_blue_text),
                    ContextCompat.getColor(getContext(), R.color.night_mode_white_text)}));
            // The track uses the same checked-then-other order as the thumb.
            setTrackTintList(new ColorStateList(states, new int[]{
                    ContextCompat.getColor(getContext(), R.color.night_mode_poll_checked),
                    ContextCompat.getColor(getContext(), R.color.night_mode_separator)}));
        }
    }
}
