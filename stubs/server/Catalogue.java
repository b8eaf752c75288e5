// Stand-in for the app's backend and Google Places: the catalogue read from data.json
// (destinations, hotels, activities, restaurants, routes, weather, photos, nearby places), its
// list, search and trip-planning answers, and the Google Places answers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import server.StandInServer.Received;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.ToDoubleFunction;

final class Catalogue {
    static final String[] THEMES = {"adventure", "culture", "family", "friends", "hideaway", "lifestyle", "nature", "romantic", "spiritual", "wildlife"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** One direction of a route; times in minutes from midnight of the departure day. */
    static final class Route {
        String id, from, to;
        int operatesOn = 127;
        final List<JsonArray> legs = new ArrayList<>();
        final List<String> via = new ArrayList<>();
        int[] start, end;

        void time() {
            start = new int[legs.size()];
            end = new int[legs.size()];
            for (int k = 0; k < legs.size(); k++) {
                JsonArray l = legs.get(k);
                int dep = minutes(l.get(3).getAsString());
                int dur = l.get(5).getAsInt() * 1440 + minutes(l.get(4).getAsString()) - dep;
                int s = k == 0 ? dep : end[k - 1] / 1440 * 1440 + dep;
                if (k > 0 && s < end[k - 1]) s += 1440;
                start[k] = s;
                end[k] = s + dur;
            }
        }

        int cost() {
            int c = 0;
            for (JsonArray l : legs) c += l.get(7).getAsInt();
            return c;
        }

        int days() {
            return end[end.length - 1] / 1440;
        }

        int duration() {
            return end[end.length - 1] - start[0];
        }

        double score() {
            double s = 10 - duration() / 240.0 - cost() / 1500.0 - (legs.size() - 1) * 0.5;
            return Math.round(Math.max(1, Math.min(10, s)) * 10) / 10.0;
        }

        String modes() {
            StringBuilder b = new StringBuilder();
            for (JsonArray l : legs) if (b.indexOf(l.get(0).getAsString()) < 0) b.append(l.get(0).getAsString());
            return b.toString();
        }
    }

    final JsonObject data;
    final String root;
    final Map<String, JsonObject> dest = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();

    Catalogue(String root) {
        this.root = root;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : data.getAsJsonArray("destinations")) dest.put(s(e.getAsJsonObject(), "destination_id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("routes")) {
            JsonObject o = e.getAsJsonObject();
            for (int back = 0; back < 2; back++) {
                Route r = new Route();
                r.id = s(o, "route_id") + (back == 1 ? "-back" : "");
                for (JsonElement v : o.getAsJsonArray("via")) r.via.add(v.getAsString());
                for (JsonElement l : o.getAsJsonArray("legs")) r.legs.add(l.getAsJsonArray());
                if (back == 1) {
                    java.util.Collections.reverse(r.via);
                    java.util.Collections.reverse(r.legs);
                }
                if (o.has("operates_on")) r.operatesOn = o.get("operates_on").getAsInt();
                r.from = r.via.get(0);
                r.to = r.via.get(r.via.size() - 1);
                r.time();
                routes.add(r);
            }
        }
    }

    String placesKey() {
        return s(data, "places_key");
    }

    String message(String key) {
        return s(data.getAsJsonObject("messages"), key);
    }

    // ---- small helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    static String hhmm(int min) {
        return String.format(Locale.US, "%02d:%02d", min / 60, min % 60);
    }

    static JsonObject err(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("message", message);
        return o;
    }

