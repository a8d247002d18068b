package com.app.vfeed.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Sizes given in dp become pixels by the screen density, rounded; pixels go back the same way. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PxToDpTest {

    @Test
    public void convertsByTheScreenDensity() {
        Context context = RuntimeEnvironment.getApplication();
        PxToDp pxToDp = new PxToDp();
        assertEquals(48, pxToDp.dpToPx(context, 16));
        assertEquals(0, pxToDp.dpToPx(context, 0));
        assertEquals(100, pxToDp.pxToDp(context, 300));
        assertEquals(33, pxToDp.pxToDp(context, 100));
    }
}
