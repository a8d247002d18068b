/*
 * Keeps one NativeAd in a static field for reads and writes across the process; it is null until
 * set.
 */
package com.app.vfeed.section.newsFeed;

import com.my.target.nativeads.NativeAd;

public class AdRepository {

    private static NativeAd ad;

    public static NativeAd getAd() {
        return ad;
    }

    public static void setAd(NativeAd ad) {
        AdRepository.ad = ad;
    }
}
