/*
 * Runs a four-digit PIN screen that either sets a new PIN, typed twice, or checks the stored one.
 * Each key tap goes to PinCodePresenter, which calls back into the public methods here to light
 * circles, show the repeat row, flash errors or close. initUI creates the presenter and must run
 * before attach. An error flashes the circles red, and a timer held in redLightTimer clears the
 * tint; onDestroy disposes that timer. The exit key either returns a "pin"=false result when no
 * PIN is stored, or unregisters push and logs out to the login screen.
 */
package com.app.vfeed.section.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.VKinit;
import com.app.vfeed.activity.LoginActivity;
import com.app.vfeed.firebase.PushSettings;
import com.app.vfeed.utils.AccessToken;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vk.sdk.VKSdk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PinCodeActivity extends AppCompatActivity {

    /**
     * Pending one-shot timer that clears the red error tint; replaced on each error and disposed
     * in onDestroy.
     */
    private Disposable redLightTimer;

    /**
     * Circles for the first entry, lit for digit counts 1 to 4.
     */
    private RoundedImageView round0;
    private RoundedImageView round1;
    private RoundedImageView round2;
    private RoundedImageView round3;

    /**
     * Circles for the repeat entry, lit for digit counts 5 to 8.
     */
    private RoundedImageView roundRepeat0;
    private RoundedImageView roundRepeat1;
    private RoundedImageView roundRepeat2;
    private RoundedImageView roundRepeat3;

    private RelativeLayout roundLight0;
    private RelativeLayout roundLight1;
    private RelativeLayout roundLight2;
    private RelativeLayout roundLight3;

    /**
     * Created in initUI, so it is still null if onCreate returned after the OutOfMemoryError.
     */
    private PinCodePresenter presenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pin_code_activity);
        } catch (OutOfMemoryError error) {
            // Restart the app from its launch activity when the layout can't be inflated
            Intent mStartActivity = DisplayMetrics.getContext().getPackageManager().getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DisplayMetrics.getContext().startActivity(mStartActivity);
            finish();
            // Returning here skips initUI, whose findViewById calls need the inflated layout.
            return;
        }
        // initUI must come first: it creates the presenter, and attach calls setTitleType, which
        // reads a view from this layout.
        initUI();
        presenter.attach(this, getApplicationContext());
        // The "fingerprint" extra goes straight to fingerprint enrollment, but only when a PIN is
        // already stored; otherwise a toast asks for a PIN first.
        if (getIntent().getBooleanExtra("fingerprint", false))
            if (SharedHelper.getString("pin", null) != null)
                presenter.setFingerprint();
            else
                showToast("Сначала установите PIN-код");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early return after a failed inflation, where the presenter was
        // never created.
        if (presenter != null)
            presenter.detach();
        dispose(redLightTimer);
    }

    /**
     * Check mode shows an empty title; set mode asks the user to set a password.
     */
    public void setTitleType(boolean isCheckPassword) {
        String text = "Задайте пароль";
        if (isCheckPassword)
            text = "";
        ((TextView) findViewById(R.id.set_password)).setText(text);
    }


    private void initUI() {
        presenter = new PinCodePresenter();
        // The fingerprint hint appears only while the fingerprint-unlock flag is on.
        if (SharedHelper.getBoolean("fingerprint", false))
            findViewById(R.id.touch_layout).setVisibility(View.VISIBLE);

        round0 = findViewById(R.id.round_0);
        round1 = findViewById(R.id.round_1);
        round2 = findViewById(R.id.round_2);
        round3 = findViewById(R.id.round_3);
        roundRepeat0 = findViewById(R.id.round_0_repeat);
        roundRepeat1 = findViewById(R.id.round_1_repeat);
        roundRepeat2 = findViewById(R.id.round_2_repeat);
        roundRepeat3 = findViewById(R.id.round_3_repeat);
        roundLight0 = findViewById(R.id.round_0_light);
        roundLight1 = findViewById(R.id.round_1_light);
        roundLight2 = findViewById(R.id.round_2_light);
        roundLight3 = findViewById(R.id.round_3_light);

        // Gives each key a pressed highlight before its click listener is attached.
        touchBackground(findViewById(R.id.number_0));
        touchBackground(findViewById(R.id.number_1));
        touchBackground(findViewById(R.id.number_2));
        touchBackground(findViewById(R.id.number_3));
        touchBackground(findViewById(R.id.number_4));
        touchBackground(findViewById(R.id.number_5));
        touchBackground(findViewById(R.id.number_6));
        touchBackground(findViewById(R.id.number_7));
        touchBackground(findViewById(R.id.number_8));
        touchBackground(findViewById(R.id.number_9));
        touchBackground(findViewById(R.id.delete));
        touchBackground(findViewById(R.id.exit));

        findViewById(R.id.number_0).setOnClickListener(view -> presenter.setNumber("0"));
        findViewById(R.id.number_1).setOnClickListener(view -> presenter.setNumber("1"));
        findViewById(R.id.number_2).setOnClickListener(view -> presenter.setNumber("2"));
        findViewById(R.id.number_3).setOnClickListener(view -> presenter.setNumber("3"));
        findViewById(R.id.number_4).setOnClickListener(view -> presenter.setNumber("4"));
        findViewById(R.id.number_5).setOnClickListener(view -> presenter.setNumber("5"));
        findViewById(R.id.number_6).setOnClickListener(view -> presenter.setNumber("6"));
        findViewById(R.id.number_7).setOnClickListener(view -> presenter.setNumber("7"));
        findViewById(R.id.number_8).setOnClickListener(view -> presenter.setNumber("8"));
        findViewById(R.id.number_9).setOnClickListener(view -> presenter.setNumber("9"));
        findViewById(R.id.exit).setOnClickListener(view -> {
            // With no PIN stored, exit just closes and returns RESULT_OK with "pin"=false so the
            // caller knows none was set.
            if (SharedHelper.getString("pin", null) == null) {
                Intent intent = new Intent();
                intent.putExtra("pin", false);
                setResult(RESULT_OK, intent);
                finish();
            } else
                // A PIN is set: leaving means logging out
                new PushSettings().unregister(() -> {
                    // Runs in the push-unregister callback: it ends the VK session, removes stored
                    // tokens and opens the login screen.
                    VKSdk.logout();
                    AccessToken.removeAll();
                    startActivity(new Intent(PinCodeActivity.this, LoginActivity.class));
                    finish();
                });
        });
        findViewById(R.id.delete).setOnClickListener(view -> presenter.del());

    }

    /**
     * Shows or hides both the repeat label and its circles together.
     */
    public void setVisibilityRepeatLayout(boolean isVisible) {
        int status = View.GONE;
        if (isVisible)
            status = View.VISIBLE;

        findViewById(R.id.repeat_password).setVisibility(status);
        findViewById(R.id.repeat_password_circles).setVisibility(status);
    }

    /**
     * count is the total digits typed, 0 to 8, and the circle at index i is lit when count > i;
     * for example, count 6 lights all four first circles and the first two repeat circles.
     */
    public void setRoundsLights(int count) {
        setColorFilter(round0, R.color.pin_light, count, 0);
        setColorFilter(round1, R.color.pin_light, count, 1);
        setColorFilter(round2, R.color.pin_light, count, 2);
        setColorFilter(round3, R.color.pin_light, count, 3);

        setColorFilter(roundRepeat0, R.color.pin_light, count, 4);
        setColorFilter(roundRepeat1, R.color.pin_light, count, 5);
        setColorFilter(roundRepeat2, R.color.pin_light, count, 6);
        setColorFilter(roundRepeat3, R.color.pin_light, count, 7);
    }

    /**
     * Marks the password as checked through VKinit before closing.
     */
    public void pinSuccess() {
        VKinit.setPasswordChecked(true);
        finish();
    }

    /**
     * Vibrates for 500 ms and tints every circle red.
     */
    public void pinError() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        redLight(true);
        // Turn the red highlight off after 500 ms
        dispose(redLightTimer);
        redLightTimer = Observable.interval(500, TimeUnit.MILLISECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(longTimeInterval -> {
                    // Disposing on the first tick makes the interval fire only once, as a delay.
                    redLightTimer.dispose();
                    redLight(false);
                });
        // Re-attaching clears the presenter's digit buffers and count. In check mode with
        // fingerprint on, it also prepares a new FingerPrintHelper.
        presenter.detach();
        presenter.attach(PinCodeActivity.this, getApplicationContext());
    }

    // A count of 1 tints every circle, 0 clears them all
    private void redLight(boolean on) {
        int cnt = 0;
        if (on)
            cnt = 1;
        setColorFilter(round0, R.color.red, cnt, 0);
        setColorFilter(round1, R.color.red, cnt, 0);
        setColorFilter(round2, R.color.red, cnt, 0);
        setColorFilter(round3, R.color.red, cnt, 0);

        setColorFilter(roundRepeat0, R.color.red, cnt, 0);
        setColorFilter(roundRepeat1, R.color.red, cnt, 0);
        setColorFilter(roundRepeat2, R.color.red, cnt, 0);
        setColorFilter(roundRepeat3, R.color.red, cnt, 0);
    }

    /**
     * Used after a mismatched repeat: clears the tint, hides the repeat row and re-attaches the
     * presenter so entry starts over.
     */
    public void resetUI() {
        redLight(false);
        setVisibilityRepeatLayout(false);
        presenter.detach();
        presenter.attach(this, getApplicationContext());
    }

    /**
     * Tints the circle when count exceeds checkNumber and clears any filter otherwise.
     */
    private void setColorFilter(RoundedImageView imageView, int color, int count, int checkNumber) {
        if (count > checkNumber)
            imageView.setColorFilter(ContextCompat.getColor(this, color));
        else
            imageView.setColorFilter(null);
    }

    private void dispose(Disposable disposable) {
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * The highlight stays only while ACTION_DOWN is the latest event; move, up and cancel all
     * clear it. Returning false leaves the event unconsumed, so the click listener still fires.
     */
    private void touchBackground(View view) {
        if (view != null && !isFinishing())
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.setBackground(ContextCompat.getDrawable(PinCodeActivity.this, R.color.pin_light_transparent0));
                else
                    v.setBackground(null);
                return false;
            });
    }

    public void showToast(String text) {
        Toast.makeText(PinCodeActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the PIN pad for the fingerprint prompt; the skip button closes without enrolling.
     */
    public void checkFingerprint() {
        findViewById(R.id.layout_add_pin).setVisibility(View.GONE);
        findViewById(R.id.layout_fingerprint).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_skip).setOnClickListener(view -> finish());
    }
}
