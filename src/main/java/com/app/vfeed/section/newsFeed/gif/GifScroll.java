/*
 * Filters news feed scroll events in its constructor alone, keeping no state: it either passes the
 * first and last visible positions to VisibilityCalculator.update or drops them.
 */
package com.app.vfeed.section.newsFeed.gif;

import android.support.v7.widget.LinearLayoutManager;

import com.app.vfeed.model.FeedCard;

import java.util.ArrayList;

public class GifScroll {
    public GifScroll(LinearLayoutManager mLayoutManager, ArrayList<FeedCard> visibilityFeedCards,
                     VisibilityCalculator visibilityCalculator) {
        boolean check = true;
        // Drops the update only when all indices are in range and the first, last and
        // second-to-last visible cards have empty GifMp4 lists; e.g. first 3, last 5 checks cards
        // 3, 5 and 4. A null list, an out-of-range index or last below 1 keeps check true, so
        // update still runs.
        if (mLayoutManager.findLastVisibleItemPosition() - 1 >= 0 &&
                mLayoutManager.findLastVisibleItemPosition() >= 0 &&
                mLayoutManager.findFirstVisibleItemPosition() >= 0 &&
                visibilityFeedCards != null &&
                visibilityFeedCards.size() > mLayoutManager.findLastVisibleItemPosition() &&
                visibilityFeedCards.size() > mLayoutManager.findFirstVisibleItemPosition() &&
                visibilityFeedCards.get(mLayoutManager.findFirstVisibleItemPosition())
                        .getGifMp4().size() == 0 &&
                visibilityFeedCards.get(mLayoutManager.findLastVisibleItemPosition())
                        .getGifMp4().size() == 0 &&
                visibilityFeedCards.get(mLayoutManager.findLastVisibleItemPosition() - 1)
                        .getGifMp4().size() == 0)
            check = false;

        if (check)
            visibilityCalculator.update(mLayoutManager.findFirstVisibleItemPosition(),
                    mLayoutManager.findLastVisibleItemPosition());

    }
}
