// The replacement server's data: loaded at start from a JSON data file (stubs/server/data.json), kept in memory,
// read by every answer and changed by every write.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Store {
    public final JsonObject root = new JsonObject();
    private final File file;

    private Store(File file) { this.file = file; }

    public static Store load(File file) throws IOException {
        Store store = new Store(file);
        store.reload();
        return store;
    }

    /**
     * Forgets every write: the store is again what the data file holds, together with the files beside it named
     * data-*.json (one part each), whose lists are added to the same lists and whose maps to the same maps.
     */
    public synchronized void reload() throws IOException {
        for (String key : new java.util.ArrayList<>(root.keySet())) root.remove(key);
        java.util.List<File> files = new java.util.ArrayList<>();
        files.add(file);
        File[] parts = file.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith("data-") && name.endsWith(".json"));
        if (parts != null) { java.util.Arrays.sort(parts); files.addAll(java.util.Arrays.asList(parts)); }
        for (File f : files) {
            JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (java.util.Map.Entry<String, JsonElement> e : data.entrySet()) {
                JsonElement have = root.get(e.getKey());
                if (have != null && have.isJsonArray() && e.getValue().isJsonArray()) have.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                else if (have != null && have.isJsonObject() && e.getValue().isJsonObject())
                    for (java.util.Map.Entry<String, JsonElement> kv : e.getValue().getAsJsonObject().entrySet()) have.getAsJsonObject().add(kv.getKey(), kv.getValue());
                else root.add(e.getKey(), e.getValue());
            }
        }
    }

    public synchronized JsonArray list(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    /** The object of a list whose "id" is the given one, or null. */
    public synchronized JsonObject byId(String list, long id) {
        for (JsonElement e : list(list)) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** The user id that an access token belongs to (its current one, or the one a password change replaced), or 0. */
    public synchronized long userOfToken(String token) {
        if (token == null) return 0;
        for (JsonElement e : list("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (token.equals(a.get("access_token").getAsString()) || token.equals(Base.str(a, "previous_token"))) return a.get("user_id").getAsLong();
        }
        return 0;
    }

    /** The ids in a per-user list such as friends.<id> (an object of arrays keyed by user id). */
    public synchronized JsonArray ids(String name, long owner) {
        if (!root.has(name)) root.add(name, new JsonObject());
        JsonObject map = root.getAsJsonObject(name);
        if (!map.has(String.valueOf(owner))) map.add(String.valueOf(owner), new JsonArray());
        return map.getAsJsonArray(String.valueOf(owner));
    }

    public synchronized long nextId(String list) {
        long max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    public static boolean contains(JsonArray ids, long id) {
        for (JsonElement e : ids) if (e.getAsLong() == id) return true;
        return false;
    }

    public static long now() { return System.currentTimeMillis() / 1000; }
}
