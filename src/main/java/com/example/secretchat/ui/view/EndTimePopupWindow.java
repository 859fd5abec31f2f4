/*
 * Builds a popup for choosing an end time from year, month and day wheels. The constructor finds
 * the wheels, registers this class as their change listener, loads month and day names from the
 * time_data.xml asset, then fills the year wheel from a generated label list. A year change
 * rebuilds the month wheel, and a month change rebuilds the day wheel. Confirm dismisses the popup
 * and hands the composed text to the registered OnConfirmListener.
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

/**
 * Picks an end time on three wheels (year, month, day) that reuse the province, city and district
 * view ids. Confirm reports the year label plus the month name (none for "至今") under code
 * ENDTIME; the day is not part of the result.
 */
public class EndTimePopupWindow extends BasePopupWindow implements
		OnWheelChangedListener {
	/**
	 * Set through setmOnConfirmListener; while it is null, confirm only dismisses the popup.
	 */
	OnConfirmListener mOnConfirmListener;
	/**
	 * 对话框上的按钮 - 确定
	 */
	private TextView mBtnConfirm;

	/**
	 * 年
	 */
	private WheelView mViewYear;
	/**
	 * 月
	 */
	private WheelView mViewMonth;
	/**
	 * 日
	 */
	private WheelView mViewDay;
	
	/**
	 * Labels shown on the year wheel, built in setUpData with 100 entries; confirm reads the entry
	 * at tempYear, so indexes here must match wheel positions.
	 */
	private ArrayList<String> listYear = new ArrayList<String>();
	
	/**
	 * Index of the selected year item, written only in onChanged; it starts at 0 and index 55
	 * marks "至今".
	 */
	private int tempYear = 0;
	/**
	 * 所有年份
	 */
	protected String[] mYearDatas; // 年份
	
	/**
	 * key - 年 value - 月
	 */
	protected Map<String, String[]> mMonthDatasMap = new HashMap<String, String[]>();// 年份为键，月份为值
	/**
	 * key - 月 value - 日
	 */
	protected Map<String, String[]> mDayDatasMap = new HashMap<String, String[]>();// 月份为键，天数为值

	/**
	 * 当前年份
	 */
	protected String mCurrentYearName;// 年份
	/**
	 * 当前月份
	 */
	protected String mCurrentMonthName;// 月份
	/**
	 * 当前天数
	 */
	protected String mCurrentDayName = "";// 天数
	/**
	 * Passed to getContent so the receiver can tell which popup sent the text; the other popups
	 * pass 1, 2 and 7.
	 */
	public static final int ENDTIME = 6;

	/**
	 * initView must run first, because setUpListener and setUpData dereference the wheels and
	 * button it looks up.
	 */
	public EndTimePopupWindow(View mRootView, int width, int high) {
		super(mRootView, width, high);
		initView(mRootView);
		setUpListener();
		setUpData();
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The month wheel is rebuilt before the index is stored, and at index 55 it is then
		// replaced by a single blank item.
		if (wheel == mViewYear) {
			updateMonths();
			tempYear = newValue;
			// 第55项为“至今”，不需要月份
			if (tempYear == 55) {
				clearCities();
			}
		} else if (wheel == mViewMonth) {
			updateDays();
		} else if (wheel == mViewDay) {
			// Day names are looked up by month name alone, so newValue must lie within that
			// month's parsed day array.
			mCurrentDayName = mDayDatasMap.get(mCurrentMonthName)[newValue];
		}
	}
	
	/**
	 * 添加监听
	 */
	private void setUpListener() {
		mViewYear.addChangingListener(this);
		mViewMonth.addChangingListener(this);
		mViewDay.addChangingListener(this);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EndTimePopupWindow.this.dismiss();
				if (mOnConfirmListener != null) {
					// The year label and month name are joined with no separator. "至今" (index 55)
					// takes no month.
					mOnConfirmListener.getContent(ENDTIME, 
							listYear.get(tempYear) + (tempYear == 55 ? "" : mCurrentMonthName));
				}
			}
		});
	}

	public void setmOnConfirmListener(OnConfirmListener mListener) {
		mOnConfirmListener = mListener;
	}

	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mViewYear = (WheelView) view.findViewById(R.id.id_province);
		mViewMonth = (WheelView) view.findViewById(R.id.id_city);
		mViewDay = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
	}
	
	/**
	 * 根据当前的月份，更新日WheelView的信息
	 */
	private void updateDays() {
		int pCurrent = mViewMonth.getCurrentItem();
		// Within this class mCurrentYearName is set only by initTimeDatas, so month names always
		// come from the first parsed year's list, whatever year is showing.
		mCurrentMonthName = mMonthDatasMap.get(mCurrentYearName)[pCurrent];
		
		String[] days = mDayDatasMap.get(mCurrentMonthName);

		
		// A month with no parsed day list gets one empty item, so the day wheel still has
		// something to show.
		if (days == null) {
			days = new String[] { "" };
		}
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, days));
		mViewDay.setCurrentItem(0);
	}
	
	/**
	 * 根据年更新月份表
	 */
	private void updateMonths() {
		// These labels are only displayed. updateDays reads the month name at the same index from
		// the parsed data, so both must stay in the same order.
		String[] months = {"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
		
		
		mViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(mContext, months));
		mViewMonth.setCurrentItem(0);
		updateDays();
	}
	
	/**
	 * Swaps in a one-element array whose only entry is null; the day wheel and mCurrentMonthName
	 * are left unchanged, and confirm drops the month at index 55.
	 */
	private void clearCities(){
		String[] months = new  String[1];
		mViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(mContext, months));
		mViewMonth.setCurrentItem(0);
	}

	/*
	 * 数据初始化
	 */
	private void setUpData() {

		// Parsing runs first so the maps are filled before updateMonths and updateDays read them.
		initTimeDatas();
		// i is incremented before each add, so index n below 55 holds (1961 + n)年, and the 56th
		// pass adds "至今" at index 55 instead of a year.
		int i = 1960;
		for (int j = 1; j < 57; j++) {
			i++;
			if (j == 56) {
				listYear.add("至今");
			}else {
				listYear.add(i+"年");
			}
		}
		// Stepping back one makes the next loop resume with the year skipped for "至今": index n
		// from 56 to 99 holds (1960 + n)年.
		i--;
		for (int j = 0; j < 44; j++) {
			i++;
			listYear.add(i+"年");
		}
		int size = listYear.size();
		// This replaces the parsed year names that initTimeDatas stored here, so the wheel shows
		// the generated labels.
		mYearDatas = listYear.toArray(new String[size]);

		mViewYear.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
				mYearDatas));
		// 设置可见条目数量
		mViewYear.setCurrentItem(53);
		mViewYear.setVisibleItems(7);
		mViewMonth.setVisibleItems(7);
		mViewDay.setVisibleItems(7);
		updateMonths();
		updateDays();
	}

	/**
	 * 解析time_data.xml文件
	 */
	protected void initTimeDatas() {
		AssetManager asset = mContext.getAssets();
		try {
			InputStream input = asset.open("time_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser(); // 解析xml
			XmlParserTimeHandler handler = new XmlParserTimeHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<YearModel> yearList = handler.getDataList();
			// The first parsed year, month and day seed the current names; dayList.get(0) throws
			// if that first month has no days, and the catch below absorbs it.
			if (yearList != null && !yearList.isEmpty()) {
				mCurrentYearName = yearList.get(0).getName();
				List<MonthModel> monthList = yearList.get(0).getMonthList();
				if (monthList != null && !monthList.isEmpty()) {
					mCurrentMonthName = monthList.get(0).getName();
					List<DayModel> dayList = monthList.get(0)
							.getDayList();
					mCurrentDayName = dayList.get(0).getName();
				}
			}
			
			// A null yearList throws here and ends parsing through the catch below.
			mYearDatas = new String[yearList.size()];
			for (int i = 0; i < yearList.size(); i++) {
				// 遍历所有年份的名字
				mYearDatas[i] = yearList.get(i).getName();
				List<MonthModel> monthList = yearList.get(i).getMonthList();
				String[] cityNames = new String[monthList.size()];
				for (int j = 0; j < monthList.size(); j++) {

					cityNames[j] = monthList.get(j).getName();
					List<DayModel> dayList = monthList.get(j)
							.getDayList();
					String[] distrinctNameArray = new String[dayList.size()];
					for (int k = 0; k < dayList.size(); k++) {

						// The model is built only to read its name back into the array.
						DistrictModel districtModel = new DistrictModel(dayList
								.get(k).getName(), dayList.get(k).getDay());
						distrinctNameArray[k] = districtModel.getName();
					}
					// Keyed by month name only, so a month name that repeats in a later year
					// replaces the earlier year's day list.
					mDayDatasMap.put(cityNames[j], distrinctNameArray);
				}
				mMonthDatasMap.put(yearList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			// Any exception or error while opening or parsing is printed and swallowed; the maps
			// keep whatever was stored before it, and the popup is still built from them.
			e.printStackTrace();
		}
	}

}
