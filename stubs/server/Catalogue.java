// Stand-in for the app's backend and Google Places: the catalogue read from data.json
// (destinations, hotels, activities, restaurants, routes, weather, photos, nearby places), its
// list, search and trip-planning answers, and the Google Places answers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import server.StandInServer.Received;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.ToDoubleFunction;

/**
 * Answers the app's backend calls and three Google Places web-service calls from the catalogue in
 * data.json. The constructor turns each row of hotels, activities and restaurants into an object
 * keyed by its column name, and builds every route twice, once as stored and once reversed.
 * handle() sends a request to an endpoint by its first path segment and passes the rest on.
 * google() answers only nearbysearch, textsearch and details. Each endpoint shapes the shared rows
 * into fresh JSON through helpers such as destination(), hotel() and routeInfo(), and pages its
 * list with page().
 */
final class Catalogue {
	static final String[] THEMES = {"adventure", "culture", "family", "friends", "hideaway", "lifestyle", "nature", "romantic", "spiritual", "wildlife"};
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	/** Column names of the data file's rows, as the app's models call the fields. */
	private static final Map<String, String[]> COLUMNS = Map.of(
			"hotels", new String[]{"hotel_id", "hotel_name", "star_rating", "latitude", "longitude", "address", "hotel_facilities", "hotel_other_facilities", "rooms", "review", "closed_months"},
			"activities", new String[]{"activity_id", "activity_name", "activity_type", "description", "activity_time", "activity_visit_time_start", "activity_visit_time_end",
					"available_days", "available_month_start", "available_month_end", "latitude", "longitude", "price", "check_ins", "themes"},
			"restaurants", new String[]{"restaurant_id", "restaurant_name", "restaurant_type", "address", "latitude", "longitude", "checkins_count", "timings"});

	/** One direction of a route; start and end of each leg in minutes from midnight of the first day. */
	static final class Route {
		String id;
		int operatesOn = 127;
		final List<String> via = new ArrayList<>();
		final List<JsonArray> legs = new ArrayList<>();
		int[] start, end;

		void time() {
			start = new int[legs.size()];
			end = new int[legs.size()];
			for (int k = 0; k < legs.size(); k++) {
				JsonArray l = legs.get(k);
				int dep = minutes(l.get(3).getAsString()), s = k == 0 ? dep : end[k - 1] / 1440 * 1440 + dep;
				if (k > 0 && s < end[k - 1]) s += 1440;
				start[k] = s;
				end[k] = s + l.get(5).getAsInt() * 1440 + minutes(l.get(4).getAsString()) - dep;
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
			return Math.round(Math.max(1, Math.min(10, 10 - duration() / 240.0 - cost() / 1500.0 - (legs.size() - 1) * 0.5)) * 10) / 10.0;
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
			data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JsonElement e : data.getAsJsonArray("destinations")) dest.put(s(e.getAsJsonObject(), "destination_id"), e.getAsJsonObject());
		COLUMNS.forEach((section, keys) -> {
			for (Map.Entry<String, JsonElement> byDest : data.getAsJsonObject(section).entrySet()) {
				JsonArray rows = new JsonArray();
				for (JsonElement row : byDest.getValue().getAsJsonArray()) {
					JsonObject o = new JsonObject();
					for (int i = 0; i < row.getAsJsonArray().size(); i++) o.add(keys[i], row.getAsJsonArray().get(i));
					rows.add(o);
				}
				byDest.setValue(rows);
			}
		});
		for (JsonElement e : data.getAsJsonArray("routes"))
			for (int back = 0; back < 2; back++) {
				JsonObject o = e.getAsJsonObject();
				Route r = new Route();
				r.id = s(o, "route_id") + (back == 1 ? "-back" : "");
				o.getAsJsonArray("via").forEach(v -> r.via.add(v.getAsString()));
				o.getAsJsonArray("legs").forEach(l -> r.legs.add(l.getAsJsonArray()));
				if (back == 1) {
					Collections.reverse(r.via);
					Collections.reverse(r.legs);
				}
				if (o.has("operates_on")) r.operatesOn = o.get("operates_on").getAsInt();
				r.time();
				routes.add(r);
			}
	}

	String message(String key) {
		return s(data.getAsJsonObject("messages"), key);
	}

	// ---- small helpers

	static JsonElement json(Object v) {
		return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
				: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
	}

