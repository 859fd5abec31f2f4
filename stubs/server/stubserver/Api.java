// Stands in for the app's HTTP server (not to be had): the request, reply and handler types shared by the endpoint areas.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What every endpoint handler works with: the parsed request, the reply envelope
 * {code, message, data} that SecretChatBaseJsonHttpResponseHandler reads, and small helpers.
 */
public class Api {

	/** The message the app turns into a forced logout. */
	public static final String BAD_TOKEN = "token校验不合法";

	/** One endpoint. Called with the store locked. */
	public interface Handler {
		Reply handle(Request r);
	}

	/** A file part of a multipart request. */
	public static class Part {
		public String filename;
		public String contentType;
		public byte[] bytes;
	}

	/** The parameters of one call, form-encoded or multipart, plus the query string. */
	public static class Request {
		public final String path;
		public final String host;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Part> files = new HashMap<String, Part>();
		private final Store store;

		public Request(String path, String host, Store store) {
			this.path = path;
			this.host = host;
			this.store = store;
		}

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		public int getInt(String key, int def) {
			try {
				return (int) Double.parseDouble(get(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The account the token names, or null when the token is missing or no longer valid. */
		public Store.Account user() {
			String token = get("token");
			return token.length() == 0 ? null : store.byToken.get(token);
		}

		/** The account a tel names (the subject of calls that send no token, or another user's tel). */
		public Store.Account byTel(String key) {
			return store.accounts.get(get(key));
		}
	}

	/** The reply envelope. {@code top} holds keys a caller reads at the top level (getVeriCode's key). */
	public static class Reply {
		public int code;
		public String message;
		public Object data;
		public final Map<String, Object> top = new LinkedHashMap<String, Object>();

		public Map<String, Object> toJson() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("code", code);
			m.put("message", message);
			m.put("data", data);
			m.putAll(top);
			return m;
		}
	}

	public static Reply ok(String message, Object data) {
		Reply r = new Reply();
		r.code = 0;
		r.message = message;
		r.data = data == null ? "" : data;
		return r;
	}

	public static Reply ok(String message) {
		return ok(message, "");
	}

	public static Reply fail(int code, String message) {
		Reply r = new Reply();
		r.code = code;
		r.message = message;
		return r;
	}

	public static Reply fail(String message) {
		return fail(1, message);
	}

	public static Reply badToken() {
		return fail(1, BAD_TOKEN);
	}

	/** A JSON object from key, value pairs, in their order. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static List<Object> list() {
		return new ArrayList<Object>();
	}

	public static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** Seconds since the epoch as the 10-digit text the app's date helpers take. */
	public static String seconds(long millis) {
		return String.valueOf(millis / 1000);
	}

	public static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** One page of a list, page counted from 0. */
	public static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0) {
			size = 10;
		}
		int from = Math.max(page, 0) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
