package com.app.vfeed.section.messenger.messenger;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.messenger.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class VoiceRecordPreviewTest {
    /**
     * A recording let go in the middle of the screen goes up and waits to be listened to: the upload's progress
     * dialog goes once it is done (or has failed), and a second recording shows alone.
     */
    @Test
    public void aPreviewShowsOnlyItsOwnRecordingOnceUploaded() throws Exception {
        Activity chat = Msg.open(Msg.dialogs(), "Мария Смирнова");
        Host.shows(chat, "Смотри, какие горы");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView duration = chat.findViewById(R.id.voice_record_duration);
        ViewGroup waveforms = chat.findViewById(R.id.voice_views_layout);

        // when getting the upload server or saving the document fails, the dialog goes and nothing waits to be listened to
        Host.fail("docs.getMessagesUploadServer", 10);
        Msg.recordVoice(chat, 0.5f, 1000);
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        chat.findViewById(R.id.ic_messages_textbar_record_remove).performClick();
        Host.fail("docs.save", 10);
        Msg.recordVoice(chat, 0.5f, 1000);
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("00:00", duration.getText().toString());
        assertEquals(0, waveforms.getChildCount());
        chat.findViewById(R.id.ic_messages_textbar_record_remove).performClick();

        Msg.recordVoice(chat, 0.5f, 1000);
        Host.waitFor(() -> duration.getText().toString().equals("00:01"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        chat.findViewById(R.id.ic_messages_textbar_record_remove).performClick();
        Msg.recordVoice(chat, 0.5f, 1000);
        Host.waitFor(() -> duration.getText().toString().equals("00:01"));
        assertEquals(1, waveforms.getChildCount());
    }
}
