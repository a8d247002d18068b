// The music service's stand-in: its REST API at https://api.garlemex.com/ (the SDK's calls and the app's own
// like/unlike calls) answered from the store's music_* lists, and the track previews at
// https://cdns-preview.garlemex.com/preview/<id>.wav, a silent WAV as long as the track. Lists answer
// {"data":[...],"total":n}, each item with its "type"; errors {"error":{"type","message","code"}}; writes true.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Requests for the preview host get a generated WAV, and all others have the query string and the
 * form body parsed into one map, where a body key replaces the same query key. Routing runs while
 * holding the store's lock and uses the method plus the path with every digit run turned into N,
 * so "GET track/N" serves any track id, while the raw path parts still supply the number. The
 * user/me paths and every non-GET call first resolve access_token against music_users. A failure
 * still goes out as status 200, with the error object as the body. Rendered items are deep copies
 * with a type and image links added, so stored data gains none of these fields. A playlist marked
 * loved lists its creator's liked tracks in place of its own list.
 */
class Music {
    static final String PREVIEW_HOST = "cdns-preview.garlemex.com";
    private static final String IMAGES = "https://e-cdns-images.garlemex.com/images/";
    private static final int RATE = 2000;

    private final Store store;

    Music(Store store) { this.store = store; }

    static class Failure extends RuntimeException {
        final String type;
        final int code;
        Failure(String type, int code, String msg) { super(msg); this.type = type; this.code = code; }
    }

