/*
 * One test of the voice bot in a conversation between users 1 and 2. It types text, long-presses
 * send and picks a bot voice in the dialog that opens. It then checks the server side. The message
 * count must grow, and the new message must come from user 1. Its attachment must point to a
 * document with an audio_msg preview, and that document's upload must have the expected kind and
 * size.
 */
package com.app.vfeed.section.messenger;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class BotTextHelperTest {
    @Test
    public void theBotSpeaksTheTypedTextAsAVoiceMessage() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        // The storage permission is granted before the long press, so the app finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The count taken before sending lets the loop below detect the new message by growth.
        int before = Msg.messages(1, 2).size();
        EditText input = chat.findViewById(R.id.et_set_message);
        input.setText("Привет, я скоро буду");
        // A long press on send, not a tap, opens the dialog listing the voices.
        chat.findViewById(R.id.send).performLongClick();
        // The looper runs for 300 ms so the dialog is showing before getLatestDialog reads it.
        Host.run(300);

        Dialog voices = ShadowDialog.getLatestDialog();
        Host.text(voices.getWindow().getDecorView(), "Бот Татьяна").performClick();

        // Cognito gave the app an identity, Polly's speech went up as an audio message document and was sent
        // the first call loads the AWS SDK, which takes a while on a busy machine
        for (int i = 0; Msg.messages(1, 2).size() <= before; i++)
            try { Host.waitFor(() -> Msg.messages(1, 2).size() > before); } catch (AssertionError e) { if (i == 2) throw e; }
        assertEquals(1, Msg.last(1, 2).get("from").getAsLong());
        // Exactly one identity record must be stored for the whole send.
        assertEquals(1, Msg.store.list("aws_identities").size());
        JsonObject ref = Msg.last(1, 2).getAsJsonArray("attachments").get(0).getAsJsonObject();
        // The message's attachment refers to its document only by id, so the document is read from
        // the store's docs list.
        JsonObject doc = Msg.store.byId("docs", ref.getAsJsonObject("doc").get("id").getAsLong());
        assertTrue(doc.getAsJsonObject("preview").has("audio_msg"));
        JsonObject upload = null;
        for (JsonElement e : Msg.store.list("uploads"))
            if (e.getAsJsonObject().get("url").getAsString().equals(doc.get("url").getAsString())) upload = e.getAsJsonObject();
        // The upload is found by matching its url with the document's url.
        assertEquals("doc_audio_message", upload.get("kind").getAsString());
        // the stand-in speech for 20 characters: 1.2 s of 8 kHz WAV
        assertEquals(44 + 1200 * 8, upload.get("size").getAsLong());
        // Once sent, the typed text is cleared from the input.
        Host.waitFor(() -> input.getText().length() == 0);
    }
}
