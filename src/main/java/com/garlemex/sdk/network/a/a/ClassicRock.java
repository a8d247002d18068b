package com.garlemex.sdk.network.a.a;

/**
 * A state event of the live connection or of the reporter; a failure when made with no kind.
 */
public class ClassicRock extends com.garlemex.sdk.network.a.a.Blues {

    public enum Blues {
        ERROR,
        CONNECTION_LOST
    }

    private final Blues kind;

    public ClassicRock() {
        this(Blues.ERROR);
    }

    public ClassicRock(Blues kind) {
        this.kind = kind;
    }

    public Blues accordion() {
        return kind;
    }
}
