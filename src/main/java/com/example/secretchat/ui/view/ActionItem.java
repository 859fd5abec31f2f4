/*
 * A menu entry that pairs an id, which is reported back on click, with its display title; the id
 * defaults to -1, but the constructor always sets it.
 */
package com.example.secretchat.ui.view;

/**
 * QuickAction中的一个操作项
 */
public class ActionItem {
	private int actionId = -1;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
