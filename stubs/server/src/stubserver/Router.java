// Tells the stand-in servers apart by the Host header: the VK API, and the files (images, uploads) it hands out.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class Router {
    private final VkApi vk;
    private final FileHost files;
    private final Music music;
    private final Store store;

    Router(Store store) {
        this.store = store;
        vk = new VkApi(store);
        files = new FileHost(store);
        music = new Music(store);
    }

    void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        try {
            if (host.equals("api.vk.com") && ex.getRequestURI().getPath().startsWith("/method/")) vk.handle(ex);
            else if (host.equals(Messages.LP_HOST)) Messages.longPoll(store, ex);
            else if (host.equals(Posting.GOOGLE_HOST)) Posting.google(vk.store, ex);
            else if (host.equals("api.garlemex.com") || host.equals(Music.PREVIEW_HOST)) music.handle(host, ex);
            else if (Aws.serves(host)) Aws.handle(store, host, ex);
            else files.handle(host, ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A runtime error becomes a plain-text 500 here, whereas VK's API reports its errors
            // as JSON.
            StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
