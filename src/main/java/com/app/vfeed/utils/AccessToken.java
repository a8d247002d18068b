/*
 * Keeps VK access tokens in two places: the current token goes into default SharedPreferences as a
 * joined parameter string, and per-user tokens are kept as Account rows in Realm. Each Realm
 * method opens its own instance through RealmHelper, runs one query or transaction, and then
 * closes it.
 */
package com.app.vfeed.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.app.vfeed.model.Account;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.util.VKStringJoiner;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmFileException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AccessToken {
    private static final MyHandler mHandler = new MyHandler();
    private static ProgressDialog pd;

    /**
     * Writes when no token is current, or when both arguments are non-null and newToken differs
     * from the current token. In the first case ctx is not checked, so it must be non-null
     * whenever no token is current.
     */
    public static void set(Context ctx, String newToken) {

        //токена нет, либо новый токен не совпадает с текущим
        if(VKAccessToken.currentToken() == null
                || ctx != null && newToken != null && !VKAccessToken.currentToken().accessToken.equals(newToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", newToken);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH",  VKStringJoiner.joinParams(params));
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so this call does not block.
            edit.apply();
        }
    }

    private static class MyHandler extends Handler {
    }
    private static class MyRunnable implements Runnable {
        private final WeakReference<Activity> mActivity;
        public MyRunnable(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        /**
         * Cancels the shared static dialog and then ends the process; pd must already be assigned
         * when this runs.
         */
        @Override
        public void run() {
            pd.cancel();
            System.exit(0);
        }
    }

    /**
     * Returns the token of the first Account whose userId matches, or null when none does; the
     * finally block closes Realm on both paths.
     */
    public static String tokenFromUserId(String userId){
        RealmResults<Account> accounts;
        Realm realm = new RealmHelper().initRealm();
        try {
            accounts = realm.where(Account.class).equalTo("userId", userId).findAll();
            if (accounts.size() > 0) {
                return accounts.get(0).getAccessToken();
            }else {
                return null;
            }
        } finally {
            realm.close();
        }
    }

    public static void addNewAccount( String token, String userId){
        try {
            Realm realm = new RealmHelper().initRealm();
            realm.beginTransaction();

            // A new row is created on every call without checking for an existing userId. Repeated
            // calls therefore leave duplicates, and tokenFromUserId reads the first of them.
            Account accountRealm = realm.createObject(Account.class); // Create managed objects

            accountRealm.setUserId(userId);
            accountRealm.setAccessToken(token);

            realm.commitTransaction();
            realm.close();
        } catch (RealmFileException e){
            e.printStackTrace();
        }
    }

    public static void removeAll(){
        RealmResults<Account> accounts;
        Realm realm = new RealmHelper().initRealm();
        realm.beginTransaction();
        accounts = realm.where(Account.class).findAll();
        accounts.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Deletes every Account with this userId, so any duplicates left by addNewAccount are removed
     * together in one transaction.
     */
    public static void removeAccount(String userId){
        RealmResults<Account> accounts;
        new RealmConfiguration.Builder().build();
        Realm realm = new RealmHelper().initRealm();
        realm.beginTransaction();
        accounts = realm.where(Account.class).equalTo("userId", userId).findAll();
        accounts.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }
}
