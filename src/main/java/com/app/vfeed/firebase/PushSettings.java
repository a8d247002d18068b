/*
 * Registers and unregisters this device for VK push delivery. register sends the Firebase token,
 * the ANDROID_ID device id and a fixed JSON settings string to account.registerDevice. unregister
 * calls account.unregisterDevice with the same device id and reports completion through Result.
 * Both resend their request after one second when the error text contains code 6.
 */
package com.app.vfeed.firebase;

import android.os.Handler;
import android.provider.Settings;

import com.app.vfeed.utils.DisplayMetrics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class PushSettings {

    public void register() {

        // The settings string is sent as is; it switches on the listed push types, and mention
        // gets the fr_of_fr value.
        String sett = "{\"msg\":\"on\",\"like\":[\"on\"],\"chat\":\"on\", \"friend\":\"on\", \"reply\":\"on\", \"mention\":\"fr_of_fr\",\"comment\":\"on\"}";

        // Because getToken can return null before Firebase has issued a token, this registration
        // may be sent without one.
        VKRequest request = new VKRequest("account.registerDevice",
                VKParameters.from("token", FirebaseInstanceId.getInstance().getToken(), "device_model", "android",
                        "device_id", getDeviceId(), "system_version", Integer.valueOf(1), "settings", sett));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
            }

            @Override
            public void onError(VKError error) {
                // retry after a second on "too many requests"
                if (error.toString().contains("code: 6"))
                    new Handler().postDelayed(PushSettings.this::register, 1000);
                super.onError(error);
            }
        });
    }

    public void unregister(Result result) {
        VKRequest request = new VKRequest("account.unregisterDevice", VKParameters.from("device_id", getDeviceId()));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // onSuccess runs only on completion; an error that is not retried never calls it.
                result.onSuccess();
            }

            @Override
            public void onError(VKError error) {
                if (error.toString().contains("code: 6"))
                    new Handler().postDelayed(() -> unregister(result), 1000);
                super.onError(error);
            }
        });
    }

    public interface Result {
        void onSuccess();
    }

    /**
     * Both calls read the same ANDROID_ID, so unregister names the device that register added.
     */
    private String getDeviceId() {
        return Settings.Secure.getString(DisplayMetrics.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
