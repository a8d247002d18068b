/*
 * Callbacks reporting a Custom Tabs service client's connection and its loss.
 */
package com.app.vfeed.browser;

import android.support.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);
    void onServiceDisconnected();
}
