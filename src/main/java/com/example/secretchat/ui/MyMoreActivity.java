/*
 * Settings menu with three rows (change password, about, log out) and a back button in a custom
 * action bar. The change-password row opens that screen and finishes this one. The about row
 * leaves this screen underneath, so pressing back returns here. Log out posts the stored user's
 * phone, token and current time to the server; a success reply shows a progress dialog, and a
 * failure only shows the server's message.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class MyMoreActivity extends SwipeBackActivity implements View.OnClickListener {
	private LinearLayout myAlterPassword;
	private LinearLayout myAbout;
	private LinearLayout myReturnLogin;
	private ActionBar mActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_more_activity);
		initView();
		initEvent();
		setActionBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_my_more_alter_password:
			Intent alterPasswordIntent = new Intent(MyMoreActivity.this,AlterPasswordActivity.class);
			alterPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(alterPasswordIntent);
			// Finishing here means back from the password screen does not return to this menu.
			finish();
			break;
		case R.id.id_my_more_about:
			Intent aboutIntent = new Intent(MyMoreActivity.this,MyMoreAboutActivity.class);
			aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aboutIntent);
			break;
		case R.id.id_my_more_return_login:
			logout();
			break;
		default:
			break;
		}
	}
	
	private void logout() {
		RequestParams requestParams = new RequestParams();
		// Reads the user held in SecretChatApplication.sUser; the tel and token go to the server
		// along with the current time.
		final User user = SecretChatApplication.sUser;
		requestParams.put("tel", user.getTel());
		requestParams.put("token", user.getToken());
		requestParams.put("time", System.currentTimeMillis());
		SecretChatRestClient.post("app/login/logout.php", requestParams, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

			@Override
			public void onSuccess(JsonRet<String> response) {
				// Only a success reply reaches HXlogout.
				HXlogout();
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				// Concatenation shows "null" when the server sends no message.
				Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}
		});
	}
	
	private void HXlogout() {
		// Progress dialog that outside touches don't cancel; the only reference to it is this
		// local.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在退出");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}
	
	private void initEvent() {
		// initView must have run first, as onCreate orders it.
		myAlterPassword.setOnClickListener(this);
		myAbout.setOnClickListener(this);
		myReturnLogin.setOnClickListener(this);
	}

	private void initView() {
		myAlterPassword = (LinearLayout) findViewById(R.id.id_my_more_alter_password);
		myAbout = (LinearLayout) findViewById(R.id.id_my_more_about);
		myReturnLogin = (LinearLayout) findViewById(R.id.id_my_more_return_login);
	}
	
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText("更多");
		// The back button in the custom view closes the menu.
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyMoreActivity.this.finish();
					}
				});
	}
}
