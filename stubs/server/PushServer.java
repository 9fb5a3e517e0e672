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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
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
    /** The answers given, by "sid/questionnaire id", then by question number. */
    public final Map<String, Map<Integer, String>> answers = new LinkedHashMap<>();
    /** The messages each sid has read, by msid. */
    public final Map<String, List<String>> read = new LinkedHashMap<>();
    /** The messages each sid sent: msid, subject, body, created, and the msid a reply answers. */
    public final Map<String, List<Map<String, Object>>> outbox = new LinkedHashMap<>();
    /** The chat notices: the sids that wrote in the direct chat, one entry a message. */
    public final List<String> notices = new ArrayList<>();
    /** When each answered questionnaire was sent, by "sid/questionnaire id". */
    final Map<String, String> sent = new LinkedHashMap<>();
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
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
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
                out = resolve(obj("menulist", data.get("menulist")), base, p.get("sid"));
                break;
            case "/json/getTop/":
                out = resolve(data.get("top"), base, p.get("sid"));
                break;
            case "/json/message/":
                out = messages(p);
                break;
            case "/json/message/details/":
                out = message(p.get("sid"), p.get("msid"));
                break;
            case "/json/message/post/":
                List<Map<String, Object>> box = outbox.computeIfAbsent(p.get("sid"), k -> new ArrayList<>());
                box.add(obj("msid", "s" + p.get("sid").hashCode() + "-" + (box.size() + 1),
                        "subject", base64(p.get("subject")), "body", base64(p.get("body")), "created", now(),
                        "reply_to", p.get("msid")));
                out = obj("result", true);
                break;
            case "/json/directchat/":
                notices.add(p.get("sid"));
                out = obj("result", true);
                break;
            case "/json/questionnaire/":
                out = questionnaires(p.get("cate"), p.get("sid"), base);
                break;
            case "/json/question/":
            case "/json/elearning/":
                out = step(p, base + path.substring(1));
                break;
            case "/json/questionnaire/history/":
                out = history(p.get("sid"), base);
                break;
            case "/json/questionnaire/answer/":
                out = answered(p.get("id"), p.get("sid"), base);
                break;
            case "/json/questionnaire/cancel/":
                answers.remove(p.get("sid") + "/" + p.get("id"));
                out = obj("result", sent.remove(p.get("sid") + "/" + p.get("id")) != null);
                break;
            default:
                String key = path.replaceAll("^/(json|page|image)/|/$", "");
                Map<?, ?> lists = (Map<?, ?>) data.get("lists");
                Map<?, ?> pages = (Map<?, ?>) data.get("pages");
                if (path.startsWith("/json/") && lists.containsKey(key)) {
                    out = resolve(lists.get(key), base, p.get("sid"));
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

    /** A copy of a value from data.json with its links to this server made whole, for that sid. */
    static Object resolve(Object o, String base, String sid) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> m.put((String) k, resolve(v, base, sid)));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<?>) o).forEach(v -> l.add(resolve(v, base, sid)));
            return l;
        }
        if (o instanceof String && ((String) o).matches("(json|page|image)/.*")) {
            return base + ((String) o).replace("{sid}", String.valueOf(sid));
        }
        return o;
    }

    // ---- messages: data.json's "messages" come in to every sid; what a sid posts goes to its sent box

    private static String base64(String s) {
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    /** The inbox (or with isSend the sent box), unread only with isNew, newest first with order=Low. */
    private Map<String, Object> messages(Map<String, String> p) {
        List<String> seen = read.getOrDefault(p.get("sid"), new ArrayList<>());
        List<Map<String, Object>> list = new ArrayList<>();
        if ("1".equals(p.get("isSend"))) {
            list.addAll(outbox.getOrDefault(p.get("sid"), new ArrayList<>()));
        } else {
            for (Object o : (List<?>) data.get("messages")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
                m.put("is_open", seen.contains(m.get("msid")));
                if (!"1".equals(p.get("isNew")) || !seen.contains(m.get("msid"))) {
                    list.add(m);
                }
            }
        }
        list.sort((a, b) -> ((String) a.get("created")).compareTo((String) b.get("created")));
        if ("Low".equals(p.get("order"))) {
            Collections.reverse(list);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        for (Map<String, Object> m : list) {
            Map<String, Object> row = new LinkedHashMap<>(m);
            row.putIfAbsent("is_open", true);
            item.put(String.valueOf(item.size() + 1), row);
        }
        return obj("item", item);
    }

    /** One message, marked read for the sid. */
    private Map<String, Object> message(String sid, String msid) {
        List<Object> all = new ArrayList<>((List<?>) data.get("messages"));
        all.addAll(outbox.getOrDefault(sid, new ArrayList<>()));
        for (Object o : all) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (m.get("msid").equals(msid)) {
                read.computeIfAbsent(sid, k -> new ArrayList<>()).add(msid);
                return obj("msid", msid, "subject", m.get("subject"), "body", m.get("body"), "created", m.get("created"));
            }
        }
        return obj("result", false);
    }

    // ---- questionnaires and e-learning: data.json's "questionnaires", answered step by step

    @SuppressWarnings("unchecked")
    private Map<String, Object> questionnaire(String id) {
        for (Object q : (List<?>) data.get("questionnaires")) {
            if (((Map<?, ?>) q).get("id").equals(id)) {
                return (Map<String, Object>) q;
            }
        }
        throw new IllegalArgumentException("no questionnaire " + id);
    }

    private static List<?> questions(Map<String, Object> qn) {
        return (List<?>) qn.get("questions");
    }

    private static String stepUrl(Map<String, Object> qn, String sid, String base) {
        return base + (qn.get("kind").equals("elearning") ? "json/elearning/" : "json/question/")
                + "?id=" + qn.get("id") + "&sid=" + sid;
    }

    /** The list of a category, each with the sid's state. */
    private Map<String, Object> questionnaires(String cate, String sid, String base) {
        List<Object> menu = new ArrayList<>();
        for (Object o : (List<?>) data.get("questionnaires")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> qn = (Map<String, Object>) o;
            if (qn.get("cate").equals(cate)) {
                boolean done = sent.containsKey(sid + "/" + qn.get("id"));
                menu.add(row(qn, base, "next", stepUrl(qn, sid, base), "status", done ? "2" : "1",
                        "statusText", done ? "回答済み" : "未回答", "countShow", qn.get("countShow"),
                        "comment", qn.get("comment")));
            }
        }
        return obj("menu", menu, "history", base + "json/questionnaire/history/?sid=" + sid);
    }

    private static Map<String, Object> row(Map<String, Object> qn, String base, Object... more) {
        Map<String, Object> row = obj("dateStart", qn.get("dateStart"), "dateLimit", qn.get("dateLimit"),
                "termText", qn.get("termText"), "title", qn.get("title"), "image", base + qn.get("image"),
                "count", String.valueOf(questions(qn).size()));
        row.putAll(obj(more));
        return row;
    }

    /** One step: takes the answer to the question "target", then shows question q, or the end. */
    private Map<String, Object> step(Map<String, String> p, String url) {
        String sid = p.get("sid");
        Map<String, Object> qn = questionnaire(p.get("id"));
        List<?> questions = questions(qn);
        boolean learning = qn.get("kind").equals("elearning");
        Map<Integer, String> given = answers.computeIfAbsent(sid + "/" + qn.get("id"), k -> new LinkedHashMap<>());
        if (p.containsKey("target")) {
            int target = Integer.parseInt(p.get("target"));
            String answer = p.get("answer");
            if (((Number) ((Map<?, ?>) questions.get(target - 1)).get("type")).intValue() > 2) {
                answer = new String(Base64.getMimeDecoder().decode(answer), StandardCharsets.UTF_8);
            }
            given.put(target, answer);
        }
        String self = url + "?id=" + qn.get("id") + "&sid=" + sid + "&q=";
        if ("end".equals(p.get("q"))) {
            if (learning) {
                int hit = 0;
                for (int i = 0; i < questions.size(); i++) {
                    if (String.valueOf(((Map<?, ?>) questions.get(i)).get("answer")).equals(given.get(i + 1))) {
                        hit++;
                    }
                }
                sent.put(sid + "/" + qn.get("id"), now());
                return obj("countq", questions.size(), "hit", hit, "parsent", hit * 100 / questions.size());
            }
            sent.put(sid + "/" + qn.get("id"), now());
            Map<String, Object> qa = new LinkedHashMap<>();
            for (int i = 0; i < questions.size(); i++) {
                qa.put(String.valueOf(i + 1), obj("title", ((Map<?, ?>) questions.get(i)).get("title"),
                        "anser", answerText((Map<?, ?>) questions.get(i), given.get(i + 1))));
            }
            return obj("back", self + questions.size(), "qa", qa);
        }
        int q = p.containsKey("q") ? Integer.parseInt(p.get("q")) : 1;
        Map<?, ?> question = (Map<?, ?>) questions.get(q - 1);
        int type = ((Number) question.get("type")).intValue();
        String answer = given.getOrDefault(q, "");
        Map<String, Object> select = new LinkedHashMap<>();
        if (type <= 2) {
            List<String> chosen = Arrays.asList(answer.split(","));
            List<?> choices = (List<?>) question.get("select");
            for (int i = 0; i < choices.size(); i++) {
                select.put(String.valueOf(i + 1), obj("title", choices.get(i),
                        "isSelect", chosen.contains(String.valueOf(i + 1)) ? 1 : 0,
                        "isAnser", String.valueOf(i + 1).equals(String.valueOf(question.get("answer"))) ? 1 : 0));
            }
        } else {
            select.put("1", obj("title", answer, "isSelect", answer.isEmpty() ? 0 : 1));
        }
        Map<String, Object> out = obj("q", String.valueOf(q), "title", question.get("title"), "type", type,
                "select", select, "isEnd", q == questions.size() ? 1 : 0,
                "next", self + (q == questions.size() ? "end" : String.valueOf(q + 1)));
        out.put(learning ? "comment" : "is_must", learning ? question.get("comment") : question.get("is_must"));
        if (q > 1) {
            out.put("back", self + (q - 1));
        }
        return out;
    }

    private static String answerText(Map<?, ?> question, String answer) {
        if (answer == null || ((Number) question.get("type")).intValue() > 2 || answer.isEmpty()) {
            return answer == null ? "" : answer;
        }
        List<String> titles = new ArrayList<>();
        for (String n : answer.split(",")) {
            titles.add(String.valueOf(((List<?>) question.get("select")).get(Integer.parseInt(n) - 1)));
        }
        return String.join("、", titles);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The sid's answered questionnaires. */
    private Map<String, Object> history(String sid, String base) {
        List<Object> menu = new ArrayList<>();
        sent.forEach((key, date) -> {
            Map<String, Object> qn = questionnaire(key.substring(key.indexOf('/') + 1));
            if (key.startsWith(sid + "/") && qn.get("kind").equals("questionnaire")) {
                menu.add(row(qn, base, "dateSent", date, "statusText", "回答済み",
                        "next", base + "json/questionnaire/answer/?id=" + qn.get("id") + "&sid=" + sid));
            }
        });
        return obj("menu", menu);
    }

    /** The answers the sid sent to one questionnaire, and how to cancel them. */
    private Map<String, Object> answered(String id, String sid, String base) {
        Map<String, Object> qn = questionnaire(id);
        Map<Integer, String> given = answers.getOrDefault(sid + "/" + id, new LinkedHashMap<>());
        String cancel = base + "json/questionnaire/cancel/?id=" + id + "&sid=" + sid;
        Map<String, Object> qa = new LinkedHashMap<>();
        for (int i = 0; i < questions(qn).size(); i++) {
            Map<?, ?> question = (Map<?, ?>) questions(qn).get(i);
            qa.put(String.valueOf(i + 1), obj("question", question.get("title"),
                    "answer", answerText(question, given.get(i + 1)), "ga", String.valueOf(i + 1), "cancel", cancel));
        }
        return obj("qa", qa, "cancel", cancel);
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
