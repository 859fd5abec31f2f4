/*
 * Loads year, month and day option lists from the time_data.xml asset for subclasses.
 * initTimeDatas parses the file with SAX through XmlParserTimeHandler and makes the first year,
 * month and day the current selection. It then flattens the model tree into a year array and two
 * lookup maps, one from year to month names and one from month name to day names. Subclasses must
 * call initTimeDatas before they read these fields.
 */
package com.example.secretchat.ui;

import android.content.res.AssetManager;

import com.example.secretchat.entity.DayModel;
import com.example.secretchat.entity.MonthModel;
import com.example.secretchat.entity.YearModel;
import com.example.secretchat.service.XmlParserTimeHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 带年、月、日选择数据的页面基类，数据来自assets中的time_data.xml
 */
public class TimeSelectActivity extends SwipeBackActivity {

	/** 所有年份 */
	protected String[] mYearDatas;
	/** key - 年 value - 月 */
	protected Map<String, String[]> mMonthDatasMap = new HashMap<String, String[]>();
	/** key - 月 value - 日 */
	protected Map<String, String[]> mDayDatasMap = new HashMap<String, String[]>();

	/** 当前年的名称 */
	protected String mCurrentYearName;
	/** 当前月的名称 */
	protected String mCurrentMonthName;
	/** 当前日的名称 */
	protected String mCurrentDayName = "";

	/**
	 * 解析时间数据
	 */
	protected void initTimeDatas() {
		AssetManager asset = getAssets();
		// Any exception from opening, parsing or filling the arrays is caught and printed. The
		// fields keep whatever was filled in before the failure.
		try {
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
					List<DayModel> dayList = monthList.get(0).getDayList();
					if (dayList != null && !dayList.isEmpty()) {
						mCurrentDayName = dayList.get(0).getName();
					}
				}
			}
			mYearDatas = new String[yearList.size()];
			for (int i = 0; i < yearList.size(); i++) {
				// 遍历年份
				mYearDatas[i] = yearList.get(i).getName();
				List<MonthModel> monthList = yearList.get(i).getMonthList();
				String[] monthNames = new String[monthList.size()];
				for (int j = 0; j < monthList.size(); j++) {
					// 遍历月份
					monthNames[j] = monthList.get(j).getName();
					List<DayModel> dayList = monthList.get(j).getDayList();
					String[] dayNames = new String[dayList.size()];
					for (int k = 0; k < dayList.size(); k++) {
						// 遍历日
						dayNames[k] = dayList.get(k).getName();
					}
					// 日对于月份
					mDayDatasMap.put(monthNames[j], dayNames);
				}
				// 月对于年份
				mMonthDatasMap.put(yearList.get(i).getName(), monthNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
