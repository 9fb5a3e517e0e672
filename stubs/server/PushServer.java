// Stand-in for the push apps' server, which can't be had here: a small working replacement, JDK only.
// It answers the calls the four apps make (GET or POST alike, params from the query string and a form body),
// with content from data.json, and keeps in memory what the apps send.
// Run: java stubs/server/PushServer.java [port] [data.json]   (default 8765, stubs/server/data.json)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class PushServer {
    /** Content from data.json. */
    public final Map<String, Object> data;
    /** The push token kept for each sid. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new PushServer(port, args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("push server stand-in on http://localhost:" + port + "/");
    }

    @SuppressWarnings("unchecked")
    public PushServer(int port, String dataFile) throws IOException {
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).value();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        Object out;
        String type = "application/json; charset=utf-8";
        switch (path) {
            case "/json/getVer/":
                out = obj("appli_version_android", data.get("appli_version_android"));
                break;
            case "/json/getFirst/":
                out = obj("next", base + "regist/?client=" + p.get("client"));
                break;
            case "/regist/":
                // the registration page: a new sid, handed to the app through the page's alert
                String sid = UUID.randomUUID().toString().replace("-", "");
                out = "<html><head><meta charset=\"utf-8\"><title>登録</title></head><body><p>登録しました</p>"
                        + "<script>alert('{\"sid\":\"" + sid + "\"}');</script></body></html>";
                type = "text/html; charset=utf-8";
                break;
            case "/json/updateSession/":
                tokens.put(p.get("sid"), p.get("token"));
                out = obj("result", true);
                break;
            case "/json/getMenu/":
                out = resolve(obj("menulist", data.get("menulist")), base);
                break;
            default:
                String key = path.replaceAll("^/(json|page|image)/|/$", "");
                Map<?, ?> lists = (Map<?, ?>) data.get("lists");
                Map<?, ?> pages = (Map<?, ?>) data.get("pages");
                if (path.startsWith("/json/") && lists.containsKey(key)) {
                    out = resolve(lists.get(key), base);
                } else if (path.startsWith("/page/") && pages.containsKey(key)) {
                    out = "<html><head><meta charset=\"utf-8\"><title>" + pages.get(key) + "</title></head><body><h1>"
                            + pages.get(key) + "</h1><p><a href=\"app://main\">アプリに戻る</a></p></body></html>";
                    type = "text/html; charset=utf-8";
                } else if (path.startsWith("/image/")) {
                    send(ex, 200, "image/png", placeholder());
                    return;
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
        }
        byte[] body = (out instanceof String ? (String) out : Json.write(out)).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, type, body);
    }

    /** A copy of a value from data.json with its links to this server made whole. */
    static Object resolve(Object o, String base) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> m.put((String) k, resolve(v, base)));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<?>) o).forEach(v -> l.add(resolve(v, base)));
            return l;
        }
        return o instanceof String && ((String) o).matches("(json|page|image)/.*") ? base + o : o;
    }

    /** Every image is a blank placeholder that the server draws. */
    private static byte[] placeholder() throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Params of the query string and of a form body; a form value wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + buf.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A small JSON reader and writer: objects as LinkedHashMap, arrays as ArrayList. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (d == 'n') {
                            d = '\n';
                        }
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String w = s.substring(start, i);
            if (w.equals("true") || w.equals("false")) {
                return Boolean.valueOf(w);
            }
            if (w.equals("null")) {
                return null;
            }
            return w.contains(".") ? (Object) Double.valueOf(w) : (Object) Long.valueOf(w);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (o instanceof List) {
                b.append('[');
                for (Object v : (List<?>) o) {
                    b.append(b.length() > 1 ? "," : "").append(write(v));
                }
                return b.append(']').toString();
            }
            if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n" : c < ' ' ? " " : String.valueOf(c));
                }
                return b.append('"').toString();
            }
            return String.valueOf(o);
        }
    }
}
