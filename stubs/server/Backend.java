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
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static server.Catalogue.arr;
import static server.Catalogue.err;
import static server.Catalogue.lower;
import static server.Catalogue.obj;
import static server.Catalogue.s;

final class Backend {
	private static final String[] FLAGS = {"push_notification", "change_plan_notification", "share_plan_notification"};
	private final Catalogue cat;
	private final String root;
	/** Users by user_id; keys starting with "_" (password, favourites, ...) are never sent. */
	private final Map<String, JsonObject> users = new LinkedHashMap<>(), trips = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>(), resets = new HashMap<>();
	private final Set<String> expired = new HashSet<>();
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

	/** An announcement for the user with this email: a notification of type 3 that opens a web page. */
	synchronized void announce(String mail, String message, String url) {
		notes.add(obj("notification_id", ++lastNote, "notification_timestamp", System.currentTimeMillis() / 1000, "notification_message", message,
				"notification_type", 3, "notification_action", "N", "data", obj("url", url), "_to", lower(mail)));
	}

	private static JsonObject fill(JsonObject u) {
		for (String k : FLAGS) if (!u.has(k)) u.addProperty(k, true);
		for (String k : new String[]{"image_url", "birthday", "contact_number", "location"}) if (!u.has(k)) u.addProperty(k, "");
		if (!u.has("username")) u.add("username", u.get("email"));
		if (!u.has("visited_destinations")) u.add("visited_destinations", new JsonArray());
		if (!u.has("_favourites")) u.add("_favourites", new JsonArray());
		return u;
	}

