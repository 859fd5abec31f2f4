/*
 * Shows the signed-in user's domain skills as fetched from the server and opens an editor for
 * adding one more. Each time the screen resumes, httpGetSkill posts the user's tel, token, current
 * time and role to getSkill.php. A successful reply replaces the adapter contents and rebuilds
 * skills from them. Tapping the header row hands that list to MyDomainSkillEditActivity so it can
 * reject duplicates. Because the fetch runs in onResume, returning from the editor reloads the
 * list. onCreate builds the views before initAnimation and initEvent, since both use fields set by
 * initView.
 */
package com.example.secretchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.DomainAdapter;
import com.example.secretchat.entity.Domain;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyDomainSkillActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private LinearLayout mDomainSkillLl;
	private ActionBar mActionBar;
	private DomainAdapter mDomainAdapter;
	private ExpandableHeightListView mDomainLv;
	/**
	 * Request code that tags the editor launch in startActivityForResult.
	 */
	private final static int SKILL_CODE = 10000;
	/**
	 * Stays null until the first successful fetch, so an editor opened before then receives no
	 * list and its duplicate check finds nothing.
	 */
	private ArrayList<String> skills = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_domain_skill_activity);
		initView();
		initAnimation();
		initEvent();
		setActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate makes the list reload every time the screen
		// returns to the front, including after the editor closes.
		httpGetSkill();
	}

	private void httpGetSkill() {

		RequestParams params = new RequestParams();

		// The static signed-in user's getters are called without a null check, so a user must be
		// set before this screen runs.
		User user = SecretChatApplication.sUser;

		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		// Milliseconds since the epoch, taken at the moment the request is built.
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		SecretChatRestClient.post("app/info/getSkill.php",
				params,
				new SecretChatBaseJsonHttpResponseHandler<List<Domain>, String>() {

					@Override
					public void onSuccess(JsonRet<List<Domain>> ret) {
						List<Domain> domains = ret.getData();

						// Clearing first makes a refetch replace the shown rows instead of
						// appending a second copy.
						if (!mDomainAdapter.isEmpty()) {
							mDomainAdapter.clear();
						}

						mDomainAdapter.addAll(domains);
						// Rebuilt from the adapter's list after the add, so skills holds exactly
						// the skill strings on screen, in the same order.
						skills = new ArrayList<String>();
						for (Domain d : mDomainAdapter.getList()) {
							skills.add(d.getSkill());
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// Concatenating with an empty string turns a null message into the text
						// "null" instead of passing null to the toaster.
						Toaster.showShort(MyDomainSkillActivity.this
								.getApplicationContext(),
								ret.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						// The anonymous TypeToken subclass keeps the generic type, telling the
						// handler to parse a successful body as a JsonRet holding a list of
						// Domain.
						return new TypeToken<JsonRet<List<Domain>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						// Error bodies are parsed as a JsonRet whose data is a plain string.
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_rollback_ib:
			finish();
			break;

		case R.id.id_my_domain_skill:
			Intent editIntent = new Intent(MyDomainSkillActivity.this,
					MyDomainSkillEditActivity.class);
			// May pass null if no fetch has succeeded yet.
			editIntent.putStringArrayListExtra("skills", skills);
			startActivityForResult(editIntent, SKILL_CODE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initAnimation() {
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.list_view_zoom_in));
		// Children animate in list order, first row first.
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mDomainLv.setLayoutAnimation(lac);
		mDomainLv.startLayoutAnimation();
	}

	private void initEvent() {
		mDomainSkillLl.setOnClickListener(this);
	}

	private void initView() {
		mDomainSkillLl = (LinearLayout) findViewById(R.id.id_my_domain_skill);
		mDomainLv = (ExpandableHeightListView) findViewById(R.id.id_domain_list_lv);
		mDomainLv.setExpanded(true);

		mDomainAdapter = new DomainAdapter(this, null);
		mDomainLv.setAdapter(mDomainAdapter);
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText("专业技能");
		// The custom action bar's return button goes through onClick, which finishes this screen.
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(this);

	}

}
