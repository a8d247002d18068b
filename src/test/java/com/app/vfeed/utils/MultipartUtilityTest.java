package com.app.vfeed.utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The uploads of photos, chat photos and voice messages post the file as one multipart/form-data
 * part and read the reply's lines back.
 */
public class MultipartUtilityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String contentType;
    private String method;
    private byte[] body;

    private String start(int status, String reply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            method = exchange.getRequestMethod();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = readAll(exchange.getRequestBody());
            byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void postsTheFileAsOneFormPartAndReturnsTheReplyLines() throws IOException {
        String url = start(200, "{\"server\":1,\n\"photo\":\"abc\"}");
        File file = folder.newFile("photo.png");
        byte[] content = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xFF, '\r', '\n'};
        Files.write(file.toPath(), content);

        MultipartUtility multipart = new MultipartUtility(url, "utf-8");
        multipart.addFilePart("photo", file);
        List<String> reply = multipart.finish();

        assertEquals(Arrays.asList("{\"server\":1,", "\"photo\":\"abc\"}"), reply);
        assertEquals("POST", method);
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);

        String text = new String(body, StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith(boundary + "\r\n"));
        assertTrue(text, text.contains("Content-Disposition: form-data; name=\"photo\"; filename=\"photo.png\"\r\n"));
        assertTrue(text, text.contains("Content-Type: image/png\r\n"));
        assertTrue(text, text.endsWith("\r\n" + boundary + "--\r\n"));
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        assertTrue(Arrays.equals(content, Arrays.copyOfRange(body, start, end)));
    }

    @Test
    public void aFailedUploadThrows() throws IOException {
        String url = start(500, "error");
        File file = folder.newFile("1.3gp");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        MultipartUtility multipart = new MultipartUtility(url, "utf-8");
        multipart.addFilePart("file", file);
        try {
            multipart.finish();
            fail("a 500 reply must throw");
        } catch (IOException expected) {
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
