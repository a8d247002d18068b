/*
 * Slides a floating view either to a fixed spot near the bottom-right of the screen or down off
 * it, and uses the counter animateClose to absorb repeated requests. init must run first, because
 * it stores the view and context and computes the target x and y. close animates only on the call
 * that finds the counter at 3, and open only on the call that finds it at 0. Saved coordinates are
 * kept per orientation through SharedHelper.
 */
package com.app.vfeed.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import io.reactivex.disposables.Disposable;

public class AnimationFab {

    private final String PORTRAIT_COORDINATE_FAB_X = "portrait_coordinate_fab_x";
    private final String LANDSCAPE_COORDINATE_FAB_X = "landscape_coordinate_fab_x";
    private final String PORTRAIT_COORDINATE_FAB_Y = "portrait_coordinate_fab_y";
    private final String LANDSCAPE_COORDINATE_FAB_Y = "landscape_coordinate_fab_y";
    private final int ANIMATION_DURATION = 400;
    private final int CLOSE_ANIMATE_START = 3;
    private View fab;
    private Context context;
    private int x;
    private int y;
    private int animateClose;
    private Disposable saveDispose;

    public interface FabCLickListener{
        void onClick();
    }

    public AnimationFab() {
    }

    public void destroy(){
        if (saveDispose != null) {
            saveDispose.dispose();
        }
        context = null;
    }

    public void init(View fab){
        this.fab = fab;
        context = fab.getContext();
        // Target position in pixels: 62 dp in from the right edge and 85 dp up from the bottom of
        // the display.
        x = DisplayMetrics.getWidth() - new PxToDp().dpToPx(context, 62);
        y = DisplayMetrics.getHeight() - new PxToDp().dpToPx(context, 85);
    }

    /**
     * Resetting to 0 makes the next open animate at once, while the next close needs four calls.
     */
    public void clearAnimateClose(){
        animateClose = 0;
    }

    /**
     * Trace from the hidden state, counter 4: the first four calls count down to 0, the fifth
     * starts the animation and leaves -1, and later calls do nothing. init is needed first, since
     * fab is used here without a null check.
     */
    public void open()
    {
        if (animateClose >= 0){
            if (animateClose == 0)
                fab.post(()-> fab.animate().setDuration(ANIMATION_DURATION).x(x).y(y).start());
            animateClose--;
        }
    }
    /**
     * Starting from 0, calls one to three only count up. The fourth finds 3 and moves the view to
     * y + y, so for y = 1500 it goes to 3000, below the screen, and leaves the counter at 4. Later
     * calls do nothing.
     */
    public void close()
    {
        if (animateClose <= CLOSE_ANIMATE_START
                && fab != null) {
            if (animateClose == CLOSE_ANIMATE_START)
                fab.post(() -> fab.animate().setDuration(ANIMATION_DURATION).x(x).y(y + y).start()
                );
            animateClose++;
        }
    }

    /**
     * The local named portrait holds the X key and landscape holds the Y key for the current
     * orientation; missing values read as 0.
     */
    private AnimationFab.Coordinates getSavedCoordinates(){
        String portrait = LANDSCAPE_COORDINATE_FAB_X;
        String landscape = LANDSCAPE_COORDINATE_FAB_Y;
        if (isPortraitOrientation()){
            portrait = PORTRAIT_COORDINATE_FAB_X;
            landscape = PORTRAIT_COORDINATE_FAB_Y;
        }
        return new AnimationFab.Coordinates(
                SharedHelper.getInt(portrait, 0),
                SharedHelper.getInt(landscape, 0));
    }

    private void setSavedCoordinates(AnimationFab.Coordinates coordinates){
        if (DisplayMetrics.getContext() != null) {
            String portrait = LANDSCAPE_COORDINATE_FAB_X;
            String landscape = LANDSCAPE_COORDINATE_FAB_Y;
            if (isPortraitOrientation()) {
                portrait = PORTRAIT_COORDINATE_FAB_X;
                landscape = PORTRAIT_COORDINATE_FAB_Y;
            }
            SharedHelper.set(portrait, coordinates.getX());
            SharedHelper.set(landscape, coordinates.getY());
        }
    }

    private boolean isPortraitOrientation(){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @SuppressWarnings("CanBeFinal")
    public class Coordinates{
        private int x;
        private int y;
        public Coordinates(int x, int y){
            this.x = x;
            this.y = y;
        }
        public int getX() {
            return x;
        }
        public void setX(int x) {
            this.x = x;
        }
        public int getY() {
            return y;
        }
        public void setY(int y) {
            this.y = y;
        }
    }
}