    static int num(Received r, String name, int def) {
        try {
            String v = r.param(name);
            return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Double dbl(Received r, String name) {
        try {
            String v = r.param(name);
            return v == null || v.trim().isEmpty() ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> split(String v, String sep) {
        List<String> l = new ArrayList<>();
        if (v != null) for (String p : v.split(sep)) if (!p.trim().isEmpty()) l.add(p.trim());
        return l;
    }

    /** dd-MM-yyyy, or d-M-yyyy as explore's "getting here" sends it; null when unreadable. */
    static LocalDate date(String v) {
        if (v == null) return null;
        try {
            return LocalDate.parse(v.trim(), DateTimeFormatter.ofPattern("d-M-yyyy"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static boolean inSeason(int m, int from, int to) {
        return from <= to ? m >= from && m <= to : m >= from || m <= to;
    }

    static <T> JsonArray page(List<T> all, int page, int size) {
        JsonArray a = new JsonArray();
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        for (int i = from; i < Math.min(all.size(), from + size); i++) a.add((JsonElement) all.get(i));
        return a;
    }

    static boolean has(String text, String q) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }

    String img(String id) {
        return root + "/img/" + id + ".png";
    }

    String thumb(String id) {
        return img(id) + "?w=24&h=16";
    }

    List<JsonObject> list(String section, String destId) {
        List<JsonObject> l = new ArrayList<>();
        JsonObject byDest = data.getAsJsonObject(section);
        for (String id : destId == null ? byDest.keySet() : Set.of(destId))
            if (byDest.has(id)) for (JsonElement e : byDest.getAsJsonArray(id)) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject find(String section, String destId, String key, String id) {
        for (JsonObject o : list(section, destId)) if (id.equalsIgnoreCase(s(o, key))) return o;
        return null;
    }

    String destOf(String section, String key, String id) {
        for (String d : dest.keySet()) if (find(section, d, key, id) != null) return d;
        return null;
    }

    List<JsonArray> photos(String destId, String activityId) {
        List<JsonArray> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("photos")) {
            JsonArray p = e.getAsJsonArray();
            if (p.get(1).getAsString().equals(destId) && (activityId == null || p.get(2).getAsString().equals(activityId))) l.add(p);
        }
        return l;
    }

    JsonObject photo(JsonArray p) {
        JsonObject o = new JsonObject();
        String id = p.get(0).getAsString();
        o.addProperty("photo_id", id);
        o.addProperty("api_name", "tripigator");
        o.addProperty("image_url", img(id));
        o.addProperty("thumbnail_image_url", thumb(id));
        o.addProperty("user_id", p.get(3).getAsString());
        o.addProperty("user_profile_url", img("user-" + p.get(3).getAsString().replace(' ', '-')));
        o.addProperty("width", p.get(4).getAsString());
        o.addProperty("height", p.get(5).getAsString());
        o.addProperty("destination_id", p.get(1).getAsString());
        return o;
    }

    static JsonObject ratings(JsonObject themes) {
        JsonObject o = new JsonObject();
        for (String t : THEMES) {
            JsonArray a = new JsonArray();
            if (themes.has(t)) a.add(themes.get(t));
            o.add(t, a);
        }
        return o;
    }

    /** How well a rating object fits the themes asked for (0-10); the fallback with none asked. */
    static double fit(JsonObject themes, List<String> asked, double fallback) {
        if (asked.isEmpty()) return fallback;
        double sum = 0;
        for (String t : asked) sum += d(themes, t);
        return sum / asked.size();
    }

    // ---- entities as the app's models read them

    JsonObject destination(JsonObject d, Double lat, Double lng) {
        JsonObject o = d.deepCopy();
        String id = s(d, "destination_id");
        o.remove("rating");
        o.add("destination_rating", ratings(d.getAsJsonObject("rating")));
        List<JsonArray> ph = photos(id, "");
        if (ph.isEmpty()) ph = photos(id, null);
        String pic = ph.isEmpty() ? id : ph.get(0).get(0).getAsString();
        o.addProperty("image_url", img(pic));
        o.addProperty("thumbnail_image_url", thumb(pic));
        if (!ph.isEmpty()) o.add("display_pic", photo(ph.get(0)));
        JsonArray a = new JsonArray();
        for (JsonArray p : ph.subList(0, Math.min(5, ph.size()))) a.add(photo(p));
        o.add("photos", a);
        o.addProperty("photo_count", photos(id, null).size());
        o.addProperty("restuarant_count", list("restaurants", id).size());
        o.addProperty("activity_count", list("activities", id).size());
        o.addProperty("hotel_count", list("hotels", id).size());
        if (lat != null && lng != null) o.addProperty("distance", Math.round(km(lat, lng, d(d, "latitude"), d(d, "longitude"))));
        return o;
    }

    JsonObject activity(JsonObject a, String destId) {
        JsonObject o = a.deepCopy();
        String id = s(a, "activity_id");
        o.remove("themes");
        o.remove("check_ins");
        JsonObject r = ratings(a.getAsJsonObject("themes"));
        for (String t : THEMES) o.add(t, r.get(t));
        JsonObject fs = new JsonObject();
        fs.add("check_ins", a.get("check_ins"));
        JsonObject api = new JsonObject();
        api.add("foursquare", fs);
        o.add("api_params", api);
        List<JsonArray> ph = photos(destId, id);
        String pic = ph.isEmpty() ? id : ph.get(0).get(0).getAsString();
        o.addProperty("image_url", img(pic));
        o.addProperty("thumbnail_image_url", thumb(pic));
        o.addProperty("photo_count", ph.size());
        o.addProperty("destination_id", destId);
        o.addProperty("destination_name", s(dest.get(destId), "name"));
        return o;
    }

    JsonObject restaurant(JsonObject x, String destId) {
        JsonObject o = x.deepCopy();
        o.addProperty("image_url", img(s(x, "restaurant_id")));
        o.addProperty("destination_id", destId);
        return o;
    }

    /** Rooms for the party in one room type: [single rooms, double rooms]. */
    static int[] rooms(JsonObject room, int persons) {
        return d(room, "max_occupants") <= 1 ? new int[]{persons, 0} : new int[]{persons % 2, persons / 2};
    }

    static int nightly(JsonObject room, int persons) {
        int[] n = rooms(room, persons);
        JsonObject p = room.getAsJsonObject("price");
        return (int) Math.round(n[0] * d(p, "single") + n[1] * d(p, "double"));
    }

    /** A hotel priced for a stay: nights from checkin, persons, checkin month 1-12 (0 = any). */
    JsonObject hotel(JsonObject h, String destId, int nights, int persons, int month) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"hotel_id", "hotel_name", "star_rating", "latitude", "longitude", "address", "hotel_facilities", "hotel_other_facilities"})
            o.add(k, h.get(k));
        String id = s(h, "hotel_id");
        o.addProperty("star_rating_text", s(h, "star_rating") + " Star");
        o.addProperty("display_pic", img(id));
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= 3; i++) pics.add(img(id + "-" + i));
        o.add("photos", pics);
        JsonArray rooms = new JsonArray();
        int best = -1, bestCost = Integer.MAX_VALUE;
        for (JsonElement e : h.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            int[] n = rooms(room, persons);
            JsonObject r = new JsonObject();
            r.add("room_type", room.get("room_type"));
            r.addProperty("room_cost", nightly(room, persons) * nights);
            r.addProperty("single_rooms", n[0]);
            r.addProperty("double_rooms", n[1]);
            r.add("max_occupants", room.get("max_occupants"));
            r.add("room_facilities", room.get("room_facilities"));
            r.add("price", room.get("price"));
            r.addProperty("selected", false);
            if (nightly(room, persons) * nights < bestCost) {
                bestCost = nightly(room, persons) * nights;
                best = rooms.size();
            }
            rooms.add(r);
        }
        if (best >= 0) rooms.get(best).getAsJsonObject().addProperty("selected", true);
        o.add("rooms", rooms);
        o.addProperty("price", bestCost);
        o.addProperty("regular_price", (double) Math.round(bestCost * 1.25));
        o.addProperty("price_label", nights + (nights == 1 ? " night" : " nights"));
        o.addProperty("source", "tripigator");
        JsonObject rv = h.getAsJsonObject("review");
        o.addProperty("hotel_score", d(rv, "score") / 10);
        boolean open = true;
        if (h.has("closed_months")) for (JsonElement m : h.getAsJsonArray("closed_months")) open &= m.getAsInt() != month;
        o.addProperty("is_available", open);
        JsonObject api = new JsonObject();
        api.add("trust_you", trustYou(rv, (int) d(h, "star_rating")));
        o.add("api_params", api);
        o.addProperty("destination_id", destId);
        o.addProperty("destination_name", s(dest.get(destId), "name"));
        return o;
    }

    static JsonArray texts(JsonObject rv, String key) {
        JsonArray a = new JsonArray();
        if (rv.has(key)) for (JsonElement e : rv.getAsJsonArray(key)) {
            JsonObject t = new JsonObject();
            t.add("short_text", e);
            a.add(t);
        }
        return a;
    }

    static JsonObject trustYou(JsonObject rv, int stars) {
        int score = (int) d(rv, "score");
        JsonObject sum = new JsonObject();
        sum.addProperty("score", score);
        sum.addProperty("score_description", rv.has("desc") ? s(rv, "desc") : score >= 90 ? "Excellent" : score >= 80 ? "Very good" : score >= 70 ? "Good" : "Fair");
        sum.add("reviews_count", rv.get("count"));
        JsonArray tags = new JsonArray(), cats = new JsonArray();
        for (JsonElement e : rv.getAsJsonArray("cats")) {
            JsonArray c = e.getAsJsonArray();
            JsonObject o = new JsonObject();
            o.add("category_name", c.get(0));
            o.add("sentiment", c.get(1));
            o.add("score", c.get(2));
            o.addProperty("relevance", c.get(2).getAsDouble() / 100);
            o.add("short_text", c.get(3));
            o.addProperty("text", c.get(3).getAsString() + ".");
            JsonArray subs = new JsonArray();
            for (JsonElement se : c.get(4).getAsJsonArray()) {
                JsonObject sub = new JsonObject();
                sub.add("score", se.getAsJsonArray().get(0));
                sub.add("short_text", se.getAsJsonArray().get(1));
                subs.add(sub);
            }
            o.add("sub_categories", subs);
            cats.add(o);
            tags.add(c.get(0));
        }
        sum.add("categories", rv.has("tags") ? rv.get("tags") : tags);
        JsonObject t = new JsonObject();
        t.add("summary", sum);
        t.add("categories", cats);
        t.add("men_category", texts(rv, "men"));
        t.add("women_category", texts(rv, "women"));
        t.add("good_to_know", texts(rv, "good"));
        JsonArray type = texts(rv, "type");
        if (type.isEmpty()) {
            JsonObject x = new JsonObject();
            x.addProperty("short_text", stars >= 5 ? "Luxury hotel" : stars >= 3 ? "Mid-range hotel" : "Budget hotel");
            type.add(x);
        }
        t.add("hotel_type", type);
        return t;
    }

    JsonObject routeInfo(Route r, int travellers) {
        JsonObject o = new JsonObject();
        o.addProperty("route_id", r.id);
        o.addProperty("route_score", r.score());
        o.addProperty("travel_cost", r.cost() * travellers);
        o.addProperty("duration", hhmm(r.duration()));
        int km = 0;
        JsonArray legs = new JsonArray(), waits = new JsonArray();
        for (int k = 0; k < r.legs.size(); k++) {
            JsonArray l = r.legs.get(k);
            JsonObject a = dest.get(r.via.get(k)), b = dest.get(r.via.get(k + 1));
            JsonObject leg = new JsonObject();
            leg.addProperty("source_id", r.via.get(k));
            leg.add("source_name", a.get("name"));
            leg.add("source_code", a.get("destination_code"));
            leg.addProperty("destination_id", r.via.get(k + 1));
            leg.add("destination_name", b.get("name"));
            leg.add("destination_code", b.get("destination_code"));
            leg.add("transport_type", l.get(0));
            leg.add("transport_id", l.get(1));
            leg.add("transport_service", l.get(2));
            leg.addProperty("depart_time", hhmm(r.start[k] % 1440));
            leg.addProperty("arrival_time", hhmm(r.end[k] % 1440));
            leg.addProperty("arrive_day", r.end[k] / 1440);
            leg.addProperty("duration", hhmm(r.end[k] - r.start[k]));
            leg.add("distance", l.get(6));
            leg.addProperty("cost", String.valueOf(l.get(7).getAsInt() * travellers));
            legs.add(leg);
            km += l.get(6).getAsInt();
            if (k > 0) waits.add(hhmm(r.start[k] - r.end[k - 1]));
        }
        o.addProperty("distance", km);
        o.addProperty("transit_count", r.legs.size() - 1);
        o.addProperty("operates_on", r.operatesOn);
        o.add("waiting_time", waits);
        String m = r.modes();
        o.addProperty("bus", m.contains("B"));
        o.addProperty("train", m.contains("T"));
        o.addProperty("flight", m.contains("A"));
        o.addProperty("cab", m.contains("C"));
        o.addProperty("ferry", m.contains("F"));
        o.add("route", legs);
        return o;
    }

    List<Route> routes(String from, String to, LocalDate day) {
        List<Route> l = new ArrayList<>();
        int bit = day == null ? -1 : day.getDayOfWeek().getValue() % 7;
        for (Route r : routes)
            if (r.from.equals(from) && r.to.equals(to) && (bit < 0 || (r.operatesOn >> bit & 1) == 1)) l.add(r);
        return l;
    }

    // ---- endpoints

    JsonElement handle(String[] seg, Received r) {
        String a = seg.length > 1 ? seg[1] : "", b = seg.length > 2 ? seg[2] : null;
        switch (seg[0]) {
            case "v2": return "trips".equals(a) ? plans(r) : null;
            case "route": return routeList(r);
            case "destination": {
                JsonObject d = dest.get(a);
                return d == null ? err("not_found", "No destination " + a) : destination(d, null, null);
            }
            case "weather": return weather(a, r);
            case "autocomplete": return autocomplete(r);
            case "photos": return photoList(a, b, r);
            case "bulk": return "photos".equals(a) ? bulkPhotos(r) : null;
            case "nearby": return explore(new ArrayList<>(dest.values()), r, true);
            case "region": return region(a, r);
            case "activity": return b == null ? activities(a, r) : activityDetail(a, b);
            case "restaurant": return b == null ? restaurants(a, r) : restaurantDetail(a, b);
            case "hotel": return hotels(a, b, r);
            case "search": return search(r);
            default: return null;
        }
    }

    JsonElement weather(String id, Received r) {
        JsonObject d = dest.get(id);
        if (d == null) return err("not_found", "No destination " + id);
        int month = num(r, "month", LocalDate.now().getMonthValue());
        if (month < 1 || month > 12) return err("invalid_month", "Month must be 1 to 12");
        JsonArray w = data.getAsJsonObject("weather").getAsJsonArray(id).get(month - 1).getAsJsonArray();
        String[] conds = w.get(3).getAsString().split("\\|");
        JsonObject o = new JsonObject();
        o.addProperty("month", String.valueOf(month));
        o.addProperty("destination_id", id);
        o.add("display_temp", w.get(0));
        o.add("rainfall_index", w.get(1));
        o.add("thermal_stress", w.get(2));
        JsonArray days = new JsonArray();
        int n = YearMonth.of(LocalDate.now().getYear(), month).lengthOfMonth();
        for (int day = 1; day <= n; day++) {
            JsonObject x = new JsonObject();
            x.addProperty("day_of_month", day);
            x.addProperty("condition", conds[Math.floorMod(day * 7 + id.length() * 3 + day / 3, conds.length)]);
            days.add(x);
        }
        o.add("weather", days);
        return o;
    }

    Map<String, List<JsonObject>> regions() {
        Map<String, List<JsonObject>> m = new LinkedHashMap<>();
        for (JsonObject d : dest.values()) m.computeIfAbsent(s(d, "region"), k -> new ArrayList<>()).add(d);
        return m;
    }

    JsonElement autocomplete(Received r) {
        String q = String.valueOf(r.param("lookup") == null ? "" : r.param("lookup")).trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        if ("region".equalsIgnoreCase(r.param("type"))) {
            for (Map.Entry<String, List<JsonObject>> e : regions().entrySet()) {
                if (!has(e.getKey(), q)) continue;
                double lat = 0, lng = 0;
                for (JsonObject d : e.getValue()) {
                    lat += d(d, "latitude") / e.getValue().size();
                    lng += d(d, "longitude") / e.getValue().size();
                }
                out.add(place(e.getKey(), e.getKey(), lat, lng, "region"));
            }
        }
        for (JsonObject d : dest.values())
            if (has(s(d, "name"), q)) out.add(place(s(d, "destination_id"), s(d, "name"), d(d, "latitude"), d(d, "longitude"), "destination"));
        out.sort(Comparator.comparing((JsonObject o) -> !s(o, "destination_name").toLowerCase(Locale.ROOT).startsWith(q)));
        JsonArray a = new JsonArray();
        out.forEach(a::add);
        return a;
    }

    static JsonObject place(String id, String name, double lat, double lng, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("destination_id", id);
        o.addProperty("destination_name", name);
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        o.addProperty("type", type);
        return o;
    }

    JsonObject photoPage(List<JsonArray> ph, Received r, String destId, String activityName) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonArray p : ph) l.add(photo(p));
        JsonObject o = new JsonObject();
        o.addProperty("photo_count", l.size());
        o.add("photos", page(l, num(r, "page", 1), 10));
        o.addProperty("destination_id", destId);
        o.addProperty("activity_name", activityName);
        return o;
    }

    JsonElement photoList(String destId, String activityName, Received r) {
        if (!dest.containsKey(destId)) return err("not_found", "No destination " + destId);
        if (activityName == null) return photoPage(photos(destId, null), r, destId, null);
        JsonObject a = find("activities", destId, "activity_name", activityName);
        if (a == null) return err("not_found", "No activity " + activityName + " in " + destId);
        return photoPage(photos(destId, s(a, "activity_id")), r, destId, activityName);
    }

    JsonElement bulkPhotos(Received r) {
        Set<JsonArray> ph = new LinkedHashSet<>();
        Set<String> dests = new LinkedHashSet<>();
        for (String item : split(r.param("ids"), "\\|")) {
            int u = item.indexOf('_');
            String d = u < 0 ? item : item.substring(0, u);
            JsonObject a = u < 0 ? null : find("activities", d, "activity_name", item.substring(u + 1));
            if (a != null) ph.addAll(photos(d, s(a, "activity_id")));
            if (dest.containsKey(d)) dests.add(d);
        }
        for (String d : dests) ph.addAll(photos(d, ""));
        return photoPage(new ArrayList<>(ph), r, null, null);
    }

    /** nearby (by distance from the coordinates or the destination sent) and region lists. */
    JsonElement explore(List<JsonObject> ds, Received r, boolean byDistance) {
        Double lat = dbl(r, "latitude"), lng = dbl(r, "longitude");
        JsonObject here = dest.get(r.param("destination"));
        if ((lat == null || lng == null) && here != null) {
            lat = d(here, "latitude");
            lng = d(here, "longitude");
        }
        final Double la = lat, ln = lng;
        if (byDistance && la != null && ln != null) ds.sort(Comparator.comparingDouble(d -> km(la, ln, d(d, "latitude"), d(d, "longitude"))));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : ds) l.add(destination(d, la, ln));
        JsonObject o = new JsonObject();
        o.addProperty("destination_count", l.size());
        o.add("destinations", page(l, num(r, "page", 1), 10));
        return o;
    }