	/** An object from key, value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	static JsonArray arr(Iterable<?> items) {
		JsonArray a = new JsonArray();
		for (Object x : items) a.add(json(x));
		return a;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double d(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.trim().split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	static String hhmm(int min) {
		return String.format(Locale.US, "%02d:%02d", min / 60, min % 60);
	}

	static JsonObject err(String code, String message) {
		return obj("error", code, "message", message);
	}

	static int num(Received r, String name, int def) {
		Double v = dbl(r, name);
		return v == null ? def : v.intValue();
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

	static String lower(String v) {
		return v == null ? "" : v.trim().toLowerCase(Locale.ROOT);
	}

	/** dd-MM-yyyy, or d-M-yyyy as explore's "getting here" sends it; null when unreadable. */
	static LocalDate date(String v) {
		try {
			return v == null ? null : LocalDate.parse(v.trim(), DateTimeFormatter.ofPattern("d-M-yyyy"));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	static double km(double lat, double lng, JsonObject o) {
		return km(lat, lng, d(o, "latitude"), d(o, "longitude"));
	}

	static boolean inSeason(int m, int from, int to) {
		return from <= to ? m >= from && m <= to : m >= from || m <= to;
	}

	static boolean inSeason(int m, JsonObject o, String from, String to) {
		return inSeason(m, (int) d(o, from), (int) d(o, to));
	}

	static JsonArray page(List<? extends JsonElement> all, int page, int size) {
		int from = (Math.max(page, 1) - 1) * size;
		return arr(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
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
			if (byDest.has(id)) byDest.getAsJsonArray(id).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	JsonObject find(String section, String destId, String key, String id) {
		for (JsonObject o : list(section, destId)) if (o.get(key).getAsString().equalsIgnoreCase(id)) return o;
		return null;
	}

	/** A destination's photos: of one activity, of none (""), or all of them (null). */
	List<JsonArray> photos(String destId, String activityId) {
		List<JsonArray> l = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("photos")) {
			JsonArray p = e.getAsJsonArray();
			if (p.get(1).getAsString().equals(destId) && (activityId == null || p.get(2).getAsString().equals(activityId))) l.add(p);
		}
		return l;
	}

	JsonObject photo(JsonArray p) {
		String id = p.get(0).getAsString(), by = p.get(3).getAsString();
		return obj("photo_id", id, "api_name", "tripigator", "image_url", img(id), "thumbnail_image_url", thumb(id), "user_id", by,
				"user_profile_url", img("user-" + by.replace(' ', '-')), "width", p.get(4).getAsString(), "height", p.get(5).getAsString(), "destination_id", p.get(1));
	}

	static JsonObject ratings(JsonObject themes) {
		JsonObject o = new JsonObject();
		for (String t : THEMES) o.add(t, themes.has(t) ? arr(List.of(themes.get(t))) : new JsonArray());
		return o;
	}

	/** How well theme ratings (0-10) fit the themes asked for; the fallback when none were asked. */
	static double fit(JsonObject themes, List<String> asked, double fallback) {
		double sum = 0;
		for (String t : asked) sum += d(themes, t);
		return asked.isEmpty() ? fallback : sum / asked.size();
	}

	// ---- entities as the app's models read them

	JsonObject destination(JsonObject d, Double lat, Double lng) {
		JsonObject o = d.deepCopy();
		String id = s(d, "destination_id");
		o.add("destination_rating", ratings(o.remove("rating").getAsJsonObject()));
		List<JsonArray> ph = photos(id, "");
		if (ph.isEmpty()) ph = photos(id, null);
		String pic = ph.isEmpty() ? id : ph.get(0).get(0).getAsString();
		List<JsonObject> shown = new ArrayList<>();
		for (JsonArray p : ph.subList(0, Math.min(5, ph.size()))) shown.add(photo(p));
		o.add("display_pic", shown.isEmpty() ? null : shown.get(0));
		o.add("photos", arr(shown));
		JsonObject more = obj("image_url", img(pic), "thumbnail_image_url", thumb(pic), "photo_count", photos(id, null).size(),
				"restuarant_count", list("restaurants", id).size(), "activity_count", list("activities", id).size(), "hotel_count", list("hotels", id).size(),
				"distance", lat == null || lng == null ? null : Math.round(km(lat, lng, d)));
		more.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	JsonObject activity(JsonObject a, String destId) {
		JsonObject o = a.deepCopy();
		String id = s(a, "activity_id");
		ratings(o.remove("themes").getAsJsonObject()).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		o.add("api_params", obj("foursquare", obj("check_ins", o.remove("check_ins"))));
		List<JsonArray> ph = photos(destId, id);
		String pic = ph.isEmpty() ? id : ph.get(0).get(0).getAsString();
		obj("image_url", img(pic), "thumbnail_image_url", thumb(pic), "photo_count", ph.size(), "destination_id", destId,
				"destination_name", dest.get(destId).get("name")).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	JsonObject restaurant(JsonObject x, String destId) {
		JsonObject o = x.deepCopy();
		String t = s(x, "timings");
		o.addProperty("timings", t.contains("|") ? t : String.join("|", Collections.nCopies(7, t)));
		o.addProperty("image_url", img(s(x, "restaurant_id")));
		o.addProperty("destination_id", destId);
		return o;
	}

	/** A room type for the party: [single rooms, double rooms, cost of one night]. */
	static int[] rooms(JsonArray room, int persons) {
		int[] n = room.get(4).getAsInt() <= 1 ? new int[]{persons, 0} : new int[]{persons % 2, persons / 2};
		return new int[]{n[0], n[1], n[0] * room.get(1).getAsInt() + n[1] * room.get(2).getAsInt()};
	}

	/** A hotel priced for a stay of some nights for some persons, checking in in a month 1-12 (0 = any). */
	JsonObject hotel(JsonObject h, String destId, int nights, int persons, int month) {
		String id = s(h, "hotel_id");
		List<JsonObject> rooms = new ArrayList<>();
		JsonObject cheapest = null;
		for (JsonElement e : h.getAsJsonArray("rooms")) {
			JsonArray room = e.getAsJsonArray();
			int[] n = rooms(room, persons);
			JsonObject r = obj("room_type", room.get(0), "room_cost", n[2] * nights, "single_rooms", n[0], "double_rooms", n[1], "max_occupants", room.get(4),
					"room_facilities", room.size() > 5 ? room.get(5) : new JsonArray(), "price", obj("single", room.get(1), "double", room.get(2), "triple", room.get(3)), "selected", false);
			if (cheapest == null || d(r, "room_cost") < d(cheapest, "room_cost")) cheapest = r;
			rooms.add(r);
		}
		cheapest.addProperty("selected", true);
		int price = cheapest.get("room_cost").getAsInt(), stars = h.get("star_rating").getAsInt();
		JsonObject rv = h.getAsJsonObject("review");
		boolean open = !h.has("closed_months") || !h.getAsJsonArray("closed_months").contains(new JsonPrimitive(month));
		return obj("hotel_id", id, "hotel_name", h.get("hotel_name"), "star_rating", String.valueOf(stars), "star_rating_text", stars + " Star",
				"latitude", h.get("latitude"), "longitude", h.get("longitude"), "address", h.get("address"), "hotel_facilities", h.get("hotel_facilities"),
				"hotel_other_facilities", h.has("hotel_other_facilities") ? h.get("hotel_other_facilities") : new JsonArray(),
				"display_pic", img(id), "photos", arr(List.of(img(id + "-1"), img(id + "-2"), img(id + "-3"))), "rooms", arr(rooms),
				"price", price, "regular_price", (double) Math.round(price * 1.25), "price_label", nights + (nights == 1 ? " night" : " nights"), "source", "tripigator",
				"hotel_score", d(rv, "score") / 10, "is_available", open, "api_params", obj("trust_you", trustYou(rv, stars)),
				"destination_id", destId, "destination_name", dest.get(destId).get("name"));
	}

	static JsonArray texts(JsonElement list) {
		List<JsonObject> l = new ArrayList<>();
		if (list != null) list.getAsJsonArray().forEach(e -> l.add(obj("short_text", e)));
		return arr(l);
	}

	static JsonObject trustYou(JsonObject rv, int stars) {
		int score = (int) d(rv, "score");
		List<JsonObject> cats = new ArrayList<>();
		List<JsonElement> names = new ArrayList<>();
		for (JsonElement e : rv.getAsJsonArray("cats")) {
			JsonArray c = e.getAsJsonArray();
			List<JsonObject> subs = new ArrayList<>();
			if (c.size() > 4) c.get(4).getAsJsonArray().forEach(x -> subs.add(obj("score", x.getAsJsonArray().get(0), "short_text", x.getAsJsonArray().get(1))));
			cats.add(obj("category_name", c.get(0), "sentiment", c.get(1), "score", c.get(2), "relevance", c.get(2).getAsDouble() / 100,
					"short_text", c.get(3), "text", c.get(3).getAsString() + ".", "sub_categories", arr(subs)));
			names.add(c.get(0));
		}
		JsonArray type = texts(rv.get("type"));
		if (type.isEmpty()) type = texts(arr(List.of(stars >= 5 ? "Luxury hotel" : stars >= 3 ? "Mid-range hotel" : "Budget hotel")));
		return obj("summary", obj("score", score, "score_description", rv.has("desc") ? rv.get("desc") : score >= 90 ? "Excellent" : score >= 80 ? "Very good" : score >= 70 ? "Good" : "Fair",
						"reviews_count", rv.get("count"), "categories", rv.has("tags") ? rv.get("tags") : arr(names)),
				"categories", arr(cats), "men_category", texts(rv.get("men")), "women_category", texts(rv.get("women")),
				"good_to_know", texts(rv.get("good")), "hotel_type", type);
	}

	JsonObject routeInfo(Route r, int travellers) {
		List<JsonObject> legs = new ArrayList<>();
		List<String> waits = new ArrayList<>();
		int km = 0;
		for (int k = 0; k < r.legs.size(); k++) {
			JsonArray l = r.legs.get(k);
			JsonObject a = dest.get(r.via.get(k)), b = dest.get(r.via.get(k + 1));
			legs.add(obj("source_id", r.via.get(k), "source_name", a.get("name"), "source_code", a.get("destination_code"),
					"destination_id", r.via.get(k + 1), "destination_name", b.get("name"), "destination_code", b.get("destination_code"),
					"transport_type", l.get(0), "transport_id", l.get(1), "transport_service", l.get(2), "depart_time", hhmm(r.start[k] % 1440),
					"arrival_time", hhmm(r.end[k] % 1440), "arrive_day", r.end[k] / 1440, "duration", hhmm(r.end[k] - r.start[k]),
					"distance", l.get(6), "cost", String.valueOf(l.get(7).getAsInt() * travellers)));
			km += l.get(6).getAsInt();
			if (k > 0) waits.add(hhmm(r.start[k] - r.end[k - 1]));
		}
		String m = r.modes();
		return obj("route_id", r.id, "route_score", r.score(), "travel_cost", r.cost() * travellers, "duration", hhmm(r.duration()), "distance", km,
				"transit_count", r.legs.size() - 1, "operates_on", r.operatesOn, "waiting_time", arr(waits), "bus", m.contains("B"), "train", m.contains("T"),
				"flight", m.contains("A"), "cab", m.contains("C"), "ferry", m.contains("F"), "route", arr(legs));
	}

	/** Routes from one place to another; with a day, only those operating on its weekday (bit 0 = Monday). */
	List<Route> routes(String from, String to, LocalDate day) {
		List<Route> l = new ArrayList<>();
		int bit = day == null ? -1 : day.getDayOfWeek().getValue() - 1;
		for (Route r : routes)
			if (r.via.get(0).equals(from) && r.via.get(r.via.size() - 1).equals(to) && (bit < 0 || (r.operatesOn >> bit & 1) == 1)) l.add(r);
		return l;
	}

	// ---- endpoints

	JsonElement handle(String[] seg, Received r) {
		String a = seg.length > 1 ? seg[1] : "", b = seg.length > 2 ? seg[2] : null;
		JsonObject d = dest.get(a);
		boolean byDest = Set.of("destination", "weather", "photos", "activity", "restaurant", "hotel").contains(seg[0]);
		if (byDest && d == null) return err("not_found", "No destination " + a);
		switch (seg[0]) {
			case "v2": return "trips".equals(a) ? plans(r) : null;
			case "route": return routeList(r);
			case "destination": return destination(d, null, null);
			case "weather": return weather(a, r);
			case "autocomplete": return autocomplete(r);
			case "photos": return photoList(a, b, r);
			case "bulk": return "photos".equals(a) ? bulkPhotos(r) : null;
			case "nearby": return explore(new ArrayList<>(dest.values()), r, true);
			case "region": return region(a, r);
			case "activity": return b == null ? activities(d, r) : one(find("activities", a, "activity_id", b), "activity " + b, x -> activity(x, a));
			case "restaurant": return b == null ? restaurants(d, r) : one(find("restaurants", a, "restaurant_id", b), "restaurant " + b, x -> restaurant(x, a));
			case "hotel": return hotels(d, b, r);
			case "search": return search(r);
			default: return null;
		}
	}

	static JsonObject one(JsonObject x, String what, java.util.function.UnaryOperator<JsonObject> shape) {
		return x == null ? err("not_found", "No " + what) : shape.apply(x);
	}

	JsonElement weather(String id, Received r) {
		int month = num(r, "month", LocalDate.now().getMonthValue());
		if (month < 1 || month > 12) return err("invalid_month", "Month must be 1 to 12");
		JsonArray w = data.getAsJsonObject("weather").getAsJsonArray(id).get(month - 1).getAsJsonArray();
		String[] conds = w.get(3).getAsString().split("\\|");
		List<JsonObject> days = new ArrayList<>();
		for (int day = 1; day <= YearMonth.of(LocalDate.now().getYear(), month).lengthOfMonth(); day++)
			days.add(obj("day_of_month", day, "condition", conds[(day * 7 + id.length() * 3 + day / 3) % conds.length]));
		return obj("month", String.valueOf(month), "destination_id", id, "display_temp", w.get(0), "rainfall_index", w.get(1), "thermal_stress", w.get(2), "weather", arr(days));
	}

	Map<String, List<JsonObject>> regions() {
		Map<String, List<JsonObject>> m = new LinkedHashMap<>();
		for (JsonObject d : dest.values()) m.computeIfAbsent(s(d, "region"), k -> new ArrayList<>()).add(d);
		return m;
	}

	/** Places (type=place) or regions and places (type=region) whose name holds the typed text. */
	JsonElement autocomplete(Received r) {
		String q = lower(r.param("lookup"));
		List<JsonObject> out = new ArrayList<>();
		if ("region".equals(lower(r.param("type"))))
			regions().forEach((name, ds) -> {
				double lat = 0, lng = 0;
				for (JsonObject d : ds) {
					lat += d(d, "latitude") / ds.size();
					lng += d(d, "longitude") / ds.size();
				}
				if (has(name, q)) out.add(obj("destination_id", name, "destination_name", name, "latitude", lat, "longitude", lng, "type", "region"));
			});
		for (JsonObject d : dest.values())
			if (has(s(d, "name"), q)) out.add(obj("destination_id", d.get("destination_id"), "destination_name", d.get("name"), "latitude", d.get("latitude"), "longitude", d.get("longitude"), "type", "destination"));
		out.sort(Comparator.comparing((JsonObject o) -> !lower(s(o, "destination_name")).startsWith(q)));
		return arr(out);
	}

	JsonObject photoPage(List<JsonArray> ph, Received r, String destId, String activityName) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonArray p : ph) l.add(photo(p));
		return obj("photo_count", l.size(), "photos", page(l, num(r, "page", 1), 10), "destination_id", destId, "activity_name", activityName);
	}

	JsonElement photoList(String destId, String activityName, Received r) {
		if (activityName == null) return photoPage(photos(destId, null), r, destId, null);
		JsonObject a = find("activities", destId, "activity_name", activityName);
		return a == null ? err("not_found", "No activity " + activityName + " in " + destId) : photoPage(photos(destId, s(a, "activity_id")), r, destId, activityName);
	}

	/** ids = "destination_activity name|..." : those activities' photos, then their destinations' own. */
	JsonElement bulkPhotos(Received r) {
		Set<JsonArray> ph = new LinkedHashSet<>(), own = new LinkedHashSet<>();
		for (String item : split(r.param("ids"), "\\|")) {
			int u = Math.max(0, item.indexOf('_'));
			String d = item.substring(0, u);
			JsonObject a = dest.containsKey(d) ? find("activities", d, "activity_name", item.substring(u + 1)) : null;
			if (a != null) ph.addAll(photos(d, s(a, "activity_id")));
			if (dest.containsKey(d)) own.addAll(photos(d, ""));
		}
		ph.addAll(own);
		return photoPage(new ArrayList<>(ph), r, null, null);
	}

	/** A page of destinations, with distances from the coordinates (or the destination) sent. */
	JsonElement explore(List<JsonObject> ds, Received r, boolean byDistance) {
		Double lat = dbl(r, "latitude"), lng = dbl(r, "longitude");
		JsonObject here = dest.get(r.param("destination"));
		if ((lat == null || lng == null) && here != null) {
			lat = d(here, "latitude");
			lng = d(here, "longitude");
		}
		Double la = lat, ln = lng;
		if (byDistance && la != null && ln != null) ds.sort(Comparator.comparingDouble(d -> km(la, ln, d)));
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject d : ds) l.add(destination(d, la, ln));
		return obj("destination_count", l.size(), "destinations", page(l, num(r, "page", 1), 10));
	}

	/** region/{all | regions or destinations joined by _}, filtered by season months, partner and interests. */
	JsonElement region(String key, Received r) {
		List<JsonObject> ds = new ArrayList<>();
		for (String part : key.isEmpty() ? new String[]{"all"} : key.split("_"))
			for (JsonObject d : dest.values())
				if ((part.equalsIgnoreCase("all") || part.trim().equalsIgnoreCase(s(d, "region")) || part.trim().equals(s(d, "destination_id"))) && !ds.contains(d)) ds.add(d);
		List<Integer> months = new ArrayList<>();
		for (String m : split(r.param("month"), "\\|")) months.add(Integer.parseInt(m));
		List<String> themes = new ArrayList<>();
		if (r.param("partner") != null)
			themes.add(Map.of("alone", "hideaway", "spouse", "romantic").getOrDefault(lower(r.param("partner")), lower(r.param("partner"))));
		for (String c : split(r.param("category"), "\\|"))
			for (String t : THEMES) if (lower(c).replace(" ", "").contains(t) && !themes.contains(t)) themes.add(t);
		ds.removeIf(d -> {
			boolean season = months.isEmpty();
			for (int m : months) season |= inSeason(m, d, "best_season_start", "best_season_end") || inSeason(m, d, "moderate_season_start", "moderate_season_end");
			double best = themes.isEmpty() ? 10 : 0;
			for (String t : themes) best = Math.max(best, d(d.getAsJsonObject("rating"), t));
			return !season || best < 6;
		});
		ds.sort(Comparator.comparingDouble((JsonObject d) -> -(fit(d.getAsJsonObject("rating"), themes, 0) + d(d, "destination_score"))));
		return explore(ds, r, false);
	}

	/** Sorts by sort_by: distance (from the coordinates sent, else the centre), popularity, price, or relevance. */
	static void sortBy(List<JsonObject> l, Received r, ToDoubleFunction<JsonObject> popularity, ToDoubleFunction<JsonObject> relevance, JsonObject centre) {
		String by = lower(r.param("sort_by"));
		Double lat = dbl(r, "latitude"), lng = dbl(r, "longitude");
		double la = lat != null && lng != null ? lat : d(centre, "latitude"), ln = lat != null && lng != null ? lng : d(centre, "longitude");
		l.sort(Comparator.comparingDouble(by.equals("distance") ? x -> km(la, ln, x) : by.equals("popularity") ? popularity : by.equals("price") ? x -> d(x, "price") : relevance));
	}

	JsonElement activities(JsonObject d, Received r) {
		String id = s(d, "destination_id");
		int month = num(r, "month", 0);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : list("activities", id)) if (month == 0 || inSeason(month, a, "available_month_start", "available_month_end")) l.add(a);
		sortBy(l, r, a -> -d(a, "check_ins"), a -> -(d(a, "check_ins") / 10000 + fit(a.getAsJsonObject("themes"), List.of(THEMES), 0)), d);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : l) out.add(activity(a, id));
		return obj("destination_id", id, "destination_name", d.get("name"), "activity_count", out.size(), "activities", arr(out));
	}

