package com.garlemex.sdk.network.a;

/**
 * Names of the live connection's channels.
 */
public class Dance {

    /**
     * The channel of one user's plays.
     */
    public static String accordion(long userId) {
        return "USER_" + userId;
    }
}
