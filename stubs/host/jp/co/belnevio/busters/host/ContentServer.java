/*
 * Stand-in for the maker's content server (stubs/, see README), on loopback. The app's ZIP_URL and
 * REG_URL settings point at it. It checks the Auth hash, hands out session ids, answers Info and
 * Download only for a session it issued, serves a zip of a contents folder (entries under web/),
 * or half of it when told to drop the download, and records device registrations.
 */
package jp.co.belnevio.busters.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public static final int PORT = 18080;

    private final HttpServer server;
    /** The key the app hashes with (its Conf.APP_KEY), read at each Auth. */
    public volatile Supplier<String> appKey;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    /** Device tokens sent to the registration URL, in order. */
    public final List<String> registeredTokens = Collections.synchronizedList(new ArrayList<String>());
    /** When set, a zip download announces its full length but the connection drops halfway. */
    public volatile boolean dropDownload;
    private volatile String version;
    private volatile byte[] zip;

    /**
     * @param contentsDir a folder whose files are served as web/... in the zip
     */
    public ContentServer(Supplier<String> appKey, String version, File contentsDir) throws IOException {
        this.appKey = appKey;
        setContents(version, contentsDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/contents", this::contents);
        server.createContext("/register", this::register);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setContents(String version, File contentsDir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(contentsDir.toPath())) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                out.putNextEntry(new ZipEntry("web/" + contentsDir.toPath().relativize(p).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(p));
                out.closeEntry();
            }
        }
        this.version = version;
        this.zip = bytes.toByteArray();
    }

    private void contents(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String mode = q.getOrDefault("Mode", "");
        if (mode.equals("Auth")) {
            String expected = md5(q.get("uuid") + q.get("ut") + appKey.get());
            if (expected.equals(q.get("hash"))) {
                String sesid = UUID.randomUUID().toString().replace("-", "");
                sessions.add(sesid);
                send(ex, 200, sesid.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 403, new byte[0]);
            }
        } else if (!sessions.contains(q.get("sesid"))) {
            send(ex, 403, new byte[0]);
        } else if (mode.equals("Info")) {
            send(ex, 200, ("{\"Version\":\"" + version + "\",\"ZIPFile\":\"web.zip\"}").getBytes(StandardCharsets.UTF_8));
        } else if (mode.equals("Download")) {
            byte[] body = zip;
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else if (dropDownload) {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body, 0, body.length / 2);
                ex.close();
            } else {
                send(ex, 200, body);
            }
        } else {
            send(ex, 400, new byte[0]);
        }
    }

    private void register(HttpExchange ex) throws IOException {
        String token = query(ex).get("device_token");
        if (token == null || token.isEmpty()) {
            send(ex, 400, "NG".getBytes(StandardCharsets.UTF_8));
            return;
        }
        registeredTokens.add(token);
        send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
