package com.garlemex.sdk.player.event;

import com.garlemex.sdk.model.PlayableEntity;

/**
 * Events of a player, on the main thread.
 */
public interface RadioPlayerListener {

    void onPlayTrack(PlayableEntity playableEntity);

    void onTrackEnded(PlayableEntity playableEntity);

    void onAllTracksEnded();

    void onRequestException(Exception e, Object requestId);

    /**
     * A free account skipped more radio tracks than it may in an hour.
     */
    void onTooManySkipsException();
}
