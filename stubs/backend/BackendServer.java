/*
 * Stand-in for the publisher's backend (JSON "J:" web services, XML "X:" web services, website "S:"/"W:" pages
 * and edition files), for running the app and its tests without the real servers. JDK HTTP server + Gson only.
 * Content comes from the JSON files in stubs/backend/data/; writes (accounts, comments, votes, read-later,
 * subscriptions, purchases) change in-memory state that later reads show.
 * Contract: JSON base = root + "/json/", XML base = root + "/xml?", website (and website web services) = root.
 * The root is http://www.presse.test:<port>, the www. host name of the form the app takes for its website's
 * (NavigationHelper.isUrlOfWebsite); the tests' JVM resolves that name to this machine (src/test/resources/hosts).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {

    /** Cookie whose non-empty value tells the app the user is authenticated (com.e_i.presse.utils.CookieUtils). */
    static final String USER_STATE_COOKIE = "IdSes";
    /** Server-side session cookie. */
    static final String SESSION_COOKIE = "EISESSION";
    /** The website's host name, bound to this machine's loopback address. */
    static final String HOST = "www.presse.test";

    private final String root;
    private final long startTime = System.currentTimeMillis();
    private final Gson gson = new Gson();

    // data
    private final List<JsonObject> contents = new ArrayList<>();
    private final JsonObject site;
    private final JsonObject services;

    // state
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();     // by lower-case email
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();     // by token
    private final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>(); // by content key
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();       // surveyKey#position
    private final Map<String, Integer> extraViews = new ConcurrentHashMap<>();
    private final Set<String> electionTargets = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<String, JsonObject> purchases = new ConcurrentHashMap<>(); // by receipt
    private final Map<String, String> traces = new ConcurrentHashMap<>();         // trace key -> "started"/"ended"
    private final Map<String, String> resetPasswords = new ConcurrentHashMap<>();
    private volatile JsonObject versionAnswer;                                    // set by a test, else computed

    static final class Account {
        String email, username, password, firstName = "", lastName = "", zipcode = "", townName = "", townKey = "",
                phone = "", address = "", birthday = "00010101000000";
        int title = 1, country = 1;
        boolean cgu, websiteEmailing, partnersEmailing, subscriber, essential;
        boolean anonymous; // made for a purchase without an account
        final Map<String, JsonObject> readLater = new LinkedHashMap<>();
    }

    private BackendServer(int port) throws IOException {
        site = load("site.json").getAsJsonObject();
        services = load("services.json").getAsJsonObject();
        for (JsonElement e : load("contents.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            contents.add(c);
            List<JsonObject> list = new ArrayList<>();
            if (c.has("comments")) for (JsonElement ce : c.getAsJsonArray("comments")) {
                JsonObject cm = ce.getAsJsonObject().deepCopy();
                cm.addProperty("t", startTime - cm.get("minutesAgo").getAsLong() * 60000L);
                list.add(cm);
            }
            comments.put(str(c, "key"), Collections.synchronizedList(list));
        }
        for (JsonElement e : services.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account acc = new Account();
            acc.email = str(a, "email"); acc.username = str(a, "username"); acc.password = str(a, "password");
            acc.firstName = str(a, "firstName"); acc.lastName = str(a, "lastName"); acc.zipcode = str(a, "zipcode");
            acc.townName = str(a, "townName"); acc.townKey = str(a, "townKey"); acc.birthday = str(a, "birthday");
            acc.cgu = true;
            acc.subscriber = a.has("subscriber") && a.get("subscriber").getAsBoolean();
            accounts.put(acc.email.toLowerCase(Locale.ROOT), acc);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        root = "http://" + HOST + ":" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in could not start", e);
        }
    }

    public String rootUrl() { return root; }

    // ---------------------------------------------------------------- test-only hooks

    /**
     * Gives the account of the data the essential offer, which its capabilities name; what else it may read stays
     * that of an account without the full subscription.
     */
    public void makeEssentialSubscriber(String email) {
        accounts.get(email.toLowerCase(Locale.ROOT)).essential = true;
    }

    /** The password that resetpassword generated last for this email, or null. */
    public String lastResetPassword(String email) { return resetPasswords.get(email.toLowerCase(Locale.ROOT)); }

    /**
     * Makes gmob/checkversion answer this status ("CURRENT", "OUTDATED" or "EXPIRED") with this message (empty: none);
     * a null status goes back to the answer computed from the data's versions.
     */
    public void answerCheckVersion(String status, String message) {
        if (status == null) { versionAnswer = null; return; }
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("url", str(site.getAsJsonObject("versions"), "applicationId"));
        o.addProperty("message", message == null ? "" : message);
        versionAnswer = o;
    }

    /** Election targets currently subscribed through gpol/subscriptionupdate. */
    public Set<String> electionSubscriptions() { return new LinkedHashSet<>(electionTargets); }

    /** Comments currently stored for a content key (title, text, author). */
    public List<String> commentTexts(String contentKey) {
        List<String> out = new ArrayList<>();
        for (JsonObject c : comments.getOrDefault(contentKey, List.of())) out.add(str(c, "text"));
        return out;
    }

    /** Read-later keys currently marked ADD for the account. */
    public List<String> readLaterKeys(String email) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        List<String> out = new ArrayList<>();
        if (a != null) synchronized (a) {
            for (JsonObject r : a.readLater.values()) if ("ADD".equals(str(r, "action"))) out.add(str(r, "key"));
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Req {
        String method, path;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        String get(String k) { return p.get(k); }
        String get(String k, String d) { String v = p.get(k); return v == null || v.isEmpty() ? d : v; }
        int num(String k, int d) { try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return d; } }
        boolean bool(String k) { return "true".equalsIgnoreCase(p.get(k)) || "1".equals(p.get(k)); }
    }

    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final List<String> setCookies = new ArrayList<>();
        Resp text(String t) { body = t.getBytes(StandardCharsets.UTF_8); return this; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery(), q.p);
            byte[] in = ex.getRequestBody().readAllBytes();
            String body = new String(in, StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    q.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else parseForm(body, q.p);
            String ck = ex.getRequestHeaders().getFirst("Cookie");
            if (ck != null) for (String c : ck.split(";")) {
                int i = c.indexOf('=');
                if (i > 0) q.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
            }
            r = route(q);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Resp();
            r.status = 500;
            r.text(fail(500, "Erreur interne : " + e).toString());
        }
        for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(r.body); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            if (!k.isEmpty()) into.put(k, v);
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private Resp route(Req q) throws IOException {
        String p = q.path;
        if (p.startsWith("/json/")) return json(q, p.substring(6).replaceAll("/+$", ""));
        if (p.equals("/xml") || p.startsWith("/xml/")) return Kiosk.xml(this, q);
        if (p.startsWith("/img/")) return Files2.png(seed(p), 320, 200);
        if (p.startsWith("/kiosque/")) return Kiosk.file(this, q);
        // the website, at the root
        if (p.startsWith("/webservices/") && p.endsWith("/FindByPostalCode")) return findByPostalCode(q);
        if (p.equals("/e-services/logout")) return logout(q, new Resp().text("<html><body>Déconnecté</body></html>"), "text/html; charset=utf-8");
        if (p.startsWith("/app/")) return SitePages.appPage(this, q);
        return SitePages.page(this, q);
    }

    // ---------------------------------------------------------------- JSON services

    private Resp json(Req q, String ws) {
        Account me = session(q);
        Resp r = new Resp();
        JsonElement res;
        switch (ws) {
            case "gmob/checkversion": res = checkVersion(q); break;
            case "gmob/globalconfiguration": res = site.get("globalConfiguration"); break;
            case "gmob/menunew": res = Editorial.menu(this, q.get("homepageKey", "")); break;
            case "gmob/ratingvalidation": res = rating(q); break;
            case "gmob/usertagmanager": res = tagManager(me); break;
            case "gtrf/configuration": res = new JsonPrimitive(site.get("adConfiguration").toString()); break;
            case "grdc/homepages": res = site.get("homepages"); break;
            case "grdc/updatemesactus": res = Editorial.blockLayouts(this, q.get("blocks", "")); break;
            case "grdc/layouts": res = site.get("templates"); break;
            case "grdc/listbyblocks": res = Editorial.byBlocks(this, q, me); break;
            case "grdc/list": case "grdc/listbytype": case "grdc/search": case "grdc/listbymostviewed":
            case "grdc/listbykeys": res = Editorial.list(this, q, ws.substring(5), me); break;
            case "grdc/listByEntity": res = Editorial.byEntity(this, q, me); break;
            case "grdc/detail": {
                JsonObject c = Editorial.find(this, q.get("url", ""));
                if (c == null) return send(r, fail(404, "Contenu introuvable"));
                res = Editorial.detail(this, c, me);
                break;
            }
            case "grdc/bookmarkedcontents":
                if (me == null) return send(r, fail(401, "Vous devez être connecté"));
                res = readLaterSync(me, q.get("bookmarkedContents", "[]"));
                break;
            case "grdc/communes": res = communes(q.get("departments", "")); break;
            case "listcomment": return send(r, Editorial.commentList(this, q));
            case "postcomment":
                if (me == null) return send(r, fail(401, "Vous devez être connecté pour commenter"));
                return send(r, Editorial.postComment(this, q, me));
            case "incrementviewcount": {
                JsonObject c = Editorial.byGsoc(this, q.get("encdata", ""));
                if (c == null) return send(r, fail(404, "Contenu introuvable"));
                extraViews.merge(str(c, "key"), 1, Integer::sum);
                res = new JsonPrimitive(String.valueOf(Editorial.views(this, c)));
                break;
            }
            case "notificationmodels": {
                JsonArray a = new JsonArray();
                boolean withPrimary = q.get("withPrimary") == null || q.bool("withPrimary");
                for (JsonElement e : site.getAsJsonArray("notificationModels"))
                    if (withPrimary || !e.getAsJsonObject().get("primary").getAsBoolean()) a.add(e);
                res = a;
                break;
            }
            case "gweb/menu": res = webMenu(q.get("codes", "[]")); break;
            case "gpol/subscriptionsearch": res = electionSearch(q.get("id", ""), q.get("search", "")); break;
            case "gpol/subscriptionupdate": res = electionUpdate(q.get("subscriptions", "[]")); break;
            case "gjnu/listproducts2": res = Kiosk.list(this, q, me); break;
            case "gjnu/favorites": res = services.getAsJsonObject("kiosk").get("favorites"); break;
            case "gbel/getproducts": res = inAppPages(); break;
            case "gbel/handlepurchase": return send(r, handlePurchase(q, me, r));
            case "gbel/receiptvalidation": {
                JsonObject po = purchases.get(q.get("receipt", ""));
                if (po == null) return send(r, fail(404, "Reçu inconnu"));
                res = po;
                break;
            }
            case "gprf/createaccount": return send(r, Accounts.create(this, q, r));
            case "gprf/getform":
                if (me == null) return send(r, fail(401, "Vous devez être connecté"));
                res = Accounts.form(this, me);
                break;
            case "gprf/submitform":
                if (me == null) return send(r, fail(401, "Vous devez être connecté"));
                return send(r, Accounts.submit(this, q, me));
            case "gprf/modifypassword":
                if (me == null) return send(r, fail(401, "Vous devez être connecté"));
                if (!me.password.equals(q.get("oldPassword", ""))) return send(r, fail(2, "L'ancien mot de passe est incorrect"));
                if (q.get("newPassword", "").length() < 6) return send(r, fail(3, "Le nouveau mot de passe doit contenir au moins 6 caractères"));
                me.password = q.get("newPassword");
                res = new JsonPrimitive("Votre mot de passe a été modifié");
                break;
            case "gprf/resetpassword": {
                Account a = accounts.get(q.get("email", "").trim().toLowerCase(Locale.ROOT));
                if (a == null) return send(r, fail(4, "Aucun compte n'est associé à cette adresse e-mail"));
                a.password = "Lor" + Integer.toString(new Random().nextInt(900000) + 100000);
                resetPasswords.put(a.email.toLowerCase(Locale.ROOT), a.password);
                res = new JsonPrimitive("Un nouveau mot de passe a été envoyé à " + a.email);
                break;
            }
            case "gprf/connect": return send(r, Accounts.connect(this, q, r));
            case "gprf/connectfacebook": return send(r, fail(5, "La connexion avec Facebook est indisponible pour le moment"));
            case "gprf/connectgoogle": return send(r, fail(5, "La connexion avec Google est indisponible pour le moment"));
            case "gprf/whoami":
                if (me == null) return send(r, envelope(false, 0, "Aucun utilisateur connecté", null));
                res = Accounts.connection(me, false);
                break;
            case "gprf/usercapabilities": res = Accounts.capabilities(me); break;
            case "gevt/categories": res = services.get("eventCategories"); break;
            case "gevt/searchBy": case "gevt/searchByUrl": res = Events.search(this, q, ws.endsWith("Url")); break;
            case "gevt/detail": {
                res = Events.detail(this, q.get("url", ""));
                if (res == null) return send(r, fail(404, "Événement introuvable"));
                break;
            }
            case "gloc/search": res = Events.locations(this, q); break;
            case "logcrash": res = new JsonPrimitive("OK"); break;
            default: r.status = 404; return send(r, fail(404, "Service inconnu : " + ws));
        }
        return send(r, envelope(true, 0, "", res));
    }

    static JsonObject envelope(boolean success, int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("returnCode", code);
        o.addProperty("message", message);
        o.add("result", result);
        return o;
    }

    static JsonObject ok(JsonElement result) { return envelope(true, 0, "", result); }

    static JsonObject fail(int code, String message) { return envelope(false, code, message, null); }

    private static Resp send(Resp r, JsonObject o) { return r.text(o.toString()); }

    // ---------------------------------------------------------------- sessions

    Account session(Req q) {
        String t = q.cookies.get(SESSION_COOKIE);
        if (t == null || t.isEmpty()) t = q.cookies.get(USER_STATE_COOKIE);
        return t == null || t.isEmpty() ? null : sessions.get(t);
    }

    void login(Account a, Resp r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a);
        r.setCookies.add(SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
        r.setCookies.add(USER_STATE_COOKIE + "=" + token + "; Path=/");
    }

    private Resp logout(Req q, Resp r, String type) {
        String t = q.cookies.get(SESSION_COOKIE);
        if (t != null) sessions.remove(t);
        t = q.cookies.get(USER_STATE_COOKIE);
        if (t != null) sessions.remove(t);
        r.type = type;
        r.setCookies.add(SESSION_COOKIE + "=; Path=/; Max-Age=0");
        r.setCookies.add(USER_STATE_COOKIE + "=; Path=/; Max-Age=0");
        return r;
    }

    Account createAccount(String email, String password, String first, String last, int title) {
        Account a = new Account();
        a.email = email.trim();
        a.password = password;
        a.firstName = first;
        a.lastName = last;
        a.title = title;
        String base = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        a.username = base.replaceAll("[^A-Za-z0-9._-]", "");
        accounts.put(a.email.toLowerCase(Locale.ROOT), a);
        return a;
    }

    void reKey(Account a, String email) {
        accounts.remove(a.email.toLowerCase(Locale.ROOT));
        a.email = email;
        accounts.put(email.toLowerCase(Locale.ROOT), a);
    }

    Account accountByLogin(String login) {
        String l = login.trim().toLowerCase(Locale.ROOT);
        Account a = accounts.get(l);
        if (a != null) return a;
        for (Account x : accounts.values()) if (x.username.equalsIgnoreCase(l)) return x;
        return null;
    }

    static boolean subscriber(Account a) { return a != null && a.subscriber; }

    // ---------------------------------------------------------------- small services

    private JsonElement checkVersion(Req q) {
        if (versionAnswer != null) return versionAnswer;
        JsonObject v = site.getAsJsonObject("versions");
        String app = q.get("appversion", q.get("version", "0"));
        JsonObject o = new JsonObject();
        int vsMin = cmpVersion(app, str(v, "minimum")), vsLatest = cmpVersion(app, str(v, "latest"));
        o.addProperty("status", vsMin < 0 ? "EXPIRED" : vsLatest < 0 ? "OUTDATED" : "CURRENT");
        o.addProperty("url", str(v, "applicationId"));
        o.addProperty("message", vsMin < 0 ? str(v, "expiredMessage") : vsLatest < 0 ? str(v, "outdatedMessage") : "");
        return o;
    }

    static int cmpVersion(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, w = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != w) return Integer.compare(u, w);
        }
        return 0;
    }

    private JsonElement rating(Req q) {
        String current = str(site, "rateCampaign");
        String known = q.get("key", "").replace("\"", "");
        JsonObject o = new JsonObject();
        o.addProperty("validation", !current.equals(known));
        o.addProperty("key", current);
        return o;
    }

    private JsonElement tagManager(Account me) {
        JsonObject o = new JsonObject();
        String id = me == null ? "anonyme" : Integer.toHexString(me.email.toLowerCase(Locale.ROOT).hashCode());
        JsonObject xiti = new JsonObject();
        xiti.addProperty("user_id", me == null ? null : id);
        xiti.addProperty("user_category", me == null ? "anonyme" : me.subscriber ? "abonne" : "inscrit");
        JsonObject ga = new JsonObject();
        ga.addProperty("dimension1", me == null ? "non connecté" : "connecté");
        JsonObject os = new JsonObject();
        os.addProperty("statut", me == null ? "anonyme" : me.subscriber ? "abonne" : "inscrit");
        o.add("xiti", xiti);
        o.add("ga", ga);
        o.add("onesignal", os);
        o.addProperty("xitiId", id);
        o.addProperty("weboramaId", "wam-" + id);
        o.addProperty("expirationDate", fmt("MM/dd/yyyy HH:mm:ss", "UTC", System.currentTimeMillis() + 86400000L));
        return o;
    }

    private JsonElement readLaterSync(Account me, String payload) {
        JsonArray out = new JsonArray();
        synchronized (me) {
            for (JsonElement e : JsonParser.parseString(payload).getAsJsonArray()) {
                JsonObject it = e.getAsJsonObject();
                JsonObject old = me.readLater.get(str(it, "key"));
                if (old == null || parseDate("MM/dd/yyyy HH:mm:ss", str(it, "date")) >= parseDate("MM/dd/yyyy HH:mm:ss", str(old, "date")))
                    me.readLater.put(str(it, "key"), it);
            }
            for (JsonObject it : me.readLater.values()) if ("ADD".equals(str(it, "action"))) out.add(it);
        }
        return out;
    }

    private JsonElement communes(String departments) {
        Set<String> deps = new HashSet<>(Arrays.asList(departments.split("[^0-9A-Za-z]+")));
        deps.remove("");
        JsonArray out = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("areas"))
            if (deps.isEmpty() || deps.contains(str(e.getAsJsonObject(), "code"))) out.add(e);
        return out;
    }

    private Resp findByPostalCode(Req q) {
        String cp = q.get("postalCode", "").trim();
        JsonArray d = new JsonArray();
        for (JsonElement ae : site.getAsJsonArray("areas"))
            for (JsonElement ce : ae.getAsJsonObject().getAsJsonArray("communes")) {
                JsonObject c = ce.getAsJsonObject();
                for (JsonElement code : c.getAsJsonArray("codes"))
                    if (!cp.isEmpty() && code.getAsString().startsWith(cp)) {
                        JsonObject t = new JsonObject();
                        t.addProperty("Key", "commune-" + slug(str(c, "label")));
                        t.addProperty("Name", str(c, "label"));
                        d.add(t);
                        break;
                    }
            }
        JsonObject o = new JsonObject();
        o.add("d", d);
        return new Resp().text(o.toString());
    }

    private JsonElement webMenu(String codesJson) {
        Set<String> codes = new HashSet<>();
        for (JsonElement e : JsonParser.parseString(codesJson.isEmpty() ? "[]" : codesJson).getAsJsonArray()) codes.add(e.getAsString());
        JsonArray items = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("webMenus"))
            if (codes.isEmpty() || codes.contains(str(e.getAsJsonObject(), "code"))) items.add(e);
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("nbItems", items.size());
        return o;
    }

    private JsonElement electionSearch(String id, String search) {
        String s = norm(search);
        JsonArray out = new JsonArray();
        for (JsonElement e : services.getAsJsonArray("electionTowns")) {
            JsonObject t = e.getAsJsonObject();
            if (!id.isEmpty() && !id.equals(str(t, "election"))) continue;
            if (norm(str(t, "name")).contains(s) || str(t, "postalCode").startsWith(search.trim())) {
                JsonObject c = t.deepCopy();
                c.remove("election");
                out.add(c);
            }
        }
        return out;
    }

    private JsonElement electionUpdate(String json) {
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("subscribed").getAsBoolean()) electionTargets.add(str(o, "target"));
            else electionTargets.remove(str(o, "target"));
        }
        return new JsonPrimitive(String.valueOf(electionTargets.size()));
    }

    /** The offers of the data, each ending its number of days ("endDays") from now. */
    private JsonElement inAppPages() {
        JsonArray pages = services.getAsJsonArray("inAppPages").deepCopy();
        for (JsonElement e : pages) {
            JsonObject page = e.getAsJsonObject();
            page.addProperty("end", fmt("MM/dd/yyyy", "UTC", System.currentTimeMillis() + page.get("endDays").getAsLong() * 86400000L));
        }
        return pages;
    }

    private JsonObject handlePurchase(Req q, Account me, Resp r) {
        String receipt = q.get("receipt", ""), id = q.get("id", "");
        if (receipt.isEmpty() || id.isEmpty()) return fail(6, "Achat invalide");
        JsonObject product = null;
        for (JsonElement pe : services.getAsJsonArray("inAppPages"))
            for (JsonElement e : pe.getAsJsonObject().getAsJsonArray("products"))
                if (id.equals(str(e.getAsJsonObject(), "id"))) product = e.getAsJsonObject();
        if (product == null) return fail(7, "Produit inconnu : " + id);
        JsonObject po = purchases.get(receipt);
        if (po == null) {
            Account owner = me;
            String password = null, orderId = "GPA." + Integer.toHexString(receipt.hashCode());
            if (owner == null) { // a purchase without an account gets one, returned to the app
                password = "Achat" + Math.abs(receipt.hashCode() % 100000);
                owner = createAccount("achat-" + Math.abs(receipt.hashCode()) + "@lorraine-info.fr", password, "", "", 1);
                owner.cgu = true;
                owner.anonymous = true;
                login(owner, r);
            }
            owner.subscriber = true; // the bought subscription opens the paid contents and secured editions
            long now = System.currentTimeMillis();
            po = new JsonObject();
            po.addProperty("productName", id);
            po.addProperty("originalOrderId", orderId);
            po.addProperty("orderId", orderId + ".0");
            po.addProperty("storeId", "google");
            po.addProperty("originalOrderDate", fmt("MM/dd/yyyy HH:mm:ss", "UTC", now));
            boolean yearly = str(product, "recurringLength").endsWith(" an");
            po.addProperty("expirationDate", fmt("MM/dd/yyyy HH:mm:ss", "UTC", now + (yearly ? 365L : 31L) * 86400000L));
            po.addProperty("email", owner.email);
            if (password != null) po.addProperty("password", password);
            po.addProperty("price", Double.parseDouble(str(product, "recurringPrice").replace(",", ".").replaceAll("[^0-9.]", "")));
            purchases.put(receipt, po);
        } else if (me != null && !me.anonymous && !me.email.equalsIgnoreCase(str(po, "email"))) {
            // the store's receipt comes again from a named account (a restoration): the subscription moves to it
            Account was = accounts.get(str(po, "email").toLowerCase(Locale.ROOT));
            if (was != null) was.subscriber = false;
            me.subscriber = true;
            po.addProperty("email", me.email);
            po.remove("password");
        }
        return ok(po);
    }

    // ---------------------------------------------------------------- helpers shared with the other files

    JsonObject site() { return site; }
    JsonObject services() { return services; }
    List<JsonObject> contents() { return contents; }
    Map<String, List<JsonObject>> comments() { return comments; }
    Map<String, Integer> votes() { return votes; }
    Map<String, Integer> extraViews() { return extraViews; }
    public Map<String, String> traces() { return traces; }
    long startTime() { return startTime; }
    Gson gson() { return gson; }

    String abs(String url) { return url == null || url.startsWith("http") ? url : root + url; }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String fmt(String pattern, String tz, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.FRANCE);
        f.setTimeZone(TimeZone.getTimeZone(tz));
        return f.format(new Date(t));
    }

    static long parseDate(String pattern, String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.FRANCE);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Lower case without accents, for searches. */
    static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String slug(String s) { return norm(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    static int seed(String s) { return s.hashCode(); }

    static String xmlEsc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonElement load(String name) throws IOException {
        String prop = System.getProperty("backend.data");
        List<Path> candidates = new ArrayList<>();
        if (prop != null) candidates.add(Paths.get(prop, name));
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            candidates.add(d.resolve("stubs/backend/data").resolve(name));
        for (Path c : candidates)
            if (Files.isRegularFile(c)) return JsonParser.parseString(Files.readString(c, StandardCharsets.UTF_8));
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data/" + name)) {
            if (in != null) return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        throw new IOException("Backend stand-in data file not found: " + name + " (set -Dbackend.data=<dir>)");
    }

    static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (GZIPOutputStream g = new GZIPOutputStream(bo)) { g.write(b); }
        return bo.toByteArray();
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                z.putNextEntry(new ZipEntry(f.getKey()));
                z.write(f.getValue());
                z.closeEntry();
            }
        }
        return bo.toByteArray();
    }
}