    JsonElement region(String key, Received r) {
        Map<String, List<JsonObject>> regions = regions();
        List<JsonObject> ds = new ArrayList<>();
        if (key.isEmpty() || key.equalsIgnoreCase("all")) ds.addAll(dest.values());
        else for (String part : key.split("_"))
            for (Map.Entry<String, List<JsonObject>> e : regions.entrySet()) {
                if (e.getKey().equalsIgnoreCase(part.trim())) ds.addAll(e.getValue());
                for (JsonObject d : e.getValue()) if (s(d, "destination_id").equalsIgnoreCase(part.trim()) && !ds.contains(d)) ds.add(d);
            }
        List<Integer> months = new ArrayList<>();
        for (String m : split(r.param("month"), "\\|")) months.add(Integer.parseInt(m));
        List<String> themes = new ArrayList<>();
        String partner = r.param("partner");
        if (partner != null) themes.add(Map.of("alone", "hideaway", "spouse", "romantic", "family", "family", "friends", "friends").getOrDefault(partner.toLowerCase(Locale.ROOT), partner));
        for (String c : split(r.param("category"), "\\|"))
            for (String t : THEMES) if (c.toLowerCase(Locale.ROOT).replace(" ", "").contains(t) && !themes.contains(t)) themes.add(t);
        ds.removeIf(d -> {
            boolean season = months.isEmpty();
            for (int m : months)
                season |= inSeason(m, (int) d(d, "best_season_start"), (int) d(d, "best_season_end"))
                        || inSeason(m, (int) d(d, "moderate_season_start"), (int) d(d, "moderate_season_end"));
            double best = themes.isEmpty() ? 10 : 0;
            for (String t : themes) best = Math.max(best, d(d.getAsJsonObject("rating"), t));
            return !season || best < 6;
        });
        ds.sort(Comparator.comparingDouble((JsonObject d) -> -(fit(d.getAsJsonObject("rating"), themes, 0) + d(d, "destination_score"))));
        return explore(ds, r, false);
    }

