/*
 * Stand-in for the app's backend, used by the tests and the start command: one small HTTP server on
 * 127.0.0.1 that answers the three forms the app speaks -
 *   JSON  (POST, operation in header "Method", reply {"Code","Message","Data"}),
 *   SOAP 1.1 (SOAPAction http://tempuri.org/<method>, parameter jsonStr, reply <methodResult>),
 *   the signing module's server (POST <base>/MSSPServer/m/... and /m2/..., JSON in and out).
 * It dispatches on the Method header, the SOAPAction (+ the action named inside jsonStr) and the
 * signing path, never on the app's URL path; its state lives in memory, seeded from seed.json.
 * Each part of the app registers its operations in its own class (see register()). A GET fetches a
 * file the stand-in names (documents made from its state, pages, images, the update archive) from the
 * folder registered for its path, or a page a part makes from its state for the query; anything else
 * answers 404.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** The setting that ApiConstants.baseServiceUrl reads. */
    public static final String BASE_PROPERTY = "elvelin.baseServiceUrl";
    /** The salts the app signs its requests with. */
    static final String HTTP_SALT = "YOUR_HTTP_SIGN_SALT";
    static final String SOAP_SALT = "YOUR_SOAP_SIGN_SALT";

    /** One request as it arrived. */
    public static class Call {
        public String kind, name, path, body;
        public final Map<String, String> headers = new HashMap<>();
        /** The request's JSON: the body (JSON, signing), jsonStr (SOAP) or a GET's query; null when it has none. */
        public JsonObject json;
        boolean fault;
        public String header(String name) { return headers.get(name.toLowerCase()); }
        public String str(String key) {
            JsonElement e = json == null ? null : json.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** An operation: returns the reply (a JsonElement, a String, or a bean Gson writes). */
    public interface Op {
        Object handle(Call call) throws Exception;
    }

    /** A folder of files served to a GET: the bytes of the file with this name, or null when there is none. */
    public interface Folder {
        byte[] file(String name) throws Exception;
    }

    /** The app's backend writes a null Data as "Data":null. */
    private static final Gson FRAME = new GsonBuilder().serializeNulls().create();

    private static StubServer instance;

    public final JsonObject state;
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    final Map<String, Op> json = new HashMap<>(), soap = new HashMap<>(), signet = new HashMap<>();
    /** Folders by their path ("/pages/"). */
    final Map<String, Folder> files = new HashMap<>();
    /** Pages made for a GET's query, by their path: the op answers the page's bytes, or null when the query names nothing. */
    final Map<String, Op> pages = new HashMap<>();
    private final HttpServer http;

    /** Starts the stand-in once for this class loader and points the app's setting at it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        System.setProperty(BASE_PROPERTY, instance.baseUrl() + "/Services");
        System.setProperty("elvelin.webBaseUrl", instance.baseUrl() + "/pages");
        System.setProperty("signet.signetServUrl", instance.baseUrl() + "/MSSPServer/");
        return instance;
    }

    StubServer() throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        files.put("/pages/", name -> name.isEmpty() ? null : resource("pages/" + name));
        register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.createContext("/ip2city.asp", this::ipLookup);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Each part of the app adds its operations here. */
    private void register() {
        new AppOps(this).register();
        new SignetOps(this).register();
        new CloudSignOps(this).register();
        new ShopOps(this).register();
        new OrderOps(this).register();
        new LoginOps(this).register();
        new HomeOps(this).register();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Call lastCall(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (name.equals(calls.get(i).name)) return calls.get(i);
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) {
        try {
            Call call = new Call();
            call.path = ex.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            call.body = read(ex.getRequestBody());
            String type = "application/json; charset=utf-8";
            String reply = null;
            byte[] file = null;
            int mark = call.path.indexOf("/MSSPServer/");
            if ("GET".equals(ex.getRequestMethod())) {
                call.kind = "file";
                call.name = call.path;
                call.json = query(ex.getRequestURI().getRawQuery());
                calls.add(call);
                int slash = call.path.lastIndexOf('/') + 1;
                Folder folder = files.get(call.path.substring(0, slash));
                Op page = pages.get(call.path);
                file = page != null ? (byte[]) page.handle(call) : folder == null ? null : folder.file(call.path.substring(slash));
                String ext = call.path.substring(call.path.lastIndexOf('.') + 1);
                type = ext.equals("pdf") ? "application/pdf" : ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("jpg")
                        ? "image/jpeg" : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            } else if (mark >= 0) {
                call.kind = "signet";
                call.name = call.path.substring(mark + "/MSSPServer/".length());
                call.json = parse(call.body);
                calls.add(call);
                reply = answer(signet.get(call.name), call);
            } else if (call.header("SOAPAction") != null) {
                call.kind = "soap";
                type = "text/xml; charset=utf-8";
                reply = soap(call);
            } else {
                call.kind = "json";
                call.name = call.header("Method");
                call.json = parse(call.body);
                calls.add(call);
                String sign = md5(call.header("timespan") + call.header("Nonce") + call.body + HTTP_SALT).toUpperCase();
                reply = !sign.equals(call.header("Sign")) ? reply("1001", "签名错误", null).toString()
                        : answer(json.get(call.name), call);
            }
            byte[] out = file != null ? file : reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(call.fault ? 500 : reply == null && file == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /**
     * The outside address lookup the app makes on each connectivity change (GET <its host>/ip2city.asp),
     * answered when this server is the device's HTTP proxy: a GBK page naming the caller's address in brackets.
     */
    private void ipLookup(HttpExchange ex) throws java.io.IOException {
        byte[] page = ("您的IP是：[" + ex.getRemoteAddress().getAddress().getHostAddress() + "] 来自：本机").getBytes("GBK");
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(200, page.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page);
        }
    }

    /** SOAP: the method from SOAPAction, jsonStr and the header's Sign from the envelope. */
    private String soap(Call call) throws Exception {
        String action = call.header("SOAPAction").replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        String jsonStr = xmlText(call.body, "jsonStr");
        String sign = md5(jsonStr + xmlText(call.body, "Timestamp") + SOAP_SALT);
        call.name = method;
        call.json = parse(jsonStr);
        calls.add(call);
        Op op = null;
        if (call.json != null) {
            for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
                if (e.getKey().endsWith("Action") && e.getValue().isJsonPrimitive()) {
                    op = soap.get(method + ":" + e.getValue().getAsString());
                }
            }
        }
        if (op == null) op = soap.get(method);
        if (op == null || !sign.equals(xmlText(call.body, "Sign"))) {
            call.fault = true;
            return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + (op == null ? "unknown method " : "bad signature ") + escape(method) + "</faultstring></soap:Fault>");
        }
        Object r = op.handle(call);
        String text = r instanceof String ? (String) r : FRAME.toJson(r);
        return envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + escape(text) + "</" + method + "Result></" + method + "Response>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private String answer(Op op, Call call) throws Exception {
        if (op == null) {
            return reply("9999", "未知操作 " + call.name, null).toString();
        }
        Object r = op.handle(call);
        return r instanceof String ? (String) r : ("signet".equals(call.kind) ? AppOps.GSON : FRAME).toJson(r);
    }

    /** The JSON reply frame of the app's backend. */
    public static JsonObject reply(String code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        o.add("Data", data == null ? null : AppOps.GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject ok(Object data) {
        return reply("0000", "成功", data);
    }

    static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A GET's query as an object of its parameters. */
    static JsonObject query(String raw) throws Exception {
        JsonObject o = new JsonObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            o.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return o;
    }

    public static String xmlText(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** A one-page PDF: the title, then a line each (plain Latin text). */
    static byte[] pdf(String title, String... lines) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(18);
                text.newLineAtOffset(50, 780);
                text.showText(title);
                for (String line : lines) {
                    text.newLine();
                    text.showText(line.replaceAll("[^\\x20-\\x7E]", "?"));
                }
                text.endText();
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** A file kept beside the stand-in, or null. */
    static byte[] resource(String name) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : readBytes(in);
        }
    }

    static String read(InputStream in) throws Exception {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
