/*
 * Touch handling runs in two stages. onInterceptTouchEvent watches gestures while no child can
 * scroll further down, and takes over once the finger has moved up past the touch slop. From then
 * on, onTouchEvent shows the progress bar while the upward distance exceeds distanceToRefresh; a
 * release beyond that distance switches to refreshing and calls the listener. While refreshing,
 * touches are left to the children until setRefreshing(false) is called.
 */
package com.app.vfeed.comments.swipeRefreshBottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Like SwipeRefreshLayout, but pulled up from the bottom: once its content cannot scroll further
 * down, dragging up by more than 64 dp shows the progress bar and calls the refresh listener.
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    private OnRefreshListener onRefreshListener;
    private ProgressBar progressBar;
    /**
     * Set on a qualifying release or by setRefreshing; only the owner clears it, so pull gestures
     * stay off until the refresh is reported finished.
     */
    private boolean refreshing;
    private boolean dragging;
    /**
     * The Y position the pull is measured from. The upward distance is startY minus the current Y,
     * so it is positive when the finger moves up.
     */
    private float startY;
    private int touchSlop;
    private int distanceToRefresh;

    public SwipeRefreshLayoutBottom(Context context) {
        super(context);
        init(context);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels; for example, at density 3.0 that is 192 px.
        distanceToRefresh = Math.round(64 * context.getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so it is drawn above them at the bottom centre.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * True if any child other than the progress bar can still scroll toward its end.
     */
    private boolean canChildScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressBar && child.canScrollVertically(1))
                return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a child can still scroll down or a refresh is running, startY keeps following the
        // finger, so a later takeover measures from where scrolling stopped rather than from the
        // first touch.
        if (!isEnabled() || refreshing || canChildScrollDown()) {
            startY = ev.getY();
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a touch slop of 24 px, moving from y=500 to y=470 gives 30 >
                // 24 and takes over the gesture; downward moves give a negative difference and
                // never do.
                if (startY - ev.getY() > touchSlop)
                    dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while refreshing leaves the touch unhandled here.
        if (!isEnabled() || refreshing)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The bar shows only past the threshold, as a hint that releasing now will
                // refresh.
                progressBar.setVisibility(startY - ev.getY() > distanceToRefresh ? View.VISIBLE : View.GONE);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Example at density 2.0, where the threshold is 128 px: starting at 900 and
                // releasing at 760 gives 140 > 128, so the refresh starts; releasing at 800 gives
                // 100 and the bar is hidden.
                if (startY - ev.getY() > distanceToRefresh) {
                    setRefreshing(true);
                    if (onRefreshListener != null)
                        onRefreshListener.onRefresh();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                progressBar.setVisibility(View.GONE);
                break;
        }
        // Claims every event, so the rest of the gesture keeps arriving here.
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
