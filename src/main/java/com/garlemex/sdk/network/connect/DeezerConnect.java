/*
 * Holds the application id and the current access token with its expiry. AuthDialog fills the
 * token through the package-private setters after sign-in, SessionStore saves and restores it, and
 * AsyncDeezerTask adds it to each request. authorize builds the sign-in URL and shows the dialog,
 * and logout drops the session.
 */
package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

/**
 * The application's connection to the service: its id and the signed-in user's session.
 */
public class DeezerConnect {

    private static final String OAUTH_URL = "https://connect.garlemex.com/oauth/auth.php";
    /**
     * AuthDialog matches loaded URLs against this prefix and the sign-in URL sends it as
     * redirect_uri, so both uses must stay equal.
     */
    static final String REDIRECT_URI = "https://connect.garlemex.com/oauth/login_success.html";

    private final String appId;
    private String accessToken;
    /**
     * Moment the token runs out, in ms; 0 for a token that doesn't (offline_access).
     */
    private long accessExpires;

    public DeezerConnect(Context context, String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    long getAccessExpires() {
        return accessExpires;
    }

    void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    String getAppId() {
        return appId;
    }

    public boolean isSessionValid() {
        // No token is invalid; with a token, expiry 0 never runs out and any other value must
        // still be in the future.
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Opens the service's sign-in page in a dialog; its redirect carries the session.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Permissions are comma-joined, e.g. {"read","write"} gives perms=read,write;
        // response_type=token asks for the token in the redirect's fragment.
        String url = Uri.parse(OAUTH_URL).buildUpon()
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("perms", TextUtils.join(",", permissions))
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("display", "popup")
                .build().toString();
        new AuthDialog(activity, this, url, listener).show();
    }

    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
        // Clears every WebView cookie so the next sign-in page starts without the earlier web
        // session; saved preferences are left to SessionStore.clear.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void requestAsync(DeezerRequest request, JsonRequestListener listener) {
        new AsyncDeezerTask(this, listener).execute(request);
    }
}
