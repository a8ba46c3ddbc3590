/*
 * Stand-in for the publisher's backend: leisure events (gevt/searchBy, searchByUrl, detail) and place search
 * (gloc/search), computed from stubs/backend/data/services.json and site.json.
 * Search URLs have the form /sortir[/<category key>][/<place key>].
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static backend.BackendServer.*;

final class Events {
    private Events() {}

    static final String DT = "MM/dd/yyyy HH:mm:ss";

    static long start(BackendServer s, JsonObject e) { return day(s) + e.get("startDays").getAsLong() * 86400000L + 20 * 3600000L; }

    static long end(BackendServer s, JsonObject e) { return day(s) + e.get("endDays").getAsLong() * 86400000L + 23 * 3600000L; }

    static long day(BackendServer s) { return s.startTime() / 86400000L * 86400000L; }

    static String categoryLabel(BackendServer s, String key) {
        for (JsonElement c : s.services().getAsJsonArray("eventCategories"))
            if (str(c.getAsJsonObject(), "key").equals(key)) return str(c.getAsJsonObject(), "label");
        return key;
    }

    static String placeLabel(BackendServer s, String key) {
        for (JsonElement l : allPlaces(s)) if (str(l.getAsJsonObject(), "key").equals(key)) return str(l.getAsJsonObject(), "label");
        return "";
    }

    static JsonElement search(BackendServer s, BackendServer.Req q, boolean byUrl) {
        String category = q.get("category", ""), place = q.get("localisationKey", ""), text = norm(q.get("text", ""));
        long from = 0, to = Long.MAX_VALUE;
        if (byUrl) {
            String[] seg = q.get("url", "/sortir").replaceAll("^/+|/+$", "").split("/");
            for (int i = 1; i < seg.length; i++) {
                if (seg[i].startsWith("commune-") || seg[i].startsWith("departement-")) place = seg[i];
                else category = seg[i];
            }
        } else {
            if (!q.get("startDate", "").isEmpty()) from = parseDate("MM/dd/yyyy", q.get("startDate"));
            if (!q.get("endDate", "").isEmpty()) to = parseDate("MM/dd/yyyy", q.get("endDate")) + 86400000L - 1;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.services().getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (!category.isEmpty() && !category.equals(str(ev, "category"))) continue;
            if (!place.isEmpty() && !place.equals("commune-" + slug(str(ev, "city"))) && !place.equals("departement-" + str(ev, "department"))) continue;
            if (!text.isEmpty() && !norm(str(ev, "title") + " " + str(ev, "description") + " " + str(ev, "city")).contains(text)) continue;
            if (end(s, ev) < from || start(s, ev) > to || end(s, ev) < day(s)) continue;
            found.add(ev);
        }
        int nbPremium = q.num("nbPremium", 0);
        found.sort(Comparator.comparingLong(ev -> start(s, ev)));
        List<JsonObject> premium = new ArrayList<>();
        for (JsonObject ev : found) if (premium.size() < nbPremium && ev.has("premium") && ev.get("premium").getAsBoolean()) premium.add(ev);
        found.removeAll(premium);
        found.addAll(0, premium);
        int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("size", 20));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) items.add(light(s, found.get(i), premium.contains(found.get(i))));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("nbItems", found.size());
        String placeLabel = placeLabel(s, place);
        o.addProperty("title", "Sortir" + (category.isEmpty() ? "" : " : " + categoryLabel(s, category)) + (placeLabel.isEmpty() ? "" : " à " + placeLabel));
        JsonObject sp = new JsonObject();
        sp.addProperty("extended", q.bool("extended"));
        if (!category.isEmpty()) sp.addProperty("category", category);
        if (!place.isEmpty()) { sp.addProperty("localisationKey", place); sp.addProperty("localisationLabel", placeLabel); }
        if (from > 0) sp.addProperty("startDate", fmt("MM/dd/yyyy", "UTC", from));
        if (to < Long.MAX_VALUE) sp.addProperty("endDate", fmt("MM/dd/yyyy", "UTC", to));
        if (!text.isEmpty()) sp.addProperty("text", q.get("text"));
        sp.addProperty("pageSize", size);
        o.add("searchParams", sp);
        o.add("adTargeting", Editorial.dfp(null, "sortir"));
        return o;
    }

    static JsonObject eventImage(BackendServer s, JsonObject ev) {
        JsonObject i = new JsonObject();
        i.addProperty("url", s.abs(str(ev.getAsJsonObject("image"), "url")));
        i.addProperty("description", str(ev.getAsJsonObject("image"), "description"));
        return i;
    }

    static String dateLabel(BackendServer s, JsonObject ev) {
        String a = fmt("d MMMM", "Europe/Paris", start(s, ev)), b = fmt("d MMMM", "Europe/Paris", end(s, ev));
        return a.equals(b) ? "Le " + a : "Du " + a + " au " + b;
    }

    static JsonObject light(BackendServer s, JsonObject ev, boolean premium) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"key", "url", "title", "description"}) o.addProperty(k, str(ev, k));
        o.add("image", eventImage(s, ev));
        o.addProperty("category", categoryLabel(s, str(ev, "category")));
        o.addProperty("date", dateLabel(s, ev));
        o.addProperty("localisation", str(ev, "city"));
        o.addProperty("premium", premium);
        return o;
    }

    static JsonElement detail(BackendServer s, String url) {
        JsonObject ev = null;
        for (JsonElement e : s.services().getAsJsonArray("events"))
            if (str(e.getAsJsonObject(), "url").equals(url) || str(e.getAsJsonObject(), "key").equals(url)
                    || (url.contains("/evenement/") && str(e.getAsJsonObject(), "url").endsWith(url.substring(url.indexOf("/evenement/"))))) ev = e.getAsJsonObject(); // website links: /pour-sortir/evenement/<slug>
        if (ev == null) return null;
        JsonObject it = new JsonObject();
        for (String k : new String[]{"key", "url", "title", "description", "address", "city", "poiUrl", "ticketingUrl", "accessibility"})
            if (ev.has(k)) it.addProperty(k, str(ev, k));
        it.add("image", eventImage(s, ev));
        it.addProperty("category", categoryLabel(s, str(ev, "category")));
        JsonObject d = new JsonObject();
        d.addProperty("label", dateLabel(s, ev));
        d.addProperty("start", fmt(DT, "UTC", start(s, ev)));
        d.addProperty("end", fmt(DT, "UTC", end(s, ev)));
        it.add("date", d);
        JsonObject g = new JsonObject();
        g.addProperty("label", categoryLabel(s, str(ev, "category")));
        g.addProperty("url", "/sortir/" + str(ev, "category"));
        it.add("group", g);
        it.addProperty("localisation", str(ev, "place"));
        it.add("latitude", ev.get("latitude"));
        it.add("longitude", ev.get("longitude"));
        for (String k : new String[]{"contacts", "reservation", "targetAudience", "prices"}) if (ev.has(k)) it.add(k, ev.get(k));
        JsonArray cats = new JsonArray();
        for (JsonElement c : s.services().getAsJsonArray("eventCategories")) {
            JsonObject f = new JsonObject();
            f.addProperty("label", str(c.getAsJsonObject(), "label"));
            f.addProperty("url", "/sortir/" + str(c.getAsJsonObject(), "key"));
            cats.add(f);
        }
        JsonArray places = new JsonArray();
        for (JsonElement a : s.site().getAsJsonArray("areas")) {
            JsonObject area = a.getAsJsonObject(), f = new JsonObject();
            f.addProperty("label", str(area, "label"));
            f.addProperty("url", "/sortir/departement-" + str(area, "code"));
            JsonArray subs = new JsonArray();
            for (JsonElement ce : area.getAsJsonArray("communes")) {
                JsonObject sf = new JsonObject();
                sf.addProperty("label", str(ce.getAsJsonObject(), "label"));
                sf.addProperty("url", "/sortir/commune-" + slug(str(ce.getAsJsonObject(), "label")));
                subs.add(sf);
            }
            f.add("subFilters", subs);
            places.add(f);
        }
        JsonObject o = new JsonObject();
        o.add("item", it);
        o.add("categoryFilters", cats);
        o.add("localisationFilters", places);
        o.add("adTargeting", Editorial.dfp(null, "sortir"));
        return o;
    }

    static JsonArray allPlaces(BackendServer s) {
        JsonArray out = new JsonArray();
        for (JsonElement a : s.site().getAsJsonArray("areas")) {
            JsonObject area = a.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("key", "departement-" + str(area, "code"));
            d.addProperty("code", str(area, "code"));
            d.addProperty("label", str(area, "label"));
            d.addProperty("type", "departement");
            out.add(d);
            for (JsonElement ce : area.getAsJsonArray("communes")) {
                JsonObject c = ce.getAsJsonObject(), l = new JsonObject();
                l.addProperty("key", "commune-" + slug(str(c, "label")));
                l.addProperty("code", c.getAsJsonArray("codes").get(0).getAsString());
                l.addProperty("label", str(c, "label"));
                l.addProperty("type", "commune");
                out.add(l);
            }
        }
        return out;
    }

    static JsonElement locations(BackendServer s, BackendServer.Req q) {
        String text = norm(q.get("text", ""));
        Set<String> types = new HashSet<>(Arrays.asList(norm(q.get("types", "")).split("[^a-z]+")));
        types.remove("");
        int max = q.num("nbResults", 10);
        JsonArray out = new JsonArray();
        for (JsonElement e : allPlaces(s)) {
            JsonObject l = e.getAsJsonObject();
            if (out.size() >= max) break;
            if (!types.isEmpty() && !types.contains(str(l, "type"))) continue;
            if (norm(str(l, "label")).startsWith(text) || str(l, "code").startsWith(q.get("text", "").trim())) {
                JsonObject c = l.deepCopy();
                c.remove("type");
                out.add(c);
            }
        }
        return out;
    }
}
