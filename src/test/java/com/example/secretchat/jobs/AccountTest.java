package com.example.secretchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;

import org.junit.Test;

public class AccountTest extends AppTest {

	/** J01: log in from the launcher; a wrong password gets the server's message. */
	@Test
	public void logIn() {
		String tel = newTel();
		server().addUser(tel, "secret1", 1);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, "wrong");
		click(login, R.id.login_tv);
		waitForToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.input_password_et, "secret1");
		click(login, R.id.login_tv);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals(tel, SecretChatApplication.sUser.getTel());
		assertEquals(server().getToken(tel), SecretChatApplication.TOKEN);
	}
}
