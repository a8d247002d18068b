/*
 * Runs once per process to set up the image loader, local database, emoji set, VK SDK and crash
 * reporting, record the screen size in DisplayMetrics and start AdService. It also keeps static
 * state that every BaseActivity reads and updates: a count of resumed activities, a
 * password-checked flag and a visibility flag. When the count falls to zero, a one-shot
 * three-second RxJava timer clears the password flag, so the next resume can ask for the PIN
 * again. A VK token tracker sends the user to LoginActivity when the token becomes null.
 * setTimerOrderNew polls the VK session every five seconds until initUI cancels it.
 */
package com.app.vfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.vfeed.activity.LoginActivity;
import com.app.vfeed.section.newsFeed.AdService;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.OnlineCheck;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VKinit extends MultiDexApplication {

    /**
     * Polling timer and task from setTimerOrderNew; both stay null until that method runs, and
     * initUI tests the task before cancelling.
     */
    private Timer timerOrderNew;
    private TimerTask timerTaskOrderNew;
    private static int countActivity;
    private static boolean passwordChecked;

    /**
     * Pending password reset; it is disposed whenever an activity resumes, and it also disposes
     * itself after its first tick.
     */
    private static Disposable timer;

    /**
     * On a null new token, LoginActivity opens with CLEAR_TASK and NEW_TASK, which drops the back
     * stack; NEW_TASK is needed because the start comes from the application context.
     */
    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };

    /**
     * Takes a delta, +1 from onResume and -1 from onPause, and clamps the count at 0. For example,
     * if the last visible activity pauses, the count goes 1→0 and the timer starts; if the next
     * activity resumes within 3 s, the count goes 0→1, the timer is disposed and the flag
     * survives.
     */
    public static void setCountActivity(int count) {
        countActivity += count;
        if (countActivity < 1) {
            countActivity = 0;
            if (timer != null) timer.dispose();
            // interval emits first after 3 s; the subscriber clears the flag and disposes the
            // subscription, so it fires once.
            timer = Observable.interval(3, TimeUnit.SECONDS)
                    .timeInterval()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(longTimeInterval -> {
                        setPasswordChecked(false);
                        timer.dispose();
                    });
        } else {
            if (timer != null) timer.dispose();
        }
    }

    public static boolean isPasswordChecked() {
        return passwordChecked;
    }

    public static void setPasswordChecked(boolean passwordChecked) {
        VKinit.passwordChecked = passwordChecked;
    }

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Secondary dex files are installed here, before onCreate and the library setup in initUI run.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initUI();
        // The true flag selects the height; both values are in pixels.
        DisplayMetrics.setHeight(getMetricsDisplay(this, true));
        DisplayMetrics.setWidth(getMetricsDisplay(this, false));
        DisplayMetrics.setContext(this);
        DisplayMetrics.setApplication(this);
        AdService service = new AdService();
        service.start();
    }

    /**
     * After a 5 s delay, checks every 5 s while online: a successful wakeUpSession reruns initUI,
     * which cancels this timer; otherwise the toast goes through handlerToast, because the task
     * runs on the Timer's own thread. Timer.schedule throws IllegalStateException for a cancelled
     * timer or a task that is already scheduled, which the catch absorbs.
     */
    public void setTimerOrderNew() {
        try {
            timerOrderNew = new Timer();
            timerTaskOrderNew = new TimerTask() {
                @Override
                public void run() {
                    if (OnlineCheck.isOnline(getApplicationContext())) {
                        if (VKSdk.wakeUpSession(getApplicationContext())) initUI();
                        else handlerToast.sendEmptyMessage(0);
                    }
                }
            };
            timerOrderNew.schedule(timerTaskOrderNew, 5000, 5000);
        } catch (IllegalStateException e) {
        }
    }

    private void initUI() {
        Realm.init(this);
        Fresco.initialize(this);
        EmojiManager.install(new IosEmojiProvider());
        vkAccessTokenTracker.startTracking();
        VKSdk.customInitialize(this, getResources().getInteger(R.integer.com_vk_sdk_AppId), "5.68");
        // On the first call from onCreate the task is still null, so cancelling happens only when
        // polling has started.
        if (timerTaskOrderNew != null) {
            timerOrderNew.cancel();
            timerTaskOrderNew.cancel();
        }
        Fabric.with(this, new Crashlytics());
    }

    private int getMetricsDisplay(Context context, boolean heightDp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (heightDp) return size.y;
        return size.x;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the application, so
     * handleMessage shows the toast on the main thread.
     */
    Handler handlerToast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), "Нет соединения интернет", Toast.LENGTH_LONG).show();
            super.handleMessage(msg);
        }
    };
}
