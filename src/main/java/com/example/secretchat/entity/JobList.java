/*
 * Wrapper whose jobs list holds the user's published resumes; with only a getter, the list is set
 * through reflection.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我发布的简历列表
 */
public class JobList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Job> jobs;

	public List<Job> getJobs() {
		return jobs;
	}

	@Override
	public String toString() {
		return "JobList [jobs=" + jobs + "]";
	}

}
