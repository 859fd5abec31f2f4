/*
 * Shows the current user's enterprise entry records in a fully expanded list. initViews wires the
 * views and at once calls getQiyeEntry, which posts the user's tel, token, role and a millisecond
 * timestamp to the server. The response handler shows a progress dialog from onStart until
 * onResponse, then either builds an IncomeAdapter over the returned list or toasts the server's
 * message. The adapter field is only set once data has arrived.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.QiyeEntryEntity;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IncomeActivity extends SwipeBackActivity {

	private IncomeAdapter mAdapter;
	private ArrayList<QiyeEntryEntity> mList;
	private TextView mTitleTv;
	private ExpandableHeightListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_activity);
		initViews();
	}
	private void initViews() {
		mTitleTv = (TextView) findViewById(R.id.setting_title_tv);
		mListView = (ExpandableHeightListView) findViewById(R.id.more_lv);
		mListView.setExpanded(true);
		mList = new ArrayList<QiyeEntryEntity>();
		FontUtils.setTextFont(this, mTitleTv);
		getQiyeEntry();
	}
	/**
	 * 获取企业入职记录
	 */
	private void getQiyeEntry() {
		// Without a logged-in user in SecretChatApplication.sUser no request is sent and the list
		// stays empty.
		User mUser = SecretChatApplication.sUser;
		if (mUser != null) {
			RequestParams mRequestParams = new RequestParams();

			mRequestParams.put("tel", mUser.getTel());
			mRequestParams.put("token", mUser.getToken());
			mRequestParams.put("time", System.currentTimeMillis());
			mRequestParams.put("role", mUser.getRole());

			// The dialog is final so the anonymous handler can show it in onStart and dismiss it
			// in onResponse.
			final ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在获取..");
			SecretChatRestClient.post("app/my/getQiyeEntry.php",
					mRequestParams,
					new SecretChatBaseJsonHttpResponseHandler<List<QiyeEntryEntity>, String>() {

						@Override
						public void onSuccess(JsonRet<List<QiyeEntryEntity>> response) {

							// The cast relies on the parsed List being an ArrayList, which is what
							// Gson builds for a List type.
							ArrayList<QiyeEntryEntity> list = (ArrayList<QiyeEntryEntity>) response
									.getData();
							// A null or empty list installs no adapter, so the screen shows
							// nothing and no message.
							if (list == null||list.size()==0) {
							} else {
								mAdapter = new IncomeAdapter(IncomeActivity.this, list);
								mListView.setAdapter(mAdapter);
							}
						}

						@Override
						public void onFailure(JsonRet<String> response) {
							// Appending "" turns a null message into the text "null" instead of
							// failing.
							Toaster.showShort(getApplicationContext(),
									response.getMessage() + "");
						}

						@Override
						public void onStart() {
							super.onStart();
							mProgressDialog.show();
						}

						@Override
						public void onResponse() {
							super.onResponse();
							mProgressDialog.dismiss();
						}

						@Override
						public Type getRightType() {
							// getRightType and getErrorType give the handler the full JsonRet
							// types for parsing a success body (a list of entries) and an error
							// body (a string message).
							return new TypeToken<JsonRet<List<QiyeEntryEntity>>>() {
							}.getType();
						}

						@Override
						public Type getErrorType() {

							return new TypeToken<JsonRet<String>>() {
							}.getType();
						}
					});
		}
	}
}
