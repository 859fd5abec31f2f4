/*
 * Same shape as JobList, but the list sits under rows, so it fits data whose array is named rows
 * rather than jobs.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我发布的简历列表(rows)
 */
public class JobList1 implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Job> rows;

	public List<Job> getRows() {
		return rows;
	}

	@Override
	public String toString() {
		return "JobList1 [rows=" + rows + "]";
	}

}
