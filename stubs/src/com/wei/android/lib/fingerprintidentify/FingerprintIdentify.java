// Stand-in for com.wei.android.lib.fingerprintidentify.FingerprintIdentify, which no registry serves: reports no fingerprint hardware.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {

    public FingerprintIdentify(Context context) {
    }

    /**
     * Always false here, unlike the library, which checks the device.
     */
    public boolean isFingerprintEnable() {
        return false;
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        listener.onFailed(false);
    }

    public void cancelIdentify() {
    }
}
