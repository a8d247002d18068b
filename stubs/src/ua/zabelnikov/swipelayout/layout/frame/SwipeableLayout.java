// Stand-in for ua.zabelnikov.swipelayout.layout.frame.SwipeableLayout, which no registry serves: a frame that follows a vertical drag and reports the percentage and the swipe-away.
package ua.zabelnikov.swipelayout.layout.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import ua.zabelnikov.swipelayout.layout.listener.OnLayoutPercentageChangeListener;
import ua.zabelnikov.swipelayout.layout.listener.OnLayoutSwipedListener;

public class SwipeableLayout extends FrameLayout {
    private static final float SWIPE_OFF_PERCENTAGE = 0.3f;

    private final int touchSlop;
    private OnLayoutPercentageChangeListener percentageChangeListener;
    private OnLayoutSwipedListener swipedListener;
    private float startX;
    private float startY;
    private boolean dragging;

    public SwipeableLayout(Context context) {
        this(context, null);
    }

    public SwipeableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLayoutPercentageChangeListener(OnLayoutPercentageChangeListener listener) {
        this.percentageChangeListener = listener;
    }

    public void setOnSwipedListener(OnLayoutSwipedListener listener) {
        this.swipedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - startY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getRawX() - startX)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float dy = event.getRawY() - startY;
                setTranslationY(dy);
                report(percentage(dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float percentage = percentage(event.getRawY() - startY);
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && percentage >= SWIPE_OFF_PERCENTAGE) {
                    if (swipedListener != null) {
                        swipedListener.onLayoutSwiped();
                    }
                } else {
                    animate().translationY(0).setDuration(200).start();
                    report(0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float percentage(float dy) {
        int height = getHeight();
        if (height == 0) {
            return 0;
        }
        return Math.min(1f, Math.abs(dy) / height);
    }

    private void report(float percentage) {
        if (percentageChangeListener != null) {
            percentageChangeListener.percentageY(percentage);
        }
    }
}
