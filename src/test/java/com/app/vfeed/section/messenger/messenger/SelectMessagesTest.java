/*
 * Checks what the chat's selection header does with a selected message, and that a long press
 * selects the right message after newer ones are loaded in front of it. Messages are picked with
 * Msg.select and a header button is clicked. Results are read from the store fields that the
 * request changes (deleted_for, important) or from the system clipboard. The second test opens the
 * chat from a search hit deep in its history.
 */
package com.app.vfeed.section.messenger.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Messages;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SelectMessagesTest {
    @Test
    public void selectedMessagesAreDeletedForAllMarkedImportantAndCopied() throws Exception {
        Activity main = Msg.dialogs();
        // The id of this message from user 1 to user 2 is kept, so its store record can be checked
        // after deletion.
        long wrong = Messages.send(Msg.store, 1, 2, "Ошибся чатом").get("id").getAsLong();  // Иван wrote it a minute ago
        Host.shows(main, "Ошибся чатом");
        Activity chat = Msg.open(main, "Мария Смирнова");
        View screen = chat.getWindow().getDecorView();

        Msg.select(chat, "Ошибся чатом");
        chat.findViewById(R.id.header_messages_remove).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        CheckBox forAll = question.findViewById(R.id.delete_for_all_checkbox);
        // The delete-for-all box must be shown and already ticked. Confirming then puts both users
        // 1 and 2 in the message's deleted_for.
        assertTrue(forAll.isShown() && forAll.isChecked());
        question.findViewById(R.id.button_ok_alert).performClick();
        Host.waitFor(() -> Host.text(screen, "Ошибся чатом") == null);
        JsonObject deleted = Msg.store.byId("messages", wrong);
        assertTrue(Store.contains(deleted.getAsJsonArray("deleted_for"), 1) && Store.contains(deleted.getAsJsonArray("deleted_for"), 2));

        Msg.select(chat, "И обзор смартфона");
        chat.findViewById(R.id.header_messages_favorite).performClick();
        JsonObject review = Msg.store.byId("messages", 5);
        // important lists the users who marked the message, and the wait needs user 1 in it.
        Host.waitFor(() -> review.has("important") && Store.contains(review.getAsJsonArray("important"), 1));

        Msg.select(chat, "Расписание матчей");
        chat.findViewById(R.id.header_messages_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Расписание матчей", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * A message found by search opens the conversation at it; the first touch loads the newer messages in front of
     * the shown ones, and a long press on a shown message then selects that message.
     */
    @Test
    public void longPressAfterNewerMessagesCameSelectsThePressedMessage() throws Exception {
        Activity main = Msg.dialogs();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        Host.waitFor(() -> menu.findItem(R.id.action_search) != null);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Сообщение 10 из", false);
        Activity chat = Msg.open(main, "Сообщение 10 из истории");
        RecyclerView list = chat.findViewById(R.id.recycler);
        Host.shows(chat, "Сообщение 10 из истории");
        // A single ACTION_DOWN at (5, 5) is the first touch that loads the newer messages. The
        // wait also needs the list to stop animating, so the rows are in place for the long press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.waitFor(() -> list.getAdapter().getItemCount() == 60 && !list.isAnimating());

        // Copy puts the selected message's text on the clipboard, so the assert below shows which
        // message the long press selected.
        Host.text(chat.getWindow().getDecorView(), "Сообщение 10 из истории").performLongClick();
        Host.waitFor(() -> chat.findViewById(R.id.header_messages_copy) != null);
        chat.findViewById(R.id.header_messages_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Сообщение 10 из истории", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
