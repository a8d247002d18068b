/*
 * Runs a single VK SDK request: setReqParam stores the method name and parameter array, builds a
 * VKRequest with VKParameters.from, and passes either the response or the error text to the given
 * interface. An error whose text contains "code: 6" schedules the same request again one second
 * later.
 */
package com.app.vfeed.utils;

import android.os.Handler;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class GetDataFromVK {
    private String request;
    /**
     * Retries read these fields again, so calling setReqParam on the same object before a retry
     * fires changes what is retried.
     */
    private String[] param;

    public void setReqParam(String req1, String[] param1, final GetResponseInterface getResponseInterface){
        this.request = req1;
        this.param = param1;
        setRequest(getResponseInterface);
    }

    private VKResponse setRequest(final GetResponseInterface getResponseInterface){
        VKRequest r = new VKRequest(request, VKParameters.from(param));
        r.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                getResponseInterface.getResponseVK(response);
            }

            @Override
            public void onError(VKError error) {
                // retry after a second when the error text contains "code: 6"
                if(error.toString().contains("code: 6")){
                    // The retry repeats for as long as the error persists, with no limit on
                    // attempts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequest(getResponseInterface);
                        }
                    },1000);
                }
                // The error is reported even when a retry is scheduled, so a caller can get
                // onErrorResponse and later getResponseVK for the same call.
                getResponseInterface.onErrorResponse(error.toString());
                super.onError(error);
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                super.onProgress(progressType, bytesLoaded, bytesTotal);
            }
        });
        // Always returns null; the response reaches callers only through the listener.
        return null;
    }
    public interface GetResponseInterface{
        void getResponseVK(VKResponse response);
        void onErrorResponse(String response);
    }
}
