// The VK methods of user and community pages, profile details, friends, followers, communities, members,
// favourites and the blacklist, answered from the store's users, groups and per-user id lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.VkApi.Call;
import stubserver.VkApi.Failure;

/**
 * register fills the given map with handlers keyed by VK method name, and each handler reads its
 * parameters through Call and reads or changes lists in the Store while it runs. A friendship is
 * kept in both users' "friends" lists. A pending request sits in the addressee's "friend_requests"
 * list, which also serves as that user's followers. Community membership is held twice: in the
 * group's own "members" array and in the user's "user_groups" list, and groups.join and
 * groups.leave update both. The paging helpers at the end slice by offset and count but report the
 * full count, and later handlers reuse the group lookup and filters.
 */
class People {
    static void register(Map<String, VkApi.Method> m) {
        m.put("friends.get", c -> {
            long owner = c.owner("user_id");
            List<Long> ids = ids(c.store.ids("friends", owner));
            if (c.str("order", "").equals("hints")) ids = hints(c, ids);
            else if (c.str("order", "").equals("name")) ids = byName(c, ids);
            return page(c, ids);
        });
        m.put("execute.friends_get", c -> {
            long owner = c.owner("user_id");
            List<Long> ids = ids(c.store.ids("friends", owner));
            ids = c.str("order", "").equals("hints") ? hints(c, ids) : byName(c, ids);
            JsonObject out = page(c, ids);
            out.addProperty("count", ids.size());
            out.addProperty("requests_count", c.store.ids("friend_requests", c.userId).size());
            if (!c.str("target_uid", "").isEmpty()) out.addProperty("mutual_count", mutual(c, c.userId, c.owner("target_uid")).size());
            return out;
        });
        m.put("friends.getRequests", c -> {
            boolean out = c.integer("out", 0) == 1;
            List<Long> ids = new ArrayList<>();
            if (out) {
                for (JsonObject u : Wall.objects(c.store.list("users")))
                    if (Store.contains(c.store.ids("friend_requests", u.get("id").getAsLong()), c.userId)) ids.add(u.get("id").getAsLong());
            } else ids = ids(c.store.ids("friend_requests", c.userId));
            JsonArray items = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(ids.size(), offset + c.integer("count", 100)); i++) {
                if (c.integer("extended", 0) == 0) { items.add(ids.get(i)); continue; }
                JsonObject r = new JsonObject();
                r.addProperty("user_id", ids.get(i));
                // the text the request was last sent with, when it had one
                String text = "";
                for (JsonObject t : Wall.objects(c.store.ids("friend_request_texts", out ? ids.get(i) : c.userId)))
                    if (t.get("user_id").getAsLong() == (out ? c.userId : ids.get(i))) text = Base.str(t, "message");
                if (!text.isEmpty()) r.addProperty("message", text);
                items.add(r);
            }
            return Wall.counted(ids.size(), items);
        });
        m.put("friends.getMutual", c -> {
            JsonArray out = new JsonArray();
            for (long id : mutual(c, c.owner("source_uid"), c.owner("target_uid"))) out.add(id);
            return out;
        });
        m.put("friends.add", c -> {
            long user = c.integer("user_id", 0);
            Base.user(c.store, user);
            if (user == c.userId) throw new Failure(174, "Cannot add user himself as friend");
            if (Store.contains(c.store.ids("friends", c.userId), user)) return VkApi.num(2);
            JsonArray incoming = c.store.ids("friend_requests", c.userId);
            if (Store.contains(incoming, user)) {
                if (c.integer("follow", 0) == 1) return VkApi.num(2);
                Wall.set(incoming, user, false);
                Wall.set(c.store.ids("friends", c.userId), user, true);
                Wall.set(c.store.ids("friends", user), c.userId, true);
                Wall.set(c.store.ids("friends_accepted", user), c.userId, true);
                Wall.notify(c, user, "friend_accepted:" + c.userId);
                return VkApi.num(2);
            }
            boolean sent = Wall.set(c.store.ids("friend_requests", user), c.userId, true);
            if (sent) Wall.notify(c, user, "follow:" + c.userId);
            // the request's text, kept per addressee as {user_id, message} for friends.getRequests
            JsonObject text = new JsonObject();
            text.addProperty("user_id", c.userId);
            text.addProperty("message", c.str("text", ""));
            c.store.ids("friend_request_texts", user).add(text);
            return VkApi.num(sent ? 1 : 4);
        });
        m.put("friends.delete", c -> {
            long user = c.integer("user_id", 0);
            JsonObject out = new JsonObject();
            boolean friend = Wall.set(c.store.ids("friends", c.userId), user, false);
            Wall.set(c.store.ids("friends", user), c.userId, false);
            out.addProperty("success", 1);
            out.addProperty("friend_deleted", friend ? 1 : 0);
            out.addProperty("out_request_deleted", Wall.set(c.store.ids("friend_requests", user), c.userId, false) ? 1 : 0);
            out.addProperty("in_request_deleted", Wall.set(c.store.ids("friend_requests", c.userId), user, false) ? 1 : 0);
            if (friend) Wall.set(c.store.ids("friend_requests", c.userId), user, true);
            return out;
        });
        m.put("users.search", c -> {
            String q = c.str("q", "").toLowerCase();
            List<Long> ids = new ArrayList<>();
            for (JsonObject u : Wall.objects(c.store.list("users"))) {
                String name = Base.str(u, "first_name") + " " + Base.str(u, "last_name");
                if (u.get("id").getAsLong() != c.userId && name.toLowerCase().contains(q)) ids.add(u.get("id").getAsLong());
            }
            return page(c, ids);
        });
        m.put("users.getFollowers", c -> page(c, ids(c.store.ids("friend_requests", c.owner("user_id")))));
        m.put("users.getSubscriptions", c -> {
            List<JsonObject> groups = filter(c, groupsOf(c, c.owner("user_id")), "publics");
            if (c.integer("extended", 0) == 1) return groupPage(c, groups);
            JsonArray ids = new JsonArray();
            for (JsonObject g : groups) ids.add(g.get("id"));
            JsonObject out = new JsonObject();
            // The followed users always come back empty with count 0 in this stub, while VK also
            // lists the people the user is subscribed to alongside the communities.
            out.add("users", Wall.counted(0, new JsonArray()));
            out.add("groups", Wall.counted(ids.size(), ids));
            return out;
        });

