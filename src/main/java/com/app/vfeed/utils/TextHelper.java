/*
 * True when any part of the text matches Android's web-URL pattern.
 */
package com.app.vfeed.utils;

import android.util.Patterns;

public class TextHelper {

    public static boolean isTextContainsUrl(String text) {
        return Patterns.WEB_URL.matcher(text).find();
    }
}
