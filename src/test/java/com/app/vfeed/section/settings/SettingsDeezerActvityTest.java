package com.app.vfeed.section.settings;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import com.app.vfeed.Host;
import com.app.vfeed.R;
import com.app.vfeed.section.music.MusicHost;
import com.app.vfeed.utils.DisplayMetrics;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsDeezerActvityTest {

    /** Job 1 from the settings: signing in there shows the free account and keeps the session for the next start. */
    @Test
    public void signInFromSettingsIsKept() throws Exception {
        Activity main = MusicHost.startApp(1);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        Host.run(300);
        main.findViewById(R.id.settings_account).performClick();
        Activity account = Host.startNext(main);
        account.findViewById(R.id.deezer_section).performClick();
        Activity deezer = Host.startNext(account);
        assertEquals(SettingsDeezerActvity.class, deezer.getClass());
        assertTrue(Host.screen(deezer).contains("Войти"));
        deezer.findViewById(R.id.exit_button_deezer).performClick();
        MusicHost.signIn(501);
        Host.waitFor(() -> Host.screen(deezer).contains("Иван Петров"));
        assertTrue(Host.screen(deezer).toString(), Host.screen(deezer).containsAll(Arrays.asList("Подписка Freemium", "Выйти")));
        assertTrue(new SessionStore().restore(new DeezerConnect(DisplayMetrics.getContext(), "YOUR_DEEZER_APP_ID"), DisplayMetrics.getContext()));
    }
}
