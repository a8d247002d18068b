/*
 * Reporter operations keyed by song id, plus registering a Country listener through accordion.
 */
package com.garlemex.sdk.network.a;

/**
 * A play reporter (b.PlaybackReporter).
 */
public interface ClassicRock {

    void accordion(long songId);

    void accordion();

    void agogoBells();

    void accordion(Country listener);
}
