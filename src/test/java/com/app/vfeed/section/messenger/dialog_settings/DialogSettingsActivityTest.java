/*
 * Drives the per-dialog settings screen against the stub server store. A conversation is opened
 * and the settings screen is started from its menu. Each control is clicked while the test polls
 * the store to see its effect: sound and do-not-disturb through Msg.silence(2), the typing notice
 * by counting the long poll events the store gains after text is typed. The steps share one chain
 * of activities and must run in this order, since the typing switches are flipped only after the
 * first typing check has passed.
 */
package com.app.vfeed.section.messenger.dialog_settings;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;
import com.app.vfeed.section.messenger.attachments.AttachmentsDialogActivity;
import com.app.vfeed.section.newsFeed.Feed;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class DialogSettingsActivityTest {
    /** A dialog's settings from its menu: sound, do not disturb, the local switches (typing not shown), attachments. */
    @Test
    public void soundDoNotDisturbLocalSwitchesAndAttachments() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        Host.menu(chat, "Настройки диалога");
        Activity settings = Host.startNext(chat);
        Host.shows(settings, "Отключено");

        settings.findViewById(R.id.sound_switch).performClick();
        // The null check comes first because no silence record for dialog 2 exists until the
        // request reaches the store; the wait then needs sound 0 in it.
        Host.waitFor(() -> Msg.silence(2) != null && Msg.silence(2).get("sound").getAsInt() == 0);

        settings.findViewById(R.id.dond_disturb_layout).performClick();
        Feed.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "На час");
        TextView until = settings.findViewById(R.id.dont_disturb_tv);
        Host.waitFor(() -> until.getText().toString().startsWith("до "));
        // The one-hour choice should leave close to 3600 in the store: the range above 3500 and up
        // to 3600 allows for the store clock moving on during the request and the wait.
        long left = Msg.silence(2).get("disabled_until").getAsLong() - Store.now();
        assertTrue(left > 3500 && left <= 3600);

        // Checked before either switch is flipped, so the false result at the end can only come
        // from the switches.
        assertTrue(typingShown(chat, "Пи"));
        settings.findViewById(R.id.settings_switch).performClick();
        settings.findViewById(R.id.note_about_typing_switch).performClick();

        settings.findViewById(R.id.attach_layout).performClick();
        Activity attachments = Host.startNext(settings);
        assertTrue(attachments instanceof AttachmentsDialogActivity);
        ((ViewPager) attachments.findViewById(R.id.viewpager)).setCurrentItem(2);
        Host.shows(attachments, "Расписание матчей.pdf");
        assertFalse(typingShown(chat, "Пишу"));
    }

    /** Types into the conversation; whether Мария's long poll then gets Иван's typing event. */
    private static boolean typingShown(Activity chat, String text) {
        // Events already in the store are counted first, so the scan below looks only at ones
        // added after the text is typed.
        int events = Msg.store.list("lp_events").size();
        ((EditText) chat.findViewById(R.id.et_set_message)).setText(text);
        long end = System.currentTimeMillis() + 5000;
        boolean[] sent = {false};
        Host.waitFor(() -> {
            for (int i = events; i < Msg.store.list("lp_events").size(); i++) {
                JsonObject e = Msg.store.list("lp_events").get(i).getAsJsonObject();
                if (e.get("user").getAsLong() == 2 && e.getAsJsonArray("update").get(0).getAsInt() == 61) sent[0] = true;
            }
            // The deadline turns the wait into a bounded check: after 5000 ms with no matching
            // event it ends, and false is returned.
            return sent[0] || System.currentTimeMillis() > end;
        });
        return sent[0];
    }
}
