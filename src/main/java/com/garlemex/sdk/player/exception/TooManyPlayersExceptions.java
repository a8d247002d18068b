package com.garlemex.sdk.player.exception;

/**
 * Thrown when a player is made while another one is not yet released.
 */
public class TooManyPlayersExceptions extends Exception {

    public TooManyPlayersExceptions() {
        super("Only one player may exist at a time; release the other one first");
    }
}
