package com.garlemex.sdk.network.a;

/**
 * Listener of a play reporter: its connection events, and accordion() when another client of the
 * same account starts playing.
 */
public interface Country {

    void accordion(com.garlemex.sdk.network.a.a.ClassicRock event);

    void accordion();
}
