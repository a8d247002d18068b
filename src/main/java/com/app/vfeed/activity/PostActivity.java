/*
 * Shows one VK item (a wall post, photo or video) with its comment thread, and lets the user
 * comment, reply, attach media, delete, report and share it. onCreate wires the views and then
 * calls getData. getData either takes a FeedCard from the intent, builds one from ids and fills it
 * through execute.wall_getById, or asks ClickVideo for a video card; these paths reach start,
 * which binds the send button and builds the comments adapter. Comments load newest-first through
 * getComments, and each load also fetches the user's admin groups into groupAdmins, the sender
 * list that setComment reads. Errors whose text contains "code: 6" are retried after one second.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.comments.AdapterComments;
import com.app.vfeed.comments.DialogLongItemClick;
import com.app.vfeed.comments.SetSenderDialogFragment;
import com.app.vfeed.comments.swipeRefreshBottom.SwipeRefreshLayoutBottom;
import com.app.vfeed.model.Comment;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.model.User;
import com.app.vfeed.post.AttachmentDialogFragment;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.post.adapters.AdapterNewPost;
import com.app.vfeed.post.upoad_viewer_editer.viewer.IntentAttachmentsModel;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.post.util.SizeChange;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.ParsePost;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.Variables;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Built on SlideMenuActivity, whose initSlideMenu is called in onCreate with transparent colors.
 * All state below is written by VK request callbacks and read later when a comment is sent,
 * deleted or reported.
 */
public class PostActivity extends SlideMenuActivity {

    /**
     * Replaced by each setCommentsAdapter call and null until start runs. swipeResult switches it
     * to reversed, stack-from-end layout once a full page of comments arrives.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Null until setCommentsAdapter runs, which is why onPause and swipeResult check it before
     * use.
     */
    private AdapterComments adapterComments;
    /**
     * Set in initUI. The reply listeners and the send button use it, so start runs initUI before
     * the adapter is created.
     */
    private EditText etSendComment;

    /**
     * The item on screen. It is reassigned by every getData path and again by ParsePost when only
     * ids were passed in.
     */
    private FeedCard feedCard;
    /**
     * Owner id sent with every request. Apart from the video path, it is assigned only while still
     * null, so a getData retry keeps the value from the first run.
     */
    private String ownerId;
    /**
     * True when the intent carried only ids. In that case the wall_getById response is parsed into
     * the card, and start runs afterwards. When false, start has already run and the response only
     * adds likes and triggers a comment load.
     */
    private boolean isNeedLoadData;

    private SwipeRefreshLayoutBottom swipeRefreshLayoutBottom;
    /**
     * Taken from the "isSetComment" extra and set to true by pull-to-refresh. It makes swipeResult
     * scroll to the newest comments after they are added.
     */
    private boolean scrollDown;

    private RecyclerView recyclerView;

    /**
     * Set to true when one of the user's admin groups owns the item. It is never reset to false,
     * and it is passed to the long-click dialog.
     */
    private boolean isGroupAdmin = false;
    /**
     * Sender list for new comments. Index 0 is the user's own entry, and the entry whose favorite
     * flag is set is the sender that setComment uses.
     */
    private ArrayList<User> groupAdmins = new ArrayList<>();
    /**
     * User id written into the mention markup by checkReplyText.
     */
    private String replyId = "";
    /**
     * Name that checkReplyText searches for in the outgoing text. It is null until a reply is
     * chosen, and sending does not clear it.
     */
    private String replyName;
    /**
     * Id of the comment answered, sent as reply_to_comment; empty when not known.
     */
    private String replyCommentId = "";

    /**
     * Pending one-second retry of getData after a "code: 6" error. It is disposed on its first
     * tick and in onPause.
     */
    private Disposable pauseError6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        ButterKnife.bind(this);

        // When the screen was opened to write a comment, the first comment load scrolls to the
        // newest entries.
        scrollDown = getIntent().getBooleanExtra("isSetComment", false);

        initSlideMenu(R.color.transparent, R.color.transparent);

        swipeRefreshLayoutBottom = (SwipeRefreshLayoutBottom) findViewById(R.id.swipe_bottom);
        // Pulling from the bottom reloads the first page and forces the scroll to the newest
        // comments.
        swipeRefreshLayoutBottom.setOnRefreshListener(() -> {
            scrollDown = true;
            swipeResult();
        });


