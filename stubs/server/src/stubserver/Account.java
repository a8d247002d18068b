// The VK methods of the settings screens: push settings per category, wall settings, profile fields and the short
// name, countries and cities, the blacklist, and the password (a new password gives the account a new token).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

import stubserver.VkApi.Call;
import stubserver.VkApi.Failure;

class Account {
    static final java.util.List<String> PUSH_VALUES = Arrays.asList("on", "off", "fr_of_fr");

    static void register(Map<String, VkApi.Method> m) {
        m.put("account.setPushSettings", c -> {
            String key = c.str("key", ""), value = c.str("value", "");
            if (key.isEmpty() || !PUSH_VALUES.contains(value)) throw new Failure(100, "One of the parameters specified was missing or invalid: key, value");
            JsonArray values = new JsonArray();
            values.add(value);
            map(c.store, "push_settings", c.userId).add(key, values);
            return VkApi.num(1);
        });
        VkApi.Method conversations = m.get("account.getPushSettings");
        m.put("account.getPushSettings", c -> {
            JsonObject out = conversations != null ? conversations.call(c).getAsJsonObject() : new JsonObject();
            out.add("settings", map(c.store, "push_settings", c.userId));
            return out;
        });
        m.put("account.getInfo", c -> {
            JsonObject u = Base.user(c.store, c.userId), out = new JsonObject();
            for (String f : new String[]{"own_posts_default", "no_wall_replies"})
                out.addProperty(f, u.has(f) ? u.get(f).getAsInt() : 0);
            return out;
        });
        m.put("account.setInfo", c -> {
            String name = c.str("name", "");
            if (!name.equals("own_posts_default") && !name.equals("no_wall_replies")) throw new Failure(100, "One of the parameters specified was missing or invalid: name");
            Base.user(c.store, c.userId).addProperty(name, c.integer("value", 0));
            return VkApi.num(1);
        });
        m.put("account.getProfileInfo", c -> {
            JsonObject u = Base.user(c.store, c.userId), out = new JsonObject();
            for (String f : new String[]{"first_name", "last_name", "screen_name", "bdate", "home_town"}) out.addProperty(f, Base.str(u, f));
            for (String f : new String[]{"sex", "relation"}) out.addProperty(f, u.has(f) ? u.get(f).getAsInt() : 0);
            out.addProperty("bdate_visibility", u.has("bdate_visibility") ? u.get("bdate_visibility").getAsInt() : 1);
            if (u.has("relation_partner_id")) {
                JsonObject p = Base.user(c.store, u.get("relation_partner_id").getAsLong()), partner = new JsonObject();
                partner.add("id", p.get("id"));
                partner.add("first_name", p.get("first_name"));
                partner.add("last_name", p.get("last_name"));
                out.add("relation_partner", partner);
            }
            if (u.has("country")) out.add("country", u.get("country"));
            if (u.has("city")) out.add("city", u.get("city"));
            return out;
        });
        m.put("account.saveProfileInfo", c -> {
            JsonObject u = Base.user(c.store, c.userId);
            String name = c.str("screen_name", "");
            if (!name.isEmpty()) {
                if (!name.matches("[a-zA-Z0-9_.]{3,32}")) throw new Failure(1260, "Invalid screen name");
                JsonObject other = Base.userByIdOrName(c.store, name);
                if (other != null && other != u || taken(c, name)) throw new Failure(1260, "Invalid screen name");
                u.addProperty("screen_name", name);
            }
            for (String f : new String[]{"first_name", "last_name", "bdate", "home_town"})
                if (c.params.containsKey(f)) u.addProperty(f, c.params.get(f));
            for (String f : new String[]{"sex", "relation", "bdate_visibility"})
                if (!c.str(f, "").isEmpty()) u.addProperty(f, c.integer(f, 0));
            if (!c.str("relation_partner_id", "").isEmpty()) {
                long partner = c.integer("relation_partner_id", 0);
                if (partner == 0) u.remove("relation_partner_id");
                else u.addProperty("relation_partner_id", Base.user(c.store, partner).get("id").getAsLong());
            }
            place(c, u, "country", "countries");
            place(c, u, "city", "cities");
            JsonObject out = new JsonObject();
            out.addProperty("changed", 1);
            return out;
        });
        m.put("database.getCountries", c -> {
            JsonArray items = new JsonArray();
            for (JsonObject o : Wall.objects(c.store.list("countries"))) items.add(title(o));
            return Wall.counted(items.size(), items);
        });
        m.put("database.getCities", c -> {
            long country = c.integer("country_id", 0);
            JsonArray items = new JsonArray();
            for (JsonObject o : Wall.objects(c.store.list("cities")))
                if (o.get("country_id").getAsLong() == country) items.add(title(o));
            return Wall.counted(items.size(), items);
        });
        m.put("execute.account_getBanned", c -> {
            JsonArray ids = c.store.ids("banned", c.userId), out = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(ids.size(), offset + 20); i++)
                out.add(Base.renderUser(c, Base.user(c.store, ids.get(i).getAsLong()), c.fields()));
            return out;
        });
        m.put("account.changePassword", c -> {
            JsonObject account = null;
            for (JsonObject a : Wall.objects(c.store.list("accounts"))) if (a.get("user_id").getAsLong() == c.userId) account = a;
            JsonObject passwords = c.store.root.has("passwords") ? c.store.root.getAsJsonObject("passwords") : new JsonObject();
            String old = passwords.has(String.valueOf(c.userId)) ? passwords.get(String.valueOf(c.userId)).getAsString() : null;
            String fresh = c.str("new_password", "");
            if (old == null || !old.equals(c.str("old_password", ""))) throw new Failure(15, "Access denied: old password is wrong");
            if (fresh.length() < 6) throw new Failure(100, "One of the parameters specified was missing or invalid: new_password");
            passwords.addProperty(String.valueOf(c.userId), fresh);
            c.store.root.add("passwords", passwords);
            String token = account.get("access_token").getAsString().replaceFirst("(-\\d+)?$", "") + "-" + (Store.now() % 100000);
            // Requests already sent with the old token still count, as sessions outlive a password change.
            account.addProperty("previous_token", account.get("access_token").getAsString());
            account.addProperty("access_token", token);
            JsonObject out = new JsonObject();
            out.addProperty("token", token);
            return out;
        });
    }

    private static boolean taken(Call c, String name) {
        for (JsonObject g : Wall.objects(c.store.list("groups"))) if (name.equals(Base.str(g, "screen_name"))) return true;
        return false;
    }

    /** Sets the user's country or city from the *_id parameter: 0 clears it. */
    private static void place(Call c, JsonObject u, String field, String list) {
        if (c.str(field + "_id", "").isEmpty()) return;
        long id = c.integer(field + "_id", 0);
        if (id == 0) { u.remove(field); return; }
        JsonObject o = c.store.byId(list, id);
        if (o == null) throw new Failure(100, "One of the parameters specified was missing or invalid: " + field + "_id");
        u.add(field, title(o));
    }

    private static JsonObject title(JsonObject o) {
        JsonObject out = new JsonObject();
        out.add("id", o.get("id"));
        out.add("title", o.get("title"));
        return out;
    }

    /** A per-user object such as push_settings.<id>. */
    static JsonObject map(Store s, String name, long owner) {
        if (!s.root.has(name)) s.root.add(name, new JsonObject());
        JsonObject all = s.root.getAsJsonObject(name);
        if (!all.has(String.valueOf(owner))) all.add(String.valueOf(owner), new JsonObject());
        return all.getAsJsonObject(String.valueOf(owner));
    }
}
