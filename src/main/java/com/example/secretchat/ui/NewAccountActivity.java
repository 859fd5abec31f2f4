/*
 * Shows the signed-in user's account screen: a balance with withdraw and top-up buttons, and three
 * tabbed lists of account records loaded from the server. onCreate builds the views and listeners,
 * then requests the recommend and share lists once, and the pay list only when Utils.getRole()
 * returns 1. onResume fetches the balance again each time the screen comes back. Each request
 * posts the user's tel, token, current time and role, and its handler appends rows to the list
 * behind one adapter. The radio group switches which list and header views are shown, reading the
 * same lists the handlers fill.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.AccountAdapter;
import com.example.secretchat.adapter.AccountPayAdapter;
import com.example.secretchat.entity.Accountinfo;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyAccountinfo;
import com.example.secretchat.entity.PayItem;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewAccountActivity extends SwipeBackActivity {
	/**
	 * Shows the formatted balance with its unit; only getMoneyInfo writes it.
	 */
	public TextView mAccountNumTv;
	private ExpandableHeightListView mFenxLv;
	private ExpandableHeightListView mContactLv;
	private AccountPayAdapter mContactAdapter;
	/**
	 * Backing list of mContactAdapter; handlers add rows in place and then notify, so the adapter
	 * sees them. Assigning a new list object here would leave the adapter on the old one.
	 */
	private ArrayList<PayItem> mContactList;
	private AccountAdapter mFenxAdapter;
	/**
	 * Backing list of mFenxAdapter, filled once by getShare.
	 */
	private ArrayList<Accountinfo> mFenxList;
	private ExpandableHeightListView mRecomLv;
	private AccountAdapter mRecomAdapter;
	/**
	 * Backing list of mRecomAdapter, filled once by getRecom.
	 */
	private ArrayList<Accountinfo> mRecomList;
	/**
	 * Header block shown on the recommend and share tabs only when that tab's list has rows; the
	 * pay tab always hides it.
	 */
	private LinearLayout mShareOutBounsLl;
	private TextView mTixianCb;
	private TextView mCongzhiCb;
	private RadioGroup mTypeRg;
	private View line;
	private View share_out_normal;
	private View share_out_pay;
	private LinearLayout ln_pay;
	private RadioButton mPayRb;
	/**
	 * Balance parsed as a float by getMoneyInfo, or 0 when the server balance is empty; stays 0
	 * until the first response arrives.
	 */
	public float totalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_account);
		// initView must run before initEvent and the requests, because the listeners and handlers
		// use the views, lists and adapters it assigns.
		initView();
		initEvent();
		getRecom();
		getShare();
		// The pay list is fetched only for role 1, the same role that initView shows the pay tab
		// button for.
		if(Utils.getRole() == 1)
		getPay();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume lets the balance update after the user comes back from the
		// withdraw or top-up screens.
		getMoneyInfo();
		MobclickAgent.onResume(this);
	}

	/**
	 * Creates the three lists before their adapters, so each adapter keeps the same list object
	 * that the handlers later fill.
	 */
	private void initView() {
		mRecomList = new ArrayList<Accountinfo>();
		mFenxList = new ArrayList<Accountinfo>();
		mContactList = new ArrayList<PayItem>();

		mTixianCb = (TextView) findViewById(R.id.tixian_cb);
		mCongzhiCb = (TextView) findViewById(R.id.congzhi_cb);
		mPayRb = (RadioButton) findViewById(R.id.pay_rb);
		mAccountNumTv = (TextView) findViewById(R.id.accountNum_tv);

		mFenxLv = (ExpandableHeightListView) findViewById(R.id.fenx_lv);
		mFenxLv.setExpanded(true);
		mFenxAdapter = new AccountAdapter(this, mFenxList);
		mFenxLv.setAdapter(mFenxAdapter);

		mRecomLv = (ExpandableHeightListView) findViewById(R.id.gongx_lv);
		mRecomLv.setExpanded(true);
		mRecomAdapter = new AccountAdapter(this, mRecomList);
		mRecomLv.setAdapter(mRecomAdapter);

		mContactLv = (ExpandableHeightListView) findViewById(R.id.contact_lv);
		mContactLv.setExpanded(true);
		mContactAdapter = new AccountPayAdapter(this, mContactList);
		mContactLv.setAdapter(mContactAdapter);
		
		// Only the recommend list starts visible; the share and pay lists appear only when their
		// tab is checked.
		mContactLv.setVisibility(View.GONE);
		mFenxLv.setVisibility(View.GONE);
		

		mTypeRg = (RadioGroup) findViewById(R.id.type_rg);
		mShareOutBounsLl = (LinearLayout) findViewById(R.id.share_out_bouns_ll);
		mShareOutBounsLl.setVisibility(View.GONE);

		line = findViewById(R.id.share_out_bonus_line1);
		
		share_out_normal = findViewById(R.id.share_out_normal);
		share_out_pay = findViewById(R.id.share_out_pay);
		
		ln_pay = (LinearLayout) findViewById(R.id.ln_pay);
		
		User user = SecretChatApplication.sUser;
		// When sUser is null, the pay button keeps the visibility it has in the layout.
		if (user != null) {
			if (user.getRole().intValue() == 1) {
				mPayRb.setVisibility(View.VISIBLE);
			} else {
				mPayRb.setVisibility(View.GONE);
			}
		}
		FontUtils.setTextFont(this,
				(TextView) findViewById(R.id.setting_title_tv),
				(TextView) findViewById(R.id.accountName_tv),
				(TextView) findViewById(R.id.accountNum_tv),
				(TextView) findViewById(R.id.talent_tv),
				(TextView) findViewById(R.id.click_tv),
				(TextView) findViewById(R.id.amount_tv),
				(TextView) findViewById(R.id.time_tv),
				(TextView) findViewById(R.id.share_out_bonus_tip_tv),
				(TextView) findViewById(R.id.tv1),
				(TextView) findViewById(R.id.tv2),
				(TextView) findViewById(R.id.tv3));
		FontUtils.setTextFont(this, new RadioButton[]{
				 (RadioButton) findViewById(R.id.recommend_rb),
				 (RadioButton) findViewById(R.id.fenxiang_rb),
		 		 (RadioButton) findViewById(R.id.pay_rb)
		 });
	}

	/**
	 * Raw balance string from the server, without unit; passed to the withdraw screens and null
	 * until a successful balance response.
	 */
	private String balance;

	private void initEvent() {
		mTixianCb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads a saved open id from preferences, with an empty default. A non-empty id
				// opens TixianActivity with the id and balance; otherwise TixianAccreditActivity
				// opens with only the balance.
				String openId = (String) SPUtils.get(
						NewAccountActivity.this, "wx_authorise_open_id", "");
				if (!"".equals(openId)) {
					Intent intent = new Intent(NewAccountActivity.this,
							TixianActivity.class);
					intent.putExtra("openid", openId);
					intent.putExtra("balance", balance);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(NewAccountActivity.this,
							TixianAccreditActivity.class);
					intent.putExtra("balance", balance);
					startActivity(intent);
				}
			}
		});
		mCongzhiCb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewAccountActivity.this,
						ChongzhiActivity.class);
				startActivity(intent);
			}
		});
		// Each case sets every list and header view explicitly, so the result does not depend on
		// which tab was shown before.
		mTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.recommend_rb:
					ln_pay.setVisibility(View.GONE);
					share_out_pay.setVisibility(View.GONE);
					share_out_normal.setVisibility(View.VISIBLE);
					mRecomLv.setVisibility(View.VISIBLE);
					mFenxLv.setVisibility(View.GONE);
					mContactLv.setVisibility(View.GONE);
					// Header and divider appear only when the list has rows; an empty recommend
					// list hides both.
					if (mRecomList == null || mRecomList.size() <= 0) {
						mShareOutBounsLl.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					} else {
						mShareOutBounsLl.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.fenxiang_rb:
					ln_pay.setVisibility(View.GONE);
					share_out_pay.setVisibility(View.GONE);
					share_out_normal.setVisibility(View.VISIBLE);
					mRecomLv.setVisibility(View.GONE);
					mFenxLv.setVisibility(View.VISIBLE);
					mContactLv.setVisibility(View.GONE);
					if (mFenxList == null || mFenxList.size() <= 0) {
						mShareOutBounsLl.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					} else {
						mShareOutBounsLl.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.pay_rb:
					// ln_pay is made visible here but hidden again below if the contact list is
					// still empty.
					ln_pay.setVisibility(View.VISIBLE);
					share_out_pay.setVisibility(View.VISIBLE);
					share_out_normal.setVisibility(View.GONE);
					mShareOutBounsLl.setVisibility(View.GONE);
					mRecomLv.setVisibility(View.GONE);
					mFenxLv.setVisibility(View.GONE);
					mContactLv.setVisibility(View.VISIBLE);
					if (mContactList == null || mContactList.size() <= 0) {
						ln_pay.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					} else {
						line.setVisibility(View.VISIBLE);
						ln_pay.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		});
	}
	/**
	 * Posts to the pay-info endpoint and appends every returned PayItem to mContactList. Null or
	 * empty data leaves the list unchanged. On failure the server message is shown as a short
	 * toast, and String.valueOf turns a null message into the text "null".
	 */
	private void getPay() {
		User user = SecretChatApplication.sUser;
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			
		SecretChatRestClient.post("app/my/getfufeiinfo.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<PayItem>, String>() {

					@Override
					public void onSuccess(JsonRet<List<PayItem>> ret) {
						List<PayItem> info = ret.getData();
						if (info != null && info.size() > 0) {
							for(int i = 0,length = info.size();i<length;i++){
								PayItem payItem = info.get(i);
								mContactList.add(payItem);
							}
							mContactAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), String.valueOf(ret.getMessage()));
					}

					// Gson needs the full generic type to parse the body, because erasure drops
					// type arguments; the anonymous TypeToken subclass keeps them. getErrorType
					// does the same for the error body.
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<List<PayItem>>>() {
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

	/**
	 * Requests the account count with type 2, only to read the balance. A progress dialog is shown
	 * from onStart and dismissed in onResponse.
	 */
	private void getMoneyInfo() {
		User user = SecretChatApplication.sUser;
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("type", 2);
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在获取..");
			SecretChatRestClient.post("app/my/getCount.php", params,
					new SecretChatBaseJsonHttpResponseHandler<MyAccountinfo, String>() {

						@Override
						public void onSuccess(JsonRet<MyAccountinfo> ret) {
							MyAccountinfo info = ret.getData();
							if (info != null) {
								// A balance with a decimal point only gets the unit appended, so
								// "12.5" becomes "12.5元"; one without gets ".00" first, so "12"
								// becomes "12.00元".
								if (!TextUtils.isEmpty(info.getBalance())) {
									String balanceText = info.getBalance();
									if (balanceText.contains(".")) {
										balanceText += "元";
									} else {
										balanceText += ".00元";
									}
									mAccountNumTv.setText(balanceText);
									// The unformatted balance is kept for the withdraw extras and
									// saved in preferences under "user_money".
									balance = info.getBalance();
									SPUtils.put(NewAccountActivity.this,"user_money",balance);
									totalMoney = Float.valueOf(info.getBalance());
								} else {
									// An empty balance sets totalMoney to 0 and stores "0", but
									// leaves mAccountNumTv and balance as they were.
									totalMoney = 0f;
									SPUtils.put(NewAccountActivity.this,"user_money","0");
								}
							}
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(getApplicationContext(), String.valueOf(ret.getMessage()));
						}

						@Override
						public void onStart() {
							super.onStart();
							dialog.show();
						}

						@Override
						public void onResponse() {
							super.onResponse();
							dialog.dismiss();
						}

						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<MyAccountinfo>>() {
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

	/**
	 * Same endpoint and type 2 as getMoneyInfo, but reads the account record list instead of the
	 * balance and appends each record to mRecomList.
	 */
	private void getRecom() {
		User user = SecretChatApplication.sUser;
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("type", 2);
			SecretChatRestClient.post("app/my/getCount.php", params,
					new SecretChatBaseJsonHttpResponseHandler<MyAccountinfo, String>() {

						@Override
						public void onSuccess(JsonRet<MyAccountinfo> ret) {
							MyAccountinfo info = ret.getData();
							if (info != null) {
								if (info.getAccountinfos() != null
										&& info.getAccountinfos().size() > 0) {
									ArrayList<Accountinfo> list = info
											.getAccountinfos();
									for (int i = 0; i < list.size(); i++) {
										Accountinfo accountinfo = list.get(i);
										mRecomList.add(accountinfo);
									}
									mRecomAdapter.notifyDataSetChanged();
								}
								// The recommend tab is the visible one when data first arrives,
								// and initView hid its header, so it is shown here once rows
								// exist.
								if (mRecomList != null && mRecomList.size() > 0) {
									mShareOutBounsLl.setVisibility(View.VISIBLE);
									line.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(getApplicationContext(), String.valueOf(ret.getMessage()));
						}

						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<MyAccountinfo>>() {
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

	/**
	 * Requests the account count with type 1 and appends each record to mFenxList. Header
	 * visibility is left alone here; it is set when the share tab is checked.
	 */
	private void getShare() {
		User user = SecretChatApplication.sUser;
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("type", 1);
			SecretChatRestClient.post("app/my/getCount.php", params,
					new SecretChatBaseJsonHttpResponseHandler<MyAccountinfo, String>() {

						@Override
						public void onSuccess(JsonRet<MyAccountinfo> ret) {
							MyAccountinfo info = ret.getData();
							if (info != null) {
								if (info.getAccountinfos() != null
										&& info.getAccountinfos().size() > 0) {
									ArrayList<Accountinfo> list = info
											.getAccountinfos();
									for (int i = 0; i < list.size(); i++) {
										Accountinfo accountinfo = list.get(i);
										mFenxList.add(accountinfo);
									}
									mFenxAdapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(getApplicationContext(), String.valueOf(ret.getMessage()));
						}

						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<MyAccountinfo>>() {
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
