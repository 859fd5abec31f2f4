/*
 * Shows a two-wheel job picker: the first wheel lists industries from AppConstants.Jobs.job and
 * the second lists the positions mapped to the selected industry. The constructor finds the wheels
 * and confirm button, registers change listeners, then fills the data. Turning the first wheel
 * refills the second and resets its pick. Confirm dismisses the popup and passes the selected
 * position under code JOB.
 */
package com.example.secretchat.ui.view;

import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.ui.publish.BasePopupWindow;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class JobPoppupWindow extends BasePopupWindow implements
        OnWheelChangedListener {
    OnConfirmListener mOnConfirmListener;

    WheelView mView_1;// 行业
    WheelView mView_2;// 职位

    /**
     * setUpDatas adds entries only for job indexes 0 to 6; an industry without an entry gets a
     * single empty item in updateView_1.
     */
    protected Map<String, String[]> mDatas_1_2 = new HashMap<String, String[]>();// 行业为键，职位为值
    protected String mCurrentName_1;// 当前选中的行业
    /**
     * This is the only value confirm reports.
     */
    protected String mCurrentName_2;// 当前选中的职位
    protected String[] mDatas;// 所有的行业
    public static final int JOB = 1;

    /**
     * initView has to run before setUpListener, which adds listeners to the wheels initView
     * assigns.
     */
    public JobPoppupWindow(View mRootView, int width, int high) {
        super(mRootView, width, high);
        initView(mRootView);
        setUpListener();
        setUpDatas();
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

        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JobPoppupWindow.this.dismiss();
                        if (mOnConfirmListener != null) {
                            // Only the position is sent; the industry name is not included.
                            mOnConfirmListener.getContent(JOB, mCurrentName_2);
                        }
                    }
                });
    }

    public void setmOnConfirmListener(OnConfirmListener mListener) {
        mOnConfirmListener = mListener;
    }

    /**
     * 添加监听器
     */
    private void setUpListener() {
        // 添加change事件
        mView_1.addChangingListener(this);
        // 添加change事件
        mView_2.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mView_1) {
            updateView_1();
        } else if (wheel == mView_2) {
            updateView_2();
        }
    }

    /**
     * 当滚动完毕后，更新view2中显示的数据
     */
    private void updateView_2() {
        // Assumes mCurrentName_1 is a mapped key with an item at this index; otherwise the lookup
        // throws.
        int pCurrent = mView_2.getCurrentItem();
        mCurrentName_2 = mDatas_1_2.get(mCurrentName_1)[pCurrent];
    }

    /**
     * 当滚动完毕后，更新view1中显示的数据
     */
    private void updateView_1() {
        // For example, moving to index 2 sets mCurrentName_1 to job[2], loads contentArray3 into
        // the second wheel, resets it to item 0 and sets mCurrentName_2 to that array's first
        // entry.
        int pCurrent = mView_1.getCurrentItem();
        mCurrentName_1 = mDatas[pCurrent];// 当前选中的是哪个job
        String[] cities = mDatas_1_2.get(mCurrentName_1);
        if (cities == null) {
            cities = new String[] { "" };
        }
        mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
        // Resetting first makes updateView_2 read index 0 of the new list.
        mView_2.setCurrentItem(0);
        // 根据选中的行业更新mCurrentName_2
        updateView_2();
    }

    /**
     * 数据初始化
     */
    public void setUpDatas() {
        // 数据初始化
        mDatas = AppConstants.Jobs.job;// 获取所有行业
        // Keys are the industry names themselves, so two equal names in job would keep only the
        // later array.
        mDatas_1_2.put(AppConstants.Jobs.job[0], AppConstants.Jobs.contentArray1);
        mDatas_1_2.put(AppConstants.Jobs.job[1], AppConstants.Jobs.contentArray2);
        mDatas_1_2.put(AppConstants.Jobs.job[2], AppConstants.Jobs.contentArray3);
        mDatas_1_2.put(AppConstants.Jobs.job[3], AppConstants.Jobs.contentArray4);
        mDatas_1_2.put(AppConstants.Jobs.job[4], AppConstants.Jobs.contentArray5);
        mDatas_1_2.put(AppConstants.Jobs.job[5], AppConstants.Jobs.contentArray6);
        mDatas_1_2.put(AppConstants.Jobs.job[6], AppConstants.Jobs.contentArray7);
        // 设置该采用怎样的数据适配器
        mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, AppConstants.Jobs.job));
        mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
                mDatas_1_2.get(AppConstants.Jobs.job[0])));
        // 设置可见条目数量
        mView_1.setVisibleItems(7);
        mView_2.setVisibleItems(7);
        // Seeds both names from the first items so confirm works before any wheel is turned.
        mCurrentName_1 = AppConstants.Jobs.job[0];
        mCurrentName_2 = mDatas_1_2.get(mCurrentName_1)[0];
    }
}
