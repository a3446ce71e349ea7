/**
 * Stand-in for the app's news server (app.news.example) and weather server (c.m.163.com), JDK only.
 * Answers every request ApiAction sends from the JSON data in stubs/data; comments, votes, hits and
 * feedback are kept in memory while it runs. Run: java stubs/server/StubServer.java [port] [dataDir]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static Path dir;
	static final List<Map<String, Object>> cats = new ArrayList<>(), news = new ArrayList<>(), gbook = new ArrayList<>();
	static final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
	static final Set<Object> topIds = new HashSet<>();
	static Map<String, Object> site, weather;
	static int commentSeq;

	public static void main(String[] a) throws Exception {
		String src = System.getProperty("jdk.launcher.sourcefile");
		dir = a.length > 1 ? Path.of(a[1]) : src != null ? Path.of(src).toAbsolutePath().getParent().resolveSibling("data") : Path.of("stubs/data");
		site = read("site.json");
		weather = read("weather.json");
		for (Object root : (List<?>) read("cats.json").get("tree")) addCategory(map(root), "0", "0", map(root));
		for (Map.Entry<String, Object> e : map(site.get("comments")).entrySet()) {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Object c : (List<?>) e.getValue()) list.add(comment(c, num(site.get("time")) - 900L * list.size()));
			comments.put(e.getKey(), list);
		}
		int port = a.length > 0 ? Integer.parseInt(a[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("StubServer on 127.0.0.1:" + port + ", data " + dir);
	}

	/** Flattens the tree into the category list and makes each leaf's articles from its seed. */
	static String addCategory(Map<String, Object> seed, String parentId, String parents, Map<String, Object> root) {
		String id = (String) seed.get("catid");
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("catid", id);
		c.put("site", "1");
		c.put("typeid", "0");
		c.put("modelid", root.get("modelid"));
		c.put("parentid", parentId);
		c.put("arrparentid", parents);
		c.put("catname", seed.get("catname"));
		c.put("url", "http://app.news.example/index.php?c=content&a=lists&catid=" + id);
		c.put("image", seed.getOrDefault("image", ""));
		cats.add(c);
		StringBuilder childIds = new StringBuilder(id);
		for (Object child : (List<?>) seed.getOrDefault("children", List.of()))
			childIds.append(',').append(addCategory(map(child), id, parents + "," + id, root));
		c.put("child", seed.containsKey("children") ? "1" : "0");
		c.put("arrchildid", childIds.toString());
		List<?> subjects = (List<?>) seed.getOrDefault("subjects", List.of()), patterns = (List<?>) root.get("patterns");
		for (int k = 0; k < subjects.size() * patterns.size(); k++) {
			List<?> p = (List<?>) patterns.get(k / subjects.size());
			long time = num(site.get("time")) - num(site.get("step")) * k - 60L * Integer.parseInt(id);
			String nid = String.valueOf(Integer.parseInt(id) * 100 + k + 1), s = (String) subjects.get(k % subjects.size());
			Map<String, Object> n = new LinkedHashMap<>();
			n.put("id", nid);
			n.put("catid", id);
			n.put("title", fill(p.get(0), s, seed, nid, "", ""));
			n.put("thumb", "uploadfile/thumb/" + nid + ".png");
			n.put("description", fill(p.get(1), s, seed, nid, "", ""));
			n.put("content", fill(root.get("content"), s, seed, nid, n.get("title"), n.get("description")));
			n.put("hits", String.valueOf(Integer.parseInt(nid) * 37 % 900 + 20));
			n.put("inputtime", String.valueOf(time));
			n.put("updatetime", String.valueOf(time + 600));
			n.put("modelid", root.get("modelid"));
			if (root.containsKey("images")) {
				List<String> images = new ArrayList<>();
				for (long i = 1; i <= num(root.get("images")) + k % 3; i++) images.add("http://app.news.example/uploadfile/pic/" + nid + "_" + i + ".png");
				n.put("images", images);
			}
			if (k < num(root.get("top"))) topIds.add(nid);
			news.add(n);
		}
		return childIds.toString();
	}

	static String fill(Object pattern, String subject, Map<String, Object> cat, String id, Object title, Object desc) {
		return ((String) pattern).replace("{s}", subject).replace("{c}", (String) cat.get("catname")).replace("{id}", id)
				.replace("{t}", (String) title).replace("{d}", (String) desc);
	}

	static Map<String, Object> comment(Object seed, long time) {
		List<?> s = (List<?>) seed;
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", String.valueOf(++commentSeq));
		c.put("content", s.get(0));
		c.put("support", String.valueOf(s.get(2)));
		c.put("opposition", String.valueOf(s.get(3)));
		c.put("lasttime", String.valueOf(time));
		c.put("ip", s.get(1));
		List<Object> replies = new ArrayList<>();
		for (Object r : s.size() > 4 ? (List<?>) s.get(4) : List.of()) replies.add(comment(r, time + 300));
		c.put("reply", replies);
		return c;
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		Map<String, String> q = params(x.getRequestURI().getRawQuery());
		q.putAll(params(new String(x.getRequestBody().readAllBytes(), UTF_8)));
		byte[] body;
		try {
			if (path.equals("/index.php")) {
				Object r = api(q, x.getRemoteAddress().getAddress().getHostAddress());
				body = r == null ? null : json(r).getBytes(UTF_8);
			} else if (path.equals("/about.html")) {
				body = Files.readAllBytes(dir.resolve("about.html"));
				type = "text/html; charset=utf-8";
			} else if (path.startsWith("/nc/weather/") && path.endsWith(".html")) {
				Object r = weather(path.substring(12, path.length() - 5));
				body = r == null ? null : json(r).getBytes(UTF_8);
			} else {
				body = png(path);
				type = "image/png";
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) x.getResponseBody().write(body);
		x.close();
	}

	@SuppressWarnings("unchecked")
	static Object api(Map<String, String> q, String ip) {
		String id = q.get("id");
		switch (q.getOrDefault("s", q.get("c")) + "/" + q.get("a")) {
		case "mobile/cats":
			return cats;
		case "mobile/list": {
			List<Map<String, Object>> list = byCat(q.get("catid"));
			int from = Math.min(list.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
			return list.subList(from, Math.min(list.size(), from + Integer.parseInt(q.getOrDefault("count", "10"))));
		}
		case "mobile/top": {
			List<Map<String, Object>> tops = new ArrayList<>();
			if (q.containsKey("posid")) {
				for (Object ad : (List<?>) site.get("ads")) if (q.get("posid").equals(map(ad).get("posid"))) tops.add(map(ad));
			} else for (Map<String, Object> n : byCat(q.get("catid"))) if (topIds.contains(n.get("id"))) {
				Map<String, Object> t = new LinkedHashMap<>(n);
				t.put("id", String.valueOf(10000 + Integer.parseInt((String) n.get("id"))));
				t.put("contentid", n.get("id"));
				tops.add(t);
			}
			return tops.subList(0, Math.min(tops.size(), Integer.parseInt(q.getOrDefault("mun", "10"))));
		}
		case "mobile/show": {
			Map<String, Object> n = find(id);
			if (n == null) return null;
			List<Map<String, Object>> related = new ArrayList<>(byCat((String) n.get("catid")));
			related.remove(n);
			return Map.of("data", n, "related", related.subList(0, Math.min(4, related.size())));
		}
		case "mobile/search": {
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> n : sorted(news))
				if (((String) n.get("title")).contains(q.get("kw")) || ((String) n.get("description")).contains(q.get("kw"))) found.add(n);
			return Map.of("searchdata", found);
		}
		case "mobile/version": {
			Map<String, Object> v = read("version.json");
			v.remove("_");
			return v;
		}
		case "api/hits": {
			Map<String, Object> n = find(id);
			if (n == null) return Map.of("status", 0);
			n.put("hits", String.valueOf(Integer.parseInt((String) n.get("hits")) + 1));
			return Map.of("status", 1, "hits", n.get("hits"));
		}
		case "gbook/post": {
			Map<String, Object> g = new LinkedHashMap<>();
			q.forEach((k, v) -> { if (k.startsWith("data[")) g.put(k.substring(5, k.length() - 1), v); });
			g.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			gbook.add(g);
			return Map.of("status", 1, "count", gbook.size());
		}
		case "comment/add": {
			Map<String, Object> c = comment(List.of(q.get("content"), ip, 0, 0), System.currentTimeMillis() / 1000);
			comments.computeIfAbsent(q.get("contentid"), k -> new ArrayList<>()).add(0, c);
			return Map.of("status", 1, "data", "评论成功", "id", c.get("id"));
		}
		case "comment/aclist": {
			List<Map<String, Object>> list = comments.getOrDefault(q.get("contentid"), List.of());
			if (list.isEmpty()) return 0;
			return Map.of("count", list.size(), "listdata", list.subList(0, Math.min(list.size(), Integer.parseInt(q.getOrDefault("num", "10")))));
		}
		case "comment/cd": {
			Map<String, Object> c = findComment(q.get("commentid"));
			if (c == null) return Map.of("status", 0);
			String key = "1".equals(q.get("type")) ? "support" : "opposition";
			c.put(key, String.valueOf(Integer.parseInt((String) c.get(key)) + 1));
			return Map.of("status", 1);
		}
		case "comment/reply": {
			Map<String, Object> c = findComment(q.get("commentid"));
			if (c == null) return Map.of("status", 0);
			((List<Object>) c.get("reply")).add(comment(List.of(q.get("content"), ip, 0, 0), System.currentTimeMillis() / 1000));
			return Map.of("status", 1);
		}
		default:
			return null;
		}
	}

	/** Weather for code = Base64 of "province|city": {"dt", "pm2d5", "<province|city>": [days]}; null for an unknown city. */
	static Object weather(String code) {
		String name = new String(Base64.getDecoder().decode(code), UTF_8);
		List<?> w = (List<?>) map(weather.get("cities")).get(name);
		if (w == null) return null;
		LocalDate dt = LocalDate.parse((String) weather.get("dt"), DateTimeFormatter.BASIC_ISO_DATE);
		List<Object> days = new ArrayList<>();
		for (Object o : (List<?>) w.get(2)) {
			List<?> d = (List<?>) o;
			days.add(Map.of("week", "星期" + "一二三四五六日".charAt(dt.plusDays(days.size()).getDayOfWeek().ordinal()),
					"climate", d.get(0), "wind", d.get(1), "temperature", d.get(2) + "-" + d.get(3) + "℃"));
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("dt", weather.get("dt"));
		r.put("pm2d5", Map.of("aqi", w.get(0), "pm2_5", w.get(1), "bg2", weather.get("bg") + code + ".png"));
		r.put(name, days);
		return r;
	}

	static List<Map<String, Object>> byCat(String catId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> n : sorted(news)) if (n.get("catid").equals(catId)) list.add(n);
		return list;
	}

	static List<Map<String, Object>> sorted(List<Map<String, Object>> list) {
		List<Map<String, Object>> s = new ArrayList<>(list);
		s.sort(Comparator.comparing((Map<String, Object> n) -> Long.valueOf((String) n.get("inputtime"))).reversed());
		return s;
	}

	static Map<String, Object> find(String id) {
		for (Map<String, Object> n : news) if (n.get("id").equals(id)) return n;
		return null;
	}

	static Map<String, Object> findComment(String id) {
		for (List<Map<String, Object>> list : comments.values())
			for (Map<String, Object> c : list) if (c.get("id").equals(id)) return c;
		return null;
	}

	/** A PNG of one colour taken from the path. */
	static byte[] png(String path) {
		int w = 64, h = 48, rgb = path.hashCode() & 0xFFFFFF;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		o.writeBytes(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		o.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		o.writeBytes(type.getBytes(UTF_8));
		o.writeBytes(data);
		o.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static Map<String, String> params(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return m;
	}

	static Map<String, Object> read(String file) {
		try {
			return map(new Json(Files.readString(dir.resolve(file))).value());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	static long num(Object o) {
		return ((Number) o).longValue();
	}

	static String json(Object o) {
		if (o instanceof Map<?, ?> m) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof List<?> l) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object v : l) j.add(json(v));
			return j.toString();
		}
		if (o instanceof String s) {
			StringBuilder b = new StringBuilder("\"");
			for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b.append('"').toString();
		}
		return String.valueOf(o);
	}

	/** A minimal JSON reader: objects, arrays, strings, integers, decimals, true, false, null. */
	static final class Json {
		final String s;
		int p;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			ws();
			char c = s.charAt(p);
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				p++;
				ws();
				if (s.charAt(p) == (c == '{' ? '}' : ']')) p++;
				else do {
					ws();
					if (c == '{') {
						String k = string();
						ws();
						p++;
						m.put(k, value());
					} else l.add(value());
					ws();
				} while (s.charAt(p++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"') return string();
			int b = p;
			while (p < s.length() && "+-.0123456789eE".indexOf(s.charAt(p)) >= 0) p++;
			if (b < p) return s.substring(b, p).matches("-?\\d+") ? (Object) Long.valueOf(s.substring(b, p)) : Double.valueOf(s.substring(b, p));
			String w = s.startsWith("null", p) ? "null" : s.startsWith("true", p) ? "true" : "false";
			p += w.length();
			return w.equals("null") ? null : Boolean.valueOf(w);
		}

		String string() {
			StringBuilder b = new StringBuilder();
			p++;
			for (char c; (c = s.charAt(p++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(p++);
					c = switch (c) {
					case 'n' -> '\n';
					case 't' -> '\t';
					case 'r' -> '\r';
					case 'b' -> '\b';
					case 'f' -> '\f';
					case 'u' -> (char) Integer.parseInt(s.substring(p, p += 4), 16);
					default -> c;
					};
				}
				b.append(c);
			}
			return b.toString();
		}

		void ws() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
		}
	}
}
