/*
 * Writes the token, expiry and application id to a private preferences file, and restores the
 * first two into a DeezerConnect only when the stored application id matches its own.
 */
package com.garlemex.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a connection's session in the application's preferences between starts.
 */
public class SessionStore {

    private static final String PREFERENCES = "garlemex-session";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String EXPIRES = "expires";
    private static final String APP_ID = "app_id";

    public boolean save(DeezerConnect deezerConnect, Context context) {
        // commit writes synchronously and returns whether the write succeeded, which save passes
        // on.
        return preferences(context).edit()
                .putString(ACCESS_TOKEN, deezerConnect.getAccessToken())
                .putLong(EXPIRES, deezerConnect.getAccessExpires())
                .putString(APP_ID, deezerConnect.getAppId())
                .commit();
    }

    /**
     * Restores a session saved for the same application id; true when it is still valid.
     */
    public boolean restore(DeezerConnect deezerConnect, Context context) {
        SharedPreferences preferences = preferences(context);
        // String.valueOf turns a null app id into "null" so equals can't throw; with nothing
        // saved, the stored id is null and the match fails.
        if (!String.valueOf(deezerConnect.getAppId()).equals(preferences.getString(APP_ID, null)))
            return false;
        deezerConnect.setAccessToken(preferences.getString(ACCESS_TOKEN, null));
        // Missing keys give a null token and expiry 0, which isSessionValid reports as invalid.
        deezerConnect.setAccessExpires(preferences.getLong(EXPIRES, 0));
        return deezerConnect.isSessionValid();
    }

    public void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
