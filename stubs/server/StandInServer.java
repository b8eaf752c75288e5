// Stand-in for the app's backend and for Google Places, on com.sun.net.httpserver: the HTTP
// plumbing, the routing, the record of received requests and the placeholder images.
// The answers come from Backend (accounts, trips, sharing) and Catalogue (data.json).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start with {@code StandInServer.start()}, point the app at it with {@link #setSystemProperties()},
 * read what the app sent with {@link #requests()}, end with {@link #stop()}. Each start has fresh
 * state loaded from stubs/server/data.json (relative to the working directory).
 */
public final class StandInServer {

	/** One request as the server received it; {@link #param} reads the query and the body. */
	public static final class Received {
		public final String method, path, query, body;
		final JsonObject in = new JsonObject();

		Received(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query == null ? "" : query;
			this.body = body;
			for (Map.Entry<String, String> e : form(this.query).entrySet()) in.addProperty(e.getKey(), e.getValue());
			String b = body.trim();
			if (b.startsWith("{")) {
				try {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(b).getAsJsonObject().entrySet()) in.add(e.getKey(), e.getValue());
				} catch (RuntimeException ignored) {
					// a broken body reads as no body
				}
			} else {
				for (Map.Entry<String, String> e : form(b).entrySet()) {
					String v = e.getValue().trim();
					try { // a form field may carry a JSON object or array (favourite's "data")
						in.add(e.getKey(), v.startsWith("{") || v.startsWith("[") ? JsonParser.parseString(v) : new com.google.gson.JsonPrimitive(e.getValue()));
					} catch (RuntimeException ex) {
						in.addProperty(e.getKey(), e.getValue());
					}
				}
			}
		}

		/** A query or top-level body value as text, or null when absent or JSON null. */
		public String param(String name) {
			JsonElement e = in.get(name);
			if (e == null || e.isJsonNull()) return null;
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		/** The JSON body (or form fields) merged over the query parameters. */
		public JsonObject json() {
			return in.deepCopy();
		}

		@Override
		public String toString() {
			return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
		}
	}

	/** An answer: HTTP status, content type and bytes. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}

		static Reply json(int status, JsonElement e) {
			return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer http;
	private final ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-server");
		t.setDaemon(true);
		return t;
	});
	private final List<Received> received = new CopyOnWriteArrayList<>();
	private final String root;
	final Catalogue catalogue;
	final Backend backend;

	private StandInServer() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		// The app sends some characters raw that java.net.URI refuses (the nearby search's
		// "types=health|medical|hospitals"), which HttpServer would answer with 400. A small
		// front on the public port percent-encodes them in each request line.
		front = new ServerSocket(0, 50, local);
		root = "http://127.0.0.1:" + front.getLocalPort();
		catalogue = new Catalogue(root);
		backend = new Backend(catalogue, root);
		http = HttpServer.create(new InetSocketAddress(local, 0), 50);
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
		pool.execute(this::acceptLoop);
	}

	public static StandInServer start() {
		try {
			return new StandInServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** http://127.0.0.1:PORT/m, without a trailing slash. */
	public String baseUrl() {
		return root + "/m";
	}

	/** http://127.0.0.1:PORT/maps/api/place/, with the trailing slash. */
	public String placesUrl() {
		return root + "/maps/api/place/";
	}

	/** Sets tripigator.base_url and tripigator.google_search_url to this server. */
	public StandInServer setSystemProperties() {
		System.setProperty("tripigator.base_url", baseUrl());
		System.setProperty("tripigator.google_search_url", placesUrl());
		return this;
	}

	/** Every request received since the start (or the last clear), oldest first. */
	public List<Received> requests() {
		return new ArrayList<>(received);
	}

	/** The requests whose path contains the given text, e.g. "/m/signup" or "nearbysearch". */
	public List<Received> requests(String pathPart) {
		List<Received> l = new ArrayList<>();
		for (Received r : received) if (r.path.contains(pathPart)) l.add(r);
		return l;
	}

	public void clearRequests() {
		received.clear();
	}

	/** Makes a token answer token_expired from now on, as after a logout. */
	public void expireToken(String token) {
		backend.expire(token);
	}

	/** Sends the user with this email an announcement: a notification (type 3) opening the url. */
	public void announce(String email, String message, String url) {
		backend.announce(email, message, url);
	}

	/** The mails the server "sent" (password recovery, trip invitations): to, subject, text. */
	public List<String[]> mails() {
		return backend.mails();
	}

	public void stop() {
		http.stop(0);
		try {
			front.close();
		} catch (IOException ignored) {
			// already closed
		}
		pool.shutdownNow();
	}

	private void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Received r = new Received(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body);
			received.add(r);
			reply = route(r);
		} catch (RuntimeException e) {
			reply = Reply.json(500, Catalogue.err("server_error", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.bytes);
		}
	}

	private Reply route(Received r) {
		String p = r.path;
		if (p.startsWith("/img/")) {
			String w = r.param("w"), h = r.param("h");
			return png(p.substring(5), w == null ? 48 : Integer.parseInt(w), h == null ? 32 : Integer.parseInt(h));
		}
		if (p.startsWith("/maps/api/place/")) {
			String what = p.substring("/maps/api/place/".length());
			if (!Catalogue.s(catalogue.data, "places_key").equals(r.param("key")))
				return what.startsWith("photo") ? new Reply(403, "text/plain", "The provided API key is invalid.".getBytes(StandardCharsets.UTF_8))
						: Reply.json(200, Catalogue.obj("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", "results", new com.google.gson.JsonArray()));
			// Every photo reference gets a solid-colour 64 by 48 PNG, with the colour taken from
			// the reference text, and any maxwidth or maxheight the request carries is ignored.
			// Google's Places photo service instead returns the place's actual image, scaled to
			// fit those limits.
			if (what.startsWith("photo")) return png(String.valueOf(r.param("photoreference")), 64, 48);
			JsonElement e = catalogue.google(what, r);
			return e == null ? notFound(p) : Reply.json(200, e);
		}
		if (!p.startsWith("/m/")) return notFound(p);
		String[] seg = p.substring(3).split("/");
		synchronized (backend) {
			Reply reply = backend.handle(seg, r);
			if (reply == null) {
				JsonElement e = catalogue.handle(seg, r);
				reply = e == null ? notFound(p) : Reply.json(200, e);
			}
			return reply;
		}
	}

	private static Reply notFound(String path) {
		return Reply.json(404, Catalogue.err("not_found", "No such endpoint: " + path));
	}

	/** A solid-colour PNG, the colour taken from the name so that different photos differ. */
	static Reply png(String name, int w, int h) {
		w = Math.max(1, Math.min(w, 512));
		h = Math.max(1, Math.min(h, 512));
		int c = name.replaceAll("\\.png$", "").hashCode() * 0x9E3779B1;
		byte[] rgb = {(byte) (70 + ((c >>> 8) & 0x9f)), (byte) (70 + ((c >>> 16) & 0x9f)), (byte) (70 + ((c >>> 24) & 0x9f))};
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) System.arraycopy(rgb, 0, row, 1 + 3 * x, 3);
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return new Reply(200, "image/png", out.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				m.put(k, v);
			}
		}
		return m;
	}

	// ---- the front: forwards each connection to HttpServer, fixing raw characters in request lines

	private void acceptLoop() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
				pool.execute(() -> pipeRequests(client, inner));
				pool.execute(() -> pipe(inner, client));
			} catch (IOException e) {
				// closed by stop(), or one failed connection
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
			in.transferTo(out);
		} catch (IOException ignored) {
			// the other side closed
		} finally {
			close(from);
			close(to);
		}
	}

	/** Copies request after request (head, then a Content-Length body; the app sends no chunked ones). */
	private static void pipeRequests(Socket client, Socket inner) {
		try {
			InputStream in = new java.io.BufferedInputStream(client.getInputStream());
			OutputStream out = inner.getOutputStream();
			String line;
			while ((line = line(in)) != null) {
				if (line.isEmpty()) continue;
				StringBuilder head = new StringBuilder(encodeRaw(line)).append("\r\n");
				long length = 0;
				String h;
				while ((h = line(in)) != null && !h.isEmpty()) {
					if (h.toLowerCase().startsWith("content-length:")) length = Long.parseLong(h.substring(15).trim());
					head.append(h).append("\r\n");
				}
				out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
				copy(in, out, length);
				out.flush();
			}
			inner.shutdownOutput();
		} catch (IOException | RuntimeException e) {
			close(client);
			close(inner);
		}
	}

	private static String encodeRaw(String requestLine) {
		StringBuilder b = new StringBuilder();
		int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
		for (int i = 0; i < requestLine.length(); i++) {
			char c = requestLine.charAt(i);
			boolean inTarget = i > first && i < last;
			if (inTarget && (c < 0x21 || c > 0x7e || "\"<>\\^`{|}".indexOf(c) >= 0)) b.append(String.format("%%%02X", (int) c & 0xff));
			else b.append(c);
		}
		return b.toString();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') b.append((char) c);
		if (c == -1 && b.length() == 0) return null;
		int n = b.length();
		return n > 0 && b.charAt(n - 1) == '\r' ? b.substring(0, n - 1) : b.toString();
	}

	private static void copy(InputStream in, OutputStream out, long n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int k = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (k < 0) throw new IOException("body cut short");
			out.write(buf, 0, k);
			n -= k;
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
			// nothing to do
		}
	}
}