    JsonElement activities(String destId, Received r) {
        JsonObject d = dest.get(destId);
        if (d == null) return err("not_found", "No destination " + destId);
        int month = num(r, "month", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : list("activities", destId))
            if (month == 0 || inSeason(month, (int) d(a, "available_month_start"), (int) d(a, "available_month_end"))) l.add(a);
        sortBy(l, r, a -> -d(a, "check_ins"), a -> -(d(a, "check_ins") / 10000 + fit(a.getAsJsonObject("themes"), List.of(THEMES), 0)), d);
        JsonArray a = new JsonArray();
        for (JsonObject x : l) a.add(activity(x, destId));
        JsonObject o = new JsonObject();
        o.addProperty("destination_id", destId);
        o.add("destination_name", d.get("name"));
        o.addProperty("activity_count", a.size());
        o.add("activities", a);
        return o;
    }

    /** Sorts by sort_by: distance (from the coordinates sent, else the centre), popularity, relevance. */
    static void sortBy(List<JsonObject> l, Received r, ToDoubleFunction<JsonObject> popularity, ToDoubleFunction<JsonObject> relevance, JsonObject centre) {
        String by = String.valueOf(r.param("sort_by")).toLowerCase(Locale.ROOT);
        Double lat = dbl(r, "latitude"), lng = dbl(r, "longitude");
        double la = lat != null && lng != null ? lat : d(centre, "latitude"), ln = lat != null && lng != null ? lng : d(centre, "longitude");
        if (by.equals("distance")) l.sort(Comparator.comparingDouble(x -> km(la, ln, d(x, "latitude"), d(x, "longitude"))));
        else if (by.equals("popularity")) l.sort(Comparator.comparingDouble(popularity));
        else if (by.equals("price")) l.sort(Comparator.comparingDouble(x -> d(x, "price")));
        else l.sort(Comparator.comparingDouble(relevance));
    }

