/*
 * Shows a popup with a single wheel filled from AppConstants.WorkAge.year and, on confirm, reports
 * the selected entry to an OnConfirmListener under code WORKAGE. The wheel's own listener keeps
 * mCurrentName_1 in step with the selection, starting from the first entry.
 */
package com.example.secretchat.ui.view;

import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.ui.publish.BasePopupWindow;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * @description 工作年限
 */
public class WorkAgePoppupWindow extends BasePopupWindow {
	
	public static final int WORKAGE = 3;
	WheelView mView_1;
	OnConfirmListener mOnConfirmListener;
	protected String mCurrentName_1;
	
	protected String[] mDatas;
	
	public WorkAgePoppupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initView(contentView);
		mView_1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			     // Indexes the same array the adapter shows, so the stored name always matches the
			     // visible item.
			     mCurrentName_1 =  AppConstants.WorkAge.year[newValue];
			}
		});
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.WorkAge.year));
		mView_1.setVisibleItems(7);
		mCurrentName_1 = AppConstants.WorkAge.year[0];
	}

	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mView_1 = (WheelView) view.findViewById(R.id.id_province);
		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (mOnConfirmListener != null) {
							// Dismisses before notifying; nothing is sent when no listener has
							// been set.
							mOnConfirmListener.getContent(WORKAGE, mCurrentName_1);
						}
					}
				});
	}

	public void setmOnConfirmListener(OnConfirmListener mListener) {
		this.mOnConfirmListener = mListener;
	}
	
}
