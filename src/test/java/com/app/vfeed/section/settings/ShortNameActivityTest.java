/*
 * Two account-settings tests against the store. The short-name screen checks each typed name with
 * the server: a name already held is refused with a message, while a free one is shown as free and
 * saved through a menu item, after which the store's user has it as screen_name. The password
 * dialog sends the old password and the new one twice. After the success toast, the store's first
 * account holds a new access token, the SDK's current token equals it, and the store keeps the new
 * password for user 1.
 */
package com.app.vfeed.section.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortNameActivityTest {

    /** A taken short name is refused; a free one is checked with the server and saved. */
    @Test
    public void shortNameCheckedAndSaved() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Activity account = Settings.open(main, R.id.settings_account);
        Settings.click(account, R.id.screen_name_layout);
        Activity shortName = Host.startNext(account);
        EditText input = shortName.findViewById(R.id.input);
        // Setting the text alone starts the check; no button is pressed, and Host.shows waits for
        // each message.
        input.setText("maria");
        Host.shows(shortName, "Адрес уже занят");
        input.setText("ivanpetrov");
        Host.shows(shortName, "Имя свободно");
        shadowOf(shortName).clickMenuItem(100022);
        Settings.toast("Новое короткое имя установлено");
        assertEquals("ivanpetrov", store.byId("users", 1).get("screen_name").getAsString());
    }

    /** The password changed: the server gives a new token, the app goes on with it. */
    @Test
    public void passwordChanged() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Activity account = Settings.open(main, R.id.settings_account);
        Settings.click(account, R.id.change_password);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.old_pass)).setText("ivan-secret");
        ((EditText) dialog.findViewById(R.id.new_pass)).setText("ivan-secret-2");
        ((EditText) dialog.findViewById(R.id.retry_pass)).setText("ivan-secret-2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Settings.toast("Пароль успешно изменен");
        // Read after the toast, so this is the token the server issued for the change; it must
        // differ from the one before.
        String token = store.list("accounts").get(0).getAsJsonObject().get("access_token").getAsString();
        assertNotEquals("token-ivan", token);
        assertEquals(token, VKAccessToken.currentToken().accessToken);
        assertEquals("ivan-secret-2", store.root.getAsJsonObject("passwords").get("1").getAsString());
    }
}
