/*
 * Turns each server JSON reply into a typed JsonRet for subclass callbacks. parseResponse runs the
 * onStartParse hook and posts onResponse. It then reads the integer "code" field: 0 is
 * deserialised with getRightType and posted to onSuccess, and other codes go through getErrorType
 * to onFailure. Replies whose message holds either listed phrase tear down the login instead.
 * Transport failures and unparsable bodies end in OnError.
 */
package com.example.secretchat.http;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.interfaces.SecretChatJsonInterface;
import com.example.secretchat.ui.DefaultGson;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.SDKCoreHelper;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;

public abstract class SecretChatBaseJsonHttpResponseHandler<RightData, ErrorData>
		extends BaseJsonHttpResponseHandler<Object> implements
		SecretChatJsonInterface<RightData, ErrorData> {

	public abstract Type getRightType();

	public abstract Type getErrorType();

	public void onResponse() {

	}

	public abstract void onSuccess(JsonRet<RightData> jsonRet);

	@Override
	public void onRequestSuccess(JsonRet<?> jsonRet) {

	}

	public abstract void onFailure(JsonRet<ErrorData> jsonRet);

	@Override
	public void onParamsError(JsonRet<ErrorData> jsonRet) {

	}

	@Override
	public void onAuthFaild(JsonRet<ErrorData> jsonRet) {

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, Object errorResponse) {
		// errorResponse is null here, because parseResponse returns null for failed requests, so
		// only the throwable's message is passed on.
		OnError(throwable.getMessage());
	}

	public void OnError(String msg) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		onStartParse(rawJsonData);
		Log.e("aa", "rawJsonData ===" + rawJsonData);
		// A failed request's body is never parsed: only a toast is posted.
		if (isFailure) {
			postRunnable(new Runnable() {

				@Override
				public void run() {
					Toaster.showShort(
							SecretChatApplication.applicationContext, "程序出错!");
				}
			});
			return null;
		}
		// postRunnable hands each callback to the handler's own thread, so subclass code does not
		// run on the parsing thread.
		postRunnable(new Runnable() {

			@Override
			public void run() {
				onResponse();
			}
		});
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = parser.parse(rawJsonData).getAsJsonObject();
			// A missing "code" field makes get return null and throws here, landing in the catch
			// like malformed JSON.
			Integer code = jsonObj.get("code").getAsInt();
			if (code == 0) {
				final JsonRet<RightData> successRet = DefaultGson.get()
						.fromJson(rawJsonData, getRightType());
				postRunnable(new Runnable() {

					@Override
					public void run() {
						onSuccess(successRet);
					}
				});
				return successRet;
			}

			if (jsonObj.has("message")) {
				String msg = jsonObj.get("message").getAsString();
				// For these messages the session is torn down here: push stopped, message shown,
				// login started, preferences cleared, SDK logged out. No failure callback is
				// posted.
				if (msg.contains("token校验不合法")
						|| msg.contains("用户名不对或已退出登录")) {
					// These calls run directly on the current thread, which must not already own a
					// Looper, or prepare throws.
					Looper.prepare();
					SecretChatApplication.stopPush();
					Toaster.showShort(
							SecretChatApplication.applicationContext,
							msg);
					Intent intent = new Intent(SecretChatApplication.applicationContext,LoginActivity.class);
					// CLEAR_TASK with NEW_TASK drops the existing back stack; NEW_TASK is also
					// required when starting from an application context.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							|Intent.FLAG_ACTIVITY_NEW_TASK
							|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					SecretChatApplication.applicationContext
							.startActivity(intent);
					SPUtils.clear(SecretChatApplication.applicationContext);
					SDKCoreHelper.logout(false);
					// the work above is done: the looper is quit, so loop() returns
					Looper.myLooper().quit();
					Looper.loop();
					return null;
				}
			}
			final JsonRet<ErrorData> failureRet = DefaultGson.get().fromJson(
					rawJsonData, getErrorType());
			postRunnable(new Runnable() {

				@Override
				public void run() {
					onFailure(failureRet);
				}
			});
			return failureRet;
		} catch (final Exception e) {
			postRunnable(new Runnable() {

				@Override
				public void run() {
					e.printStackTrace();
					OnError(e.getMessage());
					Toaster.showShort(
							SecretChatApplication.applicationContext, "解析出错!");
				}
			});
			e.printStackTrace();
		}
		return null;
	}

	public void onStartParse(String responseString) {

	}
}