	JsonElement restaurants(JsonObject d, Received r) {
		String id = s(d, "destination_id");
		List<JsonObject> l = list("restaurants", id), out = new ArrayList<>();
		sortBy(l, r, x -> -d(x, "checkins_count"), x -> -d(x, "checkins_count"), d);
		for (JsonObject x : l) out.add(restaurant(x, id));
		return obj("destination_id", id, "restaurant_count", out.size(), "restaurants", arr(out));
	}

	JsonElement hotels(JsonObject d, String hotelId, Received r) {
		String destId = s(d, "destination_id"), ci = r.param("checkin"), co = r.param("checkout");
		LocalDate in = date(ci), out = date(co);
		if ((ci != null && !ci.isEmpty() && in == null) || (co != null && !co.isEmpty() && out == null)) return err("invalid_date", "Dates must be dd-MM-yyyy");
		if (in != null && out != null && !out.isAfter(in)) return err("invalid_date", "Check-out must be after check-in");
		int nights = in != null && out != null ? (int) ChronoUnit.DAYS.between(in, out) : 1;
		int persons = Math.max(1, num(r, "adults", num(r, "adult", 2)) + num(r, "children", 0)), month = in == null ? 0 : in.getMonthValue();
		if (hotelId != null) return one(find("hotels", destId, "hotel_id", hotelId), "hotel " + hotelId, h -> hotel(h, destId, nights, persons, month));
		List<JsonObject> all = new ArrayList<>(), l = new ArrayList<>();
		for (JsonObject h : list("hotels", destId)) all.add(hotel(h, destId, nights, persons, month));
		List<String> amenities = split(lower(r.param("filter")), "[,|]");
		Set<Integer> stars = new TreeSet<>();
		for (String s : split(r.param("star_rating"), "[,|]"))
			if (s.contains("1_2") || s.equals("1") || s.equals("2")) stars.addAll(List.of(1, 2));
			else for (char c : s.toCharArray()) if (Character.isDigit(c)) stars.add(c - '0');
		Double lo = dbl(r, "min_price"), hi = dbl(r, "max_price");
		for (JsonObject h : all) {
			boolean ok = (lo == null || d(h, "price") >= lo) && (hi == null || d(h, "price") <= hi) && (stars.isEmpty() || stars.contains((int) d(h, "star_rating")));
			for (String a : amenities) ok &= h.getAsJsonArray("hotel_facilities").contains(new JsonPrimitive(a));
			if (ok) l.add(h);
		}
		sortBy(l, r, h -> -d(h, "hotel_score"), h -> -d(h, "hotel_score"), d);
		return obj("hotel_count", l.size(), "hotels", page(l, num(r, "page", 1), 10),
				"min_range", all.stream().mapToInt(h -> h.get("price").getAsInt()).min().orElse(0), "max_range", all.stream().mapToInt(h -> h.get("price").getAsInt()).max().orElse(0),
				"destination_id", destId, "destination_name", d.get("name"), "check_in", in == null ? null : in.format(DAY), "check_out", out == null ? null : out.format(DAY), "stay_days", nights);
	}