	Reply handle(String[] seg, Received r) {
		switch (seg[0]) {
			case "signup": return Reply.json(200, signup(r));
			case "recover-password": return Reply.json(200, recover(r));
			case "reset-password": return Reply.json(200, reset(r));
			case "current-location": {
				Double lat = Catalogue.dbl(r, "latitude"), lng = Catalogue.dbl(r, "longitude");
				JsonObject d = lat == null || lng == null ? null : cat.nearest(lat, lng);
				return d == null ? Reply.json(404, err("no_destination", "No destination near this location"))
						: Reply.json(200, obj("destination_id", d.get("destination_id"), "destination_name", d.get("name")));
			}
			case "trip": {
				JsonObject t = trips.get(seg.length > 1 ? seg[1] : "");
				if (t == null || (t.get("trip_mode").getAsInt() != 1 && t.get("trip_mode").getAsInt() != 3)) return Reply.json(404, err("not_found", "No shared trip"));
				String html = "<html><body><h1>" + name(t) + "</h1><p>" + description(t) + "</p></body></html>";
				return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
			case "my-profile": case "my-favourites": case "logout": case "change-password": case "update-profile":
			case "register-device": case "favourite": case "places-been-to": case "my-trips": case "trips-shared":
			case "get-trip": case "delete-trip": case "save-trip": case "collaborate": case "my-notifications": case "notification":
				JsonObject u = auth(r);
				return Reply.json(200, u.has("error") ? u : user(seg[0], u, r));
			default: return null;
		}
	}

	// ---- accounts

	private static boolean validEmail(String e) {
		return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** The app sends passwords Base64-encoded, with a line break at the end. */
	private static String password(String v) {
		try {
			return v == null ? "" : new String(Base64.getMimeDecoder().decode(v.trim()), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			return v.trim();
		}
	}

	private static JsonObject weak(String pwd) {
		return pwd.length() < 6 ? err("weak_password", "The password needs at least 6 characters") : null;
	}

	private JsonObject byEmail(String email) {
		for (JsonObject u : users.values()) if (!email.isEmpty() && email.equalsIgnoreCase(s(u, "email"))) return u;
		return null;
	}

	/** The user the token belongs to, or the app's token error: expired after a logout or reset, else invalid. */
	private JsonObject auth(Received r) {
		String token = r.param("token"), id = r.param("user_id"), owner = token == null ? null : tokens.get(token);
		String key = token != null && expired.contains(token) ? "token_expired" : owner == null || (id != null && !id.isEmpty() && !id.equals(owner)) ? "invalid_token" : null;
		return key == null ? users.get(owner) : err(cat.message(key), cat.message(key));
	}

	/** The user as CCUser reads it, with the counts worked out. */
	private JsonObject profile(JsonObject u, Object... more) {
		JsonObject o = obj(more);
		for (Map.Entry<String, JsonElement> e : u.entrySet()) if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
		return o;
	}

	private JsonObject counted(JsonObject u, Object... more) {
		JsonObject o = profile(u, more);
		o.addProperty("trips_count", mine(u).size());
		o.addProperty("shared_trips_count", sharedWith(u).size());
		o.addProperty("favourites_count", String.valueOf(u.getAsJsonArray("_favourites").size()));
		return o;
	}

	private JsonObject login(JsonObject u, Received r, String message) {
		if (r.param("registration_id") != null) u.addProperty("_registration_id", r.param("registration_id"));
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, s(u, "user_id"));
		return counted(u, "token", token, "message", message);
	}

	private JsonObject newUser(String type, String name, String mail) {
		JsonObject u = fill(obj("user_id", "u" + ++lastUser, "name", name, "email", mail, "login_type", type));
		users.put(s(u, "user_id"), u);
		return u;
	}

	/** Sign-up and log-in, by sign_up and login_type; Facebook and Google+ accounts are made on their first log-in. */
	private JsonElement signup(Received r) {
		String type = r.param("login_type") == null ? "manual" : lower(r.param("login_type")), name = r.param("name") == null ? "" : r.param("name").trim();
		String mail = lower(r.param("email") != null && !r.param("email").trim().isEmpty() ? r.param("email") : r.param("username"));
		JsonObject u = byEmail(mail);
		if (type.equals("facebook") || type.equals("google+")) {
			String social = null;
			for (String k : new String[]{"social_id", "fb_id", "facebook_id", "google_id", "gplus_id", "id"}) if (social == null) social = r.param(k);
			if (!validEmail(mail)) mail = "";
			if (mail.isEmpty() && social == null) return err("missing_account", "The " + type + " account gave no email");
			u = mail.isEmpty() ? null : u;
			for (JsonObject x : users.values()) if (social != null && social.equals(s(x, "_social")) && type.equals(s(x, "login_type"))) u = x;
			if (u != null && !type.equals(s(u, "login_type"))) return err("account_exists", "This email is registered with " + s(u, "login_type") + " sign-in");
			boolean created = u == null;
			if (created) u = newUser(type, name.isEmpty() ? mail.isEmpty() ? social : mail : name, mail);
			if (social != null) u.addProperty("_social", social);
			if (!name.isEmpty() && !name.equalsIgnoreCase(mail)) u.addProperty("name", name);
			if (r.param("image_url") != null) u.addProperty("image_url", r.param("image_url"));
			return login(u, r, created ? "Welcome to Tripigator" : "Welcome back");
		}
		String pwd = password(r.param("password"));
		if ("true".equalsIgnoreCase(r.param("sign_up"))) {
			if (name.isEmpty()) return err("missing_name", "Please enter your name");
			if (!validEmail(mail)) return err("invalid_email", "Please enter a valid email address");
			if (weak(pwd) != null) return weak(pwd);
			if (u != null) return err("email_taken", "An account with " + mail + " already exists");
			u = newUser("manual", name, mail);
			u.addProperty("_password", pwd);
			return login(u, r, "Welcome to Tripigator");
		}
		if (u == null) return err("unknown_email", "No account is registered with " + mail);
		if (!"manual".equals(s(u, "login_type"))) return err("wrong_login_type", "This account signs in with " + s(u, "login_type"));
		if (!pwd.equals(s(u, "_password"))) return err("wrong_password", "The email or password is incorrect");
		return login(u, r, "Welcome back");
	}

	/** Mails a one-time reset token (a link to reset-password) to a manual account's address. */
	private JsonElement recover(Received r) {
		String mail = lower(r.param("email"));
		JsonObject u = validEmail(mail) ? byEmail(mail) : null;
		if (u == null) return err("unknown_email", validEmail(mail) ? "No account is registered with " + mail : "Please enter a valid email address");
		if (!"manual".equals(s(u, "login_type"))) return err("wrong_login_type", "This account signs in with " + s(u, "login_type") + " and has no password");
		String t = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		resets.values().remove(s(u, "user_id"));
		resets.put(t, s(u, "user_id"));
		mails.add(new String[]{mail, "Reset your Tripigator password", "Choose a new password here: " + root + "/m/reset-password?reset_token=" + t});
		return obj("message", "We have sent password reset instructions to " + mail);
	}

	/** reset-password?reset_token&password (plain text, as the mailed page would send it); ends the account's sessions. */
	private JsonElement reset(Received r) {
		String id = resets.get(String.valueOf(r.param("reset_token"))), pwd = r.param("password") == null ? "" : r.param("password").trim();
		if (id == null) return err("invalid_reset_token", "This reset link is invalid or has been used");
		if (weak(pwd) != null) return weak(pwd);
		resets.remove(r.param("reset_token"));
		users.get(id).addProperty("_password", pwd);
		tokens.forEach((t, owner) -> {
			if (owner.equals(id)) expired.add(t);
		});
		return obj("message", "Your password has been changed");
	}

	// ---- what a logged-in user does

	private JsonElement user(String what, JsonObject u, Received r) {
		String email = s(u, "email");
		switch (what) {
			case "my-profile": return counted(u);
			case "logout":
				expired.add(r.param("token"));
				return obj("message", "You have been logged out");
			case "change-password": {
				String pwd = password(r.param("password"));
				if (weak(pwd) != null) return weak(pwd);
				if (pwd.equals(s(u, "_password"))) return err("same_password", "The new password is the same as the old one");
				u.addProperty("_password", pwd);
				tokens.forEach((t, owner) -> {
					if (owner.equals(s(u, "user_id")) && !t.equals(r.param("token"))) expired.add(t);
				});
				return obj("message", "Your password has been changed");
			}
			case "update-profile": {
				String name = r.param("name"), birthday = r.param("birthday");
				LocalDate b = Catalogue.date(birthday);
				if (name != null && name.trim().isEmpty()) return err("missing_name", "Please enter your name");
				if (birthday != null && !birthday.isEmpty() && (b == null || b.isAfter(LocalDate.now()))) return err("invalid_birthday", "Please enter a valid date of birth");
				if (b != null) u.addProperty("birthday", b.format(Catalogue.DAY));
				if (name != null) u.addProperty("name", name.trim());
				for (String k : new String[]{"contact_number", "location"}) if (r.param(k) != null) u.addProperty(k, r.param(k).trim());
				if (r.param("image_en_content") != null) u.addProperty("image_url", r.param("image_en_content"));
				for (String k : FLAGS) if (r.param(k) != null) u.addProperty(k, "true".equals(lower(r.param(k))));
				return counted(u, "message", "Your profile has been updated");
			}
			case "register-device":
				if (r.param("registration_id") == null) return err("missing_registration_id", "registration_id is required");
				u.addProperty("_registration_id", r.param("registration_id"));
				return obj("message", "Device registered");
			case "favourite": return favourite(u, r);
			case "my-favourites": {
				List<JsonObject> places = new ArrayList<>();
				for (JsonElement e : u.getAsJsonArray("_favourites")) {
					JsonObject f = e.getAsJsonObject();
					String type = s(f, "type"), d = s(f, "destination_id"), id = s(f, "entity_id");
					JsonObject p = obj("type", type, "destination_id", d, "destination_name", cat.dest.get(d).get("name"));
					if (!type.equals("destination")) {
						p.addProperty(type + "_id", id);
						p.add(type + "_name", cat.find(type.equals("hotel") ? "hotels" : "activities", d, type + "_id", id).get(type + "_name"));
					}
					places.add(p);
				}
				return obj("place_count", places.size(), "places", arr(places));
			}
			case "places-been-to": {
				JsonArray been = u.getAsJsonArray("visited_destinations");
				for (String which : new String[]{"remove", "add"})
					for (JsonElement e : items(r, which)) {
						JsonObject it = e.getAsJsonObject();
						String id = s(it, "entity_id") != null ? s(it, "entity_id") : s(it, "destination_id");
						if (!cat.dest.containsKey(id)) return err("invalid_place", "Unknown destination " + id);
						been.asList().removeIf(v -> id.equals(s(v.getAsJsonObject(), "destination_id")));
						if (which.equals("add"))
							been.add(obj("destination_id", id, "destination_name", cat.dest.get(id).get("name"), "avoid_in_future", !"false".equals(lower(s(it, "avoid_in_future")))));
					}
				return obj("message", "Your places have been updated", "visited_destinations", been.deepCopy());
			}
			case "save-trip": return saveTrip(u, r);
			case "my-trips": case "trips-shared": {
				boolean own = what.equals("my-trips");
				List<JsonObject> l = own ? mine(u) : sharedWith(u), out = new ArrayList<>();
				l.sort(Comparator.comparingLong((JsonObject t) -> -t.get("last_modified").getAsLong()));
				for (JsonObject t : l) out.add(own ? planned(t) : shared(t));
				return obj(own ? "planned_trips_count" : "shared_with_me_count", out.size(), own ? "planned" : "shared_with_me", Catalogue.page(out, Catalogue.num(r, "page", 1), 5));
			}
			case "get-trip": {
				JsonObject t = trips.get(String.valueOf(r.param("trip_id")));
				return t == null || !allowed(t, u) ? err("not_found", "This trip does not exist or is not shared with you") : shared(t);
			}
			case "delete-trip": {
				String id = String.valueOf(r.param("trip_id"));
				JsonObject t = trips.get(id);
				if (t == null || !allowed(t, u)) return err("not_found", "Trip " + id + " does not exist");
				if (s(t, "_owner").equals(s(u, "user_id"))) trips.remove(id);
				else t.getAsJsonArray("_collaborators").asList().removeIf(x -> x.getAsString().equalsIgnoreCase(email));
				return obj("trip_id", id, "message", "The trip has been deleted");
			}
			case "collaborate": return collaborate(u, r);
			case "my-notifications": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject n : notes)
					if (s(n, "_to").equalsIgnoreCase(email) && !"D".equals(s(n, "notification_action"))) {
						JsonObject c = n.deepCopy();
						c.remove("_to");
						l.add(0, c);
					}
				return obj("notification_count", l.size(), "notifications", Catalogue.page(l, Catalogue.num(r, "page", 1), 10));
			}
			case "notification": {
				String action = String.valueOf(r.param("notification_action")).toUpperCase();
				if (!action.matches("[NRD]")) return err("invalid_action", "notification_action must be N, R or D");
				for (JsonObject n : notes)
					if (s(n, "notification_id").equals(r.param("notification_id")) && s(n, "_to").equalsIgnoreCase(email)) {
						n.addProperty("notification_action", action);
						return obj("success", true);
					}
				return err("not_found", "No notification " + r.param("notification_id"));
			}
			default: return err("not_found", what);
		}
	}

