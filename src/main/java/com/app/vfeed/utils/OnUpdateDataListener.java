/*
 * Callback with a single no-argument method, signalling that data was updated.
 */
package com.app.vfeed.utils;

public interface OnUpdateDataListener {
    void onUpdate();
}
