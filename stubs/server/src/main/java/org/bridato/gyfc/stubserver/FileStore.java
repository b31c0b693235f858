/*
 * Part of the stand-in for the app's backend server (see StubServer): the stand-in for the Aliyun
 * OSS bucket. app/upload/getToken hands out an object key and a token for it; the OSS SDK then
 * PUTs the file here (path style, /bucket/key, as it does for an IP endpoint, or with the bucket
 * in the Host name), and the bytes are served back on GET host/key, the URL the app saves.
 */
package org.bridato.gyfc.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.bridato.gyfc.stubserver.Store.obj;

final class FileStore {
    static final String BUCKET = "gyfc";

    private final StubServer server;
    /** object key -> the security token issued for it */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();

    FileStore(StubServer server) {
        this.server = server;
    }

    /**
     * Credentials for one upload. The app puts the file under keyTokenParis[0].key with that pair's
     * token and saves host + "/" + key; secretKey is a secret of the upload, never part of a name.
     */
    JsonObject issue(long userId, String filename) {
        String name = filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "oss/" + userId + "/" + server.store.newId() + "-" + (name.isEmpty() ? "file" : name);
        String token = UUID.randomUUID().toString();
        synchronized (tokens) {
            tokens.put(key, token);
        }
        return obj("accessKey", "stub-" + userId, "secretKey", UUID.randomUUID().toString(), "bucket", BUCKET,
                "endpoint", server.host(), "host", server.host(), "needCallback", false,
                "keyTokenParis", Store.array(Collections.singletonList(obj("key", key, "token", token))));
    }

    /** The bytes stored under an URL the app saved (host/key), or null. */
    byte[] atUrl(String url) {
        String prefix = server.host() + "/";
        if (!url.startsWith(prefix)) return null;
        synchronized (tokens) {
            return objects.get(url.substring(prefix.length()));
        }
    }

    void put(HttpExchange ex, String path, byte[] body) throws IOException {
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String key = path.startsWith(BUCKET + "/") && (hostHeader == null || !hostHeader.startsWith(BUCKET + "."))
                ? path.substring(BUCKET.length() + 1) : path;
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        synchronized (tokens) {
            if (token == null || !token.equals(tokens.get(key))) {
                StubServer.send(ex, 403, "application/xml", ("<Error><Code>AccessDenied</Code><Message>no upload token for "
                        + key + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            objects.put(key, body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            types.put(key, type == null ? "application/octet-stream" : type);
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        StubServer.send(ex, 200, "application/xml", new byte[0]);
    }

    void get(HttpExchange ex, String key) throws IOException {
        byte[] bytes;
        String type;
        synchronized (tokens) {
            bytes = objects.get(key);
            type = types.get(key);
        }
        if (bytes == null) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 200, type, bytes);
        }
    }

    private static String md5(byte[] body) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
