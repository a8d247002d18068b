package com.app.vfeed.section.newsFeed.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScrollViewPhoto extends HorizontalScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ScrollViewPhoto(Context context) {
        super(context);
    }

    public ScrollViewPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
