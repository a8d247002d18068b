/*
 * Shows the posts saved in the user's VK favourites as a paged list, reusing the news-feed layout
 * and adapter. onCreateView calls setAdapter, which wires the list, the endless-scroll listener
 * and the GIF visibility calculator, and then requests the first page. getNewsFeed fetches 20
 * posts at an offset and passes them through ParseData. Offset 0 replaces the list and any other
 * offset appends to it. visibilityFeedCards mirrors the adapter's cards after each update so that
 * GifScroll can autoplay GIFs when scrolling stops or the fragment resumes.
 */
package com.app.vfeed.section.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.section.newsFeed.NewsFeedAdapter;
import com.app.vfeed.section.newsFeed.gif.GifHelper;
import com.app.vfeed.section.newsFeed.gif.GifScroll;
import com.app.vfeed.section.newsFeed.gif.VisibilityCalculator;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.ParseData;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class FavePostsFragment extends Fragment {
    private RecyclerView cardview;
    private NewsFeedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<FeedCard> visibilityFeedCards;
    private VisibilityCalculator visibilityCalculator;
    private boolean gifAutoPlay;
    private View view;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this screen is open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view = inflater.inflate(R.layout.news_feed_fragment, null);
        // The progress bar stays visible until the first response or error hides it.
        view.findViewById(R.id.pb).setVisibility(View.VISIBLE);
        // The autoplay setting is read only here, so a change applies only after the view is
        // created again.
        gifAutoPlay = GifHelper.getAutoPlayGif();
        // setAdapter needs view, which is assigned above, and an attached fragment.
        setAdapter();
        return view;
    }

    @Override
    public void onPause() {
        // Shows the floating button again on pause, since scrolling may have hidden it.
        super.onPause();
        ((PlayerBaseActivity) getActivity()).animateOpenFab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The swipe layout is only looked up here, so before the first resume getNewsFeed skips
        // resetting the spinner. A pull-down reloads from offset 0, which replaces the list.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(() -> getNewsFeed(0));
        // Restarts GIF autoplay for cards that are already loaded. This is skipped when nothing
        // has loaded or autoplay is off.
        if (visibilityFeedCards != null &&  visibilityFeedCards.size() > 0 && gifAutoPlay)
            new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
    }

    /**
     * Requests 20 saved posts starting at offset and does nothing while the fragment is detached.
     */
    public void getNewsFeed(final int offset) {
        if (isAdded()) {
            // The refresh spinner stops as soon as the request is sent, not when it finishes.
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            VKRequest request = new VKRequest("fave.getPosts", VKParameters.from("count", "20", "offset", offset, "extended", "1"));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    view.findViewById(R.id.pb).setVisibility(View.GONE);
                    ParseData parseData = new ParseData(getActivity(), response);
                    // ParseData turns the response into FeedCards. Its error callback is empty, so
                    // a parse failure leaves the list as it was.
                    parseData.getFeed("", new ParseData.GetNewsFeedListener() {
                        @Override
                        public void getFeedCard(ArrayList<FeedCard> _feedCard, String endTime, String startFrom) {
                            // Offset 0 comes from the first load or a refresh and replaces the
                            // list. Any other offset comes from onLoadMore and appends.
                            if (offset == 0) {
                                setData(_feedCard);
                            } else {
                                addData(_feedCard);
                            }
                        }
                        @Override
                        public void onError() {
                        }
                    });
                }

                @Override
                public void onError(VKError error) {
                    // Shows a short toast saying the bookmarks could not be loaded, but only while
                    // the fragment is attached.
                    if (isAdded()) {
                        view.findViewById(R.id.pb).setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Не удалось загрузить закладки", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Builds the list once per view and then loads the first page.
     */
    public void setAdapter() {
        if (isAdded()) {
            mLayoutManager = new LinearLayoutManager(view.getContext());
            cardview = (RecyclerView) view.findViewById(R.id.recyclerVievNewsFeed);
            cardview.setLayoutManager(mLayoutManager);
            if (DisplayMetrics.isNightMode())
                cardview.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_separator));
            // The adapter starts with no data; pages arrive through setData and addData.
            mAdapter = new NewsFeedAdapter(null, false, false, mLayoutManager);
            // Each GifScroll created later shares this calculator.
            visibilityCalculator = new VisibilityCalculator(mAdapter, cardview);
            cardview.setAdapter(mAdapter);
            cardview.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The next offset is the current row count. For example, after 40 rows the
                    // request asks for offset 40.
                    getNewsFeed(mAdapter.getItemCount());
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Autoplay is re-evaluated only when scrolling comes to rest, using the latest
                    // visibilityFeedCards.
                    if (gifAutoPlay && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // Scrolling down (dy > 0) hides the floating button. Scrolling up, or a
                    // callback with dy of 0, shows it.
                    if (dy > 0)
                        ((PlayerBaseActivity) getActivity()).animateCloseFab();
                    else if (dy <= 0)
                        ((PlayerBaseActivity) getActivity()).animateOpenFab();
                }
            });
            getNewsFeed(0);
        }
    }

    private void addData(ArrayList<FeedCard> feedCards) {
        if (isAdded()) {
            mAdapter.addData(feedCards);
            // Refreshes the shared card list so GIF autoplay also sees the appended cards.
            visibilityFeedCards = mAdapter.getFeedCards();
        }
    }

    private void setData(ArrayList<FeedCard> feedCards) {
        if (isAdded()) {
            mAdapter.setData(feedCards);
            visibilityFeedCards = mAdapter.getFeedCards();
            // The empty-state text changes only when the list is replaced; appending never toggles
            // it.
            if (mAdapter.getItemCount() == 0)
                view.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.noOrdersText).setVisibility(View.GONE);
        }
    }
}
