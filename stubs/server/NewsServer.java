/*
 * Stand-in for the news servers the app names by host (feeds, articles, multimedia, comments,
 * profile, search, weather, geocoding, markets and images). It is not the real service: it answers
 * each request from data.json and from the comments posted while it runs, on 127.0.0.1:80 and on
 * 127.0.0.1:443 (TLS, keystore.p12). Point the app's JVM at it with
 * -Djdk.net.hosts.file=stubs/server/hosts and the keystore as trust store.
 *
 * Run: java -cp <gson.jar> stubs/server/NewsServer.java stubs/server
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NewsServer {

    /** The key CommentsEngine encrypts the user token with (AES, the JDK default mode). */
    static final byte[] TOKEN_KEY = "CHANGE_ME_KEY_16".getBytes(StandardCharsets.US_ASCII);
    static final String NO_USER = "00000000-0000-0000-0000-000000000000";

    static final Gson GSON = new Gson();
    static final SimpleDateFormat DATA_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    /** The form DateFormatting parses. */
    static final SimpleDateFormat APP_DATE = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.US);
    static final SimpleDateFormat EXPIRY_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    final Path dir;
    final JsonObject data;
    final List<JsonObject> articles = new ArrayList<>();
    /** articleId -> top-level comments, oldest first; replies in "replies". */
    final Map<String, JsonArray> comments = new HashMap<>();
    /** user GUID -> user (name, pic). */
    final Map<String, JsonObject> users = new HashMap<>();
    int nextCommentId = 1;

    NewsServer(Path dir) throws Exception {
        this.dir = dir;
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            articles.add(e.getAsJsonObject());
        }
        articles.sort(Comparator.comparing((JsonObject a) -> str(a, "date")).reversed());
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("comments").entrySet()) {
            comments.put(e.getKey(), e.getValue().getAsJsonArray());
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                nextCommentId = Math.max(nextCommentId, maxId(c.getAsJsonObject()) + 1);
            }
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(userGuid(str(u, "token")), u);
        }
    }

    public static void main(String[] args) throws Exception {
        NewsServer news = new NewsServer(Path.of(args.length > 0 ? args[0] : "stubs/server"));
        InetSocketAddress local = new InetSocketAddress("127.0.0.1", 80);
        HttpServer http = HttpServer.create(local, 0);
        http.createContext("/", news::handle);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(news.sslContext()));
        https.createContext("/", news::handle);
        http.start();
        https.start();
        System.out.println("NewsServer listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    SSLContext sslContext() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("keystore.p12").toFile())) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** One answer: status, content type and body. */
    record Answer(int status, String type, byte[] body) {
        static Answer json(int status, Object o) {
            String s = o instanceof String str ? str : GSON.toJson(o);
            return new Answer(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Answer NOT_FOUND = Answer.json(404, "{\"error\":\"not found\"}");

    synchronized void handle(HttpExchange ex) {
        Answer answer;
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = route(ex.getRequestMethod(), ex instanceof HttpsExchange, host, path, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.json(400, "{\"error\":\"bad request\"}");
        }
        System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + answer.status());
        try {
            ex.getResponseHeaders().set("Content-Type", answer.type());
            if (path.toLowerCase(Locale.US).contains("/comments")) {
                ex.getResponseHeaders().set("Cache-Control", "no-store");
            }
            ex.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
            ex.getResponseBody().write(answer.body());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    Answer route(String method, boolean tls, String host, String path, Map<String, String> q, String body) throws Exception {
        String[] seg = segments(path);
        String p = path.toLowerCase(Locale.US);
        boolean post = method.equals("POST");
        switch (host) {
            case "mobile.feeds.example":
                if (seg.length == 2 && seg[0].equals("appconfig")) {
                    return tls ? config(seg[1]) : NOT_FOUND; // the configuration is served over TLS only
                }
                if (p.startsWith("/news/articles/siteelements/mobi/featuredad/")) {
                    return featuredAds("true".equals(q.get("all")));
                }
                return articleFeed(seg, q);
            case "mobile-api.example":
                if (seg.length >= 2 && seg[0].equalsIgnoreCase("Components.svc")) {
                    return bar(seg[1], q);
                }
                if (seg.length == 4 && seg[0].equalsIgnoreCase("Multimedia.svc") && seg[2].equalsIgnoreCase("Original")) {
                    return galleryItems(seg[1], intParam(q, "pageSize", 20));
                }
                if (seg.length >= 1 && seg[0].equalsIgnoreCase("Multimedia.svc")) {
                    return multimedia(q);
                }
                if (seg.length == 4 && seg[1].equalsIgnoreCase("articles") && seg[3].equalsIgnoreCase("comments")) {
                    return post ? postComment(seg[0], seg[2], body) : getComments(seg[2]);
                }
                return articleFeed(seg, q);
            case "comments-api.example":
                if (post && seg.length == 2 && seg[0].equalsIgnoreCase("Comments.svc")) {
                    return report(seg[1], body);
                }
                return NOT_FOUND;
            case "profile-api.example":
                if (post && p.equals("/profile.svc/user/")) {
                    return signIn(body);
                }
                return NOT_FOUND;
            case "mobile.newsportal.example":
                if (seg.length == 2 && seg[0].equalsIgnoreCase("RelatedArticle.svc")) {
                    return related(seg[1]);
                }
                if (post && p.equals("/articles/search/")) {
                    return search(body);
                }
                return NOT_FOUND;
            case "weather.example":
                if (seg.length == 3 && seg[0].equals("forecast") && seg[2].equals("7day")) {
                    return weather(seg[1]);
                }
                return NOT_FOUND;
            case "geocode.example":
                if (p.equals("/reverse")) {
                    return geocode(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
                }
                return NOT_FOUND;
            case "feeds.example":
                if (p.startsWith("/cached.format/")) {
                    return markets(path.substring("/cached.format/".length()));
                }
                return NOT_FOUND;
            case "images.example":
                if (p.endsWith(".png") && seg.length == 1) {
                    return image(seg[0]);
                }
                return NOT_FOUND;
            default:
                return NOT_FOUND;
        }
    }

    // ---- sections config and featured ads

    Answer config(String fileName) throws Exception {
        JsonElement file = data.getAsJsonObject("configs").get(fileName);
        if (file == null) {
            return NOT_FOUND;
        }
        return Answer.json(200, Files.readString(dir.resolve(file.getAsString())));
    }

    Answer featuredAds(boolean all) {
        JsonArray ads = data.getAsJsonArray("featuredAds");
        JsonArray out = new JsonArray();
        for (int i = 0; i < ads.size() && (all || i < 1); i++) {
            out.add(ads.get(i));
        }
        return entities(out);
    }

    // ---- articles

    /**
     * Paths of the form [site]/Articles/[category]/ with pageSize and pageNo: a known site filters
     * by site, any other (the country) takes all sites; "Latest" is every category and
     * "TopStories" the top stories. [site]/articles/[articleId] is that one article.
     */
    Answer articleFeed(String[] seg, Map<String, String> q) {
        if (seg.length != 3 || !seg[1].equalsIgnoreCase("articles")) {
            return NOT_FOUND;
        }
        String site = seg[0].toLowerCase(Locale.US);
        String category = seg[2];
        JsonObject single = findArticle(category);
        if (single != null) {
            return Answer.json(200, article(single));
        }
        boolean anySite = !data.getAsJsonObject("sites").has(site);
        Predicate<JsonObject> filter = a -> (anySite || str(a, "site").equals(site))
                && (category.equalsIgnoreCase("Latest")
                    || (category.equalsIgnoreCase("TopStories") ? a.has("top") : str(a, "category").equalsIgnoreCase(category)));
        List<JsonObject> matches = articles.stream().filter(filter).toList();
        if (matches.isEmpty() && !category.equalsIgnoreCase("Latest") && !category.equalsIgnoreCase("TopStories")
                && articles.stream().noneMatch(a -> str(a, "category").equalsIgnoreCase(category))) {
            return NOT_FOUND;
        }
        return articlePage(matches, intParam(q, "pageSize", 20), intParam(q, "pageNo", 1));
    }

    Answer articlePage(List<JsonObject> list, int pageSize, int pageNo) {
        JsonArray out = new JsonArray();
        for (JsonObject a : page(list, pageSize, pageNo)) {
            out.add(article(a));
        }
        return entities(out);
    }

    JsonObject findArticle(String id) {
        return articles.stream().filter(a -> str(a, "id").equals(id)).findFirst().orElse(null);
    }

    /** An article as ArticleEntity reads it. */
    JsonObject article(JsonObject a) {
        String id = str(a, "id");
        JsonObject site = data.getAsJsonObject("sites").getAsJsonObject(str(a, "site"));
        JsonObject o = new JsonObject();
        o.addProperty("articleId", id);
        o.addProperty("siteId", str(site, "siteId"));
        o.addProperty("title", str(a, "title"));
        o.addProperty("synopsis", str(a, "synopsis"));
        o.addProperty("body", str(a, "body"));
        o.addProperty("author", str(a, "author"));
        o.addProperty("source", str(a, "source"));
        o.addProperty("publishedDate", appDate(str(a, "date")));
        o.addProperty("displayDate", appDate(str(a, "date")));
        o.addProperty("articleURL", "http://mobile.newsportal.example/" + str(a, "site") + "/articles/" + id);
        o.addProperty("mobileURL", "http://mobile-api.example/" + str(a, "site") + "/articles/" + id);
        o.addProperty("thumbnailURL", "http://images.example/" + id + "-thumb.png");
        o.addProperty("commentStatus", a.has("commentStatus") ? str(a, "commentStatus") : "0");
        o.addProperty("commentCount", commentCount(id));
        o.addProperty("type", a.has("properties") ? "2" : "1");
        JsonObject image = new JsonObject();
        image.addProperty("url", "http://images.example/" + id + ".png");
        image.addProperty("caption", str(a, "caption"));
        JsonArray images = new JsonArray();
        images.add(image);
        o.add("images", images);
        o.add("extendedProperties", properties(a.getAsJsonObject("properties")));
        return o;
    }

    static JsonArray properties(JsonObject props) {
        JsonArray out = new JsonArray();
        if (props != null) {
            for (Map.Entry<String, JsonElement> e : props.entrySet()) {
                JsonObject p = new JsonObject();
                p.addProperty("key", e.getKey());
                p.addProperty("value", e.getValue().getAsString());
                out.add(p);
            }
        }
        return out;
    }

    Answer related(String articleId) {
        JsonObject a = findArticle(articleId);
        if (a == null) {
            return NOT_FOUND;
        }
        JsonArray out = new JsonArray();
        for (JsonObject other : articles) {
            if (out.size() < 5 && other != a && str(other, "site").equals(str(a, "site"))
                    && str(other, "category").equals(str(a, "category"))) {
                JsonObject r = new JsonObject();
                r.addProperty("siteName", str(data.getAsJsonObject("sites").getAsJsonObject(str(a, "site")), "siteName"));
                r.addProperty("articleId", str(other, "id"));
                r.addProperty("title", str(other, "title"));
                out.add(r);
            }
        }
        return Answer.json(200, out);
    }

    Answer search(String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String term = str(req, "SearchTerm").trim().toLowerCase(Locale.US);
        List<JsonObject> matches = articles.stream().filter(a -> !term.isEmpty()
                && (str(a, "title") + "\n" + str(a, "synopsis") + "\n" + str(a, "body")).toLowerCase(Locale.US).contains(term))
                .toList();
        return articlePage(matches, Integer.parseInt(str(req, "PageSize")), Integer.parseInt(str(req, "PageNumber")));
    }

    // ---- multimedia and the generic bar

    Answer multimedia(Map<String, String> q) {
        String crumb = q.getOrDefault("breadcrumb", "Multimedia").toLowerCase(Locale.US);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("multimedia")) {
            JsonObject m = e.getAsJsonObject();
            if ((str(m, "breadcrumb").toLowerCase(Locale.US) + "/").startsWith(crumb + "/")) {
                matches.add(m);
            }
        }
        matches.sort(Comparator.comparing((JsonObject m) -> str(m, "date")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject m : page(matches, intParam(q, "pageSize", 20), intParam(q, "pageNo", 1))) {
            JsonObject o = new JsonObject();
            String id = str(m, "id");
            o.addProperty("articleId", id);
            o.addProperty("title", str(m, "title"));
            o.addProperty("synopsis", str(m, "synopsis"));
            o.addProperty("publishedDate", appDate(str(m, "date")));
            if (m.has("body")) {
                o.addProperty("body", str(m, "body"));
                o.addProperty("displayDate", appDate(str(m, "date")));
            }
            o.addProperty("articleURL", "http://mobile.newsportal.example/multimedia/" + id);
            o.addProperty("thumbnailURL", "http://images.example/" + id + "-thumb.png");
            o.addProperty("type", str(m, "type"));
            o.add("extendedProperties", properties(m.getAsJsonObject("properties")));
            out.add(o);
        }
        return entities(out);
    }

    /** A gallery's pictures, or a video's one entry with its video URL. */
    Answer galleryItems(String id, int pageSize) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("multimedia")) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "id").equals(id)) {
                continue;
            }
            if (m.has("video")) {
                out.add(galleryItem(str(m, "video"), "http://images.example/" + id + "-thumb.png", str(m, "synopsis")));
            } else if (m.has("pictures")) {
                JsonArray pictures = m.getAsJsonArray("pictures");
                for (int i = 0; i < pictures.size() && i < pageSize; i++) {
                    String name = "http://images.example/" + id + "-" + (i + 1);
                    out.add(galleryItem(name + ".png", name + "-thumb.png", pictures.get(i).isJsonNull() ? null : pictures.get(i).getAsString()));
                }
            }
        }
        return entities(out);
    }

    static JsonObject galleryItem(String url, String thumbnail, String blurb) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("thumbnail", thumbnail);
        o.addProperty("blurb", blurb);
        return o;
    }

    Answer bar(String barId, Map<String, String> q) {
        JsonElement items = data.getAsJsonObject("bars").get(barId);
        if (items == null) {
            return NOT_FOUND;
        }
        JsonArray out = new JsonArray();
        for (JsonElement item : page(items.getAsJsonArray().asList(), intParam(q, "pageSize", 20), intParam(q, "pageNo", 1))) {
            out.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("items", out);
        return Answer.json(200, o);
    }

    // ---- comments, sign-in and reports

    Answer getComments(String articleId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : comments.getOrDefault(articleId, new JsonArray())) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("pending")) {
                continue;
            }
            JsonObject o = comment(c, null);
            JsonArray children = new JsonArray();
            if (c.has("replies")) {
                for (JsonElement r : c.getAsJsonArray("replies")) {
                    if (!r.getAsJsonObject().has("pending")) {
                        children.add(comment(r.getAsJsonObject(), str(c, "id")));
                    }
                }
            }
            if (children.size() > 0) {
                o.add("childComments", children);
            }
            out.add(o);
        }
        return entities(out);
    }

    /** A stored comment as CommentEntity reads it. */
    static JsonObject comment(JsonObject c, String parentId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        if (parentId != null) {
            o.addProperty("parentId", parentId);
        }
        o.addProperty("author", str(c, "author"));
        o.addProperty("body", str(c, "body"));
        o.addProperty("creationDate", appDate(str(c, "date")));
        o.addProperty("profilePic", c.has("pic") ? "http://images.example/profile-" + slug(str(c, "author")) + ".png" : "placeholder");
        return o;
    }

    int commentCount(String articleId) {
        int n = 0;
        for (JsonElement e : comments.getOrDefault(articleId, new JsonArray())) {
            JsonObject c = e.getAsJsonObject();
            if (!c.has("pending")) {
                n++;
                if (c.has("replies")) {
                    for (JsonElement r : c.getAsJsonArray("replies")) {
                        n += r.getAsJsonObject().has("pending") ? 0 : 1;
                    }
                }
            }
        }
        return n;
    }

    /**
     * Stores a CommentPost from a known user: under its parent when one is given, held back on a
     * moderated article (status 1), refused on a closed one (status 4).
     */
    Answer postComment(String site, String articleId, String body) {
        JsonObject post = JsonParser.parseString(body).getAsJsonObject();
        JsonObject article = findArticle(articleId);
        JsonObject user = users.get(decryptToken(str(post, "userToken")));
        if (article == null || !str(article, "site").equalsIgnoreCase(site)) {
            return NOT_FOUND;
        }
        if (user == null) {
            return Answer.json(401, "false");
        }
        String status = str(article, "commentStatus");
        if (status.equals("4") || status.equals("3") || str(post, "body").isBlank()) {
            return Answer.json(403, "false");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextCommentId++));
        c.addProperty("author", str(user, "name"));
        // the app adds the config's time-zone offset (1 hour) to every date the servers send
        c.addProperty("date", DATA_DATE.format(new Date(System.currentTimeMillis() - 3600_000L)));
        c.addProperty("body", str(post, "body"));
        if (user.has("pic")) {
            c.addProperty("pic", true);
        }
        if (status.equals("1")) {
            c.addProperty("pending", true);
        }
        JsonArray list = comments.computeIfAbsent(articleId, k -> new JsonArray());
        String parentId = str(post, "parentId");
        if (!parentId.isEmpty()) {
            JsonObject parent = null;
            for (JsonElement e : list) {
                if (str(e.getAsJsonObject(), "id").equals(parentId)) {
                    parent = e.getAsJsonObject();
                }
            }
            if (parent == null) {
                return NOT_FOUND;
            }
            if (!parent.has("replies")) {
                parent.add("replies", new JsonArray());
            }
            list = parent.getAsJsonArray("replies");
        }
        list.add(c);
        return Answer.json(200, comment(c, parentId.isEmpty() ? null : parentId));
    }

    /** The user GUID inside an encrypted token, or null when it can't be read. */
    static String decryptToken(String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TOKEN_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(token)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Exchanges a sign-in token for the user's GUID; an empty or expired one gets NO_USER. */
    Answer signIn(String body) throws Exception {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String token = str(req, "Token").trim();
        String expiry = str(req, "TokenExpiryDate");
        if (token.isEmpty() || token.equals("null") || expiry.isEmpty() || EXPIRY_DATE.parse(expiry).before(new Date())) {
            return Answer.json(200, "\"" + NO_USER + "\"");
        }
        String guid = userGuid(token);
        if (!users.containsKey(guid)) {
            JsonObject u = new JsonObject();
            u.addProperty("name", "Reader " + guid.substring(0, 4));
            users.put(guid, u);
        }
        return Answer.json(200, "\"" + guid + "\"");
    }

    static String userGuid(String signInToken) {
        return UUID.nameUUIDFromBytes(("user:" + signInToken).getBytes(StandardCharsets.UTF_8)).toString();
    }

    Answer report(String commentId, String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        boolean known = users.containsKey(str(req, "rapUserId"));
        boolean exists = false;
        for (JsonArray list : comments.values()) {
            for (JsonElement e : list) {
                JsonObject c = e.getAsJsonObject();
                exists |= str(c, "id").equals(commentId);
                if (c.has("replies")) {
                    for (JsonElement r : c.getAsJsonArray("replies")) {
                        exists |= str(r.getAsJsonObject(), "id").equals(commentId);
                    }
                }
            }
        }
        return Answer.json(200, String.valueOf(known && exists));
    }

    // ---- weather and geocoding

    JsonObject city(String name) {
        for (JsonElement e : data.getAsJsonObject("weather").getAsJsonArray("cities")) {
            if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Seven days from today, sun and moon, and marine rows with tides where the city has them. */
    Answer weather(String cityName) {
        JsonObject city = city(URLDecoder.decode(cityName, StandardCharsets.UTF_8));
        if (city == null) {
            return NOT_FOUND;
        }
        JsonObject w = data.getAsJsonObject("weather");
        Calendar day = Calendar.getInstance();
        JsonArray forecast = new JsonArray();
        JsonArray marine = new JsonArray();
        for (int i = 0; i < city.getAsJsonArray("days").size(); i++) {
            String weekDay = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
            JsonObject item = zip(w.getAsJsonArray("dayFields"), city.getAsJsonArray("days").get(i).getAsJsonArray());
            item.addProperty("weekDay", weekDay);
            forecast.add(item);
            if (city.has("marine")) {
                JsonArray row = city.getAsJsonArray("marine").get(i).getAsJsonArray();
                JsonObject m = zip(w.getAsJsonArray("marineFields"), row);
                m.addProperty("weekDay", weekDay);
                JsonArray tides = new JsonArray();
                for (JsonElement t : row.get(row.size() - 1).getAsJsonArray()) {
                    JsonObject tide = new JsonObject();
                    tide.addProperty("type", t.getAsJsonArray().get(0).getAsString());
                    tide.addProperty("time", t.getAsJsonArray().get(1).getAsString());
                    tides.add(tide);
                }
                m.add("tideList", tides);
                marine.add(m);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject o = new JsonObject();
        o.add("forecastList", forecast);
        o.add("marineList", marine);
        o.addProperty("sunrise", city.getAsJsonArray("sun").get(0).getAsString());
        o.addProperty("sunset", city.getAsJsonArray("sun").get(1).getAsString());
        o.addProperty("moonrise", city.getAsJsonArray("moon").get(0).getAsString());
        o.addProperty("moonset", city.getAsJsonArray("moon").get(1).getAsString());
        o.addProperty("moonPhase", city.getAsJsonArray("moon").get(2).getAsString());
        return Answer.json(200, o);
    }

    static JsonObject zip(JsonArray names, JsonArray values) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < names.size(); i++) {
            o.addProperty(names.get(i).getAsString(), values.get(i).getAsString());
        }
        return o;
    }

    /** The city of the list nearest to the point. */
    Answer geocode(double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonObject("weather").getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            double dLat = c.get("lat").getAsDouble() - lat;
            double dLng = (c.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = c;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("locality", str(best, "name"));
        return Answer.json(200, o);
    }

    // ---- markets and images

    /** A market feed as &lt;data&gt;&lt;record&gt;...&lt;/record&gt;&lt;/data&gt;. */
    Answer markets(String feed) {
        JsonArray records = data.getAsJsonObject("markets").getAsJsonArray(feed);
        if (records == null) {
            return NOT_FOUND;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n");
        for (JsonElement e : records) {
            xml.append("  <record>");
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                xml.append('<').append(f.getKey()).append('>').append(escapeXml(f.getValue().getAsString()))
                        .append("</").append(f.getKey()).append('>');
            }
            xml.append("</record>\n");
        }
        xml.append("</data>\n");
        return new Answer(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid PNG whose colour comes from the name; thumbnails are smaller. */
    static Answer image(String name) throws Exception {
        boolean thumb = name.contains("-thumb");
        int w = thumb ? 64 : 160;
        int h = thumb ? 48 : 120;
        int hash = name.replace("-thumb", "").hashCode();
        Color color = Color.getHSBColor((hash & 0xffff) / 65536f, 0.55f, 0.75f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Answer(200, "image/png", out.toByteArray());
    }

    // ---- helpers

    static Answer entities(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("Entities", list);
        return Answer.json(200, o);
    }

    /** Page pageNo (from 1) of pageSize items; past the end is empty. */
    static <T> List<T> page(List<T> list, int pageSize, int pageNo) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        if (pageSize <= 0 || from >= list.size()) {
            return List.of();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    static String appDate(String dataDate) {
        try {
            return APP_DATE.format(DATA_DATE.parse(dataDate));
        } catch (Exception e) {
            return dataDate;
        }
    }

    static int maxId(JsonObject c) {
        int max = Integer.parseInt(str(c, "id"));
        if (c.has("replies")) {
            for (JsonElement r : c.getAsJsonArray("replies")) {
                max = Math.max(max, maxId(r.getAsJsonObject()));
            }
        }
        return max;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static int intParam(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    static String[] segments(String path) {
        return java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
