/*
 * Wrapper around a read-only list of Job entries, using the same jobs field name as JobList.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广场简历列表
 */
public class Plaza implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Job> jobs;

	public List<Job> getJobs() {
		return jobs;
	}

	@Override
	public String toString() {
		return "Plaza [jobs=" + jobs + "]";
	}

}
