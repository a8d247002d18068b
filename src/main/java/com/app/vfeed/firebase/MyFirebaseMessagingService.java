/*
 * Turns data pushes into notifications. onMessageReceived picks an icon and a target screen by
 * push type, and reply parses the post place for comment and reply pushes. getUserData then
 * resolves the sender to a user, group or chat through the VK API before notification and
 * startNotification build and post the notification. Per-push state lives in instance fields:
 * getUserData snapshots six of them before its asynchronous request, and restorePush writes them
 * back in each callback so values a later push wrote are replaced. Message notifications carry a
 * direct reply action served by DirectReplyService.
 */
package com.app.vfeed.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.app.vfeed.R;
import com.app.vfeed.VKinit;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.activity.PostActivity;
import com.app.vfeed.section.messenger.messenger.MessengerActivity;
import com.app.vfeed.section.messenger.messenger.MessengerDialogOpenId;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.CropBitmapCircle;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private final String FRAGMENT_LIKE = "Like";
    private final String FRAGMENT = "fragment";
    /**
     * getUserData switches its own copies of these two fields for group or chat ids. Each push sets them back to a
     * user's lookup; the retry inside getUserData keeps the switched values.
     */
    private String methodName = "users.get";
    private String userParam = "user_ids";
    private String online = "0";
    private String url;
    private String title;
    private String type;
    /**
     * Extra key under which every content intent carries the sender id.
     */
    private String dialog_id_name = "idDialog";
    /**
     * These profile fields are filled by getUserData from the lookup response and copied by
     * setMessengerIntent into the messenger screen's extras.
     */
    private long lastSeen;
    private String onlineMobile;
    private String sex;
    private String posts;
    private String chatUsersCount;
    private String userId;
    private String typePost;
    private String ownerPostId;
    private String postId;
    private String messageId;
    /**
     * Small icon for the current push, chosen per type in onMessageReceived or reply and read by
     * notification.
     */
    private int icon;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "DialogsModel data payload: " + remoteMessage.getData());
            // The type value selects the branch; a missing or unlisted type posts nothing.
            type = remoteMessage.getData().get("type");
            methodName = "users.get";
            userParam = "user_ids";
            if (type != null) {
                switch (type) {
                    case "like":
                        icon = R.drawable.like_push;
                        getUserData(methodName,
                                userParam,
                                remoteMessage.getData().get("from_id"),
                                " оценил(а) вашу запись",
                                MainActivity.class);
                        break;
                    // Reply and comment pushes take the same path and both open PostActivity.
                    case "reply":
                        reply(remoteMessage);
                        break;
                    case "msg":
                        messageId = remoteMessage.getData().get("msg_id");
                        userId = remoteMessage.getData().get("uid");
                        icon = R.drawable.message_push;
                        // Posts nothing when MessengerDialogOpenId reports that the open dialog's
                        // id equals this sender.
                        if (MessengerDialogOpenId.getId() != null && MessengerDialogOpenId.getId().equals(userId))
                            break;
                        getUserData(methodName,
                                userParam,
                                userId,
                                remoteMessage.getData().get("text"),
                                MessengerActivity.class);
                        break;
                    case "comment":
                        reply(remoteMessage);
                        break;
                }
            }
        }
    }

    private void reply(RemoteMessage remoteMessage) {
        icon = R.drawable.reply_push;
        userId = remoteMessage.getData().get("from_id");
        // The place must be longer than five characters and have an underscore after its first
        // character. For example, wall123_45 matches the wall prefix, so i = 4, giving owner 123
        // and post 45.
        if (remoteMessage.getData().get("place") != null && remoteMessage.getData().get("place").length() > 5 && remoteMessage.getData().get("place").indexOf("_") > 0) {
            String place = remoteMessage.getData().get("place");
            int i = 0;
            if (remoteMessage.getData().get("place").substring(0, 4).equals("wall"))
                i = 4;
            else if (remoteMessage.getData().get("place").substring(0, 5).equals("photo") ||
                    remoteMessage.getData().get("place").substring(0, 5).equals("video"))
                i = 5;
            // Any other prefix leaves i at 0, and the push ends without a notification.
            if (i > 0) {
                typePost = place.substring(0, i);
                // The owner part keeps any sign. For example, photo-7_9 gives i = 5, owner -7 and
                // post 9.
                ownerPostId = place.substring(i, place.indexOf("_"));
                postId = place.substring(place.indexOf("_") + 1);
                getUserData(methodName, userParam, remoteMessage.getData().get("from_id"), " прокомментировал(а) вашу запись", PostActivity.class);
            }
        }
    }

    /**
     * Resolves a sender id to a display name and avatar, then hands them to notification. A
     * leading minus marks a group, so -15 queries groups.getById with group_ids 15. Ids above
     * 2000000000 query messages.getChat, so 2000000005 becomes chat_id 5. Any other id uses the
     * method and param passed in.
     */
    private void getUserData(String method, String param, String userId, String msgText, final Class activity) {
        // An empty id makes substring throw, and an id that is not an integer makes
        // Integer.valueOf throw, both before any request is made.
        if (userId.substring(0, 1).equals("-")) {
            method = "groups.getById";
            param = "group_ids";
            userId = userId.substring(1);
        } else if (Integer.valueOf(userId) > 2000000000) {
            userId = String.valueOf(Integer.valueOf(userId) - 2000000000);
            method = "messages.getChat";
            param = "chat_id";
        }
        // This holds the already-stripped id for the retry, and a lambda needs an effectively
        // final copy. The retry still hits the same method because it is passed the switched
        // method and param.
        String savedUserId = userId;
        String savedMethod = method;
        String savedParam = param;
        // Snapshot of the push fields. The callbacks run later, after other pushes may have
        // overwritten the instance fields.
        final String pushType = type;
        final int pushIcon = icon;
        final String pushUserId = this.userId;
        final String pushTypePost = typePost;
        final String pushOwnerPostId = ownerPostId;
        final String pushPostId = postId;
        VKRequest request = new VKRequest(savedMethod,
                VKParameters.from(savedParam,
                        userId,
                        "fields", "photo_100, last_seen, online, online," +
                                "members_count, sex"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // users.get and groups.getById reply with an array, and only its first element
                    // is read; messages.getChat replies with one object, handled in the else
                    // branch.
                    if (response.json.get("response") instanceof JSONArray) {
                        JSONArray jsonObject = response.json.getJSONArray("response");
                        // This reads the method chosen when the request was sent.
                        if (!savedMethod.equals("groups.getById")) {
                            // For a user, the title is first name plus last name. last_seen,
                            // online_mobile and sex are read only when present, but online is read
                            // unconditionally, so a user object without it throws JSONException.
                            url = jsonObject.getJSONObject(0).getString("photo_100").toString();
                            title = jsonObject.getJSONObject(0).getString("first_name")
                                    + " " + jsonObject.getJSONObject(0).getString("last_name");
                            if (!jsonObject.getJSONObject(0).isNull("last_seen"))
                                lastSeen = jsonObject.getJSONObject(0).getJSONObject("last_seen").getLong("time");
                            online = jsonObject.getJSONObject(0).getString("online");
                            if (!jsonObject.getJSONObject(0).isNull("online_mobile"))
                                onlineMobile = jsonObject.getJSONObject(0).getString("online_mobile");
                            if (!jsonObject.getJSONObject(0).isNull("sex"))
                                sex = jsonObject.getJSONObject(0).getString("sex");
                        } else {
                            title = jsonObject.getJSONObject(0).getString("name");
                            url = jsonObject.getJSONObject(0).getString("photo_100");
                            // A group's members_count is stored in chatUsersCount, the same field
                            // a chat fills.
                            chatUsersCount = jsonObject.getJSONObject(0).getString("members_count");
                        }
                    } else {
                        title = response.json.getJSONObject("response").getString("title");
                        // A chat without its own photo has no photo_100.
                        url = null;
                        if (!response.json.getJSONObject("response").isNull("photo_100"))
                            url = response.json.getJSONObject("response").getString("photo_100");
                        chatUsersCount = response.json.getJSONObject("response").getString("members_count");
                    }
                    CropBitmapCircle cropBitmapCircle = new CropBitmapCircle();
                    // With an avatar, the notification is built only after it has been loaded and
                    // cropped. msgText and activity are captured from this call.
                    if (url == null) {
                        restorePush(pushType, pushIcon, pushUserId, pushTypePost, pushOwnerPostId, pushPostId);
                        notification(title, msgText, null, activity);
                    } else {
                        // Title and url are copied because another push may overwrite the fields
                        // before the cropped bitmap arrives. The callback puts them back before
                        // building the notification.
                        final String pushTitle = title, pushUrl = url;
                        cropBitmapCircle.getCroppedBitmap(url.toString(), bitmap -> {
                            restorePush(pushType, pushIcon, pushUserId, pushTypePost, pushOwnerPostId, pushPostId);
                            title = pushTitle;
                            url = pushUrl;
                            notification(title, msgText, bitmap, activity);
                        });
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON ends here with a printed trace and no
                    // notification.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
                // retry after a second on "too many requests"
                if (error.toString().contains("code: 6"))
                    new Handler().postDelayed(() -> {
                        // Restoring first makes the nested getUserData snapshot this push's fields
                        // rather than whatever a later push left in them.
                        restorePush(pushType, pushIcon, pushUserId, pushTypePost, pushOwnerPostId, pushPostId);
                        getUserData(savedMethod, savedParam, savedUserId, msgText, activity);
                    }, 1000);
                // Errors other than code 6 only reach the default handler, and the push produces
                // no notification.
                super.onError(error);
            }
        });
    }

    /**
     * Writes a snapshot back into the instance fields that notification and setMessengerIntent
     * read.
     */
    private void restorePush(String pushType, int pushIcon, String pushUserId, String pushTypePost, String pushOwnerPostId, String pushPostId) {
        type = pushType;
        icon = pushIcon;
        userId = pushUserId;
        typePost = pushTypePost;
        ownerPostId = pushOwnerPostId;
        postId = pushPostId;
    }

    /**
     * Builds the tap intent and decides whether to post, and with what sound and vibration.
     * Comment and reply pushes add the post's owner, id and type. MainActivity gets the Like
     * fragment extra, and MessengerActivity gets the dialog extras.
     */
    private void notification(String title, String text, Bitmap bitmap, Class activity) {
        int smallIcon = icon;

        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getApplicationContext(), activity);
        intent.putExtra(dialog_id_name, userId);
        if (type.equals("comment") || type.equals("reply")) {
            intent.putExtra("ownerId", ownerPostId);
            intent.putExtra("postId", postId);
            intent.putExtra("type", typePost);
        }
        if (activity == MainActivity.class)
            intent.putExtra(FRAGMENT, FRAGMENT_LIKE);
        else if (activity == MessengerActivity.class) {
            setMessengerIntent(intent);
        }
        intent.putExtra("posts", posts);
        int from_id = 0;
        try {
            // The sender id becomes the PendingIntent request code, so different senders' tap
            // intents do not cancel each other; a group id such as -15 gives code -15. A
            // non-numeric id prints the trace and keeps code 0.
            from_id = Integer.valueOf(userId);
        } catch (NumberFormatException e) {
            try {
                e.printStackTrace();
            } catch (NumberFormatException x) {
                x.printStackTrace();
                return;
            }
        }
        try {
            PendingIntent pIntent = PendingIntent.getActivity(this, from_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);


            boolean push = true, vibrate = false, sound = true;

            // Non-message pushes always post with sound and without vibration. Message pushes read
            // the SettingsShared switches: the push set while isAppRunning is false, and the
            // in-app set otherwise.
            if (!type.equals("msg")) {
                push = true;
                sound = true;
            } else if (!isAppRunning()) {
                sound = SettingsShared.isSoundPushMessages();
                vibrate = SettingsShared.isVibratePushMessages();
                push = SettingsShared.isPushMessagesActive();
            } else {
                sound = SettingsShared.isSoundAppMessages();
                vibrate = SettingsShared.isVibrateAppMessages();
                push = SettingsShared.isAppMessagesActive();
            }

            if (push) {
                // Non-message pushes share id 1010, so each replaces the previous one; a message
                // uses the sender id, giving one notification per dialog. A non-numeric id throws
                // here and is caught below, so nothing is posted.
                int id = 1010;
                if (type.equals("msg")) {
                    id = Integer.valueOf(userId);
                }

                NotificationCompat.Action action = null;
                if (type.equals("msg")) {
                    String replyLabel = "Ответить";
                    RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply")
                            .setLabel(replyLabel)
                            .build();

                    // The reply action is added only above API 23; older versions show the message
                    // without it.
                    if (Build.VERSION.SDK_INT > 23) {
                        action = new NotificationCompat.Action.Builder(R.drawable.ic_fcm, replyLabel, getMsgPendingIntent(text))
                                .addRemoteInput(remoteInput)
                                .setAllowGeneratedReplies(true)
                                .build();
                    }
                }
                // A null URI makes startNotification skip setSound.
                if (!sound) soundUri = null;
                startNotification(title, id, smallIcon, commentCut(text), pIntent, soundUri, vibrate, action, bitmap);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    private void setMessengerIntent(Intent intent) {
        Bundle extras = new Bundle();
        // A chat id such as 2000000005 also yields chatID 5, while userID keeps the full id either
        // way.
        if (Integer.valueOf(userId) > 2000000000) {
            extras.putString("chatID", String.valueOf(Integer.valueOf(userId) - 2000000000));
        }
        extras.putString("userID", userId);
        extras.putString("userPhoto", url);
        extras.putString("title", title);
        extras.putLong("lastSeen", lastSeen);
        extras.putString("online", online);
        extras.putString("sex", sex);
        extras.putString("onlineMobile", onlineMobile);
        extras.putString("chatUsersCount", chatUsersCount);
        extras.putString("startMessageId", "");
        extras.putBoolean("simpleMessage", true);
        intent.putExtras(extras);
    }

    /**
     * Replaces the first bracketed mention with its visible part. For "hi [id1|Ann] there", | is
     * at 7 and ] at 11, so the result joins "hi ", "Ann" and " there" into "hi Ann there".
     */
    public String commentCut(String myString) {
        if (myString == null) return "";
        int index, index_1;
        index = myString.indexOf("|");
        index_1 = myString.indexOf("]");
        // Nothing changes when | is the first character, when ] does not come at least two places
        // after |, or when ] is the last character. If no [ comes before the |, the kept prefix is
        // empty.
        if (index > 0 && index_1 > index + 1 && index_1 + 1 < myString.length()) {
            myString = myString.substring(0, Math.max(0, myString.lastIndexOf("[", index))) + myString.substring(index + 1, index_1) + myString.substring(index_1 + 1, myString.length());
        }
        return myString;
    }


    /**
     * Reports VKinit.isActivityVisible; notification uses it to choose between the in-app and push
     * message settings.
     */
    public static boolean isAppRunning() {
        return VKinit.isActivityVisible();
    }

    private PendingIntent getMsgPendingIntent(String text) {
        // DirectReplyService takes the reply from the RemoteInput results and the recipient from
        // the userId extra.
        Intent intent = new Intent(getApplicationContext(), DirectReplyService.class);
        intent.putExtra("userId", userId);
        intent.putExtra("text", text);
        // The sender id is the request code, as for the content intent, so each dialog's
        // notification keeps its own reply. FLAG_CANCEL_CURRENT replaces only that sender's.
        return PendingIntent.getService(getApplicationContext(), Integer.valueOf(userId), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Posts one notification under NOTIFY_ID on a single high-importance channel, creating that
     * channel on API 26 and above if it is absent. A vibration pattern of five 1000 ms values is
     * used only when vibrate is set.
     */
    private void startNotification(String title, int NOTIFY_ID, int smallIcon, String contentText, PendingIntent pendingIntent, Uri soundUri, boolean vibrate, NotificationCompat.Action direct, Bitmap bitmap) {
        long[] vibro = {-1};
        if (vibrate) {
            vibro = new long[]{1000, 1000, 1000, 1000, 1000};
        }

        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "my_package_channel";
        String NOTIFICATION_CHANNEL_ID_NAME = NOTIFICATION_CHANNEL_ID + "_1";
        String NOTIFICATION_CHANNEL_ID_DESCRIPTION = "my_package_first_channel";

        // Create a NotificationChannel
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_NAME);
            // Only the call that finds no channel creates it, so the channel's vibration comes
            // from that call's vibrate flag; later calls reuse the existing channel unchanged.
            if (mChannel == null) {
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_NAME, NOTIFICATION_CHANNEL_ID, importance);
                mChannel.setDescription(NOTIFICATION_CHANNEL_ID_DESCRIPTION);
                mChannel.enableVibration(vibrate);
                mChannel.setVibrationPattern(vibro);
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_NAME);

            builder.setContentTitle(title)                            // required
                    .setSmallIcon(smallIcon)   // required
                    .setContentText(contentText) // required
                    .setLargeIcon(bitmap)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title);
            if (direct != null)
                builder.addAction(direct);
            builder.setVibrate(vibro);
            if (soundUri != null)
                builder.setSound(soundUri);
        } else {
            // Before API 26 there are no channels, so priority is set on the builder instead.
            builder = new NotificationCompat.Builder(this);

            builder.setContentTitle(title)                            // required
                    .setSmallIcon(smallIcon)   // required
                    .setContentText(contentText) // required
                    .setLargeIcon(bitmap)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setPriority(Notification.PRIORITY_HIGH);
            if (direct != null)
                builder.addAction(direct);
            builder.setVibrate(vibro);
            if (soundUri != null)
                builder.setSound(soundUri);
        }
        Notification notification = builder.build();
        // Posting again with the same id replaces the earlier notification.
        notifManager.notify(NOTIFY_ID, notification);
    }
}
