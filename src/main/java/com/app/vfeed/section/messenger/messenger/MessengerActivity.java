/*
 * Chat screen for one dialog or one group chat. It reads the peer ids and display data from the
 * launching intent, hands loading, sending, long-poll updates and per-message actions to a
 * MessengerPresenter, and draws messages through a reverse-laid-out MessengerAdapter. The send
 * button switches between a text and attachment sender and a press-and-drag voice recorder,
 * depending on whether there is text or a pending attachment. Pending attachments live in the
 * attaches list, which the attach dialog, activity results, reply actions and the attachment strip
 * all rewrite before a send. onCreate builds the views, onPostResume reattaches the presenter and
 * starts loading, and onPause and onDestroy detach it and release timers and players.
 */
package com.app.vfeed.section.messenger.messenger;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.post.AttachmentDialogFragment;
import com.app.vfeed.post.adapters.AdapterNewPost;
import com.app.vfeed.post.location.LocationAddActivity;
import com.app.vfeed.post.upoad_viewer_editer.viewer.IntentAttachmentsModel;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.section.messenger.BotTextHelper;
import com.app.vfeed.section.messenger.GetPushSettings;
import com.app.vfeed.section.messenger.attachments.AttachmentsDialogActivity;
import com.app.vfeed.section.messenger.dialogsList.FvdFlag;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.EndlessRecyclerViewScrollListener;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.OnlineCheck;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.ResizeWidthAnimation;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.Variables;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class MessengerActivity extends SlideMenuActivity {

    /**
     * Swipe thresholds in raw pixels, used by SwipeDetector. A qualifying horizontal fling must
     * move more than 50 px, drift vertically no more than 250 px and exceed 100 px/s horizontally.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    /**
     * Computed once when the class loads, so DisplayMetrics must already hold a context by then.
     * Flings that start within this many pixels (105 dp converted) of the top of the window are
     * ignored.
     */
    private static final int SWIPE_TOP_LIMIT = new PxToDp().dpToPx(DisplayMetrics.getContext(), 105);

    /**
     * Item ids for the options menu built in createMenu and dispatched in onOptionsItemSelected.
     * They only need to be distinct from each other and from android.R.id.home.
     */
    private static final int SETTINGS = 1009;
    private static final int MARK_AS_READ = 1010;
    private static final int SHOW_ATTACHES = 1011;
    private static final int HIDE_NOTIFICATIONS = 1012;
    private static final int CLEAR_HISTORY = 1013;
    private static final int LEAVE_CHAT = 1014;
    private static final int SHOW_NOTIFICATIONS = 1015;


    private RecyclerView recyclerView;
    private MessengerAdapter adapter;
    private TextView noDataTextView;
    private ProgressDialog progressDialog;
    /**
     * Message id the adapter and presenter start from; it is taken from the intent and becomes an
     * empty string when the extra is missing.
     */
    private String startMessageId;
    /**
     * Set while a load of newer messages (the downward direction) is in flight, so scroll and
     * touch events do not request it again. It is cleared in the addMessages callback for a
     * downward batch.
     */
    private boolean loadDown;
    private TextView bubble;
    /**
     * Last date view type reported by the adapter through setDateViewChanges. It is reapplied
     * without animation whenever the list starts to scroll.
     */
    private int dateViewType;
    /**
     * Peer id from the intent extra "userID". chatId comes from "chatID" and is non-null only for
     * group chats; most branches test chatId to tell the two cases apart.
     */
    private String userId;
    private String chatId;

    private MessengerPresenter presenter;

    private ActionBar actionBar;
    private View actionBarView;

    private Menu menu;

    /**
     * Latest full message list passed to showMessages. It is kept so that a chat typing event can
     * map a sender id to a display name.
     */
    private ArrayList<GlobalMessageModel> messengerModelsInfo;
    /**
     * Timer that restores the toolbar subtitle after a typing notice. It is disposed before each
     * new notice, so only one runs at a time.
     */
    private Disposable timerWriteText;

    private GestureDetector gestureDetector;
    /**
     * Mirrors the slide menu state through the listener set in onCreate. SwipeDetector refuses to
     * change the date view while it is true.
     */
    private boolean slideMenuOpen;

    /**
     * Waveform bar views of the recorded-voice preview, shaded by setVoiceViewsColor as playback
     * advances.
     */
    private ArrayList<RoundedImageView> roundedImageViews;
    private CustomMediaPLayer player;

    private AlertDialog alert;
    private BotTextHelper botTextHelper;

    private ImageView sendButton;
    private RelativeLayout layoutSound;
    private RoundedImageView voiceRecordView;
    private RoundedImageView voiceRecordViewSound;
    private LinearLayout voiceRecCancelText;
    private LinearLayout voiceRecordDurationLayot;
    /**
     * Both voice-recording timers are created on ACTION_DOWN and disposed on release or in
     * onDestroy.
     */
    private Disposable timerVoiceRecordLogo;
    private Disposable timerDuration;
    /**
     * Seconds recorded so far. It is reset to zero on each press and incremented by timerDuration
     * once per second.
     */
    private int durationVoiceRecord;
    private long longClickDelay = 0;
    private final long LONG_CLICK_BOT_DELAY = 660;
    private TextView durationRecordTV;
    private CustomRecordAudio customRecordAudio;
    private float displayWidth;
    /**
     * Last finger x used to place the recording labels. It is updated on press and on moves left
     * of the button's resting zone.
     */
    private float voiceRecordRawX;

    private LinearLayout voiceRecordPlayLayout;
    private TextView voiceRecordDuration;
    private ImageView cancelVoiceRecordImage;
    private String placeId;
    /**
     * This has the same value as the ATTACH_GALLERY_RESULT result code handled in onActivityResult.
     */
    private final int RESULT_ATTACH_MEDIA;

    /**
     * Pending attachments for the next message, reply markers included. Sending, the reply
     * actions, activity results and the strip's click listener all read or replace this list, so
     * code must not keep an old reference to it.
     */
    private ArrayList<com.app.vfeed.post.AttachmentModel> attaches = new ArrayList<>();
    /**
     * Uploaded voice recording waiting in preview mode. It is non-null only between a successful
     * preview upload and the send or discard.
     */
    private AttachmentModel voiceRecAttach;
    private RecyclerView recyclerViewAttach;
    private AdapterNewPost adapterAttach;
    private final int LEFT_MARGIN;


    /**
     * Runs before onCreate, so DisplayMetrics must already expose the width and a context when the
     * activity is constructed.
     */
    public MessengerActivity() {
        displayWidth = DisplayMetrics.getWidth();
        placeId = "";
        RESULT_ATTACH_MEDIA = 111;
        attaches = new ArrayList<>();
        LEFT_MARGIN = new PxToDp().pxToDp(DisplayMetrics.getContext(), 100);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // An OutOfMemoryError thrown by the superclass setup is handled by relaunching the app's
        // launch intent with FLAG_ACTIVITY_CLEAR_TOP. The method then returns before any view of
        // this screen is built.
        try {
            super.onCreate(savedInstanceState);
        } catch (OutOfMemoryError e) {
            Intent i = DisplayMetrics.getContext().getPackageManager()
                    .getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DisplayMetrics.getContext().startActivity(i);
            return;
        }
        setContentView(R.layout.activity_messenger);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        // The slide menu listener hides the keyboard when the menu opens and keeps slideMenuOpen
        // in step for the fling handling.
        setSlideMenuListener(new SlideMenuListener() {
            @Override
            public void open() {
                hideKeyboard(MessengerActivity.this);
                slideMenuOpen = true;
            }

            @Override
            public void close() {
                slideMenuOpen = false;
            }
        });

        // init reads the intent and builds the views; the gesture detector is created afterwards,
        // and dispatchTouchEvent skips it while it is still null.
        init();
        gestureDetector = new GestureDetector(new SwipeDetector());
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // a window token is still needed when nothing has focus
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void showToast(String text) {
        // The toast is centred at the top, 180 px below the top edge, and uses the application
        // context.
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 180);
        toast.show();
    }

    /**
     * ************************** INITIALIZATION *********************************************
     */

    private void init() {
        // With a custom background enabled, the stored path is loaded into main_background and the
        // list's own background is removed, so the image shows behind the list.
        String uri = "";
        if (SettingsShared.isMessengerCustomBackground()) {
            uri = SharedHelper.getString("messengerImageBackground", "");
            findViewById(R.id.recycler).setBackground(null);
        }
        Picasso.with(getApplicationContext()).load(new File(uri)).into((ImageView) findViewById(R.id.main_background));


        ImageView emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        EmojiPopup emojiPopup = EmojiPopup.Builder.fromRootView(findViewById(R.id.input_layout))
                .build((EmojiEditText) findViewById(R.id.et_set_message));

        // The emoji button toggles the popup and swaps its own icon: smile while the popup is
        // hidden, keyboard while it shows.
        emojiButton.setOnClickListener(view -> {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                emojiButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_smile));
            } else {
                emojiPopup.toggle();
                emojiButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_keyboard));
            }
        });

        final EditText input = (EditText) findViewById(R.id.et_set_message);
        sendButton = (ImageView) findViewById(R.id.send);
        final ImageView attach = (ImageView) findViewById(R.id.attach);

        // An attachment passed in by the launcher goes into the pending list, and the send button
        // starts in send mode; otherwise it starts in voice mode. Without extras neither listener
        // is set, and the check below finishes the activity.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("attachmentModel") != null) {
                attaches.add((com.app.vfeed.post.AttachmentModel) getIntent().getExtras().getSerializable("attachmentModel"));
                initRecyclerViewAttach();
                sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_send));
                sendClick(sendButton, input);
            } else {
                sendTouch(sendButton, input, attach);
            }
        }

        presenter = new MessengerPresenter();
        // On API 23+ the attach button asks for storage permission first and opens the attachment
        // dialog only once it is granted.
        attach.setOnClickListener(v -> {
            intentAfterCheckPermissions(true);
        });

        // Everything below needs the intent extras, so a launch without them finishes at once.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
            return;
        }
        userId = getIntent().getExtras().getString("userID");
        chatId = getIntent().getExtras().getString("chatID");
        startMessageId = getIntent().getExtras().getString("startMessageId");
        // A missing start id becomes an empty string before the presenter sees it.
        if (startMessageId == null) {
            startMessageId = "";
        }
        presenter.attachView(this, userId, chatId, startMessageId);


        noDataTextView = (TextView) findViewById(R.id.noOrdersText);
        bubble = (TextView) findViewById(R.id.bubble);

        // Reverse layout draws adapter position 0 at the bottom. The first visible position is
        // therefore the bottom of the screen and the last visible position is the top.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(false);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Night mode drops the list background and recolours the input bar, its text and hint, and
        // the attachment strip.
        if (DisplayMetrics.isNightMode()) {
            recyclerView.setBackground(null);
            findViewById(R.id.input_layout).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_input));
            ((EmojiEditText) findViewById(R.id.et_set_message)).setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_white_text));
            ((EmojiEditText) findViewById(R.id.et_set_message)).setHintTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.comment_sender_text_hint));
            findViewById(R.id.recycler_new_post).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_input));
        }
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the "simpleMessage" flag and the start message id straight from the
        // extras; the id is removed from the extras at the end of init.
        adapter = new MessengerAdapter(
                getIntent().getExtras().getBoolean("simpleMessage"),
                getIntent().getExtras().getString("startMessageId")
        );
        recyclerView.setAdapter(adapter);

        // A failed message is sent again through the presenter with its original body and its
        // re-send attachments.
        adapter.setErrorReSend(globalMessageModel -> {
            presenter.sendNewMessage(globalMessageModel.getBody(), globalMessageModel.getAttachmentModelsReSend(), true);
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Older messages are paged in only when more than 49 items are loaded, so a first
                // page shorter than 50 never triggers paging. The current item count is passed as
                // the offset, with true as the second argument.
                if (totalItemsCount > 49) {
                    presenter.loadMessages(adapter.getItemCount(), true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A state above SCROLL_STATE_IDLE means dragging or settling. During a scroll the
                // bubble shows the date of the topmost visible message.
                if (newState > RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.setDateViewType(dateViewType, false);
                    try {
                        String date = new TimeFormatter(adapter.getMessages().get(linearLayoutManager.findLastVisibleItemPosition()).getDate()).getTimeStringBubble();
                        if (date != null) {
                            bubble.setVisibility(View.VISIBLE);
                            bubble.setText(date);
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                } else {
                    bubble.setVisibility(View.GONE);
                }

                // When adapter position 0, the bottom row, is visible, newer messages are
                // requested. This is skipped while a downward load is running or when the screen
                // was opened as a simple message.
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                if (first == 0) {
                    if (
                            !loadDown &&
                                    !getIntent().getExtras().getBoolean("simpleMessage")
                            ) {
                        addItemsDown();
                    }
                }
            }
        });

        // Dates start in the CLOSE view type; later changes reported by the adapter are stored in
        // dateViewType.
        adapter.setDateViewType(MessengerAdapter.CLOSE, true);
        adapter.setDateViewChanges(type -> dateViewType = type);

        final PublishSubject<Boolean> inputListen = PublishSubject.create();
        inputListen
                .debounce(5, TimeUnit.SECONDS)
                .subscribe(aBoolean -> presenter.sendFlagTypeMessage());

        // While typing notices are enabled, each text change goes straight to the presenter's
        // typing flag; this subject applies no throttling.
        final PublishSubject<Boolean> inputListenFirst = PublishSubject.create();
        inputListenFirst
                .subscribe(aBoolean -> presenter.sendFlagTypeMessage());

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text, or an attachment given in the launch intent, puts the button in
                // send mode. An empty field with no such intent attachment switches back to the
                // press-and-drag recorder. The intent extra is checked here, not the attaches
                // list.
                if (s.length() > 0 || getIntent().getExtras().getSerializable("attachmentModel") != null) {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(MessengerActivity.this, R.drawable.ic_messages_send));
                    sendClick(sendButton, input);
                } else {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(MessengerActivity.this, R.drawable.ic_messages_mic));
                    sendTouch(sendButton, input, attach);
                }
                if (isNoteAboutTyping(userId)) {
                    inputListenFirst.onNext(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A non-empty selection replaces the toolbar with the selection actions; an empty one
        // restores the normal toolbar.
        adapter.setLongClickListener(messageModels -> {
            if (messageModels.size() > 0) {
                setLongClickActionBar(messageModels);
            } else {
                setActionBar();
            }
        });

        adapter.setClickListener(this::setClickDialog);
        // The start id is removed so later reads of the extras find none; onPostResume also
        // reattaches the presenter with "0" instead.
        getIntent().getExtras().remove("startMessageId");
    }

    /**
     * A per-dialog override applies when "dialogSettingsCustomSwitch" plus userId is set, and that
     * override defaults to on. Otherwise the global typing setting decides.
     */
    private boolean isNoteAboutTyping(String userId) {
        if (SharedHelper.getBoolean("dialogSettingsCustomSwitch" + userId, false)) {
            return SharedHelper.getBoolean("dialogNoteAboutTypingCustomSwitch" + userId, true);
        } else {
            return SettingsShared.isShowWriteMessage();
        }
    }

    /**
     * The flag is set before the request, so repeated scroll or touch events do not ask again. -50
     * and false are the presenter arguments for the downward load.
     */
    private void addItemsDown() {
        loadDown = true;
        presenter.loadMessages(-50, false);
    }

    private void sendClick(ImageView sendButton, final EditText editText) {
        // A touch listener that returns false leaves the press to the click listener, and it
        // replaces any recorder listener that sendTouch had set.
        sendButton.setOnTouchListener((view, motionEvent) -> false);
        sendButton.setOnClickListener(view -> {
            if (OnlineCheck.isOnline()) {
                if (editText.getText().toString().length() > 0 || attaches.size() > 0) {
                    // Device info passed in the intent is appended after a blank line. The field
                    // is rewritten before its text is read for sending.
                    if (getIntent().getStringExtra("deviceInfo") != null) {
                        editText.setText(editText.getText().toString() + "\n\n" + getIntent().getStringExtra("deviceInfo"));
                    }
                    // If any pending attachment still holds an in-memory bitmap, the whole list
                    // goes through loadAndSend instead of sendNewMessage. The loop returns at the
                    // first such item, so the message is sent once.
                    for (int i = 0; i < attaches.size(); i++) {
                        if (attaches.get(i).getImageBitmap() != null) {
                            presenter.loadAndSend(editText.getText().toString(), attaches);
                            editText.setText("");
                            clearAttachesRecyclerView();
                            setActionBar();
                            return;
                        }
                    }
                    presenter.sendNewMessage(editText.getText().toString(), attaches, true);
                    // The field, attachment strip and toolbar are reset after the send. A
                    // RuntimeException here is only logged, because the message has already been
                    // handed to the presenter.
                    try {
                        editText.setText("");
                        clearAttachesRecyclerView();
                        setActionBar();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                showToast(getResources().getString(R.string.check_internet));
            }
        });
        // In send mode a long press starts the bot flow.
        sendButton.setOnLongClickListener(view -> {
            botStartCLick();
            return true;
        });
    }

    public void botStartCLick() {
        // Needs storage permission and text that is not only spaces; for example, "  " becomes an
        // empty string once spaces are removed, and nothing happens. The helper is created once
        // and reused. Its callback calls uploadVoiceMessage with false, the same call that the
        // right-third release in sendTouch makes.
        if (checkPermissionsStorage()) {
            String text = ((EditText) findViewById(R.id.et_set_message)).getText().toString();
            if (text.toString().replaceAll(" ", "").length() > 0) {
                if (botTextHelper == null) {
                    botTextHelper = new BotTextHelper();
                }
                botTextHelper.setBot(this, text, () -> {
                    presenter.uploadVoiceMessage(false, amplitudes -> {});
                });
            }
        }
    }

    public void clearInput() {
        ((EditText) findViewById(R.id.et_set_message)).setText("");
    }

    /**
     * Press-and-drag recorder: ACTION_DOWN starts recording, moves choose among three horizontal
     * zones, and the release position decides whether to send, preview or drop the recording. Each
     * call creates a new CustomRecordAudio, so re-entering voice mode starts with a fresh
     * recorder.
     */
    private void sendTouch(ImageView sendButton, EditText input, ImageView attach) {
        voiceRecordView = (RoundedImageView) findViewById(R.id.voice_record);
        voiceRecordViewSound = (RoundedImageView) findViewById(R.id.voice_record_sound);
        layoutSound = (RelativeLayout) findViewById(R.id.layout_sound);
        voiceRecCancelText = (LinearLayout) findViewById(R.id.cancel_voice_rec_layout);
        voiceRecordDurationLayot = (LinearLayout) findViewById(R.id.layout_voice_message_duration);
        durationRecordTV = (TextView) findViewById(R.id.duration_voice_record_tv);
        customRecordAudio = new CustomRecordAudio();

        // Clears the long press left from send mode, so it cannot fire during a recording press.
        sendButton.setOnLongClickListener(view -> false);
        sendButton.setOnTouchListener((v, event) -> {
            // Sizes are recomputed for every event: the button grows to 80 dp, and 92 dp is the
            // extra offset used for the duration label.
            final int buttonSize = new PxToDp().dpToPx(this, 80);
            final int buttonOFF = new PxToDp().dpToPx(this, 92);

            // Raw x is in screen pixels and is compared with displayWidth, so the zones are
            // fractions of the whole screen width.
            float eventRawWidth = event.getRawX();
            float xMax = displayWidth;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The permission check runs on every event and also requests anything missing
                    // on API 23+, so a first press may only bring up the permission prompt.
                    if (checkPermissionsAudioRecord()) {
                        voiceRecordView
                                .animate()
                                .x(xMax)
                                .setDuration(0)
                                .start();
                        // The recording button is snapped to the right edge, and the sound layout
                        // is placed 140 dp left of it and 160 dp above the bottom. The zero
                        // duration makes both jump instead of animating.
                        layoutSound
                                .animate()
                                .x(xMax - new PxToDp().dpToPx(this, 140))
                                .y(DisplayMetrics.getHeight() - new PxToDp().dpToPx(this, 160))
                                .setDuration(0)
                                .start();
                        voiceRecordView.setImageDrawable(ContextCompat.getDrawable(this, R.color.colorAccent));

                        // The text field, send button and attach button are hidden while the
                        // recording labels show.
                        input.setVisibility(View.INVISIBLE);
                        sendButton.setVisibility(View.INVISIBLE);
                        attach.setVisibility(View.INVISIBLE);
                        voiceRecCancelText.setVisibility(View.VISIBLE);
                        voiceRecordDurationLayot.setVisibility(View.VISIBLE);

                        // The button grows from 0 to 80 dp in 100 ms.
                        ResizeWidthAnimation animResize = new ResizeWidthAnimation(voiceRecordView, 0, buttonSize, 0, buttonSize);
                        animResize.setDuration(100);
                        voiceRecordView.startAnimation(animResize);

                        if (checkPermissionsAudioRecord()) {
                            // Each volume sample resizes the sound view; 80 * buttonSize * volume
                            // / 80 cancels to buttonSize * volume. With a 200 px button a volume
                            // of 2 gives 400 px, a volume between 0 and 1 truncates to 0, and a
                            // zero or negative volume gives 1 px.
                            customRecordAudio.start(volume -> {
                                if (volume > 0) {
                                    animateVolume(80 * buttonSize * (int) volume / 80);
                                } else {
                                    animateVolume(1);
                                }
                            });
                        }

                        // After 200 ms the plain accent fill is replaced by the recording icon,
                        // and the timer disposes itself, so it acts once.
                        timerVoiceRecordLogo = Observable
                                .interval(200, TimeUnit.MILLISECONDS)
                                .timeInterval()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(longTimeInterval -> {
                                    voiceRecordView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_textbar_recording));
                                    timerVoiceRecordLogo.dispose();
                                });

                        durationVoiceRecord = 0;
                        voiceRecordRawX = eventRawWidth;
                        // Ticks once per second on the main thread; each tick increments the
                        // seconds count and shows it as text through DurationChange.
                        timerDuration = Observable
                                .interval(1000, TimeUnit.MILLISECONDS)
                                .timeInterval()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(longTimeInterval -> {
                                    durationVoiceRecord++;
                                    // Labels are repositioned from the last x recorded on press or
                                    // in the MOVE branch.
                                    voiceRecCancelText
                                            .animate()
                                            .x(voiceRecordRawX - DisplayMetrics.getWidth() + buttonSize * 42 / 80)
                                            .setDuration(0)
                                            .start();
                                    voiceRecordDurationLayot
                                            .animate()
                                            .x(voiceRecordRawX - buttonSize / 2 - buttonOFF)
                                            .setDuration(0)
                                            .start();
                                    durationRecordTV.setText(new DurationChange().get(durationVoiceRecord));
                                });

                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (checkPermissionsAudioRecord()) {
                        voiceRecCancelText.setVisibility(View.VISIBLE);
                        voiceRecordDurationLayot.setVisibility(View.VISIBLE);
                        // right third records, middle third listens, left third cancels
                        if (eventRawWidth > xMax / 3) {
                            // With a 1080 px screen, x above 720 keeps the recording icon, x from
                            // 361 to 720 shows the listen icon, and x of 360 or less hides the
                            // labels and shows the cancel icon.
                            if (eventRawWidth > xMax / 3 * 2) {
                                voiceRecordView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_textbar_recording));
                            } else {
                                voiceRecordView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_textbar_listen_record));
                            }
                        } else {
                            voiceRecordDurationLayot.setVisibility(View.GONE);
                            voiceRecCancelText.setVisibility(View.GONE);
                            voiceRecordView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_textbar_cancel_record));
                        }
                        // Views follow the finger only while it is left of the resting button
                        // centre, which is screen width minus half the button. Further right they
                        // stay put, and voiceRecordRawX keeps its old value.
                        if (eventRawWidth < xMax - buttonSize / 2) {
                            voiceRecordRawX = eventRawWidth;
                            voiceRecordView
                                    .animate()
                                    .x(eventRawWidth - buttonSize / 2)
                                    .setDuration(0)
                                    .start();
                            voiceRecordDurationLayot
                                    .animate()
                                    .x(eventRawWidth - buttonSize / 2 - buttonOFF)
                                    .setDuration(0)
                                    .start();
                            voiceRecCancelText
                                    .animate()
                                    .x(eventRawWidth - DisplayMetrics.getWidth() + buttonSize * 42 / 80)
                                    .setDuration(0)
                                    .start();
                            layoutSound
                                    .animate()
                                    .x(eventRawWidth - new PxToDp().dpToPx(this, 100))
                                    .y(DisplayMetrics.getHeight() - new PxToDp().dpToPx(this, 160))
                                    .setDuration(0)
                                    .start();
                        }
                    }
                    break;
                // ACTION_UP shares this branch with every other action, ACTION_CANCEL included, so
                // any end of the gesture stops the recorder.
                case MotionEvent.ACTION_UP:
                default:
                    if (checkPermissionsAudioRecord()) {
                        customRecordAudio.stop();
                        // Both the button and the sound view shrink from 80 dp to 1 px over 100
                        // ms.
                        ResizeWidthAnimation animResize = new ResizeWidthAnimation(voiceRecordView, buttonSize, 1, buttonSize, 1);
                        animResize.setDuration(100);
                        voiceRecordView.startAnimation(animResize);
                        ResizeWidthAnimation animResize2 = new ResizeWidthAnimation(voiceRecordViewSound, buttonSize, 1, buttonSize, 1);
                        animResize2.setDuration(100);
                        voiceRecordViewSound.startAnimation(animResize2);

                        voiceRecCancelText.setVisibility(View.GONE);
                        voiceRecordDurationLayot.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);

                        // The two timers are created together on ACTION_DOWN, so checking one
                        // covers both.
                        if (timerVoiceRecordLogo != null) {
                            timerVoiceRecordLogo.dispose();
                            timerDuration.dispose();
                        }

                        // The release zone decides the outcome with the same thirds as the move
                        // handling. The right third uploads and sends at once, and the middle
                        // third uploads for a preview. The left third only restores the input, so
                        // the recording is dropped.
                        if (eventRawWidth > xMax / 3 * 2) {
                            input.setVisibility(View.VISIBLE);
                            attach.setVisibility(View.VISIBLE);
                            presenter.uploadVoiceMessage(false, amplitudes -> {});
                        } else if (eventRawWidth > xMax / 3) {
                            // Preview mode shows the play row and a remove icon, and turns the
                            // send button into a plain click that sends voiceRecAttach. Both
                            // remove and send restore the text field and rebind voice mode through
                            // sendTouch.
                            voiceRecordDuration = (TextView) findViewById(R.id.voice_record_duration);
                            voiceRecordDuration.setText("00:00");
                            voiceRecordPlayLayout = (LinearLayout) findViewById(R.id.voice_record_play_layout);
                            voiceRecordPlayLayout.setVisibility(View.VISIBLE);
                            cancelVoiceRecordImage = (ImageView) findViewById(R.id.ic_messages_textbar_record_remove);
                            cancelVoiceRecordImage.setVisibility(View.VISIBLE);
                            cancelVoiceRecordImage.setOnClickListener(v1 -> {
                                voiceRecordPlayLayout.setVisibility(View.GONE);
                                cancelVoiceRecordImage.setVisibility(View.GONE);
                                input.setVisibility(View.VISIBLE);
                                attach.setVisibility(View.VISIBLE);
                                sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_mic));
                                sendTouch(sendButton, input, attach);
                                voiceRecAttach = null;
                            });
                            sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_send));
                            // Removing the touch listener keeps sendTouch's recorder handler from
                            // running on the next press.
                            sendButton.setOnTouchListener(null);
                            sendButton.setOnClickListener(v1 -> {
                                // A click before the preview upload returns does nothing, because
                                // voiceRecAttach is still null.
                                if (voiceRecAttach != null) {
                                    presenter.sendVoiceMessageToUser(voiceRecAttach);
                                    voiceRecordPlayLayout.setVisibility(View.GONE);
                                    cancelVoiceRecordImage.setVisibility(View.GONE);
                                    input.setVisibility(View.VISIBLE);
                                    attach.setVisibility(View.VISIBLE);
                                    sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_mic));
                                    sendTouch(sendButton, input, attach);
                                    voiceRecAttach = null;
                                }
                            });
                            // true asks for the uploaded attachment back instead of sending it. A
                            // null result leaves the preview empty, showing "00:00".
                            presenter.uploadVoiceMessage(true, void_response -> {
                                if (void_response != null) {
                                    voiceRecAttach = void_response;
                                    voiceRecordDuration.setText(new DurationChange().get(void_response.getDuration()));
                                    playRecVoice(void_response);
                                }
                            });
                        } else {
                            input.setVisibility(View.VISIBLE);
                            attach.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            // Returning false lets the view's own click and long-click handling see every event as
            // well.
            return false;
        });
    }

    /**
     * Builds the preview from the waveform JSON: VoiceLayouts creates the bar views, which replace
     * the children of voice_views_layout. Any earlier player is destroyed before a new one is
     * made. A malformed waveform string aborts the whole setup and is only logged.
     */
    private void playRecVoice(final AttachmentModel attachmentModel) {
        try {
            JSONArray wave = new JSONArray(attachmentModel.getWaveform());
            View v = getLayoutInflater().inflate(R.layout.item_message_voice_rec, null);
            roundedImageViews = new ArrayList<>();
            roundedImageViews = new VoiceLayouts().setVoiceRec(v, roundedImageViews, wave);
            ((LinearLayout) findViewById(R.id.voice_views_layout)).removeAllViews();
            ((LinearLayout) findViewById(R.id.voice_views_layout)).addView(v);
            final ImageView playButton = (ImageView) findViewById(R.id.play_button);
            if (player != null) {
                player.destroy();
            }
            player = new CustomMediaPLayer();
            player.set(attachmentModel.getDocUrl(), new CustomMediaPLayer.MediaPlayerStatusListener() {
                @Override
                public void onPause() {
                    playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_textbar_record_play));
                }

                @Override
                public void onPLay() {
                    playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_textbar_record_pause));
                }

                @Override
                public void onTime(long time) {
                    // Progress maps to a bar count: count = 6800 * time / (duration * 1000) / 100.
                    // For a 10 s clip at 5000 ms, 6800 * 5000 / 10000 = 3400, and 3400 / 100 = 34,
                    // so 35 bars are shaded; at the end count reaches 68, so 69 are shaded. A zero
                    // duration keeps count at 0, so only the first bar is shaded.
                    long count = 0;
                    if (attachmentModel.getDuration() > 0) {
                        count = 6800 * time / (attachmentModel.getDuration() * 1000) / 100;
                    }
                    setVoiceViewsColor(roundedImageViews, count + 1);
                    // time is in milliseconds, and long division truncates before Math.round, so
                    // 5999 ms shows as 5 seconds.
                    voiceRecordDuration.setText(new DurationChange().get(Math.round(time / 1000)));
                }
            });
            playButton.setOnClickListener(v1 -> {
                playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_textbar_record_pause));
                player.play();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bars with an index below count take the darker colour and the rest turn white; a count past
     * the list size shades all of them.
     */
    private void setVoiceViewsColor(ArrayList<RoundedImageView> roundedImageViews, long count) {
        for (int i = 0; i < roundedImageViews.size(); i++) {
            if (i < count) {
                roundedImageViews.get(i).setImageResource(R.color.blackAlpha);
            } else {
                roundedImageViews.get(i).setImageResource(R.color.vk_white);
            }
        }
    }

    /**
     * Animates the sound view from its current size to a square of the given size in 100 ms.
     */
    private void animateVolume(int size) {
        ResizeWidthAnimation animResize = new ResizeWidthAnimation(voiceRecordViewSound, voiceRecordViewSound.getWidth(), size, voiceRecordViewSound.getHeight(), size);
        animResize.setDuration(100);
        voiceRecordViewSound.startAnimation(animResize);
    }

    /**
     * ************************** HEADER *********************************************
     */

    private void setLongClickActionBar(final ArrayList<GlobalMessageModel> messageModels) {
        // Selection mode clears the options menu and swaps the toolbar for a view with the
        // selection count and actions. Every action works on the same messageModels list captured
        // here. setActionBar later rebuilds the menu because it finds it empty.
        if (menu != null) {
            menu.clear();
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.messenger_action_bar_long_clicked, null);

        final ImageView remove = (ImageView) v.findViewById(R.id.header_messages_remove);
        final ImageView reply = (ImageView) v.findViewById(R.id.header_messages_reply);
        ImageView forward = (ImageView) v.findViewById(R.id.header_messages_forward);
        ImageView favorite = (ImageView) v.findViewById(R.id.header_messages_favorite);
        ImageView copy = (ImageView) v.findViewById(R.id.header_messages_copy);
        ImageView close = (ImageView) v.findViewById(R.id.header_messages_close);
        TextView count = (TextView) v.findViewById(R.id.count_tv);

        count.setText(String.valueOf(messageModels.size()));

        // Close resets the selection and also clears the pending attachments before restoring the
        // toolbar.
        close.setOnClickListener(v1 -> {
            adapter.resetLongClicked();
            clearAttachesRecyclerView();
            setActionBar();
        });
        remove.setOnClickListener(v1 -> {
            dialogDeleteQuestion(messageModels);
            setActionBar();
        });
        reply.setOnClickListener(v1 -> {

            // Reply builds one attachment carrying the count and a comma-joined id list with a
            // trailing comma; for example, ids 10 and 11 give "10,11,". An earlier reply entry is
            // removed first. After a removal i is set to the last index, so the loop ends and at
            // most one old entry goes.
            String fvdIds = "";

            for (int i = 0; i < messageModels.size(); i++) {
                fvdIds += messageModels.get(i).getId() + ",";
            }

            com.app.vfeed.post.AttachmentModel attachmentModel = new com.app.vfeed.post.AttachmentModel();
            attachmentModel.setReplyCount(String.valueOf(messageModels.size()));
            attachmentModel.setReplyIds(fvdIds);

            for (int i = 0; i < attaches.size(); i++) {
                if (attaches.get(i).getReplyCount() != null) {
                    attaches.remove(i);
                    i = attaches.size() - 1;
                }
            }

            attaches.add(attachmentModel);
            initRecyclerViewAttach();
        });
        forward.setOnClickListener(v1 -> presenter.forwardItems(messageModels));
        favorite.setOnClickListener(v1 -> {
            presenter.favoriteItems(messageModels);
            adapter.resetLongClicked();
            setActionBar();
        });
        copy.setOnClickListener(v1 -> {
            presenter.copyItems(messageModels);
            adapter.resetLongClicked();
            setActionBar();
        });

        // Selection mode hides home/up and paints the toolbar white.
        actionBar = getSupportActionBar();
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.vk_white));
    }

    /**
     * Tapping a message shows a one-item action dialog built on the alert_dialog_view layout, with
     * its buttons relabelled as reply, forward, copy text, to favourites and delete. The ok and
     * cancel buttons are hidden. Each action wraps the tapped message in a one-element list so the
     * presenter's list methods can be reused, then closes the dialog.
     */
    private void setClickDialog(final GlobalMessageModel messageModel) {
        final ArrayList<GlobalMessageModel> messageModels = new ArrayList<>();
        messageModels.add(messageModel);
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.alert_dialog_view, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        mDialogBuilder.setView(promptsView);
        mDialogBuilder.setCancelable(true);

        final AlertDialog alert = mDialogBuilder.create();

        TextView titleAlert = (TextView) promptsView.findViewById(R.id.title_alert);
        titleAlert.setText("Сообщение");

        TextView reply = (TextView) promptsView.findViewById(R.id.button_repost_in_wall);
        TextView forward = (TextView) promptsView.findViewById(R.id.button_repost_in_message);
        TextView copy = (TextView) promptsView.findViewById(R.id.button_repost);
        TextView error = (TextView) promptsView.findViewById(R.id.button_4);
        TextView addToFav = (TextView) promptsView.findViewById(R.id.button_5);
        TextView delete = (TextView) promptsView.findViewById(R.id.button_6);

        promptsView.findViewById(R.id.button_cancel_alert).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_ok_alert).setVisibility(View.GONE);

        reply.setText("Ответить");
        reply.setOnClickListener(v -> {

            // The same reply attachment the selection toolbar builds, with count "1" and the
            // single id without a trailing comma.
            com.app.vfeed.post.AttachmentModel attachmentModel = new com.app.vfeed.post.AttachmentModel();
            attachmentModel.setReplyCount(String.valueOf(1));
            attachmentModel.setReplyIds(String.valueOf(messageModel.getId()));

            for (int i = 0; i < attaches.size(); i++) {
                if (attaches.get(i).getReplyCount() != null) {
                    attaches.remove(i);
                    i = attaches.size() - 1;
                }
            }

            attaches.add(attachmentModel);
            initRecyclerViewAttach();
            alert.cancel();
        });
        forward.setText("Переслать");
        forward.setOnClickListener(v -> {
            presenter.forwardItems(messageModels);
            alert.cancel();
        });
        copy.setText("Копировать текст");
        copy.setVisibility(View.VISIBLE);
        copy.setOnClickListener(v -> {
            presenter.copyItems(messageModels);
            alert.cancel();
        });
        addToFav.setText("В избранное");
        addToFav.setVisibility(View.VISIBLE);
        addToFav.setOnClickListener(v -> {
            presenter.favoriteItems(messageModels);
            alert.cancel();
        });
        delete.setText("Удалить");
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> {
            dialogDeleteQuestion(messageModels);
            alert.cancel();
        });
        alert.show();
    }

    /**
     * The delete-for-all row is offered only if every message is outgoing (getOut not "0") and no
     * older than 24 hours. The age is compared in seconds against 86400; for example, a message
     * sent 90000 s ago hides the row. When shown, the checkbox starts checked and tapping anywhere
     * on its row toggles it.
     */
    private void dialogDeleteQuestion(final ArrayList<GlobalMessageModel> messageModels) {
        boolean showDeleteAll = true;
        for (int i = 0; i < messageModels.size(); i++) {
            if ((System.currentTimeMillis() / 1000) - messageModels.get(i).getDate()
                    > (TimeUnit.HOURS.toMillis(24)) / 1000) {
                showDeleteAll = false;
            }
            if (messageModels.get(i).getOut().equals("0")) {
                showDeleteAll = false;
            }
        }

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.alert_dialog_view, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        mDialogBuilder.setView(promptsView);
        // The dialog is not cancelable, so it closes only through ok or cancel.
        mDialogBuilder.setCancelable(false);

        final AlertDialog alert = mDialogBuilder.create();
        TextView titleAlert = (TextView) promptsView.findViewById(R.id.title_alert);
        titleAlert.setText("Удалить?");

        final CheckBox checkBox = (CheckBox) promptsView.findViewById(R.id.delete_for_all_checkbox);
        View ok = promptsView.findViewById(R.id.button_ok_alert);
        View cancel = promptsView.findViewById(R.id.button_cancel_alert);
        checkBox.setChecked(false);
        if (showDeleteAll) {
            checkBox.setChecked(true);
            promptsView.findViewById(R.id.delete_for_all_layout).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.delete_for_all_layout).setOnClickListener(view -> checkBox.setChecked(!checkBox.isChecked()));
        }

        promptsView.findViewById(R.id.button_repost_in_wall).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_repost_in_message).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_repost).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_4).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_5).setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        ok.setVisibility(View.VISIBLE);

        // The checkbox becomes 1 or 0 for the presenter's removeItems. If the row was never shown
        // the box stays unchecked, and 0 is sent.
        ok.setOnClickListener(view -> {
            int deleteForAll = 0;
            if (checkBox.isChecked()) {
                deleteForAll = 1;
            }
            presenter.removeItems(messageModels, deleteForAll);
            alert.cancel();
        });

        // Cancelling a multi-message delete restores the selection toolbar; with a single message
        // the toolbar is left as it is.
        cancel.setOnClickListener(view -> {
            if (messageModels.size() > 1) {
                setLongClickActionBar(messageModels);
            }
            alert.cancel();
        });
        alert.show();
    }

    /**
     * Report dialog: the shared layout gets seven added text rows, each sending a report with its
     * own reason value. The dialog is kept in the alert field because clickReport's callbacks
     * close it through that field.
     */
    private void ban(String ownerId, String type, String postId) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.alert_dialog_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);
        builder.setCancelable(true);
        builder.setNegativeButton("Отмена", (dialogInterface, i) -> alert.cancel());
        alert = builder.create();
        alert.show();
        // getButton returns a button only after show(), so the dialog is shown before its negative
        // button is recoloured.
        final Button nButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nButton.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int pad = new PxToDp().dpToPx(this, 16);
        // Rows get 16 dp margins, with one and a half times that on the left.
        params.setMargins(pad * 3 / 2, pad, pad, pad);
        TextView titleAlert = (TextView) promptsView.findViewById(R.id.title_alert);
        (promptsView.findViewById(R.id.button_repost_in_wall)).setVisibility(View.GONE);
        (promptsView.findViewById(R.id.button_repost_in_message)).setVisibility(View.GONE);

        LinearLayout llVert = (LinearLayout) promptsView.findViewById(R.id.layout_root);
        TextView spam = new TextView(this);
        TextView abuse = new TextView(this);
        TextView forAdults = new TextView(this);
        TextView drugs = new TextView(this);
        TextView porno = new TextView(this);
        TextView violence = new TextView(this);
        TextView suicide = new TextView(this);

        llVert.addView(spam);
        llVert.addView(abuse);
        llVert.addView(forAdults);
        llVert.addView(drugs);
        llVert.addView(porno);
        llVert.addView(violence);
        llVert.addView(suicide);

        titleAlert.setText("Пожаловаться");

        // Each label is paired with the string sent as "reason"; the values are passed through
        // unchanged.
        setItem(spam, params, "Спам", "0", ownerId, type, postId);
        setItem(abuse, params, "Оскорбление", "6", ownerId, type, postId);
        setItem(forAdults, params, "Материал для взрослых", "5", ownerId, type, postId);
        setItem(drugs, params, "Пропаганда наркотиков", "4", ownerId, type, postId);
        setItem(porno, params, "Детская порнография", "1", ownerId, type, postId);
        setItem(violence, params, "Экстремизм/Насилие", "2", ownerId, type, postId);
        setItem(suicide, params, "Призыв к суициду", "8", ownerId, type, postId);
    }

    /**
     * Styles one report row (16 sp, black, sans-serif) and wires its click.
     */
    private void setItem(TextView textView, LinearLayout.LayoutParams params, String text, String number, String ownerId, String type, String postId) {
        textView.setText(text);
        textView.setLayoutParams(params);
        textView.setTextSize(16f);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.black));
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        clickReport(number, textView, ownerId, type, postId);
    }

    /**
     * Picks the API method and the id parameter from type: "video" and "photo" have their own, and
     * any other type reports a wall post. The request array is flat key/value pairs: owner_id, the
     * id under the chosen key, and reason.
     */
    private void clickReport(String position, TextView textView, String ownerId, String type, String postId) {
        textView.setOnClickListener(view -> {
            String request = "wall.reportPost";
            String postType = "post_id";
            switch (type) {
                case "video":
                    request = "video.report";
                    postType = "video_id";
                    break;
                case "photo":
                    request = "photos.report";
                    postType = "photo_id";
                    break;
            }
            String[] req = {"owner_id", ownerId, postType, postId, "reason", position};
            new GetDataFromVK().setReqParam(request, req, new GetDataFromVK.GetResponseInterface() {
                @Override
                public void getResponseVK(VKResponse response) {
                    // Success shows a toast and closes the dialog; an error closes it without a
                    // message.
                    Toast.makeText(textView.getContext(), "Жалоба отправлена", Toast.LENGTH_SHORT).show();
                    alert.cancel();
                }

                @Override
                public void onErrorResponse(String error) {
                    alert.cancel();
                }
            });
        });
    }

    /**
     * ************************** MESSAGES DATA ************************************************************
     */

    public void showMessages(ArrayList<GlobalMessageModel> messengerModels) {
        // Replaces the whole list: read states are fixed up first, and the list is kept for typing
        // lookups. Unless the screen was opened as a simple message, a one-shot touch listener
        // loads newer messages on the first touch and removes itself. That touch returns true, so
        // the list consumes it.
        checkMessages(messengerModels);
        messengerModelsInfo = messengerModels;
        adapter.showMessages(messengerModels);
        if (!getIntent().getExtras().getBoolean("simpleMessage")) {
            recyclerView.setOnTouchListener((v, event) -> {
                addItemsDown();
                recyclerView.setOnTouchListener(null);
                return true;
            });
        }
        noDataText();
    }

    /**
     * Empty batches skip the adapter. loadDown is cleared only in the adapter callback, which runs
     * only for a non-empty batch loaded downward.
     */
    public void addMessages(ArrayList<GlobalMessageModel> messengerModels, final boolean up) {
        checkMessages(messengerModels);
        if (messengerModels.size() > 0) {
            adapter.addMessages(messengerModels, up, () -> {
                if (!up) {
                    loadDown = false;
                }
            });
        }
        noDataText();
    }

    /**
     * Live messages from long polling are appended, and the presenter's start message id is then
     * cleared.
     */
    public void addLongPollMessages(ArrayList<GlobalMessageModel> messengerModels) {
        checkMessages(messengerModels);
        adapter.addLongPollMessages(messengerModels);
        presenter.clearStartMessageId();
    }

    /**
     * When mark-as-read is on, incoming messages (getOut "0") are flagged read locally before they
     * are shown; outgoing ones keep their state.
     */
    private void checkMessages(ArrayList<GlobalMessageModel> messengerModels) {
        if (isMarkAsRead(userId)) {
            for (GlobalMessageModel messageModel : messengerModels) {
                if (messageModel.getOut().equals("0")) {
                    messageModel.setReadState("1");
                }
            }
        }
    }

    /**
     * Same override rule as isNoteAboutTyping: the per-dialog switch, defaulting to on, applies
     * only when the dialog's custom settings are enabled.
     */
    private boolean isMarkAsRead(String userId) {
        if (SharedHelper.getBoolean("dialogSettingsCustomSwitch" + userId, false)) {
            return SharedHelper.getBoolean("dialogReadMessageCustomSwitch" + userId, true);
        } else {
            return SettingsShared.isMarkMessagesAsRead();
        }
    }

    public void deleteMessage(int id) {
        adapter.deleteMessage(id);
    }

    /**
     * Does nothing while the adapter has not been created yet.
     */
    public void setReadAllMessages(boolean inbox) {
        if (adapter != null) {
            adapter.setReadAllMessages(inbox);
        }
    }

    public void lastMessagesError() {
        adapter.lastMessagesError();
    }

    /**
     * Shows the empty-list text only when the adapter has no items.
     */
    private void noDataText() {
        if (adapter.getItemCount() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            noDataTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the presenter link, the adapter, the three timers, the bot helper and the preview
     * player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        if (adapter != null) {
            adapter.destroy();
        }

        dispose(timerVoiceRecordLogo);
        dispose(timerDuration);
        dispose(timerWriteText);

        if (botTextHelper != null) {
            botTextHelper.destroy();
        }
        if (player != null) {
            player.destroy();
        }
    }

    /**
     * Null-checked dispose for timers that may never have started.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * On API 23+ the attach menu opens only with storage permission; otherwise the permission is
     * requested with code 2001, and the user must tap again after granting it. Earlier versions
     * open the menu directly.
     */
    private void intentAfterCheckPermissions(boolean first) {
        //STORAGE CHECK
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openAttachMenu();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
            }
        } else {
            openAttachMenu();
        }
    }

    /**
     * Attachment dialog result: with null models the bot flow runs if there is text, and otherwise
     * a toast asks for text. With models, type 1 first goes through location handling, and the
     * models are then added to the pending list.
     */
    private void openAttachMenu() {
        AttachmentDialogFragment attachmentDialogFragment = new AttachmentDialogFragment();
        attachmentDialogFragment.show(getSupportFragmentManager(), "botInit");
        attachmentDialogFragment.setResultListener((models, type) -> {
            if (models != null) {
                switch (type) {
                    case 1:
                        // Location needs fine or coarse permission. If neither is granted the
                        // request is shown and the whole result is dropped, models included.
                        askPermissions();
                        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // The picker gets the current pending list, and its result is handled in
                        // onActivityResult under RESULT_LOCATION.
                        Intent intent = new Intent(this, LocationAddActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", attaches);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, Variables.RESULT_LOCATION);
                        break;
                }
                addModelstoRecyclerAdapter(models);
            } else {
                if (((EditText) findViewById(R.id.et_set_message)).getText().toString().length() == 0) {
                    Toast.makeText(this, "Введите текст", Toast.LENGTH_SHORT).show();
                } else {
                    botStartCLick();
                }
            }
        });
    }

    /**
     * Requests location permissions with code 200, which onRequestPermissionsResult does not
     * handle. NoSuchMethodError is caught for platforms without requestPermissions.
     */
    @TargetApi(23)
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        };
        int requestCode = 200;
        try {
            requestPermissions(permissions, requestCode);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when recording can start: always below API 23, and on 23+ only when both
     * audio and storage are granted. Missing audio is requested with code 2002. If audio is
     * granted but storage is missing, intentAfterCheckPermissions requests storage.
     */
    private boolean checkPermissionsAudioRecord() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    intentAfterCheckPermissions(true);
                } else {
                    return true;
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2002);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Storage check for the bot flow: when permission is missing it requests it with code 2001 and
     * returns false.
     */
    private boolean checkPermissionsStorage() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Only the storage request is followed up, with a toast if it is still denied; nothing is
     * retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2001) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Предоставьте разрешение для доступа к памяти устройства, пожалуйста", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Dispatch is on resultCode, not requestCode, so the started activities must finish with
     * UPLOAD_VIEWER_RESULT, ATTACH_GALLERY_RESULT or RESULT_LOCATION as their result code. The codes
     * passed to startActivityForResult are not read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Nothing is read without a result intent.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            ArrayList<com.app.vfeed.post.AttachmentModel> models;
            switch (resultCode) {
                case Variables.UPLOAD_VIEWER_RESULT:
                    // Upload viewer result: with the "upload" flag and models, the models go
                    // straight to the pending list. Otherwise the attachment dialog reopens
                    // preloaded with them, and its result is handled the same way as in
                    // openAttachMenu.
                    IntentAttachmentsModel intentAttachmentsModel = (IntentAttachmentsModel) intent.getSerializableExtra("upload_viewer_images");
                    models = null;
                    if (intentAttachmentsModel != null) {
                        models = intentAttachmentsModel.getAttachmentModels();
                    }
                    if (intent.getBooleanExtra("upload", false) && models != null) {
                        addModelstoRecyclerAdapter(models);
                    } else {
                        AttachmentDialogFragment attachmentDialogFragment = new AttachmentDialogFragment();
                        attachmentDialogFragment.show(getSupportFragmentManager(), "");
                        attachmentDialogFragment.setData(models);

                        attachmentDialogFragment.setResultListener((m, type) -> {
                            if (m != null) {
                                switch (type) {
                                    case 1:
                                        askPermissions();
                                        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        Intent data = new Intent(this, LocationAddActivity.class);
                                        Bundle b = new Bundle();
                                        b.putSerializable("model", attaches);
                                        data.putExtras(b);
                                        startActivityForResult(data, Variables.RESULT_LOCATION);
                                        break;
                                }
                                addModelstoRecyclerAdapter(m);
                            } else {
                                if (((EditText) findViewById(R.id.et_set_message)).getText().toString().length() == 0) {
                                    Toast.makeText(this, "Введите текст", Toast.LENGTH_SHORT).show();
                                } else {
                                    botStartCLick();
                                }
                            }
                        });
                    }
                    break;
                case Variables.ATTACH_GALLERY_RESULT:
                    // The gallery and the location picker both return the full list under "model".
                    models = (ArrayList<com.app.vfeed.post.AttachmentModel>) bundle.getSerializable("model");
                    addModelstoRecyclerAdapter(models);
                    break;
                case Variables.RESULT_LOCATION:
                    models = (ArrayList<com.app.vfeed.post.AttachmentModel>) bundle.getSerializable("model");
                    addModelstoRecyclerAdapter(models);
                    break;
            }
        }

    }

    /**
     * Merges new models into the pending list; an empty list is replaced by a copy. Otherwise each
     * new model is checked against existing entries in order. An existing location entry is
     * replaced by a new location. A non-location entry with a null url or the same url ends the
     * scan without adding. Reaching the last entry without a match appends the model. Example:
     * with existing urls a and b, a new c is appended and a new a is dropped.
     */
    private void addModelstoRecyclerAdapter(ArrayList<com.app.vfeed.post.AttachmentModel> models) {
        if (attaches.size() == 0) {
            attaches = new ArrayList<>(models);
        } else {
            for (int i = 0; i < models.size(); i++) {
                for (int j = 0; j < attaches.size(); j++) {
                    if (attaches.get(j).getType() != null && attaches.get(j).getType().equals("location_id")) {
                        if (models.get(i).getType().equals("location_id")) {
                            attaches.set(j, models.get(i));
                            break;
                        }
                    } else {
                        if (attaches.get(j).getUrl() == null
                                || (attaches.get(j).getUrl() != null
                                && attaches.get(j).getUrl().equals(models.get(i).getUrl()))) {
                            break;
                        }
                    }
                    if (j == attaches.size() - 1) {
                        attaches.add(models.get(i));
                    }
                }
            }
        }
        initRecyclerViewAttach();
    }

    /**
     * Rebuilds the strip adapter over the current list on every call, and the strip's click
     * listener replaces attaches with the adapter's list. The send button is rebound to send mode
     * when anything is pending, or to voice mode when the list is empty.
     */
    private void initRecyclerViewAttach() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewAttach = (RecyclerView) findViewById(R.id.recycler_new_post);
        recyclerViewAttach.setLayoutManager(layoutManager);
        adapterAttach = new AdapterNewPost(attaches);
        recyclerViewAttach.setAdapter(adapterAttach);
        adapterAttach.setClickListener(models1 -> attaches = models1);

        if (attaches.size() > 0) {
            ImageView sendButton = (ImageView) findViewById(R.id.send);
            sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_messages_send));
            sendClick(sendButton, ((EditText) findViewById(R.id.et_set_message)));
        } else {
            sendTouch(sendButton, ((EditText) findViewById(R.id.et_set_message)), ((ImageView) findViewById(R.id.attach)));
        }
    }

    /**
     * Clears the list in place, then refreshes the strip and the send button through
     * initRecyclerViewAttach.
     */
    public void clearAttachesRecyclerView() {
        attaches.clear();
        initRecyclerViewAttach();
    }

    /**
     * Restores the normal toolbar. A menu left empty by selection mode is rebuilt, first without
     * the notification item and again once push settings answer. The subtitle comes from the
     * extras: the member count for chats, online or last-seen for dialogs.
     */
    private void setActionBar() {
        if (menu != null && menu.size() == 0) {
            createMenu(menu, true, true);
            checkNotificationOn(isSuccess -> createMenu(menu, isSuccess, false));
        }
        setTitle("");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        actionBarView = inflater.inflate(R.layout.messenger_action_bar, null);
        if (Build.VERSION.SDK_INT < 21) {
            ((CardView) actionBarView.findViewById(R.id.card)).setRadius(1f);
        }
        TextView userName = (TextView) actionBarView.findViewById(R.id.user_name);
        userName.setText(getIntent().getExtras().getString("title"));
        if (getIntent().getExtras().getString("chatUsersCount") != null) {
            String chatUsersCount = getIntent().getExtras().getString("chatUsersCount");
            // EndOfWords is given four word forms and the count string and returns the subtitle
            // text.
            chatUsersCount = new EndOfWords(
                    "участник",
                    "участника",
                    "участников",
                    "участников")
                    .setEndOfWords(chatUsersCount);
            ((TextView) actionBarView.findViewById(R.id.status)).setText(chatUsersCount);
        } else {
            String online = "не в сети";
            if (getIntent().getExtras().getString("online") != null) {
                if (getIntent().getExtras().getString("online").equals("1")) {
                    online = "онлайн";
                } else {
                    // A positive lastSeen builds a last-seen line. The "sex" extra picks the verb
                    // suffix: "2" gives none, "1" gives "а", any other value gives "(а)", and a
                    // missing value gives none.
                    if (getIntent().getExtras().getLong("lastSeen") > 0) {
                        String sex = "";
                        if (getIntent().getExtras().getString("sex") != null) {
                            switch (getIntent().getExtras().getString("sex")) {
                                default:
                                    sex = "(а)";
                                    break;
                                case "2":
                                    sex = "";
                                    break;
                                case "1":
                                    sex = "а";
                                    break;
                            }
                        }
                        online = "был" + sex + " в сети " + (new TimeFormatter(getIntent().getExtras().getLong("lastSeen"))).getTimeStringFeed();
                    }
                }
                // The mobile icon shows whenever "onlineMobile" is present; this is reached only
                // when "online" is set.
                if (getIntent().getExtras().getString("onlineMobile") != null) {
                    ((ImageView) actionBarView.findViewById(R.id.online_mob)).setVisibility(View.VISIBLE);
                }
            }
            ((TextView) actionBarView.findViewById(R.id.status)).setText(online);
        }
        if (DisplayMetrics.isNightMode()) {
            findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
        } else {
            findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.colorAccent));
        }

        // Above API 19 the card shows the user photo and up to three chat photos: the first in
        // chat_2, the second in chat_3 together with its layout, the third in chat_4. Older
        // versions hide the card and use the round image.
        if (Build.VERSION.SDK_INT > 19) {
            ImageView userImage = (ImageView) actionBarView.findViewById(R.id.user_image);
            Picasso.with(this).load(getIntent().getExtras().getString("userPhoto"))
                    .into(userImage);
            if (getIntent().getExtras().getStringArrayList("chatPhotos") != null) {
                ArrayList<String> photos = getIntent().getExtras().getStringArrayList("chatPhotos");
                if (photos.size() > 0) {
                    actionBarView.findViewById(R.id.chat_2).setVisibility(View.VISIBLE);
                    Picasso.with(actionBarView.getContext())
                            .load(photos.get(0))
                            .into((ImageView) actionBarView.findViewById(R.id.chat_2));
                }
                if (photos.size() > 1) {
                    actionBarView.findViewById(R.id.layout_chat).setVisibility(View.VISIBLE);
                    Picasso.with(actionBarView.getContext())
                            .load(photos.get(1))
                            .into((ImageView) actionBarView.findViewById(R.id.chat_3));
                }
                if (photos.size() > 2) {
                    actionBarView.findViewById(R.id.chat_4).setVisibility(View.VISIBLE);
                    Picasso.with(actionBarView.getContext())
                            .load(photos.get(2))
                            .into((ImageView) actionBarView.findViewById(R.id.chat_4));
                }
            }
        } else {
            actionBarView.findViewById(R.id.card).setVisibility(View.GONE);
            ImageView roundImage = (ImageView) actionBarView.findViewById(R.id.round_image);
            roundImage.setVisibility(View.VISIBLE);
            Picasso.with(this).load(getIntent().getExtras().getString("userPhoto"))
                    .into(roundImage);
        }
        // Photo and name taps hand userId to ClickUser only in one-to-one dialogs.
        if (chatId == null) {
            actionBarView.findViewById(R.id.photo_layout).setOnClickListener(v -> new ClickUser(actionBarView.getContext(), userId));
            userName.setOnClickListener(v -> new ClickUser(actionBarView.getContext(), userId));
        }
        actionBar = getSupportActionBar();
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Updates the subtitle from live events: 0 is online, 1 is last seen at date, 2 is typing in a
     * dialog, 3 is typing in a chat by userIdType. Each typing notice disposes the previous timer
     * and starts a 5000 ms one that disposes itself and resets the text, so repeated notices keep
     * the label longer.
     */
    public void setUserOnlineStatus(int typeOnline, long date, int userIdType) {
        switch (typeOnline) {
            case 0:
                ((TextView) actionBarView.findViewById(R.id.status)).setText("онлайн");
                break;
            case 1:
                ((TextView) actionBarView.findViewById(R.id.status)).setText(
                        "был в сети " + (new TimeFormatter(date)).getTimeStringFeed()
                );
                break;
            case 2:
                if (chatId == null) {
                    dispose(timerWriteText);
                    ((TextView) actionBarView.findViewById(R.id.status)).setText("набирает текст...");
                    // In a dialog the label returns to the online text after 5 s, not to whatever
                    // was shown before.
                    timerWriteText = Observable
                            .interval(5000, TimeUnit.MILLISECONDS)
                            .timeInterval()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(longTimeInterval -> {
                                timerWriteText.dispose();
                                ((TextView) actionBarView.findViewById(R.id.status)).setText("онлайн");
                            });
                }
                break;
            case 3:
                if (chatId != null) {
                    // The sender's name comes from the first loaded message whose fromID matches,
                    // and setting i to the last index ends the loop after that match. A sender
                    // with no loaded messages changes nothing. The previous subtitle is captured
                    // so it can be restored after 5 s.
                    for (int i = 0; i < messengerModelsInfo.size(); i++) {
                        if (messengerModelsInfo.get(i).getFromID().equals(String.valueOf(userIdType))) {
                            String userName = messengerModelsInfo.get(i).getUserName();
                            i = messengerModelsInfo.size() - 1;
                            dispose(timerWriteText);
                            String oldText = ((TextView) actionBarView.findViewById(R.id.status)).getText().toString();
                            ((TextView) actionBarView.findViewById(R.id.status)).setText(userName + " набирает текст...");
                            timerWriteText = Observable
                                    .interval(5000, TimeUnit.MILLISECONDS)
                                    .timeInterval()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(longTimeInterval -> {
                                        timerWriteText.dispose();
                                        ((TextView) actionBarView.findViewById(R.id.status)).setText(oldText);
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * After the default back handling, sets result code 12345 with an empty intent and releases
     * the adapter.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideProgressDialog();
        setResult(12345, new Intent());
        adapter.destroy();
    }

    /**
     * Pausing detaches the presenter and clears the open-dialog id. onPostResume attaches again,
     * so the two pair up on every pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.destroy();
        }
        if (presenter != null) {
            presenter.detachView();
        }
        MessengerDialogOpenId.setId(null);
    }

    /**
     * On every resume the presenter is reattached with start id "0", messages are reloaded and
     * long polling starts. The open peer is then recorded, chat id first, falling back to the
     * intent extras when userId is null.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        FvdFlag.setIsFvd(false);
        setActionBar();
        if (presenter != null) {
            presenter.attachView(this, userId, chatId, "0");
            presenter.loadMessages();
            presenter.startLongpollListener();
        }
        if (userId != null) {
            if (chatId != null) {
                MessengerDialogOpenId.setId(chatId);
            } else {
                MessengerDialogOpenId.setId(userId);
            }
        } else {
            if (getIntent().getExtras().getString("chatID") != null) {
                MessengerDialogOpenId.setId(getIntent().getExtras().getString("chatID"));
            } else {
                MessengerDialogOpenId.setId(getIntent().getExtras().getString("userID"));
            }
        }
    }

    /**
     * The menu appears at once without the notification item and is rebuilt once push settings
     * answer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        createMenu(optionsMenu, true, true);
        checkNotificationOn(isSuccess -> createMenu(optionsMenu, isSuccess, false));

        return true;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Existing push settings (onSuccess) report false, so notifications are treated as off; no
     * settings (onNull) report true. Chats are queried by chat id and dialogs by user id.
     */
    public void checkNotificationOn(final Result result) {
        boolean isChat = false;
        String id = userId;
        if (chatId != null) {
            isChat = true;
            id = chatId;
        }

        new GetPushSettings().get(isChat, id, new GetPushSettings.ResultListener() {
            @Override
            public void onSuccess(int sound, long time) {
                result.onResult(false);
            }

            @Override
            public void onNull() {
                result.onResult(true);
            }
        });
    }

    /**
     * Callback for checkNotificationOn; true means notifications count as on.
     */
    public interface Result {
        public void onResult(boolean result);
    }

    /**
     * Clears and rebuilds every time, and stores the menu for later rebuilds. first=true leaves
     * out the notification item. isNotificationsOn true offers disabling, false offers enabling.
     * Chats also get leave-chat and chat settings.
     */
    public void createMenu(Menu newMenu, boolean isNotificationsOn, boolean first) {
        menu = newMenu;
        menu.clear();

        menu.add(0, MARK_AS_READ, 0, "Пометить как прочитанное");
        menu.add(0, SHOW_ATTACHES, 0, "Показать вложения");
        if (!first) {
            if (isNotificationsOn) {
                menu.add(0, HIDE_NOTIFICATIONS, 0, "Отключить уведомления");
            } else {
                menu.add(0, SHOW_NOTIFICATIONS, 0, "Включить уведомления");
            }
        }
        menu.add(0, CLEAR_HISTORY, 0, "Очистить историю");
        if (chatId != null) {
            menu.add(0, LEAVE_CHAT, 0, "Покинуть беседу");
            menu.add(0, SETTINGS, 0, "Настройки беседы");
        } else {
            menu.add(0, SETTINGS, 0, "Настройки диалога");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notification actions get the chat id for chats and the user id otherwise.
        boolean isChat = false;
        String id = userId;
        if (chatId != null) {
            isChat = true;
            id = chatId;
        }
        switch (item.getItemId()) {
            case SETTINGS:
                presenter.clickSettings();
                return true;
            case MARK_AS_READ:
                markAsRead();
                return true;
            case CLEAR_HISTORY:
                presenter.clearHistory();
                return true;
            case SHOW_ATTACHES:
                Intent intent = new Intent(this, AttachmentsDialogActivity.class);
                if (chatId != null) {
                    intent.putExtra("chatId", chatId);
                } else {
                    intent.putExtra("userId", userId);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            // Up finishes when another activity is below this one in the task. As the task root,
            // it opens MainActivity on the dialogs fragment instead.
            case android.R.id.home:
                if (!isTaskRoot()) {
                    finish();
                } else {
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("fragment", "fragment_dialog");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return true;
            case LEAVE_CHAT:
                leaveChat();
                return true;
            case HIDE_NOTIFICATIONS:
                presenter.dialogSetDontDisturbTime(isChat, id);
                return true;
            case SHOW_NOTIFICATIONS:
                presenter.dialogShowNotifications(isChat, id);
                return true;
        }
        return false;
    }

    private void markAsRead() {
        // Chats are addressed by peer id 2000000000 plus the chat id, so chat "5" becomes
        // 2000000005; dialogs use the user id. userId is parsed first in both cases.
        int peerId = Integer.valueOf(userId);
        if (chatId != null) {
            peerId = 2000000000 + Integer.valueOf(chatId);
        }
        VKRequest request = new VKRequest("messages.markAsRead", VKParameters.from("peer_id", peerId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Toast.makeText(DisplayMetrics.getContext(), "Помеченно как прочитанное", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VKError error) {
                if (!isFinishing()) {
                    // An error whose text contains "code: 6" is retried after 1000 ms while the
                    // activity is not finishing.
                    if (error.toString().contains("code: 6")) {
                        new Handler().postDelayed(() -> markAsRead(), 1000);
                    }
                    super.onError(error);
                }
            }
        });
    }

    private void leaveChat() {
        // Removes the current account from the chat, using the "ownerId" stored in shared
        // preferences.
        VKRequest request = new VKRequest("messages.removeChatUser", VKParameters.from("chat_id", chatId, "user_id", SharedHelper.getString("ownerId", "")));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Toast.makeText(DisplayMetrics.getContext(), "Вы покинули беседу", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VKError error) {
                if (!isFinishing()) {
                    if (error.toString().contains("code: 6")) {
                        new Handler().postDelayed(() -> leaveChat(), 1000);
                    }
                    super.onError(error);
                }
            }
        });
    }


    private void fragmentInit(Fragment fragment, String id) {
        if (id != null) {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            fragment.setArguments(bundle);
        }

        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Horizontal flings over the message list switch the adapter's date view type: right gives ANIM_CLOSE
     * and left gives ANIM_OPEN. They never switch while the side menu is open.
     */
    private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e2 != null && e1 != null) {
                // Bottom edge of the message list; flings that start below it, over the input bar,
                // do not count.
                float inputLayoutY = findViewById(R.id.recycler).getBottom();
                // Mostly vertical flings, with more than 250 px of vertical travel, are rejected
                // first, as are flings that start within SWIPE_TOP_LIMIT of the top.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
                        || Math.abs(e1.getY()) < SWIPE_TOP_LIMIT) {
                    return false;
                }
                // A right fling counts only if it moves more than 50 px, is faster than 100 px/s
                // and starts above the bottom of the message list. It does not switch from types CLOSE
                // or ANIM_CLOSE.
                if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY &&
                        e1.getY() < inputLayoutY) {
                    // When the type is already CLOSE or ANIM_CLOSE, or the menu is open, the fling
                    // falls through to the final false.
                    if (adapter.getDateViewType() != MessengerAdapter.ANIM_CLOSE
                            && adapter.getDateViewType() != MessengerAdapter.CLOSE
                            && !slideMenuOpen) {
                        adapter.setDateViewType(MessengerAdapter.ANIM_CLOSE, true);
                        return true;
                    }
                } else {
                    try {
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY &&
                                e1.getY() < inputLayoutY) {
                            if (
                                    adapter.getDateViewType() != MessengerAdapter.ANIM_OPEN
                                            && !slideMenuOpen
                                    ) {
                                adapter.setDateViewType(MessengerAdapter.ANIM_OPEN, true);
                            }
                            return true;
                        }
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }

                    // A fling that did not qualify, including right flings that failed the first
                    // test, is consumed. The exception is a fling that moved more than 25 px left,
                    // which is passed on.
                    if (e1.getX() - e2.getX() > 25) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * While the drawer is open, touches skip the gesture detector; otherwise a fling the detector
     * consumes never reaches the views. A StackOverflowError during dispatch is logged and the
     * event is reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (StackOverflowError e) {
                e.printStackTrace();
                return false;
            }
        }
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }
        }

        try {
            return super.dispatchTouchEvent(ev);
        } catch (StackOverflowError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Touches that no view consumed are passed to the gesture detector as well.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
