/*
 * Loads search results page by page. setAdapter wires the RecyclerView and requests the first
 * page, and the scroll listener requests more while the paging cursor startFrom is non-empty.
 * getData sends newsfeed.search through GetDataFromVK and hands the reply to ParseData. Each
 * parsed page updates startFrom, then either replaces the list (first request) or is appended to
 * it (later requests). Scrolling down hides the player's floating button and scrolling up shows it
 * again.
 */
package com.app.vfeed.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.section.newsFeed.NewsFeedAdapter;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.ParseData;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

/**
 * Shows the posts found by newsfeed.search for the "hash_tag" extra, 20 per page.
 */
public class HashTagActivity extends SlideMenuActivity {

    private String hashTag;
    /**
     * The paging cursor sent as start_from. It is empty both before the first request and after
     * the last page; onLoadMore can treat empty as "done" only because setAdapter requests the
     * first page directly.
     */
    private String startFrom = "";
    private NewsFeedAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        hashTag = getIntent().getStringExtra("hash_tag");
        setTitle(hashTag);
        setAdapter();
    }

    private void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsFeedAdapter(null, false, false, layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // An empty cursor means the last page has been shown.
                if (startFrom != null && startFrom.length() > 0) getData(false);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // A dy above 0 is a scroll toward later items; a dy of 0 or less shows the button
                // again.
                if (dy > 0) animateCloseFab();
                else animateOpenFab();
            }
        });
        // The first page is requested here with the empty cursor, because onLoadMore ignores an
        // empty one.
        getData(true);
    }

    private void getData(boolean isFirst) {
        // The cursor is copied so the callback compares nextFrom with the value this request
        // actually sent; it also has to be effectively final to be used inside the anonymous
        // classes.
        String from = startFrom;
        // Parameters are key/value pairs in order; start_from is the empty string on the first
        // request.
        String[] param = {"q", hashTag, "extended", "1", "count", "20", "start_from", from};
        new GetDataFromVK().setReqParam("newsfeed.search", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                new ParseData(HashTagActivity.this, response).getFeed(from, new ParseData.GetNewsFeedListener() {
                    @Override
                    public void getFeedCard(ArrayList<FeedCard> feedCards, String endTime, String nextFrom) {
                        // A page that arrives after the activity started closing is dropped
                        // instead of touching the adapter.
                        if (isFinishing()) return;
                        // Without next_from the parser hands back the cursor that was sent: no more pages.
                        startFrom = from.equals(nextFrom) ? "" : nextFrom;
                        // For example, if a request sent "abc" and the parser returns "abc",
                        // startFrom becomes "" and no further pages are asked for; otherwise the
                        // new cursor is kept for the next onLoadMore.
                        if (isFirst) adapter.setData(feedCards);
                        else adapter.addData(feedCards);
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            @Override
            public void onErrorResponse(String error) {
                // Errors are only printed and startFrom is left unchanged, so a later onLoadMore
                // sends the same cursor again; a failed first page leaves it empty, so nothing
                // more is loaded.
                System.out.println(error);
            }
        });
    }
}
