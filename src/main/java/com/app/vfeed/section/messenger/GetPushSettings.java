/*
 * Fetches this device's push settings from the VK API and reports, for one conversation, its sound
 * value and disabled-until time, or onNull when that conversation is not listed. The request is
 * asynchronous. onDestroy only sets a flag, so a late response is ignored but the request itself
 * is not cancelled.
 */
package com.app.vfeed.section.messenger;

import android.provider.Settings;

import com.app.vfeed.utils.DisplayMetrics;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPushSettings {

    private boolean destroy;

    public GetPushSettings(){}

    /**
     * id must parse as an int whenever an item's peer_id differs from it, in either mode, because
     * the integer comparison is evaluated before isChat is tested. For a chat with id "5" the
     * matching peer_id is 2000000005.
     */
    public void get(boolean isChat, String id, ResultListener resultListener){
        VKRequest request = new VKRequest("account.getPushSettings",
                VKParameters.from("device_id", Settings.Secure.getString(DisplayMetrics.getContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (!destroy){
                    try {
                        JSONObject conversations = response.json.getJSONObject("response")
                                .getJSONObject("conversations");
                        if (!conversations.isNull("items")) {
                            JSONArray settings = conversations.getJSONArray("items");
                            for (int i = 0; i < settings.length(); i++) {
                                // chat peer ids are offset by 2000000000
                                if (id != null &&
                                        ((settings.getJSONObject(i).getString("peer_id").equals(id) && !isChat)
                                        || (settings.getJSONObject(i).getInt("peer_id") == Integer.valueOf(id) + 2000000000 && isChat))) {
                                    // Only the first matching item is reported.
                                    resultListener.onSuccess(
                                            settings.getJSONObject(i).getInt("sound"),
                                            settings.getJSONObject(i).getLong("disabled_until"));
                                    return;
                                }
                            }
                            // If items is absent, or a JSONException is thrown, neither callback
                            // runs.
                            if (id != null) {
                                resultListener.onNull();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void onDestroy(){
        destroy = true;
    }

    public interface ResultListener{
        void onSuccess(int mute, long time);
        void onNull();
    }
}
