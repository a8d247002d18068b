/*
 * Reports song plays for the current user over a connection and passes connection events on to
 * registered listeners. The constructor starts an async request for the current user. When it
 * returns, the user id is stored, a Blues connection is created with the access token, and waiting
 * threads are woken. accordion(long) and accordion() each run on a new thread that blocks in
 * waitForUserId until then, and then send a JSON play message or attach connectionListener. Play
 * messages carry a time-based id recorded in a five-slot ring shared by all instances, which
 * connectionListener checks before calling dispatchReconnect.
 */
package com.garlemex.sdk.network.a.b;

import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.a.Dance;
import com.garlemex.sdk.network.a.a.Country;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaybackReporter implements com.garlemex.sdk.network.a.ClassicRock {
    /**
     * Last five ids from nextUniqueId, shared by every instance and guarded by recentLock.
     * ringIndex is the slot written next.
     */
    private static final long[] recentTimes = new long[5];
    private static final Object recentLock = new Object();
    private static int ringIndex = 0;
    private final List<com.garlemex.sdk.network.a.Country> listeners = new ArrayList<com.garlemex.sdk.network.a.Country>();
    private final DeezerConnect deezerConnect;
    /**
     * A value of -1 means the user request has not succeeded; waitForUserId loops while it holds
     * this value.
     */
    private long userId = -1L;
    private final Object userIdLock = new Object();
    private Blues connection;
    /**
     * Set by agogoBells before closing, so a later CONNECTION_LOST event is swallowed by
     * connectionListener.
     */
    private boolean connectionLost;
    
    private final JsonRequestListener userIdListener = new JsonRequestListener() {

        public final void onResult(Object result, Object requestId) {
            if (result instanceof User) {
                final User user = (User) result;
                // userId and connection are both set before waiters are woken under userIdLock.
                PlaybackReporter.this.userId = user.getId();
                PlaybackReporter.this.connection = new Blues(PlaybackReporter.this.deezerConnect.getAccessToken(), PlaybackReporter.this.userId);
                synchronized (PlaybackReporter.this.userIdLock) {
                    PlaybackReporter.this.userIdLock.notifyAll();
                }
                new StringBuilder("Got user ID ").append(PlaybackReporter.this.userId);
            }
        }

        // A failed or unparsed user request is reported as a new ClassicRock event and the
        // connection is shut through agogoBells. userId stays -1, so threads already in
        // waitForUserId keep waiting.
        public final void onException(Exception exception, Object requestId) {
            PlaybackReporter.this.dispatchEvent(new com.garlemex.sdk.network.a.a.ClassicRock());
            PlaybackReporter.this.agogoBells();
        }

        public final void onUnparsedResult(String requestResponse, Object requestId) {
            PlaybackReporter.this.dispatchEvent(new com.garlemex.sdk.network.a.a.ClassicRock());
            PlaybackReporter.this.agogoBells();
        }
    };
    private final com.garlemex.sdk.network.a.Blues connectionListener = new com.garlemex.sdk.network.a.Blues() {
        public final void accordion(final com.garlemex.sdk.network.a.a.Blues event) {
            // Ids this client sent itself are ignored
            if (event instanceof Country) {
                final Country countEvent = (Country) event;
                final long uniqId = countEvent.accordion();
                if (PlaybackReporter.isNotRecent(uniqId)) {
                    PlaybackReporter.this.dispatchReconnect();
                }
            }
        }

        public final void accordion(final com.garlemex.sdk.network.a.a.ClassicRock event) {
            // After a deliberate close, a lost connection is not reported
            if (event.accordion() != com.garlemex.sdk.network.a.a.ClassicRock.Blues.CONNECTION_LOST || !PlaybackReporter.this.connectionLost) {
                PlaybackReporter.this.dispatchEvent(event);
            }
        }
    };

    public PlaybackReporter(final DeezerConnect deezerConnect) {
        this.deezerConnect = deezerConnect;
        final DeezerRequest userIdRequest = DeezerRequestFactory.requestCurrentUser();
        new AsyncDeezerTask(this.deezerConnect, this.userIdListener).execute(userIdRequest);
    }

    /**
     * Blocks the calling thread until userIdListener sets userId. An interrupt is swallowed and
     * the wait resumes, so this returns only once the id is known.
     */
    private void waitForUserId() {
        synchronized (this.userIdLock) {
            while (this.userId == -1L) {
                try {
                    this.userIdLock.wait();
                }
                catch (InterruptedException err) {
                }
            }
        }
    }

    /**
     * Uses the current time in milliseconds as the id and writes it into the next slot, wrapping
     * after five: with ringIndex 4, the id goes to slot 4 and ringIndex becomes 0. Two calls
     * within one millisecond yield equal ids.
     */
    private static long nextUniqueId() {
        synchronized (PlaybackReporter.recentLock) {
            PlaybackReporter.recentTimes[PlaybackReporter.ringIndex] = System.currentTimeMillis();
            final long uniqueId = PlaybackReporter.recentTimes[PlaybackReporter.ringIndex];
            PlaybackReporter.ringIndex = (PlaybackReporter.ringIndex + 1) % PlaybackReporter.recentTimes.length;
            return uniqueId;
        }
    }

    /**
     * Scans all five slots under the same lock and returns true when the id matches none of them.
     */
    private static boolean isNotRecent(final long uniqId) {
        boolean isNotRecent = true;
        synchronized (PlaybackReporter.recentLock) {
            final long[] recentTimes = PlaybackReporter.recentTimes;
            for (final long i : recentTimes) {
                if (i == uniqId) {
                    isNotRecent = false;
                }
            }
            return isNotRecent;
        }
    }

    /**
     * Sends one play report for songId on a background thread and returns at once. The message is
     * a JSON array of "send", Dance.accordion(userId), and an object whose VALUE holds the user
     * id, the unique id as a string, and the song id. Any exception, including JSON errors, is
     * dropped.
     */
    public final void accordion(final long songId) {
        final Thread thread = new Thread() {
            public final void run() {
                try {
                    PlaybackReporter.this.waitForUserId();

                    final long uniqueId = nextUniqueId();
                    final long userId = PlaybackReporter.this.userId;

                    final JSONObject value = new JSONObject();
                    value.accumulate("USER_ID", userId);
                    value.accumulate("UNIQID", String.valueOf(uniqueId));
                    value.accumulate("SNG_ID", songId);

                    final JSONObject jsonData = new JSONObject();
                    jsonData.accumulate("APP", "LIMITATION");
                    jsonData.accumulate("ACTION", "PLAY");
                    jsonData.accumulate("VALUE", value);

                    final JSONArray action = new JSONArray();
                    action.put("send");
                    action.put(Dance.accordion(userId));
                    action.put(jsonData);

                    final String jsonString = action.toString();
                    PlaybackReporter.this.connection.accordion(jsonString);
                }
                catch (Exception ignore) {
                }
            }
        };
        thread.start();
    }

    /**
     * Attaches connectionListener on a background thread once the user id is known, after a
     * further 250 ms pause. An interrupt only shortens that pause.
     */
    public final void accordion() {
        new Thread() {
            public final void run() {
                PlaybackReporter.this.waitForUserId();
                try {
                    Thread.sleep(250L);
                }
                catch (InterruptedException err) {
                }
                PlaybackReporter.this.connection.accordion(PlaybackReporter.this.connectionListener);
            }
        }.start();
    }

    /**
     * Marks the loss as intended before closing, so the resulting CONNECTION_LOST is not passed
     * on. The connection is left untouched if the user request never finished.
     */
    public final void agogoBells() {
        this.connectionLost = true;
        if (this.connection != null) {
            this.connection.accordion();
        }
    }

    /**
     * Null listeners are skipped; a listener added twice is kept twice and notified twice.
     */
    public final void accordion(final com.garlemex.sdk.network.a.Country listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Calls every registered listener in order, on whichever thread raised the event.
     */
    protected final void dispatchEvent(final com.garlemex.sdk.network.a.a.ClassicRock event) {
        for (final com.garlemex.sdk.network.a.Country listener : this.listeners) {
            listener.accordion(event);
        }
    }

    /**
     * Notifies every listener through its no-argument accordion, reached when connectionListener
     * sees an id outside the recent ring.
     */
    protected final void dispatchReconnect() {
        for (final com.garlemex.sdk.network.a.Country listener : this.listeners) {
            listener.accordion();
        }
    }
}
