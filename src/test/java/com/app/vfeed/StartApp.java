package com.app.vfeed;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the replacement server with its data file, then the app from its launcher as
 * Android starts it, signing in with -Dvfeed.account (a user id of the data file) when the app asks; prints the
 * screen it comes to and saves it to target/screen.png. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = Host.startApp(Long.parseLong(System.getProperty("vfeed.account", "1")));
        Host.run(2000);
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        for (String text : Host.screen(screen)) System.out.println(text);
        Host.screenshot(screen, new File("target/screen.png"));
        System.out.println("=== screenshot: target/screen.png ===");
    }
}
