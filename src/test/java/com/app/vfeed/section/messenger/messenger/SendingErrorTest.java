/*
 * Blocks user 1 in the store's banned list for user 2, so two sends fail and show error marks. It
 * then deletes one failed message through its mark and resends the other once the block is lifted.
 * dialogTap taps an item in the latest dialog, then calls Host.run(500) so the item's action takes
 * effect.
 */
package com.app.vfeed.section.messenger.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.app.vfeed.Host;
import com.app.vfeed.section.messenger.Msg;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SendingErrorTest {
    @Test
    public void failedSendsShowTheErrorMarkThenOneIsDeletedAndOneRetried() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        View screen = chat.getWindow().getDecorView();
        Host.shows(chat, "Смотри, какие горы");
        Msg.store.ids("banned", 2).add(1);  // Мария blacklists Иван: the server refuses his messages
        Msg.send(chat, "Ты где?");
        Msg.send(chat, "Перезвони");
        Host.waitFor(() -> Msg.errorMark(chat, "Перезвони") != null && Msg.errorMark(chat, "Ты где?") != null);

        Msg.errorMark(chat, "Перезвони").performClick();
        dialogTap("Удалить");
        Host.waitFor(() -> Host.text(screen, "Перезвони") == null);

        // The block is lifted before the retry; remove(0) takes out the only id added above.
        Msg.store.ids("banned", 2).remove(0);
        Msg.errorMark(chat, "Ты где?").performClick();
        dialogTap("Повторить отправку");
        Msg.runServices();
        JsonObject sent = Msg.last(1, 2);
        assertEquals("Ты где?", sent.get("text").getAsString());
        Host.waitFor(() -> Host.text(screen, "Ты где?") != null && Msg.errorMark(chat, "Ты где?") == null);
        assertNull(Host.text(screen, "Перезвони"));
        // The deleted message must be absent from the store too, so deleting it never sent it.
        assertEquals(0, Msg.messages(1, 2).stream().filter(m -> m.get("text").getAsString().equals("Перезвони")).count());
    }

    private static void dialogTap(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        Host.text(d.getWindow().getDecorView(), text).performClick();
        Host.run(500);
    }
}
