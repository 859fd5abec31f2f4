/*
 * Holds one comment made between reviewers: promptness and truth ratings, the comment text, an
 * evaluation, and the publisher who submitted it. All values are stored as received through plain
 * getters and setters, and the ratings stay strings rather than numbers.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 点评人之间的点评的包装model
 * 
 */
public class CommentCVs implements Serializable {

	/**
	 * A fixed ID keeps earlier serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	// 及时度
	private String promptness;
	// 真实度
	private String truth;
	// 点评信息
	private String comment;
	// 评价
	private String i_evaluate;
	// 提交者数据
	private Publisher publisher;

	public String getPromptness() {
		return promptness;
	}

	public void setPromptness(String promptness) {
		this.promptness = promptness;
	}

	public String getTruth() {
		return truth;
	}

	public void setTruth(String truth) {
		this.truth = truth;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getI_evaluate() {
		return i_evaluate;
	}

	public void setI_evaluate(String i_evaluate) {
		this.i_evaluate = i_evaluate;
	}

	public Publisher getPublisher() {
		return publisher;
	}

	public void setPublisher(Publisher publisher) {
		this.publisher = publisher;
	}

}
