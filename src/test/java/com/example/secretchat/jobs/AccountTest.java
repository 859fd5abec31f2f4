/*
 * Drives the account screens end to end against the stub server from AppTest. Each test builds
 * activities, types and clicks through the real UI, follows the next started intent, then checks
 * what the app kept in SecretChatApplication, in preferences and on the server. Static helpers
 * chain shared steps, and drainStarted must run between flows so a later waitForStarted sees only
 * new intents.
 */
package com.example.secretchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.http.SignHelper;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.NewAlterPasswordFinishActivity;
import com.example.secretchat.ui.NewRegisterSecondActivity;
import com.example.secretchat.ui.NewSettingActivity;
import com.example.secretchat.ui.NewUserRegisterSecondActivity;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.ui.db.UserDao;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class AccountTest extends AppTest {

	/**
	 * Log in from the launcher (a 166 number); a wrong password gets the server's message; the
	 * password is not kept in the preferences; a request whose sign doesn't match is refused.
	 */
	@Test
	public void logIn() throws Exception {
		// Replaces the first three digits of a new number with 166.
		String tel = "166" + newTel().substring(3);
		// Registered on the stub server with role 1; the app learns of the user only through
		// login.
		server().addUser(tel, "secret1", 1);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, "wrong");
		click(login, R.id.login_tv);
		waitForToast("密码错误");
		// The failed login started no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.input_password_et, "secret1");
		click(login, R.id.login_tv);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals(tel, SecretChatApplication.sUser.getTel());
		// The app's token equals the one the server issued for this number.
		assertEquals(server().getToken(tel), SecretChatApplication.TOKEN);
		// PASS_WORD reads back as the empty default, so no password is stored under it.
		assertEquals("", SPUtils.get(login, "PASS_WORD", ""));

		// The sign is computed over the MD5 of other1; replacing the password afterwards leaves
		// that sign on different data, which the server must reject.
		RequestParams forged = SignHelper.attachSign(new RequestParams("tel", tel, "password", Rsa.getMD5("other1")));
		forged.put("password", Rsa.getMD5("secret1"));
		JsonObject reply = JsonParser.parseString(send("app/login/login2.php", forged)).getAsJsonObject();
		assertEquals("签名错误", reply.get("message").getAsString());
		// Any nonzero code counts as a failure.
		assertTrue(reply.get("code").getAsInt() != 0);
	}

	/**
	 * Register from the launcher as a company and as a person (a 199 number); a wrong phone
	 * number is refused; a failed code request says so and frees the button.
	 */
	@Test
	public void register() {
		String company = newTel();
		// Only the company path also tries a bad number and a failing server first.
		Intent second = registerFirstStep(R.id.register_choose_company_tv, company, true);
		assertEquals(NewRegisterSecondActivity.class.getName(), second.getComponent().getClassName());
		finishRegistration(second, company, "firm123");
		assertEquals(1, (int) SecretChatApplication.sUser.getRole());

		// Replaces the first three digits of a new number with 199.
		String person = "199" + newTel().substring(3);
		second = registerFirstStep(R.id.register_choose_person_tv, person, false);
		assertEquals(NewUserRegisterSecondActivity.class.getName(), second.getComponent().getClassName());
		finishRegistration(second, person, "self123");
		assertEquals(0, (int) SecretChatApplication.sUser.getRole());
	}

	/** Login → register → role chosen → phone and SMS code: returns the intent of the password step. */
	private Intent registerFirstStep(int roleId, String tel, boolean tryWrongPhone) {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_register_tv);
		Activity choose = launch(waitForStarted(login));
		click(choose, roleId);
		Activity first = launch(waitForStarted(choose));
		if (tryWrongPhone) {
			// Seven digits are refused with a toast before any request.
			type(first, R.id.register_input_phone_et, "1234567");
			click(first, R.id.register_get_code_tv);
			waitForToast("请填写正确的手机号");
			String base = server().getBaseUrl();
			// Points the app at a base address under which the code request fails, as the expected
			// toast shows; finally restores the address even if that wait fails, so later steps
			// still reach the server.
			System.setProperty(SecretChatRestClient.SERVER_PROPERTY, base + "down/");
			try {
				type(first, R.id.register_input_phone_et, tel);
				click(first, R.id.register_get_code_tv);
				waitForToast("获取验证码失败");
			} finally {
				System.setProperty(SecretChatRestClient.SERVER_PROPERTY, base);
			}
			// After the failure the get-code button is clickable again.
			assertTrue(first.findViewById(R.id.register_get_code_tv).isClickable());
		}
		type(first, R.id.register_input_phone_et, tel);
		click(first, R.id.register_get_code_tv);
		// smsCode waits until the screen holds its request key before reading the code the server
		// sent.
		type(first, R.id.register_input_code_et, smsCode(first, tel));
		((CheckBox) first.findViewById(R.id.cb_ok)).setChecked(true);
		click(first, R.id.register_next_tv);
		// Returned unlaunched so the caller can check which password screen the role leads to.
		return waitForStarted(first);
	}

	private void finishRegistration(Intent secondIntent, String tel, String password) {
		Activity second = launch(secondIntent);
		type(second, R.id.register_input_psw_first_et, password);
		type(second, R.id.register_input_psw_again_et, password);
		click(second, R.id.register_finish_tv);
		// Registration logs the user in directly and opens MainActivity.
		assertEquals(MainActivity.class.getName(), waitForStarted(second).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("注册成功"));
		assertEquals(tel, SecretChatApplication.sUser.getTel());
		assertEquals(server().getToken(tel), SecretChatApplication.TOKEN);
		// Empties the queue of started intents so the next flow's waitForStarted doesn't pick up
		// leftovers from this one.
		drainStarted(second);
	}

	/** Forgotten password (a 147 number): new SMS code (the button waits out its countdown), new password, log in with it. */
	@Test
	public void resetPassword() {
		// Replaces the first three digits of a new number with 147.
		String tel = "147" + newTel().substring(3);
		server().addUser(tel, "old123", 0);
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.forget_password_tv);
		Activity first = launch(waitForStarted(login));
		click(first, R.id.btn_alter_password_personal);
		// Seven digits are refused with the same phone-number toast as in registration.
		type(first, R.id.alter_psw_first_input_phone_et, "2380000");
		click(first, R.id.alter_psw_next_tv);
		waitForToast("请填写正确的手机号");
		type(first, R.id.alter_psw_first_input_phone_et, tel);
		click(first, R.id.alter_psw_next_tv);
		Intent finishIntent = waitForStarted(first);
		// The personal button passes role 0 to the next step.
		assertEquals(0, finishIntent.getIntExtra("role", -1));
		NewAlterPasswordFinishActivity finish = launch(finishIntent);

		View getCode = finish.findViewById(R.id.alter_psw_get_code_tv);
		// The first tap sends the SMS request.
		tap(getCode);
		String code = smsCode(finish, tel);
		assertFalse("获取验证码 stays disabled during the countdown", getCode.isEnabled());
		// The second tap hits the disabled button; after a 300 ms pause the server's latest code
		// for this number is still the first one, so no second SMS was sent.
		tap(getCode);
		idleFor(300);
		assertEquals(code, server().getLastSmsCode(tel));

		type(finish, R.id.alter_psw_input_code_et, code);
		type(finish, R.id.alter_psw_input_psw_first_et, "new456");
		type(finish, R.id.alter_psw_input_psw_again_et, "new456");
		click(finish, R.id.alter_psw_finish_tv);
		waitForToast("修改成功");
		// A successful reset returns to login.
		login = launch(waitForStarted(finish));

		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, "new456");
		click(login, R.id.login_tv);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals(server().getToken(tel), SecretChatApplication.TOKEN);
		// The progress dialog from logging in is dismissed once MainActivity starts.
		assertFalse("the 正在登录 dialog is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	/** Me → settings → change the login password; the new one logs in. */
	@Test
	public void changePassword() {
		String tel = newTel();
		// Logs in as a role-1 user through AppTest, then opens settings from the Me tab.
		NewSettingActivity settings = openSettings(loginAs(tel, "old123", 1));
		click(settings, R.id.my_setting_alter_password);
		Activity modify = launch(waitForStarted(settings));
		type(modify, R.id.modify_psw_input_old_et, "old123");
		type(modify, R.id.modify_psw_input_new_et, "new456");
		// The confirmation differs from the new password, so the app refuses.
		type(modify, R.id.modify_psw_input_new_again_et, "new457");
		click(modify, R.id.modify_psw_finish_tv);
		waitForToast("密码为空或者两次密码不相同，请再次输入");

		type(modify, R.id.modify_psw_input_new_again_et, "new456");
		click(modify, R.id.modify_psw_finish_tv);
		// A successful change opens login and closes settings.
		LoginActivity login = launch(waitForStarted(modify));
		assertTrue(settings.isFinishing());
		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, "new456");
		click(login, R.id.login_tv);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	/**
	 * Settings → pay password: six digits, kept on the phone only as set, then changing it asks
	 * for the old one, which the server checks.
	 */
	@Test
	public void setPayPassword() {
		final String tel = newTel();
		NewSettingActivity settings = openSettings(loginAs(tel, "secret1", 1));
		// The checks below read the pay code from this profile, so the test waits until it belongs
		// to this user.
		waitUntil("the profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SecretChatApplication.info != null && tel.equals(SecretChatApplication.info.getTel());
			}
		});
		click(settings, R.id.pay_password_rl);
		Intent payIntent = waitForStarted(settings);
		Activity pay = launch(payIntent);
		// With no pay password set yet, the old-password field is hidden.
		assertEquals(View.GONE, pay.findViewById(R.id.modify_psw_input_old_et).getVisibility());
		// Five digits are refused, since the pay password must be six.
		type(pay, R.id.modify_psw_input_new_et, "12345");
		type(pay, R.id.modify_psw_input_new_again_et, "12345");
		click(pay, R.id.modify_psw_finish_tv);
		waitForToast("新密码不是六位数");
		type(pay, R.id.modify_psw_input_new_et, "123456");
		type(pay, R.id.modify_psw_input_new_again_et, "123456");
		click(pay, R.id.modify_psw_finish_tv);
		waitForToast("设置成功");
		assertFalse(TextUtils.isEmpty(SecretChatApplication.info.getPaycode()));
		// The stored pay code is neither empty nor the plain MD5 of the digits, and the local
		// UserDao record does not contain that MD5 either.
		assertFalse(SecretChatApplication.info.getPaycode().equals(Rsa.getMD5("123456")));
		assertFalse(new UserDao(pay).getUserFromPhone(tel).toString().contains(Rsa.getMD5("123456")));

		// Opening the same intent again now shows the old-password field.
		pay = launch(payIntent);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.modify_psw_input_old_et).getVisibility());
		type(pay, R.id.modify_psw_input_old_et, "654321");
		type(pay, R.id.modify_psw_input_new_et, "111111");
		type(pay, R.id.modify_psw_input_new_again_et, "111111");
		click(pay, R.id.modify_psw_finish_tv);
		// The server checks the old pay password and rejects 654321.
		waitForToast("原支付密码错误");
	}

	/** Settings → log out, confirmed in the dialog: the server ends the session and login opens. */
	@Test
	public void logOut() {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 0);
		NewSettingActivity settings = openSettings(main);
		Intent login = confirmLogout(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The server no longer holds a token for this number, and TOKEN is cleared in share_data.
		assertNull(server().getToken(tel));
		assertEquals("", SPUtils.get(settings, "TOKEN", ""));
		// MainActivity is finished too, so back does not return to it.
		assertTrue(main.isFinishing());
	}

	/** Me tab → 设置: the settings screen as the app opens it. */
	static NewSettingActivity openSettings(MainActivity main) {
		// Switches to the Me tab; whatever that starts is discarded so the next waitForStarted
		// finds the settings intent.
		click(main, R.id.id_main_my);
		drainStarted(main);
		click(main, R.id.my_setting_tv);
		return launch(waitForStarted(main));
	}

	/** Taps 退出登录 and confirms in the dialog; returns the next activity the app starts. */
	static Intent confirmLogout(NewSettingActivity settings) {
		click(settings, R.id.my_setting_return_login);
		Intent ask = waitForStarted(settings);
		// The confirmation is an activity, started by intent with its text in the extra msg.
		assertEquals(AlertDialog.class.getName(), ask.getComponent().getClassName());
		assertEquals("确定要退出吗？", ask.getStringExtra("msg"));
		AlertDialog dialog = launch(ask);
		click(dialog, R.id.alert_dialog_ok_btn);
		assertTrue(dialog.isFinishing());
		// Robolectric does not pass results between these separately built activities, so the
		// dialog's result code and intent are handed to settings by hand, which then starts the
		// next screen.
		shadowOf(settings).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return waitForStarted(settings);
	}

	static void drainStarted(Activity a) {
		// getNextStartedActivity removes each intent it returns, so looping until null empties the
		// queue.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/** Waits until the screen holds the key of its SMS request; returns the code the server sent. */
	static String smsCode(final Activity a, String tel) {
		waitUntil("the SMS key", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// getDeclaredField looks only in the activity's own class, so the screen must
				// declare a field named key itself, otherwise NoSuchFieldException is thrown.
				Field key = a.getClass().getDeclaredField("key");
				key.setAccessible(true);
				return key.get(a) != null;
			}
		});
		// Read only after the key appears, so the server has already answered the request.
		return server().getLastSmsCode(tel);
	}

	/** A finger tap: down and up on the view, so a disabled view ignores it. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Events go through dispatchTouchEvent, so a disabled view consumes them without clicking,
		// unlike performClick, which calls the listener regardless.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs what the up event posted to the main looper, such as the click itself.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(final long millis) {
		// Measures wall-clock time, so the pause is real time rather than simulated looper time.
		final long end = System.currentTimeMillis() + millis;
		waitUntil("a pause", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}
}
