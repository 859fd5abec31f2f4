/*
 * Tests the shared JSON reply handler in two ways. The first test starts a throwaway loopback
 * HttpServer that answers by path ending, points SecretChatRestClient at it through a system
 * property, fires three posts, waits for all outcomes and then points the client back at the
 * suite's server. Recorder keeps whichever callback the handler chose. The second test makes the
 * stored token stale by logging the same account in again over plain HTTP, then drives a settings
 * call that now fails.
 */
package com.example.secretchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.http.SignHelper;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.NewSettingActivity;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;

/** The reply envelope every screen relies on: SecretChatBaseJsonHttpResponseHandler. */
public class ResponseHandlerTest extends AppTest {

	/** code 0 → onSuccess with the data; another code → onFailure with the message; a body that is no JSON → "解析出错!". */
	@Test
	public void envelope() throws Exception {
		// Port 0 lets the system pick a free port; the client reads it back through
		// getAddress().getPort().
		HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixed.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				// ok.php gets code 0 with user data, fail.php gets code 2 with a message, and any
				// other path, such as html.php, gets an HTML page that is not JSON.
				String body = path.endsWith("ok.php") ? "{\"code\":0,\"message\":\"\",\"data\":{\"tel\":\"13800000001\",\"role\":1}}"
						: path.endsWith("fail.php") ? "{\"code\":2,\"message\":\"余额不足\",\"data\":\"\"}"
						: "<html><body>502 Bad Gateway</body></html>";
				byte[] bytes = body.getBytes("UTF-8");
				// The length sent is the UTF-8 byte count: the Chinese message takes three bytes
				// per character, so the String length would be too short.
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		fixed.start();
		final Recorder ok = new Recorder();
		final Recorder fail = new Recorder();
		Recorder html = new Recorder();
		try {
			System.setProperty(SecretChatRestClient.SERVER_PROPERTY, "http://localhost:" + fixed.getAddress().getPort() + "/");
			SecretChatRestClient.post("app/ok.php", new RequestParams("tel", "13800000001"), ok);
			SecretChatRestClient.post("app/fail.php", new RequestParams("tel", "13800000001"), fail);
			SecretChatRestClient.post("app/html.php", new RequestParams("tel", "13800000001"), html);
			// The HTML reply calls neither callback, so its outcome can only be seen through the
			// toast.
			waitUntil("the three replies", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ok.success != null && fail.failure != null && ShadowToast.showedToast("解析出错!");
				}
			});
		} finally {
			// Restored in finally so later tests reach the suite's server even when the wait times
			// out.
			System.setProperty(SecretChatRestClient.SERVER_PROPERTY, server().getBaseUrl());
			fixed.stop(0);
		}
		assertEquals("13800000001", ok.success.getData().getTel());
		assertEquals(1, (int) ok.success.getData().getRole());
		assertNull(ok.failure);
		assertEquals("余额不足", fail.failure.getMessage());
		assertEquals(2, fail.failure.getCode().intValue());
		assertNull(fail.success);
		// The body that is not JSON must reach neither callback: only the toast reports it.
		assertNull(html.success);
		assertNull(html.failure);
	}

	/** A session ended elsewhere: the next call answers "token校验不合法", and the app clears it and opens login. */
	@Test
	public void forcedLogoutOnInvalidToken() throws Exception {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 1);
		NewSettingActivity settings = AccountTest.openSettings(main);
		// Before the second login, the token kept in shared preferences is the one the server
		// issued.
		assertEquals(server().getToken(tel), SPUtils.get(settings, "TOKEN", ""));

		// the same account logs in on another phone: this phone's token stops working
		HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + "app/login/login2.php").openConnection();
		c.setDoOutput(true);
		// Signed the way the app signs its calls, with the MD5 of the password; this login issues
		// a new token, which makes the phone's stored one invalid.
		SignHelper.attachSign(new RequestParams("tel", tel, "password", Rsa.getMD5("secret1"))).getEntity(null).writeTo(c.getOutputStream());
		assertEquals(200, c.getResponseCode());
		c.disconnect();

		Intent login = AccountTest.confirmLogout(settings);
		waitForToast("token校验不合法");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen replaces the whole task, so back cannot return to the logged-out
		// screens.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", SPUtils.get(settings, "TOKEN", ""));
		// Lets the handler's parsing threads finish before the next test changes the server.
		waitForThreadsOut(SecretChatBaseJsonHttpResponseHandler.class.getName() + ".parseResponse");
	}

	/** Records what the handler hands its screen. */
	private static class Recorder extends SecretChatBaseJsonHttpResponseHandler<User, String> {
		/**
		 * volatile so that waitUntil, polling on the test thread, sees values written by the
		 * callbacks.
		 */
		volatile JsonRet<User> success;
		volatile JsonRet<String> failure;

		@Override
		public void onSuccess(JsonRet<User> jsonRet) {
			success = jsonRet;
		}

		@Override
		public void onFailure(JsonRet<String> jsonRet) {
			failure = jsonRet;
		}

		@Override
		public Type getRightType() {
			// Gson reads a code 0 reply with this type, so data becomes a User.
			return new TypeToken<JsonRet<User>>() {
			}.getType();
		}

		@Override
		public Type getErrorType() {
			// Error replies are read with String data, which fits the empty data string of the
			// fail.php body.
			return new TypeToken<JsonRet<String>>() {
			}.getType();
		}
	}
}
