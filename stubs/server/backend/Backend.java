/*
 * Stand-in for the app's backend, which cannot be had: a plain in-memory server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1:80 for every host name in stubs/hosts.
 * Each area registers its routes (Accounts, News, Shops, Bar, Live); seed content is read from
 * the seed-*.json files beside this one.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
	/** One request: its path and its query and form parameters together. */
	public static class Req {
		public String method, path, body;
		public Map<String, String> params = new LinkedHashMap<String, String>();
		public Map<String, String> headers = new HashMap<String, String>();

		public String get(String name) {
			return params.get(name);
		}

		public int num(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return fallback;
			}
		}
	}

	/** Answers a request with a String (text or JSON), a byte[] or any object that becomes JSON. */
	public interface Route {
		Object answer(Req req) throws Exception;
	}

	/** An 8x8 grey PNG, the answer to every image path. */
	public static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGOYhgMwDC0JAPVNcIEZB4nCAAAAAElFTkSuQmCC");

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static HttpServer server;

	/** Sets the route of a path; returns the route it had, so a test can put it back. */
	public static Route route(String path, Route route) {
		return routes.put(path, route);
	}

	/** Starts the server once per JVM, with every area's routes and seed data. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		Accounts.register();
		News.register();
		Shops.register();
		Bar.register();
		Live.register();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", Backend::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	/** Reads a seed file beside this class. */
	public static JSONObject seed(String name) throws Exception {
		File file = new File("stubs/server/" + name);
		return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public static void log(String line) {
		System.out.println("[backend] " + line);
	}

	private static void handle(HttpExchange ex) {
		try {
			Req req = new Req();
			req.method = ex.getRequestMethod();
			req.path = ex.getRequestURI().getRawPath();
			for (String key : ex.getRequestHeaders().keySet())
				req.headers.put(key.toLowerCase(), ex.getRequestHeaders().getFirst(key));
			parse(ex.getRequestURI().getRawQuery(), req.params);
			req.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String type = req.headers.get("content-type");
			if (type == null || type.contains("form-urlencoded"))
				parse(req.body, req.params);
			Route route = routes.get(URLDecoder.decode(req.path, "UTF-8"));
			Object out;
			String contentType = "text/html; charset=UTF-8";
			if (route != null) {
				synchronized (Backend.class) {
					out = route.answer(req);
				}
			} else if (req.path.matches("(?i).*\\.(png|jpg|jpeg|gif|bmp)$")) {
				out = PNG;
			} else {
				send(ex, 404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (out instanceof byte[]) {
				contentType = out == PNG ? "image/png" : "application/octet-stream";
			} else if (!(out instanceof String)) {
				out = JSON.toJSONString(out);
			}
			byte[] bytes = out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(StandardCharsets.UTF_8);
			send(ex, 200, contentType, bytes);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static void parse(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				into.put(URLDecoder.decode(pair, "UTF-8"), "");
			else
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
