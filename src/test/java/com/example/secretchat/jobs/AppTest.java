package com.example.secretchat.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.http.SecretChatRestClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.SecretChatServer;

/**
 * Shared steps of the job tests: the server replacement on a free local port with the app's
 * setting pointed at it, waiting for the app's asynchronous replies, and logging in from the
 * launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static SecretChatServer server;

	protected static synchronized SecretChatServer server() {
		if (server == null) {
			try {
				server = new SecretChatServer().start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("secretchat.server", server.getBaseUrl());
		}
		return server;
	}

	/** Posts the form, as given (sign it with SignHelper.attachSign as the app does), to the server; returns the reply's text. */
	protected static String send(String path, RequestParams params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		params.getEntity(null).writeTo(c.getOutputStream());
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static int tels;

	/** A phone number no earlier test used. */
	protected static synchronized String newTel() {
		return String.format("138%08d", (System.nanoTime() / 1000 + ++tels) % 100000000L);
	}

	/**
	 * A reply still in flight when a test ends would be handled in the next one (a token that the
	 * test logged out makes it start LoginActivity there), and one still in flight when a test acts
	 * would race it: run the app until its HTTP client has been quiet for a while.
	 */
	@After
	public void settle() throws Exception {
		quiet();
		offline(false);
	}

	/** Points the app at a path its server does not answer, as when the network fails (true), or back at the server (false). */
	protected static void offline(boolean off) {
		System.setProperty(SecretChatRestClient.SERVER_PROPERTY, server().getBaseUrl() + (off ? "offline/" : ""));
	}

	/** The entity with this private field set, as a server reply may leave it. */
	protected static <T> T with(T entity, String field, Object value) {
		try {
			Field f = entity.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(entity, value);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void quiet() throws Exception {
		Field field = SecretChatRestClient.class.getDeclaredField("client");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) field.get(null)).getThreadPool();
		long end = System.currentTimeMillis() + 5000;
		long state = -1;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			long now = pool.getCompletedTaskCount() * 1000 + pool.getActiveCount();
			if (now != state) {
				state = now;
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until no thread runs a method whose Class.method name starts so: a worker left in Looper.loop never leaves it. */
	protected static void waitForThreadsOut(final String method) {
		waitUntil("no thread in " + method, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement e : stack) {
						if ((e.getClassName() + "." + e.getMethodName()).startsWith(method)) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitUntil("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			quiet();
			return activity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("view not clickable: " + a.getResources().getResourceEntryName(id), v.performClick());
	}

	/** Registers a user on the server with this role and logs in from the launcher: returns the main screen. */
	protected static MainActivity loginAs(String tel, String password, int role) {
		server().addUser(tel, password, role);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, password);
		click(login, R.id.login_tv);
		Intent main = waitForStarted(login);
		return launch(main);
	}
}
