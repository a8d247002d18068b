/*
 * Tracks the total item count between scroll events. After loadMore fires, it waits until the
 * count grows before it can fire again. A count that drops resets the page number to zero.
 */
package com.app.vfeed.utils;

import android.widget.AbsListView;

/**
 * Calls loadMore once the list is scrolled within bufferItemCount rows of its end, then waits until
 * the item count grows before it can fire again.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
    private int bufferItemCount;
    private int currentPage = 0;
    private int itemCount = 0;
    private boolean isLoading = true;

    public InfiniteScrollListener(int bufferItemCount) {
        this.bufferItemCount = bufferItemCount;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller count means the list was reloaded. Paging starts over, and an empty list waits
        // until items arrive.
        if (totalItemCount < itemCount) {
            currentPage = 0;
            itemCount = totalItemCount;
            if (totalItemCount == 0) {
                isLoading = true;
            }
        }
        // Growth ends the wait and records the new total as the baseline.
        if (isLoading && totalItemCount > itemCount) {
            isLoading = false;
            itemCount = totalItemCount;
        }
        // Example: 50 items, 10 visible and a buffer of 5 give 40 <= first + 5, so it fires once
        // firstVisibleItem reaches 35.
        if (!isLoading && totalItemCount - visibleItemCount <= firstVisibleItem + bufferItemCount) {
            currentPage++;
            loadMore(currentPage, totalItemCount);
            // Blocks repeat calls until the adapter's count rises above the recorded total.
            isLoading = true;
        }
    }
}
