/*
 * Checks LoginActivity in two cases: a token the stub server stops accepting, which sends the app
 * back to sign-in, and a sign-in that comes back cancelled. The first test revokes the token by
 * editing the stored account after the app has started, then restores it before signing in again.
 */
package com.app.vfeed.activity;

import android.app.Activity;
import android.content.Intent;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The token dropped by the server (error 5): LoginActivity opens with the task cleared; signing in goes on. */
    @Test
    public void droppedTokenOpensLogin() throws Exception {
        Store store = Host.server().store;
        Activity main = Host.startApp(1);
        JsonObject account = store.list("accounts").get(0).getAsJsonObject();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        // Changing the stored token makes the server reject the token the app holds; the app's
        // next request meets the rejection.
        account.addProperty("access_token", "revoked");
        Host.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly both flags: sign-in opens in a new task with the old task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        Activity login = Host.startNext(main);
        assertEquals(LoginActivity.class, login.getClass());
        // Restores the token so that the new sign-in as user 1 is accepted.
        account.addProperty("access_token", "token-ivan");
        Host.signIn(login, 1);
        assertEquals(MainActivity.class, Host.startNext(login).getClass());
    }

    /** A cancelled sign-in keeps LoginActivity open; its button asks for the sign-in again. */
    @Test
    public void cancelledSignInKeepsLogin() throws Exception {
        Host.server();
        Activity login = Host.startNext(Host.launch());
        // The sign-in request is taken, any other started activities are drained, and a cancelled
        // result is fed back as the sign-in screen would return it.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        while (shadowOf(login).getNextStartedActivity() != null) ;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        Host.run(200);
        assertFalse(login.isFinishing());
        // No activity is started after the cancel: the app neither retries nor moves on by itself.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.login_button).performClick();
        assertNotNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
