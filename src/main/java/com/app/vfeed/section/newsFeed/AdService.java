/*
 * Loads a native ad for the production slot and stores it in AdRepository, retrying after
 * failures. start calls getNewAd, which calls get. get builds a new NativeAd whose listener turns
 * a load into onSuccess and a no-ad reply into onError. On error a timer waits three seconds and
 * calls getNewAd again, for up to ten retries counted in count.
 */
package com.app.vfeed.section.newsFeed;

import com.app.vfeed.utils.DisplayMetrics;
import com.my.target.nativeads.NativeAd;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AdService {

    private final int YOUR_SLOT_ID_IMAGE = 30294;
    private final int YOUR_SLOT_ID_VIDEO = 30152;
    private final int PROD_SLOT = 189174;
    /**
     * Counts retries over this instance's lifetime. It only grows, and retries stop once it
     * reaches 10.
     */
    int count = 0;
    private NativeAd ad;
    private Disposable timer;

    public void start() {
        getNewAd();
    }

    private void getNewAd(){
        get(new AdResult() {
            @Override
            public void onSuccess(NativeAd ad) {
                AdRepository.setAd(ad);
            }

            @Override
            public void onError() {
                if (count<10){
                    count++;
                    // interval would tick every 3000 ms without end, but the first tick disposes
                    // it and starts the next attempt, so it acts as a single 3-second delay.
                    timer = Observable.interval(3000, TimeUnit.MILLISECONDS)
                            .timeInterval()
                            .subscribe(longTimed -> {
                                        timer.dispose();
                                        getNewAd();
                                    }, throwable -> {
                                        throwable.printStackTrace();
                                    }
                            );
                }
            }
        });
    }

    public void get(final AdResult adResult) {
        // Each call overwrites ad with a fresh NativeAd built on the context from DisplayMetrics.
        // The listener is set before load() so the outcome of the load reaches adResult.
        ad = new NativeAd(PROD_SLOT, DisplayMetrics.getContext());
        ad.setListener(new NativeAd.NativeAdListener() {
            @Override
            public void onLoad(NativeAd nativeAd) {
                adResult.onSuccess(nativeAd);
            }

            @Override
            public void onNoAd(String s, NativeAd nativeAd) {
                adResult.onError();
            }

            // Clicks, shows and video events have no handling here.
            @Override
            public void onClick(NativeAd nativeAd) {

            }

            @Override
            public void onShow(NativeAd nativeAd) {

            }

            @Override
            public void onVideoPlay(NativeAd nativeAd) {

            }

            @Override
            public void onVideoPause(NativeAd nativeAd) {

            }

            @Override
            public void onVideoComplete(NativeAd nativeAd) {

            }
        });
        ad.load();
    }

    public interface AdResult {
        void onSuccess(NativeAd ad);

        void onError();
    }
}
