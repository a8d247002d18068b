package com.app.vfeed.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Returns a blurred copy of a bitmap: it is scaled down to a quarter, box-blurred across and
 * down, and the small result is returned (image views scale it back up). Plain Java, so it needs
 * no RenderScript support.
 */
public class BlurRenderScript {
    private static final float SCALE = 0.25f;
    private static final int RADIUS = 6;

    public Bitmap blurRenderScript(Context context, Bitmap bitmap) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * SCALE));
        int height = Math.max(1, Math.round(bitmap.getHeight() * SCALE));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, temp, y * width, 1, width);
        }
        for (int x = 0; x < width; x++) {
            blurLine(temp, pixels, x, width, height);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Each of the count pixels from start, step apart, becomes the mean of the pixels within RADIUS
     * of it on that line.
     */
    private void blurLine(int[] src, int[] dst, int start, int step, int count) {
        for (int i = 0; i < count; i++) {
            int from = Math.max(0, i - RADIUS);
            int to = Math.min(count - 1, i + RADIUS);
            int a = 0, r = 0, g = 0, b = 0;
            for (int j = from; j <= to; j++) {
                int c = src[start + j * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            int n = to - from + 1;
            dst[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
        }
    }
}
