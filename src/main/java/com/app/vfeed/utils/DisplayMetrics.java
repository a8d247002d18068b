/*
 * Static holder for app-wide state (application, context, screen width and height, and a time
 * correction), set by callers through static setters and read elsewhere; CropImage, for example,
 * reads the width and context from here. It also reads the owner id through SharedHelper, checks
 * whether fingerprint identification is enabled, and keeps a night-mode flag in the "Preferences"
 * file. The fingerprint check and both night-mode methods dereference the stored context, so
 * setContext must run before any of them.
 */
package com.app.vfeed.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

public class DisplayMetrics {
    private static Application application;
    private static Context context;
    private static int width;
    private static int height;
    private static Long timeCorrect;
    private static final String NIGHT_MODE = "nightMode";

    public static final String VOICE_MESSAGE_FILE_NAME = "/1.3gp";

    /**
     * An unset correction reads as 0, so callers can unbox the result without a null check.
     */
    public static Long getTimeCorrect() {
        return timeCorrect == null ? 0 : timeCorrect;
    }

    public static void setTimeCorrect(Long timeCorrect) {
        DisplayMetrics.timeCorrect = timeCorrect;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        DisplayMetrics.application = application;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DisplayMetrics.context = context;
    }

    public static int getWidth() {
        return width;
    }

    public static void setWidth(int width) {
        DisplayMetrics.width = width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setHeight(int height) {
        DisplayMetrics.height = height;
    }

    public static String getOwnerIDFromShared() {
        // Returns an empty string when no owner id has been stored.
        return SharedHelper.getString("ownerId", "");
    }

    /**
     * Only two of the four SensorState values are ever returned here, READY and NOT_SUPPORTED.
     */
    public static SensorState checkSensorState() {
        final FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(context);

        if (mFingerprintIdentify.isFingerprintEnable()) {
            return SensorState.READY;
        } else {
            return SensorState.NOT_SUPPORTED;
        }
    }

    private static boolean checkFingerprintCompatibility() {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        fingerprintManager.isHardwareDetected();
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean isNightMode() {
        return getContext()
                .getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .getBoolean(NIGHT_MODE, false);
    }

    public static void changeNightMode() {
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
        // The new value is the negation of the current one; apply() writes to disk asynchronously
        // but updates the in-memory preferences at once, so an immediate isNightMode() already
        // sees the change.
        editor.putBoolean(NIGHT_MODE, !isNightMode());
        editor.apply();
    }

    public enum SensorState {NOT_SUPPORTED, NOT_BLOCKED, NO_FINGERPRINTS, READY}

}
