/*
 * Base activity that sets its layout from getLayoutId and passes selected broadcasts to subclasses
 * through handleReceiver. Each activity keeps at most one internal receiver. The receiver forwards
 * an intent only while the activity is resumed and is unregistered in onDestroy. Right-swipe
 * closing follows isEnableRightSlideGesture.
 */
package com.example.secretchat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 需要接收云通讯连接广播的页面基类。onCreate中设置getLayoutId()的布局；
 * registerReceiver(String[])注册的广播在页面位于前台时交给handleReceiver处理，页面销毁时注销。
 */
public abstract class ECSuperActivity extends SwipeBackActivity {

	private InternalReceiver mReceiver;
	/**
	 * True between onResume and onPause. The receiver reads it to drop broadcasts that arrive
	 * while the activity is not in front.
	 */
	private boolean mResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	/**
	 * @return 页面的布局
	 */
	protected abstract int getLayoutId();

	/**
	 * 注册广播
	 * 
	 * @param actions 要接收的广播action
	 */
	protected final void registerReceiver(String[] actions) {
		if (actions == null) {
			return;
		}
		IntentFilter intentfilter = new IntentFilter();
		for (String action : actions) {
			intentfilter.addAction(action);
		}
		// A second call replaces the filter: the existing receiver is unregistered and registered
		// again with only the new actions.
		if (mReceiver == null) {
			mReceiver = new InternalReceiver();
		} else {
			unregisterReceiver(mReceiver);
		}
		registerReceiver(mReceiver, intentfilter);
	}

	/**
	 * 处理收到的广播，由子类实现
	 */
	protected void handleReceiver(Context context, Intent intent) {
	}

	/**
	 * 注册流程的回调，子类按需实现
	 */
	public void abstractRegist() {
	}

	/**
	 * 是否允许右滑关闭页面
	 */
	public boolean isEnableRightSlideGesture() {
		return true;
	}

	@Override
	protected boolean isEnableSwipe() {
		return isEnableRightSlideGesture();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
	}

	@Override
	protected void onPause() {
		mResumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Null once unregistered, so destroy never unregisters a receiver that was never
		// registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	private class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 只有前台页面处理广播，被覆盖的登录页不再重复进入主页
			if (intent == null || intent.getAction() == null || !mResumed) {
				return;
			}
			handleReceiver(context, intent);
		}
	}
}
