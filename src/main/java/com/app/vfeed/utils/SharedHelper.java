/*
 * Stores app settings as key-value pairs in SharedPreferences and caches one user image in Realm.
 * The key "ownerId" goes to the "PreferencesVFeed" file for the String and int setters and
 * getters. All other keys, and every boolean and float, go to the file named by
 * Variables().PREFERENCES(). The image cache keeps a single UserMainImageModel row:
 * setSavedUserImage encodes the Bitmap to PNG bytes and replaces the row, and getSavedUserImage
 * decodes it only when the stored URL matches the requested link.
 */
package com.app.vfeed.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.vfeed.model.UserMainImageModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.exceptions.RealmFileException;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class SharedHelper {

    /**
     * Writes a String; the key "ownerId" is written to "PreferencesVFeed", so it must be read back
     * through getString, which routes the same key to the same file.
     */
    public static void set(String val, String var) {
        SharedPreferences.Editor editor;
        if (val.equals("ownerId"))
            editor = DisplayMetrics.getContext().getSharedPreferences("PreferencesVFeed", Context.MODE_PRIVATE).edit();
        else
            editor = DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).edit();

        editor.putString(val, var);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getString already sees the value.
        editor.apply();
    }

    /**
     * Booleans have no "ownerId" routing, so they always go to the Variables().PREFERENCES() file.
     */
    public static void set(String val, boolean bool) {
        SharedPreferences.Editor editor = DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context
                .MODE_PRIVATE).edit();

        editor.putBoolean(val, bool);
        editor.apply();
    }

    /**
     * Floats always use the Variables().PREFERENCES() file; the parameter named bool holds the
     * float value.
     */
    public static void set(String val, float bool) {
        SharedPreferences.Editor editor = DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context
                .MODE_PRIVATE).edit();

        editor.putFloat(val, bool);
        editor.apply();
    }

    /**
     * Same file routing as the String setter, so an int "ownerId" and a String "ownerId" land in
     * the same file.
     */
    public static void set(String val, int var) {
        SharedPreferences.Editor editor = DisplayMetrics.getContext().getSharedPreferences(val.equals("ownerId") ? "PreferencesVFeed" : new Variables().PREFERENCES(), Context.MODE_PRIVATE)
                .edit();

        editor.putInt(val, var);
        editor.apply();
    }

    /**
     * Returns var when the key is absent from the chosen file; "ownerId" is looked up in
     * "PreferencesVFeed", other keys in the Variables file.
     */
    public static String getString(String val, String var) {
        return val.equals("ownerId") ? DisplayMetrics.getContext().getSharedPreferences("PreferencesVFeed", Context.MODE_PRIVATE)
                .getString(val, var) : DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context
                .MODE_PRIVATE).getString(val, var);
    }

    /**
     * Mirrors the int setter's routing, so a value saved with set(key, int) is found here under
     * the same key.
     */
    public static int getInt(String val, int var) {
        return val.equals("ownerId") ? DisplayMetrics.getContext().getSharedPreferences("PreferencesVFeed", Context.MODE_PRIVATE).getInt(val, var) :
                DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getInt(val, var);
    }

    public static boolean getBoolean(String val, boolean var) {
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getBoolean
                (val, var);
    }

    public static float getFloat(String val, float var) {
        return DisplayMetrics.getContext().getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).getFloat
                (val, var);
    }

    /**
     * Runs synchronously on the caller's thread and always invokes the callback exactly once, with
     * null when no image is cached for this link.
     */
    public void getSavedUserImage(String link, CheckSavedImageResult checkSavedImageResult) {
        Realm realm = new RealmHelper().initRealm();
        UserMainImageModel userMainImageModel = realm.where(UserMainImageModel.class).findFirst();
        Bitmap bitmap = null;
        // The link must be non-null; a stored row whose URL differs from link yields null, so a
        // changed avatar URL misses the cache.
        if (userMainImageModel != null && userMainImageModel.getUrl() != null && link.equals(userMainImageModel.getUrl())) {
            bitmap = byteArrayToBitmap(userMainImageModel.getBitmap());

        }
        // The bytes are decoded into a Bitmap before closing, so no Realm-managed data is used
        // after the Realm is closed.
        realm.close();
        checkSavedImageResult.onResult(bitmap);
    }

    /**
     * Returns at once; the PNG encoding, and the Realm write that follows it, run later on an io
     * scheduler thread, so an immediate getSavedUserImage may still see the old row.
     */
    public void setSavedUserImage(String link, Bitmap bitmap) {
        // The PNG encoding and the Realm write both run on a background thread.
        Single.just(1).subscribeOn(Schedulers.computation()).observeOn(Schedulers.io())
                .map(integer -> bitmapToByteArray(bitmap))
                .subscribe(bytes -> {
                    // Realm file and state errors are only printed, leaving the previous cached
                    // row in place.
                    try {
                        Realm realm = new RealmHelper().initRealm();
                        if (realm != null) {
                            try {
                                // The delete and the create share one transaction, so the table
                                // changes from the old row to the new one in a single commit.
                                realm.beginTransaction();
                                // Earlier rows are removed, since getSavedUserImage reads only
                                // findFirst.
                                realm.delete(UserMainImageModel.class);
                                UserMainImageModel userMainImageModelRealm = realm.createObject(UserMainImageModel.class);
                                userMainImageModelRealm.setBitmap(bytes);
                                userMainImageModelRealm.setUrl(link);
                                realm.commitTransaction();
                            } finally {
                                // Runs even when a step inside the transaction throws, so the
                                // Realm instance is handed back in every case.
                                RealmHelper.release(realm);
                            }
                        }
                    } catch (RealmFileException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }, throwable -> {
                    // Errors raised before the subscriber, such as in the PNG encoding, end up
                    // here and are only printed.
                    throwable.printStackTrace();
                });

    }

    /**
     * Returns null if decoding fails; on OutOfMemoryError it also starts the app's launch activity
     * with FLAG_ACTIVITY_CLEAR_TOP and still returns null.
     */
    private Bitmap byteArrayToBitmap(byte[] byteArray) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Intent mStartActivity = DisplayMetrics.getContext().getPackageManager().getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DisplayMetrics.getContext().startActivity(mStartActivity);
        }
        return bitmap;
    }

    private byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 70 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
        return stream.toByteArray(); // преобразуем bitmap фотографии в ByteArray
    }

    /**
     * True only when a context exists and some running process has a name equal to this app's
     * package name; a null process list gives false.
     */
    private static boolean isAppRunning() {
        if (DisplayMetrics.getContext() != null) {
            final String packageName = DisplayMetrics.getContext().getApplicationContext().getPackageName();
            final ActivityManager activityManager = (ActivityManager) DisplayMetrics.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Receives the cached Bitmap, or null on a miss or decode failure.
     */
    public interface CheckSavedImageResult {
        void onResult(Bitmap bitmap);
    }

}
