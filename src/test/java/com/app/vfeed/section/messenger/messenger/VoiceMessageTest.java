package com.app.vfeed.section.messenger.messenger;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class VoiceMessageTest {
    private static MediaPlayer player;

    @Test
    public void recordAndSendAVoiceMessageThenPlayAReceivedOne() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        // the person allows the microphone and the storage when Android asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(Host::audio);
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);

        int before = Msg.messages(1, 2).size();
        // press the mic, speak, let go without moving the finger (the right third of the screen sends at once)
        byte[] recorded = Msg.recordVoice(chat, 0.9f, 1500);

        // the recording goes up as an audio message document and is sent to the dialog
        Host.waitFor(() -> Msg.messages(1, 2).size() > before);
        assertEquals(1, Msg.last(1, 2).get("from").getAsLong());
        JsonObject ref = Msg.last(1, 2).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("doc", ref.get("type").getAsString());
        JsonObject doc = Msg.store.byId("docs", ref.getAsJsonObject("doc").get("id").getAsLong());
        assertEquals(1, doc.get("owner_id").getAsLong());
        assertTrue(doc.getAsJsonObject("preview").has("audio_msg"));
        JsonObject upload = null;
        for (JsonElement e : Msg.store.list("uploads"))
            if (e.getAsJsonObject().get("url").getAsString().equals(doc.get("url").getAsString())) upload = e.getAsJsonObject();
        assertEquals("doc_audio_message", upload.get("kind").getAsString());
        assertEquals(recorded.length, upload.get("size").getAsLong());

        // it shows in the conversation (1 s); Мария's voice message (4 s) plays: the elapsed time counts up
        Host.shows(chat, "00:01");
        Host.shows(chat, "00:04");
        View row = Host.text(chat.getWindow().getDecorView(), "00:04");
        TextView duration = (TextView) row;
        while (row.findViewById(R.id.image) == null) row = (View) row.getParent();
        row.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Host.run(500);
        assertTrue(player.isPlaying());
        assertEquals("00:02", duration.getText().toString());
    }

}
