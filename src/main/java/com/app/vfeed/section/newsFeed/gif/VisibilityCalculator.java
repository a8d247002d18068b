/*
 * Picks which visible feed item should play its GIF and calls NewsFeedAdapter.playGifItem only
 * when that pick differs from currentPosition, the last pick, which starts at -10;
 * clearCurrentPosition resets it so the next update plays even an unchanged pick.
 */
package com.app.vfeed.section.newsFeed.gif;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

import com.app.vfeed.section.newsFeed.NewsFeedAdapter;
import com.app.vfeed.utils.DisplayMetrics;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VisibilityCalculator {
    private int middleScreen = DisplayMetrics.getHeight() / 4;
    private RecyclerView recyclerView;

    private Result result;
    int currentPosition = -10;

    public VisibilityCalculator(NewsFeedAdapter newsFeedAdapter, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        result = new Result() {
            @Override
            public void onResult(int itemPosition) {
                if (itemPosition !=currentPosition) {
                    newsFeedAdapter.playGifItem(itemPosition);
                }
                currentPosition = itemPosition;
            }
        };
    }

    public void update(int firstVisiblePosition, int lastVisiblePosition) {
        // map follows observeOn, so dispatchPosition and the adapter call run on the main thread;
        // errors are only printed.
        Single.just(1)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(integer -> dispatchPosition(firstVisiblePosition, lastVisiblePosition))
                .subscribe(aBoolean -> {
                }, throwable -> throwable.printStackTrace());
    }

    public void clearCurrentPosition() {
        currentPosition = -10;
    }

    private boolean dispatchPosition(int firstVisiblePosition, int lastVisiblePosition) {
        // One visible item plays itself; three or more pick the second, e.g. 4 to 7 picks 5;
        // exactly two compare the last item's visible part.
        if (firstVisiblePosition == lastVisiblePosition) {
            result.onResult(firstVisiblePosition);
        } else if (lastVisiblePosition - firstVisiblePosition > 1) {
            result.onResult(firstVisiblePosition + 1);
        } else {
            Rect rect = new Rect();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(lastVisiblePosition);
            if (holder != null)
                holder.itemView.getLocalVisibleRect(rect);
            // Without a view holder the rect stays empty and the first item wins. middleScreen is
            // height/4, e.g. 480 at 1920 px, so the last item wins once its visible centerY
            // reaches 482.
            if (rect.centerY() / 2 > middleScreen / 2)
                result.onResult(lastVisiblePosition);
            else
                result.onResult(firstVisiblePosition);
        }
        return true;
    }

    private interface Result {
        void onResult(int itemPosition);
    }
}
