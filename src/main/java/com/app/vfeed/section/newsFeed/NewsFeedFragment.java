/*
 * Shows a paged news feed in a RecyclerView, fetched through GetDataFromVK and turned into cards
 * by ParseData, with a toolbar popup that switches the feed source by changing the request method
 * and the source ids. Paging state lives in startFrom, the next-page cursor, and endtime, the
 * newest timestamp seen. getData either replaces the list or appends to it. Every 30 seconds a
 * Timer started in onResume runs checkNewNews, which asks for posts after endtime and slides in a
 * "new news" card. onPause saves the cards, cursors, scroll position and chosen source into
 * ParcelToShared, and setAdapter reads them back to restore the list or, when nothing usable is
 * cached, loads it again.
 */
package com.app.vfeed.section.newsFeed;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.activity.PlayerBaseActivity;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.post.NewPostActivity;
import com.app.vfeed.section.newsFeed.gif.GifHelper;
import com.app.vfeed.section.newsFeed.gif.GifScroll;
import com.app.vfeed.section.newsFeed.gif.VisibilityCalculator;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.MySpinnerButton;
import com.app.vfeed.utils.OnlineCheck;
import com.app.vfeed.utils.ParcelToShared;
import com.app.vfeed.utils.ParseData;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SetArrow;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsFeedFragment extends Fragment {

    private NewsFeedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView cardview;
    private View view;
    /**
     * VK method name for the current source: "newsfeed.get" by default or
     * "newsfeed.getRecommended". It is set by setAdapter, by a restore from ParcelToShared and by
     * the popup menu.
     */
    private String req;
    private boolean gifAutoPlay;
    private ParcelToShared parcelToShared;
    private Timer timer;
    private TimerTask timerTask;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * First visible position saved in onSaveInstanceState. After a first-page load it is scrolled
     * to when positive and then reset to 0, so it is used once.
     */
    private int onConfigurationChangedPosition;
    private VisibilityCalculator visibilityCalculator;
    /**
     * Kept equal to the adapter's card list after every setData and addData, so GifScroll always
     * walks the cards currently shown.
     */
    private ArrayList<FeedCard> visibilityFeedCards;
    /**
     * Label of the chosen source shown on the toolbar button. While it is null and
     * setActionBarData gets fresh titles, the button falls back to the first entry.
     */
    private String actionBarText;
    private View newNewsCard;
    /**
     * Every scroll event pushes a value here. While the new-news card is showing, each value
     * schedules that card to hide after 5 seconds.
     */
    private PublishSubject<Boolean> hideNewNewsCard;
    private MySpinnerButton mySpinnerButtonActionBar;
    /**
     * Next-page cursor. The empty string means either the first page is still to be loaded or no
     * pages are left, and onLoadMore fetches nothing while it is empty.
     */
    private String startFrom = "";
    /**
     * Timestamp that polling starts from. While it is null, checkNewNews sends no request.
     */
    private String endtime = null;
    /**
     * Popup index of the chosen source, or -1 until one is picked or restored. When it is 0 or
     * more it takes precedence over the spinner position that onPause saves.
     */
    private int actionBarPosition = -1;
    /**
     * Sent as source_ids: empty for the full feed, "groups" for communities, or a comma-separated
     * id list for a custom list, friends or favourite users.
     */
    private String sourceIds = "";
    private View customActionBarview;
    /**
     * Popup entries: three fixed ones, then one per custom list, then two more fixed ones. The
     * popup's item ids are indexes into this list.
     */
    private ArrayList<String> customBarTexts;
    /**
     * Source ids of the custom lists. Entry i belongs to popup item i + 3.
     */
    private ArrayList<String> customBarIds;
    private ViewGroup container;
    /**
     * Set to true in each onResume, and the first restore afterwards clears it. Only that restore
     * scrolls to the saved position.
     */
    private boolean first = true;
    /**
     * Stops the hide animation from running twice, and only while it is true do scroll events
     * start the 5-second auto-hide.
     */
    private boolean isNewNewsShowing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as the parent used to inflate the custom toolbar view in setActionBarData.
        this.container = container;
        // Without this, onCreateOptionsMenu is not called for this fragment, so the add-post and
        // search items would not appear.
        setHasOptionsMenu(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view = inflater.inflate(R.layout.news_feed_fragment, null);
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        // View.setElevation exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setElevation(10);
        }
        gifAutoPlay = GifHelper.getAutoPlayGif();
        newNewsCard = view.findViewById(R.id.cardNewNews);

        hideNewNewsCard = PublishSubject.create();
        // Emissions that arrive while the card is hidden are ignored. Several scrolls in a row
        // start several 5-second timers, but only the first to fire hides the card, because
        // showNewNewsLayout(false) does nothing once isNewNewsShowing is false.
        hideNewNewsCard.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (isNewNewsShowing) {
                        Single.timer(5, TimeUnit.SECONDS)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((aLong, throwable) -> {
                                    // The timer can fire after the fragment has left its activity,
                                    // and views are touched only while it is still added.
                                    if (isAdded()) showNewNewsLayout(newNewsCard, false);
                                });
                    }
                });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh drops both cursors and empties the list, then reloads the first page of
        // the current source. When offline it only shows a toast and stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (OnlineCheck.isOnline()) {
                startFrom = "";
                endtime = null;
                if (mAdapter != null) mAdapter.setData(new ArrayList<FeedCard>());
                getData(true, req);
            } else {
                if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.check_internet));
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        if (savedInstanceState != null) {
            // Restores the position written under the same key in onSaveInstanceState. getData
            // scrolls to it once the first page arrives.
            onConfigurationChangedPosition = savedInstanceState.getInt("onConfigurationChanged");
        }
        // Builds the list and then either restores the cached feed or starts a fresh load.
        setAdapter();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Новости");
        // Lets the next restore from ParcelToShared scroll back to the saved position.
        first = true;
        // Reloads the custom list names for the toolbar popup. With false, it does not reload the
        // feed itself.
        setCustomActionBar(false);
        // Polling restarts here because onPause cancels the previous timer.
        setTimer();
        // Starts GIF playback again for the visible cards, but only when there are cards and
        // autoplay is on.
        if (visibilityFeedCards != null && visibilityFeedCards.size() > 0 && gifAutoPlay) {
            new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
        }
    }

    /**
     * The host activity must be a PlayerBaseActivity, or this cast throws.
     */
    private void playerAnimateCloseFab() {
        ((PlayerBaseActivity) getActivity()).animateCloseFab();
    }

    private void playerAnimateOpenFab() {
        ((PlayerBaseActivity) getActivity()).animateOpenFab();
    }

    /**
     * Runs checkNewNews on the UI thread straight away and then every 30000 ms, which is 30
     * seconds. The task checks isAdded before reaching the activity, so ticks after detachment do
     * nothing.
     */
    public void setTimer() {
        try {
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    if (isAdded()) {
                        getActivity().runOnUiThread(() -> {
                            try {
                                checkNewNews(req);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            };
            timer.schedule(timerTask, 0, 30000);
        } catch (OutOfMemoryError e) {
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            Intent i = DisplayMetrics.getContext().getPackageManager().
                    getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DisplayMetrics.getContext().startActivity(i);
        }
    }

    @Override
    public void onPause() {
        if (mAdapter != null) {
            // Stops the adapter's GIF video views while the fragment is not visible.
            mAdapter.clearGifVideoView();
        }
        // Ends polling. The next onResume creates a new Timer and task.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
        }
        // Saves the cards, cursors, first visible position, source index, request, source ids and
        // popup lists so setAdapter can restore them. For example, after the user picks popup item
        // 4, actionBarPosition is 4 and is saved in place of the spinner position.
        if (mAdapter != null && cardview != null && mySpinnerButtonActionBar != null) {
            int position = ((LinearLayoutManager) cardview.getLayoutManager()).findFirstVisibleItemPosition();
            if (parcelToShared == null) {
                parcelToShared = new ParcelToShared();
            }
            int p = mySpinnerButtonActionBar.getSelectedItemPosition();
            if (actionBarPosition >= 0) p = actionBarPosition;
            parcelToShared.setFeed(mAdapter.getFeedCards(), startFrom, endtime, position, p, req, sourceIds, customBarTexts, customBarIds);
        }
        if (visibilityCalculator != null) {
            // Resets the tracked position so GIF playback starts fresh on return.
            visibilityCalculator.clearCurrentPosition();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes are NEW_POST_RESULT. The request code matches startActivityForResult in
        // onOptionsItemSelected. A result of NEW_POST_RESULT reloads the first page.
        if (requestCode == Variables.NEW_POST_RESULT && resultCode == Variables.NEW_POST_RESULT) {
            // Only the cursor is reset. getData(true, ...) then replaces the whole list with the
            // newest page.
            startFrom = "";
            getData(true, req);
        }
    }

    /**
     * The views and listeners are built only while the fragment is attached. The restore-or-load
     * step below runs in every case.
     */
    public void setAdapter() {
        if (isAdded()) {
            mLayoutManager = new LinearLayoutManager(getActivity());
            cardview = (RecyclerView) view.findViewById(R.id.recyclerVievNewsFeed);
            cardview.setLayoutManager(mLayoutManager);
            cardview.setHasFixedSize(true);
            if (DisplayMetrics.isNightMode()) {
                cardview.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_mode_separator));
            } else {
                cardview.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backgr));
            }

            mAdapter = new NewsFeedAdapter(null, false, false, mLayoutManager);
            mAdapter.setCurrentFragment(this);
            // GifScroll uses this calculator to work out which GIF cards are on screen.
            visibilityCalculator = new VisibilityCalculator(mAdapter, cardview);

            cardview.setNestedScrollingEnabled(false);
            cardview.setAdapter(mAdapter);

            cardview.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Asks for the next page only when a cursor is held. An empty cursor means the
                    // first page has not arrived yet or the feed is exhausted.
                    if (!startFrom.equals("")) getData(false, req);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Below API 23 there is no setOnScrollChangeListener, so scroll-state changes
                    // feed the hide signal instead.
                    if (Build.VERSION.SDK_INT < 23) {
                        hideNewNewsCard.onNext(true);
                    }
                    // Autoplay checks the visible GIFs only once scrolling has stopped, not on
                    // every frame.
                    if (gifAutoPlay && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, final int dy) {
                    super.onScrolled(view, dx, dy);
                    // Scrolling down (dy > 0) hides the player button. Scrolling up or not moving
                    // vertically shows it.
                    if (dy > 0) {
                        playerAnimateCloseFab();
                    } else {
                        playerAnimateOpenFab();
                    }
                }
            });

            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23, every scroll change feeds the hide signal.
                cardview.setOnScrollChangeListener((view, i, i1, i2, i3) -> hideNewNewsCard.onNext(true));
            }
        }


        // Default source, used unless a restore below replaces it.
        req = "newsfeed.get";
        parcelToShared = new ParcelToShared();

        // The cache is used only when it holds at least one card and the popup texts. Otherwise
        // the source lists and the first page are loaded from the network.
        parcelToShared.getFeed((_feedCards, _startFrom, _endTime, _position, _actionBarPosition, _request, _sourceIds, _customBarTexts, _customBarIds) -> {
            if (_feedCards != null && _customBarTexts != null && _feedCards.size() > 0) {
                actionBarPosition = _actionBarPosition;
                // clearCounts resets sourceIds and empties the adapter, so it has to run before
                // the cached values are assigned, or it would wipe them.
                clearCounts();
                req = _request;
                sourceIds = _sourceIds;
                customBarIds = _customBarIds;
                // The bounds check keeps a stale or -1 index from throwing. In that case
                // actionBarText keeps its previous value.
                if (_customBarTexts.size() > _actionBarPosition && _actionBarPosition >= 0) {
                    actionBarText = _customBarTexts.get(_actionBarPosition);
                }
                startFrom = _startFrom;
                endtime = _endTime;
                // With false, the saved popup texts are used exactly as stored, because they
                // already include the fixed entries.
                setActionBarData(_customBarTexts, _customBarIds, false);
                setData(_feedCards);
                // Only the first restore after onResume scrolls. Later restores keep the current
                // position.
                if (first) {
                    ((LinearLayoutManager) cardview.getLayoutManager()).scrollToPositionWithOffset(_position, 0);
                }
                first = false;
                // Cleared so a later first-page load does not also jump to the old position.
                onConfigurationChangedPosition = 0;
                ((ProgressBar) view.findViewById(R.id.pb)).setVisibility(View.GONE);
            } else {
                setCustomActionBar(true);
                getData(true, req);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The first visible item is stored so that onCreateView can pass it to getData after the
        // view is recreated.
        int position = ((LinearLayoutManager) cardview.getLayoutManager()).findFirstVisibleItemPosition();
        outState.putInt("onConfigurationChanged", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared cache holder when the fragment is finally destroyed.
        if (parcelToShared != null) parcelToShared.destroy();
    }

    /**
     * isFirst true replaces the list with the answer, and false appends it as the next page. The
     * request method is passed in, but the cursor and source ids are read from the fields when the
     * request is built.
     */
    private void getData(final boolean isFirst, String req) {
        if (isFirst) {
            // The centre progress bar is shown only when the swipe spinner is not already running,
            // so only one indicator shows.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                view.findViewById(R.id.pb).setVisibility(View.VISIBLE);
            }
        }

        // Asks for 20 posts from the current cursor, limited to posts from the current sources.
        String[] param = {"count", "20", "start_from", startFrom, "filters", "post", "source_ids", sourceIds, "return_banned", "0"};
        // The first recommended page is requested with only a count, because there is no cursor or
        // source filter to send yet.
        if (req.equals("newsfeed.getRecommended") && startFrom.equals("")) {
            param = new String[]{"count", "20"};
        }
        // The cursor this request sends: an earlier answer may change the field before this one lands.
        final String sent = startFrom;
        new GetDataFromVK().setReqParam(req, param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {

                ParseData parseData = new ParseData(getActivity(), response);
                parseData.getFeed(sent, new ParseData.GetNewsFeedListener() {
                    @Override
                    public void getFeedCard(ArrayList<FeedCard> _feedCard, String changeEndTime, String _startFrom) {
                        // A next-page answer belongs to a list that has since been reset or moved on.
                        if (!isFirst && !sent.equals(startFrom)) return;

                        ((ProgressBar) view.findViewById(R.id.pb)).setVisibility(View.GONE);
                        // Stores the next-page cursor from this response for the next onLoadMore.
                        // Without next_from the parser hands back the cursor that was sent: no more pages.
                        startFrom = _startFrom.equals(sent) ? "" : _startFrom;
                        // endtime is kept when the parser gives null, so polling continues from
                        // the last known time.
                        if (changeEndTime != null) {
                            endtime = changeEndTime;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Cards are applied only while the fragment is attached. The cursor and
                        // spinner state above are updated in any case.
                        if (isAdded()) {
                            if (isFirst) {
                                setData(_feedCard);
                                // Used after recreation: once the first page has arrived, jumps to
                                // the position from before and then clears it.
                                if (onConfigurationChangedPosition > 0) {
                                    cardview.scrollToPosition(onConfigurationChangedPosition);
                                    onConfigurationChangedPosition = 0;
                                }
                            } else {
                                addData(_feedCard);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        ((ProgressBar) view.findViewById(R.id.pb)).setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onErrorResponse(String error) {
                // A failed request only stops the indicators. The list and cursors are left as
                // they were.
                System.out.println(error);
                ((ProgressBar) view.findViewById(R.id.pb)).setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Replaces every card, refreshes the GIF visibility list and shows the empty-state text when
     * no items are left.
     */
    private void setData(ArrayList<FeedCard> feedCards) {
        mAdapter.setData(feedCards);
        visibilityFeedCards = mAdapter.getFeedCards();
        if (mAdapter.getItemCount() == 0) {
            view.findViewById(R.id.noOrdersText).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.noOrdersText).setVisibility(View.GONE);
        }
    }

    /**
     * Appends a page and refreshes the GIF visibility list. The empty-state text is not changed
     * here.
     */
    private void addData(ArrayList<FeedCard> feedCards) {
        mAdapter.addData(feedCards);
        visibilityFeedCards = mAdapter.getFeedCards();
    }

    /**
     * Polls only once endtime is known, asking for posts that start from that time with the same
     * source filter.
     */
    private void checkNewNews(String req) {
        if (endtime != null) {
            String[] param = {"start_time", endtime, "filters", "post", "source_ids", sourceIds, "return_banned", "0"};
            // For the recommended source with no cursor held, only a count is sent.
            if (req.equals("newsfeed.getRecommended") && startFrom.equals("")) {
                param = new String[]{"count", "20"};
            }
            new GetDataFromVK().setReqParam(req, param, new GetDataFromVK.GetResponseInterface() {
                @Override
                public void getResponseVK(VKResponse response) {
                    try {
                        // Moves endtime to the date of the first returned item, so the next poll
                        // starts from it. An empty or null list leaves it unchanged.
                        if (!response.json.getJSONObject("response").isNull("items")) {
                            if (response.json.getJSONObject("response").getJSONArray("items").length() > 0) {
                                endtime = response.json.getJSONObject("response").getJSONArray("items").getJSONObject(0).getString("date");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // ParseData counts the new posts in this same response.
                    ParseData parseData = new ParseData(getActivity(), response);
                    parseData.getCount(new ParseData.CountNewNewsListener() {
                        @Override
                        public void getCountNewNews(int countNewNews) {
                            if (isAdded()) {
                                // A count above 0 slides the new-news card in. A count of 0 leaves
                                // it as it is.
                                if (countNewNews > 0) {
                                    View cardNewNews = getActivity().findViewById(R.id.cardNewNews);
                                    showNewNewsLayout(cardNewNews, true);
                                    if (DisplayMetrics.isNightMode()) {
                                        ((ImageView) getActivity().findViewById(R.id.nf_View)).setColorFilter(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
                                    }
                                    // The request method is captured now, so a tap reloads the
                                    // source that was being polled.
                                    String s1 = req;
                                    cardNewNews.setOnClickListener(v -> {
                                        // A tap hides the card, resets both cursors, empties the
                                        // list and loads the newest first page.
                                        showNewNewsLayout(cardNewNews, false);
                                        startFrom = "";
                                        endtime = null;
                                        if (mAdapter != null) mAdapter.setData(new ArrayList<FeedCard>());
                                        getData(true, s1);
                                    });
                                }
                            }
                        }

                        // Errors change nothing. The timer's next tick asks again.
                        @Override
                        public void onError(String error) {

                        }
                    });
                }

                // A failed poll leaves the card and endtime untouched until the next 30-second
                // tick.
                @Override
                public void onErrorResponse(String error) {

                }
            });
        }
    }

    private void showNewNewsLayout(View view, boolean isShow) {
        PxToDp pxToDp = new PxToDp();
        // 16 dp in pixels. All card positions are multiples of it, so the card looks the same
        // across screen densities.
        int dp16 = pxToDp.dpToPx(DisplayMetrics.getContext(), 16);
        if (isShow) {
            isNewNewsShowing = true;
            // The card jumps off-screen at -4 × dp16 after a 100 ms delay, drops in 150 ms to dp16
            // + dp16 / 3, then settles at dp16 in 150 ms. Example at density 2: dp16 = 32, so the
            // card starts at -128 px, overshoots to 42 px (32 / 3 is 10 in integer division) and
            // ends at 32 px.
            view.post(() -> view.animate()
                    .y(-(dp16 * 4))
                    .setDuration(0)
                    .setStartDelay(100)
                    .withEndAction(() -> view.animate()
                            .y(dp16 / 3 + dp16)
                            .setDuration(150)
                            .withStartAction(() -> view.setVisibility(View.VISIBLE))
                            .withEndAction(() -> view.animate().y(dp16)
                                    .setDuration(150)
                                    .start())
                            .start())
                    .start());
        } else {
            // The card is hidden only if it is showing, which keeps repeated calls from restarting
            // the slide-out.
            if (isNewNewsShowing) {
                isNewNewsShowing = false;
                view.post(() -> view.animate()
                        .y(-(dp16 * 4))
                        .setDuration(150)
                        .setStartDelay(100)
                        .start());
            }
        }

    }

    /**
     * Resets the cursors and the source filter and empties the list. Callers set the new source
     * after this call.
     */
    private void clearCounts() {
        startFrom = "";
        endtime = null;
        sourceIds = "";
        if (mAdapter != null) mAdapter.setData(new ArrayList<FeedCard>());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add-post item uses the fixed id 103322, which onOptionsItemSelected matches.
        menu.add(0, 103322, 0, "");
        menu.getItem(menu.size() - 1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (isAdded()) {
            // The icon is set only when the drawable resolves.
            if (ContextCompat.getDrawable(getActivity(), R.drawable.ic_header_add_post) != null) {
                menu.getItem(menu.size() - 1).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_header_add_post));
            }
        }
        if (isAdded())
            if (getActivity().getMenuInflater() != null) {
                getActivity().getMenuInflater().inflate(R.menu.search, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                if (searchManager != null) {
                    // Wires the SearchView to the activity's searchable configuration when the
                    // search service is available.
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                }
                searchView.setIconifiedByDefault(true);
                // Both callbacks return false, so SearchView keeps its default handling of
                // submitted queries.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        if (item.getItemId() == 103322) {
            // Opens the post editor with the same code that onActivityResult checks, so a
            // successful post reloads the feed.
            startActivityForResult(new Intent(getActivity(), NewPostActivity.class), Variables.NEW_POST_RESULT);
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Fetches the user's custom feed lists with extended=1 and builds the popup entries from them.
     * With updateData true it also builds the adapter or reloads the first page.
     */
    private void setCustomActionBar(boolean updateData) {
        ArrayList<String> title = new ArrayList<>();
        title.add("Новости");
        VKRequest request = new VKRequest("newsfeed.getLists", VKParameters.from("extended", 1));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (isAdded()) {
                    try {
                        JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                        ArrayList<String> titles = new ArrayList<>();
                        customBarIds = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            titles.add(items.getJSONObject(i).getString("title"));
                            String sourceIds = items.getJSONObject(i).getString("source_ids");
                            // Drops the first and last characters of the JSON array text, for
                            // example "[1,2]" becomes "1,2", so the ids can be sent as source_ids.
                            customBarIds.add(sourceIds.substring(1, sourceIds.length() - 1));
                        }
                        if (updateData) {
                            // If no adapter exists yet, setAdapter builds one and then restores or
                            // loads. Otherwise the cursor is reset and the first page is reloaded.
                            if (mAdapter == null) {
                                setAdapter();
                            } else {
                                startFrom = "";
                                getData(true, req);
                            }
                        }

                        getActivity().setTitle("");
                        // The second call inflates a fresh custom view that replaces the one set
                        // by the first. The popup then holds the fixed entries around the fetched
                        // list titles.
                        setActionBarData(title, new ArrayList<>(), true);
                        setActionBarData(titles, customBarIds, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the response cannot be parsed, the popup falls back to the fixed
                        // entries with no custom lists between them.
                        getActivity().setTitle("");
                        setActionBarData(title, new ArrayList<>(), true);
                    }
                }
            }
        });
    }

    /**
     * A fresh custom view is inflated and set on the toolbar every call. isTitles true wraps
     * titles in the fixed entries, and false takes titles as the complete popup list. ids must
     * line up with popup positions starting at 3.
     */
    private void setActionBarData(ArrayList<String> titles, ArrayList<String> ids, boolean isTitles) {
        if (isAdded()) {
            customActionBarview = getActivity().getLayoutInflater().inflate(R.layout.attach_video_action_bar, container, false);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setCustomView(customActionBarview);
            actionBar.setDisplayShowCustomEnabled(true);

            ArrayList<String> data = new ArrayList<>();

            if (isTitles) {
                data.add("Новости");
                data.add("Рекомендованное");
                data.add("Сообщества");

                for (int i = 0; i < titles.size(); i++) {
                    data.add("" + titles.get(i));
                }
                data.add("Друзья");
                data.add("Избранные пользователи");

                customBarTexts = new ArrayList<>();
                customBarTexts.add("Новости");
                customBarTexts.add("Рекомендованное");
                customBarTexts.add("Сообщества");
                // With n custom lists, indexes 0 to 2 are fixed, 3 to n + 2 are the lists, and n +
                // 3 and n + 4 are the last two fixed entries. createPopupMenu depends on this
                // layout.
                for (int i = 0; i < titles.size(); i++) {
                    customBarTexts.add(titles.get(i));
                }
                customBarTexts.add("Друзья");
                customBarTexts.add("Избранные пользователи");
            } else {
                customBarTexts = new ArrayList<>(titles);
                for (int i = 0; i < titles.size(); i++) {
                    data.add("" + titles.get(i));
                }
            }


            TextView buttonTv = (TextView) customActionBarview.findViewById(R.id.all_photo_button);
            // The button shows the first entry only when no source has been chosen and the titles
            // are fresh. Otherwise it shows actionBarText, which may be null.
            if (actionBarText == null && isTitles) {
                buttonTv.setText(customBarTexts.get(0) + " ");
            } else {
                buttonTv.setText(actionBarText);
            }
            try {
                // SetArrow is created for its effect on the button label. If that runs out of
                // memory, the app's launch activity is restarted and the popup is not wired.
                SetArrow setArrow = new SetArrow(buttonTv);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Intent i = getContext().getPackageManager().
                        getLaunchIntentForPackage(getContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(i);
                return;
            }

            // onPause reads this spinner's selection when no popup choice has been recorded.
            mySpinnerButtonActionBar = (MySpinnerButton) customActionBarview.findViewById(R.id.spinner);
            createPopupMenu(buttonTv, customBarTexts, ids);
        }
    }

    /**
     * Each menu item id equals its index in titles. Example with two custom lists: 0 is the full
     * feed, 1 recommended, 2 groups, 3 and 4 the lists, 5 friends, 6 favourite users.
     */
    private void createPopupMenu(View button, ArrayList<String> titles, ArrayList<String> ids) {
        button.setOnClickListener(v -> {
            if (isAdded()) {
                PopupMenu popup = new PopupMenu(getActivity(), button);
                for (int i = 0; i < titles.size(); i++) {
                    popup.getMenu().add(0, i, 0, titles.get(i));
                }
                popup.setOnMenuItemClickListener(item -> {
                    ((TextView) button).setText(titles.get(item.getItemId()));
                    actionBarText = titles.get(item.getItemId());
                    actionBarPosition = item.getItemId();

                    switch (item.getItemId()) {
                        case 0:
                            clearCounts();
                            req = "newsfeed.get";
                            getData(true, "newsfeed.get");
                            // getData has already read sourceIds, and clearCounts had set it to
                            // empty, so this line does not change the request.
                            sourceIds = "";
                            break;
                        case 1:
                            clearCounts();
                            req = "newsfeed.getRecommended";
                            sourceIds = "";
                            getData(true, "newsfeed.getRecommended");
                            break;
                        case 2:
                            clearCounts();
                            req = "newsfeed.get";
                            // Set before getData so the request sends "groups" as source_ids.
                            sourceIds = "groups";
                            getData(true, "newsfeed.get");
                            break;
                        default:
                            // For the custom lists, the loop below fetches only when the item id
                            // is i + 3 for some list index i.
                            sourceIds = "";
                            for (int i = 0; i < ids.size(); i++) {
                                if (item.getItemId() == i + 3) {
                                    clearCounts();
                                    req = "newsfeed.get";
                                    sourceIds = ids.get(i);
                                    getData(true, "newsfeed.get");
                                }
                            }
                            if (item.getItemId() == ids.size() + 3) {
                                // Friends are loaded first, and the feed request follows inside
                                // the callback. The ids array text has its brackets removed to
                                // give a comma list.
                                VKRequest request = new VKRequest("friends.get", VKParameters.from());
                                request.executeWithListener(new VKRequest.VKRequestListener() {
                                    @Override
                                    public void onComplete(VKResponse response) {
                                        try {
                                            String items = response.json.getJSONObject("response").getString("items");
                                            items = items.substring(1, items.length() - 1);
                                            clearCounts();
                                            req = "newsfeed.get";
                                            sourceIds = items;
                                            getData(true, "newsfeed.get");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (item.getItemId() == ids.size() + 4) {
                                // Joins the favourite users' ids with commas, for example 5 and 7
                                // give "5,7", and requests their posts once the list arrives.
                                VKRequest request = new VKRequest("fave.getUsers", VKParameters.from());
                                request.executeWithListener(new VKRequest.VKRequestListener() {
                                    @Override
                                    public void onComplete(VKResponse response) {
                                        try {
                                            String faveIds = "";
                                            JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                                            for (int i = 0; i < items.length(); i++) {
                                                faveIds += items.getJSONObject(i).getString("id");
                                                if (i < items.length() - 1) {
                                                    faveIds += ",";
                                                }
                                            }
                                            clearCounts();
                                            req = "newsfeed.get";
                                            sourceIds = faveIds;
                                            getData(true, "newsfeed.get");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                    }
                    // Returning true marks the click as handled.
                    return true;
                });
                popup.show();
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }
}
