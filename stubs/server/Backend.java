// Stand-in for the app's backend and Google Places: the state that the app changes, kept in
// memory for one server start. Accounts and tokens, profiles, favourites and been-to places,
// saved and shared trips, collaborators, notifications, password recovery and mails.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import server.StandInServer.Received;
import server.StandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static server.Catalogue.err;
import static server.Catalogue.s;

final class Backend {
    private final Catalogue cat;
    private final String root;
    /** Users by user_id; keys starting with "_" (password, favourites, ...) are never sent. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), resets = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Map<String, JsonObject> trips = new LinkedHashMap<>();
    private final List<JsonObject> notes = new ArrayList<>();
    private final List<String[]> mails = new CopyOnWriteArrayList<>();
    private int lastUser, lastTrip, lastNote;

    Backend(Catalogue cat, String root) {
        this.cat = cat;
        this.root = root;
        for (JsonElement e : cat.data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.add("_password", u.remove("password"));
            users.put(s(u, "user_id"), fill(u));
            lastUser++;
        }
    }

    List<String[]> mails() {
        return new ArrayList<>(mails);
    }

    synchronized void expire(String token) {
        expired.add(token);
    }

    private static JsonObject fill(JsonObject u) {
        for (String k : new String[]{"push_notification", "change_plan_notification", "share_plan_notification"}) if (!u.has(k)) u.addProperty(k, true);
        for (String k : new String[]{"image_url", "birthday", "contact_number", "location"}) if (!u.has(k)) u.addProperty(k, "");
        if (!u.has("username")) u.add("username", u.get("email"));
        if (!u.has("visited_destinations")) u.add("visited_destinations", new JsonArray());
        if (!u.has("_favourites")) u.add("_favourites", new JsonArray());
        return u;
    }

    Reply handle(String[] seg, Received r) {
        JsonElement out;
        switch (seg[0]) {
            case "signup": out = signup(r); break;
            case "recover-password": out = recover(r); break;
            case "reset-password": out = reset(r); break;
            case "current-location": return currentLocation(r);
            case "trip": return tripPage(seg.length > 1 ? seg[1] : "");
            case "my-profile": case "my-favourites": case "logout": case "change-password": case "update-profile":
            case "register-device": case "favourite": case "places-been-to": case "my-trips": case "trips-shared":
            case "get-trip": case "delete-trip": case "save-trip": case "collaborate": case "my-notifications": case "notification":
                JsonObject u = auth(r);
                out = u.has("error") ? u : user(seg[0], u, r);
                break;
            default: return null;
        }
        return Reply.json(200, out);
    }

    // ---- accounts

    private static String email(String v) {
        return v == null ? null : v.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean validEmail(String e) {
        return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String password(String v) {
        if (v == null) return null;
        try {
            return new String(Base64.getMimeDecoder().decode(v.trim()), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return v.trim();
        }
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (email != null && email.equalsIgnoreCase(s(u, "email"))) return u;
        return null;
    }

    private JsonObject auth(Received r) {
        String token = r.param("token"), id = r.param("user_id");
        if (token != null && expired.contains(token)) return tokenError("token_expired");
        String owner = token == null ? null : tokens.get(token);
        if (owner == null || (id != null && !id.isEmpty() && !id.equals(owner))) return tokenError("invalid_token");
        return users.get(owner);
    }

    private JsonObject tokenError(String key) {
        return err(cat.message(key), cat.message(key));
    }

    /** The user as CCUser reads it, with the counts worked out. */
    private JsonObject profile(JsonObject u) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        o.addProperty("trips_count", mine(u).size());
        o.addProperty("shared_trips_count", sharedWith(u).size());
        o.addProperty("favourites_count", String.valueOf(u.getAsJsonArray("_favourites").size()));
        return o;
    }

    private JsonObject login(JsonObject u, Received r, String message) {
        if (r.param("registration_id") != null) u.addProperty("_registration_id", r.param("registration_id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "user_id"));
        JsonObject o = profile(u);
        o.addProperty("token", token);
        o.addProperty("message", message);
        return o;
    }

    private JsonObject newUser(String type, String name, String mail) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", "u" + ++lastUser);
        u.addProperty("name", name);
        u.addProperty("email", mail);
        u.addProperty("login_type", type);
        users.put(s(u, "user_id"), u);
        return fill(u);
    }

    private JsonElement signup(Received r) {
        String type = r.param("login_type") == null ? "manual" : r.param("login_type").trim().toLowerCase(Locale.ROOT);
        boolean signUp = "true".equalsIgnoreCase(r.param("sign_up"));
        String mail = email(r.param("email") != null && !r.param("email").trim().isEmpty() ? r.param("email") : r.param("username"));
        String name = r.param("name") == null ? "" : r.param("name").trim();
        JsonObject u = byEmail(mail);
        if (type.equals("facebook") || type.equals("google+")) {
            String social = null;
            for (String k : new String[]{"social_id", "fb_id", "facebook_id", "google_id", "gplus_id", "id"}) if (social == null) social = r.param(k);
            if (mail == null && social == null) return err("missing_account", "The " + type + " account gave no email");
            if (u == null && social != null) for (JsonObject x : users.values()) if (social.equals(s(x, "_social")) && type.equals(s(x, "login_type"))) u = x;
            if (u != null && !type.equals(s(u, "login_type"))) return err("account_exists", "This email is registered with " + s(u, "login_type") + " sign-in");
            boolean created = u == null;
            if (created) u = newUser(type, name.isEmpty() ? mail : name, mail);
            if (social != null) u.addProperty("_social", social);
            if (!name.isEmpty() && !name.equalsIgnoreCase(mail)) u.addProperty("name", name);
            if (r.param("image_url") != null) u.addProperty("image_url", r.param("image_url"));
            return login(u, r, created ? "Welcome to Tripigator" : "Welcome back");
        }
        String pwd = password(r.param("password"));
        if (signUp) {
            if (name.isEmpty()) return err("missing_name", "Please enter your name");
            if (!validEmail(mail)) return err("invalid_email", "Please enter a valid email address");
            if (pwd == null || pwd.length() < 6) return err("weak_password", "The password needs at least 6 characters");
            if (u != null) return err("email_taken", "An account with " + mail + " already exists");
            u = newUser("manual", name, mail);
            u.addProperty("_password", pwd);
            return login(u, r, "Welcome to Tripigator");
        }
        if (u == null) return err("unknown_email", "No account is registered with " + mail);
        if (!"manual".equals(s(u, "login_type"))) return err("wrong_login_type", "This account signs in with " + s(u, "login_type"));
        if (pwd == null || !pwd.equals(s(u, "_password"))) return err("wrong_password", "The email or password is incorrect");
        return login(u, r, "Welcome back");
    }

    private JsonElement recover(Received r) {
        String mail = email(r.param("email"));
        if (!validEmail(mail)) return err("invalid_email", "Please enter a valid email address");
        JsonObject u = byEmail(mail);
        if (u == null) return err("unknown_email", "No account is registered with " + mail);
        if (!"manual".equals(s(u, "login_type"))) return err("wrong_login_type", "This account signs in with " + s(u, "login_type") + "; it has no password");
        String t = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        resets.values().remove(s(u, "user_id"));
        resets.put(t, s(u, "user_id"));
        mails.add(new String[]{mail, "Reset your Tripigator password", "Choose a new password here: " + root + "/m/reset-password?reset_token=" + t});
        JsonObject o = new JsonObject();
        o.addProperty("message", "We have sent password reset instructions to " + mail);
        return o;
    }

    private JsonElement reset(Received r) {
        String id = resets.get(String.valueOf(r.param("reset_token")));
        if (id == null) return err("invalid_reset_token", "This reset link is invalid or has been used");
        String pwd = r.param("password") == null ? null : r.param("password").trim();
        if (pwd == null || pwd.length() < 6) return err("weak_password", "The password needs at least 6 characters");
        resets.remove(r.param("reset_token"));
        users.get(id).addProperty("_password", pwd);
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(id)) expired.add(e.getKey());
        JsonObject o = new JsonObject();
        o.addProperty("message", "Your password has been changed");
        return o;
    }

    private Reply currentLocation(Received r) {
        Double lat = Catalogue.dbl(r, "latitude"), lng = Catalogue.dbl(r, "longitude");
        if (lat == null || lng == null) return Reply.json(400, err("missing_location", "latitude and longitude are required"));
        JsonObject d = cat.nearest(lat, lng);
        if (d == null) return Reply.json(404, err("no_destination", "No destination near this location"));
        JsonObject o = new JsonObject();
        o.add("destination_id", d.get("destination_id"));
        o.add("destination_name", d.get("name"));
        return Reply.json(200, o);
    }

    private Reply tripPage(String id) {
        JsonObject t = trips.get(id);
        int mode = t == null ? 0 : t.get("trip_mode").getAsInt();
        if (mode != 1 && mode != 3) return Reply.json(404, err("not_found", "No shared trip " + id));
        String html = "<html><body><h1>" + s(t.getAsJsonObject("trip_data"), "trip_name") + "</h1><p>" + description(t) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- what a logged-in user does

    private JsonElement user(String what, JsonObject u, Received r) {
        JsonObject ok = new JsonObject();
        switch (what) {
            case "my-profile": return profile(u);
            case "logout":
                expired.add(r.param("token"));
                ok.addProperty("message", "You have been logged out");
                return ok;
            case "change-password": {
                String pwd = password(r.param("password"));
                if (pwd == null || pwd.length() < 6) return err("weak_password", "The password needs at least 6 characters");
                if (pwd.equals(s(u, "_password"))) return err("same_password", "The new password is the same as the old one");
                u.addProperty("_password", pwd);
                for (Map.Entry<String, String> e : tokens.entrySet())
                    if (e.getValue().equals(s(u, "user_id")) && !e.getKey().equals(r.param("token"))) expired.add(e.getKey());
                ok.addProperty("message", "Your password has been changed");
                return ok;
            }
            case "update-profile": return updateProfile(u, r);
            case "register-device":
                if (r.param("registration_id") == null) return err("missing_registration_id", "registration_id is required");
                u.addProperty("_registration_id", r.param("registration_id"));
                ok.addProperty("message", "Device registered");
                return ok;
            case "favourite": return favourite(u, r);
            case "my-favourites": return favourites(u);
            case "places-been-to": return beenTo(u, r);
            case "save-trip": return saveTrip(u, r);
            case "my-trips": case "trips-shared": return tripList(u, what.equals("my-trips"), Catalogue.num(r, "page", 1));
            case "get-trip": {
                JsonObject t = trips.get(String.valueOf(r.param("trip_id")));
                if (t == null || !allowed(t, u)) return err("not_found", "This trip does not exist or is not shared with you");
                return shared(t);
            }
            case "delete-trip": return deleteTrip(u, r);
            case "collaborate": return collaborate(u, r);
            case "my-notifications": {
                List<JsonObject> l = new ArrayList<>();
                for (int i = notes.size() - 1; i >= 0; i--) {
                    JsonObject n = notes.get(i);
                    if (s(n, "_to").equalsIgnoreCase(s(u, "email")) && !"D".equals(s(n, "notification_action"))) l.add(n);
                }
                List<JsonObject> sent = new ArrayList<>();
                for (JsonObject n : l) {
                    JsonObject c = n.deepCopy();
                    c.remove("_to");
                    sent.add(c);
                }
                ok.addProperty("notification_count", sent.size());
                ok.add("notifications", Catalogue.page(sent, Catalogue.num(r, "page", 1), 10));
                return ok;
            }
            case "notification": {
                String action = String.valueOf(r.param("notification_action")).toUpperCase(Locale.ROOT);
                if (!action.matches("[NRD]")) return err("invalid_action", "notification_action must be N, R or D");
                for (JsonObject n : notes)
                    if (s(n, "notification_id").equals(r.param("notification_id")) && s(n, "_to").equalsIgnoreCase(s(u, "email"))) {
                        n.addProperty("notification_action", action);
                        ok.addProperty("success", true);
                        return ok;
                    }
                return err("not_found", "No notification " + r.param("notification_id"));
            }
            default: return err("not_found", what);
        }
    }

    private JsonElement updateProfile(JsonObject u, Received r) {
        String name = r.param("name");
        if (name != null && name.trim().isEmpty()) return err("missing_name", "Please enter your name");
        String birthday = r.param("birthday");
        if (birthday != null && !birthday.isEmpty()) {
            LocalDate b = Catalogue.date(birthday);
            if (b == null || b.isAfter(LocalDate.now())) return err("invalid_birthday", "Please enter a valid date of birth");
            u.addProperty("birthday", b.format(Catalogue.DAY));
        }
        if (name != null) u.addProperty("name", name.trim());
        for (String k : new String[]{"contact_number", "location"}) if (r.param(k) != null) u.addProperty(k, r.param(k).trim());
        if (r.param("image_en_content") != null) u.addProperty("image_url", r.param("image_en_content"));
        for (String k : new String[]{"push_notification", "change_plan_notification", "share_plan_notification"})
            if (r.param(k) != null) u.addProperty(k, "true".equalsIgnoreCase(r.param(k).trim()));
        JsonObject o = profile(u);
        o.addProperty("message", "Your profile has been updated");
        return o;
    }

    private JsonArray items(Received r, String which) {
        JsonObject data = r.json().has("data") && r.json().get("data").isJsonObject() ? r.json().getAsJsonObject("data") : new JsonObject();
        return data.has(which) && data.get(which).isJsonArray() ? data.getAsJsonArray(which) : new JsonArray();
    }

    private JsonElement favourite(JsonObject u, Received r) {
        JsonArray favs = u.getAsJsonArray("_favourites");
        for (String which : new String[]{"add", "remove"})
            for (JsonElement e : items(r, which)) {
                JsonObject it = e.getAsJsonObject();
                String type = s(it, "type"), d = s(it, "destination_id"), id = s(it, "entity_id");
                if (type == null || d == null || id == null) return err("invalid_favourite", "type, destination_id and entity_id are required");
                boolean known = type.equals("destination") ? cat.dest.containsKey(id)
                        : type.equals("hotel") ? cat.find("hotels", d, "hotel_id", id) != null
                        : type.equals("activity") && cat.find("activities", d, "activity_id", id) != null;
                if (!known) return err("invalid_favourite", "Unknown " + type + " " + id);
                for (int i = favs.size() - 1; i >= 0; i--) {
                    JsonObject f = favs.get(i).getAsJsonObject();
                    if (type.equals(s(f, "type")) && id.equals(s(f, "entity_id"))) favs.remove(i);
                }
                if (which.equals("add")) {
                    JsonObject f = new JsonObject();
                    f.addProperty("type", type);
                    f.addProperty("destination_id", type.equals("destination") ? id : d);
                    f.addProperty("entity_id", id);
                    favs.add(f);
                }
            }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Your favourites have been updated");
        o.addProperty("place_count", favs.size());
        return o;
    }

    private JsonElement favourites(JsonObject u) {
        JsonArray places = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("_favourites")) {
            JsonObject f = e.getAsJsonObject(), p = new JsonObject();
            String type = s(f, "type"), d = s(f, "destination_id"), id = s(f, "entity_id");
            p.addProperty("type", type);
            p.addProperty("destination_id", d);
            p.add("destination_name", cat.dest.get(d).get("name"));
            if (type.equals("hotel")) {
                p.addProperty("hotel_id", id);
                p.add("hotel_name", cat.find("hotels", d, "hotel_id", id).get("hotel_name"));
            } else if (type.equals("activity")) {
                p.addProperty("activity_id", id);
                p.add("activity_name", cat.find("activities", d, "activity_id", id).get("activity_name"));
            }
            places.add(p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("place_count", places.size());
        o.add("places", places);
        return o;
    }

    private JsonElement beenTo(JsonObject u, Received r) {
        JsonArray been = u.getAsJsonArray("visited_destinations");
        for (String which : new String[]{"remove", "add"})
            for (JsonElement e : items(r, which)) {
                JsonObject it = e.getAsJsonObject();
                String id = s(it, "entity_id") != null ? s(it, "entity_id") : s(it, "destination_id");
                if (!cat.dest.containsKey(id)) return err("invalid_place", "Unknown destination " + id);
                for (int i = been.size() - 1; i >= 0; i--) if (id.equals(s(been.get(i).getAsJsonObject(), "destination_id"))) been.remove(i);
                if (which.equals("add")) {
                    JsonObject v = new JsonObject();
                    v.addProperty("destination_id", id);
                    v.add("destination_name", cat.dest.get(id).get("name"));
                    v.addProperty("avoid_in_future", !"false".equalsIgnoreCase(s(it, "avoid_in_future")));
                    been.add(v);
                }
            }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Your places have been updated");
        o.add("visited_destinations", been.deepCopy());
        return o;
    }

    // ---- trips

    private List<JsonObject> mine(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : trips.values()) if (s(t, "_owner").equals(s(u, "user_id"))) l.add(t);
        return l;
    }

    private List<JsonObject> sharedWith(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : trips.values()) if (!s(t, "_owner").equals(s(u, "user_id")) && invited(t, u)) l.add(t);
        return l;
    }

    private static boolean invited(JsonObject t, JsonObject u) {
        for (JsonElement e : t.getAsJsonArray("_collaborators")) if (e.getAsString().equalsIgnoreCase(s(u, "email"))) return true;
        return false;
    }

    private static boolean allowed(JsonObject t, JsonObject u) {
        return s(t, "_owner").equals(s(u, "user_id")) || invited(t, u);
    }

    private static int mode(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private JsonElement saveTrip(JsonObject u, Received r) {
        JsonElement data = r.json().get("trip_data");
        if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
        String id = r.param("trip_id") == null ? "0" : r.param("trip_id").trim();
        boolean create = id.isEmpty() || id.equals("0");
        JsonObject t = create ? null : trips.get(id);
        if (!create && t == null) return err("not_found", "Trip " + id + " does not exist");
        if (t != null && !allowed(t, u)) return err("forbidden", "This trip is not shared with you");
        if ((create || data != null) && (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("trip")
                || data.getAsJsonObject().getAsJsonArray("trip").size() < 3))
            return err("invalid_trip", "The trip has no plan to save");
        if (create)
            for (JsonObject x : mine(u)) // a retried save (Volley re-sends on timeouts) gets the trip it made
                if (x.get("trip_data").equals(data) && System.currentTimeMillis() - x.get("last_modified").getAsLong() < 60000) {
                    t = x;
                    create = false;
                    id = s(x, "trip_id");
                }
        if (create) {
            t = new JsonObject();
            id = "t" + ++lastTrip;
            t.addProperty("trip_id", id);
            t.addProperty("_owner", s(u, "user_id"));
            t.add("_collaborators", new JsonArray());
            trips.put(id, t);
        }
        boolean changed = data != null && !data.equals(t.get("trip_data"));
        if (data != null) t.add("trip_data", data);
        t.addProperty("trip_mode", mode(r.param("trip_mode"), t.has("trip_mode") ? t.get("trip_mode").getAsInt() : 0));
        t.addProperty("trip_type", mode(r.param("trip_type"), t.has("trip_type") ? t.get("trip_type").getAsInt() : 0));
        t.addProperty("last_modified", System.currentTimeMillis());
        if (changed && !create) {
            List<String> to = new ArrayList<>();
            for (JsonElement e : t.getAsJsonArray("_collaborators")) to.add(e.getAsString());
            to.add(s(users.get(s(t, "_owner")), "email"));
            for (String mail : to)
                if (!mail.equalsIgnoreCase(s(u, "email"))) notify(mail, "change_plan_notification", 2, "<b>" + s(u, "name") + "</b> changed the trip <b>" + name(t) + "</b>", id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("trip_id", id);
        o.addProperty("url", root + "/m/trip/" + id);
        o.addProperty("message", create ? "The trip has been saved" : "The trip has been updated");
        return o;
    }

    private static String name(JsonObject t) {
        String n = s(t.getAsJsonObject("trip_data"), "trip_name");
        return n == null ? "Untitled trip" : n;
    }

    private static JsonArray plan(JsonObject t) {
        return t.getAsJsonObject("trip_data").getAsJsonArray("trip");
    }

    private static String description(JsonObject t) {
        JsonArray p = plan(t);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < p.size() - 1; i++) names.add(String.valueOf(s(p.get(i).getAsJsonObject(), "destination_name")).split(",")[0]);
        return String.join(", ", names) + " from " + s(p.get(0).getAsJsonObject(), "depart_date") + " to " + s(p.get(p.size() - 1).getAsJsonObject(), "arrival_date");
    }

    private static boolean visited(JsonObject t) {
        JsonArray p = plan(t);
        LocalDate end = Catalogue.date(s(p.get(p.size() - 1).getAsJsonObject(), "arrival_date"));
        return end != null && end.isBefore(LocalDate.now());
    }

    private JsonObject planned(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"trip_id", "trip_mode", "trip_type", "last_modified", "trip_data"}) o.add(k, t.get(k));
        o.addProperty("visited", visited(t));
        return o;
    }

    private JsonObject shared(JsonObject t) {
        JsonObject o = planned(t);
        o.addProperty("last_modified", t.get("last_modified").getAsString());
        o.addProperty("trip_name", name(t));
        o.addProperty("trip_description", description(t));
        o.add("created_by", users.get(s(t, "_owner")).get("name"));
        return o;
    }

    private JsonElement tripList(JsonObject u, boolean own, int page) {
        List<JsonObject> l = own ? mine(u) : sharedWith(u);
        l.sort(Comparator.comparingLong((JsonObject t) -> -t.get("last_modified").getAsLong()));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : l) out.add(own ? planned(t) : shared(t));
        JsonObject o = new JsonObject();
        o.addProperty(own ? "planned_trips_count" : "shared_with_me_count", out.size());
        o.add(own ? "planned" : "shared_with_me", Catalogue.page(out, page, 5));
        return o;
    }

    private JsonElement deleteTrip(JsonObject u, Received r) {
        String id = String.valueOf(r.param("trip_id"));
        JsonObject t = trips.get(id);
        if (t == null || !allowed(t, u)) return err("not_found", "Trip " + id + " does not exist");
        if (s(t, "_owner").equals(s(u, "user_id"))) trips.remove(id);
        else {
            JsonArray c = t.getAsJsonArray("_collaborators");
            for (int i = c.size() - 1; i >= 0; i--) if (c.get(i).getAsString().equalsIgnoreCase(s(u, "email"))) c.remove(i);
        }
        JsonObject o = new JsonObject();
        o.addProperty("trip_id", id);
        o.addProperty("message", "The trip has been deleted");
        return o;
    }

    private JsonElement collaborate(JsonObject u, Received r) {
        String id = String.valueOf(r.param("trip_id"));
        JsonObject t = trips.get(id);
        if (t == null || !allowed(t, u)) return err("not_found", "Trip " + id + " does not exist");
        JsonElement list = r.json().get("collaborators");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) return err("no_collaborators", "Please add at least one email address");
        JsonArray c = t.getAsJsonArray("_collaborators"), added = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            String mail = email(s(e.getAsJsonObject(), "id"));
            if (!validEmail(mail)) return err("invalid_email", "Not an email address: " + mail);
            boolean known = mail.equalsIgnoreCase(s(users.get(s(t, "_owner")), "email"));
            for (JsonElement x : c) known |= x.getAsString().equalsIgnoreCase(mail);
            if (known) continue;
            c.add(mail);
            added.add(mail);
            notify(mail, "share_plan_notification", 1, "<b>" + s(u, "name") + "</b> shared the trip <b>" + name(t) + "</b> with you", id);
            mails.add(new String[]{mail, s(u, "name") + " shared a trip with you", name(t) + ": " + description(t) + ". " + root + "/m/trip/" + id});
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "The trip has been shared with " + added.size() + (added.size() == 1 ? " person" : " people"));
        o.add("collaborators", added);
        return o;
    }

    private void notify(String mail, String setting, int type, String message, String tripId) {
        JsonObject to = byEmail(mail);
        if (to != null && !to.get(setting).getAsBoolean()) return;
        JsonObject n = new JsonObject(), data = new JsonObject();
        n.addProperty("notification_id", ++lastNote);
        n.addProperty("notification_timestamp", System.currentTimeMillis() / 1000);
        n.addProperty("notification_message", message);
        n.addProperty("notification_type", type);
        n.addProperty("notification_action", "N");
        data.addProperty("trip_id", tripId);
        data.addProperty("url", root + "/m/trip/" + tripId);
        n.add("data", data);
        n.addProperty("_to", mail);
        notes.add(n);
    }
}
