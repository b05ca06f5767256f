/*
 * STAND-IN, not part of the app: one small HTTP(S) server for the app's own servers, which are not
 * reachable here (portal.example, app-services.example, search-api.example, suggest.example,
 * feedsite.example, wallpapers.example, app.example, ... the ad-suggest resolver
 * suggest-rc.takeads.com, the engines' search by image on yandex.ru, www.bing.com and
 * lens.google.com, and the favicon service favicon.yandex.net). The JVM reaches it through two
 * settings, with no host in the code changed:
 *   -Djdk.net.hosts.file=stubs/server/hosts            (those names -> 127.0.0.1)
 *   -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * It listens on 127.0.0.1:443 (https) and 127.0.0.1:80 (http), the ports of the code's URLs, which
 * needs root (CI runs as root); -Dstubserver.https.port / -Dstubserver.http.port move it.
 * Every answer is computed from the request and the data files in stubs/server/data
 * (-Dstubserver.dir=stubs/server): app params, trends, suggestions, ads, extensions, ad-block rules,
 * widgets, icons, image-search results; see the comment of each route below. Tests and the start
 * call StubServer.start(), which runs it in a JVM of its own; main() runs it in the current one.
 */
package fenromex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Set while this JVM has a server (Robolectric loads this class once per sandbox). */
    private static final String RUNNING = "stubserver.running";
    private static final String PASSWORD = "changeit";
    private static final Pattern WALLPAPER = Pattern.compile("/premium/wallpapers/wallpaper_(\\d+)\\.jpg");
    private static final Pattern ICON = Pattern.compile("/img/([\\w\\-]+)\\.png");
    /** the favicon service: favicon.yandex.net/favicon/<site host> */
    private static final Pattern FAVICON = Pattern.compile("/favicon/([\\w\\-.]+)");

    /** The server process that this class loader started. */
    private static Process process;

    private final Path dir;
    private final Path data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** trend-click metric: clicks per lower-cased tag text, read back by the trends route */
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    /** image searches: the id each engine's results address carries -> what the upload held */
    private final Map<String, String> uploads = new ConcurrentHashMap<>();
    /** "METHOD host path?query" of each request, newest last (GET /stubserver/requests shows them) */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private StubServer(Path dir) {
        this.dir = dir;
        this.data = dir.resolve("data");
    }

    private static Path dir() {
        return Paths.get(System.getProperty("stubserver.dir", "stubs/server")).toAbsolutePath();
    }

    private static int httpsPort() {
        return Integer.getInteger("stubserver.https.port", 443);
    }

    private static int httpPort() {
        return Integer.getInteger("stubserver.http.port", 80);
    }

    /**
     * Starts the server once per JVM, in a JVM of its own on this JVM's class path (inside a
     * Robolectric test JVM the Conscrypt provider breaks the JDK's server-side TLS); it ends with
     * this JVM. Later calls, from any class loader, return at once, and so does a call while a
     * server already answers on the ports (e.g. one started by main). Throws if the server does not
     * come up, e.g. when 443/80 can't be bound without root.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        if (!Files.isDirectory(dir().resolve("data"))) {
            throw new IOException("stub server data not found in " + dir() + " (set -Dstubserver.dir)");
        }
        if (!answers()) {
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dstubserver.dir=" + dir(),
                    "-Dstubserver.https.port=" + httpsPort(), "-Dstubserver.http.port=" + httpPort(),
                    StubServer.class.getName(), "--until-stdin-closes").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String first = out.readLine();
            if (first == null || !first.startsWith("stub server running")) {
                StringBuilder error = new StringBuilder(String.valueOf(first));
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    error.append('\n').append(line);
                }
                p.destroy();
                throw new IOException("stub server did not start: " + error);
            }
            // the server's own messages (stack traces of failed answers) go on to this JVM's stderr
            Thread pump = new Thread(() -> {
                try {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        System.err.println("[stubserver] " + line);
                    }
                } catch (IOException e) {
                    // the server has ended
                }
            }, "stubserver-output");
            pump.setDaemon(true);
            pump.start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            process = p;
        }
        System.setProperty(RUNNING, "https:" + httpsPort() + ",http:" + httpPort());
    }

    /** Stops the server process that this class loader started. */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
            System.clearProperty(RUNNING);
        }
    }

    private static boolean answers() {
        try {
            requests();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The requests the running server has seen, oldest first ("GET portal.example /services/index.php?..."). */
    public static List<String> requests() throws IOException {
        URL url = new URL("http://127.0.0.1:" + httpPort() + "/stubserver/requests");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            List<String> lines = new ArrayList<>();
            for (String line : body.split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs the server in this JVM until it is killed (or, with --until-stdin-closes, until the JVM
     * that started it ends): java -cp target/classes:gson.jar fenromex.stubserver.StubServer
     */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(dir());
        server.listen(httpsPort(), httpPort());
        System.out.println("stub server running (https:" + httpsPort() + ", http:" + httpPort() + "), data in " + server.dir);
        if (args.length > 0 && args[0].equals("--until-stdin-closes")) {
            while (System.in.read() != -1) {
                // the starter never writes; end of input means it has ended
            }
            System.exit(0);
        }
        Thread.currentThread().join();
    }

    private void listen(int httpsPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        SSLContext ssl;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dir.resolve("stubserver.p12").toFile())) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD.toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
        } catch (Exception e) {
            throw new IOException("stub server key store: " + e, e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    // ---------------------------------------------------------------------------------------------
    // routing

    /** One request as the routes see it. */
    private static final class Request {
        String method;
        String host;
        String path;
        String name;
        Map<String, String> params = new LinkedHashMap<>();
        JsonObject json;
        /** the request body as sent (multipart uploads are read from it) */
        byte[] body = new byte[0];
        HttpExchange exchange;

        /** The first parameter present under one of the names (the clients' names vary), or "". */
        String param(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null) {
                    return v;
                }
            }
            if (json != null) {
                for (String n : names) {
                    JsonElement v = json.get(n);
                    if (v != null && v.isJsonPrimitive()) {
                        return v.getAsString();
                    }
                }
            }
            return "";
        }

        /** Language of the request: "ru" for ru_RU / ru-RU / ru; else Accept-Language; else "en". */
        String language() {
            String locale = param("locale", "region", "lang", "l", "hl");
            if (locale.isEmpty()) {
                String accept = exchange.getRequestHeaders().getFirst("Accept-Language");
                locale = accept == null ? "" : accept;
            }
            String lang = locale.split("[_\\-,;]")[0].trim().toLowerCase(Locale.ROOT);
            return lang.isEmpty() ? "en" : lang;
        }

        /** Country of the request's locale ("RU" for ru_RU), or "" when it names none. */
        String country() {
            String[] parts = param("locale", "region", "lang", "l").split("[_\\-]");
            return parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            log.add(request.method + " " + request.host + " " + exchange.getRequestURI());
            while (log.size() > 1000) {
                log.remove(0);
            }
            route(request);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", ("stub server: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.exchange = exchange;
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        URI uri = exchange.getRequestURI();
        request.path = uri.getPath() == null ? "/" : uri.getPath();
        request.name = request.path.substring(request.path.lastIndexOf('/') + 1);
        parseQuery(uri.getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        request.body = body;
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ((type != null && type.contains("json")) || text.trim().startsWith("{")) {
                JsonElement element = JsonParser.parseString(text);
                request.json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } else {
                parseQuery(text, request.params);
            }
        }
        return request;
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void route(Request r) throws IOException {
        String name = r.name;
        boolean post = "POST".equals(r.method);
        Matcher wallpaper = WALLPAPER.matcher(r.path);
        Matcher icon = ICON.matcher(r.path);
        Matcher favicon = FAVICON.matcher(r.path);
        if (r.path.equals("/stubserver/requests")) {
            List<String> copy;
            synchronized (log) {
                copy = new ArrayList<>(log);
            }
            sendText(r, 200, "text/plain", String.join("\n", copy) + "\n");
        } else if (name.startsWith("app_params_android")) {
            sendJson(r, appParams(r, name.contains("debug")));
        } else if (name.equals("search_trends.php")) {
            sendJson(r, trends(r));
        } else if (name.equals("trends_click.php")) {
            sendJson(r, trendsClick(r));
        } else if (name.equals("wk_adblock_android.php")) {
            sendJson(r, adBlock());
        } else if (name.equals("start.php")) {
            startPage(r);
        } else if (name.equals("ad_click.php")) {
            adClick(r);
        } else if (name.equals("index.php") && r.host.endsWith("portal.example")) {
            sendText(r, 200, "text/html", widgetsPage(r));
        } else if (name.contains("extension") && name.endsWith(".php")) {
            sendJson(r, extensions(r));
        } else if (post && r.path.endsWith("/resolve")) {
            sendJson(r, resolveAds(r));
        } else if (post && (r.json != null && r.json.has("query") || name.contains("suggest"))) {
            sendJson(r, suggestAds(r));
        } else if (!post && (r.host.startsWith("suggest.") || name.contains("suggest") || name.contains("complete")
                || name.equals("osjson.aspx") || r.path.startsWith("/sugg/"))) {
            sendJson(r, suggestions(r));
        } else if (wallpaper.matches()) {
            send(r.exchange, 200, "image/jpeg", wallpaper(Integer.parseInt(wallpaper.group(1))));
        } else if (icon.matches() && !Files.isRegularFile(data.resolve("www").resolve(r.host).resolve(r.path.substring(1)))) {
            send(r.exchange, 200, "image/png", icon(icon.group(1)));
        } else if (r.host.equals("favicon.yandex.net") && favicon.matches()) {
            send(r.exchange, 200, "image/png", icon(favicon.group(1).replaceFirst("^www\\.", "")));
        } else if (r.host.equals("yandex.ru") || r.host.equals("www.bing.com") || r.host.equals("lens.google.com")) {
            imageSearch(r);
        } else if (r.host.equals("tts.example") && name.equals("generate")) {
            speech(r);
        } else if (name.endsWith(".json") && extensionFile(name) != null) {
            sendJson(r, extensionFile(name));
        } else if (name.endsWith(".php") && r.path.startsWith("/services/") && r.host.endsWith("portal.example")) {
            // preroll_android.php and the banners (context_android.php, scroll_android.php, ...)
            sendText(r, 200, "text/html", adPage(r, name.substring(0, name.length() - 4)));
        } else if (r.host.equals("feedsite.example")) {
            sendText(r, 200, "text/html", feedPage(r));
        } else {
            staticFile(r);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // the routes

    /**
     * AppInfo: data/app_params.json with locales.[language] merged over it; country_code from the
     * locale; ab_test from the request or A/B by device id; premium from user_premium; the debug file
     * turns on extended logs.
     */
    private JsonObject appParams(Request r, boolean debug) throws IOException {
        JsonObject params = load("app_params.json");
        JsonObject locales = params.has("locales") ? params.getAsJsonObject("locales") : new JsonObject();
        if (locales.has(r.language())) {
            merge(params, locales.getAsJsonObject(r.language()));
        }
        params.remove("locales");
        String country = r.country();
        params.addProperty("country_code", country.isEmpty() ? r.language().toUpperCase(Locale.ROOT) : country);
        String ab = r.param("ab_test", "abtest", "ab");
        if (ab.isEmpty()) {
            String device = r.param("device_id", "did", "uid", "aid", "adv_id");
            ab = (device.hashCode() & 1) == 0 ? "A" : "B";
        }
        params.addProperty("ab_test", ab);
        if ("1".equals(r.param("user_premium", "premium"))) {
            params.addProperty("premium", 1);
        }
        if (debug) {
            params.addProperty("extended_logs", 1);
        }
        return params;
    }

    /**
     * Trend: locales.[language] (else en) merged over data/trends.json; tags ordered by the clicks
     * counted by trends_click.php; the last query, when sent, first as a history-style tag; at most
     * tag_rows * 4 tags.
     */
    private JsonObject trends(Request r) throws IOException {
        JsonObject trend = load("trends.json");
        JsonObject locales = trend.getAsJsonObject("locales");
        String lang = locales.has(r.language()) ? r.language() : "en";
        merge(trend, locales.getAsJsonObject(lang));
        trend.remove("locales");
        List<JsonElement> tags = new ArrayList<>();
        trend.getAsJsonArray("tags").forEach(tags::add);
        // stable sort: file order on ties
        tags.sort((a, b) -> clicksOf(b) - clicksOf(a));
        String last = r.param("last_query", "query", "lastQuery", "q", "text").trim();
        if (!last.isEmpty()) {
            tags.removeIf(t -> t.getAsJsonObject().get("text").getAsString().equalsIgnoreCase(last));
            JsonObject tag = new JsonObject();
            tag.addProperty("text", last);
            tag.addProperty("icon_type", 3);
            tags.add(0, tag);
        }
        int max = Math.max(1, trend.get("tag_rows").getAsInt()) * 4;
        JsonArray out = new JsonArray();
        for (JsonElement t : tags.subList(0, Math.min(max, tags.size()))) {
            out.add(t);
        }
        trend.add("tags", out);
        return trend;
    }

    private int clicksOf(JsonElement tag) {
        return clicks.getOrDefault(tag.getAsJsonObject().get("text").getAsString().toLowerCase(Locale.ROOT), 0);
    }

    /** The trend-click metric (keyboard_tags.url of the app params): counts a click on the text. */
    private JsonObject trendsClick(Request r) {
        String text = r.param("text", "tag", "query", "q").trim().toLowerCase(Locale.ROOT);
        JsonObject answer = new JsonObject();
        if (text.isEmpty()) {
            answer.addProperty("status", "error");
            answer.addProperty("error", "no text");
            return answer;
        }
        answer.addProperty("status", "ok");
        answer.addProperty("text", text);
        answer.addProperty("clicks", clicks.merge(text, 1, Integer::sum));
        return answer;
    }

    /**
     * Engine suggestions (Google's, Yandex's, Bing's osjson.aspx, Yahoo!'s sugg/ff), ["query", [...]]:
     * the phrases of data/words.txt that start with the query, then those with a later word starting
     * with its last word; at most 10, in file order.
     */
    private JsonArray suggestions(Request r) throws IOException {
        String query = r.param("q", "p", "part", "query", "text", "searchTerms", "term");
        String q = query.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        String[] words = q.split(" ");
        String lastWord = words[words.length - 1];
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        if (!q.isEmpty()) {
            for (String line : Files.readAllLines(data.resolve("words.txt"), StandardCharsets.UTF_8)) {
                String phrase = line.trim();
                if (phrase.isEmpty() || phrase.startsWith("#")) {
                    continue;
                }
                String lower = phrase.toLowerCase(Locale.ROOT);
                if (lower.startsWith(q)) {
                    first.add(phrase);
                } else if (!lastWord.isEmpty() && lower.contains(" " + lastWord)) {
                    second.add(phrase);
                }
            }
        }
        first.addAll(second);
        JsonArray list = new JsonArray();
        for (String s : first.subList(0, Math.min(10, first.size()))) {
            list.add(s);
        }
        JsonArray answer = new JsonArray();
        answer.add(query);
        answer.add(list);
        return answer;
    }

    /**
     * Smart-suggest ads (POST {os, region, query}): the ads of data/ads.json that match the query and
     * the region, as {"query", "ads": [{id, title, text, url, domain, img_url, click_url,
     * tracking: {click_url, impression_url}}]}.
     */
    private JsonObject suggestAds(Request r) throws IOException {
        String query = r.param("query", "q", "text");
        JsonObject answer = new JsonObject();
        answer.addProperty("query", query);
        answer.add("ads", matchingAds(List.of(query), r.param("region", "locale")));
        return answer;
    }

    /**
     * The takeads resolver (POST /api/v1/resolve): every string of the request body (the query and
     * the suggestions shared with it) is matched against the ads; {"data": [ad, ...]}.
     */
    private JsonObject resolveAds(Request r) throws IOException {
        List<String> texts = new ArrayList<>();
        collectStrings(r.json == null ? new JsonObject() : r.json, texts);
        JsonObject answer = new JsonObject();
        answer.add("data", matchingAds(texts, r.param("region", "locale", "country")));
        return answer;
    }

    private static void collectStrings(JsonElement element, List<String> into) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            into.add(element.getAsString());
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> collectStrings(e, into));
        } else if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(e -> collectStrings(e.getValue(), into));
        }
    }

    private JsonArray matchingAds(List<String> texts, String region) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : load("ads.json").getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            for (String text : texts) {
                if (matches(ad, text) && inRegion(ad, region)) {
                    out.add(adJson(ad, text));
                    break;
                }
            }
        }
        return out;
    }

    private static boolean matches(JsonObject ad, String text) {
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() < 2) {
                continue;
            }
            for (JsonElement k : ad.getAsJsonArray("keywords")) {
                String keyword = k.getAsString();
                if (keyword.startsWith(word) || word.startsWith(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inRegion(JsonObject ad, String region) {
        if (!ad.has("regions") || region.isEmpty()) {
            return true;
        }
        String r = region.toLowerCase(Locale.ROOT).replace('-', '_');
        String country = r.contains("_") ? r.substring(r.indexOf('_') + 1) : r;
        for (JsonElement allowed : ad.getAsJsonArray("regions")) {
            if (allowed.getAsString().equals(r) || allowed.getAsString().equals(country)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject adJson(JsonObject ad, String query) {
        String id = ad.get("id").getAsString();
        String click = "https://search-api.example/services/ad_click.php?id=" + id + "&query=" + encode(query);
        JsonObject out = new JsonObject();
        out.addProperty("id", ad.get("id").getAsInt());
        for (String key : new String[] {"title", "text", "url", "domain", "img_url"}) {
            out.add(key, ad.get(key));
        }
        out.addProperty("click_url", click);
        JsonObject tracking = new JsonObject();
        tracking.addProperty("click_url", click);
        tracking.addProperty("impression_url", "https://search-api.example/services/ad_click.php?id=" + id + "&view=1");
        out.add("tracking", tracking);
        return out;
    }

    /** The click and impression URLs of the ads: a click forwards to the ad's site, a view answers 204. */
    private void adClick(Request r) throws IOException {
        for (JsonElement e : load("ads.json").getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("id").getAsString().equals(r.param("id"))) {
                if ("1".equals(r.param("view"))) {
                    r.exchange.sendResponseHeaders(204, -1);
                } else {
                    redirect(r, ad.get("url").getAsString());
                }
                return;
            }
        }
        sendText(r, 404, "text/plain", "no ad " + r.param("id") + "\n");
    }

    /**
     * The extensions catalogue: the entries of data/extensions.json for the request's language,
     * default_status 1 for that language's always_on ids.
     */
    private JsonArray extensions(Request r) throws IOException {
        JsonObject catalogue = load("extensions.json");
        JsonArray alwaysOn = catalogue.getAsJsonObject("always_on").getAsJsonArray(r.language());
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("extensions")) {
            JsonObject ext = e.getAsJsonObject();
            if (ext.has("languages") && !ext.getAsJsonArray("languages").contains(new JsonPrimitive(r.language()))) {
                continue;
            }
            JsonObject item = extensionJson(ext);
            item.addProperty("default_status", alwaysOn != null && alwaysOn.contains(ext.get("id")) ? 1 : 0);
            out.add(item);
        }
        return out;
    }

    /** <host>/<file>.json: the catalogue entry with that file name, or null. */
    private JsonObject extensionFile(String file) throws IOException {
        for (JsonElement e : load("extensions.json").getAsJsonArray("extensions")) {
            JsonObject ext = e.getAsJsonObject();
            if (ext.has("file") && ext.get("file").getAsString().equals(file)) {
                return extensionJson(ext);
            }
        }
        return null;
    }

    private static JsonObject extensionJson(JsonObject ext) {
        JsonObject item = ext.deepCopy();
        item.remove("file");
        item.remove("languages");
        return item;
    }

    /**
     * AdBlockScript {rules, scripts}: a block rule per blocked domain (not on allow_on), a
     * css-display-none rule per selector, the scripts as given.
     */
    private JsonObject adBlock() throws IOException {
        JsonObject source = load("adblock.json");
        JsonArray rules = new JsonArray();
        for (JsonElement domain : source.getAsJsonArray("block_domains")) {
            JsonObject trigger = new JsonObject();
            trigger.addProperty("url-filter", "^https?://([^/]+\\.)?" + domain.getAsString().replace(".", "\\.") + "[:/]");
            trigger.add("unless-domain", source.getAsJsonArray("allow_on").deepCopy());
            trigger.add("if-domain", new JsonArray());
            rules.add(rule(trigger, "block", ""));
        }
        for (JsonElement e : source.getAsJsonArray("hide")) {
            JsonObject hide = e.getAsJsonObject();
            JsonObject trigger = new JsonObject();
            trigger.addProperty("url-filter", ".*");
            trigger.add("unless-domain", new JsonArray());
            trigger.add("if-domain", hide.getAsJsonArray("domains").deepCopy());
            rules.add(rule(trigger, "css-display-none", hide.get("selector").getAsString()));
        }
        JsonObject answer = new JsonObject();
        answer.add("rules", rules);
        answer.add("scripts", source.getAsJsonArray("scripts").deepCopy());
        return answer;
    }

    private static JsonObject rule(JsonObject trigger, String type, String selector) {
        JsonObject action = new JsonObject();
        action.addProperty("type", type);
        action.addProperty("selector", selector);
        JsonObject rule = new JsonObject();
        rule.add("trigger", trigger);
        rule.add("action", action);
        return rule;
    }

    /**
     * Pre-roll and banner pages (HTML for the ad web view): the first ad matching the last query
     * the app sends, else one chosen by device id and day; the banner height (percent) from the
     * banner type parameter.
     */
    private String adPage(Request r, String kind) throws IOException {
        JsonArray ads = load("ads.json").getAsJsonArray("ads");
        String query = r.param("query", "q", "last_query", "search", "text", "history");
        JsonArray matching = query.isEmpty() ? new JsonArray() : matchingAds(List.of(query), r.param("locale", "region"));
        JsonObject ad;
        if (matching.size() > 0) {
            ad = matching.get(0).getAsJsonObject();
        } else {
            String device = r.param("device_id", "did", "uid", "aid");
            int pick = Math.floorMod((device + (System.currentTimeMillis() / 86_400_000L)).hashCode(), ads.size());
            ad = adJson(ads.get(pick).getAsJsonObject(), query);
        }
        String height = r.param("banner_type", "type", "height", "bannerType");
        boolean preroll = kind.startsWith("preroll");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(kind) + "</title>"
                + "<style>body{margin:0;font-family:sans-serif}a{display:flex;align-items:center;gap:8px;padding:8px;"
                + "color:#222;text-decoration:none;" + (height.matches("\\d+") && !preroll ? "height:" + height + "vh;" : "")
                + "}img{width:48px;height:48px}small{color:#777}</style></head><body class=\"" + esc(kind) + "\">"
                + "<a id=\"ad\" data-ad-id=\"" + ad.get("id").getAsInt() + "\" href=\"" + esc(ad.get("click_url").getAsString()) + "\">"
                + "<img src=\"" + esc(ad.get("img_url").getAsString()) + "\" alt=\"\"><span><b>" + esc(ad.get("title").getAsString())
                + "</b><br>" + esc(ad.get("text").getAsString()) + "<br><small>" + esc(ad.get("domain").getAsString()) + "</small></span></a>"
                + (preroll ? "<div id=\"skip\">5</div><script>var n=5,t=setInterval(function(){n--;"
                + "document.getElementById('skip').textContent=n>0?n:'';if(n<=0)clearInterval(t);},1000);</script>" : "")
                + "<img src=\"" + esc(ad.getAsJsonObject("tracking").get("impression_url").getAsString()) + "\" width=\"1\" height=\"1\" alt=\"\">"
                + "</body></html>";
    }

    /**
     * The widgets web app (portal index.php): the apps of data/widgets.json in the request's
     * language, the one named by webapp= (else the first) open, reported to window.widgetInterface.
     */
    private String widgetsPage(Request r) throws IOException {
        JsonObject widgets = load("widgets.json");
        JsonArray apps = widgets.getAsJsonArray("apps");
        String lang = r.language();
        String open = r.param("webapp");
        JsonObject current = apps.get(0).getAsJsonObject();
        for (JsonElement e : apps) {
            if (e.getAsJsonObject().get("id").getAsString().equals(open)) {
                current = e.getAsJsonObject();
            }
        }
        String color = r.param("tcolor").replace("#", "");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Widgets</title><style>body{font-family:sans-serif;"
                + (color.matches("[0-9a-fA-F]{6}") ? "color:#" + color + ";" : "")
                + (r.param("wh").matches("[1-9]\\d*") ? "min-height:" + r.param("wh") + "px;" : "")
                + "}a{display:block;padding:" + ("1".equals(r.param("small")) ? "4" : "12") + "px}.open{font-weight:bold}</style></head><body>");
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            String id = app.get("id").getAsString();
            html.append("<a class=\"").append(app == current ? "open" : "").append("\" href=\"smartsearch://Widgets?webapp=")
                    .append(encode(id)).append("&tag=widgets\">").append(esc(localized(app.getAsJsonObject("title"), lang))).append("</a>");
        }
        html.append("<iframe id=\"app\" src=\"").append(esc(current.get("url").getAsString())).append("\" style=\"width:100%;border:0\"></iframe>")
                .append("<script>var w=window.widgetInterface;if(w){w.getVersion('").append(esc(widgets.get("version").getAsString()))
                .append("');w.getStatus('open');w.getWebApp('").append(esc(current.get("id").getAsString()))
                .append("');w.getRefreshtime('").append(esc(widgets.get("refresh_time").getAsString())).append("');}</script></body></html>");
        return html.toString();
    }

    /** The first-run start page: forwards to url= when it is a web address, else a page of the trends. */
    private void startPage(Request r) throws IOException {
        String url = r.param("url");
        if (url.startsWith("http://") || url.startsWith("https://")) {
            redirect(r, url);
        } else {
            sendText(r, 200, "text/html", trendLinksPage(r, "Start"));
        }
    }

    /** The feed host (feedsite.example/homefeed, ...): the language's trends as search links. */
    private String feedPage(Request r) throws IOException {
        String section = r.name.isEmpty() ? "homefeed" : r.name;
        return trendLinksPage(r, section);
    }

    private String trendLinksPage(Request r, String title) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><ul>");
        for (JsonElement e : trends(r).getAsJsonArray("tags")) {
            String text = e.getAsJsonObject().get("text").getAsString();
            html.append("<li><a href=\"smartsearch://SearchInSE?query=").append(encode(text)).append("\">").append(esc(text)).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** wallpapers.example/premium/wallpapers/wallpaper_N.jpg: a gradient whose colours follow N. */
    private static byte[] wallpaper(int n) throws IOException {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((n * 0.137f) % 1f, 0.6f, 0.9f),
                0, 640, Color.getHSBColor((n * 0.137f + 0.3f) % 1f, 0.8f, 0.5f)));
        g.fillRect(0, 0, 360, 640);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * <host>/img/NAME.png (extension icons ...), when no file is kept for it, and the favicon
     * service's icon of a site (NAME its host without "www."): a plain 96x96 square whose colour
     * follows NAME.
     */
    private static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f));
        g.fillRoundRect(0, 0, 96, 96, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * tts.example/generate?text=..&format=mp3&lang=..: no synthesis here; the "audio" is an ID3v2.3
     * tag whose title frame (TIT2) holds the text, so a test can tell which text was asked for.
     * No text: 400, as a TTS service answers.
     */
    private void speech(Request r) throws IOException {
        String text = r.param("text");
        if (text.isEmpty()) {
            sendText(r, 400, "text/plain", "stub server: no text\n");
            return;
        }
        byte[] title = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write("TIT2".getBytes(StandardCharsets.US_ASCII));
        int size = title.length + 1;
        frame.write(new byte[] {(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 0, 0, 3});
        frame.write(title);
        int tag = frame.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'I', 'D', '3', 3, 0, 0,
                (byte) ((tag >>> 21) & 0x7f), (byte) ((tag >>> 14) & 0x7f), (byte) ((tag >>> 7) & 0x7f), (byte) (tag & 0x7f)});
        frame.writeTo(out);
        send(r.exchange, 200, "audio/mpeg", out.toByteArray());
    }

    /**
     * The engines' search by image (ImageSearchClient's uploads), each as the app reads it:
     * - yandex.ru POST /images/search?rpt=imageview (parts upfile, width, height): 302 to the
     *   absolute results address ...&cbir_id=ID;
     * - www.bing.com POST /images/search?view=detailv2&iss=sbiupload&sbifnm=NAME (part imageBin, the
     *   image as Base64): 302 to the host-relative /images/search?view=detailv2&insightstoken=ID;
     * - lens.google.com POST /v3/upload (part encoded_image): a page whose script names the results
     *   address /search?p=ID&... with "=" and "&" escaped as JSON escapes them (backslash-u).
     * ID is worked out from the image's bytes; GET of a results address answers a page naming the
     * uploaded file (name, type, size, the size the app sent), an unknown ID 404.
     */
    private void imageSearch(Request r) throws IOException {
        String id = r.param("cbir_id", "insightstoken", "p");
        if (!"POST".equals(r.method)) {
            String upload = uploads.get(id);
            if (upload == null) {
                sendText(r, 404, "text/plain", "stub server: no image search " + id + "\n");
            } else {
                sendText(r, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Search by image</title></head>"
                        + "<body><h1>Search by image</h1><p id=\"upload\">" + esc(upload) + "</p></body></html>");
            }
            return;
        }
        Map<String, Part> parts = multipart(r);
        Part image = parts.get(r.host.equals("yandex.ru") ? "upfile" : r.host.equals("www.bing.com") ? "imageBin" : "encoded_image");
        if (image == null || image.data.length == 0) {
            sendText(r, 400, "text/plain", "stub server: no image in the upload\n");
            return;
        }
        byte[] bytes = image.data;
        String fileName = image.fileName;
        String type = image.type;
        String shown = "";
        if (r.host.equals("www.bing.com")) {
            bytes = java.util.Base64.getDecoder().decode(new String(image.data, StandardCharsets.ISO_8859_1).trim());
            fileName = r.param("sbifnm");
            type = "image/" + (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "jpeg" : "unknown");
            shown = r.param("sbifsz");
        } else if (parts.containsKey("width")) {
            shown = new String(parts.get("width").data, StandardCharsets.UTF_8) + " x " + new String(parts.get("height").data, StandardCharsets.UTF_8);
        }
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(bytes);
            id = String.format("%032x", new java.math.BigInteger(1, java.util.Arrays.copyOf(digest, 16)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        uploads.put(id, fileName + ", " + type + ", " + bytes.length + " bytes" + (shown.isEmpty() ? "" : ", " + shown));
        if (r.host.equals("yandex.ru")) {
            redirect(r, "https://yandex.ru/images/search?rpt=imageview&cbir_id=" + id);
        } else if (r.host.equals("www.bing.com")) {
            redirect(r, "/images/search?view=detailv2&insightstoken=" + id);
        } else {
            sendText(r, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><script>"
                    + "var d={\"url\":\"https://lens.google.com/search?p\\u003d" + id + "\\u0026ep\\u003dgsbubu\"};"
                    + "location.href=d.url;</script></body></html>");
        }
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String fileName = "";
        String type = "";
        byte[] data;
    }

    /** The parts of a multipart/form-data body by name (the body read byte for byte as ISO-8859-1). */
    private static Map<String, Part> multipart(Request r) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String contentType = r.exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String section : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int end = section.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = section.substring(0, end);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Part part = new Part();
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.fileName = file.find() ? file.group(1) : "";
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            part.type = type.find() ? type.group(1) : "";
            String content = section.substring(end + 4);
            part.data = content.substring(0, Math.max(0, content.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }

    /** Pages kept as files: data/www/<host>/<path> (index.html for a folder), else 404. */
    private void staticFile(Request r) throws IOException {
        Path root = data.resolve("www").resolve(r.host).normalize();
        Path file = root.resolve(r.path.replaceFirst("^/+", "")).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            sendText(r, 404, "text/plain", "stub server: nothing at " + r.host + r.path + "\n");
            return;
        }
        String type = Files.probeContentType(file);
        send(r.exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private JsonObject load(String file) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(data.resolve(file)), StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(in).getAsJsonObject();
            object.remove("_comment");
            return object;
        }
    }

    /** Copies from into into, merging objects key by key. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private static String localized(JsonObject texts, String lang) {
        return (texts.has(lang) ? texts.get(lang) : texts.get("en")).getAsString();
    }

    private void sendJson(Request r, JsonElement json) throws IOException {
        sendText(r, 200, "application/json", gson.toJson(json));
    }

    private static void sendText(Request r, int code, String type, String text) throws IOException {
        send(r.exchange, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static void redirect(Request r, String location) throws IOException {
        r.exchange.getResponseHeaders().set("Location", location);
        r.exchange.sendResponseHeaders(302, -1);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
