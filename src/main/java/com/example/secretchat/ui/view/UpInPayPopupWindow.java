/*
 * Shows a popup with a single income wheel and, on confirm, reports the chosen entry to an
 * OnConfirmListener under code INPAY. The constructor binds the first wheel to
 * AppConstants.WorkAge.inPayMoney, using its own listener that copies the selection into
 * mCurrentName_1, and hides the second wheel. setUpDatas, updateView_1 and onChanged form a
 * two-wheel mode built on payStart and payEnd, which reads and clears the static payEnd.
 */
package com.example.secretchat.ui.view;

import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.ui.publish.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * @description 上一份目前的收入 popwindow
 */
public class UpInPayPopupWindow extends BasePopupWindow implements OnWheelChangedListener {
	
	public static final int INPAY = 6;
	WheelView mView_1;
	WheelView mView_2;


	OnConfirmListener mOnConfirmListener;
	protected String mCurrentName_1;
	protected String mCurrentName_2;
	protected Map<String, String[]> mDatas_1_2 = new HashMap<String, String[]>();

	private String[] mDatas;
	
	public UpInPayPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initView(contentView);
		
		mView_1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			     // Indexes inPayMoney directly, so the wheel's adapter must stay backed by that
			     // same array.
			     mCurrentName_1 =  AppConstants.WorkAge.inPayMoney[newValue];
			}
		});
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.WorkAge.inPayMoney));
		mView_1.setVisibleItems(7);
		
		mCurrentName_1 = AppConstants.WorkAge.inPayMoney[0];
	}

	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mView_1 = (WheelView) view.findViewById(R.id.id_province);
		mView_2 = (WheelView) view.findViewById(R.id.id_city);
		// The second wheel is hidden in this single-choice layout; confirm sends only
		// mCurrentName_1.
		mView_2.setVisibility(View.GONE);
		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (mOnConfirmListener != null) {
							mOnConfirmListener.getContent(INPAY, mCurrentName_1);
						}
					}
				});
	}

	public void setmOnConfirmListener(OnConfirmListener mListener) {
		this.mOnConfirmListener = mListener;
	}
	
	private void setUpListener() {
		mView_1.addChangingListener(this);
		mView_2.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mView_1) {
			updateView_1();
		} else if (wheel == mView_2) {
			mCurrentName_2 = mDatas[newValue];
		}
		
	}
	
	private void updateView_1() {
		int pCurrent = mView_1.getCurrentItem();
		mCurrentName_1 = AppConstants.WorkAge.payStart[pCurrent];
		// Clears the shared static payEnd, so setUpDatas, which reads payEnd[0], must run before
		// this method.
		AppConstants.WorkAge.payEnd = null;
		ArrayList<String> list = new ArrayList<String>();
		int size = AppConstants.WorkAge.payStart.length;
		// Builds payStart.length - pCurrent labels counting up from pCurrent + 2. With pCurrent 2
		// and five payStart entries, the list is "4", "5", "6".
		for(int i = 0, k = 1; i < size -pCurrent; i++, k++) {
			list.add((k + pCurrent + 1) + "");
		}
		mDatas = list.toArray(new String[list.size()]);
		mView_2
		.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDatas));
		mView_2.setCurrentItem(0);
		mCurrentName_2 = mDatas[0];
	}
	
	public void setUpDatas() {
		// Replaces the first wheel's adapter with payStart, while the constructor's listener still
		// reads inPayMoney by index.
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.WorkAge.payStart));
		mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.WorkAge.payEnd));
		mView_1.setVisibleItems(7);
		mView_2.setVisibleItems(7);
		mCurrentName_1 = AppConstants.WorkAge.payStart[0];
		mCurrentName_2 = AppConstants.WorkAge.payEnd[0];
		mDatas = AppConstants.WorkAge.payEnd;
	}
	
}
