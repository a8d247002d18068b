/*
 * Deprecated activity whose onCreate only calls super, so it displays nothing of its own.
 */
package com.app.vfeed.browser;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

@Deprecated
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the address through Browser, passing this activity as the host.
     */
    private void initBrowser(Activity activity, String url) {

        new Browser(this, url);
    }
}
