/*
 * Popup with year, month and day wheels for picking an education end date. Confirming it dismisses
 * the popup and passes EDUENDTIME and the year label joined to the month label, such as "2014年3月",
 * to the OnConfirmListener. The constructor must run initView before setUpListener and setUpData,
 * since both use the wheels that initView finds. setUpData parses time_data.xml from assets into a
 * year→months map and a month→days map, then fills the year wheel with a generated range from
 * 1961年 to 2060年. The month wheel always shows 1月 to 12月, while day lookups go through the names
 * parsed from the XML.
 */
package com.example.secretchat.ui.view;

import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.DayModel;
import com.example.secretchat.entity.DistrictModel;
import com.example.secretchat.entity.MonthModel;
import com.example.secretchat.entity.YearModel;
import com.example.secretchat.service.XmlParserTimeHandler;
import com.example.secretchat.ui.publish.BasePopupWindow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EduEndTimePopupWindow extends BasePopupWindow implements OnWheelChangedListener {

    public static final int EDUENDTIME = 7;

	private WheelView mViewYear;// 年份选择
	private WheelView mViewMonth;// 月份选择
	private WheelView mViewDay;// 日期选择
	private TextView mBtnConfirm;// 确认按钮

	OnConfirmListener mOnConfirmListener;

	/**
	 * Year labels in wheel order; the confirm handler indexes them with tempYear.
	 */
	private ArrayList<String> listYear = new ArrayList<String>();
	/**
	 * Holds the year wheel's index; it is set only in onChanged and starts at 0.
	 */
	private int tempYear = 0;

	/**
	 * 所有年
	 */
	protected String[] mYearDatas;
	/**
	 * 所有月
	 */
	protected Map<String, String[]> mMonthDatasMap = new HashMap<String, String[]>();

	/**
	 * 所有日
	 */
	protected Map<String, String[]> mDayDatasMap = new HashMap<String, String[]>();

	/**
	 * 当前年的名称
	 */
	protected String mCurrentYearName;

	/**
	 * 当前月的名称
	 */
	protected String mCurrentMonthName;

	/**
	 * 当前日的名称
	 */
	protected String mCurrentDayName = "";

	public EduEndTimePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initView(contentView);

		setUpListener();
		setUpData();

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The months are rebuilt before tempYear is updated, and updateMonths doesn't read
		// tempYear, so the order doesn't matter.
		if (wheel == mViewYear) {
			updateMonths();
			tempYear = newValue;
		} else if (wheel == mViewMonth) {
			updateDays();
		} else if (wheel == mViewDay) {
			// Uses the day list of the current month name, which is the same list updateDays put
			// on the day wheel.
			mCurrentDayName = mDayDatasMap.get(mCurrentMonthName)[newValue];
		}
	}

	/**
	 * 添加改变的监听事件
	 */
	private void setUpListener() {
		// 添加change事件
		mViewYear.addChangingListener(this);
		// 添加change事件
		mViewMonth.addChangingListener(this);
		mViewDay.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			// The label is built from listYear and mCurrentMonthName; the selected day isn't part
			// of it.
			public void onClick(View v) {
				dismiss();
				if (null != mOnConfirmListener) {
					mOnConfirmListener.getContent(EDUENDTIME,
							listYear.get(tempYear) + mCurrentMonthName);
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
	 * 引入布局控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mViewYear = (WheelView) view.findViewById(R.id.id_province);
		mViewMonth = (WheelView) view.findViewById(R.id.id_city);
		mViewDay = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (TextView) view.findViewById(R.id.btn_confirm);

	}

	/**
	 * 根据当前的月，更新日WheelView的信息。
	 */
	private void updateDays() {
		// Changing the year doesn't change mCurrentYearName, which initTimeDatas sets once to the
		// first year in the XML.
		int pCurrent = mViewMonth.getCurrentItem();
		// The month name comes from that first year's month list at the wheel's index, not from
		// the 1月 to 12月 array shown on the wheel.
		mCurrentMonthName = mMonthDatasMap.get(mCurrentYearName)[pCurrent];
		String[] days = mDayDatasMap.get(mCurrentMonthName);

		// A month with no day entry gets a single blank item, so the day wheel is never empty.
		if (days == null) {
			days = new String[] { "" };
		}
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, days));
		mViewDay.setCurrentItem(0);
	}

	/**
	 * 根据当前的年，更新月WheelView的信息
	 */
	private void updateMonths() {
		// The month labels are fixed, so every year offers the same twelve months.
		String[] months = { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月",
				"10月", "11月", "12月" };
		mViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(mContext, months));
		mViewMonth.setCurrentItem(0);
		updateDays();
	}

	/**
	 * 设置年、月、日的数据
	 */
	private void setUpData() {
		initTimeDatas();
		// The year is incremented before it is added, so the list runs from 1961年 to 2060年, 100
		// entries in all.
		int year = 1960;
		for (int i = 0; i < 100; i++) {
			year++;
			listYear.add(year + "年");
		}
		int size = listYear.size();
		// This overwrites the year names that initTimeDatas parsed; only its maps and current
		// names survive.
		mYearDatas = listYear.toArray(new String[size]);
		mViewYear.setViewAdapter(new ArrayWheelAdapter<String>(mContext,mYearDatas));
		// Index 53 is 1961+53, which preselects 2014年.
		mViewYear.setCurrentItem(53);
		// 设置可见条目数量
		mViewYear.setVisibleItems(7);
		mViewMonth.setVisibleItems(7);
		mViewDay.setVisibleItems(7);
		// updateMonths already calls updateDays, so the day wheel is built twice here.
		updateMonths();
		updateDays();
	}

	/**
	 * 解析时间数据
	 */
	protected void initTimeDatas() {
		// Any failure in parsing, including a missing asset, is caught below and only printed,
		// which leaves the maps with whatever was filled before the error.
		AssetManager asset = mContext.getAssets();
		try {
			InputStream input = asset.open("time_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserTimeHandler handler = new XmlParserTimeHandler();
			parser.parse(input, handler);
			// The stream is closed only when parsing succeeds.
			input.close();
			// 获取到解析出来的年份数据
			List<YearModel> yearList = handler.getDataList();
			// The current year and month names start at the first year's first month and first
			// day.
			if (yearList != null && !yearList.isEmpty()) {
				mCurrentYearName = yearList.get(0).getName();
				List<MonthModel> monthList = yearList.get(0).getMonthList();
				if (monthList != null && !monthList.isEmpty()) {
					mCurrentMonthName = monthList.get(0).getName();
					List<DayModel> dayList = monthList.get(0).getDayList();
					mCurrentDayName = dayList.get(0).getName();
				}
			}
			// The maps are keyed by name, so a month name that appears under several years keeps
			// only the last year's days.
			mYearDatas = new String[yearList.size()];
			for (int i = 0; i < yearList.size(); i++) {
				// 遍历年
				mYearDatas[i] = yearList.get(i).getName();
				List<MonthModel> monthList = yearList.get(i).getMonthList();
				String[] cityNames = new String[monthList.size()];
				for (int j = 0; j < monthList.size(); j++) {
					// 遍历月
					cityNames[j] = monthList.get(j).getName();
					List<DayModel> dayList = monthList.get(j).getDayList();
					String[] distrinctNameArray = new String[dayList.size()];
					for (int k = 0; k < dayList.size(); k++) {
						// 遍历日
						DistrictModel districtModel = new DistrictModel(dayList
								.get(k).getName(), dayList.get(k).getDay());
						// The array stores just the day names; the model object only carries each
						// name through.
						distrinctNameArray[k] = districtModel.getName();
					}
					// 月-日的数据，保存到mDayDatasMap中
					mDayDatasMap.put(cityNames[j], distrinctNameArray);

				}
				// 年-月的数据，保存到mMonthDatasMap中
				mMonthDatasMap.put(yearList.get(i).getName(), cityNames);

			}

		} catch (Throwable e) {
			// Errors are printed and not rethrown, so the constructor goes on to setUpData even if
			// parsing failed.
			e.printStackTrace();
		}

	}

}
