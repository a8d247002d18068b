/*
 * Shows one group's page: it fetches the group with groups.getById, then builds the post list,
 * header images and menu from the result, and loads wall posts with wall.get in pages of 20.
 * onCreate starts getGroupData, whose success replaces user, may offer the join dialog, then runs
 * setMenuItems and initAdapter; initAdapter in turn calls setMainImage and the first getData(0).
 * Shared state ties the calls together: user, ownerFilter (changed by the adapter's pager and sent
 * with every wall.get), the stored menu, and visibilityFeedCards, which mirrors the adapter's list
 * for GIF autoplay.
 */
package com.app.vfeed.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.model.User;
import com.app.vfeed.section.newsFeed.NewsFeedAdapter;
import com.app.vfeed.section.newsFeed.gif.GifHelper;
import com.app.vfeed.section.newsFeed.gif.GifScroll;
import com.app.vfeed.section.newsFeed.gif.VisibilityCalculator;
import com.app.vfeed.utils.BlurRenderScript;
import com.app.vfeed.utils.CropBitmapCircle;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetBitmapFromUrl;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.ParseData;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.Variables;
import com.app.vfeed.viewer.InitImage;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONException;

public class GroupPageActivity extends SlideMenuActivity {
    private NewsFeedAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean gifAutoPlay;
    private VisibilityCalculator visibilityCalculator;
    /**
     * Copy of the adapter's current card list, refreshed after every set or add; it stays null
     * until the first page arrives, which onResume checks before starting GifScroll.
     */
    private ArrayList<FeedCard> visibilityFeedCards;
    /**
     * Taken from the intent; passed whole as owner_id to wall.get, but with its first character
     * dropped wherever a group_id is needed, so an ownerId of "-42" becomes "42".
     */
    private String ownerId;
    /**
     * Either "all" or "owner"; sent as the wall.get filter and switched by the adapter's page
     * listener.
     */
    private String ownerFilter;
    /**
     * Empty placeholder until the groups.getById response replaces the whole object.
     */
    private User user = new User();
    LinearLayoutManager mLayoutManager;
    private FloatingActionButton fab;
    @BindView(R.id.collapsing)
    CollapsingToolbarLayout collapsingToolbar;
    private  RecyclerView cardview;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Null until onCreateOptionsMenu runs; setMenuItems does nothing while it is null.
     */
    private Menu menu;
    /**
     * These ids double as positions in menu.getItem, which holds only because onCreateOptionsMenu
     * adds the items in this order.
     */
    private final int MENU_ITEM_ADD_TO_FAVORITE =   0;
    private final int MENU_ITEM_COPY_LINK =   1;
    private final int MENU_ITEM_OPEN_URL  = 2;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_page);

        ButterKnife.bind(this);
        // Blank for now; the group name is set in initAdapter on Lollipop and above.
        collapsingToolbar.setTitle(" ");
        gifAutoPlay = GifHelper.getAutoPlayGif();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blackAlpha));
        }else{
            // Below Lollipop the app bar is fixed at 130dp and the fab's top margin at 90dp, where
            // the status-bar colouring used above is not available.
            int dp130dp = new PxToDp().dpToPx(DisplayMetrics.getContext(),130);
            int dp90dp = new PxToDp().dpToPx(DisplayMetrics.getContext(),90);
            findViewById(R.id.appbar).getLayoutParams().height = dp130dp;
            ViewGroup.LayoutParams params  = findViewById(R.id.fab).getLayoutParams();
            // Only margin layout params have a topMargin; any other parent type keeps its default
            // placement.
            if(params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = dp90dp;
            }
        }
        initSlideMenu(R.color.transparent, R.color.transparent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        // The extra must be present and non-empty, since substring(1) on the next calls would
        // throw otherwise.
        ownerId = getIntent().getStringExtra("ownerId");
        ownerFilter = "all";
        // Stays visible until getGroupData succeeds or fails and hides it.
        showProgressBar();
        getGroupData(ownerId.substring(1));



    }
    @Override
    protected void onPause() {
        super.onPause();
        // Brings the fab back, so it is not left hidden by a downward scroll when the page
        // returns.
        animateOpenFab();
    }

    @Override
    protected void onResume() {
        super.onResume();

        active = true;
        // Restarts GIF playback for visible cards only when autoplay is on and at least one card
        // has loaded.
        if (visibilityFeedCards != null && visibilityFeedCards.size() > 0 && gifAutoPlay) {
            new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        active = false;
    }
    /**
     * Runs after every successful group response, including the reload after joining, so each call
     * builds a fresh adapter and must keep listeners from stacking.
     */
    private void initAdapter(){
        mLayoutManager = new LinearLayoutManager(this);
        cardview = (RecyclerView) findViewById(R.id.recyclerView);
        cardview.setLayoutManager(mLayoutManager);
        cardview.setHasFixedSize(true);
        cardview.setNestedScrollingEnabled(true);
        if(DisplayMetrics.isNightMode()){
            cardview.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(),R.color.night_mode_separator));
        }



        mAdapter = new NewsFeedAdapter(user, true, false, mLayoutManager);
        // The calculator needs both adapter and list, so it is rebuilt whenever the adapter is.
        visibilityCalculator = new VisibilityCalculator(mAdapter, cardview);

        // New-post screens launched from the adapter return through onActivityResult with this
        // request code.
        mAdapter.sendNewPostListener(intent -> startActivityForResult(intent, Variables.NEW_POST_RESULT));

        cardview.setAdapter(mAdapter);
        // Position 0 selects "all" and 1 selects "owner"; choosing the page already selected
        // returns without reloading, while any other position leaves the filter unchanged and
        // still reloads from offset 0.
        mAdapter.OnViewPageChangeListener(position -> {
            switch (position) {
                case 0:
                    if(user.getCurrentItemViewPager() != 0){
                        ownerFilter = "all";
                        user.setCurrentItemViewPager(0);
                    }else return;
                    break;
                case 1:
                    if(user.getCurrentItemViewPager() != 1){
                        ownerFilter = "owner";
                        user.setCurrentItemViewPager(1);
                    }else return;
                    break;
            }
            getData(0);

        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            collapsingToolbar.setTitle(user.getFirstName() + " " + user.getLastName());
        }
        // Must come after user is replaced, since it reads the cover and avatar from it.
        setMainImage(user.getPhoto200());


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        //set up circle progress bar start height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, 600);
        }
        // Pull-to-refresh always reloads from the top, replacing the list.
        mSwipeRefreshLayout.setOnRefreshListener(() -> getData(0));
        getData(0);
        // Removing the old listener keeps a rebuilt adapter from getting two paging listeners that
        // would each request the same page.
        if (scrollListener != null) {
            cardview.removeOnScrollListener(scrollListener);
        }
        cardview.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Nothing is fetched while the list holds 21 items or fewer; otherwise the offset
                // is the count minus 2, so 42 items request offset 40.
                if (totalItemsCount > 21) {
                    getData(totalItemsCount - 2);
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // GIF visibility is recomputed only once scrolling stops, not on every frame.
                if (gifAutoPlay && newState == RecyclerView.SCROLL_STATE_IDLE){
                    new GifScroll(mLayoutManager, visibilityFeedCards, visibilityCalculator);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Scrolling down hides the fab; scrolling up or a zero vertical delta shows it.
                if (dy > 0) {
                    // Scroll Down
                    animateCloseFab();
                } else{
                    animateOpenFab();
                }

            }
        });
    }
    /**
     * Offset 0 replaces the list; the copy is taken back from the adapter so GifScroll works on
     * what is actually displayed.
     */
    private void setData(ArrayList<FeedCard> feedCards){
        mAdapter.setData(feedCards);
        visibilityFeedCards = mAdapter.getFeedCards();
    }
    /**
     * Appends a later page to the list shown so far.
     */
    private void addData(ArrayList<FeedCard> feedCards){
        mAdapter.addData(feedCards);
        visibilityFeedCards = mAdapter.getFeedCards();
    }
    /**
     * Fetches the group with membership, cover, counters and posting fields; success rebuilds the
     * page from it, failure only hides the progress bar and leaves the list empty.
     */
    public void getGroupData(String groupId){
        String vkRequestMethod = "groups.getById";

        String fields = "member_status,description,photo_max,cover,members_count,counters,status,links,city,start_date,can_post";

        String[] param = {"group_id", groupId, "extended", "1","fields", fields};
        new GetDataFromVK().setReqParam(vkRequestMethod, param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                user = new ParseData(GroupPageActivity.this,response).getGroupDataPage();
                user.setFragmentManager(getSupportFragmentManager());

                try {
                    // The join dialog appears only when the response is non-empty, is_member is
                    // present and equals 0, and the caller set vFeedJoinCheck in the intent.
                    if(response.json.getJSONArray("response").length() > 0  && !response.json.getJSONArray("response").getJSONObject(0).isNull("is_member")
                                    && response.json.getJSONArray("response").getJSONObject(0).getInt("is_member") == 0
                            && getIntent().getBooleanExtra("vFeedJoinCheck",false)){
                        showDialogJoinGrup();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs before initAdapter and needs the parsed user id to be non-null, because it
                // takes a substring of it.
                setMenuItems();
                initAdapter();
                hideProgressBar();
            }

            @Override
            public void onErrorResponse(String error) {
                System.out.println(error);
                hideProgressBar();
            }
        });


    }
    /**
     * Reuses a shared dialog layout: the message-repost button is hidden and the wall-repost view
     * carries the message text.
     */
    private void showDialogJoinGrup(){

        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.alert_dialog_view, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setCancelable(true);


        AlertDialog alert = alertDialogBuilder.create();
        ((TextView)promptsView.findViewById(R.id.title_alert)).setText("Новости VFeed");
        ((TextView)promptsView.findViewById(R.id.button_ok_alert)).setText("Подписаться");
        promptsView.findViewById(R.id.button_repost_in_message).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_cancel_alert).setVisibility(View.VISIBLE);
        promptsView.findViewById(R.id.button_ok_alert).setVisibility(View.VISIBLE);
        ((TextView)promptsView.findViewById(R.id.button_repost_in_wall)).setText(
                "Чтобы не пропускать информацию о новых функциях и исправлениях подпишитесь на новости! \n\nМы не часто выкладываем новости и только по делу!) \n\nТакже рады будем вашим комментариям и пожеланиям!");
        // Cancel only closes the dialog; OK starts the join request first, then closes it.
        promptsView.findViewById(R.id.button_cancel_alert).setOnClickListener(v -> {
            alert.cancel();
        });
        promptsView.findViewById(R.id.button_ok_alert).setOnClickListener(v -> {
            joinVFeed();
            alert.cancel();
        });

        // The response can arrive after the user has left, and a dialog cannot be shown for a
        // finishing activity.
        if(!isFinishing()) {
            alert.show();
        }

    }
    /**
     * Joins the group given by ownerId without its first character; on success it shows a toast
     * and reloads the group, which rebuilds the menu and the list.
     */
    private void joinVFeed(){
        VKRequest request = new VKRequest("groups.join", VKParameters.from("group_id", ownerId.substring(1)));
        request.executeWithListener(new VKRequest.VKRequestListener() {

            @Override
            public void onComplete(VKResponse response) {
                Toast.makeText(getApplicationContext(),"Вы подписаны", Toast.LENGTH_SHORT).show();
                getGroupData(ownerId.substring(1));
            }

            @Override
            public void onError(VKError error) {
                if(!isFinishing()) {
                    // An error whose text contains "code: 6" is retried after 1000 ms, with no
                    // limit on attempts while the activity is not finishing.
                    if(error.toString().contains("code: 6")){
                        new Handler().postDelayed(() -> {
                            joinVFeed();
                        },1000 );
                    }
                    super.onError(error);
                }
            }
        });
    }
    /**
     * Requests 20 posts from the given offset with the current filter; offset 0 replaces the list
     * and any other offset appends to it.
     */
    private void getData(int offset){
        VKRequest vkRequest = new VKRequest("wall.get", VKParameters.from("owner_id", ownerId, "count", "20", "offset", offset, "extended", "1", "filter", ownerFilter));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

                // Stops the pull-to-refresh spinner on every successful response, whatever the
                // offset.
                mSwipeRefreshLayout.setRefreshing(false);
                ParseData parseData = new ParseData(GroupPageActivity.this.getApplicationContext(),response);
                parseData.getFeed("", new ParseData.GetNewsFeedListener() {
                    @Override
                    public void getFeedCard(ArrayList<FeedCard> _feedCard, String _endTime, String _startFrom) {
                        // Results arriving after the activity began finishing are dropped.
                        if(!isFinishing()) {
                            if(offset == 0){
                                setData(_feedCard);
                            }else{
                                addData(_feedCard);
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            @Override
            public void onError(VKError error) {
                if(!isFinishing()) {
                    // Same delayed retry as the join request, repeating the same offset.
                    if(error.toString().contains("code: 6")){
                        new Handler().postDelayed(() -> {
                            getData(offset);
                        },1000 );
                    }
                    super.onError(error);
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favourite item starts with an empty title; setMenuItems fills in its title and
        // handler once group data is known.
        menu.add(0,  MENU_ITEM_ADD_TO_FAVORITE, 0, "");
        menu.add(0,  MENU_ITEM_COPY_LINK, 0,  "Копировать ссылку");
        // Index 1 matches MENU_ITEM_COPY_LINK only because items are added in id order.
        menu.getItem(MENU_ITEM_COPY_LINK).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Copies a club link built from the user id minus its first character; nothing
                // happens before the group has loaded.
                if (user != null && user.getId() != null  && !user.getId().isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", "https://vk.com/club" + user.getId().substring(1,user.getId().length()));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(),"Скопироавно в буфер обмена", Toast.LENGTH_SHORT ).show();
                }
                return false;
            }
        });
        menu.add(0,  MENU_ITEM_OPEN_URL, 0, "Открыть в браузере");
        menu.getItem(MENU_ITEM_OPEN_URL).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(user.getId() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/club" + user.getId().substring(1,user.getId().length())));
                    // The browser opens in its own task.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                }
                return false;
            }
        });
        this.menu = menu;

        return true;
    }
    /**
     * Sets the favourite item to add or remove according to user.isFavorite(); after each
     * successful call the flag is flipped and this method runs again, swapping title and handler.
     */
    private void setMenuItems(){
        String[] param = {"group_id", user.getId().substring(1,user.getId().length())};

        // When the group response comes before the menu is created, the favourite item keeps its
        // empty title.
        if(menu != null){
            if(user.isFavorite()){
                menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setTitle("Убрать из закладок");
                menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        new GetDataFromVK().setReqParam("fave.removeGroup", param, new GetDataFromVK.GetResponseInterface() {
                            @Override
                            public void getResponseVK(VKResponse response) {
                                Toast.makeText(getApplicationContext(),"Удалено из закладок", Toast.LENGTH_SHORT ).show();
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
            }else{
                menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setTitle("Добавить в закладки");
                menu.getItem(MENU_ITEM_ADD_TO_FAVORITE).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        new GetDataFromVK().setReqParam("fave.addGroup", param, new GetDataFromVK.GetResponseInterface() {
                            @Override
                            public void getResponseVK(VKResponse response) {
                                Toast.makeText(getApplicationContext(),"Добавлено в закладки", Toast.LENGTH_SHORT ).show();
                                user.setFavorite(true);
                                setMenuItems();
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                System.out.println(error);
                            }
                        });
                        return false;
                    }
                });
            }
        }


    }
    /**
     * The fab shows the avatar cropped to a circle, and the header shows the cover when there is
     * one, otherwise a blurred avatar; tapping either opens the image viewer.
     */
    private void setMainImage(String url){
        new GetBitmapFromUrl(url, new GetBitmapFromUrl.BitmapFromUrlResult(){
            @Override
            public void onResult(Bitmap bitmap) {
                fab.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(bitmap));
            }

            @Override
            public void onError() {

            }
        });
        fab.setOnClickListener(v -> {

            ArrayList<String> urls = new ArrayList<>(1);
            urls.add(url);
            ArrayList<String> texts = new ArrayList<>(1);
            texts.add(null);
            // initImage is given a throwaway view, the single url at index 0 and one null text for
            // each of its four text lists; performClick fires whatever handler it attached.
            ImageView im = new ImageView(this);
            new InitImage().initImage(im,urls,0,texts,texts,texts,texts);
            im.performClick();

        });
        // A cover URL takes precedence; the avatar is blurred into the header only when the cover
        // is null.
        if (user.getCoverUrl() != null) {
            Picasso.with(this)
                    .load(user.getCoverUrl())
                    .into( (ImageView) findViewById(R.id.pic));

            findViewById(R.id.pic).setOnClickListener(v -> {
                ArrayList<String> urls = new ArrayList<>(1);
                urls.add(user.getCoverUrl());
                ArrayList<String> texts = new ArrayList<>(1);
                texts.add(null);
                ImageView im = new ImageView(this);
                new InitImage().initImage(im,urls,0,texts,texts,texts,texts);
                im.performClick();
            });
        }else {
            // With a null avatar URL the header gets neither an image nor a click handler; an
            // empty one still gets the handler but no download.
            if(url != null){
                if(url.length() > 0) {
                    new GetBitmapFromUrl(url, new GetBitmapFromUrl.BitmapFromUrlResult(){
                        @Override
                        public void onResult(Bitmap bitmap) {
                           ((ImageView) findViewById(R.id.pic)).setImageBitmap(new BlurRenderScript().blurRenderScript(GroupPageActivity.this, bitmap));
                        }

                        @Override
                        public void onError() {

                        }
                    });

                }
                findViewById(R.id.pic).setOnClickListener(v -> {
                    ArrayList<String> urls = new ArrayList<>(1);
                    urls.add(url);
                    ArrayList<String> texts = new ArrayList<>(1);
                    texts.add(null);
                    ImageView im = new ImageView(this);
                    new InitImage().initImage(im,urls,0,texts,texts,texts,texts);
                    im.performClick();

                });
            }
        }

        // View.setForeground is only available from API 23, so older devices show the header
        // without the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((ImageView) findViewById(R.id.pic)).setForeground((ContextCompat.getDrawable(this, R.drawable.user_page_foreground)));
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NEW_POST_RESULT is both the request code passed in sendNewPostListener and the result
        // code expected back. Only that pair reloads the wall from the top.
        if(requestCode == Variables.NEW_POST_RESULT && resultCode == Variables.NEW_POST_RESULT)getData(0);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        switch (id) {

            // The toolbar's up arrow closes the page; every other item goes to the parent class.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
    /**
     * Shown from onCreate until the group request finishes, whether it succeeds or fails.
     */
    private void showProgressBar(){
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }
    private void hideProgressBar(){
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
