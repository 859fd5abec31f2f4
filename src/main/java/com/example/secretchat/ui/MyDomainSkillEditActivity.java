/*
 * Lets the user enter one skill and save it to the server through addSkill.php. The calling
 * screen's current skill strings arrive in the intent and serve only for the duplicate check.
 * Tapping the row opens a SecretChatDialog prefilled with the current text, and confirming copies
 * the trimmed input back into mDomainEt. Save checks the text in order: empty input and an exact
 * match in skills each stop with a toast, and any other value is posted. A successful post
 * finishes the screen, which makes the list screen refetch in its onResume.
 */
package com.example.secretchat.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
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
import java.util.ArrayList;

public class MyDomainSkillEditActivity extends
		SwipeBackActivity implements View.OnClickListener {
	private ActionBar mActionBar;
	private EditText mDomainEt;
	private LinearLayout mDomainLl;
	private ArrayList<String> skills;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_domain_skill_edit_activity);
		setActionBar();
		mDomainEt = (EditText) findViewById(R.id.id_domain_et);
		mDomainLl = (LinearLayout) findViewById(R.id.id_ll_domain);
		mDomainLl.setOnClickListener(this);
		// May be null when the caller had no list yet; hasSkill then reports no match.
		skills = getIntent().getStringArrayListExtra("skills");
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);
		((TextView) mActionBar.getCustomView().findViewById(
				R.id.id_publish_title)).setText("添加专业技能");
		((TextView) mActionBar.getCustomView()
				.findViewById(R.id.id_publish_edit)).setText("保存");
		// The action bar's save text sends the skill through onClick to httpSaveSkill.
		mActionBar.getCustomView().findViewById(R.id.id_publish_edit)
				.setOnClickListener(this);
		mActionBar.getCustomView().findViewById(R.id.id_publish_title_return)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_publish_title_return:
			finish();
			break;

		case R.id.id_publish_edit:
			httpSaveSkill();
			break;
		case R.id.id_ll_domain:
			showEditTextDialog("技能", mDomainEt);
			break;

		default:
			break;
		}
	}

	private void httpSaveSkill() {

		RequestParams params = new RequestParams();

		User user = SecretChatApplication.sUser;

		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		// Trimmed, so "  Java " is both sent and compared as "Java".
		String skill = mDomainEt.getText().toString().trim();
		// The parameter is added before validation; an early return below just drops params
		// without sending anything.
		params.put("skill", skill);

		if ("".equals(skill) || skill == null) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}

		// Matching is exact and case-sensitive, so "java" is accepted when the list holds "Java".
		if (hasSkill(skill)) {
			Toaster.showShort(this, "您已填写过该项技能，不能重复提交");
			return;
		}

		SecretChatRestClient.post("app/info/addSkill.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(MyDomainSkillEditActivity.this, ret
								.getMessage() + "");
						// Closing this screen brings back the list screen, whose onResume fetches
						// the updated skills.
						MyDomainSkillEditActivity.this.finish();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// On failure the screen stays open with its text intact, so the user can
						// retry.
						Toaster.showShort(MyDomainSkillEditActivity.this, ret
								.getMessage() + "");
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

	/**
	 * Only the positive button writes back, replacing the field's text with the dialog's trimmed
	 * input; the dialog starts out showing the field's current text.
	 */
	private void showEditTextDialog(String title, final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				view.setText(dialog.getEditText().trim());

			}
		});

		dialog.show();
	}

	private boolean hasSkill(String skill) {
		boolean has = false;
		// Linear scan over the received list; the loop stops at the first equal entry.
		if (skills != null)
			for (String tmp : skills) {
				if (tmp.equals(skill)) {
					has = true;
					break;
				}
			}
		return has;
	}
}
