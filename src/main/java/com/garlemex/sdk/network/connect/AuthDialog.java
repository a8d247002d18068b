/*
 * Shows the sign-in page in a WebView under a title bar with a close button, and checks every URL
 * it loads for the redirect address. On a match, checkRedirect reads the token and expiry, stores
 * them on the DeezerConnect and reports success, an error or a cancel; the close button, back key
 * or an SSL error also end the dialog. Every path goes through finish, whose finished flag lets
 * the listener hear at most one outcome even when both WebView callbacks see the same redirect.
 */
package com.garlemex.sdk.network.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlemex.sdk.R;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.event.DeezerError;

/**
 * The sign-in dialog: a title bar with a close button over the sign-in page. The page's redirect
 * to REDIRECT_URI ends it, with the token in its fragment (or an error_reason).
 */
class AuthDialog extends Dialog {

    private final DeezerConnect deezerConnect;
    private final DialogListener listener;
    private boolean finished;

    @SuppressLint("SetJavaScriptEnabled")
    AuthDialog(Activity activity, DeezerConnect deezerConnect, String url, DialogListener listener) {
        super(activity);
        this.deezerConnect = deezerConnect;
        this.listener = listener;
        // Window features must be requested before setContentView, which comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setText(R.string.deezer_sdk);
        // Zero width with weight 1 lets the title fill whatever room the close button leaves.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable._dz_dialog_close);
        close.setOnClickListener(v -> cancel());
        bar.addView(close);
        layout.addView(bar);

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for the redirect keeps the WebView from loading it.
                return checkRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Checked here too, since not every navigation reaches shouldOverrideUrlLoading;
                // the finished flag keeps a second match from reporting twice.
                if (!checkRedirect(url))
                    super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the page, and sign-in ends with the SSL error message.
                handler.cancel();
                finish(null, new DeezerError(getContext().getString(R.string.ssl_error_message)));
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        // The close button and the back key both cancel, which reports onCancel unless finish
        // already ran.
        setOnCancelListener(dialog -> finish(null, null));
        webView.loadUrl(url);
    }

    private boolean checkRedirect(String url) {
        if (url == null || !url.startsWith(DeezerConnect.REDIRECT_URI))
            return false;
        // For a redirect ending in #access_token=abc&expires=3600, the fragment
        // "access_token=abc&expires=3600" is read below as query pairs; with no fragment the real
        // query is used.
        Uri uri = Uri.parse(url);
        // The token comes in the fragment; parsing it as a query reads its pairs.
        Uri values = Uri.parse("?" + (uri.getFragment() != null ? uri.getFragment() : uri.getQuery()));
        String token = values.getQueryParameter("access_token");
        if (token != null) {
            String expires = values.getQueryParameter("expires");
            // A missing expires counts as 0, a token that doesn't run out; a non-numeric value
            // throws NumberFormatException.
            long seconds = expires == null ? 0 : Long.parseLong(expires);
            deezerConnect.setAccessToken(token);
            // E.g. expires=3600 stores now plus 3,600,000 ms, while the Bundle keeps the raw 3600
            // seconds.
            deezerConnect.setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
            Bundle bundle = new Bundle();
            bundle.putString("access_token", token);
            bundle.putLong("expires", seconds);
            finish(bundle, null);
        } else if (values.getQueryParameter("error_reason") != null
                && !"user_denied".equals(values.getQueryParameter("error_reason")))
            finish(null, new DeezerError(values.getQueryParameter("error_reason")));
        else
            finish(null, null);
        // A user_denied error, or a redirect with neither token nor error_reason, reports a
        // cancel; every redirect returns true so the WebView stays off that page.
        return true;
    }

    /**
     * Reports once: the values on success, else the error, else a cancel.
     */
    private void finish(Bundle values, Exception error) {
        if (finished)
            return;
        finished = true;
        // dismiss doesn't fire the cancel listener, so this can't report a second time through
        // onCancel.
        if (isShowing())
            dismiss();
        if (values != null)
            listener.onComplete(values);
        else if (error != null)
            listener.onException(error);
        else
            listener.onCancel();
    }
}