        m.put("utils.resolveScreenName", c -> {
            String name = c.str("screen_name", "").replaceFirst("^/", "");
            JsonObject out = new JsonObject(), u = Base.userByIdOrName(c.store, name.replaceFirst("^id(\\d+)$", "$1"));
            if (u != null) {
                out.addProperty("type", "user");
                out.add("object_id", u.get("id"));
                return out;
            }
            try {
                out.addProperty("type", "group");
                out.add("object_id", group(c, name).get("id"));
                return out;
            } catch (Failure notFound) {
                return new JsonArray();
            }
        });
        m.put("execute.users_GetPageById", c -> {
            JsonObject u = Base.userByIdOrName(c.store, c.str("user_ids", c.str("user_id", String.valueOf(c.userId))).split(",")[0].trim());
            if (u == null) throw new Failure(113, "Invalid user id");
            JsonObject user = Base.renderUser(c, u, c.fields());
            long id = u.get("id").getAsLong();
            user.addProperty("followers_count", c.store.ids("friend_requests", id).size());
            JsonObject nameCases = new JsonObject();
            nameCases.add("first_name", u.get("first_name"));
            user.add("name_cases", nameCases);
            JsonArray profile = new JsonArray(), all = new JsonArray();
            for (JsonObject ph : Wall.objects(c.store.list("photos"))) {
                if (ph.get("owner_id").getAsLong() != id) continue;
                all.add(Wall.renderPhoto(c, ph));
                if (ph.has("album_id") && ph.get("album_id").getAsLong() == -6) profile.add(Wall.renderPhoto(c, ph));
            }
            if (c.fields().contains("crop_photo") && profile.size() > 0) {
                // the profile photo with the part of it the owner picked, in percent
                JsonObject crop = new JsonObject(), photo = profile.get(profile.size() - 1).getAsJsonObject();
                for (String k : new String[]{"x", "y"}) crop.addProperty(k, photo.has("crop_" + k) ? photo.get("crop_" + k).getAsDouble() : 0);
                for (String k : new String[]{"x2", "y2"}) crop.addProperty(k, photo.has("crop_" + k) ? photo.get("crop_" + k).getAsDouble() : 100);
                JsonObject cropPhoto = new JsonObject();
                cropPhoto.add("photo", photo);
                cropPhoto.add("crop", crop);
                cropPhoto.add("rect", crop);
                user.add("crop_photo", cropPhoto);
            }
            JsonObject out = new JsonObject();
            out.add("user", user);
            out.add("profile_photos", Wall.counted(profile.size(), profile));
            out.add("page_photos", Wall.counted(all.size(), all));
            return out;
        });
        m.put("photos.getAll", c -> {
            long owner = c.owner("owner_id");
            List<JsonObject> photos = new ArrayList<>();
            for (JsonObject ph : Wall.objects(c.store.list("photos"))) if (ph.get("owner_id").getAsLong() == owner) photos.add(ph);
            photos.sort(Comparator.comparingLong((JsonObject ph) -> ph.has("date") ? ph.get("date").getAsLong() : 0).reversed());
            JsonArray items = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(photos.size(), offset + c.integer("count", 20)); i++) items.add(Wall.renderPhoto(c, photos.get(i)));
            return Wall.counted(photos.size(), items);
        });
        m.put("status.set", c -> {
            long group = c.integer("group_id", 0);
            if (group != 0 && !Wall.canManage(c, -Math.abs(group))) throw new Failure(15, "Access denied");
            JsonObject target = group != 0 ? group(c, String.valueOf(group)) : Base.user(c.store, c.userId);
            target.addProperty("status", c.str("text", ""));
            return VkApi.num(1);
        });
        m.put("fave.getUsers", c -> {
            List<Long> ids = ids(c.store.ids("fave_users", c.userId));
            JsonArray items = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(ids.size(), offset + c.integer("count", 50)); i++) {
                JsonObject u = Base.user(c.store, ids.get(i)), out = new JsonObject();
                for (String f : new String[]{"id", "first_name", "last_name"}) out.add(f, u.get(f));
                JsonObject full = Base.renderUser(c, u, c.fields());
                for (String f : c.fields()) if (full.has(f)) out.add(f, full.get(f));
                items.add(out);
            }
            return Wall.counted(ids.size(), items);
        });
        m.put("fave.addUser", c -> mark(c, "fave_users", Base.user(c.store, c.integer("user_id", 0)).get("id").getAsLong(), true));
        m.put("fave.removeUser", c -> mark(c, "fave_users", c.integer("user_id", 0), false));
        m.put("fave.addGroup", c -> mark(c, "fave_groups", group(c, c.str("group_id", "")).get("id").getAsLong(), true));
        m.put("fave.removeGroup", c -> mark(c, "fave_groups", Math.abs(c.integer("group_id", 0)), false));
        m.put("account.banUser", c -> {
            long user = Base.user(c.store, c.integer("user_id", 0)).get("id").getAsLong();
            if (user == c.userId) throw new Failure(15, "Access denied: you can not ban yourself");
            return mark(c, "banned", user, true);
        });
        m.put("account.unbanUser", c -> mark(c, "banned", c.integer("user_id", 0), false));

        m.put("groups.getById", c -> {
            JsonArray out = new JsonArray();
            for (String id : c.str("group_ids", c.str("group_id", "")).split(","))
                if (!id.trim().isEmpty()) out.add(renderGroupPage(c, group(c, id.trim())));
            return out;
        });
        m.put("execute.groups_get_info", c -> {
            JsonObject g = group(c, c.str("group_ids", c.str("group_id", "")).split(",")[0].trim());
            JsonObject out = new JsonObject();
            for (String f : new String[]{"status", "description", "site", "place", "links"}) if (g.has(f)) out.add(f, g.get(f));
            if (g.has("contacts")) {
                out.add("contacts", g.get("contacts"));
                Set<Long> ids = new LinkedHashSet<>();
                for (JsonObject ct : Wall.objects(g.getAsJsonArray("contacts"))) if (ct.has("user_id")) ids.add(ct.get("user_id").getAsLong());
                out.add("users_info", Base.profiles(c, ids));
            }
            return out;
        });
        m.put("groups.join", c -> {
            JsonObject g = group(c, c.str("group_id", ""));
            long id = g.get("id").getAsLong();
            boolean invited = Wall.set(c.store.ids("group_invites", c.userId), id, false);
            // a closed community the caller wasn't invited to takes a request rather than a member
            if (Base.str(g, "is_closed").equals("1") && !invited && !Store.contains(Wall.arr(g, "members"), c.userId)) {
                Wall.set(Wall.arr(g, "requests"), c.userId, true);
                return VkApi.num(1);
            }
            Wall.set(Wall.arr(g, "members"), c.userId, true);
            Wall.set(Wall.arr(g, "not_sure"), c.userId, c.integer("not_sure", 0) == 1);
            Wall.set(c.store.ids("user_groups", c.userId), id, true);
            return VkApi.num(1);
        });
        m.put("groups.leave", c -> {
            JsonObject g = group(c, c.str("group_id", ""));
            long id = g.get("id").getAsLong();
            for (String list : new String[]{"members", "not_sure", "requests"}) Wall.set(Wall.arr(g, list), c.userId, false);
            Wall.set(c.store.ids("user_groups", c.userId), id, false);
            Wall.set(c.store.ids("group_invites", c.userId), id, false);
            return VkApi.num(1);
        });
        m.put("groups.get", c -> {
            List<JsonObject> groups = filter(c, groupsOf(c, c.owner("user_id")), c.str("filter", ""));
            if (c.integer("extended", 0) == 1) return groupPage(c, groups);
            JsonArray ids = new JsonArray();
            for (JsonObject g : groups) ids.add(g.get("id"));
            return Wall.counted(ids.size(), ids);
        });
        m.put("groups.search", c -> {
            String q = c.str("q", "").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : Wall.objects(c.store.list("groups")))
                if ((Base.str(g, "name") + " " + Base.str(g, "screen_name")).toLowerCase().contains(q)) found.add(g);
            return groupPage(c, found);
        });
        m.put("groups.getMembers", c -> {
            // a community's id or screen name, never its owner id
            if (c.str("group_id", "").startsWith("-")) throw new Failure(100, "One of the parameters specified was missing or invalid: group_id not integer");
            JsonObject g = group(c, c.str("group_id", ""));
            List<Long> ids = ids(Wall.arr(g, "members"));
            if (c.str("filter", "").equals("friends")) ids.retainAll(ids(c.store.ids("friends", c.userId)));
            if (c.str("filter", "").equals("managers") && g.has("admins")) ids.retainAll(ids(g.getAsJsonArray("admins")));
            return page(c, ids);
        });
        m.put("execute.groups_get", c -> {
            long owner = c.owner("user_id");
            List<JsonObject> all = groupsOf(c, owner), events = new ArrayList<>();
            for (JsonObject g : all) if (Base.str(g, "type").equals("event")) events.add(g);
            if (c.str("filter_admin", "").equals("admin")) { all = filter(c, all, "admin"); events = filter(c, events, "admin"); }
            JsonObject out = new JsonObject();
            out.add("groups", groupPage(c, c.integer("type", 0) == 1 ? events : all));
            out.addProperty("count_events", events.size());
            JsonArray invited = c.store.ids("group_invites", c.userId);
            out.addProperty("count_invites", invited.size());
            if (c.integer("type", 0) == 2) {
                JsonArray items = new JsonArray(), info = new JsonArray();
                Set<Long> inviters = new LinkedHashSet<>();
                int offset = Math.min(c.integer("offset", 0), invited.size());
                for (long id : ids(invited).subList(offset, Math.min(invited.size(), offset + c.integer("count", 1000)))) {
                    JsonObject g = group(c, String.valueOf(id)), item = Base.renderGroup(c, g), members = new JsonObject();
                    long by = g.has("admins") && g.getAsJsonArray("admins").size() > 0 ? g.getAsJsonArray("admins").get(0).getAsLong() : 0;
                    item.addProperty("invited_by", by);
                    inviters.add(by);
                    items.add(item);
                    members.addProperty("id", id);
                    members.addProperty("members_count", Wall.arr(g, "members").size());
                    info.add(members);
                }
                JsonObject invites = Wall.counted(invited.size(), items);
                invites.add("profiles", Base.profiles(c, inviters));
                out.add("invites", invites);
                out.add("groups_info", info);
            }
            return out;
        });
    }

    /** A community page: the community with what the page reads (favourite, counters, whether the caller may post). */
    static JsonObject renderGroupPage(Call c, JsonObject g) {
        JsonObject out = Base.renderGroup(c, g);
        long id = g.get("id").getAsLong();
        out.addProperty("is_favorite", Store.contains(c.store.ids("fave_groups", c.userId), id) ? 1 : 0);
        JsonObject counters = new JsonObject();
        for (String[] kind : new String[][]{{"photos", "photos"}, {"videos", "videos"}, {"docs", "docs"}}) {
            int n = 0;
            for (JsonObject o : Wall.objects(c.store.list(kind[1]))) if (o.get("owner_id").getAsLong() == -id) n++;
            counters.addProperty(kind[0], n);
        }
        // Albums, topics and audios are always 0 in this stub, while VK's counters report the
        // community's actual numbers of these.
        counters.addProperty("albums", 0);
        counters.addProperty("topics", 0);
        counters.addProperty("audios", 0);
        out.add("counters", counters);
        boolean admin = Wall.canManage(c, -id);
        out.addProperty("can_post", admin || !Base.str(g, "type").equals("page") && out.get("is_member").getAsInt() == 1 ? 1 : 0);
        if (!g.has("status")) out.addProperty("status", "");
        if (!g.has("description")) out.addProperty("description", "");
        return out;
    }

    /** A community by id (with or without "-") or by screen name. */
    static JsonObject group(Call c, String idOrName) {
        String s = idOrName.startsWith("-") ? idOrName.substring(1) : idOrName;
        for (JsonObject g : Wall.objects(c.store.list("groups")))
            if (g.get("id").getAsString().equals(s) || s.equals(Base.str(g, "screen_name"))
                    || s.matches("(club|public|event)" + g.get("id").getAsString())) return g;
        throw new Failure(100, "One of the parameters specified was missing or invalid: group_id");
    }

    static List<JsonObject> groupsOf(Call c, long user) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : ids(c.store.ids("user_groups", user))) {
            JsonObject g = c.store.byId("groups", id);
            if (g != null) out.add(g);
        }
        return out;
    }

    static List<JsonObject> filter(Call c, List<JsonObject> groups, String filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : groups) {
            String type = Base.str(g, "type");
            boolean keep;
            if (filter.isEmpty()) keep = true;
            else if (filter.matches(".*(admin|moder|editor).*")) keep = Wall.canManage(c, -g.get("id").getAsLong());
            else keep = filter.contains("events") && type.equals("event") || filter.contains("groups") && type.equals("group")
                    || filter.contains("publics") && type.equals("page");
            if (keep) out.add(g);
        }
        return out;
    }

    /** {count, items} of communities, paged by offset and count. */
    static JsonObject groupPage(Call c, List<JsonObject> groups) {
        JsonArray items = new JsonArray();
        int offset = c.integer("offset", 0);
        for (int i = offset; i < Math.min(groups.size(), offset + c.integer("count", 1000)); i++) items.add(Base.renderGroup(c, groups.get(i)));
        return Wall.counted(groups.size(), items);
    }

    /** {count, items} of users, paged by offset and count: objects when fields are asked for, else ids. */
    static JsonObject page(Call c, List<Long> ids) {
        JsonArray items = new JsonArray();
        int offset = c.integer("offset", 0);
        for (int i = offset; i < Math.min(ids.size(), offset + c.integer("count", 5000)); i++) {
            if (c.str("fields", "").isEmpty()) { items.add(ids.get(i)); continue; }
            JsonObject u = c.store.byId("users", ids.get(i));
            if (u != null) items.add(Base.renderUser(c, u, c.fields()));
        }
        return Wall.counted(ids.size(), items);
    }

    /** Friends ordered by how many messages the caller exchanged with each. */
    static List<Long> hints(Call c, List<Long> ids) {
        List<Long> out = new ArrayList<>(ids);
        out.sort(Comparator.comparingInt((Long id) -> {
            int n = 0;
            for (JsonObject msg : Wall.objects(c.store.list("messages"))) {
                long from = msg.has("from") ? msg.get("from").getAsLong() : 0, to = msg.has("to") ? msg.get("to").getAsLong() : 0;
                if (from == c.userId && to == id || from == id && to == c.userId) n++;
            }
            return -n;
        }));
        return out;
    }

    static List<Long> byName(Call c, List<Long> ids) {
        List<Long> out = new ArrayList<>(ids);
        out.sort(Comparator.comparing((Long id) -> {
            JsonObject u = c.store.byId("users", id);
            return u == null ? "" : Base.str(u, "first_name") + " " + Base.str(u, "last_name");
        }));
        return out;
    }

    static List<Long> mutual(Call c, long a, long b) {
        List<Long> out = ids(c.store.ids("friends", a));
        out.retainAll(ids(c.store.ids("friends", b)));
        return out;
    }

    static JsonElement mark(Call c, String list, long id, boolean on) {
        Wall.set(c.store.ids(list, c.userId), id, on);
        return VkApi.num(1);
    }

    static List<Long> ids(JsonArray a) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsLong());
        return out;
    }
}
