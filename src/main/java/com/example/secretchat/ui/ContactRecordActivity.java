/*
 * Shows the signed-in user's contact records, fetched once when the screen is created. onCreate
 * sets the static instance, builds the list with an empty adapter and posts the request. A
 * progress dialog covers the request from start to response, and a non-empty result is appended to
 * the adapter. Pause and resume are reported to the Umeng analytics agent.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.ContactRecordAdapter;
import com.example.secretchat.entity.Inform;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

public class ContactRecordActivity extends SwipeBackActivity {
	private ListView mListView;
	private ContactRecordAdapter mAdapter;
	/**
	 * Static reference to the most recently created instance, set in onCreate and not cleared in
	 * this class.
	 */
	public static ContactRecordActivity instance;
	private TextView mTitleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_record_activity);
		instance = this;
		initViews();
		// The views must exist before the request, because the success handler adds rows to
		// mAdapter.
		getInform();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initViews() {
		mTitleTv = (TextView) findViewById(R.id.setting_title_tv);
		mListView = (ListView) findViewById(R.id.lv_index);
		// The adapter starts with no data; rows appear only after getInform succeeds.
		mAdapter = new ContactRecordAdapter(this, null);
		mListView.setAdapter(mAdapter);

		//设置字体
		FontUtils.setTextFont(this,mTitleTv);
	}

	private void getInform() {
		User u = SecretChatApplication.sUser;

		// Without a signed-in user no request is made and the list stays empty.
		if (u != null) {
			final RequestParams params = new RequestParams();
			params.put("tel", u.getTel());
			params.put("token", u.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", u.getRole());

			// The dialog is shown in onStart and dismissed in onResponse, so it covers the whole
			// request.
			final ProgressDialog dialog = new ProgressDialog(ContactRecordActivity.this);
			dialog.setMessage("正在获取..");
			SecretChatRestClient
					.post("app/my/getInform.php", params,
							new SecretChatBaseJsonHttpResponseHandler<List<Inform>,String>() {
								@Override
								public void onStartParse(String rawJsonData) {
									super.onStartParse(rawJsonData);
								}

								@Override
								public void onStart() {
									super.onStart();
									dialog.show();
								}

								@Override
								public void onSuccess(JsonRet<List<Inform>> ret) {
									List<Inform> data = ret.getData();
									// A null or empty list changes nothing; otherwise each record
									// is logged, all are appended, and the list is redrawn once.
									if (data != null && data.size() != 0) {
										for (int i = 0; i < data.size(); i++) {
											Log.e("a", data.get(i).toString());
										}
										mAdapter.addAll(data);
										mAdapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onFailure(JsonRet<String> ret) {
									// Appending "" turns a null server message into the text
									// "null".
									Toaster.showShort(getApplicationContext(),ret.getMessage()+"");
								}

								@Override
								public void onResponse() {
									super.onResponse();
									dialog.dismiss();
								}

								// The TypeToken subclasses give Gson the generic types for parsing
								// an Inform list on success and a String payload on error.
								@Override
								public Type getRightType() {
									return new TypeToken<JsonRet<List<Inform>>>() {
									}.getType();
								}

								@Override
								public Type getErrorType() {
									return new TypeToken<JsonRet<String>>() {}.getType();
								}
							});
		}
	}



}
