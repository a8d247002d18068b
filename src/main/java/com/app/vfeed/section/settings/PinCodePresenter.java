/*
 * Tracks PIN entry for PinCodeActivity: the digits typed, the count of lit circles, and whether a
 * stored PIN is being checked or a new one set. attach resets this state and picks the mode from
 * whether "pin" is stored; in check mode with fingerprint on, it also arms the sensor. setNumber
 * and del change the buffers. Four digits in check mode trigger checkPin, while eight digits in
 * set mode are compared, saved and, if the sensor is ready, followed by fingerprint enrollment.
 * detach nulls the view so the guarded sensor callbacks do nothing.
 */
package com.app.vfeed.section.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.vfeed.VKinit;
import com.app.vfeed.section.settings.fingerprint.FingerPrintHelper;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.Variables;

public class PinCodePresenter {

    /**
     * Holds the first four digits typed.
     */
    private String pin;
    /**
     * Holds the repeat digits, typed as digits 5 to 8.
     */
    private String newPin;
    private boolean isCheckPassword;
    /**
     * Digits typed so far, 0 to 8; it drives the lit circles.
     */
    private int lightsCount;

    private FingerPrintHelper fingerPrintHelper;

    private PinCodeActivity view;

    public void attach(PinCodeActivity view, Context applicationContext) {
        this.view = view;

        lightsCount = 0;
        pin = "";
        newPin = "";

        // With no stored PIN, set mode starts and the fingerprint flag is cleared too.
        if (SharedHelper.getString("pin", null) != null)
            isCheckPassword = true;
        else {
            isCheckPassword = false;
            SharedHelper.set("fingerprint", false);
        }

        view.setTitleType(isCheckPassword);

        if (isCheckPassword && SharedHelper.getBoolean("fingerprint", false)) {
            fingerPrintHelper = new FingerPrintHelper();
            fingerPrintHelper.prepareSensor(applicationContext, new FingerPrintHelper.ResultScanner() {
                @Override
                public void onSuccess() {
                    view.pinSuccess();
                }

                @Override
                public void onFinish() {
                    if (view != null)
                        view.finish();
                }

                @Override
                public void onFailed() {
                    if (view != null)
                        view.pinError();
                }
            });
        }
    }

    /**
     * Also releases the sensor helper when one was prepared.
     */
    public void detach() {
        view = null;
        if (fingerPrintHelper != null)
            fingerPrintHelper.detach();
    }

    public void del() {
        // Takes the last digit from the repeat buffer first, then from the first buffer; for
        // example, count 6 with newPin "12" becomes count 5 and "1".
        if (lightsCount > 0) {
            lightsCount--;
            if (newPin.length() > 0)
                newPin = newPin.substring(0, newPin.length() - 1);
            else if (pin.length() > 0)
                pin = pin.substring(0, pin.length() - 1);
            view.setRoundsLights(lightsCount);
            if (lightsCount < 4)
                view.setVisibilityRepeatLayout(false);
            else
                view.setVisibilityRepeatLayout(true);
        }
    }

    public void setNumber(String number) {
        lightsCount++;

        // The first four digits form the PIN, the next four repeat it
        if (lightsCount < 5)
            pin = pin + number;
        else
            newPin = newPin + number;

        view.setRoundsLights(lightsCount);

        if (lightsCount < 4)
            view.setVisibilityRepeatLayout(false);
        else {
            if (lightsCount == 4 && isCheckPassword) {
                checkPin();
                return;
            }
            view.setVisibilityRepeatLayout(true);
        }
        // For example, in set mode typing 1234 and then 1234 reaches 8 with equal buffers, so the
        // PIN is saved. The count returns to 0 in either outcome.
        if (lightsCount > 7) {
            lightsCount = 0;
            if (pin.equals(newPin) && !pin.equals("")) {
                saveNewPin();
            } else {
                view.showToast("Не совпадает");
                view.resetUI();
            }
        }
    }

    private void saveNewPin() {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = view.getSharedPreferences(new Variables().PREFERENCES(), Context.MODE_PRIVATE).edit();
        editor.putString("pin", pin);
        editor.apply();
        VKinit.setPasswordChecked(true);
        // Only a READY sensor leads to fingerprint enrollment; any other state closes with a
        // confirmation toast.
        switch (DisplayMetrics.checkSensorState()) {
            case READY:
                setFingerprint();
                break;
            default:
                view.showToast("Пин-код установлен");
                view.finish();
                break;
        }
    }

    /**
     * Also called from the activity for the "fingerprint" extra. Every sensor outcome closes the
     * screen, but only success turns the fingerprint flag on.
     */
    public void setFingerprint() {
        fingerPrintHelper = new FingerPrintHelper();
        view.checkFingerprint();
        fingerPrintHelper.prepareSensor(view, new FingerPrintHelper.ResultScanner() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    SharedHelper.set("fingerprint", true);
                    view.showToast("Отпечаток принят");
                    view.finish();
                }
            }

            @Override
            public void onFinish() {
                if (view != null)
                    view.finish();
            }

            @Override
            public void onFailed() {
                if (view != null)
                    view.finish();
            }
        });
    }

    /**
     * An empty default is used when no PIN is stored.
     */
    private void checkPin() {
        if (pin.equals(SharedHelper.getString("pin", "")))
            view.pinSuccess();
        else
            view.pinError();
    }

}
