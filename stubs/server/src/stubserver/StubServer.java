// Stand-in for the servers the app talks to (the VK API and the hosts it hands out, the music service, AWS,
// Google), which can't be reached from here: one local HTTPS server that tells the hosts apart by the Host
// header, behind a local proxy that answers CONNECT by tunnelling into it. The app is not changed: the JVM's
// https.proxyHost/https.proxyPort and javax.net.ssl.trustStore point its calls here. Answers come from Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** The hosts the certificate stands for (a wildcard stands for one label only, so regional AWS hosts need their own). */
    static final String[] HOSTS = {"api.vk.com", "*.vk.com", "vk.com", "*.userapi.com", "*.vk.me", "*.vkuservideo.net",
            "api.garlemex.com", "*.garlemex.com", "maps.googleapis.com", "*.amazonaws.com",
            "*.us-east-1.amazonaws.com", "*.us-east-2.amazonaws.com", "localhost"};
    private static final String PASS = "stubpass";

    public final Store store;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final File trustStore;

    public StubServer(File dataFile, int proxyPort) throws Exception {
        store = Store.load(dataFile);
        // one certificate per JVM: its default SSL context keeps the trust store it first read
        String made = System.getProperty("stubserver.dir");
        File dir = made != null ? new File(made) : Files.createTempDirectory("stubserver").toFile();
        File keyStore = new File(dir, "server.p12");
        trustStore = new File(dir, "trust.p12");
        File cert = new File(dir, "server.cer");
        StringBuilder san = new StringBuilder();
        for (String host : HOSTS) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        if (made == null) {
            // The certificate is self-signed and made on the spot with keytool, so a client
            // accepts it only through the trust store that install() points the JVM at, unlike the
            // real hosts, whose certificates chain to public authorities.
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.vk.com", "-ext", san.toString(), "-keystore", keyStore.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.getPath(), "-storepass", PASS, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore", trustStore.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASS);
            System.setProperty("stubserver.dir", dir.getPath());
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) { ks.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // One loopback server on a free port answers for every host in HOSTS, and Router tells
        // them apart by the Host header, where the real services run on their own servers.
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(daemon()));
        Router router = new Router(store);
        https.createContext("/", router::handle);
        https.start();

        proxy = new ServerSocket(proxyPort, 50, java.net.InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "stub-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** Points this JVM's HTTPS calls at the server. */
    public StubServer install() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    public int proxyPort() { return proxy.getLocalPort(); }

    public File trustStore() { return trustStore; }

    public void stop() {
        https.stop(0);
        try { proxy.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread t = new Thread(() -> tunnel(client), "stub-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers "CONNECT host:port" and then copies bytes both ways between the client and the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(in, server), "stub-tunnel-up");
            up.setDaemon(true);
            up.start();
            copy(server.getInputStream(), c);
            up.join();
        } catch (Exception ignored) {
        }
    }

    private static void copy(InputStream in, Socket to) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; };
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    public static byte[] readAllBytes(InputStream in) throws IOException { return readAll(in); }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the server alone: java stubserver.StubServer PROXY_PORT DATA_FILE; prints the JVM settings to use. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.proxyPort()
                + " -Djavax.net.ssl.trustStore=" + server.trustStore() + " -Djavax.net.ssl.trustStorePassword=" + PASS
                + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }
}
