// Stands in for the app's HTTP server, which can't be had: the same paths and replies, state in memory, on the JDK's own HTTP server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.mortbay.util.MultiMap;
import org.mortbay.util.UrlEncoded;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server the app posts to (relative paths such as app/login/login2.php under its base URL,
 * http://localhost:8765/ by default). Every call answers HTTP 200 with {code, message, data},
 * code 0 for success; a call without the sign the app puts on it is refused (see sign);
 * uploads are served back by GET under /app plus the returned path.
 * SMS codes are printed instead of sent; money and certification only move the way the real
 * services would move them, or through the methods below that stand for those services.
 */
public class SecretChatServer {

	public static final int DEFAULT_PORT = 8765;

	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

	final Store store = new Store();
	final Map<String, Api.Handler> handlers = new HashMap<String, Api.Handler>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService executor;

	public SecretChatServer() {
		AccountApi.register(this);
		SquareApi.register(this);
		MoneyApi.register(this);
	}

	void on(String path, Api.Handler handler) {
		handlers.put(path, handler);
	}

	/** Listens on localhost; port 0 takes any free port (see {@link #getPort()}). */
	public SecretChatServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL the app's setting should name. */
	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rel = path.startsWith("/") ? path.substring(1) : path;
			Api.Handler handler = handlers.get(rel);
			if ("GET".equals(ex.getRequestMethod()) && handler == null) {
				serveUpload(ex, path);
				return;
			}
			if (handler == null) {
				send(ex, 404, "text/plain", ("no such path: " + rel).getBytes("UTF-8"));
				return;
			}
			Api.Request r = new Api.Request(rel, ex.getRequestHeaders().getFirst("Host"), store);
			readParams(ex, r);
			Api.Reply reply;
			if (!rel.equals(MoneyApi.PC_PATH) && !sign(r).equals(r.params.get("sign"))) {
				reply = Api.fail("签名错误");
			} else {
				synchronized (store) {
					reply = handler.handle(r);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply.toJson()).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private void serveUpload(HttpExchange ex, String path) throws IOException {
		String key = path.startsWith("/app/") ? path.substring(4) : path;
		Store.Upload u;
		synchronized (store) {
			u = store.uploads.get(key);
		}
		if (u == null) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(ex, 200, u.contentType, u.bytes);
		}
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private void readParams(HttpExchange ex, Api.Request r) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			decodeForm(query, r.params);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			int b = type.indexOf("boundary=");
			String boundary = type.substring(b + 9).replace("\"", "");
			int semi = boundary.indexOf(';');
			parseMultipart(body, semi >= 0 ? boundary.substring(0, semi) : boundary, r);
		} else if (body.length > 0) {
			decodeForm(new String(body, "UTF-8"), r.params);
		}
	}

	private static void decodeForm(String s, Map<String, String> into) throws IOException {
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/**
	 * The sign SignHelper.attachSign puts on a request: its fields but time and sign, and its file
	 * parts as "FILE", joined as name=value with "&" and read back with jetty's UrlEncoded, as the
	 * app reads RequestParams' text; when work_experience is there, the JSON details and links and
	 * about URL-encoded; plus key=my_key, sorted by name, joined as name=value with "&", md5.
	 * The PC page's address (the scanned one) is not the app's API and takes no sign.
	 */
	static String sign(Api.Request r) throws IOException {
		StringBuilder raw = new StringBuilder();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!e.getKey().equals("time") && !e.getKey().equals("sign")) {
				raw.append('&').append(e.getKey()).append('=').append(e.getValue());
			}
		}
		for (String name : r.files.keySet()) {
			raw.append('&').append(name).append("=FILE");
		}
		MultiMap<String> m = new MultiMap<String>();
		UrlEncoded.decodeTo(raw.toString(), m, "UTF-8");
		if (m.containsKey("work_experience")) {
			encodeIn(m, "project_link", "link");
			encodeIn(m, "project_experience", "details");
			encodeIn(m, "work_experience", "details");
			if (m.containsKey("about")) {
				m.put("about", URLEncoder.encode(m.get("about").toString(), "UTF-8"));
			}
		}
		m.put("key", "my_key");
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(m).entrySet()) {
			s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		return Store.md5(s.toString());
	}

	/** The field of each object in the JSON array URL-encoded, written as org.json writes it ("/" as "\/"); unchanged where org.json would fail. */
	private static void encodeIn(MultiMap<String> m, String key, String field) throws IOException {
		if (m.containsKey(key)) {
			try {
				JsonArray a = JsonParser.parseString(m.get(key).toString()).getAsJsonArray();
				for (JsonElement e : a) {
					JsonObject o = e.getAsJsonObject();
					o.addProperty(field, URLEncoder.encode(o.get(field).getAsString(), "UTF-8"));
				}
				m.put(key, new GsonBuilder().disableHtmlEscaping().create().toJson(a).replace("/", "\\/"));
			} catch (RuntimeException e) {
				// the app signs the text unchanged
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Api.Request r) throws IOException {
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			int from = headEnd + 4;
			int to = Math.max(from, next - 2);
			byte[] data = new byte[to - from];
			System.arraycopy(body, from, data, 0, data.length);
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				Matcher file = FILENAME.matcher(head);
				if (file.find()) {
					Api.Part p = new Api.Part();
					p.filename = file.group(1);
					Matcher type = TYPE.matcher(head);
					p.contentType = type.find() ? type.group(1).trim() : null;
					p.bytes = data;
					r.files.put(name.group(1), p);
				} else {
					r.params.put(name.group(1), new String(data, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// What only the outside world would read or set: the SMS gateway, the WeChat
	// sign-in service, the PC web page and the release channel.

	/** The SMS code last made for this tel, or null. */
	public String getLastSmsCode(String tel) {
		synchronized (store) {
			return store.lastCode.get(tel);
		}
	}

	/** Creates an account as registration would (password plain here; stored as the app's MD5). */
	public void addUser(String tel, String password, int role) {
		synchronized (store) {
			store.newAccount(tel, Store.md5(password), role);
		}
	}

	/** The token login last issued to this tel, or null. */
	public String getToken(String tel) {
		synchronized (store) {
			Store.Account a = store.accounts.get(tel);
			return a == null ? null : a.token;
		}
	}

	/** The balance in yuan, or -1 for an unknown tel. */
	public int getBalance(String tel) {
		synchronized (store) {
			Store.Account a = store.accounts.get(tel);
			return a == null ? -1 : a.balance;
		}
	}

	/** The certification state: 0 none, 1 approved, 2 under review. */
	public String getCertType(String tel) {
		synchronized (store) {
			Store.Account a = store.accounts.get(tel);
			return a == null ? null : a.certtype;
		}
	}

	/** The publisher's answer (isagreecall) to a company's call request on a resume: 1, 0, or null when none. */
	public Integer getCallConsent(String companyTel, String publisherTel, String pid) {
		synchronized (store) {
			return store.consents.get(companyTel + "|" + publisherTel + "|" + pid);
		}
	}

	/** Offers a newer release: checkversion then answers code 0 with this download URL. */
	public void setLatestVersion(String version, String url) {
		synchronized (store) {
			store.latestVersion = version;
			store.latestUrl = url;
		}
	}

	/** The WeChat sign-in service grants this code for this open id; wxauthorise then accepts it once. */
	public void authoriseWeChat(String code, String openid) {
		synchronized (store) {
			store.wxCodes.put(code, openid);
		}
	}

	/** A new PC upload session, as the PC page would put into its QR code: the URL to post to. */
	public String newPcSession() {
		synchronized (store) {
			String sid = store.randomHex(8);
			store.pcSessions.put(sid, "");
			return getBaseUrl() + MoneyApi.PC_PATH + "?sid=" + sid;
		}
	}

	/** The tel that scanned and confirmed the PC session named in the URL, "" before, null if unknown. */
	public String getPcSessionTel(String url) {
		synchronized (store) {
			return store.pcSessions.get(url.substring(url.indexOf("sid=") + 4));
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new SecretChatServer().start(port);
		System.out.println("SecretChat server on http://localhost:" + port + "/");
	}
}
