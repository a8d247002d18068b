/*
 * Sets a four-digit PIN, then drives pause and resume through the instrumentation, with Host.run
 * letting time pass. A resume within 3 s starts nothing; one after 3.5 s starts the lock screen. A
 * wrong PIN leaves the lock open and unchecked, while the right one finishes it and marks the
 * password checked. A third lock is left through its exit button, which starts login and clears
 * the current token.
 */
package com.app.vfeed.section.settings;

import android.app.Activity;
import android.app.Instrumentation;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.VKinit;
import com.app.vfeed.activity.LoginActivity;
import com.app.vfeed.utils.SharedHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest {

    /** A PIN set; after the app was left for over 3 s a screen asks for it: a wrong one is refused, the right one lets on; exit signs out. */
    @Test
    public void pinLocksTheApp() throws Exception {
        Activity main = Host.startApp(1);
        Activity pinSettings = Settings.open(main, R.id.settings_pin);
        Settings.click(pinSettings, R.id.pin);
        Activity setPin = Settings.next(pinSettings, PinCodeActivity.class);
        Host.waitFor(() -> Host.screen(setPin).contains("Задайте пароль"));
        // Eight digits are typed, the PIN and its repeat, so "1234" is what gets stored.
        type(setPin, "12341234");
        Settings.toast("Пин-код установлен");
        assertTrue(setPin.isFinishing());
        assertEquals("1234", SharedHelper.getString("pin", null));

        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(pinSettings);
        Host.run(500); // well within the 3 s, however slowly the looper runs under load
        device.callActivityOnResume(pinSettings);
        assertNull("back within 3 s: no lock", org.robolectric.Shadows.shadowOf(pinSettings).peekNextStartedActivity());
        device.callActivityOnPause(pinSettings);
        // 3500 ms is past the 3 s limit, so the resume that follows is expected to start the lock
        // screen.
        Host.run(3500);
        device.callActivityOnResume(pinSettings);
        Activity lock = Settings.next(pinSettings, PinCodeActivity.class);
        assertEquals(PinCodeActivity.class, lock.getClass());
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        assertFalse(VKinit.isPasswordChecked());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertTrue(VKinit.isPasswordChecked());

        device.callActivityOnPause(pinSettings);
        Host.run(3500);
        // Resumes main rather than the settings screen, and the lock is looked for among main's
        // started activities.
        device.callActivityOnResume(main);
        Activity again = Settings.next(main, PinCodeActivity.class);
        assertEquals(PinCodeActivity.class, again.getClass());
        again.findViewById(R.id.exit).performClick();
        assertEquals(LoginActivity.class, Settings.next(again, LoginActivity.class).getClass());
        assertNull(com.vk.sdk.VKAccessToken.currentToken());
    }

    /**
     * Maps each character to its key by subtracting '0': '3' gives index 3, R.id.number_3; a
     * non-digit would index outside the array. A 300 ms run after the taps lets the screen react.
     */
    private static void type(Activity pin, String digits) {
        int[] keys = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
                R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
        for (char d : digits.toCharArray()) pin.findViewById(keys[d - '0']).performClick();
        Host.run(300);
    }
}
