/*
 * Opens an OkHttp WebSocket whose query carries the token and user id, subscribes to the user's
 * channel, and passes each text message, parsed into an event, to the listener set through
 * accordion. A close or failure of the socket sends a CONNECTION_LOST event instead. The listener
 * field is volatile because the socket callbacks run off the caller's thread; anything arriving
 * before a listener is set is dropped.
 */
package com.garlemex.sdk.network.a.b;

import com.garlemex.sdk.network.a.Dance;
import com.garlemex.sdk.network.a.a.ClassicRock;
import com.garlemex.sdk.network.a.a.Country;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live connection of one user to the service's messaging endpoint: sends JSON messages and
 * hands the received ones, and its loss, to the listener.
 */
public class Blues {

    private static final String MESSAGING_URL = "wss://api.garlemex.com/messaging";

    private final WebSocket socket;
    private volatile com.garlemex.sdk.network.a.Blues listener;

    public Blues(String accessToken, long userId) {
        Request request = new Request.Builder()
                .url(MESSAGING_URL + "?access_token=" + accessToken + "&user_id=" + userId)
                .build();
        socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (listener != null)
                    listener.accordion(parse(text));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                lost();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                lost();
            }
        });
        // The subscribe message is queued at once, and OkHttp sends queued messages once the
        // socket is open.
        socket.send(new JSONArray().put("sub").put(Dance.accordion(userId)).toString());
    }

    private void lost() {
        if (listener != null)
            listener.accordion(new ClassicRock(ClassicRock.Blues.CONNECTION_LOST));
    }

    /**
     * A play message (["msg", channel, {"ACTION":"PLAY","VALUE":{"UNIQID":...}}]) gives a Country.
     */
    private static com.garlemex.sdk.network.a.a.Blues parse(String text) {
        try {
            JSONArray message = new JSONArray(text);
            // The payload is the array's last element; a non-object there leaves data null.
            JSONObject data = message.optJSONObject(message.length() - 1);
            if (data != null && "PLAY".equals(data.optString("ACTION")))
                return new Country(Long.parseLong(data.getJSONObject("VALUE").getString("UNIQID")));
        } catch (Exception ignore) {
        }
        // Any other message, or a malformed one such as a non-numeric UNIQID, becomes a plain
        // message event.
        return new com.garlemex.sdk.network.a.a.Blues();
    }

    public void accordion(String json) {
        // OkHttp's send returns false once the socket is closing or closed, so sending then throws
        // here.
        if (!socket.send(json))
            throw new IllegalStateException("The connection is closed");
    }

    public void accordion(com.garlemex.sdk.network.a.Blues listener) {
        this.listener = listener;
    }

    public void accordion() {
        socket.close(1000, null);
    }
}