    JsonElement activityDetail(String destId, String id) {
        JsonObject a = find("activities", destId, "activity_id", id);
        return a == null ? err("not_found", "No activity " + id + " in " + destId) : activity(a, destId);
    }

    JsonElement restaurants(String destId, Received r) {
        if (!dest.containsKey(destId)) return err("not_found", "No destination " + destId);
        List<JsonObject> l = list("restaurants", destId);
        if (r.param("sort_by") == null) l.sort(Comparator.comparingDouble(x -> -d(x, "checkins_count")));
        else sortBy(l, r, x -> -d(x, "checkins_count"), x -> -d(x, "checkins_count"), dest.get(destId));
        JsonArray a = new JsonArray();
        for (JsonObject x : l) a.add(restaurant(x, destId));
        JsonObject o = new JsonObject();
        o.addProperty("destination_id", destId);
        o.addProperty("restaurant_count", a.size());
        o.add("restaurants", a);
        return o;
    }

    JsonElement restaurantDetail(String destId, String id) {
        JsonObject x = find("restaurants", destId, "restaurant_id", id);
        return x == null ? err("not_found", "No restaurant " + id + " in " + destId) : restaurant(x, destId);
    }

    JsonElement hotels(String destId, String hotelId, Received r) {
        JsonObject d = dest.get(destId);
        if (d == null) return err("not_found", "No destination " + destId);
        LocalDate in = date(r.param("checkin")), out = date(r.param("checkout"));
        if (r.param("checkin") != null && !r.param("checkin").isEmpty() && in == null) return err("invalid_date", "Check-in date must be dd-MM-yyyy");
        if (r.param("checkout") != null && !r.param("checkout").isEmpty() && out == null) return err("invalid_date", "Check-out date must be dd-MM-yyyy");
        if (in != null && out != null && !out.isAfter(in)) return err("invalid_date", "Check-out must be after check-in");
        int nights = in != null && out != null ? (int) ChronoUnit.DAYS.between(in, out) : 1;
        int persons = Math.max(1, num(r, "adults", num(r, "adult", 2)) + num(r, "children", 0));
        int month = in == null ? 0 : in.getMonthValue();
        if (hotelId != null) {
            JsonObject h = find("hotels", destId, "hotel_id", hotelId);
            return h == null ? err("not_found", "No hotel " + hotelId + " in " + destId) : hotel(h, destId, nights, persons, month);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject h : list("hotels", destId)) all.add(hotel(h, destId, nights, persons, month));
        int min = Integer.MAX_VALUE, max = 0;
        for (JsonObject h : all) {
            min = Math.min(min, (int) d(h, "price"));
            max = Math.max(max, (int) d(h, "price"));
        }
        List<String> amenities = split(r.param("filter"), "[,|]");
        Set<Integer> stars = new TreeSet<>();
        for (String s : split(r.param("star_rating"), "[,|]")) {
            String u = s.toUpperCase(Locale.ROOT);
            if (u.contains("1_2") || u.equals("1") || u.equals("2")) stars.addAll(List.of(1, 2));
            else for (char c : u.toCharArray()) if (Character.isDigit(c)) stars.add(c - '0');
        }
        Double lo = dbl(r, "min_price"), hi = dbl(r, "max_price");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : all) {
            boolean ok = (lo == null || d(h, "price") >= lo) && (hi == null || d(h, "price") <= hi)
                    && (stars.isEmpty() || stars.contains((int) d(h, "star_rating")));
            for (String a : amenities) ok &= h.getAsJsonArray("hotel_facilities").toString().toLowerCase(Locale.ROOT).contains("\"" + a.toLowerCase(Locale.ROOT) + "\"");
            if (ok) l.add(h);
        }
        sortBy(l, r, h -> -d(h, "hotel_score"), h -> -d(h, "hotel_score"), d);
        JsonObject o = new JsonObject();
        o.addProperty("hotel_count", l.size());
        o.add("hotels", page(l, num(r, "page", 1), 10));
        o.addProperty("min_range", all.isEmpty() ? 0 : min);
        o.addProperty("max_range", max);
        o.addProperty("destination_id", destId);
        o.add("destination_name", d.get("name"));
        o.addProperty("check_in", in == null ? null : in.format(DAY));
        o.addProperty("check_out", out == null ? null : out.format(DAY));
        o.addProperty("stay_days", nights);
        return o;
    }

    JsonElement routeList(Received r) {
        String from = r.param("source"), to = r.param("destination");
        if (!dest.containsKey(from) || !dest.containsKey(to)) return err("not_found", "Unknown source or destination");
        LocalDate day = date(r.param("depart_date"));
        if (r.param("depart_date") != null && day == null) return err("invalid_date", "Departure date must be dd-MM-yyyy");
        int travellers = Math.max(1, num(r, "adults", 1) + num(r, "children", 0));
        int lo = r.param("depart_time_start") == null ? 0 : minutes(r.param("depart_time_start"));
        int hi = r.param("depart_time_end") == null ? 1440 : minutes(r.param("depart_time_end"));
        int hops = num(r, "hops", -1);
        List<String> modes = split(r.param("transport_mode"), ",");
        List<Route> l = new ArrayList<>();
        for (Route x : routes(from, to, day)) {
            boolean ok = x.start[0] >= lo && x.start[0] <= hi && (hops < 0 || x.legs.size() - 1 <= hops);
            for (char m : x.modes().toCharArray()) ok &= modes.isEmpty() || modes.contains(String.valueOf(m).toLowerCase(Locale.ROOT));
            if (ok) l.add(x);
        }
        String by = String.valueOf(r.param("sort_by"));
        l.sort(by.equals("duration") ? Comparator.comparingInt(Route::duration) : by.equals("price") ? Comparator.comparingInt(Route::cost) : Comparator.comparingDouble(x -> -x.score()));
        List<JsonObject> infos = new ArrayList<>();
        for (Route x : l) infos.add(routeInfo(x, travellers));
        JsonObject o = new JsonObject();
        o.addProperty("route_count", infos.size());
        o.add("routes", page(infos, num(r, "page", 1), 10));
        return o;
    }

    JsonElement search(Received r) {
        String q = String.valueOf(r.param("lookup") == null ? "" : r.param("lookup")).trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        if (q.isEmpty()) return out;
        List<JsonObject> items = new ArrayList<>();
        int to = q.indexOf(" to ");
        if (to > 0) {
            JsonObject a = named(q.substring(0, to)), b = named(q.substring(to + 4));
            if (a != null && b != null && a != b) {
                StringBuilder modes = new StringBuilder();
                for (Route x : routes(s(a, "destination_id"), s(b, "destination_id"), null))
                    for (char m : x.modes().toLowerCase(Locale.ROOT).toCharArray()) if (modes.indexOf(String.valueOf(m)) < 0) modes.append(modes.length() > 0 ? "," : "").append(m);
                JsonObject o = item("route", short_(a) + " to " + short_(b), null, s(b, "destination_id"), null);
                o.addProperty("source_id", s(a, "destination_id"));
                o.addProperty("src_display", short_(a));
                o.addProperty("dest_display", short_(b));
                o.addProperty("transport", modes.toString());
                items.add(o);
            }
        }
        for (JsonObject d : dest.values()) {
            String id = s(d, "destination_id"), name = short_(d).toLowerCase(Locale.ROOT);
            if (!q.contains(name) && !name.contains(q) && to < 0) continue;
            if (q.contains(name) && q.contains("hotel")) items.add(item("hotels", "Hotels in " + short_(d), null, id, id));
            if (q.contains(name) && (q.contains("restaurant") || q.contains("eat") || q.contains("food"))) items.add(item("restaurants", "Restaurants in " + short_(d), null, id, id));
            if (q.contains(name) && (q.contains("activit") || q.contains("things to do") || q.contains("sightseeing"))) items.add(item("activities", "Things to do in " + short_(d), null, id, id));
            if (has(s(d, "name"), q) || q.equals(name)) items.add(item("destination", s(d, "name"), s(d, "state") + ", " + s(d, "region"), id, id));
        }
        for (String reg : regions().keySet()) if (has(reg, q)) items.add(item("region", reg, null, null, reg));
        String[][] kinds = {{"hotels", "hotel", "hotel_name", "hotel_id", "address"}, {"activities", "activity", "activity_name", "activity_id", "activity_type"},
                {"restaurants", "restaurant", "restaurant_name", "restaurant_id", "address"}};
        for (String[] k : kinds)
            for (String d : dest.keySet())
                for (JsonObject x : list(k[0], d))
                    if (has(s(x, k[2]), q)) {
                        JsonObject o = item(k[1], s(x, k[2]), s(x, k[4]), d, s(x, k[3]));
                        o.add("latitude", x.get("latitude"));
                        o.add("longitude", x.get("longitude"));
                        items.add(o);
                    }
        Double lat = dbl(r, "latitude"), lng = dbl(r, "longitude");
        String here = r.param("destination");
        items.sort(Comparator.comparingInt((JsonObject o) -> here != null && here.equals(s(o, "destination_id")) ? 0 : 1)
                .thenComparingDouble(o -> lat == null || lng == null || !o.has("latitude") ? 0 : km(lat, lng, d(o, "latitude"), d(o, "longitude"))));
        for (JsonObject o : items.subList(0, Math.min(25, items.size()))) out.add(o);
        return out;
    }

    static String short_(JsonObject d) {
        return s(d, "name").split(",")[0];
    }

    JsonObject named(String text) {
        for (JsonObject d : dest.values()) if (short_(d).equalsIgnoreCase(text.trim()) || s(d, "destination_id").equalsIgnoreCase(text.trim())) return d;
        return null;
    }

    static JsonObject item(String type, String title, String address, String destId, String entityId) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("title", title);
        o.addProperty("address", address);
        o.addProperty("destination_id", destId);
        o.addProperty("entity_id", entityId);
        return o;
    }

    /** The destination nearest to the coordinates, within 150 km, or null. */
    JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double min = 150;
        for (JsonObject d : dest.values()) {
            double k = km(lat, lng, d(d, "latitude"), d(d, "longitude"));
            if (k < min) {
                min = k;
                best = d;
            }
        }
        return best;
    }

    // ---- trip planning (v2/trips)

    JsonElement plans(Received r) {
        JsonObject start = dest.get(r.param("start-point"));
        if (start == null) return err("invalid_start", "Please choose a known starting point");
        LocalDate from = date(r.param("start-date")), to = date(r.param("end-date"));
        if (from == null || to == null || to.isBefore(from)) return err("invalid_date", "Please choose valid travel dates");
        int nights = (int) ChronoUnit.DAYS.between(from, to);
        if (nights < 1) return err("invalid_date", "A trip needs at least one night");
        int adults = num(r, "adults", 1), children = num(r, "children", 0);
        if (adults < 1) return err("invalid_travellers", "At least one adult must travel");
        int energy = Math.max(1, Math.min(3, num(r, "energy-level", 2))), type = num(r, "trip-type", 0);
        List<String> themes = new ArrayList<>();
        for (String t : split(r.param("theme"), "\\|")) if (Arrays.asList(THEMES).contains(t.toLowerCase(Locale.ROOT))) themes.add(t.toLowerCase(Locale.ROOT));
        List<String> avoid = split(r.param("avoid-places"), "\\|");
        String startId = s(start, "destination_id");
        List<String> must = new ArrayList<>();
        Set<String> pool = new LinkedHashSet<>();
        Map<String, List<JsonObject>> regions = regions();
        for (String p : split(r.param("places"), "\\|")) {
            if (p.equals(startId)) return err("invalid_places", "The starting point cannot also be a destination");
            if (dest.containsKey(p)) {
                must.add(p);
                pool.add(p);
            } else {
                String reg = null;
                for (String k : regions.keySet()) if (k.equalsIgnoreCase(p)) reg = k;
                if (reg == null) return err("invalid_places", "Unknown place " + p);
                for (JsonObject d : regions.get(reg)) if (!s(d, "destination_id").equals(startId) && !avoid.contains(s(d, "destination_id"))) pool.add(s(d, "destination_id"));
            }
        }
        if (r.param("places") == null || split(r.param("places"), "\\|").isEmpty())
            for (String id : dest.keySet()) if (!id.equals(startId) && !avoid.contains(id)) pool.add(id);
        if (must.size() > nights) return err("invalid_places", "Too many places for " + nights + (nights == 1 ? " night" : " nights"));
        int stops = Math.min(nights, Math.max(must.size(), Math.max(1, Math.min(3, nights / (energy == 1 ? 3 : energy == 2 ? 2 : 1)))));
        Map<String, JsonObject> best = new LinkedHashMap<>();
        List<List<String>> seqs = new ArrayList<>();
        sequences(new ArrayList<>(pool), new ArrayList<>(), stops, seqs);
        for (List<String> seq : seqs) {
            if (!seq.containsAll(must)) continue;
            JsonObject plan = plan(start, seq, from, nights, adults, children, energy, type, themes);
            String key = new TreeSet<>(seq).toString();
            if (plan != null && (!best.containsKey(key) || d(plan, "trip_score") > d(best.get(key), "trip_score"))) best.put(key, plan);
        }
        List<JsonObject> l = new ArrayList<>(best.values());
        l.sort(Comparator.comparingDouble((JsonObject p) -> -d(p, "trip_score")).thenComparingDouble(p -> d(p, "trip_cost")));
        JsonObject o = new JsonObject();
        o.addProperty("trips_count", l.size());
        o.add("trips", page(l, num(r, "page", 1), 5));
        return o;
    }

    static void sequences(List<String> pool, List<String> cur, int max, List<List<String>> out) {
        if (!cur.isEmpty()) out.add(new ArrayList<>(cur));
        if (cur.size() == max) return;
        for (String p : pool)
            if (!cur.contains(p)) {
                cur.add(p);
                sequences(pool, cur, max, out);
                cur.remove(cur.size() - 1);
            }
    }

    /** Picks among routes by budget: economy and fly-economy the cheapest, luxury the fastest, else the best. */
    static Route pick(List<Route> l, int type) {
        Comparator<Route> c = type == 1 ? Comparator.comparingInt(Route::cost)
                : type == 4 ? Comparator.comparing((Route x) -> !x.modes().equals("A")).thenComparingInt(Route::cost)
                : type == 3 ? Comparator.comparingInt(Route::duration) : Comparator.comparingDouble(x -> -x.score());
        return l.stream().min(c).orElse(null);
    }

    JsonObject hotelFor(String destId, int nights, int persons, int month, int type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : list("hotels", destId)) {
            JsonObject x = hotel(h, destId, nights, persons, month);
            if (x.get("is_available").getAsBoolean()) l.add(x);
        }
        Comparator<JsonObject> c = type == 1 || type == 4 ? Comparator.comparingDouble(h -> d(h, "price"))
                : type == 3 ? Comparator.comparingDouble((JsonObject h) -> -d(h, "star_rating")).thenComparingDouble(h -> -d(h, "hotel_score"))
                : type == 2 ? Comparator.comparing((JsonObject h) -> d(h, "star_rating") < 3 || d(h, "star_rating") > 4).thenComparingDouble(h -> -d(h, "hotel_score"))
                : Comparator.comparingDouble(h -> -d(h, "hotel_score"));
        return l.stream().min(c).orElse(null);
    }

    JsonObject stop(JsonObject d) {
        JsonObject o = new JsonObject();
        String id = s(d, "destination_id");
        o.addProperty("destination_id", id);
        o.add("destination_name", d.get("name"));
        o.add("destination_code", d.get("destination_code"));
        o.add("latitude", d.get("latitude"));
        o.add("longitude", d.get("longitude"));
        JsonObject full = destination(d, null, null);
        o.add("image_url", full.get("image_url"));
        o.add("thumbnail_image_url", full.get("thumbnail_image_url"));
        o.add("activities", new JsonArray());
        return o;
    }

    JsonObject plan(JsonObject start, List<String> seq, LocalDate from, int nights, int adults, int children, int energy, int type, List<String> themes) {
        int k = seq.size(), persons = adults + children;
        List<JsonObject> stops = new ArrayList<>();
        for (String id : seq) stops.add(dest.get(id));
        double[] fit = new double[k];
        for (int i = 0; i < k; i++) {
            JsonObject d = stops.get(i);
            int m0 = from.getMonthValue() - 1;
            double season = inSeason(m0, (int) d(d, "best_season_start"), (int) d(d, "best_season_end")) ? 1
                    : inSeason(m0, (int) d(d, "moderate_season_start"), (int) d(d, "moderate_season_end")) ? 0 : -1;
            fit[i] = 0.7 * fit(d.getAsJsonObject("rating"), themes, d(d, "destination_score")) + 0.3 * d(d, "destination_score") + season;
        }
        int[] n = new int[k];
        Integer[] order = new Integer[k];
        for (int i = 0; i < k; i++) {
            n[i] = nights / k;
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparingDouble(i -> -fit[i]));
        for (int i = 0; i < nights % k; i++) n[order[i]]++;
        JsonArray trip = new JsonArray();
        String startId = s(start, "destination_id");
        LocalDate dep = from;
        LocalDate arrDate = null;
        int arrMin = 0, cost = 0, travel = 0;
        double score = 0;
        String prev = startId;
        for (int i = 0; i <= k; i++) {
            String next = i < k ? seq.get(i) : startId;
            LocalDate limit = i < k ? dep.plusDays(n[i]) : dep;
            final LocalDate d0 = dep, a0 = arrDate;
            final int m0 = arrMin;
            List<Route> l = routes(prev, next, dep);
            l.removeIf(x -> (a0 != null && a0.equals(d0) && x.start[0] < m0 + 60) || d0.plusDays(x.days()).isAfter(limit));
            Route route = pick(l, type);
            if (route == null) return null;
            JsonObject info = routeInfo(route, persons);
            cost += info.get("travel_cost").getAsInt();
            travel += route.duration();
            if (i == 0) {
                JsonObject o = stop(start);
                o.addProperty("start_point", startId);
                o.add("start_point_name", start.get("name"));
                o.add("start_point_code", start.get("destination_code"));
                o.addProperty("depart_date", dep.format(DAY));
                o.addProperty("depart_time", hhmm(route.start[0]));
                o.addProperty("destination_cost", 0);
                o.add("route_info", info);
                trip.add(o);
            } else {
                JsonObject o = trip.get(i).getAsJsonObject();
                o.addProperty("depart_date", dep.format(DAY));
                o.addProperty("depart_time", hhmm(route.start[0]));
                o.add("route_info", info);
            }
            arrDate = dep.plusDays(route.days());
            arrMin = route.end[route.end.length - 1] % 1440;
            JsonObject o = i < k ? stop(stops.get(i)) : stop(start);
            o.addProperty("arrival_date", arrDate.format(DAY));
            o.addProperty("arrival_time", hhmm(arrMin));
            if (i == k) {
                o.addProperty("return_point", startId);
                o.add("return_point_name", start.get("name"));
                o.add("return_point_code", start.get("destination_code"));
                trip.add(o);
                break;
            }
            JsonObject d = stops.get(i);
            String id = seq.get(i);
            int stay = (int) ChronoUnit.DAYS.between(arrDate, limit), month = arrDate.getMonthValue();
            int destCost = 0;
            JsonObject info2 = new JsonObject();
            JsonObject h = stay > 0 ? hotelFor(id, stay, persons, month, type) : null;
            if (h != null) {
                JsonObject room = null;
                for (JsonElement e : h.getAsJsonArray("rooms")) if (e.getAsJsonObject().get("selected").getAsBoolean()) room = e.getAsJsonObject();
                JsonObject price = room.getAsJsonObject("price");
                int singles = room.get("single_rooms").getAsInt(), doubles = room.get("double_rooms").getAsInt();
                info2.addProperty("single_rooms", singles);
                info2.addProperty("double_rooms", doubles);
                info2.addProperty("single_rooms_cost", (int) Math.round(singles * d(price, "single") * stay));
                info2.addProperty("double_rooms_cost", (int) Math.round(doubles * d(price, "double") * stay));
                info2.add("hotel_cost", h.get("price"));
                info2.add("hotel", h);
                destCost += h.get("price").getAsInt();
            } else {
                info2.addProperty("single_rooms", 0);
                info2.addProperty("double_rooms", 0);
                info2.addProperty("hotel_cost", -1);
            }
            info2.addProperty("stay_days", stay);
            info2.addProperty("days_count", stay + 1);
            info2.addProperty("check_in_date", arrDate.format(DAY));
            info2.addProperty("check_out_date", limit.format(DAY));
            info2.addProperty("destination_id", id);
            info2.add("destination_name", d.get("name"));
            o.add("hotel_info", info2);
            double budget = Math.max(1, stay) * (energy == 1 ? 4 : energy == 2 ? 6 : 9), hours = 0;
            List<JsonObject> acts = new ArrayList<>();
            for (JsonObject a : list("activities", id))
                if (inSeason(month, (int) d(a, "available_month_start"), (int) d(a, "available_month_end"))) acts.add(a);
            acts.sort(Comparator.comparingDouble(a -> -(fit(a.getAsJsonObject("themes"), themes, 5) + d(a, "check_ins") / 100000)));
            JsonArray chosen = new JsonArray();
            for (JsonObject a : acts)
                if (chosen.isEmpty() || hours + d(a, "activity_time") <= budget) {
                    hours += d(a, "activity_time");
                    destCost += (int) d(a, "price") * persons;
                    chosen.add(activity(a, id));
                }
            o.add("activities", chosen);
            o.addProperty("total_activity_time", hours);
            o.addProperty("destination_cost", destCost);
            o.addProperty("destination_nights", stay);
            o.addProperty("destination_days", stay + 1);
            o.addProperty("destination_days_text", (stay + 1) + " days");
            trip.add(o);
            cost += destCost;
            score += fit[i];
            prev = next;
            dep = limit;
        }
        JsonObject p = new JsonObject();
        p.addProperty("trip_cost", cost);
        p.addProperty("trip_score", Math.round(Math.max(0, Math.min(10, score / k - travel / 60.0 / nights * 0.05)) * 10) / 10.0);
        p.add("trip", trip);
        return p;
    }

    // ---- Google Places

    JsonElement google(String what, Received r) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        if (what.startsWith("details/json")) {
            JsonObject p = placeById(r.param("placeid"));
            o.addProperty("status", p == null ? "NOT_FOUND" : "OK");
            if (p != null) o.add("result", p);
            return o;
        }
        boolean text = what.startsWith("textsearch/json");
        if (!text && !what.startsWith("nearbysearch/json")) return null;
        String loc = r.param("location"), query = r.param("query");
        if ((!text && loc == null) || (text && (query == null || query.trim().isEmpty()))) {
            o.addProperty("status", "INVALID_REQUEST");
            o.add("results", results);
            return o;
        }
        double lat = 0, lng = 0, radius = num(r, "radius", 50000);
        if (loc != null) {
            String[] ll = loc.split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        }
        List<String> types = split(r.param("types"), "\\|");
        List<JsonArray> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonObject("places").entrySet().stream().flatMap(x -> x.getValue().getAsJsonArray().asList().stream()).toList()) {
            JsonArray p = e.getAsJsonArray();
            boolean ok = loc == null || km(lat, lng, p.get(3).getAsDouble(), p.get(4).getAsDouble()) * 1000 <= (text ? radius * 10 : radius);
            if (!types.isEmpty()) {
                boolean any = false;
                for (String t : types) for (String pt : p.get(2).getAsString().split(",")) any |= pt.replaceAll("s$", "").equals(t.replaceAll("s$", ""));
                ok &= any;
            }
            if (text) for (String w : query.toLowerCase(Locale.ROOT).split("\\s+"))
                ok &= (p.get(1).getAsString() + " " + p.get(5).getAsString() + " " + p.get(2).getAsString()).toLowerCase(Locale.ROOT).contains(w);
            if (ok) found.add(p);
        }
        final double la = lat, ln = lng;
        if (loc != null) found.sort(Comparator.comparingDouble(p -> km(la, ln, p.get(3).getAsDouble(), p.get(4).getAsDouble())));
        for (JsonArray p : found) results.add(googlePlace(p));
        o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        o.add("html_attributions", new JsonArray());
        o.add("results", results);
        return o;
    }

    JsonObject placeById(String id) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("places").entrySet())
            for (JsonElement p : e.getValue().getAsJsonArray())
                if (p.getAsJsonArray().get(0).getAsString().equals(id)) {
                    JsonObject o = googlePlace(p.getAsJsonArray());
                    o.add("formatted_address", o.get("vicinity"));
                    return o;
                }
        return null;
    }

    static JsonObject googlePlace(JsonArray p) {
        JsonObject o = new JsonObject(), loc = new JsonObject(), geo = new JsonObject(), hours = new JsonObject(), ph = new JsonObject();
        o.add("place_id", p.get(0));
        o.add("name", p.get(1));
        o.add("vicinity", p.get(5));
        JsonArray types = new JsonArray();
        for (String t : p.get(2).getAsString().split(",")) types.add(t);
        o.add("types", types);
        loc.add("lat", p.get(3));
        loc.add("lng", p.get(4));
        geo.add("location", loc);
        o.add("geometry", geo);
        hours.add("open_now", p.get(6));
        o.add("opening_hours", hours);
        ph.addProperty("width", 400);
        ph.addProperty("height", 300);
        ph.addProperty("photo_reference", p.get(0).getAsString() + "-photo");
        JsonArray phs = new JsonArray();
        phs.add(ph);
        o.add("photos", phs);
        return o;
    }
}
