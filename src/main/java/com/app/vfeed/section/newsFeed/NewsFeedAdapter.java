/*
 * Binds a list of FeedCard objects to a RecyclerView that shows either a plain news feed or a user
 * or community page, where a profile header row and a tab toolbar row sit above the cards. The
 * host supplies cards through setData and addData. onBindViewHolder fills one shared ViewHolder
 * type per row, mapping adapter positions to card indexes by subtracting two on page feeds. Click
 * handlers open other activities, clickVideo loads inline video through a VK API request in post
 * mode, and removeAt and changeItem let each card's menu edit the list. GIF cards play through one
 * player registered in GifHelper; play and releaseVideo stop and release the previous one before
 * starting another.
 */
package com.app.vfeed.section.newsFeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.activity.GifActivity;
import com.app.vfeed.activity.PostActivity;
import com.app.vfeed.activity.info.group.GroupInfoActivity;
import com.app.vfeed.activity.info.user.UserInfoActivity;
import com.app.vfeed.activity.util.DialogChangeStatus;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.comments.SetPostLikes;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.model.User;
import com.app.vfeed.post.NewPostActivity;
import com.app.vfeed.section.communities.GroupsActivity;
import com.app.vfeed.section.communities.members.GroupsMembersActivity;
import com.app.vfeed.section.docs.DocsActivity;
import com.app.vfeed.section.friends.ActivityFriendsAttach;
import com.app.vfeed.section.friends.ActivitySubscribers;
import com.app.vfeed.section.likelist.ActivityLikeList;
import com.app.vfeed.section.messenger.messenger.MessengerActivity;
import com.app.vfeed.section.newsFeed.collage.Collage;
import com.app.vfeed.section.newsFeed.collage.CollageGif;
import com.app.vfeed.section.newsFeed.gif.GifHelper;
import com.app.vfeed.section.newsFeed.user.SetCounters;
import com.app.vfeed.section.newsFeed.user.SetFriendsButton;
import com.app.vfeed.section.newsFeed.user.SetRightMenu;
import com.app.vfeed.section.newsFeed.user.SetUserPhotos;
import com.app.vfeed.section.photo.PhotosActivity;
import com.app.vfeed.section.settings.EditAccountActivity;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.section.video.VideoActivity;
import com.app.vfeed.share_controller.CustomBottomSheetDialogFragment;
import com.app.vfeed.utils.CheckBigNumbers;
import com.app.vfeed.utils.ClickPost;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.ExpandableTextView;
import com.app.vfeed.utils.InitWebViewVideo;
import com.app.vfeed.utils.MySpinnerButton;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.UserLink;
import com.app.vfeed.viewer.InitImage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.my.target.nativeads.NativeAd;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Timed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerListener;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Serves two modes chosen at construction: a feed of cards, optionally preceded by a user or
 * community header, and a single-post view (isPost) where every card is shown in full with inline
 * video and a like list instead of click-through navigation.
 */
