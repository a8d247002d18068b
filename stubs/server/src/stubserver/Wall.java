// The VK methods of the news feed, walls, posts, comments, likes, polls and notifications (execute.reply), and the
// renderers of the attachments (photos, videos, documents, polls) that posts and comments carry.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.VkApi.Call;
import stubserver.VkApi.Failure;

class Wall {
    private static final Pattern REF = Pattern.compile("([a-z_]+?)(-?\\d+)_(\\d+)(?:_\\w+)?");
    private static final String[] ITEM_KEYS = {"post_id", "photo_id", "video_id"};

    static void register(Map<String, VkApi.Method> m) {
        m.put("newsfeed.getRecommended", c -> {
            Set<Long> known = new LinkedHashSet<>();
            known.add(c.userId);
            for (JsonElement f : c.store.ids("friends", c.userId)) known.add(f.getAsLong());
            for (JsonElement g : c.store.ids("user_groups", c.userId)) known.add(-g.getAsLong());
            long since = c.params.containsKey("start_time") ? Long.parseLong(c.params.get("start_time")) : 0;
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject p : objects(c.store.list("posts"))) {
                long owner = p.get("owner_id").getAsLong();
                if (!known.contains(owner) && !Store.contains(c.store.ids("newsfeed_banned", c.userId), owner)
                        && p.get("date").getAsLong() >= since && !ignored(c, p)) posts.add(p);
            }
            return Base.feed(c, posts, c.integer("start_from", 0), c.integer("count", 20));
        });
        m.put("newsfeed.getLists", c -> {
            JsonArray items = new JsonArray();
            for (JsonObject l : objects(c.store.ids("newsfeed_lists", c.userId))) {
                JsonObject out = l.deepCopy();
                if (c.integer("extended", 0) == 0) out.remove("source_ids");
                items.add(out);
            }
            return counted(items.size(), items);
        });
        m.put("newsfeed.search", c -> {
            String q = c.str("q", "").toLowerCase();
            List<JsonObject> posts = new ArrayList<>();
            // Matching here is a plain case-insensitive substring test on the post text, with no
            // ranking or word matching as the real search does, and an empty q finds nothing.
            for (JsonObject p : objects(c.store.list("posts"))) if (!q.isEmpty() && Base.str(p, "text").toLowerCase().contains(q)) posts.add(p);
            return Base.feed(c, posts, c.integer("start_from", 0), c.integer("count", 30));
        });
        m.put("newsfeed.ignoreItem", c -> {
            String key = c.owner("owner_id") + "_" + c.str("item_id", "");
            if (!hasText(c.store.ids("newsfeed_ignored", c.userId), key)) c.store.ids("newsfeed_ignored", c.userId).add(key);
            return VkApi.num(1);
        });
        m.put("newsfeed.addBan", c -> { ban(c, true); return VkApi.num(1); });
        m.put("newsfeed.deleteBan", c -> { ban(c, false); return VkApi.num(1); });
        m.put("newsfeed.getBanned", c -> {
            JsonArray users = new JsonArray(), groups = new JsonArray();
            Set<Long> ids = new LinkedHashSet<>();
            for (JsonElement e : c.store.ids("newsfeed_banned", c.userId)) {
                ids.add(e.getAsLong());
                if (e.getAsLong() > 0) users.add(e.getAsLong()); else groups.add(-e.getAsLong());
            }
            JsonObject out = new JsonObject();
            if (c.integer("extended", 0) == 1) {
                out.add("profiles", Base.profiles(c, ids));
                out.add("groups", Base.groups(c, ids));
            } else {
                out.add("members", users);
                out.add("groups", groups);
            }
            return out;
        });

