// The VK methods of writing and sharing: wall.post/edit, wall photo and document uploads, places, the share
// sheet's execute.repost_* procedures, the photo viewer's calls; and Google's geocoding (answered from the store's
// places) and static map images (a plain image).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.VkApi.Call;
import stubserver.VkApi.Failure;

class Posting {
    static final String GOOGLE_HOST = "maps.googleapis.com";
    private static final int[] RADIUS = {0, 300, 2400, 18000, 150000};

    static void register(Map<String, VkApi.Method> m) {
        m.put("wall.post", c -> {
            long owner = c.owner("owner_id");
            boolean fromGroup = c.integer("from_group", 0) == 1;
            // A user's wall accepts posts only from its owner or the owner's friends here, whereas
            // VK decides this by the owner's privacy settings.
            if (owner < 0 ? fromGroup && !Wall.canManage(c, owner) || !fromGroup && !member(c, owner)
                    : owner != c.userId && !Store.contains(c.store.ids("friends", c.userId), owner))
                throw new Failure(214, "Access to adding post denied");
            JsonObject p = new JsonObject();
            p.addProperty("id", c.store.nextId("posts"));
            p.addProperty("owner_id", owner);
            p.addProperty("from_id", owner < 0 && fromGroup ? owner : c.userId);
            p.addProperty("date", Store.now());
            fill(c, p);
            c.store.list("posts").add(p);
            JsonObject out = new JsonObject();
            out.add("post_id", p.get("id"));
            return out;
        });
        m.put("wall.edit", c -> {
            JsonObject p = Wall.post(c, c.owner("owner_id"), Wall.itemId(c, "post_id"));
            long from = Wall.from(p);
            if (from != c.userId && !(from < 0 && Wall.canManage(c, from))) throw new Failure(15, "Access denied");
            fill(c, p);
            JsonObject out = new JsonObject();
            out.add("post_id", p.get("id"));
            return out;
        });
        m.put("execute.repost_walls", c -> {
            JsonArray ids = new JsonArray();
            for (String g : (c.str("group_ids", "") + " ").split(","))
                ids.add(repost(c, g.trim().isEmpty() ? c.userId : -Math.abs(Long.parseLong(g.trim())), c.str("object", ""), c.str("message", "")).get("id"));
            JsonObject out = new JsonObject();
            out.addProperty("success", 1);
            out.add("items", ids);
            return out;
        });
        m.put("execute.repost_users", c -> {
            String[] users = c.str("user_ids", "").split(","), types = (c.str("id_chats", "") + " ").split(",");
            JsonArray ids = new JsonArray();
            for (int i = 0; i < users.length; i++) {
                if (users[i].trim().isEmpty()) continue;
                long id = Long.parseLong(users[i].trim());
                long peer = i < types.length && types[i].trim().equals("1") ? 2000000000L + id : id;
                if (peer < 2000000000L) Base.user(c.store, peer);
                JsonObject msg = new JsonObject();
                msg.addProperty("id", c.store.nextId("messages"));
                msg.addProperty("from", c.userId);
                msg.addProperty("to", peer);
                msg.addProperty("date", Store.now());
                msg.addProperty("read_state", 0);
                msg.addProperty("text", c.str("message", ""));
                msg.add("attachments", Wall.refs(c.str("attachment", "")));
                c.store.list("messages").add(msg);
                ids.add(msg.get("id"));
            }
            return ids;
        });

        m.put("photos.getWallUploadServer", c -> upload(c, "wall_photo"));
        m.put("docs.getUploadServer", c -> upload(c, "doc"));
        m.put("photos.saveWallPhoto", c -> {
            JsonObject up = Uploads.upload(c, "photo");
            long group = Math.abs(c.integer("group_id", 0));
            JsonObject ph = new JsonObject();
            ph.addProperty("id", c.store.nextId("photos"));
            ph.addProperty("owner_id", group == 0 ? c.userId : -group);
            ph.addProperty("album_id", -7);
            ph.addProperty("date", Store.now());
            ph.addProperty("text", c.str("caption", ""));
            ph.add("url", up.get("url"));
            ph.add("likes", new JsonArray());
            c.store.list("photos").add(ph);
            JsonArray out = new JsonArray();
            out.add(Wall.renderPhoto(c, ph));
            return out;
        });
        m.put("photos.copy", c -> {
            JsonObject ph = Wall.find(c, "photos", c.owner("owner_id"), Wall.itemId(c, "photo_id")).deepCopy();
            ph.addProperty("id", c.store.nextId("photos"));
            ph.addProperty("owner_id", c.userId);
            ph.addProperty("album_id", -15);
            ph.addProperty("date", Store.now());
            ph.add("likes", new JsonArray());
            ph.remove("reposts");
            c.store.list("photos").add(ph);
            return ph.get("id");
        });
        m.put("photos.delete", c -> {
            JsonObject ph = Wall.find(c, "photos", c.owner("owner_id"), Wall.itemId(c, "photo_id"));
            if (!Wall.canManage(c, ph.get("owner_id").getAsLong())) throw new Failure(15, "Access denied");
            c.store.list("photos").remove(ph);
            return VkApi.num(1);
        });
        m.put("execute.photos_getById_owner_info", c -> {
            JsonArray photos = new JsonArray();
            Set<Long> owners = new LinkedHashSet<>();
            for (String ref : c.str("photos", "").split(",")) {
                if (ref.trim().isEmpty()) continue;
                String[] parts = ref.trim().split("_");
                JsonObject ph = Wall.find(c.store, "photos", Long.parseLong(parts[0]), Long.parseLong(parts[1]));
                if (ph == null) continue;
                photos.add(Wall.renderPhoto(c, ph));
                owners.add(ph.get("owner_id").getAsLong());
            }
            JsonArray user = Base.profiles(c, owners);
            user.addAll(Base.groups(c, owners));
            JsonObject out = new JsonObject();
            out.add("photos", photos);
            out.add("user", user);
            return out;
        });

        m.put("places.search", c -> {
            double lat = Double.parseDouble(c.str("latitude", "0")), lng = Double.parseDouble(c.str("longitude", "0"));
            int radius = RADIUS[Math.max(1, Math.min(4, c.integer("radius", 1)))];
            String q = c.str("q", "").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : Wall.objects(c.store.list("places"))) {
                int d = distance(lat, lng, p);
                if (d > radius || !q.isEmpty() && !Base.str(p, "title").toLowerCase().contains(q)) continue;
                JsonObject out = p.deepCopy();
                out.addProperty("distance", d);
                found.add(out);
            }
            found.sort(Comparator.comparingInt(p -> p.get("distance").getAsInt()));
            JsonArray items = new JsonArray();
            for (JsonObject p : page(c, found)) items.add(p);
            return Wall.counted(found.size(), items);
        });
        m.put("places.add", c -> {
            String title = c.str("title", "");
            if (title.isEmpty()) throw new Failure(100, "One of the parameters specified was missing or invalid: title");
            JsonObject p = new JsonObject();
            p.addProperty("id", c.store.nextId("places"));
            p.addProperty("title", title);
            p.addProperty("address", c.str("address", title));
            p.addProperty("latitude", Double.parseDouble(c.str("latitude", "0")));
            p.addProperty("longitude", Double.parseDouble(c.str("longitude", "0")));
            p.addProperty("owner_id", c.userId);
            c.store.list("places").add(p);
            JsonObject out = new JsonObject();
            out.add("id", p.get("id"));
            return out;
        });
    }

    /** Google's host: /maps/api/geocode/json?latlng=... answers the nearest stored places' addresses; a static map is a plain image. */
    static void google(Store store, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/maps/api/staticmap")) {
            // The image is generated from a hash of the raw query instead of being drawn as a map,
            // as Google's Static Maps API would draw it.
            StubServer.send(ex, 200, "image/png", FileHost.png(String.valueOf(ex.getRequestURI().getRawQuery()).hashCode() & 0xffffff));
            return;
        }
        if (!path.startsWith("/maps/api/geocode/json")) {
            // Any other path on this host gets an empty 404 here, while Google's real host serves
            // many more APIs.
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String latlng = "";
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
            if (pair.startsWith("latlng=")) latlng = URLDecoder.decode(pair.substring(7), "UTF-8");
        String[] ll = latlng.split(",");
        JsonArray results = new JsonArray();
        // A missing or malformed latlng gives ZERO_RESULTS here, where Google answers such a
        // request with the INVALID_REQUEST status.
        if (ll.length == 2) {
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            List<JsonObject> places;
            synchronized (store) { places = Wall.objects(store.list("places")); }
            // Reverse geocoding answers only from stored places that have an address and lie
            // within 300 metres, nearest first, instead of from Google's own map data; every
            // result is typed street_address whatever the place is.
            places.removeIf(p -> Base.str(p, "address").isEmpty() || distance(lat, lng, p) > RADIUS[1]);
            places.sort(Comparator.comparingInt(p -> distance(lat, lng, p)));
            for (JsonObject p : places) {
                JsonObject r = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
                r.addProperty("formatted_address", Base.str(p, "address"));
                JsonArray types = new JsonArray();
                types.add("street_address");
                r.add("types", types);
                location.add("lat", p.get("latitude"));
                location.add("lng", p.get("longitude"));
                geometry.add("location", location);
                r.add("geometry", geometry);
                results.add(r);
            }
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        StubServer.send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject upload(Call c, String kind) {
        long group = Math.abs(c.integer("group_id", 0));
        JsonObject out = Uploads.uploadUrl(kind, group == 0 ? c.userId : -group);
        out.addProperty("album_id", -7);
        out.addProperty("user_id", c.userId);
        return out;
    }

    /** The text, attachments and place of a written or edited post. */
    private static void fill(Call c, JsonObject p) {
        String message = c.str("message", "");
        JsonArray attachments = Wall.refs(c.str("attachments", ""));
        if (message.isEmpty() && attachments.size() == 0) throw new Failure(100, "One of the parameters specified was missing or invalid: message is empty");
        p.addProperty("text", message);
        p.add("attachments", attachments);
        if (c.params.containsKey("lat") && c.params.containsKey("long")) {
            JsonObject geo = new JsonObject();
            geo.addProperty("type", "point");
            geo.addProperty("coordinates", c.str("lat", "0") + " " + c.str("long", "0"));
            JsonObject place = c.store.byId("places", c.integer("place_id", 0));
            if (place != null) geo.add("place", place.deepCopy());
            p.add("geo", geo);
        } else p.remove("geo");
    }

    /** A copy of a post (or a post carrying a photo, video or document) on a wall the caller may write to. */
    private static JsonObject repost(Call c, long owner, String object, String message) {
        if (!Wall.canManage(c, owner)) throw new Failure(15, "Access denied");
        JsonArray ref = Wall.refs(object);
        JsonObject a = ref.size() == 1 ? ref.get(0).getAsJsonObject() : new JsonObject();
        String type = a.has("type") ? a.get("type").getAsString() : "";
        JsonObject body = a.has(type) ? a.getAsJsonObject(type) : new JsonObject();
        if (!body.has("id")) throw new Failure(100, "One of the parameters specified was missing or invalid: object");
        long srcOwner = body.get("owner_id").getAsLong(), srcId = body.get("id").getAsLong();
        JsonObject source = type.equals("doc") ? Wall.find(c, "docs", srcOwner, srcId) : Wall.item(c, type, srcOwner, srcId);
        JsonObject p = new JsonObject();
        p.addProperty("id", c.store.nextId("posts"));
        p.addProperty("owner_id", owner);
        p.addProperty("from_id", owner);
        p.addProperty("date", Store.now());
        p.addProperty("text", message);
        if (type.equals("wall") || type.equals("post")) {
            JsonObject copy = new JsonObject();
            copy.addProperty("owner_id", srcOwner);
            copy.addProperty("id", srcId);
            p.add("copy_of", copy);
        } else p.add("attachments", ref);
        Wall.set(Wall.arr(source, "reposts"), owner, true);
        c.store.list("posts").add(p);
        return p;
    }

    private static boolean member(Call c, long owner) {
        JsonObject g = c.store.byId("groups", -owner);
        if (g == null) throw new Failure(100, "One of the parameters specified was missing or invalid: owner_id");
        return g.has("members") && Store.contains(g.getAsJsonArray("members"), c.userId) || Wall.canManage(c, owner);
    }

    private static List<JsonObject> page(Call c, List<JsonObject> all) {
        int offset = c.integer("offset", 0);
        return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + c.integer("count", 20)));
    }

    /** Metres between a position and a stored place. */
    static int distance(double lat, double lng, JsonObject p) {
        double la = Math.toRadians(p.get("latitude").getAsDouble()), lo = Math.toRadians(p.get("longitude").getAsDouble());
        double dLat = la - Math.toRadians(lat), dLng = lo - Math.toRadians(lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.asin(Math.sqrt(h)));
    }
}
