/*
 * Toggles the soft keyboard for the window holding the given view, showing it if hidden and hiding
 * it if shown, so callers must pair their calls to end in the intended state.
 */
package com.app.vfeed.activity.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboard {
    public static void changeState(View v) {
        InputMethodManager keyboard = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }
}
