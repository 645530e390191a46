// Stands in for the app's back-end servers; see the class comment.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's back-end servers (api1.busline.example, api1.transit.example, api.busapp.example,
 * api.newsportal.example, p.transit.example, the line server at 203.0.113.57:50003 and the map web
 * service the lbssearch stand-in asks): one loopback HTTP server answering from its own state and data.
 * The app's ServerRedirectInterceptor keeps path and query, so requests are told apart by path only.
 * Contract: /work/notes/server-api.md.
 */
public final class BusServer {

    /** Request: method, path, query and form (or flat JSON) parameters, headers. */
    public static final class Call {
        public final String method;
        public final String path;
        /** http://host:port the client used, put in front of the data's {base} links. */
        public final String base;
        public final Map<String, String> params;
        final Headers headers;

        Call(String method, String path, String base, Map<String, String> params, Headers headers) {
            this.method = method;
            this.path = path;
            this.base = base;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public double doubleParam(String name, double def) {
            try {
                return Double.parseDouble(param(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** Answers a request with an object (sent as JSON), a String (plain text) or a Reply. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A raw answer. */
    public static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Tests fix the bus clock (time of day, Asia/Shanghai) here; null = the real clock. */
    public static volatile LocalTime clock;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Files built at start, served under /files/ before those of the data folder. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Path dataDir = Paths.get(System.getProperty("bus.server.data", "stubs/backend/data"));
    final Accounts accounts = new Accounts();
    final LineData lines;
    final Shop shop;

    private BusServer(int port) throws IOException {
        lines = new LineData(System.getProperty("bus.server.db", "src/main/assets/ytcx.db"));
        Content content = new Content(this);
        shop = new Shop(this);
        MapService map = new MapService(this);
        Weather weather = new Weather(this);
        files.put("ytcx-db.zip", lines.zip());
        files.put(content.apkName(), content.apk());

        route("ad/getAdDataByColumnId", content::ads);
        route("ad/getOpenScreenAd", content::openScreenAd);
        route("station/getNamingData", content::namingData);
        route("system/getSysConfig", content::sysConfig);
        route("system/getDbConfig", content::dbConfig);
        route("system/getAppVersion", content::appVersion);
        route("navigation/getNavigationData", content::navigation);
        route("annc/getAnncData", content::notices);
        route("annc/getAnncDetail", content::notice);
        route("Data/getArticles", content::articles);
        route("Data/getArticleDetail", content::article);
        route("Data/viewComment", content::comments);
        route("Data/commitComment", content::commitComment);
        route("News/getNewsInfo", content::newsInfo);
        route("News/view", content::newsPage);
        route("Index/getXlAdv", content::lineAdv);

        route("bus/getOnlineBus", lines::onlineBus);
        route("GetRunBusTime", lines::runTime);
        route("", lines::linePositions);

        route("Ucenter/sendCode", accounts::sendCode);
        route("Ucenter/doLogin", accounts::doLogin);
        route("Ucenter/doRegist", accounts::doRegist);
        route("user/sendVerifyCode", accounts::sendVerifyCode);
        route("user/login", accounts::login);
        route("user/refreshToken", accounts::refreshToken);
        route("user/info", accounts::userInfo);

        route("store/list", shop::stores);
        route("store/detail", shop::store);
        route("goods/detail", shop::goods);
        route("goods/sale", shop::saleGoods);
        route("order/list", shop::orders);
        route("order/create", shop::createOrder);
        route("order/detail", shop::order);
        route("card/list", shop::cards);
        route("card/qrcode", shop::cardCode);
        route("bank/list", shop::banks);
        route("pay/unionPaymentUrl", shop::unionPaymentUrl);
        route("pay/unionPage", shop::unionPage);

        route("place/v1/search", map::search);
        route("geocoder/v1", map::geocoder);
        route("direction/v1/walking", map::walking);
        route("direction/v1/transit", map::transit);

        route("v1/weather/query", weather::query);
        route("environment/query", weather::environment);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bus-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static BusServer start(int port) throws IOException {
        BusServer server = new BusServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers a handler for every path ending in /suffix; "" is the root path only. */
    public void route(String suffix, Handler handler) {
        routes.put(suffix, handler);
    }

    /** The last SMS code issued for a phone, or null. */
    public String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    /** Marks an order paid (payment itself is never made here) and issues its cards. */
    public boolean payOrder(String orderNo) {
        return shop.pay(orderNo);
    }

    public static void main(String[] args) throws IOException {
        BusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.accounts.printCodes = true;
        System.out.println(server.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Call call = new Call(exchange.getRequestMethod(), path, host == null ? baseUrl() : "http://" + host,
                    params(exchange), exchange.getRequestHeaders());
            reply = path.startsWith("/files/") ? file(path.substring(7)) : dispatch(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, map("status", 0, "info", String.valueOf(e)), "");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Call call) throws Exception {
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String key = route.getKey();
            if (key.isEmpty() ? call.path.isEmpty() : call.path.endsWith("/" + key)) {
                Object answer = route.getValue().handle(call);
                if (answer instanceof Reply) {
                    return (Reply) answer;
                }
                if (answer instanceof String) {
                    return new Reply(200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                }
                return json(200, answer, call.base);
            }
        }
        return json(404, map("status", 0, "info", "未知接口"), call.base);
    }

    private Reply file(String name) throws IOException {
        byte[] body = files.get(name);
        if (body == null && name.matches("[A-Za-z0-9_-]+\\.png") && Files.exists(dataDir.resolve(name))) {
            body = Files.readAllBytes(dataDir.resolve(name));
        }
        if (body == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        return new Reply(200, name.endsWith(".png") ? "image/png" : "application/octet-stream", body);
    }

    private static Reply json(int code, Object answer, String base) {
        String text = GSON.toJson(answer).replace("{base}", base);
        return new Reply(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type != null && type.contains("json") && text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else if (!text.isEmpty()) {
            parseForm(text, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** An ordered JSON object from name, value pairs. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** The usual answer: {"status":1,"info":"","data":...}. */
    static Map<String, Object> ok(Object data) {
        return map("status", 1, "info", "", "data", data);
    }

    static Map<String, Object> fail(int status, String info) {
        return map("status", status, "info", info);
    }
}
