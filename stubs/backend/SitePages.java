/*
 * Stand-in for the publisher's backend: website pages under the "S:" base (the root): the app's pages of the site
 * data (/app/<name>, "appPages"), Libra Memoria obituary and funeral pages (/app/<edition>/avis-de-deces-du-jour,
 * obseques-du-jour), content pages by relative url, the kiosk web reader page, the election results page of a town
 * (/elections/resultats/<town>).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.*;

final class SitePages {
    private SitePages() {}

    static BackendServer.Resp html(int status, String title, String body) {
        BackendServer.Resp r = new BackendServer.Resp();
        r.status = status;
        r.type = "text/html; charset=utf-8";
        return r.text("<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + xmlEsc(title) + "</title></head><body><h1>" + xmlEsc(title) + "</h1>" + body + "</body></html>");
    }

    static BackendServer.Resp appPage(BackendServer s, BackendServer.Req q) {
        JsonObject page = s.site().getAsJsonObject("appPages").getAsJsonObject(q.path.substring(5));
        return page == null ? libraMemoria(s, q) : html(200, str(page, "title"), str(page, "body"));
    }

    static BackendServer.Resp libraMemoria(BackendServer s, BackendServer.Req q) {
        String[] seg = q.path.split("/"); // "", app, edition, page
        if (seg.length != 4 || !(seg[3].equals("avis-de-deces-du-jour") || seg[3].equals("obseques-du-jour")))
            return html(404, "Page introuvable", "");
        boolean funerals = seg[3].equals("obseques-du-jour");
        StringBuilder b = new StringBuilder("<ul class=\"libra\">");
        int n = 0;
        for (JsonElement e : s.services().getAsJsonArray("obituaries")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "edition").equals(seg[2])) continue;
            long day = s.startTime() - o.get("daysAgo").getAsLong() * 86400000L;
            b.append("<li><strong>").append(xmlEsc(str(o, "name"))).append("</strong>, ").append(str(o, "age")).append(" ans, ")
                    .append(xmlEsc(str(o, "town"))).append(funerals ? "<br>Obsèques : " + xmlEsc(str(o, "funeral"))
                            : "<br>Avis publié le " + fmt("d MMMM yyyy", "Europe/Paris", day)).append("</li>");
            n++;
        }
        b.append("</ul>");
        if (n == 0) b.append("<p>Aucun avis aujourd'hui pour cette édition.</p>");
        b.append(funerals ? "<p><a href=\"templatelink://goToObituaries\">Voir les avis de décès</a></p>" : "<p><a href=\"templatelink://goToFunerals\">Voir les obsèques</a></p>");
        return html(200, funerals ? "Obsèques du jour" : "Avis de décès du jour", b.toString());
    }

    static BackendServer.Resp page(BackendServer s, BackendServer.Req q) {
        String rel = q.path.isEmpty() ? "/" : q.path;
        if (rel.startsWith("/liseuse/")) {
            Object[] d = Kiosk.byKey(s, rel.substring(9));
            if (d == null) return html(404, "Edition introuvable", "");
            JsonObject ed = (JsonObject) d[1];
            if (!Kiosk.allowed(ed, s.session(q))) return html(403, "Accès réservé aux abonnés", "<p>Abonnez-vous pour lire cette édition.</p>");
            return html(200, "Lorraine Info - " + str(ed, "label"), "<p>" + fmt("EEEE d MMMM yyyy", "Europe/Paris", (Long) d[2]) + "</p>");
        }
        if (rel.startsWith("/elections/resultats/")) return electionResults(s, rel.substring(21));
        JsonObject c = Editorial.find(s, rel);
        if (c == null) {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject x : Editorial.sorted(s))
                if (Editorial.hasTag(x, rel)) b.append("<li><a href=\"").append(str(x, "url")).append("\">").append(xmlEsc(str(x, "title"))).append("</a></li>");
            return html(200, rel.equals("/") ? "Lorraine Info" : Editorial.keywordLabel(s, rel), b.append("</ul>").toString());
        }
        boolean ok = !Editorial.isPaid(c) || subscriber(s.session(q));
        String body = str(c, "body");
        if (!ok) body = (body.contains("</p>") ? body.substring(0, body.indexOf("</p>") + 4) : "") + "<p class=\"paywall\">La suite est réservée aux abonnés.</p>";
        return html(200, str(c, "title"), "<p><em>" + xmlEsc(str(c, "text")) + "</em></p>" + body);
    }

    /** The results of the town's lists (site.json "electionResults"), as the website's results page shows them. */
    static BackendServer.Resp electionResults(BackendServer s, String town) {
        for (JsonElement e : s.site().getAsJsonArray("electionResults")) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "town").equals(town.replaceAll("/+$", ""))) continue;
            StringBuilder b = new StringBuilder("<p>" + xmlEsc(str(t, "round")) + " - participation : " + xmlEsc(str(t, "turnout")) + "</p><table class=\"resultats\">");
            for (JsonElement l : t.getAsJsonArray("lists")) {
                JsonObject list = l.getAsJsonObject();
                b.append("<tr><td>").append(xmlEsc(str(list, "name"))).append("</td><td>").append(xmlEsc(str(list, "head")))
                        .append("</td><td>").append(xmlEsc(str(list, "percent"))).append("</td></tr>");
            }
            return html(200, "Municipales 2026 : résultats à " + str(t, "label"), b.append("</table>").toString());
        }
        return html(404, "Résultats introuvables", "<p>Aucun résultat pour cette commune.</p>");
    }
}
