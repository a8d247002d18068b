/*
 * Runs one DeezerRequest as an AsyncTask: doInBackground builds the query from the request's
 * params plus the token, sends it over HttpURLConnection and parses the JSON answer, and
 * onPostExecute calls exactly one of the listener's three methods on the main thread. The result
 * travels as a three-slot array of parsed value, raw body and exception, and the order of checks
 * in onPostExecute decides which slot wins. Only the first request passed to execute is used.
 */
package com.garlemex.sdk.network.request;

import android.os.AsyncTask;

import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Sends one request in the background, with the session's token when there is one, parses the JSON
 * answer into the models and hands it to the listener on the main thread.
 */
public class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, Object[]> {

    private static final String API_URL = "https://api.garlemex.com/";
    /**
     * 25 seconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 25000;

    private final DeezerConnect deezerConnect;
    private final JsonRequestListener listener;

    public AsyncDeezerTask(DeezerConnect deezerConnect, JsonRequestListener listener) {
        this.deezerConnect = deezerConnect;
        this.listener = listener;
    }

    /**
     * Returns {model or list, raw answer, exception}.
     */
    @Override
    protected Object[] doInBackground(DeezerRequest... requests) {
        DeezerRequest request = requests[0];
        String response = null;
        try {
            // response is set before parsing, so a parse failure still hands back the raw body in
            // slot 1; a network failure leaves it null.
            response = send(request);
            return new Object[]{parse(response, request.type), response, null};
        } catch (Exception e) {
            return new Object[]{null, response, e};
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        // An exception wins over a result; a null model, from an unknown type or a non-object
        // answer, falls through to onUnparsedResult with the raw body.
        if (result[2] != null)
            listener.onException((Exception) result[2], null);
        else if (result[0] != null)
            listener.onResult(result[0], null);
        else
            listener.onUnparsedResult((String) result[1], null);
    }

    private String send(DeezerRequest request) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : request.params.entrySet())
            appendParam(query, param.getKey(), param.getValue());
        // The token goes after the request's own params, and only while one is set.
        if (deezerConnect.getAccessToken() != null)
            appendParam(query, "access_token", deezerConnect.getAccessToken());

        boolean post = "POST".equals(request.method);
        String address = API_URL + request.path;
        // Other methods carry the query in the URL while POST sends it as a form body; e.g. params
        // {q: "a b"} append "?q=a+b" to the path.
        if (!post && query.length() > 0)
            address += "?" + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // Status 400 and above reads the error stream, so the service's JSON error body still
            // reaches parse; a null stream is allowed for below and gives an empty body.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while (in != null && (read = in.read(buffer)) != -1)
                body.write(buffer, 0, read);
            if (in != null)
                in.close();
            // An empty body then fails in parse, since JSONTokener finds no value and throws.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void appendParam(StringBuilder query, String name, String value) throws Exception {
        if (query.length() > 0)
            query.append('&');
        // Name and value are URL-encoded as UTF-8; a null value throws, which doInBackground
        // reports through onException.
        query.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * {"error":{...}} throws; {"data":[...]} gives an ArrayList of models; an object of a known type
     * gives that model; anything else (true, {"id":1}) gives null, the unparsed case.
     */
    private static Object parse(String response, String type) throws JSONException, DeezerError {
        Object json = new JSONTokener(response).nextValue();
        // Arrays, booleans, numbers and strings give null and are reported as unparsed.
        if (!(json instanceof JSONObject))
            return null;
        JSONObject object = (JSONObject) json;
        if (object.has("error")) {
            JSONObject error = object.optJSONObject("error");
            // The error is either an object with a message or a plain value; e.g. {"error":"bad"}
            // throws DeezerError with "bad".
            throw new DeezerError(error == null ? object.optString("error") : error.optString("message"));
        }
        JSONArray data = object.optJSONArray("data");
        if (data != null) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                Object item = model(data.getJSONObject(i), type);
                // One item of unknown type makes the whole list unparsed rather than returning
                // part of it; a non-object item throws JSONException.
                if (item == null)
                    return null;
                list.add(item);
            }
            return list;
        }
        return model(object, type);
    }

    private static Object model(JSONObject json, String type) {
        // An item's own type field wins over the request's type; e.g. {"type":"radio"} under a
        // track request gives a Radio.
        switch (json.optString("type", type == null ? "" : type)) {
            case "track": return new Track(json);
            case "user": return new User(json);
            case "playlist": return new Playlist(json);
            case "radio": return new Radio(json);
            case "genre": return new Genre(json);
            default: return null;
        }
    }
}
