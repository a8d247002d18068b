/*
 * Checks new-message push handling in the messaging service. `push` builds a remote message from
 * key/value pairs and feeds it to one service instance. The tests then read the posted
 * notifications: their titles, text, open intent and inline reply. A push for the dialog that is
 * currently open must post nothing.
 */
package com.app.vfeed.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.vfeed.Host;
import com.app.vfeed.section.messenger.Msg;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * The service is created on the first push and reused, so every push in a test reaches the
     * same instance.
     */
    private MyFirebaseMessagingService service;

    /** A new-message push as Google Play services hands it to the app's messaging service (one while it runs). */
    private void push(String... data) {
        RemoteMessage.Builder m = new RemoteMessage.Builder("1000001@gcm.googleapis.com");
        // Arguments are taken as key, value pairs. An odd count throws when index i+1 is read.
        for (int i = 0; i < data.length; i += 2) m.addData(data[i], data[i + 1]);
        if (service == null) service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(m.build());
    }

    @Test
    public void messagePushShowsNotificationOpeningTheDialogAndInlineReplySends() throws Exception {
        Msg.dialogs();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        push("type", "msg", "uid", "2", "msg_id", "3", "text", "Увидимся завтра?");
        // Notifications are posted some time after the push, so the test waits for them.
        Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Мария Смирнова", n.extras.getString(Notification.EXTRA_TITLE));
        // A push from another uid adds a second notification. The first one, `n`, is checked after
        // this push to show that it still holds its own text.
        push("type", "msg", "uid", "3", "msg_id", "4", "text", "Привет"); // another dialog's, shown beside it
        Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
        assertEquals("Увидимся завтра?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Opening the notification targets the dialog, with `userID` and `idDialog` both equal to
        // the sender's uid, "2".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("2", open.getStringExtra("userID"));
        assertEquals("2", open.getStringExtra("idDialog"));

        Intent typed = new Intent();
        Bundle reply = new Bundle();
        reply.putCharSequence("key_text_reply", "Да, в шесть");
        // This fills the intent with a typed reply under the key the reply action reads, as the
        // system does for inline replies.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, typed, reply);
        // The reply is sent through the notification's first action.
        n.actions[0].actionIntent.send(RuntimeEnvironment.getApplication(), 0, typed);
        // Services are run so the reply is sent before the store is read.
        Msg.runServices();
        // The last message between users 1 and 2 is the typed reply.
        assertEquals("Да, в шесть", Msg.last(1, 2).get("text").getAsString());
    }

    @Test
    public void pushFromChatWithoutPhotoThenFromUserShowNotifications() throws Exception {
        Host.startApp(1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The uid is a chat's. The title comes from the chat's name even without a photo.
        push("type", "msg", "uid", "2000000001", "msg_id", "3", "text", "Всем привет");
        Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("Друзья", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        push("type", "msg", "uid", "2", "msg_id", "3", "text", "Увидимся завтра?"); // then a user's
        Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
        // The user's notification is looked up by notification id 2, the sender's uid.
        assertEquals("Мария Смирнова", shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void mentionInAPushKeepsTheTextBeforeIt() throws Exception {
        Host.startApp(1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        push("type", "msg", "uid", "2", "msg_id", "3", "text", "Привет, [id1|Иван]!");
        Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The mention `[id1|Иван]` is shown as the name alone, and the text before it is kept.
        assertEquals("Привет, Иван!", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noNotificationForTheOpenDialog() throws Exception {
        // The dialog with this sender is open when the push arrives.
        Msg.open(Msg.dialogs(), "Мария Смирнова");
        push("type", "msg", "uid", "2", "msg_id", "3", "text", "Увидимся завтра?");
        // The app runs long enough for any notification to be posted before the count of 0 is
        // checked.
        Host.run(2000);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