	JsonElement routeList(Received r) {
		String from = r.param("source"), to = r.param("destination");
		if (!dest.containsKey(from) || !dest.containsKey(to)) return err("not_found", "Unknown source or destination");
		LocalDate day = date(r.param("depart_date"));
		if (r.param("depart_date") != null && day == null) return err("invalid_date", "The departure date must be dd-MM-yyyy");
		int lo = minutes(r.param("depart_time_start") == null ? "00:00" : r.param("depart_time_start"));
		int hi = minutes(r.param("depart_time_end") == null ? "24:00" : r.param("depart_time_end")), hops = num(r, "hops", -1);
		List<String> modes = split(lower(r.param("transport_mode")), ",");
		List<Route> l = new ArrayList<>();
		for (Route x : routes(from, to, day)) {
			boolean ok = x.start[0] >= lo && x.start[0] <= hi && (hops < 0 || x.legs.size() - 1 <= hops);
			for (char m : x.modes().toLowerCase(Locale.ROOT).toCharArray()) ok &= modes.isEmpty() || modes.contains(String.valueOf(m));
			if (ok) l.add(x);
		}
		String by = lower(r.param("sort_by"));
		l.sort(by.equals("duration") ? Comparator.comparingInt(Route::duration) : by.equals("price") ? Comparator.comparingInt(Route::cost) : Comparator.comparingDouble(x -> -x.score()));
		List<JsonObject> infos = new ArrayList<>();
		for (Route x : l) infos.add(routeInfo(x, Math.max(1, num(r, "adults", 1) + num(r, "children", 0))));
		return obj("route_count", infos.size(), "routes", page(infos, num(r, "page", 1), 10));
	}

