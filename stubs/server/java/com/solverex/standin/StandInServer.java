package com.solverex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's JSON HTTP backend, which can't be had here. A small working server on
 * 127.0.0.1 (the port of R.string.server_address_formal): it reads the GET query or the POST form
 * (url-encoded or multipart), the token parameter and the ua cookie, keeps its data in memory and
 * answers in the envelope the app's beans parse: {"status":0,"msg":"...","data":{...}}. A path that
 * needs login answers status -4 for a token it doesn't know. Each area of the API registers its
 * paths from its own class (see {@link AccountApi}).
 *
 * Start: mvn -q exec:java (see README) or {@code new StandInServer().start(18080)} in a test.
 */
public class StandInServer {

	static {
		// pictures are drawn with java.awt, which must not look for a screen
		System.setProperty("java.awt.headless", "true");
	}

	public static final int DEFAULT_PORT = 18080;

	/** A failure answered with the given status and message. */
	public static class ApiError extends RuntimeException {
		final int status;
		/** data that goes with the failure, or null */
		final Object data;

		public ApiError(int status, String msg) {
			this(status, msg, null);
		}

		public ApiError(int status, String msg, Object data) {
			super(msg);
			this.status = status;
			this.data = data;
		}
	}

	/** One request as the handlers see it. */
	public static class Req {
		public final String path;
		public final Map<String, String> params;
		public final Map<String, String> cookies;
		/** The logged-in user, or null. */
		public final Store.User user;

		Req(String path, Map<String, String> params, Map<String, String> cookies, Store.User user) {
			this.path = path;
			this.params = params;
			this.cookies = cookies;
			this.user = user;
		}

		public String get(String name) {
			String v = params.get(name);
			if (v == null) {
				// the app is not consistent with the case of parameter names
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getKey().equalsIgnoreCase(name)) {
						return e.getValue();
					}
				}
			}
			return v;
		}

		public String require(String name) {
			String v = get(name);
			if (v == null || v.trim().isEmpty()) {
				throw new ApiError(-1, "缺少参数 " + name);
			}
			return v;
		}

		public int getInt(String name, int def) {
			String v = get(name);
			try {
				return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw new ApiError(-1, "参数 " + name + " 不是数字");
			}
		}

		/** The logged-in user; status -4 when the token is missing or unknown. */
		public Store.User me() {
			if (user == null) {
				throw new ApiError(-4, "登录已失效，请重新登录");
			}
			return user;
		}
	}

	/** Answers one path with the data of the envelope (null: no data). */
	public interface Handler {
		Object handle(Req req);
	}

	/** A success answer with a message for the user (and its data, or null). */
	public static class Ok {
		final String msg;
		final Object data;

		public Ok(String msg, Object data) {
			this.msg = msg;
			this.data = data;
		}
	}

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Gson gson = new Gson();
	public final Store store = new Store();
	public final Catalog catalog = new Catalog();
	private HttpServer server;

	public final AccountApi account = new AccountApi(this);
	public final ShopApi shop = new ShopApi(this);
	public final TradeApi trade = new TradeApi(this);
	public final CircleApi circle = new CircleApi(this);
	public final HealthApi health = new HealthApi(this);
	public final MoneyApi money = new MoneyApi(this);
	public final MessageApi message = new MessageApi(this);
	public final ProfileApi profile = new ProfileApi(this);

	public void on(String path, Handler handler) {
		handlers.put(path.toLowerCase(), handler);
	}

	public StandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "Sends" an SMS: the gateway can't be had, so the message is printed on the console with its mobile. */
	void sms(String mobile, String code) {
		System.out.println("SMS to " + mobile + ": verification code " + code);
	}

	/** The absolute address of a path on this server, e.g. an image. */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + "/" + path;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		if (path.startsWith("upload/") || path.startsWith("img/")) {
			serveImage(ex, path);
			return;
		}
		if (isPage(path)) {
			servePage(ex, path);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, params, store);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		Map<String, String> cookies = new HashMap<String, String>();
		String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
		if (cookieHeader != null) {
			for (String pair : cookieHeader.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		JsonObject answer = new JsonObject();
		int code = 200;
		Handler handler = handlers.get(path.toLowerCase());
		if (handler == null) {
			code = 404;
			answer.addProperty("status", -1);
			answer.addProperty("msg", "no such path: " + path);
		} else {
			synchronized (store) {
				try {
					Req req = new Req(path, params, cookies, store.userByToken(params.get("token")));
					Object data = handler.handle(req);
					answer.addProperty("status", 0);
					answer.addProperty("msg", data instanceof Ok ? ((Ok) data).msg : "");
					data = data instanceof Ok ? ((Ok) data).data : data;
					if (data != null) {
						JsonElement tree = data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data);
						answer.add("data", tree);
					}
				} catch (ApiError e) {
					answer.addProperty("status", e.status);
					answer.addProperty("msg", e.getMessage());
					if (e.data != null) {
						answer.add("data", e.data instanceof JsonElement ? (JsonElement) e.data : gson.toJsonTree(e.data));
					}
				}
			}
		}
		send(ex, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The web pages the app opens (agreement, guide, help, shares...): addresses ending .html and a few others. */
	private boolean isPage(String path) {
		return path.endsWith(".html") || path.equalsIgnoreCase("Home/Agreement") || path.startsWith("share/")
				|| path.startsWith("invite/");
	}

	/** A plain page standing for the backend's web content: it names the page asked for. */
	private void servePage(HttpExchange ex, String path) throws IOException {
		byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head>"
				+ "<body><h3>Solverex</h3><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		send(ex, 200, "text/html; charset=utf-8", out);
	}

	/**
	 * An uploaded file, the picture of a captcha's code, the QR of an invite ("partner:&lt;invite
	 * token&gt;"), or a plain grey square standing for any other picture (goods, banners, avatars).
	 */
	private void serveImage(HttpExchange ex, String path) throws IOException {
		byte[] out;
		String name = path.replaceAll("^img/(captcha-|invite_qr_)|\\.png$", "");
		synchronized (store) {
			if (path.startsWith("upload/")) {
				int i = Integer.parseInt(path.substring("upload/".length()).replaceAll("\\D.*", ""));
				out = i < store.uploads.size() ? store.uploads.get(i) : null;
			} else if (path.startsWith("img/captcha-")) {
				out = account.captchas.containsKey(name) ? captchaPng(account.captchas.get(name)) : null;
			} else if (path.startsWith("img/invite_qr_")) {
				out = qrPng("partner:" + name);
			} else {
				out = PLACEHOLDER_PNG;
			}
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, 200, "image/png", out);
	}

	/** An 8x8 grey PNG. */
	private static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGNYhQMwDC0JANGnf4Hc/EYDAAAAAElFTkSuQmCC");

	/** The code drawn in dark characters on a light 100x40 picture. */
	private static byte[] captchaPng(String code) throws IOException {
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEEF2F6));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x1F3A5F));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		g.drawString(code, 50 - g.getFontMetrics().stringWidth(code) / 2, 30);
		g.dispose();
		return png(image);
	}

	/** A QR code of the text, black on white. */
	private static byte[] qrPng(String text) throws IOException {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			return png(image);
		} catch (WriterException e) {
			throw new IOException(e);
		}
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bo);
		return bo.toByteArray();
	}

	static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				into.put(k, v);
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new StandInServer().start(port);
		System.out.println("stand-in backend on http://127.0.0.1:" + port + "/");
	}
}
