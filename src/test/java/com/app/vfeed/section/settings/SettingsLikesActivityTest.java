package com.app.vfeed.section.settings;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.google.gson.JsonObject;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsLikesActivityTest {

    /** A category's push choice goes to the server with VK's meaning ("on" = from all, "off" = from none); reopened, it shows checked. */
    @Test
    public void pushChoiceSentAndReadBack() throws Exception {
        Activity main = Host.startApp(1);
        Activity notifications = Settings.open(main, R.id.settings_notifications);
        Host.tap(notifications, "Отметки «Мне нравится»");
        Activity likes = Host.startNext(notifications);
        Settings.click(likes, R.id.layout_button_no);
        assertEquals("off", pushSetting("like", "off"));
        Settings.click(likes, R.id.layout_button_all);
        assertEquals("on", pushSetting("like", "on"));
        Settings.click(likes, R.id.layout_button_friends);
        likes.finish();
        Host.tap(notifications, "Отметки «Мне нравится»");
        Activity again = Host.startNext(notifications);
        assertTrue(((RadioButton) again.findViewById(R.id.button_friends)).isChecked());
        assertEquals("Только друзья", ((TextView) again.findViewById(R.id.description_tv)).getText().toString());
    }

    /**
     * What account.getPushSettings gives back for the category, asked as the app asks the server, again while it is not
     * the expected value (the app's own set may still be on its way) for up to 5 s.
     */
    private static String pushSetting(String key, String expected) {
        String[] value = {null};
        for (long end = System.currentTimeMillis() + 5000; !expected.equals(value[0]) && System.currentTimeMillis() < end; ) {
            Host.run(200);
            value[0] = null;
            new VKRequest("account.getPushSettings").executeWithListener(new VKRequest.VKRequestListener() {
                @Override public void onComplete(VKResponse r) {
                    JsonObject settings = new com.google.gson.JsonParser().parse(r.json.toString()).getAsJsonObject()
                            .getAsJsonObject("response").getAsJsonObject("settings");
                    value[0] = settings.has(key) ? settings.getAsJsonArray(key).get(0).getAsString() : "";
                }
            });
            Host.waitFor(() -> value[0] != null);
        }
        return value[0];
    }
}
