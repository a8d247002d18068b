// The messenger's VK methods (messages.*, the app's execute.messages_* procedures, chats, push settings, voice
// messages) and the long-poll host that hands out the events the store queues for each user.
// A message is {id, from, to, date, text, read_state}: "to" is the user, a community (its id negative), or
// 2000000000 + chat id for a chat; optional: attachments, fwd (message ids), geo, action, action_mid, action_text,
// important and deleted_for (user ids).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.VkApi.Call;

public class Messages {
    static final long CHAT = 2000000000L;
    static final String LP_HOST = "im.vk.com";

    static void register(Map<String, VkApi.Method> m) {
        m.put("execute.messages_getDialogs", Messages::dialogs);
        m.put("execute.messages_getHistory", Messages::history);
        m.put("execute.messages_search_all", Messages::search);
        m.put("execute.messages_get_important", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject msg : visible(c)) if (Store.contains(Wall.arr(msg, "important"), c.userId)) found.add(msg);
            return flat(c, found, c.integer("offset", 0), c.integer("count", 20));
        });
        m.put("messages.getById", c -> {
            JsonArray items = new JsonArray();
            for (long id : c.ids("message_ids")) {
                JsonObject msg = c.store.byId("messages", id);
                if (msg != null && canSee(c.store, msg, c.userId)) items.add(render(c, msg, 0));
            }
            return Wall.counted(items.size(), items);
        });
        m.put("messages.send", c -> {
            long peer = peerParam(c);
            if (peer == 0) throw new VkApi.Failure(100, "One of the parameters specified was missing or invalid: peer_id");
            if (peer > CHAT && !Store.contains(chat(c, peer - CHAT).getAsJsonArray("users"), c.userId))
                throw new VkApi.Failure(917, "You don't have access to this chat");
            // a community is a peer too (its id negative), written to as a user is
            if (peer < 0) People.group(c, String.valueOf(peer));
            else if (peer < CHAT) Base.user(c.store, peer);
            if (peer < CHAT && Store.contains(c.store.ids("banned", peer), c.userId))
                throw new VkApi.Failure(900, "Can't send messages for users from blacklist");
            JsonObject msg = new JsonObject();
            msg.addProperty("text", c.str("message", ""));
            msg.add("attachments", Wall.refs(c.str("attachment", "")));
            JsonArray fwd = new JsonArray();
            for (long id : c.ids("forward_messages")) fwd.add(id);
            if (fwd.size() > 0) msg.add("fwd", fwd);
            if (c.params.containsKey("lat") && c.params.containsKey("long")) {
                JsonObject geo = new JsonObject();
                geo.addProperty("type", "point");
                geo.addProperty("coordinates", c.str("lat", "0") + " " + c.str("long", "0"));
                msg.add("geo", geo);
            }
            if (Base.str(msg, "text").isEmpty() && msg.getAsJsonArray("attachments").size() == 0 && fwd.size() == 0 && !msg.has("geo"))
                throw new VkApi.Failure(100, "One of the parameters specified was missing or invalid: message is empty or invalid");
            return VkApi.num(add(c.store, c.userId, peer, msg).get("id").getAsLong());
        });
        m.put("messages.getLongPollServer", c -> {
            JsonObject out = new JsonObject();
            String key = "lp" + c.userId + "x" + Long.toHexString(Double.doubleToLongBits(Math.random()));
            c.store.ids("lp_keys", c.userId).add(key);
            out.addProperty("key", key);
            out.addProperty("server", LP_HOST + "/im1");
            out.addProperty("ts", lastEvent(c.store));
            // pts is the same event counter as ts in this stub, while VK keeps pts as a separate
            // counter of message-box changes, so a client that tracks the two apart will see them
            // move together here.
            out.addProperty("pts", lastEvent(c.store));
            return out;
        });
        m.put("messages.markAsRead", c -> {
            long peer = c.owner("peer_id");
            long last = 0;
            for (JsonObject msg : visible(c))
                if (peerOf(msg, c.userId) == peer && msg.get("from").getAsLong() != c.userId && msg.get("read_state").getAsInt() == 0) {
                    msg.addProperty("read_state", 1);
                    last = Math.max(last, msg.get("id").getAsLong());
                }
            if (last > 0) {
                event(c.store, c.userId, 6, peer, last);
                for (long other : members(c.store, peer, c.userId)) event(c.store, other, 7, peer > CHAT ? peer : c.userId, last);
            }
            return VkApi.num(1);
        });
        m.put("messages.delete", c -> {
            boolean forAll = c.integer("delete_for_all", 0) == 1;
            JsonObject out = new JsonObject();
            for (long id : c.ids("message_ids")) {
                JsonObject msg = c.store.byId("messages", id);
                if (msg == null || !canSee(c.store, msg, c.userId)) throw new VkApi.Failure(100, "Invalid message_ids");
                if (forAll && (msg.get("from").getAsLong() != c.userId || Store.now() - msg.get("date").getAsLong() > 86400))
                    throw new VkApi.Failure(924, "Can't delete this message for everybody");
            }
            for (long id : c.ids("message_ids")) {
                JsonObject msg = c.store.byId("messages", id);
                long peer = peerOf(msg, c.userId);
                List<Long> who = new ArrayList<>();
                who.add(c.userId);
                if (forAll) who.addAll(members(c.store, peer, c.userId));
                for (long u : who) {
                    Wall.set(Wall.arr(msg, "deleted_for"), u, true);
                    event(c.store, u, 2, id, 128, peerOf(msg, u));
                }
                out.addProperty(String.valueOf(id), 1);
            }
            return out;
        });
        m.put("messages.markAsImportant", c -> {
            JsonArray out = new JsonArray();
            boolean on = c.integer("important", 1) == 1;
            for (long id : c.ids("message_ids")) if (important(c.store, c.userId, id, on)) out.add(id);
            return out;
        });
        m.put("messages.deleteDialog", c -> {
            long peer = c.owner("peer_id");
            for (JsonObject msg : visible(c)) if (peerOf(msg, c.userId) == peer) Wall.set(Wall.arr(msg, "deleted_for"), c.userId, true);
            return VkApi.num(1);
        });
        m.put("messages.setActivity", c -> {
            // The type parameter is never read, so every call queues the typing event (61 for a
            // dialog, 62 for a chat), whereas VK's setActivity takes a type such as typing or
            // audiomessage.
            typing(c.store, c.userId, peerParam(c));
            return VkApi.num(1);
        });
        m.put("messages.getHistoryAttachments", c -> {
            long peer = c.owner("peer_id");
            String type = c.str("media_type", "photo");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject msg : newestFirst(visible(c))) {
                if (peerOf(msg, c.userId) != peer) continue;
                for (JsonElement a : Wall.attachments(c, msg)) {
                    JsonObject att = a.getAsJsonObject();
                    if (!att.get("type").getAsString().equals(type)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("message_id", msg.get("id").getAsLong());
                    item.add("attachment", att);
                    found.add(item);
                }
            }
            int from = c.integer("start_from", 0), count = c.integer("count", 30);
            JsonObject out = new JsonObject();
            JsonArray items = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + count); i++) items.add(found.get(i));
            out.add("items", items);
            if (from + count < found.size()) out.addProperty("next_from", String.valueOf(from + count));
            return out;
        });
        m.put("messages.getChat", c -> {
            JsonObject chat = member(c);
            JsonObject out = new JsonObject();
            out.addProperty("id", chat.get("id").getAsLong());
            out.addProperty("type", "chat");
            out.addProperty("title", Base.str(chat, "title"));
            out.addProperty("admin_id", chat.get("admin_id").getAsLong());
            if (chat.has("photo")) out.addProperty("photo_100", chat.get("photo").getAsString());
            JsonArray users = new JsonArray();
            for (JsonElement u : chat.getAsJsonArray("users")) {
                JsonObject r = Base.renderUser(c, Base.user(c.store, u.getAsLong()), c.fields());
                JsonObject inv = chat.has("invited_by") ? chat.getAsJsonObject("invited_by") : new JsonObject();
                r.addProperty("invited_by", inv.has(u.getAsString()) ? inv.get(u.getAsString()).getAsLong() : chat.get("admin_id").getAsLong());
                users.add(r);
            }
            out.add("users", users);
            out.addProperty("members_count", users.size());
            return out;
        });
        m.put("messages.editChat", c -> {
            JsonObject chat = member(c);
            chat.addProperty("title", c.str("title", ""));
            service(c, chat, "chat_title_update", 0, c.str("title", ""));
            return VkApi.num(1);
        });
        m.put("messages.addChatUser", c -> {
            JsonObject chat = member(c);
            long user = c.owner("user_id");
            Base.user(c.store, user);
            if (!Wall.set(chat.getAsJsonArray("users"), user, true)) throw new VkApi.Failure(15, "Access denied: user already in the chat");
            if (!chat.has("invited_by")) chat.add("invited_by", new JsonObject());
            chat.getAsJsonObject("invited_by").addProperty(String.valueOf(user), c.userId);
            service(c, chat, "chat_invite_user", user, null);
            return VkApi.num(1);
        });
        m.put("messages.removeChatUser", c -> {
            JsonObject chat = member(c);
            long user = c.owner("user_id");
            if (user != c.userId && chat.get("admin_id").getAsLong() != c.userId) throw new VkApi.Failure(15, "Access denied: can't remove this user");
            if (!Store.contains(chat.getAsJsonArray("users"), user)) throw new VkApi.Failure(935, "User not found in chat");
            service(c, chat, "chat_kick_user", user, null);
            Wall.set(chat.getAsJsonArray("users"), user, false);
            return VkApi.num(1);
        });
        m.put("photos.getChatUploadServer", c -> {
            member(c);
            return Uploads.uploadUrl("chat_photo", c.owner("chat_id"));
        });
        m.put("messages.setChatPhoto", c -> {
            JsonObject up = Uploads.upload(c, "file");
            c.params.put("chat_id", up.get("owner_id").getAsString());
            JsonObject chat = member(c);
            chat.addProperty("photo", up.get("url").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("message_id", service(c, chat, "chat_photo_update", 0, null).get("id").getAsLong());
            out.addProperty("chat_id", chat.get("id").getAsLong());
            return out;
        });
        m.put("docs.getMessagesUploadServer", c -> Uploads.uploadUrl("doc_" + c.str("type", "doc"), c.userId));
        m.put("docs.save", c -> {
            JsonObject up = Uploads.upload(c, "file");
            JsonObject doc = new JsonObject();
            doc.addProperty("id", c.store.nextId("docs"));
            doc.addProperty("owner_id", c.userId);
            String name = up.get("name").getAsString();
            doc.addProperty("title", c.str("title", name));
            doc.addProperty("ext", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            doc.addProperty("size", up.get("size").getAsLong());
            doc.addProperty("url", up.get("url").getAsString());
            doc.addProperty("date", Store.now());
            boolean voice = up.get("kind").getAsString().equals("doc_audio_message");
            doc.addProperty("type", voice ? 5 : 8);
            if (voice) {
                JsonObject audio = new JsonObject(), preview = new JsonObject();
                // Duration and waveform here come only from the file size (one second per 2000
                // bytes, at least 1, and a fixed pattern of 32 values below 32), unlike VK, which
                // derives them from the recorded audio itself.
                audio.addProperty("duration", Math.max(1, up.get("size").getAsLong() / 2000));
                JsonArray wave = new JsonArray();
                for (int i = 0; i < 32; i++) wave.add((int) ((up.get("size").getAsLong() + i * 7) % 32));
                audio.add("waveform", wave);
                audio.addProperty("link_ogg", up.get("url").getAsString() + ".ogg");
                audio.addProperty("link_mp3", up.get("url").getAsString() + ".mp3");
                preview.add("audio_msg", audio);
                doc.add("preview", preview);
            }
            c.store.list("docs").add(doc);
            JsonArray out = new JsonArray();
            out.add(Wall.renderDoc(doc));
            return out;
        });
        m.put("account.getPushSettings", c -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : c.store.ids("push_silence", c.userId)) items.add(e);
            JsonObject out = new JsonObject();
            // disabled is fixed at 0 in this stub, while VK reports 1 when push notifications are
            // turned off for the device; only the per-conversation entries set through
            // account.setSilenceMode change the answer here.
            out.addProperty("disabled", 0);
            out.add("conversations", Wall.counted(items.size(), items));
            return out;
        });
        m.put("account.setSilenceMode", c -> {
            long peer = c.owner("peer_id");
            JsonArray list = c.store.ids("push_silence", c.userId);
            JsonObject entry = null;
            for (JsonElement e : list) if (e.getAsJsonObject().get("peer_id").getAsLong() == peer) entry = e.getAsJsonObject();
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("peer_id", peer);
                entry.addProperty("sound", 1);
                entry.addProperty("disabled_until", 0);
                list.add(entry);
            }
            if (c.params.containsKey("sound")) entry.addProperty("sound", c.integer("sound", 1));
            if (c.params.containsKey("time")) {
                int time = c.integer("time", 0);
                entry.addProperty("disabled_until", time < 0 ? -1 : time == 0 ? 0 : Store.now() + time);
            }
            if (entry.get("sound").getAsInt() == 1 && entry.get("disabled_until").getAsLong() == 0) list.remove(entry);
            return VkApi.num(1);
        });
        m.put("account.unregisterDevice", c -> {
            for (java.util.Iterator<JsonElement> i = c.store.ids("devices", c.userId).iterator(); i.hasNext(); )
                if (Base.str(i.next().getAsJsonObject(), "device_id").equals(c.str("device_id", ""))) i.remove();
            return VkApi.num(1);
        });
    }

    // ---- the store's messages ----

    /** Adds a message from a user to a peer (a user, a community, or 2000000000 + chat id) and queues its long-poll events. */
    public static JsonObject add(Store s, long from, long peer, JsonObject msg) {
        synchronized (s) {
            msg.addProperty("id", s.nextId("messages"));
            msg.addProperty("from", from);
            msg.addProperty("to", peer);
            msg.addProperty("date", Store.now());
            msg.addProperty("read_state", 0);
            if (!msg.has("text")) msg.addProperty("text", "");
            s.list("messages").add(msg);
            List<Long> who = new ArrayList<>(members(s, peer, from));
            who.add(0, from);
            for (long u : who) {
                JsonObject extras = new JsonObject();
                if (peer > CHAT) extras.addProperty("from", String.valueOf(from));
                int n = 1;
                for (JsonElement a : Wall.arr(msg, "attachments")) {
                    JsonObject att = a.getAsJsonObject();
                    String type = att.get("type").getAsString();
                    extras.addProperty("attach" + n + "_type", type);
                    JsonObject body = att.getAsJsonObject(type);
                    extras.addProperty("attach" + n++, body.has("id") ? Base.str(body, "owner_id") + "_" + Base.str(body, "id") : Base.str(body, "url"));
                }
                if (msg.has("fwd")) extras.addProperty("fwd", msg.get("fwd").toString());
                if (msg.has("geo")) extras.addProperty("geo", "1");
                JsonArray ev = new JsonArray();
                ev.add(4);
                ev.add(msg.get("id").getAsLong());
                ev.add((u == from ? 2 : 0) + 1);
                ev.add(peer > CHAT ? peer : u == from ? peer : from);
                ev.add(msg.get("date").getAsLong());
                ev.add(Base.str(msg, "text").replace("\"", "&quot;"));
                ev.add(extras);
                queue(s, u, ev);
            }
            return msg;
        }
    }

    /** Adds a text message from one user to another (or to 2000000000 + chat id), as messages.send does. */
    public static JsonObject send(Store s, long from, long peer, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("text", text);
        return add(s, from, peer, msg);
    }

    /** Marks a message important for a user (or not) and queues the flag change; answers whether it changed. */
    public static boolean important(Store s, long user, long id, boolean on) {
        synchronized (s) {
            JsonObject msg = s.byId("messages", id);
            if (msg == null || !canSee(s, msg, user) || !Wall.set(Wall.arr(msg, "important"), user, on)) return false;
            event(s, user, on ? 2 : 3, id, 8, peerOf(msg, user));
            return true;
        }
    }

    /** Queues "user is typing" for the others of a dialog or chat, as messages.setActivity does. */
    public static void typing(Store s, long from, long peer) {
        synchronized (s) {
            for (long other : members(s, peer, from))
                if (peer > CHAT) event(s, other, 62, from, peer - CHAT);
                else event(s, other, 61, from, 1);
        }
    }

    static long peerOf(JsonObject msg, long me) {
        long to = msg.get("to").getAsLong(), from = msg.get("from").getAsLong();
        return to > CHAT ? to : from == me ? to : from;
    }

    static boolean canSee(Store s, JsonObject msg, long me) {
        if (Store.contains(Wall.arr(msg, "deleted_for"), me)) return false;
        long to = msg.get("to").getAsLong();
        if (to > CHAT) {
            JsonObject chat = s.byId("chats", to - CHAT);
            return chat != null && (Store.contains(chat.getAsJsonArray("users"), me) || msg.get("from").getAsLong() == me);
        }
        return to == me || msg.get("from").getAsLong() == me;
    }

    /** The other users of a dialog or chat. */
    static List<Long> members(Store s, long peer, long me) {
        List<Long> out = new ArrayList<>();
        if (peer > CHAT) {
            JsonObject chat = s.byId("chats", peer - CHAT);
            if (chat != null) for (JsonElement u : chat.getAsJsonArray("users")) if (u.getAsLong() != me) out.add(u.getAsLong());
        } else if (peer != me) out.add(peer);
        return out;
    }

    static List<JsonObject> visible(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject msg : Wall.objects(c.store.list("messages"))) if (canSee(c.store, msg, c.userId)) out.add(msg);
        return out;
    }

    static List<JsonObject> newestFirst(List<JsonObject> msgs) {
        msgs.sort(Comparator.comparingLong((JsonObject x) -> x.get("date").getAsLong()).thenComparingLong(x -> x.get("id").getAsLong()).reversed());
        return msgs;
    }

    /** user_id, chat_id or peer_id, as a peer id; 0 when none is given. */
    static long peerParam(Call c) {
        if (!c.str("chat_id", "").isEmpty()) return CHAT + c.owner("chat_id");
        if (!c.str("peer_id", "").isEmpty()) return c.owner("peer_id");
        if (!c.str("user_id", "").isEmpty()) return c.owner("user_id");
        return 0;
    }

    static JsonObject chat(Call c, long id) {
        JsonObject chat = c.store.byId("chats", id);
        if (chat == null) throw new VkApi.Failure(100, "One of the parameters specified was missing or invalid: chat_id");
        return chat;
    }

    static JsonObject member(Call c) {
        JsonObject chat = chat(c, c.params.containsKey("chat_id") ? c.owner("chat_id") : 0);
        if (!Store.contains(chat.getAsJsonArray("users"), c.userId)) throw new VkApi.Failure(917, "You don't have access to this chat");
        return chat;
    }

    /** A chat's service message (title, photo, member changes). */
    static JsonObject service(Call c, JsonObject chat, String action, long mid, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("action", action);
        if (mid != 0) msg.addProperty("action_mid", mid);
        if (text != null) msg.addProperty("action_text", text);
        return add(c.store, c.userId, CHAT + chat.get("id").getAsLong(), msg);
    }

    /** A message as the API (v5.68) shows it to the caller. */
    static JsonObject render(Call c, JsonObject msg, int depth) {
        JsonObject out = new JsonObject();
        long from = msg.get("from").getAsLong(), to = msg.get("to").getAsLong();
        out.addProperty("id", msg.get("id").getAsLong());
        out.addProperty("date", msg.get("date").getAsLong());
        out.addProperty("out", from == c.userId ? 1 : 0);
        out.addProperty("user_id", to > CHAT || from != c.userId ? from : to);
        out.addProperty("from_id", from);
        out.addProperty("read_state", msg.get("read_state").getAsInt());
        out.addProperty("title", " ... ");
        out.addProperty("body", Base.str(msg, "text"));
        if (Store.contains(Wall.arr(msg, "important"), c.userId)) out.addProperty("important", 1);
        if (to > CHAT) {
            JsonObject chat = chat(c, to - CHAT);
            out.addProperty("chat_id", chat.get("id").getAsLong());
            out.addProperty("title", Base.str(chat, "title"));
            out.addProperty("users_count", chat.getAsJsonArray("users").size());
            out.addProperty("admin_id", chat.get("admin_id").getAsLong());
            out.add("chat_active", chat.getAsJsonArray("users").deepCopy());
            if (chat.has("photo")) out.addProperty("photo_100", chat.get("photo").getAsString());
        }
        for (String k : new String[]{"action", "action_mid", "action_text", "geo"}) if (msg.has(k)) out.add(k, msg.get(k));
        JsonArray atts = Wall.attachments(c, msg);
        if (atts.size() > 0) out.add("attachments", atts);
        if (msg.has("fwd") && depth < 3) {
            JsonArray fwd = new JsonArray();
            for (JsonElement id : msg.getAsJsonArray("fwd")) {
                JsonObject f = c.store.byId("messages", id.getAsLong());
                if (f != null) {
                    JsonObject r = render(c, f, depth + 1);
                    r.addProperty("user_id", f.get("from").getAsLong());
                    fwd.add(r);
                }
            }
            out.add("fwd_messages", fwd);
        }
        return out;
    }

    /** The people a list of messages names. */
    static Set<Long> people(List<JsonObject> msgs) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonObject msg : msgs) {
            ids.add(msg.get("from").getAsLong());
            if (msg.get("to").getAsLong() < CHAT) ids.add(msg.get("to").getAsLong());
            if (msg.has("action_mid")) ids.add(msg.get("action_mid").getAsLong());
        }
        return ids;
    }

    /** {profiles, groups, messages:{count, items}} with flat message items. */
    static JsonObject flat(Call c, List<JsonObject> msgs, int offset, int count) {
        newestFirst(msgs);
        List<JsonObject> page = msgs.subList(Math.min(offset, msgs.size()), Math.min(msgs.size(), offset + count));
        JsonArray items = new JsonArray();
        for (JsonObject msg : page) items.add(render(c, msg, 0));
        JsonObject out = new JsonObject();
        out.add("profiles", Base.profiles(c, people(page)));
        out.add("groups", Base.groups(c, people(page)));
        out.add("messages", Wall.counted(msgs.size(), items));
        return out;
    }

    private static JsonElement dialogs(Call c) {
        Map<Long, List<JsonObject>> byPeer = new LinkedHashMap<>();
        for (JsonObject msg : newestFirst(visible(c))) byPeer.computeIfAbsent(peerOf(msg, c.userId), k -> new ArrayList<>()).add(msg);
        List<JsonObject> last = new ArrayList<>();
        for (List<JsonObject> l : byPeer.values()) last.add(l.get(0));
        int offset = c.integer("offset", 0), count = c.integer("count", 20);
        List<JsonObject> page = last.subList(Math.min(offset, last.size()), Math.min(last.size(), offset + count));
        JsonArray items = new JsonArray();
        for (JsonObject msg : page) {
            JsonObject item = new JsonObject();
            int unread = 0;
            for (JsonObject x : byPeer.get(peerOf(msg, c.userId)))
                if (x.get("from").getAsLong() != c.userId && x.get("read_state").getAsInt() == 0) unread++;
            if (unread > 0) item.addProperty("unread", unread);
            item.add("message", render(c, msg, 0));
            items.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("profiles", Base.profiles(c, people(page)));
        out.add("groups", Base.groups(c, people(page)));
        out.add("messages", Wall.counted(last.size(), items));
        if (c.integer("friends", 0) == 1) {
            Set<Long> friends = new LinkedHashSet<>();
            for (JsonElement f : c.store.ids("friends", c.userId)) friends.add(f.getAsLong());
            out.add("friends", Wall.counted(friends.size(), Base.profiles(c, friends)));
        }
        return out;
    }

    private static JsonElement history(Call c) {
        long peer = peerParam(c);
        List<JsonObject> msgs = new ArrayList<>();
        for (JsonObject msg : newestFirst(visible(c))) if (peerOf(msg, c.userId) == peer) msgs.add(msg);
        int offset = c.integer("offset", 0), count = c.integer("count", 20);
        int start = 0;
        if (!c.str("start_message_id", "").isEmpty()) {
            long id = Long.parseLong(c.str("start_message_id", "0"));
            for (int i = 0; i < msgs.size(); i++) if (msgs.get(i).get("id").getAsLong() <= id) { start = i; break; }
        }
        int from = Math.max(0, Math.min(msgs.size(), start + offset));
        List<JsonObject> page = msgs.subList(from, Math.min(msgs.size(), from + count));
        JsonArray items = new JsonArray();
        for (JsonObject msg : page) items.add(render(c, msg, 0));
        Set<Long> ids = people(page);
        for (JsonObject msg : page) for (JsonElement f : Wall.arr(msg, "fwd")) {
            JsonObject fm = c.store.byId("messages", f.getAsLong());
            if (fm != null) ids.add(fm.get("from").getAsLong());
        }
        JsonObject out = new JsonObject();
        out.add("history", Wall.counted(msgs.size(), items));
        out.add("users", Base.profiles(c, ids));
        out.add("groups", Base.groups(c, ids));
        out.add("usersGen", Base.profiles(c, ids));
        return out;
    }

    private static JsonElement search(Call c) {
        String q = c.str("q", "").toLowerCase();
        JsonArray dialogs = new JsonArray(), chatUsers = new JsonArray();
        Set<Long> people = new LinkedHashSet<>();
        for (JsonElement f : c.store.ids("friends", c.userId)) people.add(f.getAsLong());
        for (JsonObject msg : visible(c)) if (peerOf(msg, c.userId) < CHAT) people.add(peerOf(msg, c.userId));
        Set<Long> members = new LinkedHashSet<>();
        for (long id : people) {
            JsonObject u = c.store.byId("users", id);
            if (u == null || !(Base.str(u, "first_name") + " " + Base.str(u, "last_name")).toLowerCase().contains(q)) continue;
            JsonObject d = Base.renderUser(c, u, java.util.Collections.<String>emptySet());
            d.addProperty("type", "profile");
            dialogs.add(d);
        }
        for (JsonObject chat : Wall.objects(c.store.list("chats"))) {
            if (!Store.contains(chat.getAsJsonArray("users"), c.userId) || !Base.str(chat, "title").toLowerCase().contains(q)) continue;
            JsonObject d = new JsonObject();
            d.addProperty("id", chat.get("id").getAsLong());
            d.addProperty("type", "chat");
            d.addProperty("title", Base.str(chat, "title"));
            d.add("users", chat.getAsJsonArray("users").deepCopy());
            if (chat.has("photo")) d.addProperty("photo_100", chat.get("photo").getAsString());
            for (JsonElement u : chat.getAsJsonArray("users")) members.add(u.getAsLong());
            dialogs.add(d);
        }
        for (long id : members) {
            JsonObject u = c.store.byId("users", id);
            if (u != null) chatUsers.add(Base.renderUser(c, u, java.util.Collections.<String>emptySet()));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject msg : visible(c)) if (!q.isEmpty() && Base.str(msg, "text").toLowerCase().contains(q)) found.add(msg);
        JsonObject out = flat(c, found, c.integer("offset", 0), c.integer("count", 20));
        out.add("dialogs", dialogs);
        out.add("chatUsers", chatUsers);
        return out;
    }

    // ---- the long poll ----

    static long lastEvent(Store s) {
        long max = 0;
        for (JsonElement e : s.list("lp_events")) max = Math.max(max, e.getAsJsonObject().get("ts").getAsLong());
        return max;
    }

    static void event(Store s, long user, long... values) {
        JsonArray ev = new JsonArray();
        for (long v : values) ev.add(new JsonPrimitive(v));
        queue(s, user, ev);
    }

    static void queue(Store s, long user, JsonArray update) {
        synchronized (s) {
            JsonObject e = new JsonObject();
            e.addProperty("ts", lastEvent(s) + 1);
            e.addProperty("user", user);
            e.add("update", update);
            s.list("lp_events").add(e);
            s.notifyAll();
        }
    }

    /** The user a long-poll key was handed to; 0 when the store holds no such key (as after a reload). */
    static long userOfKey(Store s, String key) {
        if (s.root.has("lp_keys"))
            for (Map.Entry<String, JsonElement> e : s.root.getAsJsonObject("lp_keys").entrySet())
                for (JsonElement k : e.getValue().getAsJsonArray()) if (k.getAsString().equals(key)) return Long.parseLong(e.getKey());
        return 0;
    }

    /** GET ?act=a_check&key&ts&wait&mode&version: waits up to wait seconds for the key's user's events after ts. */
    static void longPoll(Store s, HttpExchange ex) throws IOException {
        // mode and version are never read, so the attachment and forward extras queued by add are
        // always returned, while VK includes attachments in the extras only when mode asks for
        // them.
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject out = new JsonObject();
        synchronized (s) {
            String key = q.getOrDefault("key", "");
            long user = userOfKey(s, key);
            if (!"a_check".equals(q.get("act")) || user == 0) {
                out.addProperty("failed", 2);
            } else {
                // Any ts is accepted, and events above it are replayed however old they are, so
                // this stub never answers failed 1 or 3 as VK does for an outdated history or lost
                // user data; the only failure it gives is failed 2 for an unknown key.
                long ts = Long.parseLong(q.getOrDefault("ts", "0"));
                long end = System.currentTimeMillis() + 1000L * Math.max(0, Math.min(90, Integer.parseInt(q.getOrDefault("wait", "25"))));
                JsonArray updates = new JsonArray();
                while (userOfKey(s, key) == user) {
                    for (JsonElement e : s.list("lp_events")) {
                        JsonObject ev = e.getAsJsonObject();
                        if (ev.get("ts").getAsLong() > ts && ev.get("user").getAsLong() == user) updates.add(ev.get("update"));
                    }
                    long left = end - System.currentTimeMillis();
                    if (updates.size() > 0 || left <= 0) break;
                    try { s.wait(Math.min(left, 200)); } catch (InterruptedException e) { break; }
                }
                if (userOfKey(s, key) != user) out.addProperty("failed", 2);
                out.addProperty("ts", lastEvent(s));
                out.add("updates", updates);
            }
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
