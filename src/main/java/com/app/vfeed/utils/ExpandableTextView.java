/*
 * An emoji text view that animates between a collapsed state, limited by the line count read at
 * construction, and a fully expanded state. expand() measures the view at its current limit and
 * again with no limit, then animates the layout height between the two and restores WRAP_CONTENT
 * at the end. collapse() animates back to the remembered collapsed height and only then restores
 * the line limit. The animating flag refuses overlapping calls, and expanded flips only when an
 * animation ends. Clicks are routed through the view itself, so preventNextClick() can swallow one
 * click before the listener given to setOnClickListener sees it.
 */
package com.app.vfeed.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.app.vfeed.R;
import com.vanniktech.emoji.EmojiTextView;

import java.lang.reflect.Field;

public class ExpandableTextView extends EmojiTextView implements
        View.OnClickListener {

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);
    }

    /**
     * Below API 16, mMaximum is treated as a line count only when TextView's internal mode field
     * equals this value.
     */
    private static final int MAXMODE_LINES = 1;

    /**
     * Read once in the constructor; a negative value makes both expand() and collapse() refuse to
     * run, and later setMaxLines calls by other code do not change it.
     */
    private final int maxLines;
    private long animationDuration;

    private boolean animating;
    private boolean expanded;
    /**
     * Measured by expand() before the limit is lifted, and used by collapse() as the height to
     * animate back to.
     */
    private int collapsedHeight;

    /**
     * One-shot flag: set by preventNextClick() and cleared by the next onClick, which then skips
     * the listener.
     */
    private boolean preventClick;
    private boolean ignoreSpannableClick;

    private TimeInterpolator expandInterpolator;
    private TimeInterpolator collapseInterpolator;

    private OnExpandListener onExpandListener;
    private OnClickListener clickListener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, final int defStyle) {

        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, defStyle, 0);

        // Reads the first attribute of the ExpandableTextView styleable as the duration, 750 ms
        // when absent; the TypedArray is recycled right after, as the platform requires.
        animationDuration = attributes.getInt(0, 750);
        attributes.recycle();

        // Runs after super has applied the XML attributes, so this picks up a maxLines set in the
        // layout.
        maxLines = getMaxLines();

        expandInterpolator = new AccelerateDecelerateInterpolator();
        collapseInterpolator = new AccelerateDecelerateInterpolator();

    }

    @Override
    public int getMaxLines() {
        if (Build.VERSION.SDK_INT >= 16) {
            return super.getMaxLines();
        } else {
            // older platforms have no getter, read TextView's internal fields
            try {
                Field mMaxMode = TextView.class.getDeclaredField("mMaxMode");
                mMaxMode.setAccessible(true);
                Field mMaximum = TextView.class.getDeclaredField("mMaximum");
                mMaximum.setAccessible(true);

                int mmaxMode = (Integer) mMaxMode.get(this);
                int mmaximum = (Integer) mMaximum.get(this);

                // -1 means the limit is not expressed in lines or the fields could not be read;
                // either way expanding is disabled.
                return mmaxMode == MAXMODE_LINES ? mmaximum : -1;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    public boolean toggle() {
        // Returns false when the call is refused, for example during a running animation.
        return expanded ? collapse() : expand();
    }

    public boolean expand() {
        if (!expanded && !animating && maxLines >= 0) {
            animating = true;
            if (onExpandListener != null) {
                // The listener is told before the animation starts, while isExpanded() still
                // returns false.
                onExpandListener.onExpand(this);
            }
            // The order matters: the height is measured at the current line limit before
            // setMaxLines lifts it, then measured again for the full height; the exact current
            // width and an unspecified height give the natural height for each limit.
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            collapsedHeight = getMeasuredHeight();
            setMaxLines(Integer.MAX_VALUE);
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int expandedHeight = getMeasuredHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // Pinning the height on each frame reveals the already unlimited text
                    // gradually instead of all at once.
                    layoutParams.height = (Integer) animation.getAnimatedValue();
                    setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // Back to WRAP_CONTENT so later text changes resize the view normally.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(layoutParams);
                    expanded = true;
                    animating = false;
                }
            });
            valueAnimator.setInterpolator(expandInterpolator);
            valueAnimator.setDuration(animationDuration).start();
            return true;
        }
        return false;
    }

    public boolean collapse() {
        if (expanded && !animating && maxLines >= 0) {
            animating = true;
            if (onExpandListener != null) {
                onExpandListener.onCollapse(this);
            }
            // Animates from the current full height; the line limit stays lifted until the end, so
            // the text is clipped by height rather than by lines meanwhile.
            int expandedHeight = getMeasuredHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = (Integer) animation.getAnimatedValue();
                    setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The limit is restored before WRAP_CONTENT is set back; in the other order
                    // the view would grow back to full height.
                    setMaxLines(maxLines);
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(layoutParams);
                    expanded = false;
                    animating = false;
                }
            });
            valueAnimator.setInterpolator(collapseInterpolator);
            valueAnimator.setDuration(animationDuration).start();
            return true;
        }
        return false;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    public OnExpandListener getOnExpandListener() {
        return onExpandListener;
    }

    /**
     * Sets one interpolator for both directions.
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        expandInterpolator = interpolator;
        collapseInterpolator = interpolator;
    }

    public void setExpandInterpolator(TimeInterpolator expandInterpolator) {
        this.expandInterpolator = expandInterpolator;
    }

    public TimeInterpolator getExpandInterpolator() {
        return expandInterpolator;
    }

    public void setCollapseInterpolator(TimeInterpolator collapseInterpolator) {
        this.collapseInterpolator = collapseInterpolator;
    }

    public TimeInterpolator getCollapseInterpolator() {
        return collapseInterpolator;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scroll requests are ignored, so the text keeps its position at every height while the view
     * is animated or clipped.
     */
    @Override
    public void scrollTo(int x, int y) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int startSelection = getSelectionStart();
        int endSelection = getSelectionEnd();

        // A negative selection means no selection: the cursor is put at the end of the text, and
        // when the text is not Spannable the cast fails and the exception is only printed.
        if (startSelection < 0 || endSelection < 0) {
            try {
                Selection.setSelection((Spannable) getText(), getText().length());
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else if (startSelection != endSelection) {
            // a new touch clears the current selection
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                CharSequence text = getText();
                setText(null);
                setText(text);
            }
        }

        // Selection handling only adjusts state; the event itself is always dispatched normally.
        return super.dispatchTouchEvent(event);
    }

    public boolean ignoreSpannableClick() {
        return ignoreSpannableClick;
    }

    /**
     * Drops exactly one following click; later clicks reach the listener again.
     */
    public void preventNextClick() {
        preventClick = true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        // The given listener is stored and the view registers itself instead, so every click goes
        // through onClick below.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (preventClick) {
            preventClick = false;
        } else if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
