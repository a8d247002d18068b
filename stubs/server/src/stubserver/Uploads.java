// The VK methods that hand out upload URLs and save what was uploaded to them (FileHost takes the POSTs).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.VkApi.Call;

class Uploads {
    static final String SERVER = "https://pu.vk.com/upload/";

    static void register(Map<String, VkApi.Method> m) {
        m.put("photos.getOwnerPhotoUploadServer", c -> uploadUrl("owner_photo", c.owner("owner_id")));
        m.put("photos.saveOwnerPhoto", c -> {
            JsonObject up = upload(c, "photo");
            long owner = up.get("owner_id").getAsLong();
            JsonObject group = owner < 0 ? c.store.byId("groups", -owner) : null;
            if (owner < 0 ? group == null || !Wall.canManage(c, owner) : owner != c.userId) throw new VkApi.Failure(15, "Access denied");
            (group != null ? group : Base.user(c.store, owner)).addProperty("photo_url", up.get("url").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("photo_hash", "h" + up.get("id").getAsLong());
            out.addProperty("photo_src", up.get("url").getAsString());
            out.addProperty("photo_src_big", up.get("url").getAsString());
            out.addProperty("photo_src_small", up.get("url").getAsString());
            out.addProperty("saved", 1);
            out.addProperty("post_id", 0);
            return out;
        });
    }

    static JsonObject uploadUrl(String kind, long owner) {
        JsonObject out = new JsonObject();
        out.addProperty("upload_url", SERVER + kind + "/" + owner);
        return out;
    }

    /** The upload that a save call names by its "photo" or "file" value, with its hash checked. */
    static JsonObject upload(Call c, String param) {
        String id = c.str(param, "");
        for (JsonElement e : c.store.list("uploads")) {
            JsonObject up = e.getAsJsonObject();
            if (up.get("id").getAsString().equals(id)) {
                // The hash accepted is just "h" followed by the upload id, unlike the real API,
                // whose upload server hands back its own opaque hash.
                if (param.equals("photo") && !c.str("hash", "").equals("h" + id)) throw new VkApi.Failure(100, "Invalid hash");
                return up;
            }
        }
        throw new VkApi.Failure(100, "One of the parameters specified was missing or invalid: " + param);
    }
}
