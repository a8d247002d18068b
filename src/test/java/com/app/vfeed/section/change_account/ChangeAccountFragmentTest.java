package com.app.vfeed.section.change_account;

import android.app.Activity;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.model.Account;
import com.app.vfeed.utils.RealmHelper;
import com.app.vfeed.utils.SharedHelper;
import com.vk.sdk.VKAccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeAccountFragmentTest {

    /** A second account added (its sign-in), the two switched (each its own data), one removed. */
    @Test
    public void addSwitchRemove() throws Exception {
        Activity main = Host.startApp(1);
        accounts(main);
        Host.shows(main, "Иван Петров");
        addAccount(main);
        signInPage(2);
        Activity maria = next(main, MainActivity.class);
        Host.waitFor(() -> "2".equals(SharedHelper.getString("ownerId", "")));
        assertEquals("token-maria", VKAccessToken.currentToken().accessToken);
        assertEquals("token-maria", VKAccessToken.tokenFromSharedPreferences(maria, "VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH").accessToken);
        assertEquals(2, new RealmHelper().initRealm().where(Account.class).findAll().size());
        Host.waitFor(() -> header(maria).equals("Мария Смирнова"));
        Host.shows(maria, "Городские события");

        accounts(maria);
        Host.tap(maria, "Иван Петров");
        Host.waitFor(() -> "1".equals(SharedHelper.getString("ownerId", "")));
        assertEquals("token-ivan", VKAccessToken.currentToken().accessToken);
        Activity ivan = maria;
        assertEquals("Иван Петров", header(ivan));

        accounts(ivan);
        Host.shows(ivan, "Мария Смирнова");
        View row = Host.text(ivan.getWindow().getDecorView(), "Мария Смирнова");
        while (row.findViewById(R.id.user_remove) == null) row = (View) row.getParent();
        row.findViewById(R.id.user_remove).performClick();
        Host.run(500);
        assertEquals(1, new RealmHelper().initRealm().where(Account.class).findAll().size());
        assertEquals("1", new RealmHelper().initRealm().where(Account.class).findFirst().getUserId());
        assertNull(Host.text(ivan.findViewById(R.id.listview), "Мария Смирнова"));
    }

    /** A sign-in that fails in the add-account page puts the current account's token back, not its user id. */
    @Test
    public void failedSignInRestoresToken() throws Exception {
        Activity main = Host.startApp(1);
        accounts(main);
        Host.shows(main, "Иван Петров");
        addAccount(main);
        redirect("https://oauth.vk.com/blank.html#access_token=broken");
        assertEquals("token-ivan", VKAccessToken.currentToken().accessToken);
    }

    /**
     * Opens the add-account dialog. Its sign-out starts LoginActivity over the screen, and Android pauses the screen
     * then, which stops its counter polling: a poll sent with no token would, on its error 5, make the SDK drop the
     * token that the sign-in sets.
     */
    private static void addAccount(Activity main) {
        shadowOf(main).clickMenuItem(100021);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }

    /** The VK sign-in page in the add-account dialog signs the account in: it redirects to blank.html with the token. */
    private static void signInPage(long userId) {
        String token = null;
        for (com.google.gson.JsonElement e : Host.server().store.list("accounts"))
            if (e.getAsJsonObject().get("user_id").getAsLong() == userId) token = e.getAsJsonObject().get("access_token").getAsString();
        redirect("https://oauth.vk.com/blank.html#access_token=" + token + "&expires_in=0&user_id=" + userId);
    }

    /** A WebView on API 24+ hands the redirect to the WebResourceRequest overload (its default calls the String one). */
    private static void redirect(String url) {
        WebView page = find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        Host.run(500);
    }

    /** The name in the drawer's header. */
    private static String header(Activity main) {
        return ((android.widget.TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.name)).getText().toString();
    }

    /** Opens the accounts list from the drawer's footer. */
    private static void accounts(Activity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_accounts_view).performClick();
        Host.run(1000);
    }

    /** Starts the next activity of the given class the app asked for, passing over the others asked before it. */
    private static Activity next(Activity from, Class<?> type) throws Exception {
        org.robolectric.shadows.ShadowActivity own = shadowOf(from);
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Host.waitFor(() -> {
            while (own.peekNextStartedActivity() != null && !own.peekNextStartedActivity().getComponent().getClassName().equals(type.getName()))
                own.getNextStartedActivity();
            if (own.peekNextStartedActivity() != null) return true;
            while (app.peekNextStartedActivity() != null && !app.peekNextStartedActivity().getComponent().getClassName().equals(type.getName()))
                app.getNextStartedActivity();
            return app.peekNextStartedActivity() != null;
        });
        return Host.startNext(from);
    }

    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
