/*
 * Stand-in for the maker's developer portal (stubs/, see README): HTTPS on loopback port 443. The
 * build points the portal's name at this machine (target/devportal/hosts, read through
 * jdk.net.hosts.file) and makes its certificate (target/devportal/server.p12, trusted through
 * javax.net.ssl.trustStore). It logs in the accounts it is given, lists an account's projects for
 * a session it issued and serves each project's icon, a small PNG made at run time.
 */
package jp.co.belnevio.busters.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevPortal {

    public static final String BASE = "https://user.devportal.example/developer";
    static final int PORT = 443;
    static final char[] STORE_PASS = "changeit".toCharArray();

    /** Login ID to password. */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    /** Login ID to its projects, in order. */
    public final Map<String, List<JSONObject>> projects = new ConcurrentHashMap<String, List<JSONObject>>();
    private final Map<String, Integer> iconColors = new ConcurrentHashMap<String, Integer>();
    /** Session id to {login ID, uuid}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
    /** When set, every request is answered 503 with this text as an HTML page. */
    public volatile String maintenancePage;
    public volatile int logins;
    private HttpsServer server;

    public DevPortal() throws Exception {
        setOnline(true);
    }

    public void addProject(String account, String id, String name, String updatedAt, int iconColor) throws Exception {
        projects.computeIfAbsent(account, k -> new ArrayList<JSONObject>()).add(new JSONObject().put("id", id)
                .put("name", name).put("updated_at", updatedAt).put("icon", BASE + "/icons/" + id + ".png"));
        iconColors.put(id, iconColor);
    }

    /** Online, the portal listens; offline, connections to it are refused. */
    public synchronized void setOnline(boolean online) throws Exception {
        if (!online && server != null) {
            server.stop(0);
            server = null;
        } else if (online && server == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/devportal/server.p12")) {
                keys.load(in, STORE_PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASS);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/developer", this::handle);
            server.start();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String page = maintenancePage;
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (page != null) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                ContentServer.send(ex, 503, page.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/developer/login") && ex.getRequestMethod().equals("POST")) {
                login(ex);
            } else if (parts.length == 5 && parts[2].equals("projects") && parts[4].equals("project_list")) {
                String[] session = sessions.get(parts[3]);
                if (session == null || !session[1].equals(ContentServer.query(ex).get("uuid"))) {
                    json(ex, error("Your session has expired. Please log in again."));
                } else {
                    json(ex, new JSONObject().put("status", "success")
                            .put("projects", new JSONArray(projects.getOrDefault(session[0], new ArrayList<JSONObject>()))));
                }
            } else if (parts.length == 4 && parts[2].equals("icons") && iconColors.containsKey(parts[3].replace(".png", ""))) {
                BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 16 * 16; i++) {
                    icon.setRGB(i % 16, i / 16, iconColors.get(parts[3].replace(".png", "")));
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(icon, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ContentServer.send(ex, 200, png.toByteArray());
            } else {
                ContentServer.send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void login(HttpExchange ex) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String id = form.getOrDefault("id", "");
        String uuid = form.getOrDefault("uuid", "");
        if (uuid.isEmpty() || !form.getOrDefault("pswd", "").equals(accounts.get(id))) {
            json(ex, error("The ID or the password is incorrect."));
            return;
        }
        logins++;
        String sessid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessid, new String[] {id, uuid});
        json(ex, new JSONObject().put("status", "success").put("sessid", sessid).put("base_url", BASE + "/projects"));
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("error_message", message);
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ContentServer.send(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
