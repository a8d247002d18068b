// The start path's VK methods (server time, users, counters, device, offline, news feed) and the renderers of
// users, communities and posts that other methods share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.VkApi.Call;

public class Base {
    static final String IMG = "https://pp.userapi.com/";

    static void register(Map<String, VkApi.Method> m) {
        m.put("utils.getServerTime", c -> VkApi.num(Store.now()));
        m.put("stats.trackVisitor", c -> VkApi.num(1));
        m.put("account.setOffline", c -> { user(c.store, c.userId).addProperty("online", 0); return VkApi.num(1); });
        m.put("account.registerDevice", c -> {
            JsonObject device = new JsonObject();
            device.addProperty("device_id", c.str("device_id", ""));
            device.addProperty("token", c.str("token", ""));
            c.store.ids("devices", c.userId).add(device);
            return VkApi.num(1);
        });
        m.put("users.get", c -> {
            JsonArray out = new JsonArray();
            List<String> ids = new ArrayList<>();
            for (String s : c.str("user_ids", c.str("user_id", String.valueOf(c.userId))).split(","))
                if (!s.trim().isEmpty()) ids.add(s.trim());
            for (String id : ids) {
                JsonObject u = userByIdOrName(c.store, id);
                if (u != null) out.add(renderUser(c, u, c.fields()));
            }
            return out;
        });
        // Every counter is written here, zeros included, whereas VK returns only the counters that
        // are not zero.
        m.put("account.getCounters", c -> {
            JsonObject out = new JsonObject();
            int messages = 0;
            for (JsonElement e : c.store.list("messages")) {
                JsonObject msg = e.getAsJsonObject();
                if (msg.get("to").getAsLong() == c.userId && msg.get("read_state").getAsInt() == 0) messages++;
            }
            put(out, "messages", messages);
            put(out, "friends", c.store.ids("friend_requests", c.userId).size());
            put(out, "groups", c.store.ids("group_invites", c.userId).size());
            put(out, "notifications", c.store.ids("notifications", c.userId).size());
            return out;
        });
        m.put("newsfeed.get", c -> {
            Set<Long> sources = new LinkedHashSet<>();
            String ids = c.str("source_ids", "");
            if (ids.isEmpty() || ids.equals("groups")) {
                if (ids.isEmpty()) for (JsonElement f : c.store.ids("friends", c.userId)) sources.add(f.getAsLong());
                for (JsonElement g : c.store.ids("user_groups", c.userId)) sources.add(-g.getAsLong());
            } else {
                for (String s : ids.split(",")) if (!s.trim().isEmpty()) sources.add(Long.parseLong(s.trim()));
            }
            Set<Long> banned = new LinkedHashSet<>();
            for (JsonElement b : c.store.ids("newsfeed_banned", c.userId)) banned.add(b.getAsLong());
            List<JsonObject> posts = new ArrayList<>();
            long since = c.params.containsKey("start_time") ? Long.parseLong(c.params.get("start_time")) : 0;
            for (JsonElement e : c.store.list("posts")) {
                JsonObject p = e.getAsJsonObject();
                long owner = p.get("owner_id").getAsLong();
                if ((sources.contains(owner) || ids.isEmpty() && Wall.from(p) == c.userId) && !banned.contains(owner) && p.get("date").getAsLong() >= since && !Wall.ignored(c, p)) posts.add(p);
            }
            return feed(c, posts, c.integer("start_from", 0), c.integer("count", 20));
        });
    }

    /** A page of posts, newest first, as {items, profiles, groups, next_from}. */
    static JsonObject feed(Call c, List<JsonObject> posts, int offset, int count) { return feed(c, posts, offset, count, false); }

