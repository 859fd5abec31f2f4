/*
 * Builds a province, city and district tree from the SAX events of a nested XML document.
 * startElement creates a fresh model for each opening tag and fills it from the tag's attributes.
 * endElement attaches the finished model to its parent: a district goes into the current city, a
 * city into the current province, and a province into the result list. The three current-model
 * fields carry state between the two callbacks, so they depend on districts sitting inside cities
 * and cities inside provinces.
 */
package com.example.secretchat.service;

import com.example.secretchat.entity.CityModel;
import com.example.secretchat.entity.DistrictModel;
import com.example.secretchat.entity.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 province_data.xml:
 * <province name="..."><city name="..."><district name="..." zipcode="..."/></city></province>
 */
public class XmlParserCityHandler extends DefaultHandler {

	/**
	 * 存储所有的解析对象
	 */
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

	/**
	 * Current element at each level. Each is replaced on its start tag and read when a child's end
	 * tag or its own end tag arrives.
	 */
	ProvinceModel provinceModel = new ProvinceModel();
	CityModel cityModel = new CityModel();
	DistrictModel districtModel = new DistrictModel();

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 当遇到开始标记的时候，调用这个方法
		if (qName.equals("province")) {
			provinceModel = new ProvinceModel();
			provinceModel.setName(attributes.getValue("name"));
			provinceModel.setCityList(new ArrayList<CityModel>());
		} else if (qName.equals("city")) {
			cityModel = new CityModel();
			cityModel.setName(attributes.getValue("name"));
			cityModel.setDistrictList(new ArrayList<DistrictModel>());
		} else if (qName.equals("district")) {
			districtModel = new DistrictModel();
			districtModel.setName(attributes.getValue("name"));
			districtModel.setZipcode(attributes.getValue("zipcode"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// 遇到结束标记的时候，会调用这个方法
		if (qName.equals("district")) {
			// The district's attributes were set at its start tag. The city's list exists because
			// the enclosing city start tag created it.
			cityModel.getDistrictList().add(districtModel);
		} else if (qName.equals("city")) {
			provinceModel.getCityList().add(cityModel);
		} else if (qName.equals("province")) {
			provinceList.add(provinceModel);
		}
	}

}
