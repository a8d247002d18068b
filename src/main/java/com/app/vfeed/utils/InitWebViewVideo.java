/*
 * Sizes a WebView to a 16:9 box, turns on JavaScript, popup windows and DOM storage, loads a URL,
 * and after every finished page dispatches a synthetic tap at the view's center. The WebView is
 * kept in a static field. setWebView therefore destroys the previously held view before taking the
 * new one, and destroy() releases whichever view is current.
 */
package com.app.vfeed.utils;

import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InitWebViewVideo {

    /**
     * Static, so it is shared by all instances; only setWebView and destroy read or write it.
     */
    private static WebView webView;

    private View mFullScreenView;
    private WebChromeClient.CustomViewCallback mFullscreenViewCallback;

    public static void setWebView(WebView wb, String url){
        destroy();
        webView = wb;
        // Height is the base times 9 / 16 with integer division, e.g. 1080 gives 607. Outside
        // portrait (orientation 1), the DisplayMetrics height is used as the base instead of the
        // width.
        int width = (DisplayMetrics.getWidth());
        int height = (DisplayMetrics.getWidth() * 9 / 16);
        if (webView.getResources().getConfiguration().orientation != 1) {

            width = (DisplayMetrics.getHeight());
            height = (DisplayMetrics.getHeight() * 9 / 16);
        }
        webView.getLayoutParams().width = width;
        webView.getLayoutParams().height = height;
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            /*Emulate click */

                long downTime = SystemClock.uptimeMillis() ;
                // The down event is stamped 100 ms after downTime and the up event 2 ms later, so
                // the pair is delivered as one short tap.
                long clickTime = (1000 / 10);
                float x = view.getLeft() + view.getWidth()/2;
                float y = view.getTop() + view.getHeight()/2;

                MotionEvent downEvent = MotionEvent.obtain(downTime, downTime + clickTime, MotionEvent.ACTION_DOWN, x, y, 0);
                downEvent.setSource(InputDevice.SOURCE_CLASS_POINTER);
                MotionEvent upEvent = MotionEvent.obtain(downTime, downTime + clickTime + 2, MotionEvent.ACTION_UP, x, y, 0);
                upEvent.setSource(InputDevice.SOURCE_CLASS_POINTER);

                view.dispatchTouchEvent(downEvent);
                view.dispatchTouchEvent(upEvent);
               /*END Emulate click */
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= 17){
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);// значение  false для autoplay
        }
        webView.loadUrl(url);
    }

    public static void destroy(){
        // The null check makes repeated calls harmless, including the first call that setWebView
        // makes.
        if(webView != null) {
            webView.onPause();
            webView.destroy();
            webView = null;
        }
    }
}
