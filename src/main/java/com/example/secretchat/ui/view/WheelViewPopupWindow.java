/*
 * Shows a popup with three cascading wheels for province, city and district and, on confirm,
 * reports the city name followed by the district name under code CITY. initCityDatas starts from a
 * single "不限" entry at each level built by initFirst, appends the provinces parsed from the
 * province_data.xml asset, and flattens them into a name array and lookup maps. Turning the
 * province wheel reloads the cities and then the districts; turning the city wheel reloads only
 * the districts. The selected names live in fields that the cascade updates and the confirm
 * handler reads.
 */
package com.example.secretchat.ui.view;

import android.content.res.AssetManager;
import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.entity.CityModel;
import com.example.secretchat.entity.DistrictModel;
import com.example.secretchat.entity.ProvinceModel;
import com.example.secretchat.service.XmlParserCityHandler;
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
 * 校园地址
 */
public class WheelViewPopupWindow extends BasePopupWindow implements OnWheelChangedListener{
	/*
	 * 城市
	 */
	public static final int CITY = 0;

	WheelView mView_1;

	WheelView mView_2;
	WheelView mView_3;

	/**
	 * Hold the selected province, city and district names; mCurrentName_4 holds the selected
	 * district's zipcode.
	 */
	protected String mCurrentName_1;
	protected String mCurrentName_2;
	protected String mCurrentName_3;
	protected String mCurrentName_4;
	/**
	 * Province name to city names, city name to district names, and district name to zipcode. Each
	 * map is keyed by name only, so a repeated name keeps the value from the last occurrence
	 * parsed.
	 */
	protected Map<String, String[]> mDatas_1_2 = new HashMap<String, String[]>();
	protected Map<String, String[]> mDatas_2_3 = new HashMap<String, String[]>();
	protected Map<String, String> mDatas_3_4 = new HashMap<String, String>();

	/**
	 * Province names for the first wheel, with index 0 being the "不限" entry from initFirst.
	 */
	protected String[] mDatas;

	OnConfirmListener mOnConfirmListener;

	public WheelViewPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initView(contentView);
		setUpListener();
		setUpData();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mView_1) {
			updateCities();
		} else if (wheel == mView_2) {
			updateAreas();
		} else if (wheel == mView_3) {
			// The district name is looked up under the current city, and its zipcode is then
			// looked up by that name.
			mCurrentName_3 = mDatas_2_3.get(mCurrentName_2)[newValue];
			mCurrentName_4 = mDatas_3_4.get(mCurrentName_3);
		}
	}


	private void setUpListener() {
		mView_1.addChangingListener(this);
		mView_2.addChangingListener(this);
		mView_3.addChangingListener(this);
	}

	private void initView(View view) {
		setAnimationStyle(R.style.PopupAnimation);
		mView_1 = (WheelView) view.findViewById(R.id.id_province);
		mView_2 = (WheelView) view.findViewById(R.id.id_city);
		mView_3 = (WheelView) view.findViewById(R.id.id_district);
		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (mOnConfirmListener != null) {
							// For the default first entries, the text is "不限不限"; the province name
							// is not included.
							mOnConfirmListener.getContent(CITY, mCurrentName_2 + mCurrentName_3);
						}
					}
				});
	}

	public void setmOnConfirmListener(OnConfirmListener mListener) {
		this.mOnConfirmListener = mListener;
	}
    private void setUpData() {
		initCityDatas();
		// If initCityDatas failed before assigning mDatas, this adapter receives null.
		mView_1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDatas));
		mView_1.setVisibleItems(7);
		mView_2.setVisibleItems(7);
		mView_3.setVisibleItems(7);
		// updateCities already ends with updateAreas, so the following call rebuilds the same
		// district wheel again.
		updateCities();
		updateAreas();
	}

    private void updateCities() {
		int pCurrent = mView_1.getCurrentItem();
		mCurrentName_1 = mDatas[pCurrent];
		String[] cities = mDatas_1_2.get(mCurrentName_1);
		// A province without a city list gets a single blank city so the second wheel is never
		// empty.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mView_2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
		mView_2.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		int pCurrent = mView_2.getCurrentItem();
		// Assumes mCurrentName_1 has an entry in mDatas_1_2; the blank fallback in updateCities is
		// not stored in the map, so a missing entry throws here.
		mCurrentName_2 = mDatas_1_2.get(mCurrentName_1)[pCurrent];
		String[] areas = mDatas_2_3.get(mCurrentName_2);
		if (areas == null) {
			areas = new String[] { "" };
		}
		mView_3.setViewAdapter(new ArrayWheelAdapter<String>(mContext, areas));
		mView_3.setCurrentItem(0);
		// Only the name is refreshed here; mCurrentName_4 changes only on a district-wheel change.
		mCurrentName_3 = areas[0];
	}


	protected void initCityDatas() {
		// Seeds the list with the "不限" province, so parsed provinces start at index 1.
		List<ProvinceModel> provinceList = initFirst();
		AssetManager asset = mContext.getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserCityHandler handler = new XmlParserCityHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			provinceList.addAll(handler.getDataList());
			// 初始化默认选中的省、市、区
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentName_1 = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentName_2 = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0)
							.getDistrictList();
					if (districtList != null && !districtList.isEmpty()) {
						mCurrentName_3 = districtList.get(0).getName();
						mCurrentName_4 = districtList.get(0).getZipcode();
					}
				}
			}
			mDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历省份
				mDatas[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 遍历市区
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j)
							.getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList
							.size()];
					for (int k = 0; k < districtList.size(); k++) {
						// 遍历区县
						DistrictModel districtModel = new DistrictModel(districtList
								.get(k).getName(), districtList.get(k).getZipcode());
						// Zipcodes are keyed by district name alone, so a district name shared by
						// two cities maps to the zipcode read last.
						mDatas_3_4.put(districtList.get(k).getName(),
								districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// 区/县对于城市的代码
					mDatas_2_3.put(cityNames[j], distrinctNameArray);
				}
				// 市对于省份的代码
				mDatas_1_2.put(provinceList.get(i).getName(), cityNames);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds one province, containing one city, containing one district, each named "不限", with the
	 * district's zipcode set to "-100".
	 */
	private List<ProvinceModel> initFirst() {
		List<DistrictModel> districtList = new ArrayList<DistrictModel>();
		DistrictModel dist = new DistrictModel();
		dist.setName("不限");
		dist.setZipcode("-100");
		districtList.add(dist);
		List<CityModel> cityList = new ArrayList<CityModel>();
		CityModel mcity = new CityModel();
		mcity.setDistrictList(districtList);
		mcity.setName("不限");
		cityList.add(mcity);
		List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
		ProvinceModel province = new ProvinceModel();
		province.setCityList(cityList);
		province.setName("不限");
		provinceList.add(province);
		return provinceList;
	}

}
