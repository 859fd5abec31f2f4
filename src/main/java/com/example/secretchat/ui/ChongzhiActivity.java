/*
 * Recharge entry screen. It binds the balance and amount views, applies a shared font to them, and
 * checks the typed amount when next is tapped. A valid whole number goes to a ChongzhiPopupWindow
 * shown at the bottom of the root view. While the popup is open the window is dimmed to 0.3 alpha,
 * and mDismissListener restores full opacity. The activity registers itself with
 * SecretChatApplication in onCreate and reports resume and pause to the Umeng analytics agent.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.ui.publish.BasePopupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ChongzhiActivity extends SwipeBackActivity implements
		View.OnClickListener {
	
	
	private TextView mTixian_title_tv;// 提现标题
	private TextView mBalance_name_tv;//余额
	private TextView mBalance_all_tv;//全提
	private TextView mBalance_num_tv;//余额数额
	private TextView mMoney_name_tv;//提现金额
	private TextView mYuan_tv;//￥
	private EditText mMoney_num_et;//提现数额
	private TextView mMoney_tip_tv;//提现提示
	private TextView mNext_tv;//下一步
	private TextView mMoney_point_tv;//提现点数
	
	private ChongzhiPopupWindow mChongzhiPw;
	private View mRootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi_activity);
		
		initView();
        initEvent();
        SecretChatApplication.getInstance().addActivity(this);
		
	}
	
	@Override
	protected void onPause() {
		// Analytics pause is reported before the superclass call, the reverse of the order in
		// onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void initEvent(){
		mNext_tv.setOnClickListener(this);
	}
	
	private void initView() {
		
		mTixian_title_tv=(TextView)findViewById(R.id.tixian_title_tv);
        mBalance_name_tv=(TextView)findViewById(R.id.balance_name_tv);
        mBalance_num_tv=(TextView)findViewById(R.id.balance_num_tv);
        mBalance_all_tv=(TextView)findViewById(R.id.balance_all_tv);
        mMoney_name_tv=(TextView)findViewById(R.id.money_name_tv);
        mYuan_tv=(TextView)findViewById(R.id.yuan_tv);
        mMoney_num_et=(EditText)findViewById(R.id.money_num_et);
        mMoney_tip_tv=(TextView)findViewById(R.id.money_tip_tv);
        mNext_tv=(TextView)findViewById(R.id.next_tv);
        // initEvent sets the same listener again, and that second call replaces this one with an
        // identical listener.
        mNext_tv.setOnClickListener(this);
        mMoney_point_tv=(TextView)findViewById(R.id.money_point_tv);
        mRootView=findViewById(R.id.root_view);
        
        FontUtils.setTextFont(this, mTixian_title_tv, mTixian_title_tv,
        		mBalance_name_tv,mBalance_num_tv,mBalance_all_tv,mMoney_name_tv,
        		mYuan_tv,mMoney_tip_tv,mNext_tv,mMoney_point_tv,mMoney_num_et);
        
        
	}

	
	
	/**
	 * Undoes the dimming applied when the popup opens, resetting alpha to 1 however the popup is
	 * dismissed.
	 */
	PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_tv:
			// The emptiness check uses trimmed text, so input of only spaces gets the enter-amount
			// prompt rather than a parse error.
			if (TextUtils.isEmpty(mMoney_num_et.getText().toString()
					.trim())) {
				Toaster.toast("请输入充值金额");
			} else {
				// The keyboard is hidden before parsing, so it closes even when the amount then
				// turns out to be invalid.
				Utils.hideSoftInput(mRootView);
				int money;
				try {
					// For example, "50" gives money 50. Decimals such as 12.5 and values above
					// 2147483647 throw NumberFormatException, which shows the correct-amount
					// message and returns with no popup. A leading minus sign still parses.
					money = Integer
							.valueOf(mMoney_num_et.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toaster.toast("请输入正确的充值金额");
					return;
				}
				// The popup fills the window's width and is 350 dp tall, converted to pixels; it
				// also receives the parsed amount.
				mChongzhiPw = new ChongzhiPopupWindow(
						this,
						LayoutInflater
								.from(getApplicationContext())
								.inflate(
										R.layout.chongzhi_pop_layout,
										null),
						WindowManager.LayoutParams.MATCH_PARENT,
						BasePopupWindow.dpToPx(this, 350), 
						money);
				mChongzhiPw
						.setOnDismissListener(mDismissListener);
				mChongzhiPw.showAtLocation(
						findViewById(R.id.root_view),
						Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
				// Dims the whole activity to 30% opacity behind the popup until mDismissListener
				// resets it.
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
			}
			break;
		}

	}
}
