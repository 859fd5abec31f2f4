/*
 * Builds a year, month and day tree from SAX events. Each opening tag starts a new model with its
 * attributes and an empty child list. Each closing tag appends that model to the current parent,
 * or appends a year to yearList. The current-model fields link the two callbacks, so the XML must
 * nest days in months and months in years.
 */
package com.example.secretchat.service;

import com.example.secretchat.entity.DayModel;
import com.example.secretchat.entity.MonthModel;
import com.example.secretchat.entity.YearModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 time_data.xml:
 * <year name="..."><month name="1月"><day name="1日" day="1"/></month></year>
 */
public class XmlParserTimeHandler extends DefaultHandler {

	/**
	 * 存储所有的解析对象
	 */
	private List<YearModel> yearList = new ArrayList<YearModel>();

	/**
	 * Current year, month and day. Each is replaced on its start tag and consumed at a closing
	 * tag.
	 */
	YearModel yearModel = new YearModel();
	MonthModel monthModel = new MonthModel();
	DayModel dayModel = new DayModel();

	public List<YearModel> getDataList() {
		return yearList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 当遇到开始标记的时候，调用这个方法
		if (qName.equals("year")) {
			yearModel = new YearModel();
			yearModel.setName(attributes.getValue("name"));
			yearModel.setMonthList(new ArrayList<MonthModel>());
		} else if (qName.equals("month")) {
			monthModel = new MonthModel();
			monthModel.setName(attributes.getValue("name"));
			monthModel.setDayList(new ArrayList<DayModel>());
		} else if (qName.equals("day")) {
			dayModel = new DayModel();
			dayModel.setName(attributes.getValue("name"));
			dayModel.setDay(attributes.getValue("day"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// 遇到结束标记的时候，会调用这个方法
		if (qName.equals("day")) {
			monthModel.getDayList().add(dayModel);
		} else if (qName.equals("month")) {
			yearModel.getMonthList().add(monthModel);
		} else if (qName.equals("year")) {
			yearList.add(yearModel);
		}
	}

}
