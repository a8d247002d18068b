/*
 * Sets up one Android button that shows, and lets the user change, their relation to a VK user or
 * community. It works from the User's friend status, its community flags and its hidden-from-feed
 * flag. The constructor picks the label and tint, then wires either a direct tap action (send a
 * friend request, join a community) or a down arrow with a popup menu whose items map index for
 * index to VK API method names. Each action shows a blocking progress dialog and sends a
 * VKRequest. On success the new status is written to the shared User and a new SetFriendsButton is
 * built on the same button, which relabels and rewires it.
 */
package com.app.vfeed.section.newsFeed.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.MySpinnerButton;
import com.app.vfeed.utils.PxToDp;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SetFriendsButton {

    /**
     * For communities the constructor replaces this with the id minus its first character; that
     * shortened value is what every group request sends.
     */
    private String userId;

    private Context context;
    private Button button;
    private ProgressDialog pd;
    private MySpinnerButton mySpinnerButton;
    /**
     * Shared with every rebuilt instance: status and hidden-flag changes made here are what the
     * next constructor reads to choose the button's state.
     */
    private User muser;

    /**
     * API method and label for the last popup item, which hides or shows this user's or
     * community's news; the pair is chosen from isHiddenHromFeed.
     */
    private String isHiddenReqStr;
    private String isHiddenDataStr;
    private String buttonTextJoin;

    /**
     * Status stored after a successful tap on the join button: "4" when getIsClosedGroup is "1",
     * else "1", and forced to "1" for any community type other than page or group.
     */
    private String newStatus;
    /**
     * Name of the id parameter sent with changeStatus; the ban items switch "group_id" to
     * "group_ids" before sending.
     */
    private String userOrGroup;
    /**
     * Extra key/value pair passed with every changeStatus request. It becomes not_sure/1 only when
     * "Возможно буду" is picked and then stays set for the rest of this instance.
     */
    private String notSure = "";
    private String notSureNumber = "";


    /**
     * Requires a non-null muser with a non-null id. The community path reads getIsClosedGroup and
     * getTypeGroup without null checks, so both must be set for groups.
     */
    public SetFriendsButton(final User muser, final Button button, final MySpinnerButton mySpinnerButton) {
        this.button = button;
        this.mySpinnerButton = mySpinnerButton;
        userId = muser.getId();
        this.muser = muser;
        context = button.getContext();


        // Default tint; both branches below repaint it, so it survives only for a non-group user
        // whose friend status is null.
        if (DisplayMetrics.isNightMode()) setButtonBackroundColor(R.color.night_mode_message_right);
        else setButtonBackroundColor(R.color.colorPrimary);

        // One dialog per instance; being non-cancelable it blocks further taps until a listener
        // cancels it.
        pd = new ProgressDialog(button.getContext());
        pd.setTitle(button.getContext().getResources().getString(R.string.download));
        pd.setCancelable(false);

        // When the feed is already hidden, the item offers to show the news again through
        // deleteBan.
        if (muser.isHiddenHromFeed()) {
            isHiddenReqStr = "newsfeed.deleteBan";
            if (muser.isgroup()) isHiddenDataStr = "Показывать новости сообщества";
            else isHiddenDataStr = "Показывать новости " + muser.getNameCase();
        } else {
            isHiddenReqStr = "newsfeed.addBan";
            isHiddenDataStr = "Скрыть новости";
            if (muser.isgroup()) isHiddenDataStr = "Скрыть новости сообщества";
            else isHiddenDataStr = "Скрыть новости " + muser.getNameCase();
        }
        // Neither branch runs for a non-group user with a null status, so this instance sets no
        // text or listener and the button keeps what it had.
        if (muser.getFriendStatus() != null && !muser.isgroup()) {

            userOrGroup = "user_id";

            if (DisplayMetrics.isNightMode()) {
                setButtonBackroundColor(R.color.night_mode_input);
                button.setTextColor(ContextCompat.getColor(context, R.color.vk_white));
            }else{
                setButtonBackroundColor(R.color.colorButton);
                button.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }

            switch (muser.getFriendStatus()) {
                // When a request cannot be sent, this case sets neither text nor listener, so the
                // button keeps its earlier ones under the grey tint set above.
                case "0":
                    if (muser.isCanSendFriendRequest()) {
                        addToFriendsButon();
                        if (DisplayMetrics.isNightMode()){
                            setButtonBackroundColor(R.color.night_mode_message_right);
                            button.setTextColor(ContextCompat.getColor(context, R.color.vk_white));
                        }else{
                            setButtonBackroundColor(R.color.colorPrimary);
                            button.setTextColor(ContextCompat.getColor(context, R.color.vk_white));
                        }
                        break;
                    } else {
                        break;
                    }

                case "1": {
                    String[] dataArrayFriend = new String[]{"Отменить заявку", isHiddenDataStr};
                    String[] requestsFriend = new String[]{"friends.delete", isHiddenReqStr};
                    setButtonSpinner("Заявка отправлена", dataArrayFriend, requestsFriend, muser.getFriendStatus());
                    break;
                }
                // An incoming request: "Добавить" goes through friends.add and ends as "3",
                // "Скрыть" through friends.delete and ends as "0".
                case "2": {
                    String[] dataArray = new String[]{"Добавить", "Скрыть"};
                    String[] requests = new String[]{"friends.add", "friends.delete"};
                    setButtonSpinner("Ответить на заявку", dataArray, requests, muser.getFriendStatus());
                    break;
                }
                // The first item maps to friends.getLists, which the popup handler has no case
                // for, so it only closes the progress dialog.
                case "3": {
                    String[] dataArrayFriend = new String[]{"Редактировать списки", "Удалить из друзей", isHiddenDataStr};
                    String[] requestsFriend = new String[]{"friends.getLists", "friends.delete", isHiddenReqStr};
                    setButtonSpinner("У Вас в друзьях", dataArrayFriend, requestsFriend, muser.getFriendStatus());
                    break;
                }
            }
        } else if (muser.isgroup()) {
            // Drops the leading character, e.g. "-42" becomes "42".
            userId = muser.getId().substring(1, muser.getId().length());
            userOrGroup = "group_id";

            if (muser.getIsClosedGroup().equals("1")) {
                newStatus = "4";

            } else newStatus = "1";

            if (DisplayMetrics.isNightMode()) {
                setButtonBackroundColor(R.color.night_mode_input);
                button.setTextColor(ContextCompat.getColor(context, R.color.vk_white));
            }else{
                setButtonBackroundColor(R.color.colorButton);
                button.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }

            String[] data;
            String[] requests;
            String textStr;


            // Pages and groups share one two-item menu. Any other type gets four items where
            // indexes 0 and 1 both call groups.join; the popup handler tells them apart by index.
            switch (muser.getTypeGroup()) {
                case "page":
                    data = new String[]{"Отписаться", isHiddenDataStr};
                    requests = new String[]{"groups.leave", isHiddenReqStr};
                    textStr = "Вы подписаны";
                    buttonTextJoin = "Вступить";
                    break;
                case "group":
                    data = new String[]{"Отписаться", isHiddenDataStr};
                    requests = new String[]{"groups.leave", isHiddenReqStr};
                    textStr = "Вы подписаны";
                    buttonTextJoin = "Вступить";
                    break;
                default:
                    data = new String[]{"Точно буду", "Возможно буду", "Покинуть сообщество", isHiddenDataStr};
                    requests = new String[]{"groups.join", "groups.join", "groups.leave", isHiddenReqStr};
                    textStr = "Вы пойдете";
                    buttonTextJoin = "Присоединиться";
                    newStatus = "1";
                    break;
            }

            // Codes read here: "0" not a member (join button), "1" member, "2" maybe attending,
            // "5" invited; a null status leaves only the tint set.
            if (muser.getFriendStatus() != null) {
                switch (muser.getFriendStatus()) {
                    case "0":
                        joinGroupButon();
                        break;

                    case "1":
                        setButtonSpinner(textStr, data, requests, muser.getFriendStatus());
                        break;

                    case "2":
                        setButtonSpinner("Возможно, пойдете", data, requests, muser.getFriendStatus());
                        break;

                    case "5": {
                        String[] tempData = new String[]{"Вступить", "Отклонить"};
                        String[] tempRequests = new String[]{"groups.join", "groups.leave"};
                        setButtonSpinner("Вы приглашены", tempData, tempRequests, muser.getFriendStatus());
                        break;
                    }
                    // Status "3" leaves the group button unchanged; "4", a join request sent to a
                    // closed group, says so and takes no tap.
                    case "3":
                        break;
                    case "4":
                        button.setText("Заявка отправлена");
                        button.setOnClickListener(null);
                        break;
                }
            }
        }
    }

    /**
     * Direct join action, used for status "0". Only group_id is sent, never the not_sure pair.
     */
    private void joinGroupButon() {

        button.setText(buttonTextJoin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd.show();
                VKRequest vkRequest = new VKRequest("groups.join", VKParameters.from("group_id", userId));
                vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        muser.setFriendStatus(newStatus);
                        // Rebuilding applies newStatus. For example, a closed group goes from "0"
                        // to "4", and the new instance shows "Заявка отправлена" with the click
                        // listener removed.
                        new SetFriendsButton(muser, button, mySpinnerButton);
                        pd.cancel();
                    }

                    @Override
                    public void onError(VKError error) {
                        // Same retry rule as changeStatus: a "code: 6" error sends the join again
                        // after 1000 ms; any other error closes the progress dialog.
                        if (error.toString().contains("code: 6"))
                            new Handler().postDelayed(() -> onClick(view), 1000);
                        else pd.cancel();
                        super.onError(error);
                    }
                });
            }
        });
    }

    /**
     * Each tap builds a new dialog from the shared alert layout, reused here as a friend-request
     * form whose comment field carries the message.
     */
    private void addToFriendsButon() {
        button.setText("Добавить в друзья");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                final View promptsView = layoutInflater.inflate(R.layout.alert_dialog_view, null);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setCancelable(true);
                final AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                final TextView titleAlert = promptsView.findViewById(R.id.title_alert);
                final TextView reInMessage = promptsView.findViewById(R.id.button_repost_in_message);
                final TextView buttonOkALert = promptsView.findViewById(R.id.button_ok_alert);
                final TextView buttonCancelALert = promptsView.findViewById(R.id.button_cancel_alert);
                final EditText commentAlert = promptsView.findViewById(R.id.comment_alert);
                TextView reInWall = promptsView.findViewById(R.id.button_repost_in_wall);

                // The wall-repost entry is hidden and the comment, OK and cancel views are shown,
                // since the layout serves other dialogs too.
                reInWall.setVisibility(View.GONE);
                commentAlert.setVisibility(View.VISIBLE);
                buttonCancelALert.setVisibility(View.VISIBLE);
                buttonOkALert.setVisibility(View.VISIBLE);

                titleAlert.setText("Добавить в друзья");
                reInMessage.setText(context.getResources().getString(R.string.message_ad_friend));
                commentAlert.setHint("Сообщение");

                buttonOkALert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pd.show();
                        // The typed message is sent as text even when empty.
                        VKRequest vkRequest = new VKRequest("friends.add", VKParameters.from("user_id", userId, "text", commentAlert.getText().toString()));
                        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                // Answer 2: the other's request is approved, so they are friends
                                // ("3"); else the rebuilt button shows the sent-request menu ("1").
                                muser.setFriendStatus(response.json.optInt("response") == 2 ? "3" : "1");
                                new SetFriendsButton(muser, button, mySpinnerButton);
                                pd.cancel();
                                alert.cancel();
                            }

                            @Override
                            public void onError(VKError error) {
                                // The alert stays open with the typed message, so the request can
                                // be sent again.
                                pd.cancel();
                                super.onError(error);
                            }
                        });
                    }
                });

                buttonCancelALert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.cancel();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Because map sits after observeOn, createArrow runs on the main thread in a later pass, not
     * during this call. The null checks guard that delayed callback.
     */
    private void setArrowToButton(Button _button) {

        Single.just(1).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .map(integer -> createArrow()).subscribe(drawable -> {
            if (_button != null && context != null) {
                // Leaves room for the arrow: 24 dp on the left and 16 dp on the right, zero
                // vertically, with the arrow as the right compound drawable.
                _button.setPadding(new PxToDp().dpToPx(context, 24), 0, new PxToDp().dpToPx(context, 16), 0);
                _button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });
    }

    /**
     * The cast requires the arrow resource to decode to a BitmapDrawable; a vector or other
     * drawable type would throw here.
     */
    private Drawable createArrow(){
        Drawable img = ContextCompat.getDrawable(context, R.drawable.ic_button_down_arrow);
        int color = ContextCompat.getColor(DisplayMetrics.getContext(), R.color.vk_white);
        Bitmap _bitmap = ((BitmapDrawable) img).getBitmap();
        Bitmap bitmap;
        if (DisplayMetrics.isNightMode()) {

            // Canvas accepts only a mutable bitmap, so night mode draws on an ARGB_8888 copy and
            // leaves the resource bitmap untouched.
            bitmap = _bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            // SRC_IN keeps the arrow's alpha and replaces its colour with white, which makes the
            // arrow white in night mode.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }else{
            bitmap = _bitmap;
        }
        // Both modes end as a fresh 20 by 10 dp bitmap, so the arrow's size does not depend on the
        // resource's pixel size.
        img = new BitmapDrawable(context.getResources(), Bitmap
                .createScaledBitmap(bitmap, new PxToDp().dpToPx(context, 20), new PxToDp().dpToPx(context, 10), true));
        return img;
    }


    /**
     * Turns the button into a drop-down: the label, then the arrow drawable, then a click listener
     * that opens the menu.
     */
    private void setButtonSpinner(String textButton, String[] data, String[] requests, String status) {

        button.setText(textButton);
        button.setText(textButton);

        setArrowToButton(button);
        createPopupMenu(button, data, requests, status);
    }


    /**
     * dataArray and requests must be the same length and aligned, because a menu item's id is its
     * index and selects the request. status is captured at setup, not reread on tap.
     */
    private void createPopupMenu(final View view, String[] dataArray, String[] requests, String status) {

        button.setOnClickListener(v -> {

            PopupMenu popup = new PopupMenu(context, button);
            for (int i = 0; i < dataArray.length; i++)
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, dataArray[i]);

            popup.setOnMenuItemClickListener(item -> {
                // The dialog opens before the request is chosen; the default branch closes it,
                // since no request is sent there.
                pd.show();

                switch (requests[item.getItemId()]) {

                    case "friends.delete":
                        changeStatus(requests[item.getItemId()], "0");
                        break;
                    // The local hidden flag flips before the request, so the button rebuilt on
                    // success offers the opposite item, while the friend status passes through
                    // unchanged.
                    case "newsfeed.addBan":
                        if (userOrGroup.equals("group_id")) userOrGroup = "group_ids";
                        muser.setHiddenHromFeed(true);
                        changeStatus(requests[item.getItemId()], status);
                        break;
                    case "newsfeed.deleteBan":
                        if (userOrGroup.equals("group_id")) userOrGroup = "group_ids";
                        muser.setHiddenHromFeed(false);
                        changeStatus(requests[item.getItemId()], status);
                        break;

                    case "friends.add":
                        changeStatus(requests[item.getItemId()], "3");
                        break;

                    case "groups.leave":
                        changeStatus(requests[item.getItemId()], "0");
                        break;

                    // From an invitation ("5") a join becomes "1". Otherwise index 1 sends
                    // not_sure=1 and stores "2", and index 0 stores "1".
                    case "groups.join":
                        String status2;
                        if (muser.getFriendStatus().equals("5"))
                            changeStatus(requests[item.getItemId()], "1");
                        else {
                            switch (item.getItemId()) {
                                case 1:
                                    notSure = "not_sure";
                                    notSureNumber = "1";
                                    status2 = "2";
                                    break;

                                case 2:
                                    status2 = "0";
                                    break;

                                default:
                                    status2 = "1";
                                    break;
                            }
                            changeStatus(requests[item.getItemId()], status2);
                        }
                        break;

                    default:
                        pd.cancel();
                        break;
                }

                return true;
            });
            popup.show();
        });
    }

    /**
     * Sends the request with userOrGroup mapped to userId plus the notSure pair. On success it
     * stores friendStatus, rebuilds the button and closes the dialog.
     */
    private void changeStatus(String reqStr, String friendStatus) {

        VKRequest vkRequest = new VKRequest(reqStr, VKParameters.from(userOrGroup, userId, notSure, notSureNumber));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                muser.setFriendStatus(friendStatus);
                new SetFriendsButton(muser, button, mySpinnerButton);
                pd.cancel();
            }

            @Override
            public void onError(VKError error) {
                // Errors whose text contains "code: 6" repeat the same request after 1000 ms, as
                // often as that error comes back; the progress dialog stays open while retrying.
                // Any other error closes it.
                if (error.toString().contains("code: 6"))
                    new Handler().postDelayed(() -> changeStatus(reqStr, friendStatus), 1000);
                else pd.cancel();
                super.onError(error);
            }
        });
    }

    /**
     * MULTIPLY scales each channel of the background by the colour: white areas take the colour
     * exactly and darker areas darken it.
     */
    private void setButtonBackroundColor(int color){

        button.getBackground().setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY);
    }
}
