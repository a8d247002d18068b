/*
 * Shows one user's profile page: a header photo, online status, an options menu and the user's
 * wall as a paged feed. onCreate reads the owner id from the launching intent and calls
 * getUserData. Its response fills the shared user object, attaches the page photos, picks the wall
 * filter, then runs setMenuItems and initAdapter. initAdapter builds the list and calls
 * getData(0), which requests 20 wall posts at an offset and either replaces (offset 0) or appends
 * the adapter's cards, advancing nextOffset for the scroll listener. Pull-to-refresh, tab changes
 * and returns from other screens restart at offset 0, and isActive decides whether arriving pages
 * are applied.
 */
package com.app.vfeed.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.model.Photo;
import com.app.vfeed.model.User;
import com.app.vfeed.section.newsFeed.NewsFeedAdapter;
import com.app.vfeed.section.newsFeed.gif.GifHelper;
import com.app.vfeed.section.newsFeed.gif.GifScroll;
import com.app.vfeed.section.newsFeed.gif.VisibilityCalculator;
import com.app.vfeed.utils.CropImage;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.ParseData;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.Variables;
import com.app.vfeed.viewer.InitImage;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPageActivity extends SlideMenuActivity {
    private RecyclerView cardview;
    private User user = new User();
    private NewsFeedAdapter mAdapter;
    private VisibilityCalculator visibilityCalculator;
    /**
     * Non-null once setMainImage has started loading the header picture; later getData calls then
     * skip it. Code that needs a new header sets it back to null first.
     */
    private CropImage cropImage;
    /**
     * The card list handed to GifScroll; after setData or addData it points at the adapter's own
     * list, so it stays null until the first page is shown.
     */
    private ArrayList<FeedCard> visibilityFeedCards;
    /**
     * isActive is true between onResume and onStop; wall pages that arrive while it is false are
     * dropped without touching the adapter or nextOffset.
     */
    private boolean gifAutoPlay, isActive;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * ownerFilter is sent as the wall.get filter: "all" by default, "owner" from the second tab,
     * or the user's wall_default value.
     */
    private String ownerId, ownerFilter;
    /**
     * Kept from onCreateOptionsMenu and null before that; setMenuItems changes items only when it
     * is set.
     */
    private Menu menu;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Offset of the next wall page. It stays 0 until the first page arrives and then is always the
     * last requested offset plus 20.
     */
    private int nextOffset;

    /**
     * These values serve both as item ids and as positions for menu.getItem(index). That only
     * matches because onCreateOptionsMenu adds items in the order 0, 1, 2, 3; adding one elsewhere
     * in that sequence would make the index lookups hit the wrong item.
     */
    private final int MENU_ITEM_ADD_TO_FAVORITE = 0;
    private final int MENU_ITEM_COPY_LINK = 1;
    private final int MENU_ITEM_OPEN_URL = 2;
    private final int MENU_ITEM_BAN = 3;
    private final int MENU_ITEM_EDIT_PROFILE = 4;

    @BindView(R.id.main_collapsing) CollapsingToolbarLayout collapsingToolbar;

    /**
     * Sets up the window and toolbar, starts the user request and wires pull-to-refresh. The feed
     * list itself is built later, in initAdapter, once the user data has arrived.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page);
        ButterKnife.bind(this);
        // A single space keeps the collapsing header without a title until getData writes the
        // user's name.
        collapsingToolbar.setTitle(" ");
        gifAutoPlay = GifHelper.getAutoPlayGif();//get setting user (autoplay gif)

        // From Lollipop the status bar is tinted. Below it the app bar height is set from 230 dp
        // converted to pixels for the current screen density instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blackAlpha));
        } else {
            int dp = new PxToDp().dpToPx(DisplayMetrics.getContext(), 230);
            findViewById(R.id.main_appbar).getLayoutParams().height = dp;
        }

        //slide menu
        initSlideMenu(R.color.transparent,R.color.transparent);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The id of the page owner comes only from the "ownerId" intent extra; it is reused for
        // every user and wall request in this screen.
        ownerId = getIntent().getStringExtra("ownerId");//id user
        ownerFilter = "all";
        // The progress bar stays visible until getUserData either receives a user or reports an
        // error.
        showProgressBar();
        getUserData(ownerId);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // On KitKat and later the refresh spinner is offset to 600 so it can travel below the
        // collapsing header.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mSwipeRefreshLayout.setProgressViewOffset(false, 0, 600);
        /** swipe refresh animate */
        mSwipeRefreshLayout.setOnRefreshListener(() -> getData(0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll listener closes the floating button while scrolling down, so it is reopened
        // whenever the screen pauses.
        animateOpenFab();
    }

    /**
     * get user data
     * */
    public void getUserData(String userId) {
        // Requests the profile through the server-side method execute.users_GetPageById and copies
        // the result into the shared user field. Only when parsing gives a non-null user does it
        // go on to the online status, page photos, wall filter, menu items and a fresh adapter; a
        // null user leaves the progress bar showing.
        String[] param = {"user_ids", userId, "fields", "crop_photo, photo_max_orig, online, status, city, occupation, counters, about, can_write_private_message,"
                + " can_send_friend_request, can_post, wall_default, friend_status, followers_count, is_hidden_from_feed, blacklisted, is_favorite, last_seen"};

        new GetDataFromVK().setReqParam("execute.users_GetPageById", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                JSONObject mJson;
                JSONArray array;
                ArrayList<String> urlsPhoto, idsPhoto, ownerIdsPhoto, textPhoto, albumIdPhoto;
                ParseData parseData = new ParseData(UserPageActivity.this, response);

                user = parseData.getUserDataPage();
                if (user != null) {
                    user.setIsgroup(false);

                    setOnlineStatus(user.isOffline(), user.getOnlineMobile(), user.getLastSeen());

                    //get user photos
                    try {
                        // Page photos are read straight from response.page_photos; a missing
                        // object or a field error lands in the catch, which still sets the
                        // fragment manager so the page can be drawn without photos.
                        mJson = response.json.getJSONObject("response").getJSONObject("page_photos");

                        array = mJson.getJSONArray("items");
                        urlsPhoto = new ArrayList<String>(array.length());
                        idsPhoto = new ArrayList<String>(array.length());
                        ownerIdsPhoto = new ArrayList<String>(array.length());
                        textPhoto = new ArrayList<String>(array.length());
                        albumIdPhoto = new ArrayList<String>(array.length());

                        // Each of the five lists gets a value only when that item has the field,
                        // so they can end up with different lengths. The URL prefers photo_807,
                        // falls back to photo_604, and adds nothing when both are null.
                        for (int i = 0; i < array.length(); i++) {
                            if (!array.getJSONObject(i).isNull("photo_807"))
                                urlsPhoto.add(array.getJSONObject(i).getString("photo_807"));
                            else if (!array.getJSONObject(i).isNull("photo_604"))
                                urlsPhoto.add(array.getJSONObject(i).getString("photo_604"));

                            if (!array.getJSONObject(i).isNull("id"))
                                idsPhoto.add(array.getJSONObject(i).getString("id"));

                            if (!array.getJSONObject(i).isNull("owner_id"))
                                ownerIdsPhoto.add(array.getJSONObject(i).getString("owner_id"));

                            if (!array.getJSONObject(i).isNull("text"))
                                textPhoto.add(array.getJSONObject(i).getString("text"));

                            if (!array.getJSONObject(i).isNull("album_id"))
                                albumIdPhoto.add(array.getJSONObject(i).getString("album_id"));
                        }


                        // With an empty items array the photo lists and count are left unset on
                        // the user, and only the fragment manager is passed on.
                        if (array.length() == 0) {
                            user.setFragmentManager(getSupportFragmentManager());
                        } else {
                            user.setUrlsPhoto(urlsPhoto);
                            user.setIdsPhoto(idsPhoto);
                            user.setOwnerIdsPhoto(ownerIdsPhoto);
                            user.setTextPhoto(textPhoto);
                            user.setPhotoAlbumId(albumIdPhoto);
                            user.setPhotoCount(mJson.getString("count"));
                            user.setFragmentManager(getSupportFragmentManager());
                        }
                    } catch (JSONException e) {
                        user.setFragmentManager(getSupportFragmentManager());
                        e.printStackTrace();
                    }

                    // A wall_default other than "all" (for example "owner") starts the wall on the
                    // second tab. ownerFilter takes that value, so the first getData already uses
                    // the user's own filter.
                    if (user.getWall_default() != null) {
                        ownerFilter = user.getWall_default();
                        if (!ownerFilter.equals("all"))
                            user.setCurrentItemViewPager(1);
                    }

                    // These run only after the user is filled in, because both read the user: the
                    // menu uses its id and flags, and the adapter is built around it.
                    setMenuItems();
                    initAdapter();
                    hideProgressBar();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // On failure only the progress bar is hidden; no list is built and no retry is
                // made.
                System.out.println(error);
                hideProgressBar();
            }
        });
    }


    /**
     * Builds a new layout manager, adapter and visibility calculator around the current user and
     * starts the first wall page. It runs again after each successful getUserData, which is why
     * the previous scroll listener is removed before a new one is added; otherwise each reload
     * would stack another onLoadMore.
     */
    public void initAdapter() {
        mLayoutManager = new LinearLayoutManager(this);

        cardview = (RecyclerView) findViewById(R.id.recyclerView);
        cardview.setLayoutManager(mLayoutManager);
        cardview.setHasFixedSize(true);
        cardview.setNestedScrollingEnabled(true);

        if (DisplayMetrics.isNightMode()) {
            cardview.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_separator));
        }

        mAdapter = new NewsFeedAdapter(user, true, false, mLayoutManager);
        visibilityCalculator = new VisibilityCalculator(mAdapter, cardview);
        cardview.setAdapter(mAdapter);
        // The adapter's new-post action opens its intent for a result under NEW_POST_RESULT, and
        // onActivityResult reloads the wall when that screen reports back.
        mAdapter.sendNewPostListener(intent -> startActivityForResult(intent, Variables.NEW_POST_RESULT));


        /** Окончание ленты */
        if (scrollListener != null)
            cardview.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Pages are 20 posts, so no further page is requested until the first page has
                // arrived. The number of posts already requested is passed as the offset.
                if (nextOffset > 0)
                    getData(nextOffset);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //init gif play in scroll
                if (gifAutoPlay) {
                    // GIF playback is evaluated only once scrolling stops, and only when the
                    // autoplay setting is on.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Downward movement (dy > 0) hides the floating button; any other movement,
                // including dy 0, shows it.
                if (dy > 0)
                    animateCloseFab();
                else
                    animateOpenFab();
            }
        };
        cardview.addOnScrollListener(scrollListener);

        // Tab 0 shows all posts and tab 1 only the owner's. Each case reloads from offset 0 only
        // when the filter or pager position is not already on that tab. For example, with
        // wall_default "owner" the state starts at "owner" and 1, so choosing tab 0 sets "all",
        // position 0 and calls getData(0).
        mAdapter.OnViewPageChangeListener(position -> {
            switch (position) {
                case 0:
                    if (!ownerFilter.equals("all") && user.getCurrentItemViewPager() != 0) {
                        ownerFilter = "all";
                        user.setCurrentItemViewPager(0);
                        getData(0);
                    }
                    break;
                case 1:
                    if (ownerFilter.equals("owner") || user.getCurrentItemViewPager() == 1)
                        break;
                    ownerFilter = "owner";
                    user.setCurrentItemViewPager(1);
                    getData(0);
                    break;
            }
        });

        getData(0);
    }

    /**
     * get wall posts
     * @param offset offset of posts on the wall
     * */
    public void getData(final int offset) {
        // The header image and title are reapplied on every page request. setMainImage does
        // nothing while cropImage is already set, so in practice only the first call loads the
        // picture.
        setMainImage(user.getPhoto200(), user.getPagePhotos());
        collapsingToolbar.setTitle(user.getFirstName() + " " + user.getLastName());

        // wall.get is asked for 20 posts from the given offset, with extended set to 1 and the
        // current ownerFilter. Paging assumes this same count of 20 when it advances nextOffset.
        VKRequest request = new VKRequest("wall.get", VKParameters.from(
                "owner_id", ownerId,
                "count", "20",
                "offset", offset,
                "extended", "1",
                "filter", ownerFilter));

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                ParseData parseData = new ParseData(getApplicationContext(), response);
                parseData.getFeed("", new ParseData.GetNewsFeedListener() {
                    @Override
                    public void getFeedCard(final ArrayList<FeedCard> _feedCard, final String _endTime, final String _startFrom) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (isActive) {
                            // Example: a response for offset 20 sets nextOffset to 40 and appends
                            // its cards, while offset 0 sets nextOffset to 20 and replaces the
                            // list.
                            nextOffset = offset + 20;
                            if (offset == 0) {
                                setData(_feedCard);
                            } else {
                                addData(_feedCard);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // A parse error only stops the refresh spinner; nextOffset and the adapter
                        // keep their previous state.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                // Nothing is retried once the activity is finishing. When the error text contains
                // "code: 6", the same offset is requested again after 1000 ms, and the listener's
                // default onError still runs.
                if (!isFinishing()) {
                    // retry after a delay on error code 6
                    if (error.toString().contains("code: 6"))
                        new Handler().postDelayed(() -> getData(offset),1000);

                    super.onError(error);
                }
            }
        });
    }

    /** set feed data to adapter  */
    private void setData(ArrayList<FeedCard> feedCards) {
        // Replaces the adapter's cards and then takes the adapter's own list as the GIF visibility
        // source. When the adapter does not exist yet, the cards are dropped.
        if (mAdapter != null) {
            mAdapter.setData(feedCards);
            visibilityFeedCards = mAdapter.getFeedCards();
        }
    }

    /** append feed data to adapter
     * @param feedCards ArrayList<FeedCard> */
    private void addData(ArrayList<FeedCard> feedCards) {
        // The new page is stored first so visibilityFeedCards is not left stale when there is no
        // adapter. When there is an adapter, the reference is replaced by its full, appended list.
        visibilityFeedCards = feedCards;
        if (mAdapter != null) {
            mAdapter.addData(feedCards);
            visibilityFeedCards = mAdapter.getFeedCards();
        }
    }

    /** set main user picture (pic) */
    private void setMainImage(final String url, ArrayList<Photo> photos) {
        // Builds the header once from the user's crop coordinates. The callback puts the bitmap
        // into the pic view and makes a tap open the page photos in the viewer at index 0. When
        // photos is null, tapping does nothing.
        if (cropImage == null) {
            cropImage = new CropImage(url, user.getCropX(), user.getCropY(), user.getCropX2(), user.getCropY2(), bitmap -> {
                ImageView imageView = (ImageView) findViewById(R.id.pic);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(v-> {
                    if (photos != null) {
                        ArrayList<String> urls = new ArrayList<>();
                        ArrayList<String> texts = new ArrayList<>();
                        ArrayList<String> owners = new ArrayList<>();
                        ArrayList<String> photoIds = new ArrayList<>();
                        ArrayList<String> albumIds = new ArrayList<>();
                        for (Photo photo : photos) {
                            urls.add(photo.getUrl());
                            texts.add(photo.getText());
                            owners.add(photo.getOwnerId());
                            photoIds.add(photo.getId());
                            albumIds.add(photo.getAlbumId());
                        }
                        // initImage is given a new ImageView that is never added to the layout,
                        // and performClick is then called on it right after.
                        ImageView im = new ImageView(UserPageActivity.this);
                        new InitImage().initImage(im, urls, 0, texts, owners, photoIds,
                                albumIds, 0, 0, false, (delPosition -> {
                                    // When the photo at position 0 is deleted and at least one
                                    // more exists, the second URL is stored as both ownerPhoto and
                                    // cropPhoto. cropImage is cleared so the header is built
                                    // again, then the account data and the user page are reloaded.
                                    if (delPosition == 0 && urls.size() > 1) {
                                        cropImage = null;
                                        SharedHelper.set("ownerPhoto", urls.get(1));
                                        SharedHelper.set("cropPhoto", urls.get(1));

                                        setAccountData();

                                        showProgressBar();
                                        getUserData(ownerId);
                                    }
                                }));
                        im.performClick();
                    }
                });
            });
        }
    }

    /**
     * The favorite and ban items are added with empty titles; setMenuItems gives them titles and
     * actions once the user has loaded, or removes the ban item on the account's own page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ITEM_ADD_TO_FAVORITE, 0, "");

        menu.add(0, MENU_ITEM_COPY_LINK, 0, "Копировать ссылку");
        menu.getItem(MENU_ITEM_COPY_LINK).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text and the browser address are both built from the profile address
                // prefix plus user.getId(), so they read the user field at click time.
                ClipData clip = ClipData.newPlainText("", "https://vk.com/id" + user.getId());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Скопироавно в буфер обмена", Toast.LENGTH_SHORT).show();
                // Returning false leaves the click unconsumed, so the normal options-item handling
                // still runs after this listener.
                return false;
            }
        });

        menu.add(0, MENU_ITEM_OPEN_URL, 0, "Открыть в браузере");
        menu.getItem(MENU_ITEM_OPEN_URL).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/id" + user.getId()));
                startActivity(browserIntent);
                return false;
            }
        });

        menu.add(0, MENU_ITEM_BAN, 0, "");
        addMenuView(menu);

        this.menu = menu;
        return true;
    }

    /** set an action view with red background for each menu item  */
    private void addMenuView(Menu menu) {
        // Gives every item present at this point (four, when called from onCreateOptionsMenu) its
        // own inflated item_simple_textview as an action view with a red background.
        for (int i = 0; i < menu.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_simple_textview,null);
            menu.getItem(i).setActionView(view);
            view = menu.getItem(i).getActionView();
            view.setBackgroundColor(getResources().getColor(R.color.red));
            menu.getItem(i).setActionView(view);
        }
    }

    /**
     * Sets isActive before anything else so that wall pages arriving from now on are applied. If
     * cards are already shown and GIF autoplay is on, the GIF visibility check is run again for
     * the current scroll position.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (visibilityFeedCards != null && visibilityFeedCards.size() > 0) {
            if (gifAutoPlay)
                new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
        }
    }

    /**
     * Clearing isActive here means later wall responses only stop the refresh spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    /** set online status  */
    private void setOnlineStatus(boolean isOffline, String mobile, long lastSeen) {
        // An online user shows "online". An offline one shows "offline" when lastSeen is 0, or a
        // last-seen text formatted by TimeFormatter otherwise. The phone marker is visible only
        // when mobile equals "1", and null counts as not mobile.
        if (!isOffline)
            ((TextView) findViewById(R.id.online_status)).setText("online");
        else {
            if (lastSeen == 0)
                ((TextView) findViewById(R.id.online_status)).setText("offline");
            else
                ((TextView) findViewById(R.id.online_status)).setText("был в сети " + new TimeFormatter(lastSeen).getTimeStringFeed());
        }

        if (mobile != null && mobile.equals("1"))
            findViewById(R.id.phone_online).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.phone_online).setVisibility(View.GONE);
    }

    /**
     * set menu item favorite, black list
     *
     * */

    private void setMenuItems() {
        // The favorite item's title and action follow user.isFavorite(). Each successful server
        // call flips the local flag and calls this method again, which swaps the title and
        // listener. On the account's own page, where the id matches the stored ownerId, the ban
        // item is removed instead. Failed calls change nothing.
        final String[] param = {"user_id", user.getId()};
        if (user.isFavorite() && menu != null) {
            menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setTitle("Убрать из закладок");
            menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    new GetDataFromVK().setReqParam("fave.removeUser", param, new GetDataFromVK.GetResponseInterface() {
                        @Override
                        public void getResponseVK(VKResponse response) {
                            Toast.makeText(getApplicationContext(), "Удалено из закладок", Toast.LENGTH_SHORT).show();
                            user.setFavorite(false);
                            setMenuItems();
                        }

                        @Override
                        public void onErrorResponse(String error) {

                        }
                    });
                    return false;
                }
            });
        } else if (menu != null) {
            menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setTitle("Добавить в закладки");
            menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    new GetDataFromVK().setReqParam("fave.addUser", param, new GetDataFromVK.GetResponseInterface() {
                        @Override
                        public void getResponseVK(VKResponse response) {
                            Toast.makeText(getApplicationContext(), "Добавлено в закладки", Toast.LENGTH_SHORT).show();
                            user.setFavorite(true);
                            setMenuItems();
                        }

                        @Override
                        public void onErrorResponse(String error) {}
                    });
                    return false;
                }
            });
        }

        // An empty stored ownerId is used as the default, so a missing value never matches the
        // user's id and the ban item stays.
        if (!user.getId().equals(SharedHelper.getString("ownerId", ""))) {
            if (user.isBlacklisted()) {
                if (menu != null && menu.getItem(MENU_ITEM_BAN) != null) {
                    menu.getItem(MENU_ITEM_BAN).setTitle("Разблокировать");
                    menu.getItem(MENU_ITEM_BAN).setOnMenuItemClickListener(menuItem -> {
                        new GetDataFromVK().setReqParam("account.unbanUser", param, new GetDataFromVK.GetResponseInterface() {
                            @Override
                            public void getResponseVK(VKResponse response) {
                                Toast.makeText(getApplicationContext(), "Разблокирован", Toast.LENGTH_SHORT).show();
                                user.setBlacklisted(false);
                                setMenuItems();
                            }

                            @Override
                            public void onErrorResponse(String error) {}
                        });
                        return false;
                    });
                }
            } else {
                if (menu != null) {
                    menu.getItem(MENU_ITEM_BAN).setTitle("Заблокировать");
                    menu.getItem(MENU_ITEM_BAN).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            new GetDataFromVK().setReqParam("account.banUser", param, new GetDataFromVK.GetResponseInterface() {
                                @Override
                                public void getResponseVK(VKResponse response) {
                                    Toast.makeText(getApplicationContext(), "Заблокирован", Toast.LENGTH_SHORT).show();
                                    user.setBlacklisted(true);
                                    setMenuItems();
                                }

                                @Override
                                public void onErrorResponse(String error) {}
                            });
                            return false;
                        }
                    });
                }
            }
        } else {
            if (menu != null) {
                menu.removeItem(MENU_ITEM_BAN);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NEW_POST_RESULT (999) is the request code of the new-post screen. Result NEW_POST_RESULT
        // reloads the wall. Result NEW_USER_PAGE_RESULT reloads the user, the header image and the
        // account data.
        if (requestCode == Variables.NEW_POST_RESULT && resultCode == Variables.NEW_POST_RESULT) {
            getData(0);
        } else if (requestCode == 999 && resultCode == Variables.NEW_USER_PAGE_RESULT) {
            cropImage = null;
            getUserData(ownerId);
            setAccountData();
        }
        // The base class receives every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shown when the screen opens and before a user reload, and hidden only by hideProgressBar.
     */
    private void showProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Called after a user with data arrives and after a failed user request.
     */
    private void hideProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

}