        m.put("wall.get", c -> {
            long owner = c.owner("owner_id");
            String filter = c.str("filter", "all");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject p : objects(c.store.list("posts"))) {
                if (p.get("owner_id").getAsLong() != owner) continue;
                boolean byOwner = from(p) == owner;
                if (filter.equals("owner") && !byOwner || filter.equals("others") && byOwner) continue;
                posts.add(p);
            }
            JsonObject out = Base.feed(c, posts, c.integer("offset", 0), c.integer("count", 20), true);
            // a wall's posts carry no source_id (the news feed's field)
            for (JsonObject p : objects(out.getAsJsonArray("items"))) p.remove("source_id");
            return out;
        });
        m.put("wall.pin", c -> pin(c, true));
        m.put("wall.unpin", c -> pin(c, false));
        m.put("wall.delete", c -> {
            JsonObject p = post(c, c.owner("owner_id"), itemId(c, "post_id"));
            if (!canManage(c, p.get("owner_id").getAsLong()) && from(p) != c.userId) throw new Failure(15, "Access denied");
            c.store.list("posts").remove(p);
            for (JsonObject cm : objects(c.store.list("comments")))
                if (cm.get("owner_id").equals(p.get("owner_id")) && cm.has("post_id") && cm.get("post_id").equals(p.get("id")))
                    c.store.list("comments").remove(cm);
            return VkApi.num(1);
        });
        m.put("wall.reportPost", c -> report(c, "post"));
        m.put("photos.report", c -> report(c, "photo"));
        m.put("video.report", c -> report(c, "video"));

        m.put("likes.add", c -> like(c, true));
        m.put("likes.delete", c -> like(c, false));
        m.put("polls.addVote", c -> {
            JsonObject poll = poll(c);
            for (JsonObject a : objects(poll.getAsJsonArray("answers"))) if (Store.contains(arr(a, "voters"), c.userId)) return VkApi.num(0);
            for (long answer : c.ids("answer_id")) {
                JsonObject a = null;
                for (JsonObject x : objects(poll.getAsJsonArray("answers"))) if (x.get("id").getAsLong() == answer) a = x;
                if (a == null) throw new Failure(100, "One of the parameters specified was missing or invalid: answer_id");
                arr(a, "voters").add(c.userId);
            }
            return VkApi.num(1);
        });
        m.put("polls.deleteVote", c -> {
            boolean removed = false;
            for (JsonObject a : objects(poll(c).getAsJsonArray("answers"))) removed |= set(arr(a, "voters"), c.userId, false);
            return VkApi.num(removed ? 1 : 0);
        });

        m.put("execute.wall_getById", c -> {
            long owner = c.owner("owner_id");
            long id = itemId(c, "item_id");
            String type = c.str("type", "post");
            JsonObject item, stored;
            Set<Long> people = new LinkedHashSet<>();
            if (type.equals("photo")) item = renderPhoto(c, stored = find(c, "photos", owner, id));
            else if (type.equals("video")) item = renderVideo(c, stored = find(c, "videos", owner, id));
            else {
                item = Base.renderPost(c, stored = post(c, owner, id));
                people.add(item.get("from_id").getAsLong());
                if (item.has("signer_id")) people.add(item.get("signer_id").getAsLong());
                if (item.has("copy_history"))
                    for (JsonObject h : objects(item.getAsJsonArray("copy_history"))) people.add(h.get("from_id").getAsLong());
            }
            people.add(owner);
            Set<Long> likers = new LinkedHashSet<>();
            for (JsonElement e : arr(stored, "likes")) likers.add(e.getAsLong());
            JsonObject likes = new JsonObject();
            likes.addProperty("count", likers.size());
            likes.add("users", Base.profiles(c, likers));
            JsonObject out = new JsonObject();
            out.add("post", item);
            out.add("likes_list", likes);
            out.add("profiles", Base.profiles(c, people));
            out.add("groups", Base.groups(c, people));
            return out;
        });
        m.put("execute.item_getComments", c -> {
            long owner = c.owner("owner_id");
            String key = ITEM_KEYS[Math.min(2, c.integer("type", 0))];
            long item = itemId(c, "item_id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject cm : objects(c.store.list("comments")))
                if (cm.get("owner_id").getAsLong() == owner && cm.has(key) && cm.get(key).getAsLong() == item) found.add(cm);
            Comparator<JsonObject> byDate = Comparator.comparingLong(cm -> cm.get("date").getAsLong());
            found.sort(c.str("sort", "asc").equals("desc") ? byDate.reversed() : byDate);
            JsonArray items = new JsonArray();
            Set<Long> people = new LinkedHashSet<>();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(found.size(), offset + c.integer("count", 20)); i++) {
                JsonObject cm = found.get(i), out = new JsonObject();
                for (String f : new String[]{"id", "from_id", "date", "text", "reply_to_user", "reply_to_comment"})
                    if (cm.has(f)) out.add(f, cm.get(f));
                out.add("likes", likes(c, cm));
                if (cm.has("attachments")) out.add("attachments", attachments(c, cm));
                items.add(out);
                people.add(cm.get("from_id").getAsLong());
                if (cm.has("reply_to_user")) people.add(cm.get("reply_to_user").getAsLong());
            }
            JsonArray profiles = Base.profiles(c, people);
            for (JsonObject u : objects(profiles)) {
                JsonObject nameCase = new JsonObject();
                nameCase.add("first_name", u.get("first_name"));
                nameCase.add("last_name", u.get("last_name"));
                u.add("name_case", nameCase);
            }
            JsonObject out = counted(found.size(), items);
            out.add("profiles", profiles);
            out.add("groups", Base.groups(c, people));
            return out;
        });
        for (String type : new String[]{"wall", "photos", "video"}) {
            String key = type.equals("wall") ? "post_id" : type.equals("photos") ? "photo_id" : "video_id";
            m.put(type + ".createComment", c -> createComment(c, key));
            m.put(type + ".deleteComment", c -> {
                long owner = c.owner("owner_id");
                JsonObject cm = null;
                for (JsonObject x : objects(c.store.list("comments")))
                    if (x.get("owner_id").getAsLong() == owner && x.has(key) && x.get("id").getAsLong() == c.integer("comment_id", 0)) cm = x;
                if (cm == null) throw new Failure(100, "One of the parameters specified was missing or invalid: comment_id");
                long from = cm.get("from_id").getAsLong();
                if (from != c.userId && !canManage(c, owner) && !(from < 0 && canManage(c, from))) throw new Failure(15, "Access denied");
                c.store.list("comments").remove(cm);
                return VkApi.num(1);
            });
        }

        m.put("execute.likes_getWIthPhotos", c -> {
            JsonObject item = item(c, c.str("type", "post"), c.owner("owner_id"), itemId(c, "item_id"));
            Set<Long> ids = new LinkedHashSet<>();
            for (JsonElement e : arr(item, c.str("filter", "likes").equals("copies") ? "reposts" : "likes"))
                if (c.integer("friends_only", 0) == 0 || Store.contains(c.store.ids("friends", c.userId), e.getAsLong())) ids.add(e.getAsLong());
            return Base.profiles(c, ids);
        });
        m.put("execute.video_get_owner_info", c -> {
            JsonArray items = new JsonArray(), owners = new JsonArray();
            for (String ref : c.str("videos", "").split(",")) {
                if (ref.trim().isEmpty()) continue;
                String[] parts = ref.trim().split("_");
                JsonObject v = find(c, "videos", Long.parseLong(parts[0]), Long.parseLong(parts[1]));
                items.add(renderVideo(c, v));
                Set<Long> owner = new LinkedHashSet<>();
                owner.add(v.get("owner_id").getAsLong());
                owners.addAll(Base.profiles(c, owner));
                owners.addAll(Base.groups(c, owner));
            }
            JsonObject out = new JsonObject();
            out.add("videos", counted(items.size(), items));
            out.add("user", owners);
            return out;
        });
        m.put("execute.reply", Wall::reply);
        // Emptying this queue changes only what notify() recorded; execute.reply works its answer
        // out afresh from posts, comments, photos, videos and requests, so it lists the same items
        // after this call, unlike the real notifications, which stay marked as viewed.
        m.put("notifications.markAsViewed", c -> {
            JsonArray queued = c.store.ids("notifications", c.userId);
            while (queued.size() > 0) queued.remove(0);
            return VkApi.num(1);
        });
    }

    // ---- notifications (execute.reply): computed from the walls, comments, likes and requests of the store ----

    private static JsonElement reply(Call c) {
        long me = c.userId;
        Set<Long> people = new LinkedHashSet<>();
        people.add(me);
        JsonArray likes = new JsonArray(), comments = new JsonArray(), mentions = new JsonArray(), wall = new JsonArray(),
                reposts = new JsonArray(), followers = new JsonArray(), friends = new JsonArray();
        for (JsonObject p : objects(c.store.list("posts"))) {
            long owner = p.get("owner_id").getAsLong(), from = from(p);
            if (from == me) {
                addGroup(likes, "like_post", p.get("date").getAsLong(), parentPost(c, p), others(arr(p, "likes"), me), me, people);
                addGroup(reposts, "copy_post", p.get("date").getAsLong(), parentPost(c, p), others(arr(p, "reposts"), me), me, people);
            }
            if (from != me && owner == me) wall.add(event("wall", p, feedbackPost(c, p), null, people));
            else if (from != me && Base.str(p, "text").contains("[id" + me + "|")) mentions.add(event("mention", p, feedbackPost(c, p), null, people));
        }
        for (JsonObject ph : objects(c.store.list("photos")))
            if (ph.get("owner_id").getAsLong() == me)
                addGroup(likes, "like_photo", ph.get("date").getAsLong(), renderPhoto(c, ph), others(arr(ph, "likes"), me), me, people);
        for (JsonObject v : objects(c.store.list("videos")))
            if (v.get("owner_id").getAsLong() == me)
                addGroup(likes, "like_video", v.get("date").getAsLong(), renderVideo(c, v), others(arr(v, "likes"), me), me, people);
        for (JsonObject cm : objects(c.store.list("comments"))) {
            long from = cm.get("from_id").getAsLong(), owner = cm.get("owner_id").getAsLong();
            String suffix = cm.has("photo_id") ? "_photo" : cm.has("video_id") ? "_video" : "";
            if (from == me) {
                addGroup(likes, "like_comment" + suffix, cm.get("date").getAsLong(), parentComment(c, cm), others(arr(cm, "likes"), me), me, people);
                continue;
            }
            JsonObject feedback = cm.deepCopy();
            feedback.remove("likes");
            if (cm.has("attachments")) feedback.add("attachments", attachments(c, cm));
            feedback.addProperty("to_id", owner);
            if (cm.has("reply_to_user") && cm.get("reply_to_user").getAsLong() == me) {
                JsonObject replied = null;
                for (JsonObject x : objects(c.store.list("comments")))
                    if (cm.has("reply_to_comment") && x.get("id").equals(cm.get("reply_to_comment"))) replied = x;
                if (replied != null) comments.add(event("reply_comment" + suffix, cm, feedback, parentComment(c, replied), people));
            } else if (suffix.isEmpty()) {
                JsonObject p = find(c.store, "posts", owner, cm.get("post_id").getAsLong());
                if (p != null && from(p) == me) comments.add(event("comment_post", cm, feedback, parentPost(c, p), people));
            }
        }
        // Follow and friend_accepted events get made-up dates counting down from now, one second
        // apart in list order, because the store keeps no time for requests, whereas the real
        // notifications carry when each request happened.
        long date = Store.now();
        for (JsonElement e : c.store.ids("friend_requests", me))
            followers.add(group("follow", date--, null, single(e.getAsLong(), me), people));
        for (JsonElement e : c.store.ids("friends_accepted", me))
            friends.add(group("friend_accepted", date--, null, single(e.getAsLong(), me), people));
        JsonObject out = new JsonObject();
        out.add("profiles", Base.profiles(c, people));
        out.add("groups", Base.groups(c, people));
        out.add("likes", counted(likes.size(), likes));
        out.add("followers", counted(followers.size(), followers));
        out.add("friends", counted(friends.size(), friends));
        out.add("comments", counted(comments.size(), comments));
        out.add("mentions", counted(mentions.size(), mentions));
        out.add("wall", counted(wall.size(), wall));
        out.add("reposts", counted(reposts.size(), reposts));
        return out;
    }

    private static void addGroup(JsonArray into, String type, long date, JsonObject parent, List<Long> senders, long me, Set<Long> people) {
        if (senders.isEmpty()) return;
        JsonArray items = new JsonArray();
        for (long s : senders) items.addAll(single(s, me));
        into.add(group(type, date, parent, items, people));
    }

    private static JsonObject group(String type, long date, JsonObject parent, JsonArray senders, Set<Long> people) {
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.addProperty("date", date);
        if (parent != null) out.add("parent", parent);
        JsonObject feedback = new JsonObject();
        feedback.addProperty("count", senders.size());
        feedback.add("items", senders);
        out.add("feedback", feedback);
        for (JsonObject s : objects(senders)) people.add(s.get("from_id").getAsLong());
        return out;
    }

    private static JsonObject event(String type, JsonObject source, JsonObject feedback, JsonObject parent, Set<Long> people) {
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.add("date", source.get("date"));
        if (parent != null) out.add("parent", parent);
        out.add("feedback", feedback);
        people.add(feedback.get("from_id").getAsLong());
        return out;
    }

    private static JsonArray single(long from, long to) {
        JsonObject o = new JsonObject();
        o.addProperty("from_id", from);
        o.addProperty("to_id", to);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static List<Long> others(JsonArray ids, long me) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : ids) if (e.getAsLong() != me) out.add(e.getAsLong());
        return out;
    }

    private static JsonObject parentPost(Call c, JsonObject p) {
        JsonObject out = Base.renderPost(c, p);
        out.add("to_id", p.get("owner_id"));
        return out;
    }

    private static JsonObject feedbackPost(Call c, JsonObject p) {
        JsonObject out = new JsonObject();
        out.add("id", p.get("id"));
        out.addProperty("from_id", from(p));
        out.add("to_id", p.get("owner_id"));
        out.addProperty("text", Base.str(p, "text"));
        out.add("date", p.get("date"));
        if (p.has("attachments")) out.add("attachments", attachments(c, p));
        return out;
    }

    /** A comment as the parent of a notification: with the post, photo or video it was written under. */
    private static JsonObject parentComment(Call c, JsonObject cm) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"id", "owner_id", "from_id", "date", "text"}) out.add(f, cm.get(f));
        long owner = cm.get("owner_id").getAsLong();
        if (cm.has("photo_id")) out.add("photo", renderPhoto(c, find(c, "photos", owner, cm.get("photo_id").getAsLong())));
        else if (cm.has("video_id")) out.add("video", renderVideo(c, find(c, "videos", owner, cm.get("video_id").getAsLong())));
        else {
            JsonObject p = post(c, owner, cm.get("post_id").getAsLong()), post = new JsonObject();
            post.add("id", p.get("id"));
            post.addProperty("from_id", from(p));
            post.add("to_id", p.get("owner_id"));
            post.addProperty("text", Base.str(p, "text"));
            out.add("post", post);
        }
        return out;
    }

    // ---- writes ----

    private static JsonElement createComment(Call c, String key) {
        long owner = c.owner("owner_id");
        long itemId = itemId(c, key);
        JsonObject target = item(c, key.equals("post_id") ? "post" : key.equals("photo_id") ? "photo" : "video", owner, itemId);
        String message = c.str("message", "");
        JsonArray attachments = refs(c.str("attachments", ""));
        if (message.isEmpty() && attachments.size() == 0) throw new Failure(100, "One of the parameters specified was missing or invalid: message");
        long from = c.userId;
        long group = Long.parseLong(c.str("from_group", "0"));
        if (group != 0) {
            if (!canManage(c, -Math.abs(group))) throw new Failure(15, "Access denied");
            from = -Math.abs(group);
        }
        JsonObject cm = new JsonObject();
        long id = c.store.nextId("comments");
        cm.addProperty("id", id);
        cm.addProperty("owner_id", owner);
        cm.addProperty(key, itemId);
        cm.addProperty("from_id", from);
        cm.addProperty("date", Store.now());
        cm.addProperty("text", message);
        cm.add("likes", new JsonArray());
        if (attachments.size() > 0) cm.add("attachments", attachments);
        long replyTo = Long.parseLong(c.str("reply_to_comment", "0"));
        if (replyTo != 0) {
            JsonObject replied = null;
            for (JsonObject x : objects(c.store.list("comments"))) if (x.get("id").getAsLong() == replyTo) replied = x;
            if (replied == null) throw new Failure(100, "One of the parameters specified was missing or invalid: reply_to_comment");
            cm.addProperty("reply_to_comment", replyTo);
            cm.add("reply_to_user", replied.get("from_id"));
            notify(c, replied.get("from_id").getAsLong(), "reply_comment:" + id);
        }
        c.store.list("comments").add(cm);
        notify(c, author(target), "comment:" + id);
        JsonObject out = new JsonObject();
        out.addProperty("comment_id", id);
        out.add("parents_stack", new JsonArray());
        return out;
    }

    private static JsonElement like(Call c, boolean add) {
        String type = c.str("type", "post");
        JsonObject item = item(c, type, c.owner("owner_id"), itemId(c, "item_id"));
        if (set(arr(item, "likes"), c.userId, add) && add) notify(c, author(item), "like_" + type + ":" + item.get("id"));
        JsonObject out = new JsonObject();
        out.addProperty("likes", arr(item, "likes").size());
        return out;
    }

    private static JsonElement pin(Call c, boolean on) {
        long owner = c.owner("owner_id");
        JsonObject p = post(c, owner, itemId(c, "post_id"));
        if (!canManage(c, owner)) throw new Failure(15, "Access denied");
        if (on) for (JsonObject x : objects(c.store.list("posts"))) if (x.get("owner_id").getAsLong() == owner) x.remove("is_pinned");
        p.addProperty("is_pinned", on ? 1 : 0);
        return VkApi.num(1);
    }

    private static void ban(Call c, boolean add) {
        JsonArray banned = c.store.ids("newsfeed_banned", c.userId);
        for (String key : new String[]{"user_ids", "user_id"}) for (long u : c.ids(key)) set(banned, u, add);
        for (String key : new String[]{"group_ids", "group_id"}) for (long g : c.ids(key)) set(banned, -Math.abs(g), add);
    }

    private static JsonObject poll(Call c) {
        long owner = c.owner("owner_id"), id = c.integer("poll_id", 0);
        for (JsonObject p : objects(c.store.list("posts")))
            for (JsonObject a : objects(arr(p, "attachments")))
                if (a.has("poll") && a.getAsJsonObject("poll").get("id").getAsLong() == id
                        && a.getAsJsonObject("poll").get("owner_id").getAsLong() == owner) return a.getAsJsonObject("poll");
        throw new Failure(100, "One of the parameters specified was missing or invalid: poll_id");
    }

    /** Notes a notification for a user other than the caller (account.getCounters counts them). */
    static void notify(Call c, long user, String what) {
        if (user > 0 && user != c.userId) c.store.ids("notifications", user).add(what);
    }

    // ---- lookups ----

    /** The liked or commented object: a post, a comment, a photo or a video. */
    static JsonObject item(Call c, String type, long owner, long id) {
        switch (type) {
            case "post": case "wall": return post(c, owner, id);
            case "comment": case "photo_comment": case "video_comment": return find(c, "comments", owner, id);
            case "photo": return find(c, "photos", owner, id);
            case "video": return find(c, "videos", owner, id);
            default: throw new Failure(100, "One of the parameters specified was missing or invalid: type");
        }
    }

    static JsonObject post(Call c, long owner, long id) { return find(c, "posts", owner, id); }

    /** A report of a post, photo or video (named by <type>_id), kept in the store's reports. */
    static JsonElement report(Call c, String type) {
        JsonObject p = item(c, type, c.owner("owner_id"), itemId(c, type + "_id"));
        JsonObject report = new JsonObject();
        report.addProperty("type", type);
        report.add("owner_id", p.get("owner_id"));
        report.add("item_id", p.get("id"));
        report.addProperty("reason", c.integer("reason", 0));
        report.addProperty("by", c.userId);
        c.store.list("reports").add(report);
        return VkApi.num(1);
    }

    /** An item id parameter; an access key after "_" is dropped. */
    static long itemId(Call c, String name) { return Long.parseLong(c.str(name, "0").split("_")[0].trim()); }

    static JsonObject find(Call c, String list, long owner, long id) {
        JsonObject o = find(c.store, list, owner, id);
        if (o == null) throw new Failure(100, "One of the parameters specified was missing or invalid: no such item " + owner + "_" + id);
        return o;
    }

    static JsonObject find(Store s, String list, long owner, long id) {
        for (JsonObject o : objects(s.list(list)))
            if (o.get("owner_id").getAsLong() == owner && o.get("id").getAsLong() == id) return o;
        return null;
    }

    static long from(JsonObject p) { return p.has("from_id") ? p.get("from_id").getAsLong() : p.get("owner_id").getAsLong(); }

    static long author(JsonObject item) { return item.has("from_id") ? item.get("from_id").getAsLong() : item.get("owner_id").getAsLong(); }

    /** The caller may manage this owner's wall: it is the caller, or a community the caller administers. */
    static boolean canManage(Call c, long owner) {
        if (owner == c.userId) return true;
        JsonObject g = owner < 0 ? c.store.byId("groups", -owner) : null;
        return g != null && g.has("admins") && Store.contains(g.getAsJsonArray("admins"), c.userId);
    }

    static boolean ignored(Call c, JsonObject p) {
        return hasText(c.store.ids("newsfeed_ignored", c.userId), p.get("owner_id").getAsLong() + "_" + p.get("id").getAsLong());
    }

    // ---- renderers ----

    /** A repost's copy_history: stored as is, or worked out from "copy_of" {owner_id, id}, the post it copies. */
    static JsonArray copyHistory(Call c, JsonObject p) {
        if (p.has("copy_history")) return p.getAsJsonArray("copy_history");
        JsonObject ref = p.getAsJsonObject("copy_of"), out = new JsonObject();
        JsonObject orig = find(c.store, "posts", ref.get("owner_id").getAsLong(), ref.get("id").getAsLong());
        out.add("id", ref.get("id"));
        out.add("owner_id", ref.get("owner_id"));
        out.addProperty("from_id", orig == null ? ref.get("owner_id").getAsLong() : from(orig));
        out.addProperty("date", orig == null ? 0 : orig.get("date").getAsLong());
        out.addProperty("post_type", "post");
        out.addProperty("text", orig == null ? "" : Base.str(orig, "text"));
        if (orig != null && orig.has("attachments")) out.add("attachments", attachments(c, orig));
        JsonObject source = new JsonObject();
        source.addProperty("type", "api");
        out.add("post_source", source);
        JsonArray history = new JsonArray();
        history.add(out);
        return history;
    }

    /** The attachments of a post or comment: stored references to photos, videos and documents are filled in. */
    static JsonArray attachments(Call c, JsonObject holder) {
        JsonArray out = new JsonArray();
        for (JsonObject a : objects(arr(holder, "attachments"))) {
            String type = a.get("type").getAsString();
            JsonObject body = a.has(type) ? a.getAsJsonObject(type) : new JsonObject();
            JsonObject stored = null;
            String list = type.equals("photo") ? "photos" : type.equals("video") ? "videos" : type.equals("doc") ? "docs" : null;
            if (list != null && body.has("id") && body.has("owner_id"))
                stored = find(c.store, list, body.get("owner_id").getAsLong(), body.get("id").getAsLong());
            JsonObject rendered = type.equals("poll") ? renderPoll(c, body) : stored == null ? body
                    : type.equals("photo") ? renderPhoto(c, stored) : type.equals("video") ? renderVideo(c, stored) : renderDoc(stored);
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.add(type, rendered);
            out.add(item);
        }
        return out;
    }

    static JsonObject renderPhoto(Call c, JsonObject ph) {
        JsonObject out = ph.deepCopy();
        long owner = ph.get("owner_id").getAsLong(), id = ph.get("id").getAsLong();
        for (String size : new String[]{"75", "130", "604", "807", "1280"})
            out.addProperty("photo_" + size, ph.has("url") ? ph.get("url").getAsString() : Base.IMG + "photo" + owner + "_" + id + "/" + size + ".jpg");
        if (!ph.has("text")) out.addProperty("text", "");
        if (!ph.has("width")) { out.addProperty("width", 604); out.addProperty("height", 604); }
        out.add("likes", likes(c, ph));
        out.add("reposts", reposts(c, ph));
        JsonObject comments = new JsonObject();
        comments.addProperty("count", countComments(c, "photo_id", owner, id));
        out.add("comments", comments);
        // can_comment and can_repost are fixed at 1 for every caller and photo here, while the
        // real API sets them from the owner's privacy settings and the viewer.
        out.addProperty("can_comment", 1);
        out.addProperty("can_repost", 1);
        return out;
    }

    static JsonObject renderVideo(Call c, JsonObject v) {
        JsonObject out = v.deepCopy();
        long owner = v.get("owner_id").getAsLong(), id = v.get("id").getAsLong();
        for (String size : new String[]{"130", "320", "640", "800"})
            out.addProperty("photo_" + size, Base.IMG + "video" + owner + "_" + id + "/" + size + ".jpg");
        if (!v.has("access_key")) out.addProperty("access_key", "");
        if (!v.has("description")) out.addProperty("description", "");
        if (!v.has("views")) out.addProperty("views", 0);
        out.addProperty("player", "https://vk.com/video_ext.php?oid=" + owner + "&id=" + id + "&hash=" + out.get("access_key").getAsString());
        JsonObject files = new JsonObject();
        // Only one 360p file is listed, whatever the video, where the real API lists the qualities
        // the video actually has.
        files.addProperty("mp4_360", "https://cs1.vkuservideo.net/video" + owner + "_" + id + "/360.mp4");
        out.add("files", files);
        out.add("likes", likes(c, v));
        out.add("reposts", reposts(c, v));
        out.addProperty("comments", countComments(c, "video_id", owner, id));
        // can_comment and can_like are fixed at 1 here for every caller, unlike the real API,
        // which works them out per video and viewer.
        out.addProperty("can_comment", 1);
        out.addProperty("can_like", 1);
        return out;
    }

    static JsonObject renderDoc(JsonObject d) {
        JsonObject out = d.deepCopy();
        long owner = d.get("owner_id").getAsLong(), id = d.get("id").getAsLong();
        String base = Base.IMG + "doc" + owner + "_" + id + "/";
        if (!d.has("url")) out.addProperty("url", base + "doc." + Base.str(d, "ext"));
        String ext = Base.str(d, "ext");
        if (ext.equals("gif") || ext.equals("jpg") || ext.equals("png")) {
            JsonArray sizes = new JsonArray();
            int[][] dims = {{100, 75}, {130, 100}, {604, 453}};
            String[] names = {"s", "m", "x"};
            for (int i = 0; i < dims.length; i++) {
                JsonObject s = new JsonObject();
                s.addProperty("src", base + names[i] + ".jpg");
                s.addProperty("width", dims[i][0]);
                s.addProperty("height", dims[i][1]);
                s.addProperty("type", names[i]);
                sizes.add(s);
            }
            JsonObject photo = new JsonObject(), preview = new JsonObject();
            photo.add("sizes", sizes);
            preview.add("photo", photo);
            if (ext.equals("gif")) {
                JsonObject video = new JsonObject();
                video.addProperty("src", base + "preview.mp4");
                video.addProperty("width", 604);
                video.addProperty("height", 453);
                preview.add("video", video);
            }
            out.add("preview", preview);
        }
        return out;
    }

    /** A poll with its counts and the caller's answer worked out from the voters of each answer. */
    static JsonObject renderPoll(Call c, JsonObject poll) {
        JsonObject out = poll.deepCopy();
        int total = 0;
        long mine = 0;
        for (JsonObject a : objects(arr(poll, "answers"))) {
            total += a.has("voters") ? a.getAsJsonArray("voters").size() : a.has("votes") ? a.get("votes").getAsInt() : 0;
            if (a.has("voters") && Store.contains(a.getAsJsonArray("voters"), c.userId)) mine = a.get("id").getAsLong();
        }
        JsonArray answers = new JsonArray();
        for (JsonObject a : objects(arr(poll, "answers"))) {
            JsonObject x = a.deepCopy();
            x.remove("voters");
            int votes = a.has("voters") ? a.getAsJsonArray("voters").size() : a.has("votes") ? a.get("votes").getAsInt() : 0;
            x.addProperty("votes", votes);
            x.addProperty("rate", total == 0 ? 0 : Math.round(votes * 1000.0 / total) / 10.0);
            answers.add(x);
        }
        out.add("answers", answers);
        out.addProperty("votes", total);
        out.addProperty("answer_id", mine);
        if (!out.has("anonymous")) out.addProperty("anonymous", 0);
        return out;
    }

    static JsonObject likes(Call c, JsonObject item) {
        JsonObject l = new JsonObject();
        l.addProperty("count", arr(item, "likes").size());
        l.addProperty("user_likes", Store.contains(arr(item, "likes"), c.userId) ? 1 : 0);
        // can_like and can_publish are always 1 here, while the real API sets them per item and
        // viewer.
        l.addProperty("can_like", 1);
        l.addProperty("can_publish", 1);
        return l;
    }

    static JsonObject reposts(Call c, JsonObject item) {
        JsonObject r = new JsonObject();
        r.addProperty("count", arr(item, "reposts").size());
        r.addProperty("user_reposted", Store.contains(arr(item, "reposts"), c.userId) ? 1 : 0);
        return r;
    }

    static int countComments(Call c, String key, long owner, long id) {
        int n = 0;
        for (JsonObject cm : objects(c.store.list("comments")))
            if (cm.get("owner_id").getAsLong() == owner && cm.has(key) && cm.get(key).getAsLong() == id) n++;
        return n;
    }

    /** "photo2_1,video-10_1_key,doc3_1" as stored attachment references; anything else as a link. */
    static JsonArray refs(String list) {
        JsonArray out = new JsonArray();
        for (String s : list.split(",")) {
            s = s.trim();
            if (s.isEmpty()) continue;
            Matcher m = REF.matcher(s);
            JsonObject body = new JsonObject(), a = new JsonObject();
            String type = "link";
            if (m.matches()) {
                type = m.group(1);
                body.addProperty("owner_id", Long.parseLong(m.group(2)));
                body.addProperty("id", Long.parseLong(m.group(3)));
            } else body.addProperty("url", s);
            a.addProperty("type", type);
            a.add(type, body);
            out.add(a);
        }
        return out;
    }

    // ---- small helpers ----

    static JsonObject counted(int count, JsonArray items) {
        JsonObject out = new JsonObject();
        out.addProperty("count", count);
        out.add("items", items);
        return out;
    }

    static JsonArray arr(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray()) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    /** Adds or removes an id; answers whether the list changed. */
    static boolean set(JsonArray ids, long id, boolean on) {
        boolean had = Store.contains(ids, id);
        if (on && !had) ids.add(id);
        if (!on) for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsLong() == id) ids.remove(i);
        return had != on;
    }

    static boolean hasText(JsonArray list, String s) {
        for (JsonElement e : list) if (e.getAsString().equals(s)) return true;
        return false;
    }

    /** A snapshot of a list's objects, safe to iterate while the list changes. */
    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }
}
