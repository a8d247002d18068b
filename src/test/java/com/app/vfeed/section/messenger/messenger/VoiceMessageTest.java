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
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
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
        Msg.shows(chat, "Смотри, какие горы");
        // the person allows the microphone and the storage when Android asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(VoiceMessageTest::audio);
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
        Msg.shows(chat, "00:01");
        Msg.shows(chat, "00:04");
        View row = Msg.text(chat.getWindow().getDecorView(), "00:04");
        TextView duration = (TextView) row;
        while (row.findViewById(R.id.image) == null) row = (View) row.getParent();
        row.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Host.run(500);
        assertTrue(player.isPlaying());
        assertEquals("00:02", duration.getText().toString());
    }

    /** What the platform's player finds at an address: the server's audio file there, and its length (WAV). */
    private static ShadowMediaPlayer.MediaInfo audio(DataSource source) {
        try {
            Field address = DataSource.class.getDeclaredField("dataSource");
            address.setAccessible(true);
            HttpURLConnection c = (HttpURLConnection) new URL((String) address.get(source)).openConnection();
            if (c.getResponseCode() != 200) return null;
            byte[] head = new byte[44];
            try (InputStream in = c.getInputStream()) {
                for (int n = 0; n < 44; ) n += in.read(head, n, 44 - n);
            }
            return new ShadowMediaPlayer.MediaInfo((int) (le(head, 40) * 1000 / le(head, 28)), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (long) (b[at + 3] & 0xff) << 24;
    }
}
