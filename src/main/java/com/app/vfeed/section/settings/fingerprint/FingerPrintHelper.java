/*
 * Runs a fingerprint scan through the FingerprintIdentify library and reports its outcome to a
 * caller-supplied ResultScanner. A match calls onSuccess, a non-match shows a toast and calls
 * onFailed, and a failure of the scan calls onFinish. If fingerprints are not enabled on the
 * device, it calls onFinish, asks the user to enable them and stores false under "fingerprint".
 * detach cancels whatever is running. The inner FingerprintHelper is a FingerprintManagerCompat
 * callback that shows the system's messages as toasts and forwards results to the enclosing
 * instance's resultScanner field.
 */
package com.app.vfeed.section.settings.fingerprint;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.Toast;

import com.app.vfeed.utils.SharedHelper;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerPrintHelper {
    public interface ResultScanner{
        void onSuccess();
        void onFailed();
        void onFinish();
    }

    private ResultScanner resultScanner;
    private FingerprintHelper mFingerprintHelper;
    private FingerprintIdentify mFingerprintIdentify;

    public void prepareSensor(Context context, ResultScanner resultScanner){
        try {
            mFingerprintIdentify = new FingerprintIdentify(context);
            if (mFingerprintIdentify.isFingerprintEnable()){
                mFingerprintIdentify.startIdentify(1, new BaseFingerprint.FingerprintIdentifyListener() {
                    @Override
                    public void onSucceed() {
                        resultScanner.onSuccess();
                    }

                    @Override
                    public void onNotMatch(int availableTimes) {
                        Toast.makeText(context, "Попробуйте снова", Toast.LENGTH_SHORT).show();
                        resultScanner.onFailed();
                    }

                    @Override
                    public void onFailed(boolean isDeviceLocked) {
                        resultScanner.onFinish();
                    }

                    @Override
                    public void onStartFailedByDeviceLocked() {

                    }
                });
            } else {
                resultScanner.onFinish();
                Toast.makeText(context, "Активируйте отпечаток пальца в настройках устройства", Toast.LENGTH_SHORT).show();
                SharedHelper.set("fingerprint", false);
            }
        }catch (Exception e){
            e.printStackTrace();
            resultScanner.onFailed();
        }
    }

    /**
     * Each field is null-checked, so detach can be called before prepareSensor or more than once.
     */
    public void detach(){
        if(mFingerprintHelper != null) {
            mFingerprintHelper.cancel();
        }
        if(mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
    }

    public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {
        private CancellationSignal mCancellationSignal;
        private Context mContext;

        FingerprintHelper(Context context) {
            mContext = context;
        }

        /**
         * A fresh CancellationSignal is made for each call, so cancel stops only the most recent
         * authentication. Flags are 0 and the handler is null.
         */
        void startAuth(FingerprintManagerCompat.CryptoObject cryptoObject) {
            mCancellationSignal = new CancellationSignal();
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(mContext);
            manager.authenticate(cryptoObject, 0, mCancellationSignal, this, null);
        }

        /**
         * Does nothing if startAuth has not run yet.
         */
        void cancel() {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Shows the system's error text as a toast without telling the ResultScanner.
            Toast.makeText(mContext, errString, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Toast.makeText(mContext, helpString, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            resultScanner.onSuccess();
        }

        @Override
        public void onAuthenticationFailed() {
            // A non-matching finger shows a toast and reports onFailed; authentication goes on
            // until it succeeds, errors or is cancelled.
            Toast.makeText(mContext, "try again", Toast.LENGTH_SHORT).show();
            resultScanner.onFailed();
        }
    }
}
