package com.app.vfeed.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** Avatars are cut to the circle inside their centred square; outside it they are transparent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropBitmapCircleTest {

    @Test
    public void keepsTheCentredCircleAndClearsTheCorners() {
        Bitmap source = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // the centred 80x80 square starts at x = 20; the strip left of it is blue
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 80; y++) {
                source.setPixel(x, y, Color.BLUE);
            }
        }

        Bitmap circle = new CropBitmapCircle().getCroppedBitmap(source);

        assertEquals(80, circle.getWidth());
        assertEquals(80, circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(40, 40));
        assertEquals(Color.RED, circle.getPixel(3, 40));
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(79, 79)));
        assertEquals(0, Color.alpha(circle.getPixel(5, 5)));
    }
}
