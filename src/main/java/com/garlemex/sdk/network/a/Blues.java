package com.garlemex.sdk.network.a;

/**
 * Listener of a live connection (b.Blues): the messages it receives and its state events.
 */
public interface Blues {

    void accordion(com.garlemex.sdk.network.a.a.Blues event);

    void accordion(com.garlemex.sdk.network.a.a.ClassicRock event);
}
