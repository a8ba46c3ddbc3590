/*
 * Stand-in for the publisher's backend: digital editions (gjnu/listproducts2, the X: WS_GJNU_Package services,
 * WS_Voter, cover images, Evdarix-format archives and PDF pages). Dated editions are computed for the last
 * kiosk.days days from the editions listed in stubs/backend/data/services.json; key = CODE-yyyyMMdd.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.*;

import static backend.BackendServer.*;

final class Kiosk {
    private Kiosk() {}

    static final String DAY = "yyyyMMdd";

    /** [universe, edition] for an edition code. */
    static JsonObject[] edition(BackendServer s, String code) {
        for (JsonElement u : s.services().getAsJsonObject("kiosk").getAsJsonArray("universes"))
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("editions"))
                if (str(e.getAsJsonObject(), "code").equals(code)) return new JsonObject[]{u.getAsJsonObject(), e.getAsJsonObject()};
        return null;
    }

    static long today(BackendServer s) { return s.startTime() / 86400000L * 86400000L; }

    /** [universe, edition, dayMillis] for a dated edition key, or null when unknown or out of the kiosk window. */
    static Object[] byKey(BackendServer s, String key) {
        int i = key.lastIndexOf('-');
        if (i < 0) return null;
        JsonObject[] ue = edition(s, key.substring(0, i));
        long day = parseDate(DAY, key.substring(i + 1));
        int days = s.services().getAsJsonObject("kiosk").get("days").getAsInt();
        if (ue == null || day == 0 || day > today(s) || day <= today(s) - days * 86400000L) return null;
        return new Object[]{ue[0], ue[1], day};
    }

    static boolean allowed(JsonObject edition, Account me) {
        return !edition.get("secured").getAsBoolean() || subscriber(me);
    }

    static JsonObject dated(BackendServer s, JsonObject ed, long day, Account me) {
        String key = str(ed, "code") + "-" + fmt(DAY, "UTC", day);
        boolean secured = ed.get("secured").getAsBoolean(), allowed = allowed(ed, me);
        JsonObject o = new JsonObject();
        o.addProperty("code", str(ed, "code"));
        o.addProperty("label", str(ed, "label"));
        o.addProperty("imagehigh", s.rootUrl() + "/kiosque/" + key + "/couverture.png");
        o.addProperty("version", fmt("MM/dd/yyyy HH:mm:ss", "UTC", day + 3 * 3600000L));
        JsonObject d = new JsonObject();
        d.addProperty("value", fmt("MM/dd/yyyy", "UTC", day));
        o.add("date", d);
        o.addProperty("hasfile", true);
        o.addProperty("filekey", key);
        o.addProperty("size", pages(ed) * 4000);
        o.addProperty("fileweb", s.rootUrl() + "/liseuse/" + key);
        o.addProperty("fileissecured", secured);
        o.addProperty("fileisallowed", allowed);
        boolean liseuse = !ed.has("liseuse") || ed.get("liseuse").getAsBoolean(); // false: the edition exists only in the PDF format
        o.addProperty("hasliseuse", liseuse);
        if (!liseuse) return o;
        o.addProperty("liseusemobile", s.rootUrl() + "/kiosque/" + key + "/evdarix.tar.gz");
        o.addProperty("liseuseweb", s.rootUrl() + "/liseuse/" + key);
        o.addProperty("liseuseissecured", secured);
        o.addProperty("liseuseisallowed", allowed);
        return o;
    }

    static int pages(JsonObject ed) { return ed.get("pages").getAsInt(); }

    static JsonElement list(BackendServer s, BackendServer.Req q, Account me) {
        JsonObject k = s.services().getAsJsonObject("kiosk");
        int days = k.get("days").getAsInt();
        String favorite = q.get("codeproduct", q.get("codedigitaledition", ""));
        JsonObject o = new JsonObject();
        JsonArray universes = new JsonArray();
        for (JsonElement ue : k.getAsJsonArray("universes")) {
            JsonObject u = ue.getAsJsonObject(), uo = new JsonObject();
            uo.addProperty("code", str(u, "code"));
            uo.addProperty("label", str(u, "label"));
            JsonArray dps = new JsonArray();
            for (int i = 0; i < days; i++)
                for (JsonElement e : u.getAsJsonArray("editions")) dps.add(dated(s, e.getAsJsonObject(), today(s) - i * 86400000L, me));
            uo.add("datedproducts", dps);
            universes.add(uo);
        }
        JsonObject[] fav = edition(s, favorite);
        if (fav != null) {
            o.add("highlight", dated(s, fav[1], today(s), me));
            o.addProperty("highlightlinkededitioncode", favorite);
        }
        o.add("universes", universes);
        return o;
    }

    static List<String> pageText(JsonObject ed, long day, int page) {
        return List.of("Lorraine Info - " + str(ed, "label"), fmt("EEEE d MMMM yyyy", "Europe/Paris", day),
                page == 1 ? "La Une" : "Page " + page, "Edition numerique de demonstration");
    }

    static BackendServer.Resp file(BackendServer s, BackendServer.Req q) throws IOException {
        String[] seg = q.path.split("/"); // "", kiosque, key, file
        Object[] d = seg.length == 4 ? byKey(s, seg[2]) : null;
        if (d == null) return notFound();
        JsonObject ed = (JsonObject) d[1];
        long day = (Long) d[2];
        if (seg[3].equals("couverture.png")) return Files2.png(seed(seg[2]), 300, 420);
        if (!seg[3].equals("evdarix.tar.gz")) return notFound();
        if (!allowed(ed, s.session(q))) return forbidden();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String key = seg[2];
        files.put("manifest.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><manifest><product href=\"" + key
                + "\" readername=\"pdfreader\" readerversion=\"1\" type=\"pdf\" encrypted=\"0\" title=\""
                + xmlEsc(str(ed, "label")) + "\" subtitle=\"" + fmt("dd/MM/yyyy", "UTC", day) + "\"/></manifest>").getBytes("UTF-8"));
        StringBuilder m = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><material><document><navigation direction=\"normal\"/></document><data>");
        for (int p = 1; p <= pages(ed); p++) {
            m.append("<page id=\"").append(p).append("\" label=\"").append(p).append("\" title=\"").append(p == 1 ? "La Une" : "Page " + p)
                    .append("\" width=\"595\" height=\"842\" boxes=\"").append(boxes(files, key, ed, p)).append("\"><ldpage format=\"png\" src=\"page").append(p)
                    .append(".png\" encrypted=\"0\"/><hdpage format=\"pdf\" src=\"page").append(p)
                    .append(".pdf\" encrypted=\"0\"/><thumbnail format=\"png\" src=\"thumb").append(p).append(".png\" encrypted=\"0\"/></page>");
            files.put(key + "/page" + p + ".pdf", Files2.pdf(pageText(ed, day, p)));
            files.put(key + "/page" + p + ".png", Files2.pngBytes(seed(key) + p, 298, 421)); // the page's image at screen size
            files.put(key + "/thumb" + p + ".png", Files2.pngBytes(seed(key) + p, 120, 170));
        }
        if (ed.has("articles")) files.putAll(summary(key, ed.getAsJsonArray("articles")));
        files.put(key + "/material.xml", m.append("</data></material>").toString().getBytes("UTF-8"));
        return Files2.bytes(gzip(Files2.tar(files)), "application/gzip");
    }

    /** The page's boxes file (boxes{page}.plist, MLPageBoxes as the reader reads them) when the edition lists boxes on that page; its name, else "". */
    static String boxes(Map<String, byte[]> files, String key, JsonObject ed, int page) throws IOException {
        StringBuilder b = new StringBuilder();
        if (ed.has("boxes")) for (JsonElement e : ed.getAsJsonArray("boxes")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("page").getAsInt() != page) continue;
            b.append("<dict><key>MLBoxType</key><string>").append(xmlEsc(str(x, "type"))).append("</string><key>MLBoxContentURL</key><string>")
                    .append(xmlEsc(str(x, x.has("link") ? "link" : "videoId"))).append("</string><key>MLBoxAPIKey</key><string>").append(xmlEsc(str(x, "apiKey")))
                    .append("</string><key>MLBoxRect</key><dict><key>MLBoxLeft</key><integer>").append(x.get("left").getAsInt())
                    .append("</integer><key>MLBoxTop</key><integer>").append(x.get("top").getAsInt()).append("</integer><key>MLBoxWidth</key><integer>")
                    .append(x.get("width").getAsInt()).append("</integer><key>MLBoxHeight</key><integer>").append(x.get("height").getAsInt()).append("</integer></dict></dict>");
        }
        if (b.length() == 0) return "";
        files.put(key + "/boxes" + page + ".plist", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>MLPageWidth</key><integer>595</integer>"
                + "<key>MLPageHeight</key><integer>842</integer><key>MLPageBoxes</key><array>" + b + "</array></dict></plist>").getBytes("UTF-8"));
        return "boxes" + page + ".plist";
    }

    /** The edition's article list as the reader reads it: summary/summary.plist (table of contents, articles by key) and one HTML file per article. */
    static Map<String, byte[]> summary(String key, JsonArray articles) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        StringBuilder toc = new StringBuilder(), byKey = new StringBuilder();
        int n = 0;
        for (JsonElement e : articles) {
            JsonObject a = e.getAsJsonObject();
            String id = "a" + (++n);
            toc.append("<dict><key>collection</key><string>articles</string><key>name</key><string>").append(id).append("</string></dict>");
            byKey.append("<key>").append(id).append("</key><dict><key>href</key><string>").append(id).append(".html</string><key>pages</key><array><integer>")
                    .append(a.get("page").getAsInt()).append("</integer></array><key>rubric</key><string>").append(xmlEsc(str(a, "rubric")))
                    .append("</string><key>title</key><string>").append(xmlEsc(str(a, "title"))).append("</string></dict>");
            files.put(key + "/summary/" + id + ".html", ("<html><head><meta charset=\"utf-8\"/></head><body><h1>" + xmlEsc(str(a, "title"))
                    + "</h1><p>" + xmlEsc(str(a, "text")) + "</p></body></html>").getBytes("UTF-8"));
        }
        files.put(key + "/summary/summary.plist", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>sections</key><dict><key>toc</key><dict><key>items</key><array>"
                + toc + "</array></dict></dict><key>articles</key><dict>" + byKey + "</dict></dict></plist>").getBytes("UTF-8"));
        return files;
    }

    static BackendServer.Resp notFound() { BackendServer.Resp r = new BackendServer.Resp(); r.status = 404; return r.text("Introuvable"); }

    static BackendServer.Resp forbidden() { BackendServer.Resp r = new BackendServer.Resp(); r.status = 403; return r.text("Accès réservé aux abonnés"); }

    // ---------------------------------------------------------------- X: services

    static BackendServer.Resp xml(BackendServer s, BackendServer.Req q) throws IOException {
        String ws = q.get("Code_WS", "");
        Account me = s.session(q);
        if (ws.equals("WS_Voter")) {
            String id = q.get("pSondageId", "");
            int pos = q.num("pOptionPosition", -1);
            JsonObject c = Editorial.find(s, id);
            if (c == null || !c.has("survey")) return xmlAnswer(1, "Sondage inconnu", "");
            JsonObject sv = c.getAsJsonObject("survey");
            if (!sv.get("open").getAsBoolean()) return xmlAnswer(2, "Le sondage est clos", "");
            boolean found = false;
            for (JsonElement o : sv.getAsJsonArray("options")) found |= o.getAsJsonObject().get("position").getAsInt() == pos;
            if (!found) return xmlAnswer(3, "Réponse inconnue", "");
            s.votes().merge(str(c, "key") + "#" + pos, 1, Integer::sum);
            return xmlAnswer(0, "Merci pour votre vote", "");
        }
        if (!ws.equals("WS_GJNU_Package")) return xmlAnswer(99, "Service inconnu : " + ws, "");
        if (q.get("download") != null && q.get("key") == null) { // end trace
            String t = q.get("download");
            if (!s.traces().containsKey(t)) return xmlAnswer(4, "Téléchargement inconnu", "");
            s.traces().put(t, "ended");
            return xmlAnswer(0, "OK", "");
        }
        String key = q.get("key", "");
        Object[] d = byKey(s, key);
        if (d == null) return xmlAnswer(5, "Edition introuvable", "");
        JsonObject u = (JsonObject) d[0], ed = (JsonObject) d[1];
        long day = (Long) d[2];
        boolean allowed = allowed(ed, me);
        if (q.get("page") != null) { // page file: a zip with the PDF page and its images
            if (!allowed) return forbidden();
            int p = q.num("page", 1);
            if (p < 1 || p > pages(ed)) return notFound();
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("page" + p + ".pdf", Files2.pdf(pageText(ed, day, p)));
            files.put("full" + p + ".png", Files2.pngBytes(seed(key) + p, 595, 842));
            files.put("page" + p + ".png", Files2.pngBytes(seed(key) + p, 120, 170));
            return Files2.bytes(zip(files), "application/zip");
        }
        if ("1".equals(q.get("start"))) { // start trace
            if (!allowed) return xmlAnswer(6, "Edition réservée aux abonnés", "");
            String t = "DL" + Integer.toHexString((key + System.nanoTime()).hashCode());
            s.traces().put(t, "started");
            return xmlAnswer(0, "OK", "<download key=\"" + t + "\"/>");
        }
        StringBuilder b = new StringBuilder();
        b.append("<universe code=\"").append(xmlEsc(str(u, "code"))).append("\" label=\"").append(xmlEsc(str(u, "label"))).append("\"/>");
        b.append("<product code=\"").append(xmlEsc(str(ed, "code"))).append("\" label=\"").append(xmlEsc(str(ed, "label"))).append("\"/>");
        String sec = ed.get("secured").getAsBoolean() ? "1" : "0", al = allowed ? "1" : "0";
        b.append("<datedproduct key=\"").append(key).append("\" date=\"").append(fmt("MM/dd/yyyy", "UTC", day))
                .append("\" end=\"").append(fmt("MM/dd/yyyy HH:mm:ss", "UTC", day + 365L * 86400000L))
                .append("\" version=\"").append(fmt("MM/dd/yyyy HH:mm:ss", "UTC", day + 3 * 3600000L))
                .append("\" secured=\"").append(sec).append("\" allowed=\"").append(al)
                .append("\" image=\"").append(s.rootUrl()).append("/kiosque/").append(key).append("/couverture.png\" pages=\"")
                .append(pages(ed)).append("\" completepages=\"").append(pages(ed)).append("\" size=\"").append(pages(ed) * 4000).append("\">");
        b.append("<book code=\"B_1\" label=\"Cahier principal\" image=\"").append(s.rootUrl()).append("/kiosque/").append(key)
                .append("/couverture.png\" allowed=\"").append(al).append("\" secured=\"").append(sec).append("\">");
        for (int p = 1; p <= pages(ed); p++)
            b.append("<page position=\"").append(p).append("\" code=\"P_").append(p).append("\" label=\"").append(p == 1 ? "La Une" : "Page " + p)
                    .append("\" image=\"").append(s.rootUrl()).append("/img/").append(key).append("-").append(p).append(".png\" file=\"1\"/>");
        b.append("</book></datedproduct>");
        return xmlAnswer(0, "OK", b.toString());
    }

    static BackendServer.Resp xmlAnswer(int code, String msg, String payload) {
        BackendServer.Resp r = new BackendServer.Resp();
        r.type = "text/xml; charset=utf-8";
        return r.text("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><code_retour>" + code + "</code_retour><msg_retour>"
                + xmlEsc(msg) + "</msg_retour>" + payload + "</response>");
    }
}
