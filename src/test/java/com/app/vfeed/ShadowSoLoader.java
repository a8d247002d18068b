package com.app.vfeed;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part under Robolectric: SoLoader indexes the native libraries that an installed APK carries, and
 * a Robolectric host installs none (its ApplicationInfo has no nativeLibraryDir), so there is nothing to index.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
    }
}
