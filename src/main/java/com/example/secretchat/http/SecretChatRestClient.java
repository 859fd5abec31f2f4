/*
 * Static gateway for HTTP calls. Every request goes through post, which turns a relative path into
 * a full address and sends the signed parameters through one shared AsyncHttpClient. The base
 * address is looked up again on each call, so changing the system property at runtime affects
 * later requests.
 */
package com.example.secretchat.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.NoopUserTokenHandler;

/**
 * 网络请求客户端
 * <p/>
 * 所有接口都以相对路径调用（如 "app/login/login2.php"），由服务器地址拼成完整地址后以 POST 发出，
 * 参数先经 SignHelper.attachSign 签名。
 * 服务器地址取系统属性 "secretchat.server"，未设置时使用默认地址，地址以 "/" 结尾。
 */
public class SecretChatRestClient {

	public static final String SERVER_PROPERTY = "secretchat.server";

	private static final String DEFAULT_BASE_URL = "http://localhost:8765/";

	/**
	 * One client for the whole app; the static block below reconfigures its DefaultHttpClient
	 * once, at class load, before any post can run.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// 所有请求共用一个HttpContext，代理认证拦截器和默认的UserTokenHandler会从中取到
		// 别的请求已释放的连接（"Connection has been shut down"）；本应用不走代理，也不用有状态的连接
		DefaultHttpClient httpClient = (DefaultHttpClient) client.getHttpClient();
		httpClient.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		httpClient.setUserTokenHandler(NoopUserTokenHandler.INSTANCE);
	}

	/**
	 * 服务器地址，以 "/" 结尾
	 */
	public static String getBaseUrl() {
		// Falls back to the default only when the property is absent; a value set without the
		// trailing slash is used as is.
		return System.getProperty(SERVER_PROPERTY, DEFAULT_BASE_URL);
	}

	public static void post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		// params go to SignHelper.attachSign first, and its return value, not the original params,
		// is what gets sent.
		client.post(getAbsoluteUrl(url), SignHelper.attachSign(params), responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation: a base ending in "/" plus "app/login/login2.php" puts that path
		// directly under the base, while a relative path that starts with "/" would produce a
		// doubled slash.
		return getBaseUrl() + relativeUrl;
	}
}
