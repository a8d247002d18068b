/*
 * Two tests of the settings hub. The first taps each of the eight rows in turn and checks the
 * class of the screen started, finishing each before the next tap; rows and screens are matched by
 * index, so both arrays must stay in the same order. The second flips choices on the main,
 * invisibility and decoration screens and reads them back through SettingsShared and
 * DisplayMetrics, where the app reads them.
 */
package com.app.vfeed.section.settings;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.utils.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The hub in the drawer lists the settings screens and opens each. */
    @Test
    public void hubOpensEachScreen() throws Exception {
        Activity main = Host.startApp(1);
        Host.drawer(main, R.id.settings);
        assertTrue(Host.screen(main).containsAll(Arrays.asList("Основные", "Учётная запись", "Оформление", "Невидимка",
                "Уведомления", "Чёрный список", "Пароль (PIN-код)", "Обратная связь")));
        int[] rows = {R.id.settings_main, R.id.settings_account, R.id.settings_decor, R.id.settings_online,
                R.id.settings_notifications, R.id.settings_black_list, R.id.settings_pin, R.id.settings_feedback};
        List<Class<?>> screens = Arrays.asList(SettingsMainActivity.class, SettingsAccountActivity.class, SettingsDecorActivity.class,
                SettingsOnlineActivity.class, SettingsNotificationsActivity.class, SettingsBlackList.class, SettingsPinActivity.class, FeedbackActivity.class);
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Activity screen = Host.startNext(main);
            assertEquals(screens.get(i), screen.getClass());
            screen.finish();
        }
    }

    /** The app's (the menu's photo size shown at once), the invisibility and the decoration choices are kept where the app reads them. */
    @Test
    public void choicesAreKept() throws Exception {
        Activity main = Host.startApp(1);
        Activity app = Settings.open(main, R.id.settings_main);
        assertTrue(SettingsShared.isBrowserInsideApp());
        Settings.click(app, R.id.browser_switch);
        assertFalse(SettingsShared.isBrowserInsideApp());
        // Closed and opened again so that the switch shows the stored value rather than the state
        // of the view that was tapped.
        app.finish();
        app = Settings.open(main, R.id.settings_main);
        assertFalse(((CompoundButton) app.findViewById(R.id.browser_switch)).isChecked());
        Settings.click(app, R.id.big_image_layout);
        Settings.dialog("Маленькое");
        assertFalse(SettingsShared.isMenuBigImage());
        assertEquals("Маленькое", ((TextView) app.findViewById(R.id.big_image_tv)).getText().toString());

        Activity online = Settings.open(main, R.id.settings_online);
        assertTrue(SettingsShared.isMarkMessagesAsRead());
        Settings.click(online, R.id.mark_as_read_layout);
        assertFalse(SettingsShared.isMarkMessagesAsRead());

        Activity decor = Settings.open(main, R.id.settings_decor);
        // The decoration row shows the current theme, "Дневная"; tapping it opens the dialog in
        // which "Ночная" is chosen.
        Host.tap(decor, "Дневная");
        Settings.dialog("Ночная");
        assertTrue(DisplayMetrics.isNightMode());
        // Choosing night mode is expected to start SettingsMainActivity again; Settings.next
        // passes over any other starts queued before it.
        Activity restarted = Settings.next(decor, SettingsMainActivity.class);
        assertEquals(SettingsMainActivity.class, restarted.getClass());
    }
}
