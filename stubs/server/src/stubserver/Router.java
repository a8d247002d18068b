// Tells the stand-in servers apart by the Host header: the VK API, and the files (images, uploads) it hands out.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class Router {
    private final VkApi vk;
    private final FileHost files;

    Router(Store store) {
        vk = new VkApi(store);
        files = new FileHost(store);
    }

    void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        try {
            if (host.equals("api.vk.com") && ex.getRequestURI().getPath().startsWith("/method/")) vk.handle(ex);
            else files.handle(host, ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
