package com.garlemex.sdk.model;

/**
 * An item a player plays; players report it to their listeners.
 */
public abstract class PlayableEntity {

    protected long id;

    public long getId() {
        return id;
    }
}
