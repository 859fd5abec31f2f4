/*
 * Shows a popup with year, month and day wheels, and when confirm is pressed reports a
 * year-plus-month string to an OnConfirmListener under code STARTTIME. The constructor first finds
 * the wheels, then registers this object as their change listener, then loads data. Month and day
 * name tables are parsed from the time_data.xml asset into two maps, while the year wheel gets a
 * generated list of labels. Turning the year wheel resets the month wheel, which rebuilds the day
 * wheel. The chosen year index and the current month name are kept in fields that the confirm
 * handler reads.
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
 *起始时间 popwindow
 */
public class StartTimePoppupWindow extends BasePopupWindow implements OnWheelChangedListener {

	/**
	 * Code passed to OnConfirmListener.getContent so the receiver can tell which popup answered;
	 * UpTimePopupWindow.UPTIME has the same value 5.
	 */
	public static final int STARTTIME = 5;

	private WheelView mViewYear;

	private WheelView mViewMonth;

	private WheelView mViewDay;
    
	private TextView mBtnConfirm;
    /**
     * Generated year labels shown on the year wheel; tempYear indexes into this list when
     * confirming.
     */
    private  ArrayList<String> listYear = new ArrayList<String>();
	protected String mCurrentYearName;
	protected String mCurrentMonthName;
	protected String mCurrentDayName = "";
	protected String[] mYearDatas;
	/**
	 * Year-wheel index taken from the latest year-wheel change event, 0 until one arrives; used as
	 * the index into listYear on confirm.
	 */
	private int tempYear = 0;

	/**
	 * Filled by initTimeDatas. Days are keyed by month name alone, so a month name repeated under
	 * several years keeps only the day list of the last year parsed.
	 */
	protected Map<String, String[]> mMonthDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDayDatasMap = new HashMap<String, String[]>();


	OnConfirmListener mOnConfirmListener;


	/**
	 * The wheels must be found before listeners are attached and data is loaded, since both
	 * setUpListener and setUpData dereference them.
	 */
	public StartTimePoppupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initView(contentView);
		setUpListener();
		setUpData();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A day change looks up the name under mCurrentMonthName, so that month must already have
		// an entry in mDayDatasMap or the lookup throws.
		if (wheel == mViewYear) {
			updateMonths();
			tempYear = newValue;
		} else if (wheel == mViewMonth) {
			updateDays();
		} else if (wheel == mViewDay) {
			mCurrentDayName = mDayDatasMap.get(mCurrentMonthName)[newValue];
		}
	}

	private void setUpListener() {
		mViewYear.addChangingListener(this);
		mViewMonth.addChangingListener(this);
		mViewDay.addChangingListener(this);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnConfirmListener != null) {
					// The year label and the month name are joined with no separator. With
					// tempYear 0 the prefix is "1961年", followed directly by whatever month name
					// updateDays last stored.
					mOnConfirmListener.getContent(STARTTIME, listYear.get(tempYear)+""+mCurrentMonthName);
				}
			}
		});
	}

	public void setmOnConfirmListener(OnConfirmListener mListener) {
		this.mOnConfirmListener = mListener;
	}
	

	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mViewYear = (WheelView) view.findViewById(R.id.id_province);
		mViewMonth = (WheelView) view.findViewById(R.id.id_city);
		mViewDay = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
	}

	private void updateDays() {
		int pCurrent = mViewMonth.getCurrentItem();
		// The month name comes from the XML month array stored under mCurrentYearName, not from
		// the fixed labels on the month wheel. Only initTimeDatas sets mCurrentYearName, to the
		// first parsed year, and the wheel index must fall within that array.
		mCurrentMonthName = mMonthDatasMap.get(mCurrentYearName)[pCurrent];
		String[] days = mDayDatasMap.get(mCurrentMonthName);

		// A month with no day list gets a single blank entry, so the day wheel still has one item.
		if (days == null) {
			days = new String[] { "" };
		}
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, days));
		mViewDay.setCurrentItem(0);
	}

	private void updateMonths() {
		
		 // The month wheel shows these twelve fixed labels whatever year is chosen. Resetting to
		 // item 0 and then calling updateDays keeps the day wheel in step.
		 String[] months = new String[] {"1月", "2月", "3月",
                 "4月", "5月", "6月", "7月",
                 "8月", "9月", "10月", "11月",
                 "12月"};
		
		
		mViewMonth
				.setViewAdapter(new ArrayWheelAdapter<String>(mContext, months));
		mViewMonth.setCurrentItem(0);
		updateDays();
	}

	private void setUpData() {
		initTimeDatas();
		// The loop runs for i = 1 to 99, adding 99 labels from 1961年 up to 2059年. This replaces
		// the year names that initTimeDatas stored in mYearDatas.
		int year = 1960;
		for(int i = 1; i < 100; i++) {
			year += 1;
			listYear.add(year + "年");
		}
		 int size = listYear.size();
		mYearDatas = listYear.toArray(new String[size]);
		mViewYear.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mYearDatas));
		mViewYear.setVisibleItems(7);
		mViewMonth.setVisibleItems(7);
		mViewDay.setVisibleItems(7);
		// Index 52 selects the 53rd label in listYear.
		mViewYear.setCurrentItem(52);
		// updateMonths already ends with updateDays, so the following call rebuilds the same day
		// wheel a second time.
		updateMonths();
		updateDays();
	}

	/**
	 * 解析时间数据
	 */
	protected void initTimeDatas() {
		AssetManager asset = mContext.getAssets();
		try {
			// Any exception, from opening or parsing the asset through to building the maps, is
			// caught below and only printed, leaving the names and maps unset or partly filled.
			InputStream input = asset.open("time_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserTimeHandler handler = new XmlParserTimeHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<YearModel> yearList = handler.getDataList();
			// 初始化默认选中的年、月、日
			if (yearList != null && !yearList.isEmpty()) {
				mCurrentYearName = yearList.get(0).getName();
				List<MonthModel> monthList = yearList.get(0).getMonthList();
				if (monthList != null && !monthList.isEmpty()) {
					mCurrentMonthName = monthList.get(0).getName();
					List<DayModel> dayList = monthList.get(0)
							.getDayList();
					// The first month's day list is read at index 0 without an emptiness check; an
					// empty list throws before either map is filled.
					mCurrentDayName = dayList.get(0).getName();
				}
			}
			// This line is reached even when yearList is null; the resulting NullPointerException
			// is swallowed by the catch.
			mYearDatas = new String[yearList.size()];
			for (int i = 0; i < yearList.size(); i++) {
				// 遍历年份
				mYearDatas[i] = yearList.get(i).getName();
				List<MonthModel> monthList = yearList.get(i).getMonthList();
				String[] cityNames = new String[monthList.size()];
				for (int j = 0; j < monthList.size(); j++) {
					// 遍历月份
					cityNames[j] = monthList.get(j).getName();
					List<DayModel> dayList = monthList.get(j)
							.getDayList();
					String[] distrinctNameArray = new String[dayList.size()];
					for (int k = 0; k < dayList.size(); k++) {
						// 遍历日
						DistrictModel districtModel = new DistrictModel(dayList
								.get(k).getName(), dayList.get(k).getDay());
						// Only the day name is kept; the DistrictModel built from the name and day
						// serves just to read that name back.
						distrinctNameArray[k] = districtModel.getName();
					}
					// 日对于月份的代码
					mDayDatasMap.put(cityNames[j], distrinctNameArray);
				}
				// 月对于年份的代码
				mMonthDatasMap.put(yearList.get(i).getName(), cityNames);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