	static String short_(JsonObject d) {
		return s(d, "name").split(",")[0];
	}

	JsonObject named(String text) {
		for (JsonObject d : dest.values()) if (short_(d).equalsIgnoreCase(text.trim()) || s(d, "destination_id").equalsIgnoreCase(text.trim())) return d;
		return null;
	}

	static JsonObject item(String type, String title, Object address, Object destId, Object entityId) {
		return obj("type", type, "title", title, "address", address, "destination_id", destId, "entity_id", entityId);
	}

	/** Explore search: "A to B" routes, "hotels/restaurants/things to do in X" lists, and names holding the text. */
	JsonElement search(Received r) {
		String q = lower(r.param("lookup"));
		List<JsonObject> items = new ArrayList<>();
		int to = q.indexOf(" to ");
		JsonObject a = to > 0 ? named(q.substring(0, to)) : null, b = to > 0 ? named(q.substring(to + 4)) : null;
		if (a != null && b != null && a != b) {
			Set<String> modes = new TreeSet<>();
			for (Route x : routes(s(a, "destination_id"), s(b, "destination_id"), null)) for (char m : x.modes().toLowerCase(Locale.ROOT).toCharArray()) modes.add(String.valueOf(m));
			JsonObject o = item("route", short_(a) + " to " + short_(b), null, b.get("destination_id"), null);
			obj("source_id", a.get("destination_id"), "src_display", short_(a), "dest_display", short_(b), "transport", String.join(",", modes)).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
			items.add(o);
		}
		for (JsonObject d : q.isEmpty() ? List.<JsonObject>of() : dest.values()) {
			String id = s(d, "destination_id"), name = lower(short_(d));
			if (q.contains(name) && q.contains("hotel")) items.add(item("hotels", "Hotels in " + short_(d), null, id, id));
			if (q.contains(name) && (q.contains("restaurant") || q.contains("eat") || q.contains("food"))) items.add(item("restaurants", "Restaurants in " + short_(d), null, id, id));
			if (q.contains(name) && (q.contains("activit") || q.contains("things to do") || q.contains("sightseeing"))) items.add(item("activities", "Things to do in " + short_(d), null, id, id));
			if (has(s(d, "name"), q)) items.add(item("destination", s(d, "name"), s(d, "state") + ", " + s(d, "region"), id, id));
		}
		for (String reg : regions().keySet()) if (!q.isEmpty() && has(reg, q)) items.add(item("region", reg, null, null, reg));
		String[][] kinds = {{"hotels", "hotel", "hotel_name", "hotel_id", "address"}, {"activities", "activity", "activity_name", "activity_id", "activity_type"},
				{"restaurants", "restaurant", "restaurant_name", "restaurant_id", "address"}};
		for (String[] k : q.isEmpty() ? new String[0][] : kinds)
			for (String d : dest.keySet())
				for (JsonObject x : list(k[0], d))
					if (has(s(x, k[2]), q)) {
						JsonObject o = item(k[1], s(x, k[2]), x.get(k[4]), d, x.get(k[3]));
						o.add("latitude", x.get("latitude"));
						o.add("longitude", x.get("longitude"));
						items.add(o);
					}
		Double lat = dbl(r, "latitude"), lng = dbl(r, "longitude");
		String here = r.param("destination");
		items.sort(Comparator.comparingInt((JsonObject o) -> here != null && here.equals(s(o, "destination_id")) ? 0 : 1)
				.thenComparingDouble(o -> lat == null || lng == null || !o.has("latitude") ? 0 : km(lat, lng, o)));
		return arr(items.subList(0, Math.min(25, items.size())));
	}

