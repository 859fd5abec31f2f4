/*
 * Shows a single-wheel salary picker filled from AppConstants.WorkAge.salary2, starting at index
 * 4. The constructor finds the wheels and hides the second. It attaches an anonymous listener that
 * copies the selected label into mCurrentName_1. Confirm dismisses the popup and passes that label
 * under code PAY.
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

public class PayPopupWindow extends BasePopupWindow implements
        OnWheelChangedListener {
    OnConfirmListener mOnConfirmListener;

    WheelView mView_1;// 薪资
    WheelView mView_2;// 第二列，默认隐藏

    protected Map<String, String[]> mDatas_1_2 = new HashMap<String, String[]>();
    protected String mCurrentName_1;// 当前选中的薪资
    protected String mCurrentName_2;// 当前第二列选中的值
    private String[] mDatas;// 第二列的数据
    /**
     * Code sent with the result so the receiver can tell this popup apart.
     */
    public static final int PAY = 7;

    public PayPopupWindow(View mRootView, int width, int high) {
        super(mRootView, width, high);
        initView(mRootView);
        // 添加change事件
        mView_1.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Indexes the same array the wheel's adapter shows, so newValue always maps to the
                // visible label.
                mCurrentName_1 = AppConstants.WorkAge.salary2[newValue];
            }
        });

        mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
                AppConstants.WorkAge.salary2));

        mView_1.setVisibleItems(7);
        // Field and wheel start at the same index, so confirming without scrolling sends
        // salary2[4].
        mCurrentName_1 = AppConstants.WorkAge.salary2[4];
        mView_1.setCurrentItem(4);
    }

    /**
     * 实例化布局中的控件
     * 
     * @param view
     */
    private void initView(View view) {
        setAnimationStyle(R.style.PopupAnimation);
        mView_1 = (WheelView) view.findViewById(R.id.id_province);
        mView_2 = (WheelView) view.findViewById(R.id.id_city);
        // GONE hides the second wheel and removes it from layout.
        mView_2.setVisibility(View.GONE);

        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PayPopupWindow.this.dismiss();
                        if (mOnConfirmListener != null) {
                            mOnConfirmListener.getContent(PAY, mCurrentName_1);
                        }
                    }
                });
    }

    public void setmOnConfirmListener(OnConfirmListener mListener) {
        mOnConfirmListener = mListener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mView_1) {
            updateView_1();
        } else if (wheel == mView_2) {
            // Reads the list built by updateView_1, which must run before this branch.
            mCurrentName_2 = mDatas[newValue];
        }
    }

    /**
     * 当滚动完毕后，更新view1中显示的数据
     */
    private void updateView_1() {
        int pCurrent = mView_1.getCurrentItem();
        // For example, if payStart held 10 entries and pCurrent were 3, the loop below adds 7
        // strings, "5" to "11", each being k + pCurrent + 1.
        mCurrentName_1 = AppConstants.WorkAge.payStart[pCurrent];
        // Clears the shared static payEnd, which SalaryPopupWindow.setUpDatas reads at index 0.
        AppConstants.WorkAge.payEnd = null;
        ArrayList<String> list = new ArrayList<String>();
        for (int k = 1, i = 0; i < AppConstants.WorkAge.payStart.length - pCurrent; i++, k++) {
            list.add((k + pCurrent + 1) + "");
        }
        mDatas = list.toArray(new String[list.size()]);
        mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDatas));
        mView_2.setCurrentItem(0);
        // 第二列默认选中第一项
        mCurrentName_2 = mDatas[0];
    }
}
