/*
 * Holds one phone number together with its type, an optional custom label and two contact ids.
 * Every constructor and setPhoneNum pass the number through DemoUtils.filterUnNumber before
 * storing it, so the field only ever holds that filtered form. hashCode and equals both work on
 * the filtered number and the type, so two entries that differ only in label or ids match each
 * other. releaseResources clears the two string fields in place.
 */
package com.example.secretchat.core;

import com.example.secretchat.common.utils.DemoUtils;

/**
 * 电话类
 */
public class Phone {
	/**
	 * The type that the label-taking constructors assign, marking that customLabel carries the
	 * meaning instead of a numeric type.
	 */
	public static final int CUSTOM_TYPE = 0;
	public int type;
	public String customLabel;
	private String phoneNum;
	public long id;
	public long rawContactId;
	
	private static final long serialVersionUID = -1086069361640884784L;

	/**
	 * The argument is filtered before it is stored, so getPhoneNum may return a different string
	 * than the one passed here.
	 */
	public Phone(int type, String phoneNum) {
		String tempPhone = DemoUtils.filterUnNumber(phoneNum);
		this.type = type;
		this.phoneNum = tempPhone;
	}
	
	/**
	 * type is forced to CUSTOM_TYPE, so a custom entry equals any other type-0 entry with the same
	 * filtered number, whatever the labels.
	 */
	public Phone(String phoneNum, String customLabel) {
		String tempPhone = DemoUtils.filterUnNumber(phoneNum);
		this.type = CUSTOM_TYPE;
		this.phoneNum = tempPhone;
		this.customLabel = customLabel;
	}
	
	/**
	 * rawContactId and id are kept for reference only and play no part in equality or hashing.
	 */
	public Phone(long rawContactId, long id, int type, String phoneNum) {
		String tempPhone = DemoUtils.filterUnNumber(phoneNum);
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = type;
		this.phoneNum = tempPhone;
	}
	
	public Phone(long rawContactId, long id, String phoneNum, String customLabel) {
		String tempPhone = DemoUtils.filterUnNumber(phoneNum);
		this.rawContactId = rawContactId;
		this.id = id;
		this.type = CUSTOM_TYPE;
		this.customLabel = customLabel;
		this.phoneNum = tempPhone;
	}
	
	public String getPhoneNum() {
	    return phoneNum;
	}
	
	public void setPhoneNum(String phoneNum) {
	    this.phoneNum = DemoUtils.filterUnNumber(phoneNum);
	}
	
	/**
	 * Afterwards getPhoneNum returns null, and hashCode still works because a null number adds 0
	 * to the hash.
	 */
	public void releaseResources() {
	    phoneNum = null;
	    customLabel = null;
	}

    @Override
    public int hashCode() {
        // Example: with type 2 and a null number, result becomes 31*1+0 = 31, then 31*31+2 = 963.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((phoneNum == null) ? 0 : phoneNum.hashCode());
        result = prime * result + type;
        return result;
    }

    /**
     * The filtered number and the type are compared here, as hashCode mixes both. customLabel and
     * the ids take no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Phone other = (Phone) obj;
        if (phoneNum == null) {
            if (other.phoneNum != null)
                return false;
        } else if (!phoneNum.equals(other.phoneNum))
            return false;
        if (type != other.type)
            return false;
        return true;
    }
    

}
