package com.garlemex.sdk.network.a.a;

/**
 * A play reported on the user's channel; accordion() is its UNIQID.
 */
public class Country extends Blues {

    private final long uniqId;

    public Country(long uniqId) {
        this.uniqId = uniqId;
    }

    public long accordion() {
        return uniqId;
    }
}