        // Night mode only recolors these views; the default colors come from the layout.
        if (DisplayMetrics.isNightMode()) {
            findViewById(R.id.recyclerView)
                    .setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_separator));
            findViewById(R.id.input_layout)
                    .setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_input));
            ((EditText) findViewById(R.id.et_set_comment))
                    .setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_white_text));
            ((EditText) findViewById(R.id.et_set_comment))
                    .setHintTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.comment_sender_text_hint));
        }

        ImageView emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        // The popup is anchored to the input row and types into et_set_comment, so the layout must
        // declare that view as an EmojiEditText for this cast to succeed.
        final EmojiPopup emojiPopup = EmojiPopup.Builder.fromRootView(findViewById(R.id.input_layout)).build((EmojiEditText) findViewById(R.id.et_set_comment));

        // The icon shows what the next tap will open: the keyboard while the emoji panel is
        // showing, the smile icon while it is hidden.
        emojiButton.setOnClickListener(view -> {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                emojiButton.setImageDrawable(ContextCompat.getDrawable(PostActivity.this, R.drawable.ic_messages_smile));
            } else {
                emojiPopup.toggle();
                emojiButton.setImageDrawable(ContextCompat.getDrawable(PostActivity.this, R.drawable.ic_action_keyboard));
            }
        });

        // Passing true allows one permission prompt. The permission callback calls back with
        // false, so a refusal does not prompt again.
        findViewById(R.id.attach).setOnClickListener(v -> {
            intentAfterCheckPermissions(true);
        });

        setTitle("Запись");
        // getData runs last, after every view listener is set, because its callbacks build the UI.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only in portrait; other values, including undefined orientation, count as not
     * portrait.
     */
    private boolean isOrientationPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Loads the newest ten comments (offset 0, count 10). A full page means more may exist, so the
     * list flips to reversed layout. If the layout manager is still null, setCommentsAdapter is
     * called instead, and it calls swipeResult again itself. New comments are then appended with
     * addDataBottom and, when scrollDown is set, the list scrolls to the newest end.
     */
    private void swipeResult() {
        getComments(0, 10, comments -> {
            if (comments.size() > 0) {
                // A page of 10 is the only size above 9, so this branch means the page came back
                // full.
                if (comments.size() > 9) {
                    if (mLayoutManager != null) {
                        mLayoutManager.setReverseLayout(true);
                        mLayoutManager.setStackFromEnd(true);
                        // post defers the scroll until the adapter has laid out its new items;
                        // scrolling immediately would use the old item count.
                        recyclerView.post(() -> {
                            recyclerView.scrollToPosition(adapterComments.getItemCount() - 1);
                        });
                    } else setCommentsAdapter(new ArrayList<>());
                }
                if (adapterComments != null) {
                    adapterComments.addDataBottom(comments);
                    if (scrollDown && adapterComments.getItemCount() > 1) {
                        // The count is captured after addDataBottom. For example, if the adapter
                        // reports 5 items, the list scrolls to position 4. For a full page the
                        // layout is reversed, so position 0 is the newest end.
                        int p = adapterComments.getItemCount();
                        if (comments.size() > 9)
                            recyclerView.post(() -> {recyclerView.scrollToPosition(0);});
                        else
                            recyclerView.post(() -> {recyclerView.scrollToPosition(p - 1);});
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Releases the adapter's web views and cancels a pending getData retry. The Handler-based
        // retries posted in getComments and setComment are not tracked here.
        super.onPause();
        if (adapterComments != null)
            adapterComments.setDestroyWebView();
        if (pauseError6 != null)
            pauseError6.dispose();
    }

    /**
     * Below API 23 storage access is granted at install time, so only newer devices check at
     * runtime. When access is missing and first is false, the method does nothing.
     */
    private void intentAfterCheckPermissions(boolean first) {
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AttachmentDialogFragment attachmentDialogFragment = new AttachmentDialogFragment();
            attachmentDialogFragment.show(getSupportFragmentManager(), "locDisable");

            // Only the attachment models are used; the survey items from the dialog are ignored.
            attachmentDialogFragment.setResultListener((models1, surveyItems) -> addModelstoRecyclerAdapter(models1));

        } else if (first) {
            // Request code 2001 must match the case in onRequestPermissionsResult, or the dialog
            // never opens after the user grants access.
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 2001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2001:
                // Re-checks the permission instead of reading grantResults. If access is now
                // granted the dialog opens; if not, the false argument stops another prompt.
                intentAfterCheckPermissions(false);
                break;
        }
    }

    /**
     * Has three paths. A video card comes from ClickVideo. A serialized card starts the UI at once
     * and then still fetches likes. An id-only card is filled from execute.wall_getById. The last
     * two share the request below.
     */
    public void getData() {

        Intent intent = getIntent();
        // Stays empty and is sent as access_key when the intent has none.
        String accessKey = "";
        if (intent.getExtras().getString("fragmentVideo") != null) {
            setTitle("Видео");
            // ClickVideo's callback replaces the placeholder card, marks the data as loaded and
            // builds the UI through start.
            new ClickVideo().getFeed(PostActivity.this, intent.getExtras().getString("ownerId"), intent.getExtras().getString("videoId"), intent.getExtras().getString("accessKey"), feedCard1 -> {
                feedCard = feedCard1;

                ownerId = getIntent().getExtras().getString("ownerId");
                isNeedLoadData = false;

                start();
            });

            // Placeholder card holding only the video id, so feedCard and ownerId are set
            // synchronously before the menu or any callback reads them.
            feedCard = new FeedCard();
            feedCard.setPostId(getIntent().getExtras().getString("videoId"));
            ownerId = intent.getExtras().getString("ownerId");
            if (intent.getExtras().getString("accessKey") != null)
                intent.getExtras().getString("accessKey");
        } else {
            // A full card needs no parsing, so the UI starts immediately. The request below then
            // only adds likes and loads comments.
            if (intent.getExtras().getSerializable("feedCard") != null) {
                feedCard = (FeedCard) intent.getExtras().getSerializable("feedCard");
                isNeedLoadData = false;
                start();
            } else {
                isNeedLoadData = true;
                feedCard = new FeedCard();
                // A missing type and the intent type "wall" both become "post", the card type that
                // the comment and delete code checks for.
                if (intent.getStringExtra("type") != null && !intent.getStringExtra("type").equals("wall")) {
                    feedCard.setType(intent.getStringExtra("type"));
                } else {
                    feedCard.setType("post");
                }
                feedCard.setOwnerId(intent.getStringExtra("ownerId"));
                feedCard.setPostId(intent.getStringExtra("postId"));
            }
            if (feedCard.getType().equals("photo")) {
                setTitle("Фотография");
            }
            // Each width/height pair is pushed to the card in order. The height list must be at
            // least as long as the width list, or get(i) throws.
            if (intent.getIntegerArrayListExtra("width") != null) {
                ArrayList<Integer> array = intent.getIntegerArrayListExtra("width");
                for (int i = 0; i < array.size(); i++) {
                    feedCard.setWidth(array.get(i));
                    feedCard.setHeight(intent.getIntegerArrayListExtra("height").get(i));
                }
            }
            // The source id is preferred over the owner id. On a retry ownerId is already set, so
            // this block is skipped.
            if (ownerId == null) {
                if (feedCard.getSourceId() != null) {
                    ownerId = feedCard.getSourceId();
                } else {
                    ownerId = feedCard.getOwnerId();
                }
            }
            // The intent type wins, with "wall" mapped to "post". After that comes the card's
            // type, and "post" is the fallback.
            String type;
            if (getIntent().getStringExtra("type") != null) {
                type = getIntent().getStringExtra("type");
                if (getIntent().getStringExtra("type").equals("wall"))
                    type = "post";
            } else if (feedCard.getType() != null) {
                type = feedCard.getType();
            } else {
                type = "post";
            }
            if (getIntent().getStringExtra("accessKey") != null)
                accessKey = getIntent().getStringExtra("accessKey");

            // Effectively final copy so the anonymous listener can read the type.
            String itemType = type;
            VKRequest request = new VKRequest("execute.wall_getById", VKParameters.from("owner_id", ownerId, "item_id", feedCard.getPostId(), "type", itemType, "extended", 1, "access_key", accessKey));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    try {
                        // If the response, likes_list or users is missing, a JSONException is
                        // thrown, and the catch below still starts the UI with a like count of 0.
                        JSONArray users = response.json
                                .getJSONObject("response").getJSONObject("likes_list").getJSONArray("users");

                        // The count is stored only when it is present and parsed as an Integer; a
                        // count given as a string is skipped.
                        if (!response.json
                                .getJSONObject("response").getJSONObject("likes_list").isNull("count")
                                && response.json
                                .getJSONObject("response").getJSONObject("likes_list").get("count") instanceof Integer)
                            feedCard.setLikesListCount(response.json
                                    .getJSONObject("response").getJSONObject("likes_list").getInt("count"));

                        // Each liker is appended to the card's parallel lists. A photo is added
                        // only when photo_50 is not null, so the photo list can be shorter than
                        // the id list.
                        for (int i = 0; i < users.length(); i++) {
                            feedCard.setLikesListIds(users.getJSONObject(i).getString("id"));
                            if (!users.getJSONObject(i).isNull("photo_50")) {
                                feedCard.setLikesListPhotos(users.getJSONObject(i).getString("photo_50"));
                            }
                            feedCard.setLikesListFirstNames(users.getJSONObject(i).getString("first_name"));
                            feedCard.setLikesListLastNames(users.getJSONObject(i).getString("last_name"));
                            feedCard.setOwnerId(ownerId);
                        }
                        // Photo data is copied only when the card has no photo yet, so a card
                        // passed in the intent keeps its own photo.
                        if (itemType.equals("photo") && !response.json
                                .getJSONObject("response").isNull("post")) {
                            if (!response.json
                                    .getJSONObject("response").getJSONObject("post").isNull("photo_604")) {
                                if (feedCard.getPhoto604().size() == 0) {
                                    int width = response.json
                                            .getJSONObject("response").getJSONObject("post").getInt("width");
                                    int height = response.json
                                            .getJSONObject("response").getJSONObject("post").getInt("height");
                                    // Scales the height to the screen width; the factor of 1000
                                    // keeps three decimals of the ratio through integer division.
                                    // For example, with a 1080 screen and a 604x403 photo:
                                    // 1080000/604 = 1788, then 1788*403/1000 = 720. A width of 0
                                    // would throw ArithmeticException, which the JSONException
                                    // catch does not handle.
                                    height = (DisplayMetrics.getWidth() * 1000 / width * height) / 1000;
                                    feedCard.setPhoto604(response.json
                                            .getJSONObject("response").getJSONObject("post").getString("photo_604"));
                                    feedCard.setPhotoText(response.json
                                            .getJSONObject("response").getJSONObject("post").getString("text"));
                                    feedCard.setHeight(height);
                                    feedCard.setWidth(DisplayMetrics.getWidth());
                                    feedCard.setPhotoAlbumId(response.json
                                            .getJSONObject("response").getJSONObject("post").getString("album_id"));
                                    feedCard.setPhotoId(response.json
                                            .getJSONObject("response").getJSONObject("post").getString("id"));
                                    feedCard.setPhotoOwnerId(ownerId);
                                }
                            }
                        } else if (itemType.equals("video") && !response.json
                                .getJSONObject("response").isNull("post")) {
                            // photo_800 is used only when it is present and the card has no video
                            // yet. Otherwise photo_320 is used when present. Either way the id,
                            // owner, duration and a size of 1 are then appended.
                            if (!response.json
                                    .getJSONObject("response").getJSONObject("post").isNull("photo_800")
                                    && feedCard.getVideoID().size() == 0) {
                                feedCard.setVideoImage320(response.json
                                        .getJSONObject("response").getJSONObject("post").getString("photo_800"));
                            } else if (!response.json
                                    .getJSONObject("response").getJSONObject("post").isNull("photo_320")) {
                                feedCard.setVideoImage320(response.json
                                        .getJSONObject("response").getJSONObject("post").getString("photo_320"));
                            }
                            feedCard.addVideoID(response.json
                                    .getJSONObject("response").getJSONObject("post").getString("id"));
                            feedCard.setVideoOwnerId(response.json
                                    .getJSONObject("response").getJSONObject("post").getString("owner_id"));
                            feedCard.setVideoArraySize(1);
                            // DurationChange turns the duration in seconds into the card's display
                            // string.
                            feedCard.addVideoDuration(new DurationChange().get(response.json
                                    .getJSONObject("response").getJSONObject("post").getInt("duration")));
                        }

                        if (isNeedLoadData) {
                            // ParsePost fills the id-only card from the full response. A card
                            // without photo50 after parsing is treated as unavailable: a toast is
                            // shown and the screen finishes.
                            feedCard = new ParsePost().parse(response.json
                                    .getJSONObject("response"), feedCard);
                            if (feedCard.getPhoto50() == null) {
                                showToast(getString(R.string.post_not_available));
                                finish();
                            }
                        } else {
                            // The card is already on screen, so only the comments are loaded.
                            swipeResult();
                        }

                        if (isNeedLoadData)
                            start();
                    } catch (JSONException e) {
                        // On any parse failure the screen still opens, with zero likes, so a
                        // malformed response does not leave it blank.
                        e.printStackTrace();
                        feedCard.setLikesListCount(0);
                        start();
                    }
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    Log.e("PostActivity", error.toString());
                    // Only errors whose text contains "code: 6" are retried. The interval's first
                    // tick, one second later, disposes the subscription and reruns getData on the
                    // main thread, so each error causes exactly one retry. onPause cancels a pending retry.
                    if (error.toString().contains("code: 6")) {
                        if (!isFinishing())
                            pauseError6 = Observable
                                    .interval(1, TimeUnit.SECONDS)
                                    .timeInterval()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(integerTimed -> {
                                        if (pauseError6 != null)
                                            pauseError6.dispose();
                                        if (!isFinishing())
                                            getData();
                                    });
                    }
                }
            });
        }
    }

    private void start() {
        // initUI must come first because the adapter's reply listeners write to etSendComment.
        // Creating the adapter then triggers the first comment load through swipeResult.
        initUI();
        setCommentsAdapter(new ArrayList<>());
    }

    /**
     * Fetches one page of comments for the current card and always reports through commentsResult:
     * failures deliver an empty list. If the item id or ownerId is null, no request is made and
     * the callback never fires.
     */
    private void getComments(int offset, int count, CommentsResult commentsResult) {
        int type;
        // The type codes sent to execute.item_getComments are: post or null gives 0, video gives
        // 2, and any other type, photo included, gives 1.
        if (feedCard.getType() == null) {
            type = 0;
        } else {
            switch (feedCard.getType()) {
                case "post":
                    type = 0;
                    break;
                case "video":
                    type = 2;
                    break;
                default:
                    type = 1;
                    break;
            }
        }
        String itemId = feedCard.getPostId();
        // Keeps the part before the first underscore, when that underscore is not at index 0. For
        // example, "123_abc" becomes "123".
        if (itemId != null && itemId.indexOf("_") > 0)
            itemId = itemId.substring(0, itemId.indexOf("_"));
        if (itemId != null && ownerId != null) {
            // sort desc returns the newest comments first; offset and count select the page.
            VKRequest request = new VKRequest("execute.item_getComments", VKParameters.from("owner_id", ownerId, "item_id", itemId, "preview_length", "0", "extended", "1", "sort", "desc", "offset", offset, "count", count, "type", type, "need_likes", "1"));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    try {
                        // A response without profiles is treated as no comments.
                        if (!response.json
                                .getJSONObject("response").isNull("profiles")) {
                            JSONObject jsonObject = response.json.getJSONObject("response");
                            JSONArray profiles = jsonObject.getJSONArray("profiles");
                            JSONArray groups = jsonObject.getJSONArray("groups");
                            JSONArray items = jsonObject.getJSONArray("items");
                            ArrayList<Comment> comment = new ArrayList<>();

                            for (int i = 0; i < items.length(); i++) {

                                comment.add(new Comment());
                                // position always points at the comment just added, the last one
                                // in the list.
                                int position = comment.size() - 1;
                                comment.get(position).setTextComment(items.getJSONObject(i).getString("text"));
                                comment.get(position).setFromId(items.getJSONObject(i).getString("from_id"));
                                comment.get(position).setOwnerId(feedCard.getOwnerId());
                                comment.get(position).setId(items.getJSONObject(i).getString("id"));
                                comment.get(position).setDate(new TimeFormatter(items.getJSONObject(i).getLong("date")).getTimeStringFeed());
                                comment.get(position).setLikesCount(items.getJSONObject(i).getJSONObject("likes").getInt("count"));
                                comment.get(position).setCanLike(items.getJSONObject(i).getJSONObject("likes").getInt("can_like"));
                                comment.get(position).setUserLike(items.getJSONObject(i).getJSONObject("likes").getInt("user_likes"));
                                // Authors are looked up by from_id; the first match fills the
                                // name, the declension forms and the avatar. Authors found in
                                // neither array keep only their from_id.
                                for (int j = 0; j < profiles.length(); j++) {
                                    if (comment.get(position).getFromId().equals(profiles.getJSONObject(j).getString("id"))) {
                                        comment.get(position).setFirstName(profiles.getJSONObject(j).getString("first_name"));
                                        comment.get(position).setLastName(profiles.getJSONObject(j).getString("last_name"));
                                        comment.get(position).setPhoto100(profiles.getJSONObject(j).getString("photo_100"));

                                        comment.get(position).setFirstNameCase(profiles.getJSONObject(j).getJSONObject("name_case").getString("first_name"));
                                        comment.get(position).setLastNameCase(profiles.getJSONObject(j).getJSONObject("name_case").getString("last_name"));

                                        break;
                                    }
                                }
                                // Group authors have negative from_ids, so the group's id is
                                // prefixed with "-" before comparing. The group name becomes the
                                // first name, with an empty last name.
                                for (int j = 0; j < groups.length(); j++) {
                                    if (comment.get(position).getFromId().equals("-" + groups.getJSONObject(j).getString("id"))) {
                                        comment.get(position).setFromId("-" + groups.getJSONObject(j).getString("id"));
                                        comment.get(position).setFirstName(groups.getJSONObject(j).getString("name"));
                                        comment.get(position).setLastName("");
                                        comment.get(position).setPhoto100(groups.getJSONObject(j).getString("photo_100"));

                                        break;
                                    }
                                }

                                // Each comment holds at most one attachment of each kind, so a
                                // later attachment of the same kind overwrites the fields set by
                                // an earlier one.
                                if (!items.getJSONObject(i).isNull("attachments")) {
                                    JSONArray attachments = items.getJSONObject(i).getJSONArray("attachments");
                                    for (int j = 0; j < attachments.length(); j++) {
                                        if (attachments.getJSONObject(j).getString("type").equals("photo")) {
                                            parsedPhoto(attachments.getJSONObject(j).getJSONObject("photo"), comment, comment.size() - 1);
                                        }
                                        if (attachments.getJSONObject(j).getString("type").equals("link")) {
                                            JSONObject link = attachments.getJSONObject(j).getJSONObject("link");
                                            // Links are not kept as attachments; the URL is
                                            // appended to the comment text on a new line.
                                            comment.get(comment.size() - 1).setTextComment(comment.get(comment.size() - 1).getTextComment() + "\n" + link.getString("url"));
                                        }
                                        if (attachments.getJSONObject(j).getString("type").equals("sticker")) {
                                            JSONObject sticker = attachments.getJSONObject(j).getJSONObject("sticker");
                                            comment.get(comment.size() - 1).setSticker(sticker.getString("photo_352"));
                                        }

                                        if (attachments.getJSONObject(j).getString("type").equals("video")) {
                                            JSONObject video = attachments.getJSONObject(j).getJSONObject("video");
                                            comment.get(comment.size() - 1).setVideo(video.getString("photo_320"));
                                            comment.get(comment.size() - 1).setVideoId(video.getString("id"));
                                            comment.get(comment.size() - 1).setVideoOwnerId(video.getString("owner_id"));
                                            comment.get(comment.size() - 1).setVideoDescriptopn(video.getString("description"));
                                            comment.get(comment.size() - 1).setVideoViews(video.getString("views"));
                                            // The key is stored with a leading underscore, ready
                                            // to be appended to a video id, or as an empty string
                                            // when there is none.
                                            comment.get(comment.size() - 1).setVideoAccessKey(video.isNull("access_key") ? "" : "_" + video.getString("access_key"));
                                            comment.get(comment.size() - 1).setVideoDuration(new DurationChange().get(video.getInt("duration")));
                                        }

                                        if (attachments.getJSONObject(j).getString("type").equals("doc")) {
                                            JSONObject doc = attachments.getJSONObject(j).getJSONObject("doc");
                                            String size = new SizeChange().get(doc.getLong("size"));

                                            comment.get(comment.size() - 1).setDocId(doc.getString("id"));
                                            comment.get(comment.size() - 1).setDocOwnerId(doc.getString("owner_id"));
                                            comment.get(comment.size() - 1).setDocGif(doc.getString("url"));
                                            comment.get(comment.size() - 1).setDocSize(size);
                                            comment.get(comment.size() - 1).setDocExt(doc.getString("ext"));
                                            comment.get(comment.size() - 1).setDocTitle(doc.getString("title"));

                                            // Width and height come from the last preview size. An
                                            // empty sizes array gives 0x0, and a doc without a
                                            // preview leaves them unset.
                                            if (!doc.isNull("preview")
                                                    && !doc.getJSONObject("preview").isNull("photo")
                                                    && !doc.getJSONObject("preview").getJSONObject("photo").isNull("sizes")) {
                                                JSONArray sizes = doc.getJSONObject("preview").getJSONObject("photo").getJSONArray("sizes");
                                                if (sizes.length() > 0) {
                                                    JSONObject sizeO = sizes.getJSONObject(sizes.length() - 1);
                                                    comment.get(comment.size() - 1).setDocGifWidth(sizeO.getInt("width"));
                                                    comment.get(comment.size() - 1).setDocGifHeight(sizeO.getInt("height"));
                                                } else {
                                                    comment.get(comment.size() - 1).setDocGifWidth(0);
                                                    comment.get(comment.size() - 1).setDocGifHeight(0);
                                                }
                                            }

                                            // The preview URL also comes from the last size; when
                                            // there is no preview it is set to the empty string.
                                            if (!doc.isNull("preview") && !doc.getJSONObject("preview").isNull("photo")
                                                    && doc.getJSONObject("preview").getJSONObject("photo").getJSONArray("sizes").length() > 0) {
                                                JSONArray sizes = doc.getJSONObject("preview").getJSONObject("photo").getJSONArray("sizes");
                                                comment.get(comment.size() - 1).setDocUrl(sizes.getJSONObject(sizes.length() - 1).getString("src"));
                                            } else {
                                                comment.get(comment.size() - 1).setDocUrl("");
                                            }
                                        }

                                        // Audio reuses the doc fields. The title is stored in the
                                        // size slot, the artist in the title slot, and ext is
                                        // "audio" with an empty preview URL.
                                        if (attachments.getJSONObject(j).getString("type").equals("audio")) {
                                            JSONObject doc = attachments.getJSONObject(j).getJSONObject("audio");

                                            comment.get(comment.size() - 1).setDocId(doc.getString("id"));
                                            comment.get(comment.size() - 1).setDocOwnerId(doc.getString("owner_id"));
                                            comment.get(comment.size() - 1).setDocGif(doc.getString("url"));
                                            comment.get(comment.size() - 1).setDocSize(doc.getString("title"));
                                            comment.get(comment.size() - 1).setDocExt("audio");
                                            comment.get(comment.size() - 1).setDocTitle(doc.getString("artist"));
                                            comment.get(comment.size() - 1).setDocUrl("");
                                        }
                                    }
                                }

                            }
                            // The spinner is stopped before the list is handed on, so the callback
                            // sees the refresh already finished.
                            swipeRefreshLayoutBottom.setRefreshing(false);
                            commentsResult.onSuccess(comment);

                        } else {
                            swipeRefreshLayoutBottom.setRefreshing(false);
                            commentsResult.onSuccess(new ArrayList<>());
                        }

                        // Runs after every comment load, even an empty one; groupAdmins is filled
                        // on the first load only. An error with "code: 6" repeats the whole
                        // getComments after one second.
                        VKRequest request = new VKRequest("groups.get", VKParameters.from("extended", "1", "filter", "admin"));
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                try {
                                    if (!response.json
                                            .getJSONObject("response").isNull("items")) {

                                        JSONArray items = response.json
                                                .getJSONObject("response").getJSONArray("items");

                                        // Index 0 is the self entry with id "0" and favorite true.
                                        // setComment therefore sends from_group "0" until another
                                        // sender is picked.
                                        // Later loads keep the list and the sender picked from it.
                                        boolean firstLoad = groupAdmins.size() == 0;
                                        // If the user admins no groups, the list stays empty, and
                                        // the next load tries again as a first load.
                                        if (firstLoad && items.length() > 0) {
                                            groupAdmins.add(new User());
                                            groupAdmins.get(0).setPhoto100(SharedHelper.getString("ownerPhoto", ""));
                                            groupAdmins.get(0).setFirstName("Вы");
                                            groupAdmins.get(0).setLastName("своего имени");
                                            groupAdmins.get(0).setId("0");
                                            groupAdmins.get(0).setFavorite(true);
                                        }
                                        // A group is added when the isCommentGroupOwner setting is
                                        // on, or when it owns this item ("-" plus its id equals
                                        // ownerId). Both name fields hold the group name because
                                        // the sender label shows the last name.
                                        for (int i = 0; firstLoad && i < items.length(); i++) {
                                            if (SettingsShared.isCommentGroupOwner()
                                                    || ("-" + items.getJSONObject(i).getString("id")).equals(ownerId)) {
                                                groupAdmins.add(new User());
                                                int position = groupAdmins.size() - 1;

                                                groupAdmins.get(position).setId(items.getJSONObject(i).getString("id"));
                                                groupAdmins.get(position).setFirstName(items.getJSONObject(i).getString("name"));
                                                groupAdmins.get(position).setLastName(items.getJSONObject(i).getString("name"));
                                                groupAdmins.get(position).setPhoto100(items.getJSONObject(i).getString("photo_100"));
                                                groupAdmins.get(position).setFavorite(false);
                                            }
                                        }
                                        // The picker is shown only when there is at least one
                                        // group besides the user's own entry.
                                        if (groupAdmins.size() > 1) {
                                            setGroupAdminMenu(groupAdmins);
                                            for (User user: groupAdmins) {
                                                String _ownerId = feedCard.getOwnerId();
                                                if (feedCard.getSourceId() != null)
                                                    _ownerId = feedCard.getSourceId();
                                                // Strips the leading "-" from the card's owner. For
                                                // example, "-123" becomes "123" and matches a group
                                                // with id "123". The user's own entry, id "0",
                                                // matches only an owner of "0".
                                                if (_ownerId != null && _ownerId.length() > 0 && _ownerId.substring(0, 1).equals("-"))
                                                    _ownerId = _ownerId.substring(1,_ownerId.length());

                                                if (_ownerId != null && user.getId() != null && user.getId().equals(_ownerId)) {
                                                    isGroupAdmin = true;
                                                    // Returning on the first match skips the rest of the
                                                    // list; isGroupAdmin only needs one owner match.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(VKError error) {
                                if (!isFinishing()) {
                                    if (error.toString().contains("code: 6")) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> getComments(offset, count, commentsResult), 1000);
                                    }
                                    super.onError(error);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        // A parse failure still stops the spinner and reports an empty list, so
                        // callers never wait forever.
                        e.printStackTrace();
                        swipeRefreshLayoutBottom.setRefreshing(false);
                        commentsResult.onSuccess(new ArrayList<>());
                    }
                }

                @Override
                public void onError(VKError error) {
                    if (!isFinishing()) {
                        // After a "code: 6" error the same page is requested again after one
                        // second, with the same callback.
                        if (error.toString().contains("code: 6")) {
                            new Handler().postDelayed(() -> getComments(offset, count, commentsResult), 1000);
                        } else {
                            // Any other error hides the comment sender and replaces the refresh
                            // listener with one that only stops the spinner. This disables
                            // reloading for the rest of this screen's life.
                            commentsResult.onSuccess(new ArrayList<>());
                            findViewById(R.id.set_comment).setVisibility(View.GONE);
                            swipeRefreshLayoutBottom.setOnRefreshListener(() -> {
                                swipeRefreshLayoutBottom.setRefreshing(false);
                            });
                        }
                        super.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Runs on every comment load that finds groups, so the click listener is replaced each time
     * but always points at the same groupAdmins list.
     */
    private void setGroupAdminMenu(ArrayList<User> groupAdmins) {
        // The picker row is shown only when the card allows commenting ("1"); otherwise it keeps
        // its layout visibility.
        if (feedCard.getCanComment() != null && feedCard.getCanComment().equals("1"))
            findViewById(R.id.layout_check_sender).setVisibility(View.VISIBLE);

        if (DisplayMetrics.isNightMode()) {
            findViewById(R.id.layout_check_sender).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.check_sender_background_dark));
            ((TextView) findViewById(R.id.text_view_check_sender)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            ((TextView) findViewById(R.id.from)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.check_sender_text_dark));
            ((EditText) findViewById(R.id.et_set_comment)).setHintTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.comment_sender_text_hint));
        }

        findViewById(R.id.text_view_check_sender).setOnClickListener(view -> {
            SetSenderDialogFragment setSenderDialogFragment = new SetSenderDialogFragment();
            // Picking an entry marks exactly that one as favorite and clears all the others, which
            // is what setComment reads as from_group. The label shows the entry's last name.
            setSenderDialogFragment.setArguments(groupAdmins, position -> {
                for (int i = 0; i < groupAdmins.size(); i++) {
                    if (i == position) {
                        groupAdmins.get(i).setFavorite(true);
                    } else {
                        groupAdmins.get(i).setFavorite(false);
                    }
                }
                ((TextView) findViewById(R.id.text_view_check_sender)).setText(groupAdmins.get(position).getLastName());
            });
            setSenderDialogFragment.show(getSupportFragmentManager(), "");
        });
    }

    /**
     * Recreates the layout manager, the adapter and its listeners from scratch, then loads the
     * newest comments through swipeResult. The list starts unreversed until a full page arrives.
     */
    public void setCommentsAdapter(ArrayList<Comment> comments) {
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setReverseLayout(false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        ArrayList<FeedCard> feedCards = new ArrayList<>();
        feedCards.add(feedCard);

        // The input row is hidden when can_comment is missing or "0".
        if (feedCard.getCanComment() == null || feedCard.getCanComment().equals("0")) {
            findViewById(R.id.input_layout).setVisibility(View.GONE);
        }

        adapterComments = new AdapterComments(comments, feedCard);
        recyclerView.setAdapter(adapterComments);

        // Loads older comments 50 at a time, starting at the adapter's item count minus one. For
        // example, 11 items give offset 10.
        adapterComments.showCommentsListener(() -> getComments(adapterComments.getItemCount() - 1, 50, comments12 -> {
            if (comments12.size() > 0) {
                adapterComments.addDataComments(comments12);
            }
        }));
        // The reply button supplies only the author's id and name. The text is pre-filled with
        // "name, " so checkReplyText can turn it into a mention on send.
        adapterComments.setReplyClickListener((id, name) -> {
            replyId = id;
            replyName = name;
            // The reply button hands over only the author, not the comment.
            replyCommentId = "";
            etSendComment.setText(name + ", ");
            etSendComment.setSelection(etSendComment.getText().length());

            InputMethodManager inputMethodManager = (InputMethodManager) PostActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Forces the keyboard open so the user can type straight after choosing to reply.
            inputMethodManager.toggleSoftInputFromWindow(etSendComment.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            etSendComment.requestFocus();
        });

        adapterComments.itemClickListener((view, comment, position) -> {

            // The dialog is not shown once the activity is finishing, because it needs a live
            // window.
            if (!PostActivity.this.isFinishing()) {
                new DialogLongItemClick(PostActivity.this, comment, position, feedCard.getOwnerId(), feedCard.getPostId(), feedCard.getType(), isGroupAdmin,
                        new DialogLongItemClick.DialogResultListener() {
                            @Override
                            public void onResponse() {
                                // This reply path knows the comment itself, so reply_to_comment is
                                // sent along with the mention.
                                replyId = comment.getFromId();
                                replyName = comment.getFirstName();
                                replyCommentId = comment.getId();
                                etSendComment.setText(comment.getFirstName() + ", ");
                                etSendComment.setSelection(etSendComment.getText().length());

                                InputMethodManager inputMethodManager = (InputMethodManager) PostActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInputFromWindow(etSendComment.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                                etSendComment.requestFocus();
                            }

                            @Override
                            public void onResponseFromGroup() {

                            }

                            @Override
                            public void onDelete() {
                                // The delete method follows the card type: a post or null uses
                                // wall, and video and photo use their own methods. Any other type
                                // keeps the wall method.
                                String req = "wall.deleteComment";
                                if (feedCard.getType() == null || feedCard.getType().equals("post")) {
                                    req = "wall.deleteComment";
                                } else {
                                    switch (feedCard.getType()) {
                                        case "video":
                                            req = "video.deleteComment";
                                            break;
                                        case "photo":
                                            req = "photos.deleteComment";
                                            break;
                                    }
                                }
                                VKRequest request = new VKRequest(req, VKParameters.from("owner_id", ownerId, "comment_id", comment.getId()));
                                request.executeWithListener(new VKRequest.VKRequestListener() {
                                    @Override
                                    public void onComplete(VKResponse response) {
                                    }

                                    @Override
                                    public void onError(VKError error) {
                                        if (!PostActivity.this.isFinishing()) {
                                            if (error.toString().contains("code: 6")) {
                                                Handler handler = new Handler();
                                                // After a "code: 6" error the adapter is rebuilt
                                                // after one second from the list it was created
                                                // with; the delete request itself is not sent again.
                                                handler.postDelayed(() -> setCommentsAdapter(comments), 1000);
                                            }
                                            super.onError(error);
                                        }
                                    }
                                });
                                // The row is removed at once, before the request returns;
                                // onComplete does nothing.
                                adapterComments.deleteComment(position);
                            }
                        });
            }
        });

        swipeResult();
    }

    /**
     * If the text contains the reply name followed by a comma, the first occurrence of that name
     * is wrapped as a mention. For example, with replyName "N" and replyId "15", "N, hi" becomes
     * "[id15|N], hi". Otherwise the text is returned unchanged.
     */
    private String checkReplyText(String text) {
        String res = text;

        if (replyName != null && text.contains(replyName + ",")) {
            // indexOf finds the first occurrence of the name anywhere, which may come before the
            // "name," that triggered the replacement.
            int start = text.indexOf(replyName);
            int length = replyName.length();
            res = text.substring(0, start) +
                    "[id" + replyId + "|" + replyName + "]"
                    + text.substring(start + length);
        }

        return res;
    }

    public void setComment(String text) {
        String message = checkReplyText(text);
        String attachment = "";

        int i;
        // Joins the pending attachments with commas and no trailing comma. For example, models A
        // and B give "A,B", and no models give "".
        for (i = 0; i < models.size(); i++) {
            attachment += models.get(i).getAttachment();
            if (i < models.size() - 1)
                attachment += ",";
        }

        // "0" stays as the sender when groupAdmins is empty or nothing is marked favorite.
        String from_group = "0";

        for (i = 0; i < groupAdmins.size(); i++) {
            if (groupAdmins.get(i).isFavorite()) {
                from_group = groupAdmins.get(i).getId();
                break;
            }
        }

        String req;
        String itemId;
        // The create method and its id parameter follow the card type: null or post uses the wall
        // method, video uses its own, and every other type is sent as a photo comment.
        if (feedCard.getType() == null) {
            req = "wall.createComment";
            itemId = "post_id";
        } else {
            switch (feedCard.getType()) {
                case "post":
                    req = "wall.createComment";
                    itemId = "post_id";
                    break;
                case "video":
                    req = "video.createComment";
                    itemId = "video_id";
                    break;
                default:
                    req = "photos.createComment";
                    itemId = "photo_id";
                    break;
            }
        }

        // replyCommentId is an empty string until a comment is picked to reply to, and again once
        // the comment is sent.
        VKRequest request = new VKRequest(req, VKParameters.from("owner_id", ownerId, itemId, this.feedCard.getPostId(),"message", message, "reply_to_comment", replyCommentId
                , "attachments", attachment, "from_group", from_group));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // replyId and replyName are not reset here, so a later text that starts with the
                // same name still becomes a mention.
                replyCommentId = "";
                // The newest ten comments are reloaded and appended. The attachment strip is
                // cleared only when that reload returns comments.
                getComments(0, 10, comments1 -> {
                    if (comments1.size() > 0) {
                        adapterComments.addDataBottom(comments1);
                        models.clear();

                        initRecyclerViewAttach();
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                if (!isFinishing()) {
                    if (error.toString().contains("code: 6")) {
                        // The retry sends the already converted message, and it reads models and
                        // groupAdmins as they are when it runs.
                        new Handler().postDelayed(() -> setComment(message), 1000);
                    }
                    super.onError(error);
                }
            }
        });

    }

    /**
     * Copies a photo attachment into the comment at position; maxWidth is fixed at 604. A missing
     * field stops the copy there, keeps the fields already set and is only logged, so the comment
     * is still shown.
     */
    private void parsedPhoto(JSONObject photo, ArrayList<Comment> comment, int position) {
        try {
            comment.get(position).setPhoto604(photo.getString("photo_604"));
            comment.get(position).setWidth(photo.getInt("width"));
            comment.get(position).setHeight(photo.getInt("height"));
            comment.get(position).setMaxWidth(604);

            comment.get(position).setPhotoId(photo.getString("id"));
            comment.get(position).setPhotoOwnerId(photo.getString("owner_id"));
            comment.get(position).setPhotoAlbumId(photo.getString("album_id"));

            if (!photo.isNull("text")) {
                comment.get(position).setPhotoDescription(photo.getString("text"));
            } else comment.get(position).setPhotoDescription("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the send button. The input is cleared as soon as the request is issued, before the
     * server answers.
     */
    public void initUI() {
        etSendComment = (EditText) findViewById(R.id.et_set_comment);

        findViewById(R.id.send).setOnClickListener(view -> {
            setComment(etSendComment.getText().toString());
            etSendComment.setText("");
        });
    }

    /**
     * Only RESULT_ATTACH_MEDIA and the photo viewer's UPLOAD_VIEWER_RESULT are handled, whatever the
     * request code. A null intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each case reads its own extra from the bundle; a result code with no matching case is
        // ignored.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            switch (resultCode) {
                case RESULT_ATTACH_MEDIA:
                    // RESULT_ATTACH_MEDIA results carry the chosen models under "model".
                    ArrayList<AttachmentModel> models1 = (ArrayList<AttachmentModel>) bundle
                            .getSerializable("model");
                    addModelstoRecyclerAdapter(models1);
                    break;
                case Variables.UPLOAD_VIEWER_RESULT:
                    // As MessengerActivity: "upload" attaches the photos, otherwise the attachment
                    // dialog reopens with them.
                    IntentAttachmentsModel intentAttachmentsModel = (IntentAttachmentsModel) bundle
                            .getSerializable("upload_viewer_images");
                    // A missing viewer model gives null, which sends the flow to the reopened
                    // dialog rather than to addModelstoRecyclerAdapter.
                    ArrayList<AttachmentModel> models2 = intentAttachmentsModel != null ? intentAttachmentsModel.getAttachmentModels() : null;
                    if (intent.getBooleanExtra("upload", false) && models2 != null) {
                        addModelstoRecyclerAdapter(models2);
                    } else {
                        AttachmentDialogFragment attachmentDialogFragment = new AttachmentDialogFragment();
                        attachmentDialogFragment.show(getSupportFragmentManager(), "locDisable");
                        attachmentDialogFragment.setData(models2);
                        attachmentDialogFragment.setResultListener((models3, code) -> {
                            // Null results from the reopened dialog are dropped before reaching
                            // addModelstoRecyclerAdapter.
                            if (models3 != null) addModelstoRecyclerAdapter(models3);
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Compared with the result code in onActivityResult, not with the request code.
     */
    private final int RESULT_ATTACH_MEDIA = 111;
    /**
     * Attachments waiting for the next comment. It is replaced wholesale by the attachment
     * adapter's click listener and cleared after a successful send.
     */
    private ArrayList<AttachmentModel> models = new ArrayList<>();
    /**
     * The first batch is copied as is. A later item is appended only when every existing model has
     * a non-null URL different from its own. The list is then trimmed to its last two entries. For
     * example, [a] plus [b, c] gives [a, b, c], which becomes [b, c].
     */
    private void addModelstoRecyclerAdapter(ArrayList<AttachmentModel> models1) {
        if (models.size() == 0) {
            models = new ArrayList<>(models1);
        } else {
            for (int i = 0; i < models1.size(); i++) {
                for (int j = 0; j < models.size(); j++) {
                    if (models.get(j).getUrl() == null || models.get(j).getUrl().equals(models1.get(i).getUrl()))
                        break;
                    if (j == models.size() - 1) {
                        models.add(models1.get(i));
                    }
                }
            }
        }
        // Clearing the front sublist drops the oldest entries and keeps the last two in place.
        if (models.size() > 2) {
            models.subList(0, models.size() - 2).clear();
        }

        initRecyclerViewAttach();
    }

    /**
     * Builds a new horizontal adapter over the current models each time the list changes.
     */
    private void initRecyclerViewAttach() {
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(PostActivity.this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerViewAttach = (RecyclerView) findViewById(R.id.recycler_new_post);
        recyclerViewAttach.setLayoutManager(horizontalLayoutManager);
        AdapterNewPost adapterAttach = new AdapterNewPost(models);
        recyclerViewAttach.setAdapter(adapterAttach);
        // The adapter hands back its updated list, for example after a removal, and that list
        // becomes the pending attachments.
        adapterAttach.setClickListener(models1 -> models = models1);
    }

    /**
     * These ids are also used as menu.getItem indexes, which works only because the items are
     * added in this order.
     */
    private final int MENU_ITEM_COPY_LINK = 0;
    private final int MENU_ITEM_OPEN_URL = 1;
    private final int MENU_ITEM_BAN = 2;

    /**
     * feedCard and ownerId are set synchronously in every getData path, so both exist here once
     * onCreate has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String type;

        // A post's link is wall..., though its card type is "post".
        if (feedCard.getType() == null || feedCard.getType().equals("post")) {
            type = "wall";
        } else {
            type = feedCard.getType();
        }

        // The link is built once, when the menu is created. For example, owner "-123" and post
        // "45" give "wall-123_45", so later changes to feedCard are not reflected.
        String link = type + ownerId + "_" + feedCard.getPostId();
        menu.add(0, MENU_ITEM_COPY_LINK, 0, "Копировать ссылку");
        menu.getItem(MENU_ITEM_COPY_LINK).setOnMenuItemClickListener(menuItem -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", "https://vk.com/" + link);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getApplicationContext(), "Скопироавно в буфер обмена", Toast.LENGTH_SHORT).show();
            // Returning false leaves the selection unconsumed, so the activity's usual item
            // handling still runs.
            return false;
        });

        menu.add(0, MENU_ITEM_OPEN_URL, 0, "Открыть в браузере");
        menu.getItem(MENU_ITEM_OPEN_URL).setOnMenuItemClickListener(menuItem -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/" + link));
            // A new task is required for the browser to open outside this app's back stack.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);

            return false;
        });

        menu.add(0, MENU_ITEM_BAN, 0, "Пожаловаться");
        menu.getItem(MENU_ITEM_BAN).setOnMenuItemClickListener(menuItem -> {
            ban();
            return false;
        });

        return true;
    }

    /**
     * Held in a field so the cancel button and the report callbacks can close the current dialog.
     * Each ban call replaces it.
     */
    AlertDialog alert = null;

    /**
     * Reuses a shared dialog layout, hides its two repost buttons and adds seven reason rows below
     * the title. Each row sends a report when tapped.
     */
    private void ban() {

        LayoutInflater li = LayoutInflater.from(PostActivity.this);
        View promptsView = li.inflate(R.layout.alert_dialog_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
        builder.setView(promptsView);
        builder.setCancelable(true);

        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.cancel();
            }
        });

        alert = builder.create();
        alert.show();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        PxToDp pxToDp = new PxToDp();
        int dp16 = pxToDp.dpToPx(PostActivity.this, 16);
        // The left margin is one and a half times 16dp. For example, at density 2, dp16 is 32, so
        // the left margin is 48 and the others 32. One params object is shared by all seven rows.
        params.setMargins(dp16 * 3 / 2, dp16, dp16, dp16);

        TextView titleAlert = (TextView) promptsView.findViewById(R.id.title_alert);
        TextView buttonRepostInWall = (TextView) promptsView.findViewById(R.id.button_repost_in_wall);
        TextView buttonRepostInMessage = (TextView) promptsView.findViewById(R.id.button_repost_in_message);
        LinearLayout llVert = (LinearLayout) promptsView.findViewById(R.id.layout_root);

        buttonRepostInWall.setVisibility(View.GONE);
        buttonRepostInMessage.setVisibility(View.GONE);

        TextView spam = new TextView(PostActivity.this);
        TextView abuse = new TextView(PostActivity.this);
        TextView forAdults = new TextView(PostActivity.this);
        TextView drugs = new TextView(PostActivity.this);
        TextView porno = new TextView(PostActivity.this);
        TextView violence = new TextView(PostActivity.this);
        TextView suicide = new TextView(PostActivity.this);

        llVert.addView(spam);
        llVert.addView(abuse);
        llVert.addView(forAdults);
        llVert.addView(drugs);
        llVert.addView(porno);
        llVert.addView(violence);
        llVert.addView(suicide);

        titleAlert.setText("Пожаловаться");
        // Each label is paired with the reason code sent with the report. The display order
        // differs from the numeric order of the codes.
        setItem(feedCard, spam, params, "Спам", "0");
        setItem(feedCard, abuse, params, "Оскорбление", "6");
        setItem(feedCard, forAdults, params, "Материал для взрослых", "5");
        setItem(feedCard, drugs, params, "Пропаганда наркотиков", "4");
        setItem(feedCard, porno, params, "Детская порнография", "1");
        setItem(feedCard, violence, params, "Экстремизм/Насилие", "2");
        setItem(feedCard, suicide, params, "Призыв к суициду", "8");
    }

    /**
     * Applies the shared styling and attaches the report click handler to one reason row.
     */
    private void setItem(FeedCard feedCard, TextView textView, LinearLayout.LayoutParams params, String text, String number) {
        textView.setText(text);
        textView.setLayoutParams(params);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.black));
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        clickReport(feedCard, number, textView);
    }

    /**
     * Sends the report for the card with the given reason code. On success a toast confirms it and
     * the dialog closes; on failure the error is only printed and the dialog still closes.
     */
    private void clickReport(FeedCard feedCard, String position, TextView textView) {
        textView.setOnClickListener(view -> {

            String request = "wall.reportPost";
            String postType = "post_id";
            // A photo or a video screen reports through its own method and id parameter. Any
            // other type reports a wall post.
            switch (feedCard.getType() != null ? feedCard.getType() : "post") {
                case "video":
                    request = "video.report";
                    postType = "video_id";
                    break;
                case "photo":
                    request = "photos.report";
                    postType = "photo_id";
                    break;
            }
            // The owner is taken from the card's source id, else (wall posts have none) its owner id.
            String[] req = new String[]{
                    "owner_id", feedCard.getSourceId() != null ? feedCard.getSourceId() : feedCard.getOwnerId(),
                    postType, feedCard.getPostId(),
                    "reason", position
            };

            // GetDataFromVK takes the parameters as a flat array of alternating keys and values.
            GetDataFromVK getDataFromVK = new GetDataFromVK();
            getDataFromVK.setReqParam(request, req, new GetDataFromVK.GetResponseInterface() {
                @Override
                public void getResponseVK(VKResponse response) {
                    Toast.makeText(textView.getContext(), "Жалоба отправлена", Toast.LENGTH_SHORT).show();
                    alert.cancel();
                }

                @Override
                public void onErrorResponse(String textError) {
                    System.out.println(textError);
                    alert.cancel();
                }
            });
        });
    }

    /**
     * Single callback for getComments. Failures deliver an empty list, so callers treat an empty
     * list as nothing to add.
     */
    private interface CommentsResult {
        void onSuccess(ArrayList<Comment> comments);
    }
}
