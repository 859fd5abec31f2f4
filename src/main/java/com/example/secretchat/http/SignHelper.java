/*
 * Signs request parameters. attachSign drops time and turns the params' query string back into a
 * map with Jetty's UrlEncoded. When work_experience is present, some JSON fields are URL-encoded.
 * It then adds the key entry, joins everything sorted by name through buildSign and stores the
 * lowercase MD5 hex as sign, then adds a fresh time. The signed map is a separate copy, so the
 * encoded fields and the key never reach the sent parameters.
 */
package com.example.secretchat.http;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mortbay.util.MultiMap;
import org.mortbay.util.UrlEncoded;

/**
 * 签名辅助类
 * <p/>
 * 签名规则：去掉 time 参数后，将请求参数和预留的 key 依照参数名的字典序排序，
 * 以 name=value 的形式用 & 连接，对结果计算 md5 作为参数 sign 的值，
 * 最后将 sign 和新的 time 加入到请求中。
 */
public class SignHelper {

	public static final String TAG = SignHelper.class.getSimpleName();

	/**
	 * 将 v1=3&v3=1&v2=2 类型的字符串转换为map
	 * 
	 * @param queryString
	 *            需要转换的字符串
	 * @return 返回含有请求参数的map，字符串为空时返回null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> convertQueryStringToMap(String queryString) {
		if (queryString != null && !queryString.isEmpty()) {
			MultiMap<String> queryStringMap = new MultiMap<String>();
			// Decodes percent and plus escapes into the map; a name given twice keeps both values
			// under one key.
			UrlEncoded.decodeTo(queryString, queryStringMap, "UTF-8");
			return queryStringMap;
		}
		return null;
	}

	/**
	 * 根据参数构建签名字符串
	 * 
	 * @param queryStringMap
	 *            需要被签名的字符串和参数
	 * @return 返回组装好的签名字符串
	 */

	@SuppressWarnings("unchecked")
	public static String buildSign(Map<String, Object> queryStringMap) {
		StringBuilder s = new StringBuilder();
		// TreeMap orders names by String.compareTo, so uppercase names sort before lowercase; e.g.
		// {b=2, a=1, key=k} gives "a=1&b=2&key=k". Values are joined through toString without
		// escaping.
		SortedMap<String, Object> sortQueryStringMap = new TreeMap<String, Object>(
				queryStringMap);
		for (String key : sortQueryStringMap.keySet()) {
			if (s.length() > 0) {
				s.append("&");
			}
			s.append(key).append("=").append(sortQueryStringMap.get(key));
		}
		return s.toString();
	}

	/**
	 * 附加签名数据到请求中
	 * 
	 * @param requestParams
	 *            需要附加签名的请求参数
	 * @return 返回该请求参数
	 */

	public static RequestParams attachSign(RequestParams requestParams) {
		if (requestParams != null) {
			requestParams.remove("time");
			String queryString = requestParams.toString();
			// Needs at least one parameter besides time: an empty query string gives a null map
			// and the next line would throw.
			Map<String, Object> queryStringMap = convertQueryStringToMap(queryString);
			// The four fields dealWithEncode handles are encoded only when work_experience is
			// among the params.
			if (queryStringMap.containsKey("work_experience")) {
				queryStringMap = dealWithEncode(queryStringMap);
			}
			queryStringMap.put("key", "my_key");// 添加秘钥

			String signString = buildSign(queryStringMap);

			// time is removed before signing and re-added after, so it never enters the signed
			// string.
			requestParams.put("sign", md5(signString));
			requestParams.put("time", System.currentTimeMillis());
		}

		return requestParams;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> dealWithEncode(
			Map<String, Object> queryStringMap) {
		// Each put reuses a key already in the map, so the map keeps its size while the entry set
		// is iterated.
		for (Map.Entry<String, Object> entry : queryStringMap.entrySet()) {

			if (entry.getKey().equals("project_link")) {

				Log.i("fancy", "key= " + entry.getKey() + " and value= "
						+ entry.getValue());
				JSONArray jsonArray;
				String mString = entry.getValue().toString();
				try {
					jsonArray = new JSONArray(mString);
					JSONArray newArr = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject sonObject = jsonArray.getJSONObject(i);
						sonObject.put("link",
								URLEncoder
										.encode(sonObject.get("link")
												.toString(), "UTF-8"));
						newArr.put(i, sonObject);
					}
					// Written only after the whole array converts; an error on any element leaves
					// the original value.
					queryStringMap.put("project_link", newArr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (entry.getKey().equals("project_experience")) {

				Log.i("fancy", "key= " + entry.getKey() + " and value= "
						+ entry.getValue());
				JSONArray jsonArray;
				String mString = entry.getValue().toString();
				try {
					jsonArray = new JSONArray(mString);
					JSONArray newArr = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject sonObject = jsonArray.getJSONObject(i);
						// Same conversion on each element's "details"; URLEncoder turns spaces
						// into "+", e.g. "a b" becomes "a+b".
						sonObject.put("details",
								URLEncoder.encode(sonObject.get("details")
										.toString(), "UTF-8"));
						newArr.put(i, sonObject);
					}
					queryStringMap.put("project_experience", newArr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			if (entry.getKey().equals("work_experience")) {

				Log.i("fancy", "key= " + entry.getKey() + " and value= "
						+ entry.getValue());
				JSONArray jsonArray;
				String mString = entry.getValue().toString();
				try {
					jsonArray = new JSONArray(mString);
					JSONArray newArr = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject sonObject = jsonArray.getJSONObject(i);
						sonObject.put("details",
								URLEncoder.encode(sonObject.get("details")
										.toString(), "UTF-8"));
						newArr.put(i, sonObject);
					}
					queryStringMap.put("work_experience", newArr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			if (entry.getKey().equals("about")) {

				Log.i("fancy", "key= " + entry.getKey() + " and value= "
						+ entry.getValue());

				String mString = entry.getValue().toString();
				try {
					// about is a plain string, encoded whole.
					queryStringMap.put("about",
							URLEncoder.encode(mString, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
		return queryStringMap;
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these become unchecked
			// exceptions.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Two hex digits per byte: b & 0xFF maps a negative byte such as -1 to 255 ("ff"), and
		// values below 0x10 get a leading zero, e.g. 10 becomes "0a". The result is always 32
		// lowercase characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
