/*
 * Mutable record of one work entry: company, job, dates, details and income, all strings. Job
 * keeps an ArrayList of these as work history, and Publisher carries a List of them with its
 * publish fields.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 工作经历
 */
public class Experience implements Serializable {

	private static final long serialVersionUID = 1L;

	private String company;
	private String job;
	private String start;
	private String end;
	private String details;
	/**
	 * income is free text, not a number, so any arithmetic has to parse it first and fails on
	 * non-numeric text.
	 */
	private String income;
	/**
	 * time has a setter but no getter; its value appears only in toString.
	 */
	private String time;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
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

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "Experience [company=" + company
				+ ", job=" + job
				+ ", start=" + start
				+ ", end=" + end
				+ ", details=" + details
				+ ", income=" + income
				+ ", time=" + time + "]";
	}

}
