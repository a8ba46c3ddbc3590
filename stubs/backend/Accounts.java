/*
 * Stand-in for the publisher's backend: account services (gprf/createaccount, getform, submitform, connect,
 * whoami, usercapabilities) over the in-memory accounts of BackendServer.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static backend.BackendServer.*;

final class Accounts {
    private Accounts() {}

    static JsonObject create(BackendServer s, BackendServer.Req q, BackendServer.Resp r) {
        String email = q.get("email", "").trim(), password = q.get("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(10, "L'adresse e-mail n'est pas valide");
        if (password.length() < 6) return fail(3, "Le mot de passe doit contenir au moins 6 caractères");
        if (!q.bool("hasValidatedCGU")) return fail(11, "Vous devez accepter les conditions générales d'utilisation");
        if (s.accountByLogin(email) != null) return fail(12, "Un compte existe déjà avec cette adresse e-mail");
        BackendServer.Account a = s.createAccount(email, password, q.get("firstName", ""), q.get("lastName", ""), q.num("title", 1));
        a.cgu = true;
        a.websiteEmailing = q.bool("hasAuthorizedWebsiteEmailing");
        a.partnersEmailing = q.bool("hasAuthorizedPartnersEmailing");
        boolean restore = restore(s.session(q), a);
        s.login(a, r);
        JsonObject o = new JsonObject();
        o.addProperty("username", a.username);
        o.addProperty("shouldRestoreInAppPurchase", restore);
        return ok(o);
    }

    /** UserDataDto as GetUserDataParser reads it (flat). */
    static JsonObject form(BackendServer s, BackendServer.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("formMode", a.cgu ? 0 : 1);
        o.addProperty("cgu", s.site().get("cgu").getAsString());
        o.addProperty("hasValidatedCGU", a.cgu);
        o.addProperty("username", a.username);
        o.addProperty("email", a.email);
        o.addProperty("zipcode", a.zipcode);
        o.addProperty("townName", a.townName);
        o.addProperty("townKey", a.townKey);
        o.addProperty("lastName", a.lastName);
        o.addProperty("firstName", a.firstName);
        o.addProperty("phoneNumber", a.phone);
        o.addProperty("address", a.address);
        o.addProperty("country", a.country);
        o.addProperty("hasAuthorizedWebsiteEmailing", a.websiteEmailing);
        o.addProperty("hasAuthorizedPartnersEmailing", a.partnersEmailing);
        o.addProperty("birthday", a.birthday);
        o.addProperty("title", a.title);
        o.addProperty("tiers", false);
        return o;
    }

    static JsonObject submit(BackendServer s, BackendServer.Req q, BackendServer.Account a) {
        String pw = q.get("password", "");
        if (!pw.isEmpty() && !pw.equals(a.password)) return fail(2, "Le mot de passe est incorrect");
        String email = q.get("email", a.email).trim();
        if (!email.equalsIgnoreCase(a.email)) {
            if (s.accountByLogin(email) != null) return fail(12, "Un compte existe déjà avec cette adresse e-mail");
            s.reKey(a, email);
        }
        a.country = q.num("country", a.country);
        a.zipcode = q.get("zipcode", a.zipcode);
        a.townName = q.get("townName", a.townName);
        a.townKey = q.get("townKey", a.townKey);
        if (q.get("hasValidatedCGU") != null) a.cgu = a.cgu || q.bool("hasValidatedCGU");
        if (q.get("hasAuthorizedWebsiteEmailing") != null) a.websiteEmailing = q.bool("hasAuthorizedWebsiteEmailing");
        if (q.get("hasAuthorizedPartnersEmailing") != null) a.partnersEmailing = q.bool("hasAuthorizedPartnersEmailing");
        a.username = q.get("username", a.username);
        a.title = q.num("title", a.title);
        a.lastName = q.get("lastName", a.lastName);
        a.firstName = q.get("firstName", a.firstName);
        a.birthday = q.get("birthday", a.birthday);
        a.phone = q.get("phoneNumber", a.phone);
        a.address = q.get("address", a.address);
        return ok(new JsonPrimitive("Vos informations ont été enregistrées"));
    }

    static JsonObject connect(BackendServer s, BackendServer.Req q, BackendServer.Resp r) {
        BackendServer.Account a = s.accountByLogin(q.get("userName", ""));
        if (a == null || !a.password.equals(q.get("password", ""))) return fail(521, "Identifiant ou mot de passe incorrect");
        if (q.bool("validateCGUs")) a.cgu = true;
        boolean restore = restore(s.session(q), a);
        s.login(a, r);
        return ok(connection(a, restore));
    }

    /** The app is to hand the store's purchases again when the reader comes from the account made for a purchase. */
    private static boolean restore(BackendServer.Account before, BackendServer.Account now) {
        return before != null && before.anonymous && before != now;
    }

    /**
     * ConnectionDto {user, isAnonymous, hasValidatedCgu, shouldRestoreInAppPurchase}. The user carries the
     * businessmodel User shape (username, profile{...}) and also the flat fields of the getform answer.
     */
    static JsonObject connection(BackendServer.Account a, boolean restore) {
        JsonObject user = new JsonObject();
        user.addProperty("username", a.username);
        JsonObject p = new JsonObject();
        p.addProperty("email", a.email);
        p.addProperty("country", a.country);
        p.addProperty("zipCode", a.zipcode);
        p.addProperty("townName", a.townName);
        p.addProperty("townKey", a.townKey);
        p.addProperty("title", a.title == 2 ? "Mme" : a.title == 3 ? "Mlle" : "M");
        p.addProperty("lastName", a.lastName);
        p.addProperty("firstName", a.firstName);
        p.addProperty("address", a.address);
        p.addProperty("phoneNumber", a.phone);
        String b = a.birthday.length() >= 8 ? a.birthday : "00010101000000";
        p.addProperty("birthday", b.substring(0, 4) + "-" + b.substring(4, 6) + "-" + b.substring(6, 8) + "T00:00:00Z");
        p.addProperty("hasAuthorizedWebsiteEmailing", a.websiteEmailing);
        p.addProperty("hasAuthorizedPartnersEmailing", a.partnersEmailing);
        p.addProperty("isTiers", false);
        user.add("profile", p);
        user.addProperty("email", a.email);
        user.addProperty("firstName", a.firstName);
        user.addProperty("lastName", a.lastName);
        user.addProperty("zipcode", a.zipcode);
        user.addProperty("birthday", a.birthday);
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.addProperty("isAnonymous", false);
        o.addProperty("hasValidatedCgu", a.cgu);
        o.addProperty("shouldRestoreInAppPurchase", restore);
        return o;
    }

    /** businessmodel UserCapabilities (field names as Gson writes them). */
    static JsonElement capabilities(BackendServer.Account a) {
        boolean sub = subscriber(a);
        JsonObject o = new JsonObject();
        o.addProperty("shouldPromoteInAppButton", !sub);
        o.addProperty("shouldDisplayAds", !sub);
        o.addProperty("shouldPromoteInAppKiosk", !sub);
        o.addProperty("isAutoDownloadActivated", sub);
        o.addProperty("isEssential", a != null && a.essential);
        o.addProperty("mustHandleAsSubscribed", sub);
        return o;
    }
}
