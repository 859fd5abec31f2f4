/*
 * Shows a popup with a single wheel for choosing a length of time in a previous job and, on
 * confirm, reports the entry to an OnConfirmListener under code UPTIME. The constructor fills the
 * first wheel from AppConstants.WorkAge.uptime, with its own listener that stores the selected
 * entry, and hides the second wheel. setUpDatas, updateView_1 and onChanged form a two-wheel mode
 * over payStart and payEnd, which reads and clears the static payEnd.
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
 * @description 上一份的 在职时间 popwindow
 */
public class UpTimePopupWindow extends BasePopupWindow implements OnWheelChangedListener {
	
	/**
	 * Shares the value 5 with StartTimePoppupWindow.STARTTIME, so a listener cannot tell these two
	 * popups apart by code alone.
	 */
	public static final int UPTIME = 5;
	WheelView mView_1;
	WheelView mView_2;


	OnConfirmListener mOnConfirmListener;
	protected String mCurrentName_1;
	protected String mCurrentName_2;
	protected Map<String, String[]> mDatas_1_2 = new HashMap<String, String[]>();

	private String[] mDatas;
	
	public UpTimePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initView(contentView);
		
		mView_1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			     // Reads uptime by the new index, so the wheel's adapter must stay backed by that
			     // array for the name to match what is shown.
			     mCurrentName_1 =  AppConstants.WorkAge.uptime[newValue];
			}
		});
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.WorkAge.uptime));
		mView_1.setVisibleItems(7);
		
		mCurrentName_1 = AppConstants.WorkAge.uptime[0];
	}

	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mView_1 = (WheelView) view.findViewById(R.id.id_province);
		mView_2 = (WheelView) view.findViewById(R.id.id_city);
		// The second wheel is hidden, so only mCurrentName_1 reaches the confirm handler.
		mView_2.setVisibility(View.GONE);
		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (mOnConfirmListener != null) {
							mOnConfirmListener.getContent(UPTIME, mCurrentName_1);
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
		// The two-wheel mode reads payStart here, not uptime.
		mCurrentName_1 = AppConstants.WorkAge.payStart[pCurrent];
		// Sets the static payEnd to null; setUpDatas reads payEnd[0] and so has to be called
		// before this.
		AppConstants.WorkAge.payEnd = null;
		ArrayList<String> list = new ArrayList<String>();
		int size = AppConstants.WorkAge.payStart.length;
		// Produces payStart.length - pCurrent labels starting at pCurrent + 2. With pCurrent 0 and
		// three entries, the labels are "2", "3", "4".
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
		// Swaps the first wheel to payStart, while the constructor's listener still indexes
		// uptime.
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.WorkAge.payStart));
		mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.WorkAge.payEnd));
		mView_1.setVisibleItems(7);
		mView_2.setVisibleItems(7);
		mCurrentName_1 = AppConstants.WorkAge.payStart[0];
		mCurrentName_2 = AppConstants.WorkAge.payEnd[0];
		mDatas = AppConstants.WorkAge.payEnd;
	}
	
}
