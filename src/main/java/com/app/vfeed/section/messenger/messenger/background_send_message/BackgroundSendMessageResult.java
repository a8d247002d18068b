/*
 * Listener for a background send: onResult gets an id; onError gets none.
 */
package com.app.vfeed.section.messenger.messenger.background_send_message;

public interface BackgroundSendMessageResult {
    void onResult(String startMessageId);
    void onError();
}
