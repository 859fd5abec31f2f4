/*
 * A screen shown after a top-up. It first displays the amount passed in the "money" extra, then
 * asks the server about the order whose number ChongzhiPopupWindow saved under "out_trade_no". The
 * reply fills in the contact, order number and date, replaces the amount, and caches the returned
 * balance under "user_money". The back arrow, the see button and back() all clear the app's
 * activity stack and finish. Analytics sessions are paused and resumed along with the activity.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 充值成功
 */
public class ChongzhiSuccessActivity extends SwipeBackActivity implements OnClickListener{

	/**
	 * Read from the intent. It stays 0 when the extra is missing, which shows as "¥0.00".
	 */
	private int mMoney;
	private TextView mSuccess_title_tv;
	private TextView mPoint_tv1;
	private TextView mSeeTv;
	private TextView mShare_out_bonus_tv;
	private TextView mShare_out_bonus_num_tv;

	private TextView mContact_tip_tv,mContact_tv;
	private TextView mTime_tip_tv,mTime_tv;
	private TextView mType_tip_tv,mType_tv;
	private TextView mTrade_tip_tv,mTrade_tv;
	private TextView mState_tip_tv,mState_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature must be requested before content is set. Calling it after setContentView
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		if(getIntent()!=null){
			mMoney = getIntent().getIntExtra("money",0);
		}

		setContentView(R.layout.chongzhi_success_activity);
		// Views must be bound before initEvent attaches listeners and before the request's
		// callback calls setData.
		initViews();
		initEvent();

		getOrderInfo();
	}
	@Override
	protected void onPause() {
	//友盟统计
    	MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	//友盟统计
		MobclickAgent.onResume(this);
	}
	
	/**
	 * If no order number was saved, the default "" is sent as out_trade_no.
	 */
	private void getOrderInfo(){
		
		String OUT_TRADE_NO = (String) SPUtils.get(ChongzhiSuccessActivity.this, "out_trade_no", "");
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("out_trade_no", OUT_TRADE_NO);

		SecretChatRestClient.post("app/my/chongzhiwancheng.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
				// The server message is shown even on success.
				Toaster.toast(ret.getMessage());
				HashMap<String, Object> entity = ret.getData();
				if(entity != null){	

					// setData runs first, then the balance is cached as a string. A missing
					// "balance" key is stored as the text "null".
					setData(entity);
					
					SPUtils.put(ChongzhiSuccessActivity.this, "user_money", entity.get("balance")+"");
				}

			}

			@Override
			public void onFailure(JsonRet<String> ret) {

				// On failure, only a toast appears, and the amount from the intent stays on
				// screen.
				Toaster.toast(ret.getMessage());
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<HashMap<String, Object>>>() {}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>() {}.getType();
			}

		});
	
	}

	
	private void initViews(){
		ImageView commom_back_iv = (ImageView) findViewById(R.id.commom_back_iv);
		commom_back_iv.setOnClickListener(this);

		mSuccess_title_tv = (TextView) findViewById(R.id.success_title_tv);
		mPoint_tv1 = (TextView) findViewById(R.id.point_tv1);
		mSeeTv = (TextView) findViewById(R.id.see_tv);
		mShare_out_bonus_tv = (TextView) findViewById(R.id.share_out_bonus_tv);	
		mShare_out_bonus_num_tv = (TextView) findViewById(R.id.share_out_bonus_num_tv);

		// A provisional value, overwritten by setData when the server replies.
		mShare_out_bonus_num_tv.setText("¥"+mMoney+".00");

		mContact_tip_tv = (TextView) findViewById(R.id.contact_tip_tv);
		mContact_tv = (TextView) findViewById(R.id.contact_tv);

		mTime_tip_tv = (TextView) findViewById(R.id.time_tip_tv);
		mTime_tv = (TextView) findViewById(R.id.time_tv);

		mType_tip_tv = (TextView) findViewById(R.id.type_tip_tv);
		mType_tv = (TextView) findViewById(R.id.type_tv);

		mTrade_tip_tv = (TextView) findViewById(R.id.trade_tip_tv);
		mTrade_tv = (TextView) findViewById(R.id.trade_tv);

		mState_tip_tv = (TextView) findViewById(R.id.state_tip_tv);
		mState_tv = (TextView) findViewById(R.id.state_tv);
		
		FontUtils.setTextFont(this, mSuccess_title_tv,mPoint_tv1,mSeeTv,mShare_out_bonus_tv,mShare_out_bonus_num_tv,mContact_tip_tv,mContact_tv,mTime_tip_tv,mTime_tv,mType_tip_tv,mType_tv
				,mTrade_tip_tv,mTrade_tv,mState_tip_tv,mState_tv);
	}
	
	/**
	 * Each value is turned into text by concatenation, so a missing key displays as "null". The
	 * type and state labels are not changed here.
	 */
	private void setData(HashMap<String, Object> map){
		mShare_out_bonus_num_tv.setText("¥"+map.get("money")+".00");
		
		mContact_tv.setText(map.get("name")+"");
		
		mTrade_tv.setText(map.get("out_trade_no") + "");
		
		// A null or empty time leaves the date view untouched. A 10-digit value is treated as
		// seconds and scaled, so 1500000000 becomes 1500000000000. Any other length is passed on
		// as is.
		String timeText = map.get("time") == null ? "" : map.get("time") + "";
		if(!timeText.equals("")){
			// 10位的时间戳为秒，转换为毫秒
			if (timeText.length() == 10) {
				timeText = (Long.parseLong(timeText)*1000)+"";
			}
			
			mTime_tv.setText(Utils.getDate(timeText, "yyyy年MM月dd日"));
		}
		
		
	}
	
	private void initEvent(){
		mSeeTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the see button share one branch: clear the activity stack, then
		// finish.
		switch (v.getId()) {
		case R.id.commom_back_iv:
		case R.id.see_tv:
			SecretChatApplication.getInstance().removeActivitys();
			ChongzhiSuccessActivity.this.finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void back(View v) {
		super.back(v);
		SecretChatApplication.getInstance().removeActivitys();
		ChongzhiSuccessActivity.this.finish();
	}
}
