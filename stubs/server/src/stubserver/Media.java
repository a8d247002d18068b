// The VK methods of photos and albums, videos and video albums, documents, and the bookmarks (fave.*): what a user
// liked (posts, photos, videos) and the links the user kept. Data: photo_albums, video_albums, video_added, fave_links.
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

class Media {
    /** The system albums of a user: id, title. */
    private static final Object[][] SYSTEM_ALBUMS = {{-6L, "Фотографии со страницы"}, {-7L, "Фотографии на стене"}, {-15L, "Сохранённые фотографии"}};
    private static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject o) -> o.has("date") ? o.get("date").getAsLong() : 0).reversed();

    static void register(Map<String, VkApi.Method> m) {
        m.put("photos.getAlbums", c -> {
            long owner = c.owner("owner_id");
            List<Long> only = c.ids("album_ids");
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject a : Wall.objects(c.store.list("photo_albums")))
                if (a.get("owner_id").getAsLong() == owner && (only.isEmpty() || only.contains(a.get("id").getAsLong()))) albums.add(a);
            if (c.integer("need_system", 0) == 1)
                for (Object[] s : SYSTEM_ALBUMS) {
                    if (albumPhotos(c, owner, (Long) s[0]).isEmpty() || !only.isEmpty() && !only.contains((Long) s[0])) continue;
                    JsonObject a = new JsonObject();
                    a.addProperty("id", (Long) s[0]);
                    a.addProperty("owner_id", owner);
                    a.addProperty("title", (String) s[1]);
                    albums.add(a);
                }
            JsonArray items = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(albums.size(), offset + c.integer("count", 100)); i++)
                items.add(renderAlbum(c, albums.get(i)));
            return Wall.counted(albums.size(), items);
        });
        m.put("photos.get", c -> {
            long owner = c.owner("owner_id");
            String album = c.str("album_id", "");
            long albumId = album.equals("profile") ? -6 : album.equals("wall") ? -7 : album.equals("saved") ? -15 : Long.parseLong(album.trim());
            if (albumId > 0 && album(c, owner, albumId) == null) throw new Failure(200, "Access denied: album not found");
            List<JsonObject> photos = albumPhotos(c, owner, albumId);
            List<Long> only = c.ids("photo_ids");
            if (!only.isEmpty()) photos.removeIf(p -> !only.contains(p.get("id").getAsLong()));
            photos.sort(c.integer("rev", 0) == 1 ? NEWEST : NEWEST.reversed());
            return page(c, photos, 50);
        });
        m.put("photos.getUserPhotos", c -> {
            long user = c.owner("user_id");
            List<JsonObject> photos = new ArrayList<>();
            for (JsonObject p : Wall.objects(c.store.list("photos"))) if (Store.contains(Wall.arr(p, "tags"), user)) photos.add(p);
            photos.sort(c.integer("sort", 0) == 0 ? NEWEST : NEWEST.reversed());
            return page(c, photos, 20);
        });
        m.put("fave.getPhotos", c -> {
            List<JsonObject> photos = liked(c, "photos");
            photos.sort(NEWEST);
            return page(c, photos, 50);
        });

        m.put("video.get", c -> {
            long owner = c.owner("owner_id");
            List<JsonObject> videos = new ArrayList<>();
            if (!c.str("album_id", "").isEmpty()) {
                JsonObject album = null;
                for (JsonObject a : Wall.objects(c.store.list("video_albums")))
                    if (a.get("owner_id").getAsLong() == owner && a.get("id").getAsLong() == c.integer("album_id", 0)) album = a;
                if (album == null) throw new Failure(100, "One of the parameters specified was missing or invalid: album_id");
                videos.addAll(videos(c, Wall.arr(album, "videos")));
            } else {
                for (JsonObject v : Wall.objects(c.store.list("videos"))) if (v.get("owner_id").getAsLong() == owner) videos.add(v);
                videos.addAll(videos(c, c.store.ids("video_added", owner)));
                videos.sort(NEWEST);
            }
            return videoPage(c, videos, 100);
        });
        m.put("video.search", c -> {
            String q = c.str("q", "").toLowerCase();
            List<JsonObject> videos = new ArrayList<>();
            for (JsonObject v : Wall.objects(c.store.list("videos")))
                if (!q.isEmpty() && (Base.str(v, "title") + " " + Base.str(v, "description")).toLowerCase().contains(q)) videos.add(v);
            videos.sort(NEWEST);
            return videoPage(c, videos, 20);
        });
        m.put("video.getAlbums", c -> {
            long owner = c.owner("owner_id");
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject a : Wall.objects(c.store.list("video_albums"))) if (a.get("owner_id").getAsLong() == owner) albums.add(a);
            JsonArray items = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(albums.size(), offset + c.integer("count", 50)); i++) {
                JsonObject a = albums.get(i), out = new JsonObject();
                for (String f : new String[]{"id", "owner_id", "title", "updated_time"}) out.add(f, a.get(f));
                List<JsonObject> in = videos(c, Wall.arr(a, "videos"));
                out.addProperty("count", in.size());
                if (!in.isEmpty()) {
                    JsonObject cover = Wall.renderVideo(c, in.get(0));
                    for (String size : new String[]{"photo_160", "photo_320", "photo_640"})
                        out.addProperty(size, cover.get("photo_320").getAsString().replace("/320.", "/" + size.substring(6) + "."));
                }
                items.add(out);
            }
            return Wall.counted(albums.size(), items);
        });
        m.put("fave.getVideos", c -> {
            List<JsonObject> videos = liked(c, "videos");
            videos.sort(NEWEST);
            return videoPage(c, videos, 50);
        });

        m.put("docs.get", c -> {
            long owner = c.owner("owner_id");
            int type = c.integer("type", 0);
            List<JsonObject> docs = new ArrayList<>();
            for (JsonObject d : Wall.objects(c.store.list("docs")))
                if (d.get("owner_id").getAsLong() == owner && (type == 0 || d.get("type").getAsInt() == type)
                        && !(d.has("preview") && d.getAsJsonObject("preview").has("audio_msg"))) docs.add(d);
            docs.sort(NEWEST);
            JsonArray items = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(docs.size(), offset + c.integer("count", 2000)); i++) items.add(Wall.renderDoc(docs.get(i)));
            return Wall.counted(docs.size(), items);
        });
        m.put("docs.add", c -> {
            JsonObject doc = Wall.find(c, "docs", c.owner("owner_id"), Wall.itemId(c, "doc_id"));
            String source = doc.get("owner_id").getAsLong() + "_" + doc.get("id").getAsLong();
            for (JsonObject d : Wall.objects(c.store.list("docs")))
                if (d.get("owner_id").getAsLong() == c.userId && (d == doc || source.equals(Base.str(d, "source"))))
                    throw new Failure(100, "One of the parameters specified was missing or invalid: document already added");
            JsonObject copy = doc.deepCopy();
            long id = c.store.nextId("docs");
            copy.addProperty("id", id);
            copy.addProperty("owner_id", c.userId);
            copy.addProperty("date", Store.now());
            copy.addProperty("source", source);
            if (!copy.has("url")) copy.add("url", Wall.renderDoc(doc).get("url"));
            c.store.list("docs").add(copy);
            return VkApi.num(id);
        });

        m.put("fave.getPosts", c -> Base.feed(c, liked(c, "posts"), c.integer("offset", 0), c.integer("count", 50)));
        m.put("fave.getLinks", c -> {
            JsonArray links = c.store.ids("fave_links", c.userId), items = new JsonArray();
            int offset = c.integer("offset", 0);
            for (int i = offset; i < Math.min(links.size(), offset + c.integer("count", 50)); i++) {
                JsonObject out = links.get(i).getAsJsonObject().deepCopy();
                String image = Base.IMG + "link" + Base.str(out, "id") + "/";
                out.addProperty("photo_50", image + "photo_50.png");
                out.addProperty("photo_100", image + "photo_100.png");
                items.add(out);
            }
            return Wall.counted(links.size(), items);
        });
        m.put("fave.removeLink", c -> {
            JsonArray links = c.store.ids("fave_links", c.userId);
            for (int i = links.size() - 1; i >= 0; i--)
                if (Base.str(links.get(i).getAsJsonObject(), "id").equals(c.str("link_id", ""))) links.remove(i);
            return VkApi.num(1);
        });
    }

    static JsonObject album(Call c, long owner, long id) {
        for (JsonObject a : Wall.objects(c.store.list("photo_albums")))
            if (a.get("owner_id").getAsLong() == owner && a.get("id").getAsLong() == id) return a;
        return null;
    }

    static List<JsonObject> albumPhotos(Call c, long owner, long album) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Wall.objects(c.store.list("photos")))
            if (p.get("owner_id").getAsLong() == owner && p.has("album_id") && p.get("album_id").getAsLong() == album) out.add(p);
        return out;
    }

    /** An album with its size and, as its cover, its newest photo. */
    static JsonObject renderAlbum(Call c, JsonObject a) {
        JsonObject out = a.deepCopy();
        List<JsonObject> photos = albumPhotos(c, a.get("owner_id").getAsLong(), a.get("id").getAsLong());
        photos.sort(NEWEST);
        out.addProperty("size", photos.size());
        out.addProperty("thumb_id", photos.isEmpty() ? 0 : photos.get(0).get("id").getAsLong());
        if (!out.has("description")) out.addProperty("description", "");
        if (!photos.isEmpty()) {
            JsonObject cover = Wall.renderPhoto(c, photos.get(0));
            out.add("thumb_src", cover.get("photo_130"));
            if (c.integer("photo_sizes", 0) == 1) {
                JsonArray sizes = new JsonArray();
                String[][] kinds = {{"m", "130"}, {"x", "604"}, {"y", "807"}};
                for (String[] k : kinds) {
                    JsonObject s = new JsonObject();
                    s.addProperty("type", k[0]);
                    s.add("src", cover.get("photo_" + k[1]));
                    s.addProperty("width", Integer.parseInt(k[1]));
                    // Each size here takes its nominal width and three quarters of it as its
                    // height, so "x" gives 604 by 453, whatever the photo's real shape. VK gives
                    // each size's real dimensions.
                    s.addProperty("height", Integer.parseInt(k[1]) * 3 / 4);
                    sizes.add(s);
                }
                out.add("sizes", sizes);
            }
        }
        return out;
    }

    /** The posts, photos or videos that the caller liked: the bookmarks of the API's fave.get* methods. */
    static List<JsonObject> liked(Call c, String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Wall.objects(c.store.list(list))) if (Store.contains(Wall.arr(o, "likes"), c.userId)) out.add(o);
        return out;
    }

    /** The videos that references like "-10_1" name, skipping those no longer stored. */
    static List<JsonObject> videos(Call c, JsonArray refs) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement r : refs) {
            String[] parts = r.getAsString().split("_");
            JsonObject v = Wall.find(c.store, "videos", Long.parseLong(parts[0]), Long.parseLong(parts[1]));
            if (v != null) out.add(v);
        }
        return out;
    }

    static JsonObject page(Call c, List<JsonObject> photos, int count) {
        JsonArray items = new JsonArray();
        int offset = c.integer("offset", 0);
        for (int i = offset; i < Math.min(photos.size(), offset + c.integer("count", count)); i++) items.add(Wall.renderPhoto(c, photos.get(i)));
        return Wall.counted(photos.size(), items);
    }

    /** {count, items} of videos, with their owners' profiles and groups when extended=1. */
    static JsonObject videoPage(Call c, List<JsonObject> videos, int count) {
        JsonArray items = new JsonArray();
        Set<Long> owners = new LinkedHashSet<>();
        int offset = c.integer("offset", 0);
        for (int i = offset; i < Math.min(videos.size(), offset + c.integer("count", count)); i++) {
            items.add(Wall.renderVideo(c, videos.get(i)));
            owners.add(videos.get(i).get("owner_id").getAsLong());
        }
        JsonObject out = Wall.counted(videos.size(), items);
        if (c.integer("extended", 0) == 1) {
            out.add("profiles", Base.profiles(c, owners));
            out.add("groups", Base.groups(c, owners));
        }
        return out;
    }
}
