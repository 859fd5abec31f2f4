/*
 * Popup with one wheel that lists price labels below a maximum given by the caller. Confirming it
 * dismisses the popup and passes DINGJIA and the selected label to the OnConfirmListener. The
 * constructor builds the label list with getNewArray, and a changing listener keeps mCurrentName_1
 * in step with the wheel. The second wheel is hidden. setUpDatas and updateView_1 work with the
 * static AppConstants.WorkAge.payStart and payEnd tables instead.
 */
package com.example.secretchat.ui.view;

import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.ui.publish.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DingJiaPopupWindow extends BasePopupWindow implements OnWheelChangedListener{

	public static final int DINGJIA = 4;
	WheelView mView_1, mView_2;
	protected Map<String, String[]> mDatas_1_2 = new HashMap<String, String[]>();
	private String[] mDatas;
	/**
	 * These values run parallel to AppConstants.WorkAge.dingJia: value i decides whether label i
	 * is offered.
	 */
	private int[] dingJia = { 1, 3, 5, 10, 15, 20, 30, 50 };
	protected String mCurrentName_1;

	OnConfirmListener mOnConfirmListener;

	public DingJiaPopupWindow(View contentView, int width, int height,
			int dingJiaMax) {
		super(contentView, width, height);
		// arr is final so that the anonymous listener can index into it by wheel position.
		final String[] arr = getNewArray(dingJiaMax);
		initView(contentView);
		mView_1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mCurrentName_1 = arr[newValue];
			}
		});
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, arr));
		mView_1.setVisibleItems(7);
		// Until the wheel moves, confirm reports the first label of AppConstants.WorkAge.dingJia.
		mCurrentName_1 = AppConstants.WorkAge.dingJia[0];
	}

	/**
	 * Walks the ascending values and stops at the first one not below max, so the result is always
	 * a leading slice of the labels. For example, max 10 keeps 1, 3 and 5, stops at 10 and returns
	 * three labels; max 1 returns an empty array.
	 */
	private String[] getNewArray(int max) {
		int size = 0;
		List<String> list = new ArrayList<String>();
		String[] dds = AppConstants.WorkAge.dingJia;
		// Up to eight labels may be read here, so AppConstants.WorkAge.dingJia must hold at least
		// as many entries as the loop reaches.
		for (int i = 0; i < 8; i++) {
			if (dingJia[i] < max) {
				list.add(dds[i]);
			} else {
				break;
			}
		}
		size=list.size();
		return list.toArray(new String[size]);
	}

	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mView_1 = (WheelView) view.findViewById(R.id.id_province);
		mView_2 = (WheelView) view.findViewById(R.id.id_city);
		mView_2.setVisibility(View.GONE);
		// The popup is dismissed before the listener runs, so the listener sees it already closed.
		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						dismiss();
						if (null != mOnConfirmListener) {
							mOnConfirmListener.getContent(DINGJIA, mCurrentName_1);
						}
					}
				});
	}

	/**
	 * 设置确定点击事件
	 */
	public void setmOnConfirmListener(OnConfirmListener l) {
		mOnConfirmListener = l;
	}

	/**
	 * 添加改变的监听事件
	 */
	private void setUpListener() {
		// 添加change事件
		mView_1.addChangingListener(this);
		// 添加change事件
		mView_2.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only changes on the first wheel rebuild anything; changes on the second wheel are
		// ignored.
		if (wheel == mView_1) {
			updateView_1();
		}

	}

	/**
	 * 根据第一个WheelView的当前项，更新第二个WheelView的信息
	 */
	private void updateView_1() {
		// The second wheel gets consecutive numbers starting at pCurrent+2. For example, if
		// payStart has 5 entries and pCurrent is 1, the loop runs 4 times with k going 1 to 4,
		// giving 3, 4, 5 and 6.
		int pCurrent = mView_1.getCurrentItem();
		mCurrentName_1 = AppConstants.WorkAge.payStart[pCurrent];
		// This clears a shared static field, so any other reader of payEnd sees null from now on.
		AppConstants.WorkAge.payEnd = null;

		int size = 0;
		int k = 1;
		ArrayList<String> list = new ArrayList<String>();
		int start = AppConstants.WorkAge.payStart.length;
		if (pCurrent != start)
			for (int j = 0; j < start - pCurrent; j++)
				list.add((pCurrent + 1 + k++) + "");
		size = list.size();
		mDatas = list.toArray(new String[size]);
		mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDatas));
		mView_2.setCurrentItem(0);
	}

	/**
	 * 设置两个WheelView的数据
	 */
	public void setUpDatas() {
		// Calling this replaces the constructor's price list on the first wheel with payStart, and
		// mDatas then points at the same payEnd array.
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				AppConstants.WorkAge.payStart));
		mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				AppConstants.WorkAge.payEnd));

		mView_1.setVisibleItems(7);
		mView_2.setVisibleItems(7);

		mCurrentName_1 = AppConstants.WorkAge.payStart[0];
		mDatas = AppConstants.WorkAge.payEnd;
	}

}