    /** The same; a wall puts its pinned post first. */
    static JsonObject feed(Call c, List<JsonObject> posts, int offset, int count, boolean pinnedFirst) {
        Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject p) -> p.get("date").getAsLong()).reversed();
        posts.sort(pinnedFirst ? Comparator.comparingInt((JsonObject p) -> p.has("is_pinned") ? -p.get("is_pinned").getAsInt() : 0).thenComparing(newest) : newest);
        JsonObject out = new JsonObject();
        JsonArray items = new JsonArray();
        Set<Long> people = new LinkedHashSet<>();
        for (int i = offset; i < Math.min(posts.size(), offset + count); i++) {
            JsonObject post = renderPost(c, posts.get(i));
            items.add(post);
            people.add(post.get("owner_id").getAsLong());
            people.add(post.get("from_id").getAsLong());
            if (post.has("copy_history"))
                for (JsonElement h : post.getAsJsonArray("copy_history")) people.add(h.getAsJsonObject().get("from_id").getAsLong());
        }
        out.addProperty("count", posts.size());
        out.add("items", items);
        out.add("profiles", profiles(c, people));
        out.add("groups", groups(c, people));
        if (offset + count < posts.size()) out.addProperty("next_from", String.valueOf(offset + count));
        return out;
    }

    static JsonArray profiles(Call c, Set<Long> ids) {
        JsonArray out = new JsonArray();
        for (long id : ids) {
            JsonObject u = id > 0 ? c.store.byId("users", id) : null;
            if (u != null) out.add(renderUser(c, u, java.util.Collections.<String>emptySet()));
        }
        return out;
    }

    static JsonArray groups(Call c, Set<Long> ids) {
        JsonArray out = new JsonArray();
        for (long id : ids) {
            JsonObject g = id < 0 ? c.store.byId("groups", -id) : null;
            if (g != null) out.add(renderGroup(c, g));
        }
        return out;
    }

    static JsonObject user(Store s, long id) {
        JsonObject u = s.byId("users", id);
        if (u == null) throw new VkApi.Failure(113, "Invalid user id");
        return u;
    }

    static JsonObject userByIdOrName(Store s, String idOrName) {
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("id").getAsString().equals(idOrName) || idOrName.equals(str(u, "screen_name"))) return u;
        }
        return null;
    }

    /** A user as the API shows it to the caller: the stored fields, the photos, and what follows from the store. */
    static JsonObject renderUser(Call c, JsonObject u, Set<String> fields) {
        long id = u.get("id").getAsLong();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) out.add(e.getKey(), e.getValue());
        for (String size : new String[]{"photo_50", "photo_100", "photo_200", "photo_max", "photo_max_orig", "photo_400_orig"})
            out.addProperty(size, u.has("photo_url") ? u.get("photo_url").getAsString() : IMG + "u" + id + "/" + size + ".png");
        out.addProperty("online", u.has("online") ? u.get("online").getAsInt() : 0);
        if (!u.has("screen_name")) out.addProperty("screen_name", "id" + id);
        JsonObject seen = new JsonObject();
        // The platform is always 7 in this stub, and when the store keeps no last_seen the time is
        // an hour before now. VK reports the user's actual last visit and the platform it was made
        // from.
        seen.addProperty("time", u.has("last_seen") ? u.get("last_seen").getAsLong() : Store.now() - 3600);
        seen.addProperty("platform", 7);
        out.add("last_seen", seen);
        JsonArray myFriends = c.store.ids("friends", c.userId);
        int friendStatus = Store.contains(myFriends, id) ? 3
                : Store.contains(c.store.ids("friend_requests", id), c.userId) ? 1
                : Store.contains(c.store.ids("friend_requests", c.userId), id) ? 2 : 0;
        out.addProperty("friend_status", friendStatus);
        out.addProperty("is_friend", friendStatus == 3 ? 1 : 0);
        out.addProperty("is_favorite", Store.contains(c.store.ids("fave_users", c.userId), id) ? 1 : 0);
        boolean blacklisted = Store.contains(c.store.ids("banned", id), c.userId);
        out.addProperty("blacklisted", blacklisted ? 1 : 0);
        out.addProperty("blacklisted_by_me", Store.contains(c.store.ids("banned", c.userId), id) ? 1 : 0);
        out.addProperty("is_hidden_from_feed", Store.contains(c.store.ids("newsfeed_banned", c.userId), id) ? 1 : 0);
        // nothing for a caller on the user's black list; else the user's own setting where the store keeps one, else
        // messages and requests from anyone and posts from friends (as wall.post takes them)
        out.addProperty("can_write_private_message", !blacklisted && allows(u, "can_write_private_message", true) ? 1 : 0);
        out.addProperty("can_send_friend_request", !blacklisted && allows(u, "can_send_friend_request", id != c.userId) ? 1 : 0);
        out.addProperty("can_post", !blacklisted && allows(u, "can_post", id == c.userId || Store.contains(myFriends, id)) ? 1 : 0);
        if (!u.has("wall_default")) out.addProperty("wall_default", "all");
        if (!u.has("status")) out.addProperty("status", "");
        if (fields.contains("counters")) {
            JsonObject counters = new JsonObject();
            put(counters, "friends", c.store.ids("friends", id).size());
            put(counters, "followers", c.store.ids("friend_requests", id).size());
            int pages = 0;
            for (JsonElement g : c.store.ids("user_groups", id)) {
                JsonObject group = c.store.byId("groups", g.getAsLong());
                if (group != null && str(group, "type").equals("page")) pages++;
            }
            put(counters, "groups", c.store.ids("user_groups", id).size() - pages);
            put(counters, "pages", pages);
            int photos = 0, videos = 0;
            for (JsonElement e : c.store.list("photos")) if (e.getAsJsonObject().get("owner_id").getAsLong() == id) photos++;
            for (JsonElement e : c.store.list("videos")) if (e.getAsJsonObject().get("owner_id").getAsLong() == id) videos++;
            put(counters, "photos", photos);
            put(counters, "videos", videos);
            put(counters, "audios", 0);
            int mutual = 0;
            for (JsonElement f : c.store.ids("friends", id)) if (Store.contains(myFriends, f.getAsLong())) mutual++;
            put(counters, "mutual_friends", mutual);
            out.add("counters", counters);
        }
        return out;
    }

    /** A user's own privacy setting where the store keeps one (1 allows, 0 not), else the given default. */
    static boolean allows(JsonObject u, String setting, boolean otherwise) {
        return u.has(setting) ? u.get(setting).getAsInt() == 1 : otherwise;
    }

    static JsonObject renderGroup(Call c, JsonObject g) {
        long id = g.get("id").getAsLong();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : g.entrySet()) out.add(e.getKey(), e.getValue());
        for (String list : new String[]{"members", "admins", "not_sure", "requests"}) out.remove(list);
        for (String size : new String[]{"photo_50", "photo_100", "photo_200", "photo_max"})
            out.addProperty(size, g.has("photo_url") ? g.get("photo_url").getAsString() : IMG + "g" + id + "/" + size + ".png");
        if (!g.has("screen_name")) out.addProperty("screen_name", "club" + id);
        JsonArray members = g.has("members") ? g.getAsJsonArray("members") : new JsonArray();
        out.addProperty("members_count", members.size());
        out.addProperty("is_member", Store.contains(members, c.userId) ? 1 : 0);
        // 1 a member, 2 an event's "not sure", 4 a request to a closed community sent, 0 none
        out.addProperty("member_status", Store.contains(members, c.userId) ? (Store.contains(Wall.arr(g, "not_sure"), c.userId) ? 2 : 1)
                : Store.contains(Wall.arr(g, "requests"), c.userId) ? 4 : 0);
        boolean admin = g.has("admins") && Store.contains(g.getAsJsonArray("admins"), c.userId);
        out.addProperty("is_admin", admin ? 1 : 0);
        // Any admin gets admin_level 3 here, whereas VK also gives 1 for moderators and 2 for
        // editors.
        if (admin) out.addProperty("admin_level", 3);
        if (!g.has("is_closed")) out.addProperty("is_closed", 0);
        if (!g.has("type")) out.addProperty("type", "group");
        return out;
    }

    /** A wall post as the feed and the wall show it to the caller. */
    static JsonObject renderPost(Call c, JsonObject p) {
        JsonObject out = new JsonObject();
        long owner = p.get("owner_id").getAsLong();
        long from = p.has("from_id") ? p.get("from_id").getAsLong() : owner;
        out.addProperty("type", "post");
        out.addProperty("id", p.get("id").getAsLong());
        out.addProperty("post_id", p.get("id").getAsLong());
        out.addProperty("owner_id", owner);
        out.addProperty("source_id", owner);
        out.addProperty("from_id", from);
        out.addProperty("date", p.get("date").getAsLong());
        out.addProperty("text", str(p, "text"));
        out.addProperty("post_type", "post");
        boolean mine = from == c.userId || owner == c.userId;
        // VK leaves out can_delete, can_pin and is_pinned when false; the parsers read them by presence
        if (mine) out.addProperty("can_delete", 1);
        out.addProperty("can_edit", from == c.userId || from < 0 && Wall.canManage(c, from) ? 1 : 0);
        if (owner == c.userId) out.addProperty("can_pin", 1);
        if (p.has("is_pinned") && p.get("is_pinned").getAsInt() == 1) out.addProperty("is_pinned", 1);
        JsonArray likes = p.has("likes") ? p.getAsJsonArray("likes") : new JsonArray();
        JsonObject l = new JsonObject();
        put(l, "count", likes.size());
        put(l, "user_likes", Store.contains(likes, c.userId) ? 1 : 0);
        put(l, "can_like", 1);
        put(l, "can_publish", 1);
        out.add("likes", l);
        int comments = 0;
        for (JsonElement e : c.store.list("comments")) {
            JsonObject cm = e.getAsJsonObject();
            if (cm.get("owner_id").getAsLong() == owner && cm.has("post_id") && cm.get("post_id").getAsLong() == p.get("id").getAsLong()) comments++;
        }
        JsonObject cm = new JsonObject();
        put(cm, "count", comments);
        put(cm, "can_post", 1);
        out.add("comments", cm);
        JsonArray reposts = p.has("reposts") ? p.getAsJsonArray("reposts") : new JsonArray();
        JsonObject r = new JsonObject();
        put(r, "count", reposts.size());
        put(r, "user_reposted", Store.contains(reposts, c.userId) ? 1 : 0);
        out.add("reposts", r);
        JsonObject views = new JsonObject();
        put(views, "count", p.has("views") ? p.get("views").getAsInt() : 0);
        out.add("views", views);
        out.add("attachments", Wall.attachments(c, p));
        if (p.has("copy_history") || p.has("copy_of")) out.add("copy_history", Wall.copyHistory(c, p));
        if (p.has("geo")) out.add("geo", p.get("geo"));
        if (p.has("signer_id")) out.add("signer_id", p.get("signer_id"));
        JsonObject source = new JsonObject();
        // The post source is always "api" in this stub, whereas VK reports how each post was made,
        // such as "vk", "widget", "api", "rss" or "sms".
        source.addProperty("type", "api");
        out.add("post_source", source);
        return out;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static void put(JsonObject o, String name, long n) { o.add(name, new JsonPrimitive(n)); }
}
