/*
 * Mutable record of one education entry with school, major, degree, dates and details. The
 * editable fields have getters and setters, while rid has only a getter and time only a setter.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 教育经历, start/end 格式如 2013-9-1
 */
public class EducationHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String school;
	private String major;
	private String degree;
	/**
	 * start and end are raw text with unpadded month and day, so sorting them as strings does not
	 * give date order: "2013-10-1" sorts before "2013-9-1" because '1' < '9'.
	 */
	private String start;
	private String end;
	private String details;
	/**
	 * time can be written but has no getter; its value shows only in toString.
	 */
	private String time;
	/**
	 * rid has no setter, so a value gets here only through reflection.
	 */
	private String rid;

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRid() {
		return rid;
	}

	@Override
	public String toString() {
		return "EducationHistory [school=" + school
				+ ", major=" + major
				+ ", degree=" + degree
				+ ", start=" + start
				+ ", end=" + end
				+ ", details=" + details
				+ ", time=" + time
				+ ", rid=" + rid + "]";
	}

}
