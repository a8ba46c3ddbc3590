/*
 * Stand-in for the publisher's backend: editorial services (grdc/*, gmob/menunew, listcomment, postcomment),
 * computed from stubs/backend/data/contents.json and site.json plus the in-memory state of BackendServer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

import static backend.BackendServer.*;

final class Editorial {
    private Editorial() {}

    static final String LIGHT_DATE = "MM/dd/yyyy HH:mm:ss";

    static long time(BackendServer s, JsonObject c) { return s.startTime() - c.get("minutesAgo").getAsLong() * 60000L; }

    static int views(BackendServer s, JsonObject c) {
        return c.get("views").getAsInt() + s.extraViews().getOrDefault(str(c, "key"), 0);
    }

    static boolean isPaid(JsonObject c) { return c.has("paid") && c.get("paid").getAsBoolean(); }

    static List<JsonObject> sorted(BackendServer s) {
        List<JsonObject> l = new ArrayList<>(s.contents());
        l.sort(Comparator.comparingLong(c -> -time(s, c)));
        return l;
    }

    static boolean hasTag(JsonObject c, String tag) {
        String t = tag.trim();
        if (t.isEmpty() || t.equals("/")) return true;
        for (JsonElement k : c.getAsJsonArray("keywords")) {
            JsonObject kw = k.getAsJsonObject();
            String url = str(kw, "url");
            if (url.equalsIgnoreCase(t) || url.startsWith(t.endsWith("/") ? t : t + "/") || str(kw, "section").equalsIgnoreCase(t.replace("/", ""))
                    || ("/" + str(kw, "section")).equalsIgnoreCase(t)) return true;
        }
        return false;
    }

    static JsonObject find(BackendServer s, String url) {
        String u = url.trim();
        int q = u.indexOf('?');
        if (q >= 0) u = u.substring(0, q);
        if (u.startsWith(s.rootUrl())) u = u.substring(s.rootUrl().length());
        for (JsonObject c : s.contents())
            if (str(c, "url").equals(u) || str(c, "key").equals(u) || (u.length() > 1 && u.endsWith(str(c, "url")))) return c;
        return null;
    }

    static JsonObject byGsoc(BackendServer s, String gsoc) {
        for (JsonObject c : s.contents()) if (gsoc(c).equals(gsoc)) return c;
        return null;
    }

    static String gsoc(JsonObject c) {
        return Base64.getEncoder().encodeToString(("objectId=" + str(c, "key")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static JsonObject image(BackendServer s, JsonObject img) {
        JsonObject o = new JsonObject();
        o.addProperty("url", s.abs(str(img, "url")));
        o.addProperty("description", str(img, "description"));
        return o;
    }

    static JsonArray images(BackendServer s, JsonObject c) {
        JsonArray a = new JsonArray();
        if (c.has("images")) for (JsonElement e : c.getAsJsonArray("images")) a.add(image(s, e.getAsJsonObject()));
        else if (c.has("image")) a.add(image(s, c.getAsJsonObject("image")));
        return a;
    }

    static JsonObject light(BackendServer s, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("key", str(c, "key"));
        o.addProperty("url", str(c, "url"));
        o.addProperty("title", str(c, "title"));
        if (c.has("headline")) o.addProperty("headline", str(c, "headline"));
        o.addProperty("text", str(c, "text"));
        if (c.has("image")) o.add("image", image(s, c.getAsJsonObject("image")));
        if ("Gallery".equals(str(c, "type"))) {
            JsonObject oi = new JsonObject();
            JsonArray imgs = images(s, c);
            oi.addProperty("nbItems", imgs.size());
            oi.add("items", imgs);
            o.add("images", oi);
        }
        String d = fmt(LIGHT_DATE, "UTC", time(s, c));
        o.addProperty("date", d);
        o.addProperty("publicationDate", d);
        o.addProperty("views", views(s, c));
        o.addProperty("protected", isPaid(c));
        o.addProperty("type", str(c, "type"));
        o.add("keyword", c.getAsJsonArray("keywords").get(0));
        o.add("keywords", c.getAsJsonArray("keywords"));
        if (c.has("style")) o.addProperty("style", str(c, "style"));
        o.addProperty("isOngoingLive", c.has("live") && "Processing".equals(str(c.getAsJsonObject("live"), "state")));
        return o;
    }

    static JsonObject dfp(JsonObject c, String page) {
        JsonObject d = new JsonObject();
        String section = c == null ? page : str(c.getAsJsonArray("keywords").get(0).getAsJsonObject(), "section");
        d.addProperty("adunit", "/21700000/lorraine-info/app/" + slug(section.isEmpty() ? "accueil" : section));
        JsonObject v = new JsonObject();
        v.addProperty("section", slug(section.isEmpty() ? "accueil" : section));
        if (c != null) {
            v.addProperty("type", str(c, "type").toLowerCase(Locale.ROOT));
            v.addProperty("id", str(c, "key"));
        }
        d.add("variables", v);
        return d;
    }

    static JsonObject dimensions(String section, String type) {
        JsonObject d = new JsonObject();
        d.addProperty("section", section);
        d.addProperty("type", type);
        return d;
    }

    static JsonObject piano(String chapter, String type) {
        JsonObject d = new JsonObject();
        d.addProperty("page_chapter1", chapter);
        d.addProperty("content_type", type);
        return d;
    }

    /** ContentsDto: items paged by page/size, nbItems = total before paging. */
    static JsonObject page(BackendServer s, List<JsonObject> all, int page, int size, String title, String section, boolean autoRedac) {
        JsonObject o = new JsonObject();
        JsonArray items = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(all.size(), from + size); i++) items.add(light(s, all.get(i)));
        o.add("items", items);
        o.addProperty("nbItems", all.size());
        o.addProperty("title", title);
        o.add("dfp", dfp(null, section));
        o.add("dimensions", dimensions(section, "liste"));
        o.add("pianoProperties", piano(section, "liste"));
        o.add("blocsAutoRedac", autoRedac ? s.site().get("blocsAutoRedac") : new JsonArray());
        o.add("links", new JsonArray());
        return o;
    }

    static JsonElement list(BackendServer s, BackendServer.Req q, String kind, BackendServer.Account me) {
        int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("size", 20));
        List<JsonObject> res = new ArrayList<>();
        String title;
        switch (kind) {
            case "list": {
                String tag = q.get("tag", "");
                for (JsonObject c : sorted(s)) if (hasTag(c, tag)) res.add(c);
                title = keywordLabel(s, tag);
                return page(s, res, page, size, title, tag, q.bool("withBlocsAutoRedac"));
            }
            case "listbytype": {
                String tag = q.get("tag", ""), type = q.get("type", "");
                for (JsonObject c : sorted(s))
                    if (hasTag(c, tag) && (type.isEmpty() || type.equalsIgnoreCase("All") || type.equals(str(c, "type")))) res.add(c);
                return page(s, res, page, size, keywordLabel(s, tag), tag, q.bool("withBlocsAutoRedac"));
            }
            case "search": {
                String[] words = norm(q.get("filter", "")).split("\\s+");
                for (JsonObject c : sorted(s)) {
                    String hay = norm(str(c, "title") + " " + str(c, "headline") + " " + str(c, "text") + " " + str(c, "body")
                            + " " + str(c, "standfirst"));
                    boolean all = words.length > 0 && !words[0].isEmpty();
                    for (String w : words) all &= hay.contains(w);
                    if (all) res.add(c);
                }
                return page(s, res, page, size, "Recherche : " + q.get("filter", ""), "recherche", false);
            }
            case "listbymostviewed": {
                int max = q.num("nbMax", 10), hours = q.num("sinceNHours", 48);
                List<String> excluded = new ArrayList<>();
                for (String t : q.get("exclude", "").split("[,;]")) if (!t.isBlank()) excluded.add(t.trim());
                long since = System.currentTimeMillis() - hours * 3600000L;
                for (JsonObject c : s.contents()) {
                    boolean ex = false;
                    for (String t : excluded) ex |= hasTag(c, t) || hasTag(c, "/" + t);
                    if (!ex && time(s, c) >= since) res.add(c);
                }
                res.sort(Comparator.comparingInt(c -> -views(s, c)));
                return page(s, res.subList(0, Math.min(max, res.size())), 1, Math.max(1, max), "Les plus lus", "plus-lus", false);
            }
            default: { // listbykeys
                for (JsonElement k : JsonParser.parseString(q.get("keys", "[]")).getAsJsonArray())
                    for (JsonObject c : s.contents()) if (str(c, "key").equals(k.getAsString())) res.add(c);
                return page(s, res, 1, Math.max(1, res.size()), "À lire plus tard", "lire-plus-tard", false);
            }
        }
    }

    static String keywordLabel(BackendServer s, String tag) {
        for (JsonObject c : s.contents())
            for (JsonElement k : c.getAsJsonArray("keywords"))
                if (str(k.getAsJsonObject(), "url").equalsIgnoreCase(tag)) return str(k.getAsJsonObject(), "label");
        return tag.replace("/", " ").trim();
    }

    /** blocks = "keyword,nbItems,requested,displayable;..."; a content shown in a displayable block is not repeated further down. */
    static JsonElement byBlocks(BackendServer s, BackendServer.Req q, BackendServer.Account me) {
        Set<String> shown = new HashSet<>();
        JsonArray blocks = new JsonArray();
        for (String b : q.get("blocks", "").split(";")) {
            String[] f = b.split(",");
            if (f.length < 1 || f[0].isBlank()) continue;
            int n = f.length > 1 ? Integer.parseInt(f[1].trim()) : 5;
            boolean requested = f.length <= 2 || Boolean.parseBoolean(f[2].trim()), displayable = f.length <= 3 || Boolean.parseBoolean(f[3].trim());
            JsonArray items = new JsonArray();
            for (JsonObject c : sorted(s)) {
                if (items.size() >= n) break;
                if (!hasTag(c, f[0]) || shown.contains(str(c, "key"))) continue;
                items.add(light(s, c));
                if (displayable) shown.add(str(c, "key"));
            }
            if (!requested) continue;
            JsonObject o = new JsonObject();
            o.addProperty("title", keywordLabel(s, f[0]));
            o.addProperty("keyword", f[0]);
            o.addProperty("nbItems", n);
            o.add("items", items);
            o.add("links", new JsonArray());
            blocks.add(o);
        }
        String home = q.get("homepageKey", "");
        JsonObject o = new JsonObject();
        o.add("dfp", dfp(null, home));
        o.add("dimensions", dimensions(home, "une"));
        o.add("pianoProperties", piano(home, "une"));
        o.add("blocks", blocks);
        o.add("blocsAutoRedac", q.bool("withBlocsAutoRedac") ? s.site().get("blocsAutoRedac") : new JsonArray());
        return o;
    }

    static JsonElement blockLayouts(BackendServer s, String blocks) {
        JsonArray out = new JsonArray();
        for (String k : blocks.split(";")) {
            if (k.isBlank()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("title", keywordLabel(s, k.trim()));
            o.addProperty("keyword", k.trim());
            o.addProperty("nbItems", 5);
            o.addProperty("model", 1);
            out.add(o);
        }
        return out;
    }

    static JsonElement byEntity(BackendServer s, BackendServer.Req q, BackendServer.Account me) {
        String name = q.get("entityName", "").replace("\"", "").trim();
        JsonObject entity = null;
        for (JsonElement e : s.site().getAsJsonArray("entities"))
            if (norm(str(e.getAsJsonObject(), "name")).equals(norm(name)) || slug(str(e.getAsJsonObject(), "name")).equals(slug(name))) entity = e.getAsJsonObject();
        List<JsonObject> res = new ArrayList<>();
        for (JsonObject c : sorted(s)) {
            boolean m = norm(str(c, "title") + " " + str(c, "text") + " " + str(c, "body").replaceAll("<[^>]*>", "")).contains(norm(name));
            for (JsonElement k : c.getAsJsonArray("keywords")) m |= slug(str(k.getAsJsonObject(), "label")).equals(slug(name));
            if (m && !name.isEmpty()) res.add(c);
        }
        JsonObject o = page(s, res, Math.max(1, q.num("page", 1)), Math.max(1, q.num("size", 20)), name, "personnalite", false);
        o.remove("title");
        o.remove("links");
        if (entity != null) o.add("entityInfos", entity);
        return o;
    }

    static JsonObject detail(BackendServer s, JsonObject c, BackendServer.Account me) {
        boolean paid = isPaid(c), authorized = !paid || subscriber(me);
        JsonObject kw = c.getAsJsonArray("keywords").get(0).getAsJsonObject();
        JsonObject o = new JsonObject();
        String type = str(c, "type");
        o.addProperty("type", type);
        o.addProperty("key", str(c, "key"));
        o.addProperty("title", str(c, "title"));
        if (c.has("headline")) o.addProperty("headline", str(c, "headline"));
        o.addProperty("url", str(c, "url"));
        o.addProperty("weburl", s.rootUrl() + str(c, "url"));
        o.addProperty("author", str(c, "author"));
        o.addProperty("gsoc", gsoc(c));
        o.addProperty("views", views(s, c));
        String full = str(c, "body") + str(c, "text");
        o.addProperty("signs", full.replaceAll("<[^>]*>", "").length());
        o.addProperty("commentable", !c.has("commentable") || c.get("commentable").getAsBoolean());
        o.addProperty("ads", !subscriber(me));
        o.addProperty("authorized", authorized);
        o.addProperty("paid", paid);
        o.addProperty("publication", fmt(LIGHT_DATE, "UTC", time(s, c)));
        if (c.has("modifiedMinutesAgo"))
            o.addProperty("modification", fmt(LIGHT_DATE, "UTC", s.startTime() - c.get("modifiedMinutesAgo").getAsLong() * 60000L));
        o.add("dimensions", dimensions(str(kw, "section"), type.toLowerCase(Locale.ROOT)));
        o.add("pianoProperties", piano(str(kw, "section"), type.toLowerCase(Locale.ROOT)));
        o.add("keywords", c.getAsJsonArray("keywords"));
        o.add("dfp", dfp(c, null));
        List<JsonObject> cms = new ArrayList<>(s.comments().getOrDefault(str(c, "key"), List.of()));
        cms.sort(Comparator.comparingLong(x -> -x.get("t").getAsLong()));
        JsonObject cmo = new JsonObject();
        cmo.addProperty("nbItems", cms.size());
        JsonArray ci = new JsonArray();
        for (JsonObject cm : cms.subList(0, Math.min(3, cms.size()))) {
            JsonObject x = new JsonObject();
            x.addProperty("title", str(cm, "title"));
            x.addProperty("text", str(cm, "text"));
            x.addProperty("author", str(cm, "author"));
            x.addProperty("date", fmt(LIGHT_DATE, "UTC", cm.get("t").getAsLong()));
            ci.add(x);
        }
        cmo.add("items", ci);
        o.add("comments", cmo);
        JsonArray related = new JsonArray();
        for (JsonObject r : sorted(s))
            if (r != c && related.size() < 3 && hasTag(r, str(kw, "url"))) related.add(light(s, r));
        o.add("related", related);

        JsonObject d = new JsonObject();
        d.addProperty("preview", str(c, "text"));
        if (c.has("image")) d.add("image", image(s, c.getAsJsonObject("image")));
        d.addProperty("standfirst", str(c, "standfirst"));
        d.add("images", images(s, c));
        String body = str(c, "body");
        int remaining = 0;
        if (!authorized) { // preview only: first paragraph
            int end = body.indexOf("</p>");
            String shown = end < 0 ? body : body.substring(0, end + 4);
            remaining = body.replaceAll("<[^>]*>", "").length() - shown.replaceAll("<[^>]*>", "").length();
            body = shown;
        }
        d.addProperty("remainingContent", remaining);
        switch (type) {
            case "Article": d.addProperty("body", body); break;
            case "Video": d.addProperty("provider", str(c, "provider")); d.addProperty("source", str(c, "source")); break;
            case "Audio": d.addProperty("source", s.abs(str(c, "source"))); break;
            case "RichContent": {
                JsonArray comps = c.getAsJsonArray("components").deepCopy();
                if (!authorized) while (comps.size() > 1) comps.remove(comps.size() - 1);
                d.add("components", absImages(s, comps));
                break;
            }
            case "RichLive": {
                JsonObject rl = c.getAsJsonObject("richLive");
                d.addProperty("richLive", s.abs(str(rl, "info")));
                d.add("summary", rl.get("summary"));
                d.addProperty("instantList", str(rl, "instantList"));
                d.add("instants", rl.get("instants"));
                break;
            }
            case "Live": {
                JsonObject lv = c.getAsJsonObject("live");
                for (Map.Entry<String, JsonElement> e : lv.entrySet()) if (!e.getKey().endsWith("MinutesAgo")) d.add(e.getKey(), e.getValue());
                d.addProperty("start", fmt(LIGHT_DATE, "UTC", s.startTime() - lv.get("startMinutesAgo").getAsLong() * 60000L));
                if (lv.has("endMinutesAgo")) d.addProperty("end", fmt(LIGHT_DATE, "UTC", s.startTime() - lv.get("endMinutesAgo").getAsLong() * 60000L));
                break;
            }
            case "Poll": {
                JsonObject sv = c.getAsJsonObject("survey");
                d.addProperty("open", sv.get("open").getAsBoolean());
                d.addProperty("protected", sv.has("protected") && sv.get("protected").getAsBoolean());
                d.addProperty("display", sv.get("display").getAsBoolean());
                JsonArray opts = new JsonArray();
                for (JsonElement e : sv.getAsJsonArray("options")) {
                    JsonObject op = e.getAsJsonObject().deepCopy();
                    int pos = op.get("position").getAsInt();
                    op.addProperty("count", op.get("count").getAsInt() + s.votes().getOrDefault(str(c, "key") + "#" + pos, 0));
                    opts.add(op);
                }
                d.add("options", opts);
                break;
            }
            default: break;
        }
        o.add("detail", d);
        return o;
    }

    private static JsonArray absImages(BackendServer s, JsonArray comps) {
        for (JsonElement e : comps) {
            JsonObject cp = e.getAsJsonObject();
            if (cp.has("images")) {
                JsonArray a = new JsonArray();
                for (JsonElement i : cp.getAsJsonArray("images")) a.add(image(s, i.getAsJsonObject()));
                cp.add("images", a);
            }
        }
        return comps;
    }

    static JsonObject commentList(BackendServer s, BackendServer.Req q) {
        List<JsonObject> cms = new ArrayList<>(s.comments().getOrDefault(q.get("objectId", ""), List.of()));
        cms.sort(Comparator.comparingLong(x -> -x.get("t").getAsLong()));
        int page = Math.max(1, q.num("pageNum", 1)), size = Math.max(1, q.num("pageSize", 10));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(cms.size(), page * size); i++) {
            JsonObject cm = cms.get(i), x = new JsonObject();
            x.addProperty("Title", str(cm, "title"));
            x.addProperty("Text", str(cm, "text"));
            x.addProperty("Author", str(cm, "author"));
            x.addProperty("Date", fmt("yyyyMMddHHmmss", "Europe/Paris", cm.get("t").getAsLong()));
            a.add(x);
        }
        JsonObject o = ok(a);
        o.addProperty("available", cms.size());
        return o;
    }

    static JsonObject postComment(BackendServer s, BackendServer.Req q, BackendServer.Account me) {
        JsonObject c = byGsoc(s, q.get("encdata", ""));
        if (c == null) return fail(404, "Contenu introuvable");
        if (c.has("commentable") && !c.get("commentable").getAsBoolean()) return fail(8, "Les commentaires sont fermés pour ce contenu");
        String title = q.get("title", "").trim(), text = q.get("text", "").trim();
        if (text.isEmpty()) return fail(9, "Le commentaire est vide");
        JsonObject cm = new JsonObject();
        cm.addProperty("title", title);
        cm.addProperty("text", text);
        String author = (me.firstName + " " + (me.lastName.isEmpty() ? "" : me.lastName.charAt(0) + ".")).trim();
        cm.addProperty("author", author.isEmpty() ? me.username : author);
        cm.addProperty("t", System.currentTimeMillis());
        s.comments().computeIfAbsent(str(c, "key"), k -> Collections.synchronizedList(new ArrayList<>())).add(cm);
        return ok(new com.google.gson.JsonPrimitive("Votre commentaire a été publié"));
    }

    /** menunew: items restricted to some homepages (data "homepages") appear only for those. */
    static JsonElement menu(BackendServer s, String homepageKey) {
        JsonObject m = s.site().getAsJsonObject("menu");
        JsonObject o = new JsonObject();
        o.add("main", filterMenu(m.getAsJsonArray("main"), homepageKey));
        o.add("additional", filterMenu(m.getAsJsonArray("additional"), homepageKey));
        return o;
    }

    private static JsonArray filterMenu(JsonArray items, String home) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            if (it.has("homepages")) {
                boolean in = false;
                for (JsonElement h : it.getAsJsonArray("homepages")) in |= h.getAsString().equals(home);
                if (!in) continue;
            }
            JsonObject c = it.deepCopy();
            c.remove("homepages");
            if (c.has("items") && !"folderEdition".equals(str(c, "type"))) c.add("items", filterMenu(c.getAsJsonArray("items"), home));
            out.add(c);
        }
        return out;
    }
}
