package com.garlemex.sdk.network.request.event;

/**
 * An error the service answered with, or a call the SDK refused.
 */
public class DeezerError extends Exception {

    public DeezerError(String message) {
        super(message);
    }
}
