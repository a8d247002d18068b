// The VK API's stand-in: POST or GET https://api.vk.com/method/<name>. Answers {"response": ...} computed from the
// Store, or {"error": {"error_code", "error_msg", "request_params"}}. An unknown access_token answers error 5, and
// a method that the store's "errors" names fails once with the code given there.
// An empty owner_id means the current user; an empty-named parameter is ignored; ids may end in a comma.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VkApi {
    /** One API method: answers the response element, or throws Failure. */
    public interface Method { JsonElement call(Call c); }

    public static class Failure extends RuntimeException {
        final int code;
        public Failure(int code, String msg) { super(msg); this.code = code; }
    }

    /** One call: its parameters, the caller's user id, and the store. */
    public static class Call {
        public final Map<String, String> params;
        public final long userId;
        public final Store store;

        Call(Map<String, String> params, long userId, Store store) { this.params = params; this.userId = userId; this.store = store; }

        public String str(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int integer(String name, int def) { return Integer.parseInt(str(name, String.valueOf(def)).trim()); }

        /** owner_id (or the given name); empty means the current user. */
        public long owner(String name) { return Long.parseLong(str(name, String.valueOf(userId)).trim()); }

        /** A comma list of ids; a trailing comma is allowed. */
        public List<Long> ids(String name) {
            List<Long> out = new ArrayList<>();
            for (String s : str(name, "").split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
            return out;
        }

        public Set<String> fields() {
            return new HashSet<>(Arrays.asList(str("fields", "").replace(" ", "").split(",")));
        }
    }

    final Store store;
    final Map<String, Method> methods = new HashMap<>();

    VkApi(Store store) {
        this.store = store;
        Base.register(methods);
        Uploads.register(methods);
        Wall.register(methods);
        People.register(methods);
        Messages.register(methods);
        Media.register(methods);
        Posting.register(methods);
        Account.register(methods);
    }

    void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/method/".length());
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        JsonObject answer = new JsonObject();
        try {
            long user = store.userOfToken(params.get("access_token"));
            // the server's time is open to callers without a token (the app asks it before signing in)
            if (user == 0 && !(name.equals("utils.getServerTime") && !params.containsKey("access_token")))
                throw new Failure(5, "User authorization failed: invalid access_token.");
            // a method named in the store's "errors" (method: code) fails once with that code, as the real server's limits do
            synchronized (store) {
                JsonObject errors = store.root.getAsJsonObject("errors");
                if (errors != null && errors.has(name))
                    throw new Failure(errors.remove(name).getAsInt(), "Too many requests per second or internal server error");
            }
            Method m = methods.get(name);
            if (m == null) throw new Failure(3, "Unknown method passed: " + name);
            JsonElement response;
            synchronized (store) { response = m.call(new Call(params, user, store)); }
            answer.add("response", response);
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", f.code);
            error.addProperty("error_msg", f.getMessage());
            JsonArray req = new JsonArray();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getKey().equals("access_token")) continue;
                JsonObject kv = new JsonObject();
                kv.addProperty("key", p.getKey());
                kv.addProperty("value", p.getValue());
                req.add(kv);
            }
            error.add("request_params", req);
            answer.add("error", error);
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (k.isEmpty()) continue;
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static JsonPrimitive num(long n) { return new JsonPrimitive(n); }
}
