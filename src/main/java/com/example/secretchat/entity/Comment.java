/*
 * Holds one comment for Gson-based (de)serialization: the commenter, the side being commented on,
 * the text and its time. The two nested objects are mapped from the JSON keys "commiter" and
 * "commit_sider", while content and time are matched by their field names. time stays a string and
 * is never parsed.
 */
package com.example.secretchat.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {
	
	private static final long serialVersionUID = -1031598229983681623L;
	
	@SerializedName("commiter")
	private Commiter commiter;
	/**
	 * The JSON key uses snake case while the Java field is camel case, so this annotation is what
	 * links them.
	 */
	@SerializedName("commit_sider")
	private CommitSider commitSider;
	private String content;
	private String time;

	public Commiter getCommiter() {
		return commiter;
	}

	public void setCommiter(Commiter commiter) {
		this.commiter = commiter;
	}

	public CommitSider getCommitSider() {
		return commitSider;
	}

	public void setCommitSider(CommitSider commitSider) {
		this.commitSider = commitSider;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Relies on the toString of Commiter and CommitSider for the nested parts.
		return "Comment [commiter=" + commiter + ", commitSider="
				+ commitSider + ", content=" + content + ", time=" + time
				+ "]";
	}
	
}