	private static JsonArray items(Received r, String which) {
		JsonElement data = r.json().get("data");
		JsonElement l = data != null && data.isJsonObject() ? data.getAsJsonObject().get(which) : null;
		return l != null && l.isJsonArray() ? l.getAsJsonArray() : new JsonArray();
	}

	/** data.add / data.remove of {type: destination|hotel|activity, destination_id, entity_id}. */
	private JsonElement favourite(JsonObject u, Received r) {
		JsonArray favs = u.getAsJsonArray("_favourites");
		for (String which : new String[]{"add", "remove"})
			for (JsonElement e : items(r, which)) {
				JsonObject it = e.getAsJsonObject();
				String type = String.valueOf(s(it, "type")), d = s(it, "destination_id"), id = String.valueOf(s(it, "entity_id"));
				boolean known = type.equals("destination") ? cat.dest.containsKey(id) : (type.equals("hotel") || type.equals("activity")) && cat.dest.containsKey(d)
						&& cat.find(type.equals("hotel") ? "hotels" : "activities", d, type + "_id", id) != null;
				if (!known) return err("invalid_favourite", "Unknown " + type + " " + id);
				favs.asList().removeIf(f -> type.equals(s(f.getAsJsonObject(), "type")) && id.equals(s(f.getAsJsonObject(), "entity_id")));
				if (which.equals("add")) favs.add(obj("type", type, "destination_id", type.equals("destination") ? id : d, "entity_id", id));
			}
		return obj("message", "Your favourites have been updated", "place_count", favs.size());
	}