    void handle(String host, HttpExchange ex) throws IOException {
        if (host.equals(PREVIEW_HOST)) { preview(ex); return; }
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        JsonElement answer;
        try {
            synchronized (store) { answer = call(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(1).split("/"), params); }
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("type", f.type);
            error.addProperty("message", f.getMessage());
            error.addProperty("code", f.code);
            JsonObject out = new JsonObject();
            out.add("error", error);
            answer = out;
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement call(String method, String[] p, Map<String, String> params) {
        String path = String.join("/", p);
        JsonObject me = path.startsWith("user/me") || !method.equals("GET") ? me(params.get("access_token")) : null;
        switch (method + " " + path.replaceAll("\\d+", "N")) {
            case "GET user/me": return renderUser(me);
            case "GET user/me/tracks": return tracks(me.getAsJsonArray("tracks"));
            case "POST user/me/tracks": {
                long id = trackId(params.get("track_id"));
                if (!Store.contains(me.getAsJsonArray("tracks"), id)) me.getAsJsonArray("tracks").add(id);
                return new JsonPrimitive(true);
            }
            case "DELETE user/me/tracks": {
                long id = Long.parseLong(params.getOrDefault("track_id", "0"));
                if (!remove(me.getAsJsonArray("tracks"), id)) throw new Failure("DataException", 800, "no data");
                return new JsonPrimitive(true);
            }
            case "GET user/me/flow": return tracks(me.getAsJsonArray("flow"));
            case "GET user/me/playlists": {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.list("music_playlists"))
                    if (e.getAsJsonObject().get("creator").getAsLong() == me.get("id").getAsLong()) out.add(renderPlaylist(e.getAsJsonObject()));
                return data(out);
            }
            case "POST user/me/playlists": {
                String title = params.get("title");
                if (title == null || title.trim().isEmpty()) throw new Failure("ParameterException", 500, "Wrong parameter: title");
                JsonObject pl = new JsonObject();
                long id = store.nextId("music_playlists");
                pl.addProperty("id", id);
                pl.addProperty("title", title);
                pl.addProperty("creator", me.get("id").getAsLong());
                pl.add("tracks", new JsonArray());
                store.list("music_playlists").add(pl);
                JsonObject out = new JsonObject();
                out.addProperty("id", id);
                return out;
            }
            case "DELETE user/me/playlists": {
                JsonObject pl = own(me, Long.parseLong(params.getOrDefault("playlist_id", "0")));
                store.list("music_playlists").remove(pl);
                return new JsonPrimitive(true);
            }
            case "GET genre": {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.list("music_genres")) out.add(render(e.getAsJsonObject(), "genre", "genre"));
                return data(out);
            }
            case "GET genre/N/radios": {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.list("music_radios"))
                    if (e.getAsJsonObject().get("genre").getAsLong() == Long.parseLong(p[1])) out.add(renderRadio(e.getAsJsonObject()));
                return data(out);
            }
            case "GET radio/top": {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.list("music_radios"))
                    if (e.getAsJsonObject().has("top") && e.getAsJsonObject().get("top").getAsBoolean()) out.add(renderRadio(e.getAsJsonObject()));
                return data(out);
            }
            case "GET radio/N/tracks": return tracks(find("music_radios", p[1]).getAsJsonArray("tracks"));
            case "GET track/N": return renderTrack(find("music_tracks", p[1]));
            case "GET playlist/N/tracks": {
                JsonObject pl = find("music_playlists", p[1]);
                if (pl.has("loved") && pl.get("loved").getAsBoolean())
                    return tracks(store.byId("music_users", pl.get("creator").getAsLong()).getAsJsonArray("tracks"));
                return tracks(pl.getAsJsonArray("tracks"));
            }
            case "POST playlist/N/tracks": {
                JsonArray tracks = own(me, Long.parseLong(p[1])).getAsJsonArray("tracks");
                for (long id : songs(params)) if (!Store.contains(tracks, trackId(String.valueOf(id)))) tracks.add(id);
                return new JsonPrimitive(true);
            }
            case "DELETE playlist/N/tracks": {
                JsonArray tracks = own(me, Long.parseLong(p[1])).getAsJsonArray("tracks");
                for (long id : songs(params)) remove(tracks, id);
                return new JsonPrimitive(true);
            }
            case "GET search/track": {
                String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                JsonArray out = new JsonArray();
                for (JsonElement e : store.list("music_tracks")) {
                    JsonObject t = e.getAsJsonObject();
                    String text = (t.getAsJsonObject("artist").get("name").getAsString() + " " + t.get("title").getAsString()).toLowerCase(Locale.ROOT);
                    boolean all = !words[0].isEmpty();
                    for (String w : words) all &= text.contains(w);
                    if (all) out.add(renderTrack(t));
                }
                return data(out);
            }
            default: throw new Failure("DataException", 800, "no data");
        }
    }

    /** The account of a token; the current-user paths and every write need one. */
    private JsonObject me(String token) {
        if (token == null || token.isEmpty())
            throw new Failure("OAuthException", 200, "An active access token must be used to query information about the current user");
        for (JsonElement e : store.list("music_users"))
            if (token.equals(e.getAsJsonObject().get("access_token").getAsString())) return e.getAsJsonObject();
        throw new Failure("OAuthException", 300, "Invalid OAuth access token.");
    }

    private JsonObject find(String list, String id) {
        JsonObject o = store.byId(list, Long.parseLong(id));
        if (o == null) throw new Failure("DataException", 800, "no data");
        return o;
    }

    /** A playlist of the caller's own; the loved-tracks list takes no edits through these calls. */
    private JsonObject own(JsonObject me, long id) {
        JsonObject pl = find("music_playlists", String.valueOf(id));
        if (pl.get("creator").getAsLong() != me.get("id").getAsLong() || pl.has("loved"))
            throw new Failure("OAuthException", 200, "Permission denied");
        return pl;
    }

    private long trackId(String id) {
        return find("music_tracks", id == null ? "0" : id.trim()).get("id").getAsLong();
    }

    private static List<Long> songs(Map<String, String> params) {
        List<Long> out = new ArrayList<>();
        for (String s : params.getOrDefault("songs", "").split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        if (out.isEmpty()) throw new Failure("ParameterException", 500, "Wrong parameter: songs");
        return out;
    }

    private static boolean remove(JsonArray ids, long id) {
        for (int i = 0; i < ids.size(); i++) if (ids.get(i).getAsLong() == id) { ids.remove(i); return true; }
        return false;
    }

    private JsonObject tracks(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject t = store.byId("music_tracks", id.getAsLong());
            if (t != null) out.add(renderTrack(t));
        }
        return data(out);
    }

    private static JsonObject data(JsonArray items) {
        JsonObject out = new JsonObject();
        out.add("data", items);
        out.addProperty("total", items.size());
        return out;
    }

    private static JsonObject render(JsonObject o, String type, String picture) {
        JsonObject out = o.deepCopy();
        out.addProperty("type", type);
        out.addProperty("picture_big", IMAGES + picture + "/" + o.get("id").getAsLong() + "/500x500.jpg");
        out.addProperty("picture", IMAGES + picture + "/" + o.get("id").getAsLong() + "/120x120.jpg");
        return out;
    }

    private static JsonObject renderUser(JsonObject u) {
        JsonObject out = render(u, "user", "user");
        out.remove("access_token");
        out.remove("tracks");
        out.remove("flow");
        return out;
    }

    private static JsonObject renderRadio(JsonObject r) {
        JsonObject out = render(r, "radio", "radio");
        out.remove("tracks");
        out.remove("top");
        return out;
    }

    private JsonObject renderPlaylist(JsonObject pl) {
        JsonObject out = render(pl, "playlist", "playlist");
        out.remove("tracks");
        JsonObject creator = store.byId("music_users", pl.get("creator").getAsLong());
        JsonObject c = new JsonObject();
        c.addProperty("id", creator.get("id").getAsLong());
        c.addProperty("name", creator.get("name").getAsString());
        c.addProperty("type", "user");
        out.add("creator", c);
        out.addProperty("nb_tracks", pl.has("loved") ? creator.getAsJsonArray("tracks").size() : pl.getAsJsonArray("tracks").size());
        return out;
    }

    private static JsonObject renderTrack(JsonObject t) {
        JsonObject out = t.deepCopy();
        long id = t.get("id").getAsLong();
        out.addProperty("type", "track");
        out.addProperty("preview", "https://" + PREVIEW_HOST + "/preview/" + id + ".wav");
        out.getAsJsonObject("artist").addProperty("type", "artist");
        JsonObject album = out.getAsJsonObject("album");
        album.addProperty("type", "album");
        album.addProperty("cover_big", IMAGES + "cover/" + album.get("id").getAsLong() + "/500x500.jpg");
        return out;
    }

    /** A silent 8-bit mono WAV as long as the stored track, or 404 for a track the store lacks. */
    private void preview(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/preview/", "").replaceFirst("\\.wav$", "");
        JsonObject t = name.matches("\\d+") ? store.byId("music_tracks", Long.parseLong(name)) : null;
        if (t == null) { StubServer.send(ex, 404, "text/plain", new byte[0]); return; }
        int size = t.get("duration").getAsInt() * RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + size);
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + size);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16);
        out.write(new byte[]{1, 0, 1, 0});
        le(out, RATE);
        le(out, RATE);
        out.write(new byte[]{1, 0, 8, 0});
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        le(out, size);
        byte[] silence = new byte[size];
        java.util.Arrays.fill(silence, (byte) 0x80);
        out.write(silence);
        StubServer.send(ex, 200, "audio/wav", out.toByteArray());
    }

    private static void le(ByteArrayOutputStream out, int v) {
        out.write(v); out.write(v >> 8); out.write(v >> 16); out.write(v >> 24);
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.isEmpty()) into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
