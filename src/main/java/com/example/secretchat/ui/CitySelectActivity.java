/*
 * Base activity that loads a province, city and district list from an asset XML file and flattens
 * it into arrays and lookup maps for subclasses. initProvinceDatas parses the file with
 * XmlParserCityHandler and selects the first district of the first city of the first province by
 * default. It then fills mProvinceDatas and the three maps. Until a subclass calls it, the maps
 * are empty and the province array and current province and city names are null.
 */
package com.example.secretchat.ui;

import android.content.res.AssetManager;

import com.example.secretchat.entity.CityModel;
import com.example.secretchat.entity.DistrictModel;
import com.example.secretchat.entity.ProvinceModel;
import com.example.secretchat.service.XmlParserCityHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 带省、市、区选择数据的页面基类，数据来自assets中的province_data.xml
 */
public class CitySelectActivity extends SwipeBackActivity {

	/** 所有省 */
	protected String[] mProvinceDatas;
	/** key - 省 value - 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市 values - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** key - 区 values - 邮编 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/** 当前省的名称 */
	protected String mCurrentProviceName;
	/** 当前市的名称 */
	protected String mCurrentCityName;
	/** 当前区的名称 */
	protected String mCurrentDistrictName = "";
	/** 当前区的邮政编码 */
	protected String mCurrentZipCode = "";

	/**
	 * 解析省市区的XML数据
	 */
	protected void initProvinceDatas() {
		AssetManager asset = getAssets();
		try {
			// The asset is read from the app's assets folder by this exact name.
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserCityHandler handler = new XmlParserCityHandler();
			// parse runs every handler callback over the whole stream before returning, so the
			// handler's list is complete afterwards.
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinceList = handler.getDataList();
			// 初始化默认选中的省、市、区
			if (provinceList != null && !provinceList.isEmpty()) {
				// The first entry at each level becomes the default. If a level is empty, the
				// defaults below it keep their initial values, which are empty strings for
				// district and zip code.
				mCurrentProviceName = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0).getDistrictList();
					if (districtList != null && !districtList.isEmpty()) {
						mCurrentDistrictName = districtList.get(0).getName();
						mCurrentZipCode = districtList.get(0).getZipcode();
					}
				}
			}
			// The array keeps XML order, so mProvinceDatas[i] is the name of the i-th province
			// element.
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];
					for (int k = 0; k < districtList.size(); k++) {
						// 遍历市下面所有区/县的数据
						DistrictModel districtModel = districtList.get(k);
						// 区/县对于的邮编
						mZipcodeDatasMap.put(districtModel.getName(), districtModel.getZipcode());
						distrinctNameArray[k] = districtModel.getName();
					}
					// 市-区/县的数据
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				}
				// 省-市的数据
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			// Any failure, including IO or parse errors, is only printed. Fields filled before the
			// failure stay set, so the maps can be partial.
			e.printStackTrace();
		}
	}
}