	// ---- trips

	private List<JsonObject> mine(JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject t : trips.values()) if (s(t, "_owner").equals(s(u, "user_id"))) l.add(t);
		return l;
	}

	private List<JsonObject> sharedWith(JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject t : trips.values()) if (!s(t, "_owner").equals(s(u, "user_id")) && allowed(t, u)) l.add(t);
		return l;
	}

	private static boolean allowed(JsonObject t, JsonObject u) {
		for (JsonElement e : t.getAsJsonArray("_collaborators")) if (e.getAsString().equalsIgnoreCase(s(u, "email"))) return true;
		return s(t, "_owner").equals(s(u, "user_id"));
	}

	private static int code(String v, JsonObject t, String key) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return t.has(key) ? t.get(key).getAsInt() : 0;
		}
	}

	/** trip_id "0" makes a trip (a retry of the same save within a minute gets the same one); else owner or collaborator updates it. */
	private JsonElement saveTrip(JsonObject u, Received r) {
		JsonElement data = r.json().get("trip_data");
		if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
		String id = r.param("trip_id") == null ? "0" : r.param("trip_id").trim();
		boolean create = id.isEmpty() || id.equals("0");
		JsonObject t = create ? null : trips.get(id);
		if (!create && (t == null || !allowed(t, u))) return err("not_found", "This trip does not exist or is not shared with you");
		if ((create || data != null) && (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("trip") || data.getAsJsonObject().getAsJsonArray("trip").size() < 3))
			return err("invalid_trip", "The trip has no plan to save");
		for (JsonObject x : create ? mine(u) : List.<JsonObject>of())
			if (x.get("trip_data").equals(data) && System.currentTimeMillis() - x.get("last_modified").getAsLong() < 60000) {
				t = x;
				create = false;
				id = s(x, "trip_id");
			}
		if (create) {
			id = "t" + ++lastTrip;
			trips.put(id, t = obj("trip_id", id, "_owner", s(u, "user_id"), "_collaborators", new JsonArray()));
		}
		boolean changed = !create && data != null && !data.equals(t.get("trip_data"));
		if (data != null) t.add("trip_data", data);
		t.addProperty("trip_mode", code(r.param("trip_mode"), t, "trip_mode"));
		t.addProperty("trip_type", code(r.param("trip_type"), t, "trip_type"));
		t.addProperty("last_modified", System.currentTimeMillis());
		List<String> to = new ArrayList<>();
		if (changed) t.getAsJsonArray("_collaborators").forEach(e -> to.add(e.getAsString()));
		if (changed) to.add(s(users.get(s(t, "_owner")), "email"));
		for (String mail : to)
			if (!mail.equalsIgnoreCase(s(u, "email"))) notify(mail, "change_plan_notification", 2, "<b>" + s(u, "name") + "</b> changed the trip <b>" + name(t) + "</b>", id);
		return obj("trip_id", id, "url", root + "/m/trip/" + id, "message", create ? "The trip has been saved" : "The trip has been updated");
	}

	private static String name(JsonObject t) {
		String n = s(t.getAsJsonObject("trip_data"), "trip_name");
		return n == null ? "Untitled trip" : n;
	}

	private static JsonObject leg(JsonObject t, int i) {
		JsonArray p = t.getAsJsonObject("trip_data").getAsJsonArray("trip");
		return p.get(i < 0 ? p.size() + i : i).getAsJsonObject();
	}

	private static String description(JsonObject t) {
		List<String> names = new ArrayList<>();
		for (int i = 1; i < t.getAsJsonObject("trip_data").getAsJsonArray("trip").size() - 1; i++) names.add(String.valueOf(s(leg(t, i), "destination_name")).split(",")[0]);
		return String.join(", ", names) + " from " + s(leg(t, 0), "depart_date") + " to " + s(leg(t, -1), "arrival_date");
	}

	private JsonObject planned(JsonObject t) {
		LocalDate end = Catalogue.date(s(leg(t, -1), "arrival_date"));
		return obj("trip_id", t.get("trip_id"), "trip_mode", t.get("trip_mode"), "trip_type", t.get("trip_type"), "last_modified", t.get("last_modified"),
				"visited", end != null && end.isBefore(LocalDate.now()), "trip_data", t.get("trip_data"));
	}

	private JsonObject shared(JsonObject t) {
		JsonObject o = planned(t);
		obj("last_modified", t.get("last_modified").getAsString(), "trip_name", name(t), "trip_description", description(t),
				"created_by", users.get(s(t, "_owner")).get("name")).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	/** Adds the emails as collaborators; each gets a notification (unless switched off) and a mail. */
	private JsonElement collaborate(JsonObject u, Received r) {
		String id = String.valueOf(r.param("trip_id"));
		JsonObject t = trips.get(id);
		if (t == null || !allowed(t, u)) return err("not_found", "Trip " + id + " does not exist");
		JsonElement list = r.json().get("collaborators");
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) return err("no_collaborators", "Please add at least one email address");
		JsonArray c = t.getAsJsonArray("_collaborators");
		List<String> added = new ArrayList<>();
		for (JsonElement e : list.getAsJsonArray()) {
			String mail = lower(s(e.getAsJsonObject(), "id"));
			if (!validEmail(mail)) return err("invalid_email", "Not an email address: " + mail);
			if (mail.equalsIgnoreCase(s(users.get(s(t, "_owner")), "email")) || c.asList().stream().anyMatch(x -> x.getAsString().equals(mail))) continue;
			c.add(mail);
			added.add(mail);
			notify(mail, "share_plan_notification", 1, "<b>" + s(u, "name") + "</b> shared the trip <b>" + name(t) + "</b> with you", id);
			mails.add(new String[]{mail, s(u, "name") + " shared a trip with you", name(t) + ": " + description(t) + ". " + root + "/m/trip/" + id});
		}
		return obj("message", "The trip has been shared with " + added.size() + (added.size() == 1 ? " person" : " people"), "collaborators", arr(added));
	}

	private void notify(String mail, String setting, int type, String message, String tripId) {
		JsonObject to = byEmail(mail);
		if (to == null || to.get(setting).getAsBoolean())
			notes.add(obj("notification_id", ++lastNote, "notification_timestamp", System.currentTimeMillis() / 1000, "notification_message", message,
					"notification_type", type, "notification_action", "N", "data", obj("trip_id", tripId, "url", root + "/m/trip/" + tripId), "_to", mail));
	}
}
