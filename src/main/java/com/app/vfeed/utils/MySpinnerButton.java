package com.app.vfeed.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * A spinner that layouts place as a button; the menus built on it use it as their anchor.
 */
public class MySpinnerButton extends AppCompatSpinner {

    public MySpinnerButton(Context context) {
        super(context);
    }

    public MySpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
