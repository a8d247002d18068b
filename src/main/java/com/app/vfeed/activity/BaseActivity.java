/*
 * Every app screen extends this base, which links activities to the shared state in VKinit. On
 * resume it marks the app visible, opens PinCodeActivity if a "pin" is stored and not yet
 * confirmed, then adds one to the activity count. On pause it reverses both and closes any
 * progress dialog. onCreate picks a theme from night mode and the concrete activity type, and
 * helpers show toasts, a progress dialog and navigation item colors.
 */
package com.app.vfeed.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.VKinit;
import com.app.vfeed.section.settings.PinCodeActivity;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;

public class BaseActivity extends PlayerBaseActivity {
    // base activity
    private ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        VKinit.activityResumed();

        // The PIN screen appears, for example, after every activity stayed paused for over 3 s,
        // because VKinit's timer then clears the flag.
        if (SharedHelper.getString("pin", null) != null && !VKinit.isPasswordChecked()) {
            Intent intent = new Intent(this, PinCodeActivity.class);
            startActivity(intent);
        }

        // Runs on every resume, including while the PIN screen opens; it cancels any pending
        // password reset.
        VKinit.setCountActivity(1);
    }


    @Override
    protected void onPause() {
        super.onPause();
        VKinit.activityPaused();
        VKinit.setCountActivity(-1);
        hideProgressDialog(); // hide all progress dialogs in time leave activity
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In night mode, SlideMenuActivity and MainActivity get AppThemeDark and other screens
        // AppThemeDarkActionBar. GifActivity always gets BlackThemeDark or BlackTheme. Other
        // screens in day mode keep their declared theme.
        if (DisplayMetrics.isNightMode() && !(this instanceof GifActivity))
            if (this instanceof SlideMenuActivity || this instanceof MainActivity)
                setTheme(R.style.AppThemeDark);
            else setTheme(R.style.AppThemeDarkActionBar);
        else if (this instanceof GifActivity)
            if (DisplayMetrics.isNightMode()) setTheme(R.style.BlackThemeDark);
            else setTheme(R.style.BlackTheme);
    }

    public void showToast(String text) {
        if (!isFinishing()) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Deprecated
    public void showProgressDialog(boolean cancelable) {
        // The old dialog is dismissed before the field is overwritten, so the activity tracks only
        // one dialog.
        hideProgressDialog();
        progressDialog = new ProgressDialog(BaseActivity.this, R.style.DialogTheme);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(getResources().getString(R.string.download));
        progressDialog.show();
    }

    @Deprecated
    public void hideProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    public void setNavigateTextColorNightMode(NavigationView navigation) {
        if (navigation != null) {
            String colorDark = "#000000";
            if (DisplayMetrics.isNightMode()) colorDark = "#abafb3";
            if (SettingsShared.isMenuCustomBackground()) colorDark = "#FFFFFF";
            // ColorStateList takes the first matching spec, so the empty state must come last as
            // the catch-all. Unchecked items get colorDark (black, grey in night mode, white over
            // a custom menu background) and checked items get the accent.
            int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}, new int[]{}};
            int[] colors = new int[]{Color.parseColor(colorDark),
                    ContextCompat.getColor(DisplayMetrics.getContext(), R.color.colorAccent),
                    Color.parseColor("#000000")};
            ColorStateList navigationViewColorStateList = new ColorStateList(states, colors);
            navigation.setItemTextColor(navigationViewColorStateList);
        }
    }
}