	/** The destination nearest to the coordinates, within 150 km, or null. */
	JsonObject nearest(double lat, double lng) {
		return dest.values().stream().filter(d -> km(lat, lng, d) < 150).min(Comparator.comparingDouble(d -> km(lat, lng, d))).orElse(null);
	}

	// ---- trip planning (v2/trips)

	/** Plans from the start point over the dates: the places asked for (or any, minus avoid-places), 5 a page, best first. */
	JsonElement plans(Received r) {
		JsonObject start = dest.get(r.param("start-point"));
		if (start == null) return err("invalid_start", "Please choose a known starting point");
		LocalDate from = date(r.param("start-date")), to = date(r.param("end-date"));
		if (from == null || to == null || to.isBefore(from)) return err("invalid_date", "Please choose valid travel dates");
		int nights = (int) ChronoUnit.DAYS.between(from, to), adults = num(r, "adults", 1), children = num(r, "children", 0);
		if (nights < 1) return err("invalid_date", "A trip needs at least one night");
		if (adults < 1) return err("invalid_travellers", "At least one adult must travel");
		int energy = Math.max(1, Math.min(3, num(r, "energy-level", 2))), type = num(r, "trip-type", 0);
		List<String> themes = new ArrayList<>(), avoid = split(r.param("avoid-places"), "\\|"), places = split(r.param("places"), "\\|"), must = new ArrayList<>();
		for (String t : split(lower(r.param("theme")), "\\|")) if (Arrays.asList(THEMES).contains(t)) themes.add(t);
		String startId = s(start, "destination_id");
		Set<String> pool = new LinkedHashSet<>();
		for (String p : places) {
			if (p.equals(startId)) return err("invalid_places", "The starting point cannot also be a destination");
			if (dest.containsKey(p)) must.add(p);
			else if (!regions().keySet().stream().anyMatch(p::equalsIgnoreCase)) return err("invalid_places", "Unknown place " + p);
			for (JsonObject d : dest.values())
				if (p.equals(s(d, "destination_id")) || (p.equalsIgnoreCase(s(d, "region")) && !avoid.contains(s(d, "destination_id")) && !d.equals(start))) pool.add(s(d, "destination_id"));
		}
		if (places.isEmpty()) for (String id : dest.keySet()) if (!id.equals(startId) && !avoid.contains(id)) pool.add(id);
		if (must.size() > nights) return err("invalid_places", "Too many places for " + nights + (nights == 1 ? " night" : " nights"));
		int stops = Math.min(nights, Math.max(must.size(), Math.max(1, Math.min(3, nights / (4 - energy)))));
		List<List<String>> seqs = new ArrayList<>();
		sequences(new ArrayList<>(pool), new ArrayList<>(), stops, seqs);
		Map<Set<String>, JsonObject> best = new LinkedHashMap<>();
		for (List<String> seq : seqs) {
			JsonObject plan = seq.containsAll(must) ? plan(start, seq, from, nights, adults + children, energy, type, themes) : null;
			Set<String> key = new TreeSet<>(seq);
			if (plan != null && (!best.containsKey(key) || d(plan, "trip_score") > d(best.get(key), "trip_score"))) best.put(key, plan);
		}
		List<JsonObject> l = new ArrayList<>(best.values());
		l.sort(Comparator.comparingDouble((JsonObject p) -> -d(p, "trip_score")).thenComparingDouble(p -> d(p, "trip_cost")));
		return obj("trips_count", l.size(), "trips", page(l, num(r, "page", 1), 5));
	}

