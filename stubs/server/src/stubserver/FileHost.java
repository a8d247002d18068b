// The files the VK API hands out: uploaded files are kept under the URL they were posted to, with a name;
// any other image URL of the store answers a small solid PNG whose colour follows the path, and the audio links of
// the store's voice messages that were not uploaded here a silent WAV of their duration.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class FileHost {
    private final Store store;
    private final Map<String, byte[]> kept = new ConcurrentHashMap<>();

    FileHost(Store store) { this.store = store; }

    void handle(String host, HttpExchange ex) throws IOException {
        String key = host + ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().startsWith("/upload/")) {
            StubServer.send(ex, 200, "application/json", upload(ex).getBytes("UTF-8"));
            return;
        }
        byte[] body = kept.get(key);
        if (body == null && (key.endsWith(".ogg") || key.endsWith(".mp3"))) body = kept.get(key.substring(0, key.length() - 4));
        if (body != null) StubServer.send(ex, 200, "application/octet-stream", body);
        else if (key.endsWith(".png") || key.endsWith(".jpg")) StubServer.send(ex, 200, "image/png", png(key.hashCode() & 0xffffff));
        else if (voiceSeconds(key) > 0) StubServer.send(ex, 200, "audio/wav", wav(voiceSeconds(key) * 1000));
        else StubServer.send(ex, 404, "text/plain", new byte[0]);
    }

    void keep(String hostAndPath, byte[] body) { kept.put(hostAndPath, body); }

    /**
     * Takes a multipart/form-data POST to an upload URL that the API handed out (/upload/<kind>/<owner>): keeps
     * the file's bytes at a URL of its own, notes the upload in the store, and answers as the upload servers do:
     * {server, photo, hash} for photos, {file} for documents.
     */
    private String upload(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = StubServer.readAll(ex.getRequestBody());
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int head = text.indexOf("filename=\"");
        if (head < 0) return "{\"error\":\"no file\"}";
        String name = text.substring(head + 10, text.indexOf('"', head + 10));
        int start = text.indexOf("\r\n\r\n", head) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        byte[] file = java.util.Arrays.copyOfRange(body, start, end);
        com.google.gson.JsonObject up = new com.google.gson.JsonObject();
        long id = store.nextId("uploads");
        String url = "https://pp.userapi.com/uploads/" + id + "/" + name;
        keep(url.substring("https://".length()), file);
        up.addProperty("id", id);
        up.addProperty("kind", path.length > 2 ? path[2] : "");
        up.addProperty("owner_id", path.length > 3 ? path[3] : "");
        up.addProperty("name", name);
        up.addProperty("size", file.length);
        up.addProperty("url", url);
        synchronized (store) { store.list("uploads").add(up); }
        com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
        if (up.get("kind").getAsString().equals("chat_photo")) answer.addProperty("response", String.valueOf(id));
        else if (up.get("kind").getAsString().contains("doc")) answer.addProperty("file", String.valueOf(id));
        else {
            answer.addProperty("server", 1);
            answer.addProperty("photo", String.valueOf(id));
            answer.addProperty("hash", "h" + id);
        }
        return answer.toString();
    }

    /** The duration of the store's voice message whose audio links name this URL (not uploaded here), or 0. */
    private int voiceSeconds(String hostAndPath) {
        synchronized (store) {
            for (com.google.gson.JsonElement e : store.list("docs")) {
                com.google.gson.JsonObject d = e.getAsJsonObject();
                if (!d.has("preview") || !d.getAsJsonObject("preview").has("audio_msg")) continue;
                com.google.gson.JsonObject a = d.getAsJsonObject("preview").getAsJsonObject("audio_msg");
                for (String link : new String[]{"link_ogg", "link_mp3"})
                    if (("https://" + hostAndPath).equals(Base.str(a, link))) return Math.max(1, a.get("duration").getAsInt());
            }
        }
        return 0;
    }

    /** A silent WAV file (8 kHz, 8 bit, mono) of the given length. */
    static byte[] wav(int millis) {
        int n = millis * 8;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 0x80);
        return b.array();
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int n = 32;
        byte[] raw = new byte[n * (n * 3 + 1)];
        for (int y = 0, i = 0; y < n; y++) {
            raw[i++] = 0;
            for (int x = 0; x < n; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
