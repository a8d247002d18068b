package com.garlemex.sdk.network.connect.event;

import android.os.Bundle;

/**
 * Outcome of the sign-in dialog. onComplete's values hold "access_token" and "expires".
 */
public interface DialogListener {

    void onComplete(Bundle values);

    void onCancel();

    void onException(Exception e);
}