	static void sequences(List<String> pool, List<String> cur, int max, List<List<String>> out) {
		if (!cur.isEmpty()) out.add(new ArrayList<>(cur));
		for (String p : cur.size() == max ? List.<String>of() : pool)
			if (!cur.contains(p)) {
				cur.add(p);
				sequences(pool, cur, max, out);
				cur.remove(cur.size() - 1);
			}
	}

	/** By budget (trip-type): economy and fly-economy take the cheapest (flights first for fly-economy), luxury the fastest, else the best. */
	static <T> T pick(List<T> l, Comparator<T> c) {
		return l.stream().min(c).orElse(null);
	}

	JsonObject hotelFor(String destId, int nights, int persons, int month, int type) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject h : list("hotels", destId)) {
			JsonObject x = hotel(h, destId, nights, persons, month);
			if (x.get("is_available").getAsBoolean()) l.add(x);
		}
		ToDoubleFunction<JsonObject> score = h -> -d(h, "hotel_score"), stars = h -> d(h, "star_rating");
		return pick(l, type == 1 || type == 4 ? Comparator.comparingDouble(h -> d(h, "price"))
				: type == 3 ? Comparator.comparingDouble((JsonObject h) -> -stars.applyAsDouble(h)).thenComparingDouble(score)
				: type == 2 ? Comparator.comparing((JsonObject h) -> stars.applyAsDouble(h) < 3 || stars.applyAsDouble(h) > 4).thenComparingDouble(score)
				: Comparator.comparingDouble(score));
	}

	/** The part of a ModelTrip entry that describes its place. */
	JsonObject stop(JsonObject d) {
		JsonObject full = destination(d, null, null);
		return obj("destination_id", d.get("destination_id"), "destination_name", d.get("name"), "destination_code", d.get("destination_code"), "latitude", d.get("latitude"),
				"longitude", d.get("longitude"), "image_url", full.get("image_url"), "thumbnail_image_url", full.get("thumbnail_image_url"), "activities", new JsonArray());
	}

	/**
	 * One plan, as ModelPlan: the origin, each stop with its hotel and activities, and the return. Nights are shared out
	 * between the stops (the best fitting ones get the spare nights); each leg takes a route that operates that day, leaves
	 * an hour after the arrival at the earliest and arrives in time. Null when the sequence cannot be travelled.
	 */
	JsonObject plan(JsonObject start, List<String> seq, LocalDate from, int nights, int persons, int energy, int type, List<String> themes) {
		int k = seq.size(), m0 = from.getMonthValue() - 1;
		double[] fit = new double[k];
		Integer[] order = new Integer[k];
		int[] n = new int[k];
		for (int i = 0; i < k; i++) {
			JsonObject d = dest.get(seq.get(i));
			double season = inSeason(m0, d, "best_season_start", "best_season_end") ? 1 : inSeason(m0, d, "moderate_season_start", "moderate_season_end") ? 0 : -1;
			fit[i] = 0.7 * fit(d.getAsJsonObject("rating"), themes, d(d, "destination_score")) + 0.3 * d(d, "destination_score") + season;
			n[i] = nights / k;
			order[i] = i;
		}
		Arrays.sort(order, Comparator.comparingDouble(i -> -fit[i]));
		for (int i = 0; i < nights % k; i++) n[order[i]]++;
		Comparator<Route> byBudget = type == 1 ? Comparator.comparingInt(Route::cost)
				: type == 4 ? Comparator.comparing((Route x) -> !x.modes().equals("A")).thenComparingInt(Route::cost)
				: type == 3 ? Comparator.comparingInt(Route::duration) : Comparator.comparingDouble(x -> -x.score());
		JsonArray trip = new JsonArray();
		String startId = s(start, "destination_id"), prev = startId;
		LocalDate dep = from, arrDate = null;
		int arrMin = 0, cost = 0, travel = 0;
		double score = 0;
		for (int i = 0; i <= k; i++) {
			LocalDate limit = i < k ? dep.plusDays(n[i]) : dep, d0 = dep, a0 = arrDate;
			int after = arrMin + 60;
			List<Route> l = routes(prev, i < k ? seq.get(i) : startId, dep);
			l.removeIf(x -> (d0.equals(a0) && x.start[0] < after) || d0.plusDays(x.days()).isAfter(limit));
			Route route = pick(l, byBudget);
			if (route == null) return null;
			JsonObject info = routeInfo(route, persons);
			cost += info.get("travel_cost").getAsInt();
			travel += route.duration();
			JsonObject left = i == 0 ? stop(start) : trip.get(i).getAsJsonObject();
			if (i == 0) obj("start_point", startId, "start_point_name", start.get("name"), "start_point_code", start.get("destination_code"), "destination_cost", 0)
					.entrySet().forEach(e -> left.add(e.getKey(), e.getValue()));
			obj("depart_date", dep.format(DAY), "depart_time", hhmm(route.start[0]), "route_info", info).entrySet().forEach(e -> left.add(e.getKey(), e.getValue()));
			if (i == 0) trip.add(left);
			arrDate = dep.plusDays(route.days());
			arrMin = route.end[route.end.length - 1] % 1440;
			if (i == k) {
				trip.add(obj("return_point", startId, "return_point_name", start.get("name"), "return_point_code", start.get("destination_code"), "arrival_date", arrDate.format(DAY), "arrival_time", hhmm(arrMin)));
				stop(start).entrySet().forEach(e -> trip.get(k + 1).getAsJsonObject().add(e.getKey(), e.getValue()));
				break;
			}
			String id = seq.get(i);
			JsonObject d = dest.get(id), o = stop(d);
			int stay = (int) ChronoUnit.DAYS.between(arrDate, limit), month = arrDate.getMonthValue(), destCost = 0;
			JsonObject h = stay > 0 ? hotelFor(id, stay, persons, month, type) : null, room = null;
			if (h != null) for (JsonElement e : h.getAsJsonArray("rooms")) if (e.getAsJsonObject().get("selected").getAsBoolean()) room = e.getAsJsonObject();
			JsonObject price = room == null ? obj() : room.getAsJsonObject("price");
			int singles = room == null ? 0 : room.get("single_rooms").getAsInt(), doubles = room == null ? 0 : room.get("double_rooms").getAsInt();
			destCost += h == null ? 0 : h.get("price").getAsInt();
			double budget = Math.max(1, stay) * (energy == 1 ? 4 : energy == 2 ? 6 : 9), hours = 0;
			List<JsonObject> acts = new ArrayList<>();
			for (JsonObject a : list("activities", id)) if (inSeason(month, a, "available_month_start", "available_month_end")) acts.add(a);
			acts.sort(Comparator.comparingDouble(a -> -(fit(a.getAsJsonObject("themes"), themes, 5) + d(a, "check_ins") / 100000)));
			JsonArray chosen = new JsonArray();
			for (JsonObject a : acts)
				if (chosen.isEmpty() || hours + d(a, "activity_time") <= budget) {
					hours += d(a, "activity_time");
					destCost += (int) d(a, "price") * persons;
					chosen.add(activity(a, id));
				}
			obj("arrival_date", arrDate.format(DAY), "arrival_time", hhmm(arrMin), "activities", chosen, "total_activity_time", hours, "destination_cost", destCost,
					"destination_nights", stay, "destination_days", stay + 1, "destination_days_text", (stay + 1) + " days",
					"hotel_info", obj("single_rooms", singles, "double_rooms", doubles, "single_rooms_cost", (int) Math.round(singles * d(price, "single") * stay),
							"double_rooms_cost", (int) Math.round(doubles * d(price, "double") * stay), "hotel_cost", h == null ? -1 : h.get("price"), "hotel", h,
							"stay_days", stay, "days_count", stay + 1, "check_in_date", arrDate.format(DAY), "check_out_date", limit.format(DAY),
							"destination_id", id, "destination_name", d.get("name"))).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
			trip.add(o);
			cost += destCost;
			score += fit[i];
			prev = id;
			dep = limit;
		}
		return obj("trip_cost", cost, "trip_score", Math.round(Math.max(0, Math.min(10, score / k - travel / 60.0 / nights * 0.05)) * 10) / 10.0, "trip", trip);
	}

	// ---- Google Places: nearbysearch, textsearch, details

	JsonElement google(String what, Received r) {
		// A request without placeid also gets NOT_FOUND here, where Google answers
		// INVALID_REQUEST. This details reply also carries no html_attributions, which Google's
		// details responses include.
		if (what.startsWith("details/json")) {
			for (JsonElement e : data.getAsJsonObject("places").entrySet().stream().flatMap(x -> x.getValue().getAsJsonArray().asList().stream()).toList())
				if (e.getAsJsonArray().get(0).getAsString().equals(r.param("placeid"))) {
					JsonObject o = googlePlace(e.getAsJsonArray());
					o.add("formatted_address", o.get("vicinity"));
					// As Google's details do, more photos than the search gave.
					o.getAsJsonArray("photos").add(obj("width", 800, "height", 600, "photo_reference", r.param("placeid") + "-photo-2"));
					return obj("status", "OK", "result", o);
				}
			return obj("status", "NOT_FOUND");
		}
		boolean text = what.startsWith("textsearch/json");
		if (!text && !what.startsWith("nearbysearch/json")) return null;
		String loc = r.param("location"), query = lower(r.param("query"));
		if (text ? query.isEmpty() : loc == null) return obj("status", "INVALID_REQUEST", "results", new JsonArray());
		// A location that is not two comma-separated numbers throws NumberFormatException here,
		// where Google answers INVALID_REQUEST.
		double[] at = loc == null ? null : Arrays.stream(loc.split(",")).mapToDouble(x -> Double.parseDouble(x.trim())).toArray();
		// A nearby search without radius falls back to 50000 m here, where Google answers
		// INVALID_REQUEST unless rankby=distance is given. For a text search, Google uses location
		// and radius only to bias results, so places outside them can still come back. Here every
		// place beyond ten times the radius is dropped.
		double radius = num(r, "radius", 50000) * (text ? 10 : 1);
		List<String> types = split(r.param("types"), "\\|");
		List<JsonArray> found = new ArrayList<>();
		for (JsonElement e : data.getAsJsonObject("places").entrySet().stream().flatMap(x -> x.getValue().getAsJsonArray().asList().stream()).toList()) {
			JsonArray p = e.getAsJsonArray();
			boolean ok = at == null || km(at[0], at[1], p.get(3).getAsDouble(), p.get(4).getAsDouble()) * 1000 <= radius, any = types.isEmpty();
			for (String t : types) for (String pt : p.get(2).getAsString().split(",")) any |= pt.replaceAll("s$", "").equals(t.replaceAll("s$", ""));
			// Every word of the query must occur in the place's name, vicinity or types, or the
			// place is left out. Google ranks text-search results by relevance and does not
			// require each word to match literally.
			for (String w : text ? query.split("\\s+") : new String[0]) ok &= lower(p.get(1).getAsString() + " " + p.get(5).getAsString() + " " + p.get(2).getAsString()).contains(w);
			if (ok && any) found.add(p);
		}
		// When a location is given, nearby results are always ordered by distance here. Google
		// orders them by prominence unless rankby=distance is sent. Every match comes back in one
		// reply, with no 20-result pages and no next_page_token.
		if (at != null) found.sort(Comparator.comparingDouble(p -> km(at[0], at[1], p.get(3).getAsDouble(), p.get(4).getAsDouble())));
		List<JsonObject> results = new ArrayList<>();
		for (JsonArray p : found) results.add(googlePlace(p));
		return obj("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "html_attributions", new JsonArray(), "results", arr(results));
	}

	static JsonObject googlePlace(JsonArray p) {
		return obj("place_id", p.get(0), "name", p.get(1), "vicinity", p.get(5), "types", arr(Arrays.asList(p.get(2).getAsString().split(","))),
				"geometry", obj("location", obj("lat", p.get(3), "lng", p.get(4))), "opening_hours", obj("open_now", p.get(6)),
				"photos", arr(List.of(obj("width", 400, "height", 300, "photo_reference", p.get(0).getAsString() + "-photo"))));
	}
}
