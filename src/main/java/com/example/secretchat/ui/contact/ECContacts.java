/*
 * A contact entry with an id string, an optional nickname and a list of Phone records. The id is a
 * provider contact id or a phone number, depending on how ContactLogic built the entry.
 */
package com.example.secretchat.ui.contact;

import com.example.secretchat.core.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人：contactid为云通讯账号(手机号)，或通讯录中的联系人id
 */
public class ECContacts {

	private String contactid;
	private String nickname;
	/** 通讯录中的电话号码 */
	private List<Phone> phoneList = new ArrayList<Phone>();

	public ECContacts(String contactid) {
		this.contactid = contactid;
	}

	public ECContacts(String contactid, String nickname) {
		this.contactid = contactid;
		this.nickname = nickname;
	}

	public String getContactid() {
		return contactid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the live list, so changes made by callers affect this contact.
	 */
	public List<Phone> getPhoneList() {
		return phoneList;
	}

	public void addPhone(Phone phone) {
		phoneList.add(phone);
	}
}