public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. Only page feeds produce the header and toolbar
     * kinds; every other row is a card.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_TOOLBAR = 2;
    /**
     * Called with the newly selected tab index of the toolbar row's ViewPager, half a second after
     * the user switches tabs; registered through OnViewPageChangeListener.
     */
    private OnViewPagerChangeListener onViewPagerChangeListener;
    private ArrayList<String> urls;
    /**
     * True only when this is the signed-in owner's own page feed; it suppresses the advert slot at
     * card index 2.
     */
    private boolean ownerPage = false;
    /**
     * Starts as an empty list so getItemCount and binding work before any data arrives; setData
     * swaps in the caller's list object itself.
     */
    private ArrayList<FeedCard> feedCards = new ArrayList<>();
    /**
     * One Map helper reused for every card that gets a full geo map, rather than one per bind.
     */
    private Map map = new Map();
    /**
     * Set to true when a post-mode video is tapped. setDestroyWebView clears it so an API reply
     * that arrives later no longer writes into the WebView.
     */
    private boolean active;
    /**
     * Handed to SetRightMenu for each card's menu; stays null until setCurrentFragment is called.
     */
    private Fragment fragment;
    /**
     * Captured in onAttachedToRecyclerView; playGifItem uses it to find the holder bound at a
     * position and does nothing while it is null.
     */
    private RecyclerView recyclerView;
    /**
     * Receives the prepared NewPostActivity intent from the toolbar row; while it is null, taps on
     * the new-post controls do nothing.
     */
    private ResultNewPostClick resultNewPostClick;
    /**
     * The page owner shown in the header and toolbar rows. Those rows read it without null checks,
     * so a page feed needs a non-null user.
     */
    private User muser;
    private LinearLayoutManager layoutManager;
    /**
     * isUserPageFeed adds the two leading rows and the index offset; isPost switches to
     * single-post rendering; gifAutoPlay is read once from GifHelper in the constructor.
     */
    private boolean isUserPageFeed, isPost, gifAutoPlay;
    /**
     * Written by a click handler just before clickPost, which forwards it as an extra so
     * PostActivity can tell whether the comment button or the card body was tapped.
     */
    private boolean isSetComment;

    /**
     * ownerPage is true only for a page feed whose user id equals the stored "ownerId", for
     * example id "42" with stored "42"; a plain feed never sets it. The GIF autoplay setting is
     * copied here, so a change to it applies to adapters created afterwards.
     */
    public NewsFeedAdapter(User _muser, boolean _isUserPageFeed, boolean _isPost, LinearLayoutManager _layoutManager) {
        muser = _muser;
        if (_isUserPageFeed && muser != null && muser.getId() != null && muser.getId().equals(SharedHelper.getString("ownerId", ""))) {
            ownerPage = true;
        }
        layoutManager = _layoutManager;
        isUserPageFeed = _isUserPageFeed;
        isPost = _isPost;
        gifAutoPlay = GifHelper.getAutoPlayGif();
    }

    /**
     * The fragment is only stored here and is passed to SetRightMenu on each card bind, so it
     * should be set before cards are bound.
     */
    public void setCurrentFragment(Fragment _fragment) {
        fragment = _fragment;
    }

    /**
     * Stops and releases the player currently registered in GifHelper, then clears the
     * registration so the next play call starts from nothing. Does nothing when no player is
     * registered.
     */
    private void releaseVideo() {
        if (GifHelper.getCurrentPlayerView() != null) {
            GifHelper.getCurrentPlayerView().getPlayer().stop();
            GifHelper.getCurrentPlayerView().getPlayer().release();
            GifHelper.setCurrentPlayerView(null);
        }
    }

    /**
     * Public way for the host to stop inline GIF video, for example when the screen goes away; it
     * runs the same stop, release and unregister steps as releaseVideo.
     */
    public void clearGifVideoView() {
        if (GifHelper.getCurrentPlayerView() != null) {
            GifHelper.getCurrentPlayerView().getPlayer().stop();
            GifHelper.getCurrentPlayerView().getPlayer().release();
            GifHelper.setCurrentPlayerView(null);
        }
    }

    /**
     * Keeps the RecyclerView so playGifItem can look up bound holders by adapter position.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView _recyclerView) {
        super.onAttachedToRecyclerView(_recyclerView);
        recyclerView = _recyclerView;
    }

    /**
     * Takes an adapter position, not a card index. On a page feed, position 4 maps to card 2,
     * while positions 0 and 1 give a negative index and are ignored. It plays only a holder that
     * is already bound and found through recyclerView, and only when autoplay is enabled.
     */
    public void playGifItem(int _position) {
        if (gifAutoPlay) {
            int feedcardPosition;
            if (isUserPageFeed) {
                feedcardPosition = _position - 2;
            } else {
                feedcardPosition = _position;
            }
            if (feedcardPosition >= 0) {
                if (recyclerView != null && recyclerView.findViewHolderForAdapterPosition(_position) != null
                        && recyclerView.findViewHolderForAdapterPosition(_position).itemView != null && feedCards.get(feedcardPosition).getGifMp4() != null) {
                    // A card whose mp4 list is present but empty has no playable GIF video, so
                    // nothing starts.
                    if (feedCards.get(feedcardPosition).getGifMp4().size() > 0) {
                        // The GIF VideoView is looked up by its id inside the holder's item view,
                        // because holders are not cast to ViewHolder here.
                        VideoView videoView = recyclerView.findViewHolderForAdapterPosition(_position).itemView.findViewById(R.id.my_image_view);
                        play(videoView, feedcardPosition);
                    }
                    //play first item in not user page feed
                } else if (!isUserPageFeed && feedcardPosition == 1 && feedCards.get(feedcardPosition).getGifMp4().size() == 0 && feedCards.get(0).getGifMp4().size() == 1 &&
                        recyclerView != null && recyclerView.findViewHolderForAdapterPosition(0) != null && recyclerView.findViewHolderForAdapterPosition(0).itemView != null) {
                    // Covers the top of a plain feed: when the requested row is card 1 and it has
                    // no GIF video, but card 0 has exactly one, card 0 is played instead, but only
                    // while no player is registered in GifHelper.
                    feedcardPosition = 0;
                    VideoView videoView = recyclerView.findViewHolderForAdapterPosition(feedcardPosition).itemView.findViewById(R.id.my_image_view);
                    if (GifHelper.getCurrentPlayerView() == null && GifHelper.getCurrentPlayerView() != videoView) {
                        play(videoView, feedcardPosition);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the card has no mp4 url or autoplay is off. Otherwise the previous player
     * is released first, so at most one GIF plays at a time, then the first mp4 url is started in
     * a loop and the view is registered in GifHelper.
     */
    private void play(VideoView videoView, int position) {
        if (feedCards.get(position).getGifMp4().size() == 0 || !gifAutoPlay) {

        } else {
            releaseVideo();
            // Looping must be set before setVideoPath and start so the clip repeats from the first
            // playback.
            videoView.getVideoInfo().setLooping(true);
            videoView.setVideoPath(feedCards.get(position).getGifMp4().get(0)).getPlayer().start();
            // Of all the listener callbacks, only onCurrentStateChange does anything; the rest are
            // empty, and onInfo and onError return false.
            videoView.getPlayer().setPlayerListener(new PlayerListener() {
                @Override
                public void onPrepared(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onBufferingUpdate(GiraffePlayer giraffePlayer, int i) {

                }

                @Override
                public boolean onInfo(GiraffePlayer giraffePlayer, int i, int i1) {
                    return false;
                }

                @Override
                public void onCompletion(GiraffePlayer giraffePlayer) {
                }

                @Override
                public void onSeekComplete(GiraffePlayer giraffePlayer) {

                }

                @Override
                public boolean onError(GiraffePlayer giraffePlayer, int i, int i1) {
                    return false;
                }

                @Override
                public void onPause(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onRelease(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onStart(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onTargetStateChange(int i, int i1) {

                }

                @Override
                public void onCurrentStateChange(int oldState, int newState) {
                    // A change from STATE_PREPARING to STATE_RELEASE shows the play overlay in the
                    // parent layout, and tapping it replays the same card. Every other state change
                    // hides the overlay.
                    if (oldState == GiraffePlayer.STATE_PREPARING && newState == GiraffePlayer.STATE_RELEASE) {
                        ((View) videoView.getParent()).findViewById(R.id.gif_play).setVisibility(View.VISIBLE);
                        ((View) videoView.getParent()).findViewById(R.id.gif_play).setOnClickListener((View v) -> {
                            play(videoView, position);
                        });
                    }else{
                        ((View) videoView.getParent()).findViewById(R.id.gif_play).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDisplayModelChange(int i, int i1) {

                }

                @Override
                public void onPreparing(GiraffePlayer giraffePlayer) {

                }

                @Override
                public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText ijkTimedText) {

                }

                @Override
                public void onLazyLoadProgress(GiraffePlayer giraffePlayer, int i) {

                }

                @Override
                public void onLazyLoadError(GiraffePlayer giraffePlayer, String s) {

                }
            });
            // Registered after start so that releaseVideo, a later play and the autoplay checks in
            // binding and playGifItem see this view as the current player.
            GifHelper.setCurrentPlayerView(videoView);
        }
    }

    /**
     * Must be called before the user switches tabs in the toolbar row, since the delayed
     * page-change callback calls the listener without a null check.
     */
    public void OnViewPageChangeListener(OnViewPagerChangeListener _onViewPagerChangeListener) {
        onViewPagerChangeListener = _onViewPagerChangeListener;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. The current GIF player is
     * released because the holders showing old cards are about to be rebound, and the whole list
     * is then refreshed.
     */
    public void setData(ArrayList<FeedCard> _feedCards) {
        feedCards = _feedCards;
        releaseVideo();
        notifyDataSetChanged();
    }

    public void sendNewPostListener(ResultNewPostClick _resultNewPostClick) {
        resultNewPostClick = _resultNewPostClick;
    }

    /**
     * Appends to the stored list, which after setData is the caller's own list object, and
     * refreshes every row rather than notifying an inserted range.
     */
    public void addData(ArrayList<FeedCard> _feedCards) {
        feedCards.addAll(_feedCards);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it show up only after the next notify call.
     */
    public ArrayList<FeedCard> getFeedCards() {
        return feedCards;
    }

    /**
     * On a page feed, position 0 is the header, 1 the toolbar and 2 onward cards; in a plain feed
     * every position is a card.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_ITEM;
        if (isUserPageFeed) {
            if (position == 0) {
                viewType = TYPE_HEADER;
            } else if (position == 1) {
                viewType = TYPE_TOOLBAR;
            }
        }
        return viewType;
    }

    /**
     * Inflates one of three layouts for the view type but wraps each in the same ViewHolder class,
     * whose lookups simply find fewer views in the smaller layouts.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;
        switch (viewType){
            case TYPE_HEADER:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_card_user, parent, false);
                vh = new ViewHolder(v);
                break;
            case TYPE_TOOLBAR:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_toolbar_feed_menu, parent, false);
                vh = new ViewHolder(v);
                break;
            default:
                try {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.news_feed_card, parent, false);
                    vh = new ViewHolder(v);
                }catch (InflateException e){
                    // If the card layout fails to inflate, the stack trace is printed and the
                    // app's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP through the
                    // context from DisplayMetrics; the holder returned in that case is null.
                    e.printStackTrace();
                    Intent i = DisplayMetrics.getContext().getPackageManager()
                            .getLaunchIntentForPackage( DisplayMetrics.getContext().getPackageName() );
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DisplayMetrics.getContext().startActivity(i);
                }
                break;
        }
        return vh;
    }

    /**
     * A page feed with 10 cards gives 12 rows, and an empty page feed still gives 2 so the header
     * and toolbar stay visible; a plain feed gives exactly the card count, 0 when empty.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        //pages empty
        //0 header
        //1 toolbar
        if (feedCards.size() == 0 && isUserPageFeed) {
            itemCount = 2;
        } else {
            if (isUserPageFeed) {
                itemCount = feedCards.size() + 2;
            } else {
                itemCount = feedCards.size();
            }
        }
        return itemCount;
    }

    /**
     * One holder class for all three layouts. findViewById returns null for ids missing from the
     * inflated layout, so fields of the other row kinds stay null, and binding touches only the
     * fields of the row being bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ExpandableTextView text;
        private ExpandableTextView textRe;
        private CardView cardView;
        private TextView textViewPostAuthor;
        private RoundedImageView imageViewPostAuthor;
        private TextView textViewRePostAuthor;
        private RoundedImageView imageViewRePostAuthor;
        private LinearLayout layoutRe;
        private TextView countLikes;
        private ImageView imageLike;
        private TextView countComments;
        private TextView countReposts;
        private LinearLayout layoutLike;
        private LinearLayout setComment;
        private LinearLayout rePostLayout;
        private LinearLayout userClickLayout;
        private ImageView videoImage320;
        private RelativeLayout videoLayout;
        private LinearLayout linkLayout;
        private ImageView linkImage;
        private TextView linkCaption;
        private TextView linkTitle;
        private VideoView draweeViewGif;
        private View gifPlayButton;
        private ImageView gifPlaceholder;
        private View gifPlaceholderLayout;
        private View progressBarGif;
        private LinearLayout layoutCollage;
        private TextView dateTextView;
        private TextView dateReTextView;
        private TextView expand;
        private TextView expandInvisible;
        private TextView expandInvisiblere;
        private TextView expandRe;
        private LinearLayout friendsButtonsLayout;
        private Button messageButton;
        private Button friendsButton;
        private MySpinnerButton mySpinnerButtonFriends;
        private TextView followersText;
        private LinearLayout friendsLayout;
        private TextView friendsText;
        private TextView followersCount;
        private LinearLayout followersLayout;
        private TextView friendsCount;
        private TextView videosCount;
        private LinearLayout videosLayout;
        private TextView videosText;
        private TextView mutualCount;
        private LinearLayout mutualLayout;
        private TextView mutualText;
        private TextView audiosCount;
        private LinearLayout audiosLayout;
        private TextView audiosText;
        private TextView notesCount;
        private LinearLayout notesLayout;
        private TextView notesText;
        private TextView albumsCount;
        private LinearLayout albumsLayout;
        private TextView albumsText;
        private TextView groupsCount;
        private LinearLayout groupsLayout;
        private TextView groupsText;
        private TextView photosCount;
        private LinearLayout photosLayout;
        private TextView photosText;
        private TextView docsCount;
        private LinearLayout docsLayout;
        private TextView docsText;
        private TextView topicsCount;
        private LinearLayout topicsLayout;
        private TextView topicsText;
        private TextView statusText;
        private TextView cityText;
        private TextView occupationText;
        private LinearLayout statusLayout;
        private LinearLayout cityLayout;
        private LinearLayout occupationLayout;
        private ImageView occupationLogo;
        private LinearLayout descriptionGroupLayout;
        private TextView descriptionGroupTV;
        private LinearLayout placeGroupLayout;
        private TextView placeGroupTV;
        private LinearLayout dateGroupLayout;
        private TextView dateGroupTV;
        private LinearLayout linkGroupLayout;
        private TextView linkGroupTV;
        private CardView photoLayout;
        private LinearLayout mCardview;
        private LinearLayout linearLayoutGif;
        private LinearLayout linearDocNoPreview;
        private ImageView menuButton;
        private RelativeLayout menuButtonLayout;
        private TextView photos;
        private TabLayout tabLayout;
        private ViewPager viewPager;
        private TextView groupTitle;
        private TextView groupSubtitle;
        private LinearLayout layouGroupName;
        private LinearLayout addNewsLayout;
        private RelativeLayout viewPagerLayout;
        private View layoutCountsFeed;
        private TextView singlePhotoText;
        private TextView postCountViews;
        private ImageView postViews;
        private ImageView singlePhoto;
        private TextView singleText;
        private TextView singleVideoName;
        private TextView singleVideoViews;
        private RelativeLayout layoutLikesImagesPost;
        private LinearLayout offerNewsLayout;
        private RelativeLayout textLayout;
        private RelativeLayout textLayoutRe;
        private TextView offerNewsTextView;
        private WebView videoWebView;
        private ImageView writePost;
        private CardView cardViewHeader;
        private TextView videoDuration;
        private LinearLayout showInformation;
        private CardView adCard;
        private RelativeLayout adImage;
        private TextView adText;
        private RoundedImageView adIcon;
        private TextView adButton;
        private TextView adTitle;
        private TextView adSubtitle;

        /**
         * Looks up every view that any of the three layouts might contain, then applies night-mode
         * colors once; a recycled holder keeps the colors from its creation.
         */
        public ViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.text);
            textRe = v.findViewById(R.id.textRe);
            // itemView and v are the same view here, so this lookup matches the others.
            cardView = (CardView) itemView.findViewById(R.id.cardViewNewsFeed);
            textViewPostAuthor = v.findViewById(R.id.textViewPostAuthor);
            imageViewPostAuthor = v.findViewById(R.id.imageViewPostAuthor);
            textViewRePostAuthor = v.findViewById(R.id.textViewRePostAuthor);
            imageViewRePostAuthor = v.findViewById(R.id.imageViewRePostAuthor);
            layoutRe = v.findViewById(R.id.layoutRe);
            countLikes = v.findViewById(R.id.countLikes);
            imageLike = v.findViewById(R.id.imageLike);
            countComments = v.findViewById(R.id.countComments);
            countReposts = v.findViewById(R.id.countRePost);
            layoutLike = v.findViewById(R.id.layout_like);
            setComment = v.findViewById(R.id.set_comment);
            rePostLayout = v.findViewById(R.id.repost_layout);
            userClickLayout = v.findViewById(R.id.user_click_layout);
            videoImage320 = v.findViewById(R.id.video_image_320);
            videoLayout = v.findViewById(R.id.play);
            linkLayout = v.findViewById(R.id.layout_link);
            linkImage = v.findViewById(R.id.link_photo);
            linkCaption = v.findViewById(R.id.link_caption);
            linkTitle = v.findViewById(R.id.link_title);
            draweeViewGif = v.findViewById(R.id.my_image_view);
            gifPlayButton = v.findViewById(R.id.gif_play);
            gifPlaceholder = v.findViewById(R.id.gif_placeholder);
            gifPlaceholderLayout = v.findViewById(R.id.gif_placeholder_view);
            progressBarGif = v.findViewById(R.id.pb_gif);
            layoutCollage = v.findViewById(R.id.layout_collage);
            dateTextView = v.findViewById(R.id.date_tv);
            dateReTextView = v.findViewById(R.id.date_re_tv);
            expand = v.findViewById(R.id.button_toggle);
            expandInvisible = v.findViewById(R.id.invisible_toggle);
            expandInvisiblere = v.findViewById(R.id.invisible_toggle_re);
            expandRe = v.findViewById(R.id.button_toggle_re);
            friendsButtonsLayout = v.findViewById(R.id.friends_button_layout);
            messageButton = v.findViewById(R.id.message_button_text);
            friendsButton = v.findViewById(R.id.friends_button);
            mySpinnerButtonFriends = v.findViewById(R.id.spinner);
            followersText = v.findViewById(R.id.followers_text);
            friendsLayout = v.findViewById(R.id.friends_layout);
            friendsText = v.findViewById(R.id.friends_text);
            followersCount = v.findViewById(R.id.followers_count);
            followersLayout = v.findViewById(R.id.followers_layout);
            friendsCount = v.findViewById(R.id.friends_count);
            videosCount = v.findViewById(R.id.video_count);
            videosLayout = v.findViewById(R.id.video_layout);
            videosText = v.findViewById(R.id.video_text);
            mutualCount = v.findViewById(R.id.mutual_count);
            mutualLayout = v.findViewById(R.id.mutual_layout);
            mutualText = v.findViewById(R.id.mutual_text);
            audiosCount = v.findViewById(R.id.audios_count);
            audiosLayout = v.findViewById(R.id.audio_layout);
            audiosText = v.findViewById(R.id.audios_text);
            notesCount = v.findViewById(R.id.notes_count);
            notesLayout = v.findViewById(R.id.notes_layout);
            notesText = v.findViewById(R.id.notes_text);
            albumsCount = v.findViewById(R.id.albums_count);
            albumsLayout = v.findViewById(R.id.albums_layout);
            albumsText = v.findViewById(R.id.albums_text);
            groupsCount = v.findViewById(R.id.groups_count);
            groupsLayout = v.findViewById(R.id.groups_layout);
            groupsText = v.findViewById(R.id.groups_text);
            photosCount = v.findViewById(R.id.photos_count);
            photosLayout = v.findViewById(R.id.photos_layout);
            photosText = v.findViewById(R.id.photos_text);
            docsCount = v.findViewById(R.id.docs_count);
            docsLayout = v.findViewById(R.id.docs_layout);
            docsText = v.findViewById(R.id.docs_text);
            topicsCount = v.findViewById(R.id.topics_count);
            topicsLayout = v.findViewById(R.id.topics_layout);
            topicsText = v.findViewById(R.id.topics_text);
            statusText = v.findViewById(R.id.status_text);
            cityText = v.findViewById(R.id.city);
            occupationText = v.findViewById(R.id.occupation);
            statusLayout = v.findViewById(R.id.layout_status);
            cityLayout = v.findViewById(R.id.layout_city);
            occupationLayout = v.findViewById(R.id.layout_occupation);
            occupationLogo = v.findViewById(R.id.logo_occupation);
            descriptionGroupLayout = v.findViewById(R.id.layout_description);
            descriptionGroupTV = v.findViewById(R.id.group_description);
            placeGroupLayout = v.findViewById(R.id.layout_place);
            placeGroupTV = v.findViewById(R.id.place_text);
            dateGroupLayout = v.findViewById(R.id.layout_date);
            dateGroupTV = v.findViewById(R.id.date_text);
            linkGroupLayout = v.findViewById(R.id.link_group_layout);
            linkGroupTV = v.findViewById(R.id.link_group_text);
            photoLayout = v.findViewById(R.id.layout_photo);
            mCardview = v.findViewById(R.id.linear);
            linearLayoutGif = v.findViewById(R.id.gif_layout);
            linearDocNoPreview = v.findViewById(R.id.doc_unpreview_layout);
            menuButton = v.findViewById(R.id.menu_button);
            menuButtonLayout = v.findViewById(R.id.menu_button_layout);
            photos = v.findViewById(R.id.text_photos);
            tabLayout = v.findViewById(R.id.tabs);
            viewPager = v.findViewById(R.id.viewpager);
            groupTitle = v.findViewById(R.id.group_title);
            groupSubtitle = v.findViewById(R.id.group_subtitle);
            layouGroupName = v.findViewById(R.id.layout_group_name);
            addNewsLayout = v.findViewById(R.id.layout_add_news);
            viewPagerLayout = v.findViewById(R.id.layout_view_pager_user);
            layoutCountsFeed = v.findViewById(R.id.layout_counts_feed);
            singlePhotoText = v.findViewById(R.id.single_photo_text);
            postCountViews = v.findViewById(R.id.post_count_views);
            postViews = v.findViewById(R.id.post_views);
            singlePhoto = v.findViewById(R.id.single_photo);
            singleText = v.findViewById(R.id.single_text);
            singleVideoName = v.findViewById(R.id.single_video_name);
            singleVideoViews = v.findViewById(R.id.single_video_views);
            layoutLikesImagesPost = v.findViewById(R.id.layout_likes_images_post);
            offerNewsLayout = v.findViewById(R.id.offer_news_layout);
            textLayout = v.findViewById(R.id.text_layout);
            textLayoutRe = v.findViewById(R.id.text_layout_re);
            offerNewsTextView = v.findViewById(R.id.offer_news);
            videoWebView = v.findViewById(R.id.video_web_view);
            writePost = v.findViewById(R.id.ic_page_write_post);
            cardViewHeader = v.findViewById(R.id.card_view_header);
            videoDuration = v.findViewById(R.id.ext);
            showInformation = v.findViewById(R.id.show_information);
            adCard = v.findViewById(R.id.ad_card);
            adImage = v.findViewById(R.id.ad_image);
            adText = v.findViewById(R.id.ad_text);
            adIcon = v.findViewById(R.id.ad_icon);
            adButton = v.findViewById(R.id.ad_button);
            adTitle = v.findViewById(R.id.ad_title);
            adSubtitle = v.findViewById(R.id.ad_subtitle);
            // Each null check tells which layout was inflated: cardView exists only in the card
            // layout, cardViewHeader in the header, tabLayout in the toolbar. Views inside each
            // branch are assumed to exist in that layout.
            if (DisplayMetrics.isNightMode()) {
                if (cardView != null) {
                    cardView.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                    textViewPostAuthor.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                    textViewRePostAuthor.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                    expand.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                    expandRe.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                    itemView.findViewById(R.id.view_line).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_poll_unchecked));
                    linkLayout.setBackground(ContextCompat.getDrawable(DisplayMetrics.getContext(), R.drawable.border_layout_hight_mode));
                    adCard.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                    adTitle.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                    adButton.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                    adButton.setBackground(ContextCompat.getDrawable(DisplayMetrics.getContext(),R.drawable.border_layot_night_blue));
                }
                if (cardViewHeader != null) {
                    cardViewHeader.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                    photoLayout.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                    ((TextView) v.findViewById(R.id.show_information_text)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                    ((ImageView) v.findViewById(R.id.ic_page_dot)).setColorFilter(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
                }
                if (tabLayout != null) {
                    v.findViewById(R.id.layout_view_pager_user).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                    v.findViewById(R.id.layout_add_news).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                }
            }
        }
    }

    /**
     * Chooses the row kind by position and feed type: toolbar at 1, header at 0 on page feeds,
     * otherwise a card. Each branch resets the visibility it depends on, because a recycled holder
     * still shows whatever its previous card set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int _position) {
        // The expand toggles exist only in the card layout, and they are hidden first so a holder
        // reused from a long text does not keep showing them; setExpandView shows them again when
        // needed.
        if (holder.expand != null) {
            holder.expand.setVisibility(View.GONE);
            holder.expandInvisible.setVisibility(View.GONE);
        }
        if (holder.expandRe != null) {
            holder.expandRe.setVisibility(View.GONE);
            holder.expandInvisiblere.setVisibility(View.GONE);
        }

        // Toolbar row: both new-post controls build the same NewPostActivity intent with the page
        // owner's id, adding "groupAdmin" only when the admin flag is 1, and pass it to
        // resultNewPostClick instead of starting it here.
        if (_position == 1 && isUserPageFeed) {
            holder.offerNewsLayout.setOnClickListener(v -> {
                Intent intent = new Intent(holder.offerNewsLayout.getContext(), NewPostActivity.class);
                if (muser.getIsGroupAdmin() == 1) {
                    intent.putExtra("groupAdmin", muser.getIsGroupAdmin());
                }
                intent.putExtra("ownerId", muser.getId());
                if (resultNewPostClick != null)
                    resultNewPostClick.inResult(intent);
            });
            holder.writePost.setOnClickListener(v -> {
                Intent intent = new Intent(holder.offerNewsLayout.getContext(), NewPostActivity.class);
                if (muser.getIsGroupAdmin() == 1) {
                    intent.putExtra("groupAdmin", muser.getIsGroupAdmin());
                }
                intent.putExtra("ownerId", muser.getId());
                if (resultNewPostClick != null)
                    resultNewPostClick.inResult(intent);
            });
            // Both new-post controls start hidden and the tab pager starts visible; the page type
            // and canPost value below decide what is shown.
            holder.addNewsLayout.setVisibility(View.GONE);
            holder.writePost.setVisibility(View.GONE);
            holder.viewPagerLayout.setVisibility(View.VISIBLE);
            String nameCase;
            // Communities: a "page" shows the add-news layout whenever canPost is present,
            // choosing its label by whether canPost is "0", and hides the tab pager. Other
            // community types show the new-post label only when canPost is present and not "0".
            if (muser.isgroup()) {
                nameCase = "Записи сообщества";
                switch (muser.getTypeGroup()) {
                    case "page":
                        if (muser.getCanPost() != null) {
                            holder.addNewsLayout.setVisibility(View.VISIBLE);
                            if (!muser.getCanPost().equals("0")) {
                                holder.offerNewsTextView.setText("Новая запись");
                            } else {
                                holder.offerNewsTextView.setText("Предложить новость");
                            }
                        }
                        holder.viewPagerLayout.setVisibility(View.GONE);
                        break;
                    default:
                        if (muser.getCanPost() != null) {
                            if (!muser.getCanPost().equals("0")) {
                                holder.writePost.setVisibility(View.GONE);
                                holder.addNewsLayout.setVisibility(View.VISIBLE);
                                holder.offerNewsTextView.setText("Новая запись");
                            }
                        }
                        break;
                }
            } else {
                // Users: canPost is compared without a null check, and the second tab title is
                // built from the user's name case, or replaced by a fixed label when the id
                // matches the stored owner id.
                if (!muser.getCanPost().equals("0")) {
                    holder.writePost.setVisibility(View.GONE);
                    holder.addNewsLayout.setVisibility(View.VISIBLE);
                    holder.offerNewsTextView.setText("Новая запись");
                }
                nameCase = "Записи " + muser.getNameCase();
                if (muser.getId().equals(DisplayMetrics.getOwnerIDFromShared())) {
                    nameCase = "Мои записи";
                }
            }
            // A new ViewPagerAdapter is created on every bind, using the user's fragment manager
            // and current tab index, with two tab titles.
            holder.viewPager.setAdapter(new ViewPagerAdapter(muser.getFragmentManager(), muser.getCurrentItemViewPager(), "Все записи", nameCase));
            holder.viewPager.setCurrentItem(muser.getCurrentItemViewPager());
            // Earlier listeners are cleared first, otherwise every rebind would add one more
            // listener and each would report the same tab change again.
            holder.viewPager.clearOnPageChangeListeners();
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only a tab different from the user's stored current tab is reported. The
                    // listener is called 500 ms later, after a check that the pager still has a
                    // context.
                    if (position != muser.getCurrentItemViewPager()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.viewPager.getContext() != null)
                                    onViewPagerChangeListener.onChange(position);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Tab setup is posted to the tab layout's message queue, so it runs after this bind
            // returns and after the pager adapter has been set.
            holder.tabLayout.post(() -> {
                holder.tabLayout.setupWithViewPager(holder.viewPager);
                holder.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            });
        } else if (_position == 0 && isUserPageFeed) {
            holder.showInformation.setOnClickListener(v -> {
                Intent intent;
                if (!muser.isgroup()) {
                    intent = new Intent(holder.showInformation.getContext(), UserInfoActivity.class);
                    intent.putExtra("userFirstName", muser.getFirstName());
                    intent.putExtra("userLastName", muser.getLastName());
                    intent.putExtra("ownerId", muser.getId());
                } else {
                    intent = new Intent(holder.showInformation.getContext(), GroupInfoActivity.class);
                    intent.putExtra("userFirstName", muser.getFirstName());
                    intent.putExtra("groupId", muser.getId());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.showInformation.getContext().startActivity(intent);
            });
            // The header card gets a top margin of 125 dp for communities and 225 dp for users,
            // converted to pixels by PxToDp before it is applied.
            LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (muser.isgroup()) {
                paramsHeader.setMargins(0, new PxToDp().dpToPx(holder.cardViewHeader.getContext(), 125), 0, 0);
                holder.cardViewHeader.setLayoutParams(paramsHeader);
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.groupSubtitle.setVisibility(View.VISIBLE);
                holder.groupTitle.setText(muser.getFirstName() + " " + muser.getLastName());
                if (DisplayMetrics.isNightMode()) {
                    holder.groupTitle.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.vk_white));
                    holder.groupSubtitle.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.subtitle_gray));
                }
                // The subtitle follows the community type and its closed value "0", "1" or "2".
                // Any other value leaves the text from the holder's previous bind unchanged.
                switch (muser.getTypeGroup()) {
                    case "group":
                        switch (muser.getIsClosedGroup()) {
                            case "0":
                                holder.groupSubtitle.setText("Открытая группа");
                                break;
                            case "1":
                                holder.groupSubtitle.setText("Закрытая группа");
                                break;
                            case "2":
                                holder.groupSubtitle.setText("Частная группа");
                                break;
                        }
                        break;
                    case "page":
                        holder.groupSubtitle.setText("Публичная страница");
                        break;
                    case "event":
                        switch (muser.getIsClosedGroup()) {
                            case "0":
                                holder.groupSubtitle.setText("Открытое мероприятие");
                                break;
                            case "1":
                                holder.groupSubtitle.setText("Закрытое мероприятие");
                                break;
                            case "2":
                                holder.groupSubtitle.setText("Частное мероприятие");
                                break;
                        }
                        break;
                }
            } else {
                paramsHeader.setMargins(0, new PxToDp().dpToPx(holder.cardViewHeader.getContext(), 225), 0, 0);
                holder.cardViewHeader.setLayoutParams(paramsHeader);
                holder.layouGroupName.setVisibility(View.GONE);
            }
            // True when the page id equals the stored "ownerId"; setCounter uses it to show zero
            // counters to the owner instead of hiding them.
            boolean isOwner;
            if (muser.getId().equals(SharedHelper.getString("ownerId", ""))) {
                isOwner = true;
            } else {
                isOwner = false;
            }
            // Friends are set up first for every page. For communities this counter and its click
            // handler are replaced further down by the member count and the members screen.
            setCounter(holder.friendsLayout, holder.friendsText, holder.friendsCount, muser.getFriendsCount(), isOwner, "друг", "друга", "друзей", "друзей");
            if (!muser.isgroup()) {
                holder.friendsLayout.setOnClickListener((View v) -> {
                    Intent intent = new Intent(holder.messageButton.getContext(), ActivityFriendsAttach.class);
                    intent.putExtra("ownerId", muser.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.messageButton.getContext().startActivity(intent);
                });
            }
            holder.followersLayout.setOnClickListener((View v) -> {
                Intent intent = new Intent(holder.messageButton.getContext(), ActivitySubscribers.class);
                intent.putExtra("ownerId", muser.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.messageButton.getContext().startActivity(intent);
            });
            // Opens the same friends screen as the friends counter, with the extra "mutual" set to
            // true.
            holder.mutualLayout.setOnClickListener((View v) -> {
                Intent intent = new Intent(holder.messageButton.getContext(), ActivityFriendsAttach.class);
                intent.putExtra("ownerId", muser.getId());
                intent.putExtra("mutual", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.messageButton.getContext().startActivity(intent);
            });
            setCounter(holder.followersLayout, holder.followersText, holder.followersCount, muser.getFollowersCount(), isOwner, "подписчик", "подписчика", "подписчиков", "подписчиков");
            // The mutual-friends counter makes sense only on someone else's page, so the owner
            // never sees it.
            if (!isOwner) {
                setCounter(holder.mutualLayout, holder.mutualText, holder.mutualCount, muser.getMutualFriendsCount(), isOwner, "общий", "общих", "общих", "общих");
            } else {
                holder.mutualLayout.setVisibility(View.GONE);
            }
            setCounter(holder.videosLayout, holder.videosText, holder.videosCount, muser.getVideosCount(), isOwner, "видео", "видео", "видео", "видео");
            holder.videosLayout.setOnClickListener((View v) -> {
                Intent intent = new Intent(holder.messageButton.getContext(), VideoActivity.class);
                intent.putExtra("ownerId", muser.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.messageButton.getContext().startActivity(intent);
            });
            setCounter(holder.audiosLayout, holder.audiosText, holder.audiosCount, muser.getAudiosCount(), isOwner, "аудио", "аудио", "аудио", "аудио");
            // When the groups count is missing or "0", the same slot shows the pages count instead
            // and opens GroupsActivity with "subscriptions" set to true.
            if (muser.getGroupsCount() != null && !muser.getGroupsCount().equals("0")) {
                setCounter(holder.groupsLayout, holder.groupsText, holder.groupsCount, muser.getGroupsCount(), isOwner, "группа", "группы", "групп", "групп");
                holder.groupsLayout.setOnClickListener((View v) -> {
                    Intent intent = new Intent(holder.messageButton.getContext(), GroupsActivity.class);
                    intent.putExtra("ownerId", muser.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.messageButton.getContext().startActivity(intent);
                });
            } else {
                setCounter(holder.groupsLayout, holder.groupsText, holder.groupsCount, muser.getPagesCount(), isOwner, "подписка", "подписки", "подписок", "подписок");
                holder.groupsLayout.setOnClickListener((View v) -> {
                    Intent intent = new Intent(holder.messageButton.getContext(), GroupsActivity.class);
                    intent.putExtra("ownerId", muser.getId());
                    intent.putExtra("subscriptions", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.messageButton.getContext().startActivity(intent);
                });
            }
            // Albums open PhotosActivity; communities also pass the admin flag as "groupAdmin".
            setCounter(holder.albumsLayout, holder.albumsText, holder.albumsCount, muser.getAlbumsCount(), isOwner, "альбом", "альбома", "альбомов", "альбомов");
            holder.albumsLayout.setOnClickListener((View v) -> {
                Intent intent = new Intent(holder.messageButton.getContext(), PhotosActivity.class);
                intent.putExtra("ownerId", muser.getId());
                if (muser.isgroup()) {
                    intent.putExtra("groupAdmin", muser.getIsGroupAdmin());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.messageButton.getContext().startActivity(intent);
            });
            // This photos handler applies to users; for communities it is replaced below by one
            // that also passes "groupAdmin".
            holder.photosLayout.setOnClickListener((View v) -> {
                Intent intent = new Intent(holder.messageButton.getContext(), PhotosActivity.class);
                intent.putExtra("ownerId", muser.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.messageButton.getContext().startActivity(intent);
            });
            setCounter(holder.notesLayout, holder.notesText, holder.notesCount, muser.getNotesCount(), isOwner, "заметка", "заметки", "заметок", "заметок");
            // These counters exist only for communities; their layouts keep whatever visibility
            // the holder last had when a user page is bound.
            if (muser.isgroup()) {
                holder.photosLayout.setOnClickListener((View v) -> {
                    Intent intent = new Intent(holder.messageButton.getContext(), PhotosActivity.class);
                    intent.putExtra("ownerId", muser.getId());
                    intent.putExtra("groupAdmin", muser.getIsGroupAdmin());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.messageButton.getContext().startActivity(intent);
                });
                setCounter(holder.photosLayout, holder.photosText, holder.photosCount, muser.getPhotoCount(), isOwner, "фото", "фото", "фото", "фото");
                setCounter(holder.docsLayout, holder.docsText, holder.docsCount, muser.getDocsCount(), isOwner, "документ", "документа", "документов", "документов");
                setCounter(holder.topicsLayout, holder.topicsText, holder.topicsCount, muser.getTopicsCount(), isOwner, "топик", "топика", "топиков", "топиков");
                setCounter(holder.friendsLayout, holder.friendsText, holder.friendsCount, muser.getMembersCount(), isOwner, "участник", "участника", "участников", "участников");
                holder.friendsLayout.setOnClickListener((View v) -> {
                    Intent intent = new Intent(holder.messageButton.getContext(), GroupsMembersActivity.class);
                    intent.putExtra("groupId", muser.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.messageButton.getContext().startActivity(intent);
                });
                // Topics only show a short notice string instead of opening a screen.
                holder.topicsLayout.setOnClickListener((View view) -> {
                    Toast.makeText(holder.topicsLayout.getContext(), R.string.under_development, Toast.LENGTH_SHORT).show();
                });
                holder.docsLayout.setOnClickListener((View view) -> {
                    Intent intent = new Intent(view.getContext(), DocsActivity.class);
                    intent.putExtra("ownerId", muser.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                });
            }
            // Status is visible by default. An empty status is hidden from visitors but shown to
            // the owner with a prompt text; a null status leaves the previous text in place.
            holder.statusLayout.setVisibility(View.VISIBLE);
            if (muser.getStatus() != null) {
                if (muser.getStatus().length() > 0) {
                    holder.statusText.setText(muser.getStatus());
                } else {
                    if (!isOwner) {
                        holder.statusLayout.setVisibility(View.GONE);
                    } else {
                        holder.statusText.setText("Изменить статус");
                    }
                }
            }
            // Only the owner can edit the status. The dialog starts from the text currently shown,
            // and its callback writes the new status back into the same TextView.
            holder.statusLayout.setOnClickListener((View view) -> {
                if (muser.getId().equals(SharedHelper.getString("ownerId", ""))) {
                    new DialogChangeStatus(holder.statusLayout.getContext(),
                            holder.statusText.getText().toString(),
                            status -> {
                                if (holder.statusText != null)
                                    holder.statusText.setText(status);
                            });
                }
            });
            // Description, place, date and link rows are hidden first and shown only when their
            // value is non-empty, so a recycled header does not keep another page's values.
            holder.descriptionGroupLayout.setVisibility(View.GONE);
            if (muser.getDescription() != null && muser.getDescription().length() > 0) {
                holder.descriptionGroupLayout.setVisibility(View.VISIBLE);
                new UserLink().set(holder.descriptionGroupTV, muser.getDescription());
            }
            holder.placeGroupLayout.setVisibility(View.GONE);
            if (muser.getCityGroup() != null && muser.getCityGroup().length() > 0) {
                holder.placeGroupLayout.setVisibility(View.VISIBLE);
                holder.placeGroupTV.setText(muser.getCityGroup());
            }
            // Visibility depends on a positive start date, but the text is formatted in every
            // case; a NumberFormatException while formatting leaves the text empty.
            holder.dateGroupLayout.setVisibility(View.GONE);
            if (muser.getStartDate() > 0) {
                holder.dateGroupLayout.setVisibility(View.VISIBLE);
            }
            try {
                holder.dateGroupTV.setText(new TimeFormatter(muser.getStartDate()).getTimeStringFeed());
            } catch (NumberFormatException e) {
                holder.dateGroupTV.setText("");
            }
            holder.linkGroupLayout.setVisibility(View.GONE);
            if (muser.getLink() != null && muser.getLink().length() > 0) {
                holder.linkGroupLayout.setVisibility(View.VISIBLE);
                new UserLink().set(holder.linkGroupTV, muser.getLink());
            }
            // City uses a null check only, so an empty title still shows the row with just its
            // label.
            if (muser.getCityTitle() != null) {
                holder.cityText.setText("Город: " + muser.getCityTitle());
                holder.cityLayout.setVisibility(View.VISIBLE);
            } else {
                holder.cityLayout.setVisibility(View.GONE);
            }
            // University takes precedence over the work place; only the work branch switches the
            // logo to the work icon.
            if (muser.getUniversity() != null) {
                holder.occupationText.setText("Университет: " + muser.getUniversity());
                holder.occupationLayout.setVisibility(View.VISIBLE);
            } else if (muser.getWork() != null) {
                holder.occupationText.setText("Место работы: " + muser.getWork());
                holder.occupationLogo.setImageDrawable(ContextCompat.getDrawable(holder.occupationLogo.getContext(), R.drawable.ic_page_work));
                holder.occupationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.occupationLayout.setVisibility(View.GONE);
            }
            // The message button gets a handler only when private messages are allowed or the page
            // is a community; otherwise it keeps no new handler and is tinted as inactive below.
            if (muser.isCanWritePrivateMessage() || muser.isgroup()) {
                holder.messageButton.setOnClickListener((View view) -> {
                    // The recipient is the page's owner: its id, photo and name.
                    String title = (muser.getFirstName() + " " + muser.getLastName()).trim();
                    // MessengerActivity receives the page id, photo and title in a bundle, with
                    // online and chat fields left null, lastSeen 0 and "simpleMessage" true;
                    // "idDialog" and "name" repeat the id and title as plain extras.
                    Intent intent = new Intent(holder.messageButton.getContext(), MessengerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", muser.getId());
                    bundle.putString("chatUsersCount", null);
                    bundle.putString("online", null);
                    bundle.putString("onlineMobile", null);
                    bundle.putString("userPhoto", muser.getPhoto200());
                    bundle.putLong("lastSeen", 0);
                    bundle.putString("title", title);
                    bundle.putString("startMessageId", "");
                    bundle.putBoolean("simpleMessage", true);
                    intent.putExtras(bundle);
                    intent.putExtra("idDialog", muser.getId());
                    intent.putExtra("name", title);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.messageButton.getContext().startActivity(intent);
                });
            }
            // The active tint is the primary color, or the night-mode message color when night
            // mode is on.
            int color = R.color.colorPrimary;
            if (DisplayMetrics.isNightMode()) {
                color = R.color.night_mode_message_right;
            }
            // Tinting multiplies the background drawable by the color, so inactive and active
            // states differ only by the color passed here.
            if (!muser.isCanWritePrivateMessage() && !muser.isgroup()) {
                holder.messageButton.getBackground().setColorFilter(
                        ContextCompat.getColor(holder.messageButton.getContext(), R.color.colorButton),
                        PorterDuff.Mode.MULTIPLY);
                holder.messageButton.setTextColor(ContextCompat.getColor(holder.messageButton.getContext(), R.color.colorPrimary));
            } else {
                holder.messageButton.getBackground().setColorFilter(
                        ContextCompat.getColor(holder.messageButton.getContext(), color),
                        PorterDuff.Mode.MULTIPLY);
            }
            // For the owner the friends button becomes an edit button with neutral colors, and no
            // friendship controls are set up.
            if (isOwner) {
                holder.friendsButton.setText("Редактировать");
                if (DisplayMetrics.isNightMode()) {
                    holder.friendsButton.getBackground().setColorFilter(
                            ContextCompat.getColor(holder.friendsButton.getContext(), R.color.night_mode_toolbar_background),
                            PorterDuff.Mode.MULTIPLY);
                    holder.friendsButton.setTextColor(ContextCompat.getColor(holder.friendsButton.getContext(), R.color.vk_white));
                } else {
                    holder.friendsButton.getBackground().setColorFilter(
                            ContextCompat.getColor(holder.friendsButton.getContext(), R.color.colorButton),
                            PorterDuff.Mode.MULTIPLY);
                    holder.friendsButton.setTextColor(ContextCompat.getColor(holder.friendsButton.getContext(), R.color.colorPrimary));
                }
                // startActivityForResult needs the button's context to be an Activity; the result
                // returns to that activity with request code 999.
                holder.friendsButton.setOnClickListener((View view) -> {
                    ((Activity) holder.friendsButton.getContext()).startActivityForResult(new Intent(holder.friendsButton.getContext(), EditAccountActivity.class), 999);
                });
            } else {
                // Each friendship button gets at least half the screen width minus 20 dp; for
                // example, a 1080 px screen at 3 px per dp gives 540 - 60 = 480 px.
                holder.friendsButton.setMinWidth((DisplayMetrics.getWidth() / 2) - new PxToDp().dpToPx(holder.friendsButton.getContext(), 20));
                new SetFriendsButton(muser, holder.friendsButton, holder.mySpinnerButtonFriends);
                holder.friendsButtonsLayout.setVisibility(View.VISIBLE);
            }
            // The photo strip is rebuilt only when photo urls are present. Its views are removed
            // first so rebinding does not append a second set of thumbnails.
            if (muser.getUrlsPhoto() != null) {
                EndOfWords endOfWords = new EndOfWords("фотография", "фотографии", "фотографий", "Пока не добавлено фотографий");
                holder.photos.setText(endOfWords.setEndOfWords(muser.getPhotoCount()));
                holder.photoLayout.setVisibility(View.VISIBLE);
                holder.mCardview.removeAllViews();
                new SetUserPhotos(holder.itemView, holder.mCardview, holder.photos, muser, muser.getUrlsPhoto());
            }
        } else {
            // Card row: both text containers are made visible because other branches of earlier
            // binds may have hidden them.
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.textLayoutRe.setVisibility(View.VISIBLE);
            // Card index inside feedCards; on a page feed, adapter position 5 is card 3.
            int position;
            if (isUserPageFeed){
                position = _position - 2;
            } else {
                position = _position;
            }
            holder.adCard.setVisibility(View.GONE);
            // Advert slots are card index 2 when this is not the owner's own page, and every
            // fourteenth card from 14 on (14, 28, 42...). The card still shows its own content
            // below the advert.
            if ((!ownerPage && position == 2) || (position > 13 && position % 14 == 0)) {
                if (AdRepository.getAd() != null) {
                    holder.adCard.setVisibility(View.VISIBLE);
                    NativeAd ad = AdRepository.getAd();
                    new AdShow().show(ad, holder.adIcon, holder.adTitle, holder.adSubtitle, holder.adText, holder.adImage, holder.adButton, holder.adCard);
                }
                // AdService is started for every advert slot, whether or not an advert was
                // available to show.
                new AdService().start();
            }
            // Repost and text views start hidden and are reopened only when this card has the
            // matching content.
            holder.layoutRe.setVisibility(View.GONE);
            holder.textRe.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
            // In post mode the text is effectively unlimited at 10000 lines; in the feed it is cut
            // to four lines with an expand toggle.
            if (feedCards.get(position).getText() != null && feedCards.get(position).getText().length() > 0) {
                holder.text.setVisibility(View.VISIBLE);
                if (isPost) {
                    holder.text.setMaxLines(10000);
                } else {
                    setExpandView(holder.text, holder.expand, holder.expandInvisible, feedCards.get(position).getText());
                }
                // UserLink sets the text again with links applied, so it runs after setExpandView
                // has set the plain text and line limit.
                new UserLink().set(holder.text, feedCards.get(position).getText());
            }
            holder.textViewPostAuthor.setText(feedCards.get(position).getName());
            holder.dateTextView.setText(feedCards.get(position).getDate());
            Picasso.with(holder.imageViewPostAuthor.getContext()).load(feedCards.get(position).getPhoto50()).into(holder.imageViewPostAuthor);
            // A repost is recognised by the presence of the reposted author's photo; the repost
            // block opens the original item through ClickPost.
            if (feedCards.get(position).getPhoto50Re() != null) {
                holder.layoutRe.setVisibility(View.VISIBLE);
                holder.layoutRe.setOnClickListener((View v) -> {
                    // The index was captured when the card was bound, so it is checked against the
                    // current list size in case cards were removed since.
                    if (position >= 0 && position < feedCards.size()) {
                        String accessKey = "";
                        // An access key is passed only when the repost type is "photo" and at
                        // least one photo key exists; otherwise the key is an empty string.
                        if (feedCards.get(position).getPhotoAccessKey() != null && feedCards.get(position).getTypeRe() != null && feedCards.get(position).getPhotoAccessKey().size() > 0 &&
                                feedCards.get(position).getTypeRe().equals("photo")) {
                            accessKey = feedCards.get(position).getPhotoAccessKey().get(0);
                        }
                        new ClickPost(holder.layoutRe.getContext(), feedCards.get(position).getOwnerIdRe(), feedCards.get(position).getPostIdRe(), feedCards.get(position).getTypeRe(), accessKey);
                    }
                });
                Picasso.with(holder.imageViewRePostAuthor.getContext()).load(feedCards.get(position).getPhoto50Re()).into(holder.imageViewRePostAuthor);
                holder.textViewRePostAuthor.setText(feedCards.get(position).getNameRe());
                holder.dateReTextView.setText(feedCards.get(position).getDateRe());
            }
            // Expansion is measured on the full repost text, but the text finally displayed comes
            // from getTextReShort.
            if (feedCards.get(position).getTextRe() != null && feedCards.get(position).getTextRe().length() > 0) {
                holder.textRe.setVisibility(View.VISIBLE);
                holder.textLayoutRe.setVisibility(View.VISIBLE);
                if (isPost) {
                    holder.textRe.setMaxLines(10000);
                } else {
                    setExpandView(holder.textRe, holder.expandRe, holder.expandInvisiblere, feedCards.get(position).getTextRe());
                }
                new UserLink().set(holder.textRe, feedCards.get(position).getTextReShort());
                holder.textRe.setOnClickListener((View v) -> {
                    new ClickPost(holder.textRe.getContext(), feedCards.get(position).getOwnerIdRe(), feedCards.get(position).getPostIdRe(), feedCards.get(position).getTypeRe());
                });
            }
            // A non-empty width list means the card has images for Collage. Edit rights, passed as
            // noEdit, are the admin flag only on a community page and only for cards that are not
            // reposts.
            holder.layoutCollage.setVisibility(View.GONE);
            holder.singlePhotoText.setVisibility(View.GONE);
            if (!feedCards.get(position).getWidth().isEmpty()) {
                holder.layoutCollage.setVisibility(View.VISIBLE);
                int noEdit = 0;
                if (muser != null && muser.isgroup() && holder.layoutRe.getVisibility() != View.VISIBLE) {
                    noEdit = muser.getIsGroupAdmin();
                }
                new Collage(holder.layoutCollage, feedCards.get(position), isPost, holder.videoImage320, holder.videoWebView, noEdit);
                // The first photo's caption is shown under the collage only in post mode and only
                // when it is non-empty.
                if (feedCards.get(position).getPhotoText().size() > 0
                        && isPost
                        && feedCards.get(position).getPhotoText().get(0) != null
                        && feedCards.get(position).getPhotoText().get(0).length() > 0) {
                    new UserLink().set(holder.singlePhotoText, feedCards.get(position).getPhotoText().get(0));
                    holder.singlePhotoText.setVisibility(View.VISIBLE);
                }
            }
            // Video block: the WebView and preview are sized to 16:9 of the screen width, so a
            // 1080 px wide screen gives 1080 * 9 / 16 = 607 px after integer division; in
            // landscape the DisplayMetrics height is used as the width instead.
            holder.videoLayout.setVisibility(View.GONE);
            holder.videoWebView.setVisibility(View.GONE);
            if (feedCards.get(position).getVideoImage320() != null) {
                int w = DisplayMetrics.getWidth();
                int h = DisplayMetrics.getWidth() * 9 / 16;
                if (holder.videoLayout.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    w = DisplayMetrics.getHeight();
                    h = DisplayMetrics.getHeight() * 9 / 16;
                }
                holder.videoWebView.getLayoutParams().width = w;
                holder.videoWebView.getLayoutParams().height = h;
                holder.videoWebView.setVisibility(View.VISIBLE);
                holder.videoImage320.getLayoutParams().height = h;
                holder.videoLayout.setVisibility(View.VISIBLE);
                Picasso.with(holder.videoImage320.getContext())
                        .load(feedCards.get(position).getVideoImage320())
                        .error(R.drawable.placeholder_black)
                        .into(holder.videoImage320);
                if (feedCards.get(position).getVideoDuration().size() > 0) {
                    holder.videoDuration.setText(feedCards.get(position).getVideoDuration().get(0));
                }
                // A restriction flag containing "1" makes the preview show a notice instead. A
                // card without type uses its first video id and owner, while a card of type
                // "video" uses the post id and owner id.
                if (feedCards.get(position).getVideoContentRestricted() != null
                        && feedCards.get(position).getVideoContentRestricted().contains("1")) {
                    holder.videoLayout.setOnClickListener((View view) -> {
                        Toast.makeText(DisplayMetrics.getContext(), "Видео недоступно", Toast.LENGTH_SHORT).show();
                    });
                } else if (feedCards.get(position).getType() == null) {
                    clickVideo(holder.videoLayout, feedCards.get(position).getVideoID().get(0),
                            feedCards.get(position).getVideoOwnerId().get(0), isPost, holder.videoImage320, holder.videoWebView);
                } else if (feedCards.get(position).getType().equals("video")) {
                    clickVideo(holder.videoLayout, feedCards.get(position).getPostId(),
                            feedCards.get(position).getOwnerId(), isPost, holder.videoImage320, holder.videoWebView);
                }
                // In post mode the preview is hidden and its click handler, set just above by
                // clickVideo, is fired at once so the inline video loads without a tap; this must
                // stay after the handler is attached.
                if (isPost){
                    holder.videoLayout.setVisibility(View.GONE);
                    holder.videoLayout.performClick();
                }
            }
            // Link preview opens the url in an external app with ACTION_VIEW, or in the in-app
            // Browser when SettingsShared asks for it; the in-app path casts the context to
            // Activity.
            holder.linkLayout.setVisibility(View.GONE);
            if (feedCards.get(position).getLinkPhoto() != null) {
                holder.linkLayout.setVisibility(View.VISIBLE);
                new InitImage().setImageView(holder.linkImage, feedCards.get(position).getLinkPhoto());
                holder.linkCaption.setText(feedCards.get(position).getLinkCaption());
                holder.linkTitle.setText(feedCards.get(position).getLinkTitle());
                holder.linkLayout.setOnClickListener((View v) -> {
                    if (!SettingsShared.isBrowserInsideApp()) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(feedCards.get(position).getLinkUrl().toString()));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        holder.linkLayout.getContext().startActivity(i);
                    } else {
                        new Browser((Activity) holder.linkLayout.getContext(), feedCards.get(position).getLinkUrl().toString());
                    }
                });
            }
            // GIF views and both attachment containers are hidden and emptied before this card's
            // attachments are added, because the holder may have shown another card's content.
            holder.draweeViewGif.setVisibility(View.GONE);
            holder.gifPlayButton.setVisibility(View.GONE);
            holder.gifPlaceholder.setVisibility(View.GONE);
            holder.gifPlaceholderLayout.setVisibility(View.GONE);
            holder.linearLayoutGif.setVisibility(View.GONE);
            holder.linearDocNoPreview.setVisibility(View.GONE);
            holder.linearDocNoPreview.removeAllViews();
            holder.linearLayoutGif.removeAllViews();
            // Attachments are appended to one container in a fixed order: market item, notes,
            // pages, polls, audio, documents, geo, then signer.
            if (feedCards.get(position).getMarketTitle() != null) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                new Market(holder.linearDocNoPreview, feedCards.get(position));
            }
            if (!feedCards.get(position).getNoteTitle().isEmpty()) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                for (int i = 0; i < feedCards.get(position).getNoteTitle().size(); i++) {
                    new SetDocUI(holder.linearDocNoPreview, feedCards, position, i, "note");
                }
            }
            if (!feedCards.get(position).getPageTitle().isEmpty()) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                for (int i = 0; i < feedCards.get(position).getPageTitle().size(); i++) {
                    new SetDocUI(holder.linearDocNoPreview, feedCards, position, i, "page");
                }
            }
            if (!feedCards.get(position).getPollQuestion().isEmpty()) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                for (int i = 0; i < feedCards.get(position).getPollQuestion().size(); i++) {
                    new Poll(feedCards).setPoll(holder.linearDocNoPreview, position, i, false);
                }
            }
            if (!feedCards.get(position).getAudioArtist().isEmpty()) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                for (int i = 0; i < feedCards.get(position).getAudioArtist().size(); i++) {
                    new SetDocUI(holder.linearDocNoPreview, feedCards, position, i, "audio");
                }
            }
            if (!feedCards.get(position).getDocNoPreviewTitle().isEmpty()) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                for (int i = 0; i < feedCards.get(position).getDocNoPreviewTitle().size(); i++) {
                    new SetDocUI(holder.linearDocNoPreview, feedCards, position, i, "doc");
                }
            }
            // A full map is drawn only when the card has no documents, audio, polls, pages, notes,
            // link, video, photos or GIFs; otherwise the location is added as a compact "map" row.
            if (feedCards.get(position).getGeoTitle() != null) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                if (feedCards.get(position).getDocNoPreviewTitle().isEmpty() &&
                        feedCards.get(position).getAudioArtist().isEmpty() &&
                        feedCards.get(position).getPollQuestion().isEmpty() &&
                        feedCards.get(position).getPageTitle().isEmpty() &&
                        feedCards.get(position).getNoteTitle().isEmpty() &&
                        feedCards.get(position).getLinkPhoto() == null &&
                        feedCards.get(position).getVideoImage320() == null &&
                        feedCards.get(position).getPhoto604().isEmpty() &&
                        feedCards.get(position).getGifWidth().isEmpty()) {
                    map.map(holder.linearDocNoPreview, feedCards.get(position).getGeoLat(),
                            feedCards.get(position).getGeoLon(), feedCards.get(position).getGeoTitle(), feedCards.get(position).getGeoCity());
                } else {
                    new SetDocUI(holder.linearDocNoPreview, feedCards, position, 0, "map");
                }
            }
            if (feedCards.get(position).getSignerId() != null) {
                holder.linearDocNoPreview.setVisibility(View.VISIBLE);
                new SetDocUI(holder.linearDocNoPreview, feedCards, position, 0, "signed");
            }
            holder.progressBarGif.setVisibility(View.GONE);
            // The inline player is used only for exactly one attachment of GIF type and no photos;
            // any other GIF layout goes through CollageGif.
            if (feedCards.get(position).getGifWidth().size() == 1 &&
                    feedCards.get(position).getPhoto604().isEmpty() &&
                    feedCards.get(position).getGifType().get(0).equals("gif")) {
                // Tapping the GIF releases the inline player before GifActivity opens. The mp4 url
                // is added only when one exists, and the size extras only when the width is
                // positive.
                holder.draweeViewGif.setOnClickListener(view -> {
                    releaseVideo();
                    Intent intent = new Intent(holder.draweeViewGif.getContext(), GifActivity.class);
                    if (feedCards.get(position).getGifMp4().size() > 0)
                        intent.putExtra("gifUrl", feedCards.get(position).getGifMp4().get(0));
                    intent.putExtra("gifImage", feedCards.get(position).getGifImage().get(0));
                    intent.putExtra("gifTitle", "");
                    intent.putExtra("ownerId", feedCards.get(position).getGifOwnerId().get(0));
                    intent.putExtra("gifId", feedCards.get(position).getGifId().get(0));
                    if (feedCards.get(position).getGifWidth().get(0) > 0) {
                        intent.putExtra("gif_width", (Serializable) feedCards.get(position).getGifWidth().get(0));
                        intent.putExtra("gif_height", (Serializable) feedCards.get(position).getGifHeight().get(0));
                    }
                    holder.draweeViewGif.getContext().startActivity(intent);
                });
                if (!feedCards.get(position).getGifImage().isEmpty()) {
                    String url = feedCards.get(position).getGifImage().get(0);
                }
                // Zero dimensions are replaced by 640 x 480 in the card's own lists, so later
                // binds and GifActivity see those values and the height calculation below never
                // divides by zero.
                if (feedCards.get(position).getGifHeight().size() > 0) {
                    if (feedCards.get(position).getGifHeight().get(0) == 0) {
                        feedCards.get(position).getGifHeight().set(0, 480);
                    }
                    if (feedCards.get(position).getGifWidth().get(0) == 0) {
                        feedCards.get(position).getGifWidth().set(0, 640);
                    }
                    int width = DisplayMetrics.getWidth();
                    // Height keeps the GIF's aspect ratio at full screen width, computed in long
                    // to avoid int overflow: width 1080 with a 640 x 480 GIF gives 1080 * 1000 *
                    // 480 / 640 / 1000 = 810.
                    int height = (int) ((long) DisplayMetrics.getWidth() * 1000 * Integer.valueOf(feedCards.get(position).getGifHeight().get(0)) / Integer.valueOf(feedCards.get(position).getGifWidth().get(0)) / 1000);
                    holder.draweeViewGif.getLayoutParams().width = width;
                    holder.draweeViewGif.getLayoutParams().height = height;
                    holder.gifPlaceholder.getLayoutParams().width = width;
                    holder.gifPlaceholder.getLayoutParams().height = height;
                    holder.gifPlaceholder.setVisibility(View.VISIBLE);
                    holder.gifPlaceholderLayout.setVisibility(View.VISIBLE);
                    Picasso.with(holder.gifPlaceholder.getContext()).load(feedCards.get(position).getGifImage().get(0)).into(holder.gifPlaceholder);
                }
                holder.draweeViewGif.setVisibility(View.VISIBLE);
                holder.progressBarGif.setVisibility(View.VISIBLE);
                // At bind time autoplay starts only for card 0, and only when no player is
                // registered; other rows are started through playGifItem.
                if (GifHelper.getCurrentPlayerView() == null && GifHelper.getCurrentPlayerView() != holder.draweeViewGif && position == 0) {
                    play(holder.draweeViewGif, position);
                }
            } else {
                new CollageGif(holder.linearLayoutGif, feedCards.get(position));
            }
            // View counts are shortened by CheckBigNumbers. A null count clears the text and hides
            // the icon, so a recycled holder does not keep another card's figure.
            if (feedCards.get(position).getViews() != null) {
                holder.postCountViews.setText(new CheckBigNumbers().change(feedCards.get(position).getViews()));
                holder.postViews.setVisibility(View.VISIBLE);
            } else {
                holder.postCountViews.setText("");
                holder.postViews.setVisibility(View.GONE);
            }
            // In post mode null is passed instead of the comments counter view; the feed passes
            // the real view.
            TextView countComments = holder.countComments;
            if (isPost) {
                countComments = null;
            }
            new SetCounters().setTexts(feedCards.get(position), holder.countLikes, holder.countReposts, countComments);
            new SetCounters().like(feedCards.get(position), holder.countLikes, holder.imageLike, holder.layoutLike);
            // The comment button shows only when canComment is exactly "1".
            if (feedCards.get(position).getCanComment() != null && feedCards.get(position).getCanComment().equals("1")) {
                holder.setComment.setVisibility(View.VISIBLE);
            } else {
                holder.setComment.setVisibility(View.GONE);
            }
            // Post mode fills the parent without margins and shows liker avatars; tapping them
            // opens ActivityLikeList for this owner, item and type.
            if (isPost) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                holder.cardView.setLayoutParams(params);
                new SetPostLikes(feedCards.get(position), holder.layoutLikesImagesPost);
                holder.layoutLikesImagesPost.setOnClickListener((View v) -> {
                    Intent intent = new Intent(holder.layoutLikesImagesPost.getContext(), ActivityLikeList.class);
                    intent.putExtra("ownerId", feedCards.get(position).getOwnerId());
                    intent.putExtra("itemId", feedCards.get(position).getPostId());
                    intent.putExtra("type", feedCards.get(position).getType());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.layoutLikesImagesPost.getContext().startActivity(intent);
                });
            } else {
                // In the feed, the comment button, the text and the card all open the post. Each
                // sets isSetComment first because clickPost reads that field when building the
                // intent.
                holder.setComment.setOnClickListener((View v) -> {
                    isSetComment = true;
                    clickPost(position, holder.cardView.getContext());
                });
                holder.text.setOnClickListener((View v) -> {
                    isSetComment = false;
                    clickPost(position, DisplayMetrics.getContext());
                });
                holder.cardView.setOnClickListener((View v) -> {
                    isSetComment = false;
                    clickPost(position, holder.cardView.getContext());
                });
            }
            // The repost count color is reset to gray on every bind and turned blue only when the
            // current user reposted this card.
            holder.countReposts.setTextColor(Color.parseColor("#7e8691"));
            if (feedCards.get(position).getUserReposted() != null && feedCards.get(position).getUserReposted().equals("1")) {
                holder.countReposts.setTextColor(Color.parseColor("#336699"));
            }
            // The author tap opens fromId when present and not contained in the owner id string,
            // else sourceId, else ownerId. contains is a substring test, so fromId "5" inside
            // owner "-5" falls through.
            holder.userClickLayout.setOnClickListener((View v) -> {
                if (feedCards.get(position).getFromId() != null && !feedCards.get(position).getOwnerId().contains(feedCards.get(position).getFromId())) {
                    new ClickUser(holder.userClickLayout.getContext(), feedCards.get(position).getFromId());
                } else {
                    if (feedCards.get(position).getSourceId() != null) {
                        new ClickUser(holder.userClickLayout.getContext(), feedCards.get(position).getSourceId());
                    } else {
                        new ClickUser(holder.userClickLayout.getContext(), feedCards.get(position).getOwnerId());
                    }
                }
            });
            // The card menu removes or replaces this card through removeAt and changeItem, using
            // the card index captured at bind; post mode hides the menu.
            if (!isPost) {
                new SetRightMenu(feedCards.get(position), holder.menuButtonLayout, holder.mySpinnerButtonFriends, fragment, new SetRightMenu.ChangePosition() {
                    @Override
                    public void onResult() {
                        removeAt(position);
                    }

                    @Override
                    public void onRefresh(FeedCard feedCard) {
                        changeItem(position, feedCard);
                    }
                });
            } else {
                holder.menuButton.setVisibility(View.GONE);
            }
            // Share sheet tag is type, owner and post id, with a missing or "post" type mapped to
            // "wall" and sourceId preferred over ownerId; owner "-5" and post "10" give
            // "wall-5_10".
            holder.rePostLayout.setOnClickListener((View v) -> {
                String type = feedCards.get(position).getType();
                if (type == null) {
                    type = "wall";
                }
                if (type.equals("post")) {
                    type = "wall";
                }
                String ownerId = feedCards.get(position).getSourceId();
                if (ownerId == null) {
                    ownerId = feedCards.get(position).getOwnerId();
                }
                CustomBottomSheetDialogFragment customBottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
                customBottomSheetDialogFragment.show(((AppCompatActivity) holder.rePostLayout.getContext()).getSupportFragmentManager(), type + ownerId + "_" + feedCards.get(position).getPostId());
            });
            View.OnClickListener listener = (View view) -> {
                String type = feedCards.get(position).getType();
                if (type == null) {
                    type = "wall";
                }
                if (type.equals("post")) {
                    type = "wall";
                }
                String ownerId = feedCards.get(position).getSourceId();
                if (ownerId == null) {
                    ownerId = feedCards.get(position).getOwnerId();
                }
                CustomBottomSheetDialogFragment customBottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
                customBottomSheetDialogFragment.show(((AppCompatActivity) holder.rePostLayout.getContext())
                        .getSupportFragmentManager(), type + ownerId + "_" + feedCards.get(position).getPostId());
            };
            // In post mode a single photo replaces the text and is capped at 20/35 of the screen
            // height, for example 1920 * 20 / 35 = 1097 px.
            if (feedCards.get(position).getSinglePhotoUrl() != null && isPost) {
                holder.singlePhoto.setMaxHeight(DisplayMetrics.getHeight() * 20 / 35);
                holder.text.setVisibility(View.GONE);
                holder.singlePhoto.setVisibility(View.VISIBLE);
                Picasso.with(holder.singlePhoto.getContext()).load(feedCards.get(position).getSinglePhotoUrl()).fit().into(holder.singlePhoto);
            }
            holder.singleText.setVisibility(View.GONE);
            if (feedCards.get(position).getSingleDescription() != null && !feedCards.get(position).getSingleDescription().equals("") && isPost) {
            }
            // Video cards hide the post text; the view count and signer name are shown only when
            // at least one view count exists.
            if (feedCards.get(position).getType() != null && feedCards.get(position).getType().equals("video")) {
                holder.text.setVisibility(View.GONE);
                if (feedCards.get(position).getVideoViews().size() > 0 && position < feedCards.size()) {
                    holder.singleVideoViews.setVisibility(View.VISIBLE);
                    EndOfWords endOfWords = new EndOfWords("просмотр", "просмотра", "просмотров", "просмотров");
                    String videoViews = endOfWords.setEndOfWords(feedCards.get(position).getVideoViews().get(0));
                    holder.singleVideoViews.setText(videoViews);
                    holder.singleVideoName.setVisibility(View.VISIBLE);
                    holder.singleVideoName.setText(String.valueOf(feedCards.get(position).getSignerName()));
                }
            }
        }
    }

    /**
     * Ignores indexes at or past the list end. The whole card goes to PostActivity as a
     * serializable extra, along with isSetComment and the width and height lists for its images.
     */
    public void clickPost(int position, Context context) {
        if (position < feedCards.size()) {
            Intent intent = new Intent(context, PostActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("feedCard", feedCards.get(position));
            intent.putExtras(bundle);
            intent.putExtra("isSetComment", isSetComment);
            intent.putIntegerArrayListExtra("width", feedCards.get(position).getWidth());
            intent.putIntegerArrayListExtra("height", feedCards.get(position).getHeight());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Sets the click handler for the video preview. In the feed it opens the video screen; in post
     * mode it asks the VK API for the video and loads the result into the inline WebView.
     */
    private void clickVideo(View view, String videoID, String ownerId, boolean isPost, ImageView imageView, WebView webView) {
        view.setOnClickListener((View v) -> {
            if (!isPost) {
                new ClickVideo().goToActivity(ownerId, videoID, null);
            } else {
                active = true;
                // The request names one video as "owner_video", for example "-5_77", and asks for
                // one item with extended data.
                VKRequest vkRequest = new VKRequest("execute.video_get_owner_info",
                        VKParameters.from("videos", ownerId + "_" + videoID, "count", "1", "extended", "1"));
                vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // The reply is used only while active is still true and the view's
                        // activity, if it has one, is not finishing, so a reply after leaving the
                        // screen is dropped.
                        if (active && !((view.getContext() instanceof Activity) && ((Activity) view.getContext()).isFinishing())) {
                            try {
                                JSONObject jsonObject = response.json.getJSONObject("response").getJSONObject("videos").getJSONArray("items").getJSONObject(0);
                                // Without a "files" object the embeddable player url is loaded;
                                // otherwise the "mp4_360" file url is used. Parsing errors are
                                // only printed.
                                if (jsonObject.isNull("files")) {
                                    InitWebViewVideo.setWebView(webView, jsonObject.getString("player"));
                                } else {
                                    InitWebViewVideo.setWebView(webView, jsonObject.getJSONObject("files").getString("mp4_360"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears active before destroying the shared WebView video, so a request still in flight will
     * not reload it.
     */
    public void setDestroyWebView() {
        active = false;
        InitWebViewVideo.destroy();
    }

    /**
     * Takes a card index. On a page feed the removed row is index + 2, so card 3 is row 5. The
     * range change rebinds later rows because their handlers captured the old card indexes.
     */
    public void removeAt(int position) {
        if (position < feedCards.size()) {
            feedCards.remove(position);
            int row = isUserPageFeed ? position + 2 : position;
            notifyItemRemoved(row);
            notifyItemRangeChanged(row, feedCards.size());
        }
    }

    /**
     * Replaces the card only when the index is in range, but refreshes all rows either way.
     */
    public void changeItem(int position, FeedCard feedCard) {
        if (position < feedCards.size()) {
            feedCards.set(position, feedCard);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows four lines first, then, once laid out, reveals the toggle and one more line when the
     * text has more than five lines. The toggle's visibility is updated 150 ms after each tap, on
     * the main thread.
     */
    private void setExpandView(ExpandableTextView textView, TextView expandText, TextView invisible, String textString) {
        textView.setMaxLines(4);
        textView.setText(textString);
        // Posted because the line count is known only after the text view has been laid out; a
        // hidden view keeps the four-line limit.
        textView.post(() -> {
            if (textView.getLineCount() > 5 && textView.getVisibility() == View.VISIBLE) {
                expandText.setVisibility(View.VISIBLE);
                invisible.setVisibility(View.VISIBLE);
                textView.setMaxLines(textView.getMaxLines() + 1);
            }
        });
        // Collapses, then toggles the text, reads the expanded state at once and applies it to
        // both toggles after the delay; the toggles are shown when expanded and hidden otherwise.
        expandText.setOnClickListener((View v) -> {
            textView.collapse();
            textView.toggle();
            boolean isExpanded = textView.isExpanded();
            Observable.timer(150, TimeUnit.MILLISECONDS).timeInterval().observeOn(AndroidSchedulers.mainThread()).subscribe((Timed<Long> longTimeInterval) -> {
                if (expandText != null) {
                    expandText.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                    invisible.setVisibility(!isExpanded ? View.GONE : View.VISIBLE);
                }
            });
        });
    }

    /**
     * Shows one header counter. A null count hides it. "0" hides it for visitors but shows the
     * name5 form with "-" to the owner. Any other count shows the shortened number and the word
     * form EndOfWords picks from the four given.
     */
    private void setCounter(LinearLayout layout, TextView textView, TextView countText, String count, boolean isOwner, String name1, String name2, String name5, String name0) {
        layout.setVisibility(View.VISIBLE);
        if (count != null) {
            if (count.equals("0")) {
                if (!isOwner) {
                    layout.setVisibility(View.GONE);
                } else {
                    textView.setText(name5);
                    countText.setText("-");
                }
            } else {
                EndOfWords endOfWords = new EndOfWords(name1, name2, name5, name0);
                String text = endOfWords.setEndOfWords(count);
                // EndOfWords returns the count followed by one separator and the word, so the
                // first count.length() + 1 characters are dropped; "152" returning "152 X" leaves
                // "X".
                text = text.substring(count.length() + 1, text.length());
                textView.setText(text);
                countText.setText(new CheckBigNumbers().change(count));
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to react to a tab change in the page toolbar; it receives the newly
     * selected tab index.
     */
    public interface OnViewPagerChangeListener {
        void onChange(int position);
    }

    /**
     * Implemented by the host to start NewPostActivity with the intent the toolbar row prepared,
     * so the host can handle the new post when it comes back.
     */
    public interface ResultNewPostClick {
        void inResult(Intent intent);
    }
}
