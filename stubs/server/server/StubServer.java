// Server stand-in: replaces the app's https servers (version_chk.asp, push_update.asp,
// pageview_detail_regi.asp, pageview_insert.asp, the YBMSisacom.php token headers, push images)
// for the start and the tests. It answers from its data (a properties file) and its state.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * A local HTTP server that answers version_chk.asp, push_update.asp, the two pageview calls and
 * YBMSisacom.php from state loaded out of a properties file and changed later through its setters.
 * Each request's query and form parameters are merged, and the reply is chosen by path suffix
 * while the object's lock is held. Any other path is looked up in the images map, and a path found
 * nowhere gets 404. A path set with busy gets one 503, after which busy is cleared. startDefault
 * keeps one server per class loader and installs HostRedirect, so ".example" hosts reach this
 * server.
 */
public class StubServer {
    private static StubServer defaultServer;

    private final HttpServer http;
    /** App records: key "appid.store" -> field -> value (latestVer, appver, store_url, osver_min). */
    private final Map<String, Map<String, String>> apps = new HashMap<>();
    /** Notices: key "appid.store" -> noticeid -> message. */
    private final Map<String, Map<String, String>> notices = new HashMap<>();
    /** Device id -> {flag, date} as last sent to push_update.asp. */
    private final Map<String, String[]> flags = new HashMap<>();
    private final Set<String> withdrawn = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private String signedIn;
    private String busyPath;
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Map<String, String>> pageViews = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> acks = Collections.synchronizedList(new ArrayList<>());

    /** Starts on 127.0.0.1:port (0 = any free port) with the data in the given properties file. */
    public StubServer(int port, String dataFile) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String key : p.stringPropertyNames()) {
            String[] k = key.split("\\.");
            String v = p.getProperty(key).trim();
            if (k[0].equals("app") && k.length == 4) {
                setApp(k[1], k[2], k[3], v);
            } else if (k[0].equals("app") && k.length == 5 && k[3].equals("notice")) {
                setNotice(k[1], k[2], k[4], v);
            } else if (key.equals("withdrawn")) {
                for (String u : v.split(",")) if (!u.isBlank()) withdraw(u.trim());
            } else if (key.equals("signedin") && !v.isEmpty()) {
                signIn(v);
            } else if (k[0].equals("image")) {
                setImage(key.substring(6), Files.readAllBytes(Paths.get(v)));
            }
        }
        images.putIfAbsent("/push/popup.png", png(48, 24, 0xff3366cc));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The one server of this JVM's class loader, started with -Dserver.data (default stubs/server/data.properties) and -Dserver.port (default 0); also points the hosts at it. */
    public static synchronized StubServer startDefault() throws IOException {
        if (defaultServer == null) {
            defaultServer = new StubServer(Integer.getInteger("server.port", 0),
                    System.getProperty("server.data", "stubs/server/data.properties"));
        }
        HostRedirect.install(defaultServer.port());
        return defaultServer;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void setApp(String appId, String store, String field, String value) {
        apps.computeIfAbsent(appId + "." + store, k -> new HashMap<>()).put(field, value);
    }

    /** noticeId is the notice type, "0002".."0006"; a null message removes it. */
    public synchronized void setNotice(String appId, String store, String noticeId, String message) {
        Map<String, String> m = notices.computeIfAbsent(appId + "." + store, k -> new TreeMap<>());
        if (message == null) m.remove(noticeId); else m.put(noticeId, message);
    }

    public synchronized void withdraw(String userId) {
        withdrawn.add(userId);
    }

    /** Makes userId the signed-in user and returns its token (kept if it had one). */
    public synchronized String signIn(String userId) {
        signedIn = userId;
        return tokens.computeIfAbsent(userId, u -> UUID.randomUUID().toString());
    }

    /** The next call to a path ending in this one is answered 503 (busy). */
    public synchronized void busy(String path) {
        busyPath = path;
    }

    public synchronized void setImage(String path, byte[] data) {
        images.put(path, data);
    }

    /** {flag, date} last sent for the device, or null. */
    public synchronized String[] flags(String deviceId) {
        return flags.get(deviceId);
    }

    /** Query (and form) parameters of each pageview_detail_regi.asp call, oldest first. */
    public List<Map<String, String>> pageViews() {
        synchronized (pageViews) {
            return new ArrayList<>(pageViews);
        }
    }

    /** Query (and form) parameters of each pageview_insert.asp call (seqno in "detailcode"). */
    public List<Map<String, String>> acks() {
        synchronized (acks) {
            return new ArrayList<>(acks);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex);
        String path = ex.getRequestURI().getPath();
        String xml = null;
        synchronized (this) {
            if (busyPath != null && path.endsWith(busyPath)) {
                busyPath = null;
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            } else if (path.endsWith("/version_chk.asp")) {
                xml = versionXml(q.get("appid") + "." + q.get("store"));
            } else if (path.endsWith("/push_update.asp")) {
                xml = pushXml(q);
            } else if (path.endsWith("/pageview_detail_regi.asp")) {
                pageViews.add(q);
                xml = "<server isok=\"1\"/>";
            } else if (path.endsWith("/pageview_insert.asp")) {
                acks.add(q);
                xml = "<server isok=\"1\"/>";
            } else if (path.endsWith("/YBMSisacom.php")) {
                if (signedIn != null) {
                    ex.getResponseHeaders().add("token", tokens.get(signedIn));
                    ex.getResponseHeaders().add("userid", Base64.getEncoder().encodeToString(signedIn.getBytes(StandardCharsets.UTF_8)));
                }
                xml = "<html><body></body></html>";
            }
        }
        byte[] body = xml != null ? xml.getBytes(StandardCharsets.UTF_8) : images.get(path);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().add("Content-Type", xml == null ? "image/png" : path.endsWith(".php") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8");
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private String versionXml(String key) {
        Map<String, String> app = apps.get(key);
        if (app == null) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><server isok=\"0\"/>";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><server isok=\"1\"><app_info>");
        for (String f : new String[]{"latestVer", "appver", "store_url", "osver_min"}) {
            sb.append('<').append(f).append('>').append(esc(app.getOrDefault(f, ""))).append("</").append(f).append('>');
        }
        sb.append("</app_info>");
        for (Map.Entry<String, String> n : notices.getOrDefault(key, Map.of()).entrySet()) {
            sb.append("<notice><noticeid>").append(esc(n.getKey())).append("</noticeid><message>")
                    .append(esc(n.getValue())).append("</message></notice>");
        }
        return sb.append("</server>").toString();
    }

    private String pushXml(Map<String, String> q) {
        String device = q.getOrDefault("DeviceId", "");
        String flag = q.get("msg_flag");
        if (flag != null && !flag.isEmpty()) {
            flags.put(device, new String[]{flag, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
        }
        String[] f = flags.get(device);
        if (f == null) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><server isok=\"0\"/>";
        String out = "Y".equals(q.get("withdraw_chk")) && withdrawn.contains(q.getOrDefault("UserId", "")) ? "Y" : "N";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><server isok=\"1\"><date>" + f[1] + "</date><flag>"
                + esc(f[0]) + "</flag><withdraw>" + out + "</withdraw></server>";
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (s == null) continue;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) m.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
            }
        }
        return m;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A one-colour PNG of the given size. */
    private static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
