/*
 * Edits the signed-in user's profile against the store. The first open of the editor is made to
 * fail, so that screen finishes itself and its result is handed back; the second open loads the
 * profile. A picked photo is then fed in through the shadowed content resolver, the fields and two
 * dialog choices are set, and a menu item finishes the screen. The store's user record and the
 * result code are checked last.
 */
package com.app.vfeed.section.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest {

    /** The profile edited: a new photo uploaded, then name, home town, country and city saved; a profile that fails to load closes its screen. */
    @Test
    public void profileSaved() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        Activity account = Settings.open(main, R.id.settings_account);
        Settings.click(account, R.id.edit_account);
        Host.fail("account.getProfileInfo", 10);
        Activity failed = Host.startNext(account);
        Host.waitFor(failed::isFinishing);
        // Hands the finished screen's result back to the account screen before it opens the editor
        // again.
        Host.returnResult(account, failed);
        Settings.click(account, R.id.edit_account);
        Activity edit = Host.startNext(account);
        Host.waitFor(() -> ((EditText) edit.findViewById(R.id.input_first_name)).getText().toString().equals("Иван"));
        Host.shows(edit, "Москва");

        Settings.click(edit, R.id.image);
        // The pick intent is taken first because receiveResult matches the result to the request
        // made with that intent.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Gives the picked URI four bytes to read, so the upload has data; the wait then ends once
        // the store's user has a photo_url.
        shadowOf(edit.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Host.waitFor(() -> store.byId("users", 1).has("photo_url"));

        ((EditText) edit.findViewById(R.id.input_first_name)).setText("Иоанн");
        ((EditText) edit.findViewById(R.id.home_town)).setText("Клин");
        Settings.click(edit, R.id.country);
        Settings.item(2);
        Host.shows(edit, "Беларусь");
        Settings.click(edit, R.id.city);
        Settings.item(0);
        Host.shows(edit, "Минск");
        shadowOf(edit).clickMenuItem(100023);
        Host.waitFor(edit::isFinishing);

        JsonObject me = store.byId("users", 1);
        assertEquals("Иоанн", me.get("first_name").getAsString());
        assertEquals("Клин", me.get("home_town").getAsString());
        assertEquals("Минск", me.getAsJsonObject("city").get("title").getAsString());
        assertEquals("Беларусь", me.getAsJsonObject("country").get("title").getAsString());
        // The result code is read from the editor's shadow, as set before it finished.
        assertEquals(838, shadowOf(edit).getResultCode());
    }
}
