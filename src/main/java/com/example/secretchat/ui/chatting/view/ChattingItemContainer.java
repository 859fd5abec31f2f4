/*
 * Vertical LinearLayout that inflates the given row layout into itself as its child, so every chat
 * row has the same root type.
 */
package com.example.secretchat.ui.chatting.view;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 聊天行的容器：把行布局加载到自身中
 */
public class ChattingItemContainer extends LinearLayout {

	public ChattingItemContainer(LayoutInflater inflater, int layoutId) {
		super(inflater.getContext());
		setOrientation(VERTICAL);
		inflater.inflate(layoutId, this, true);
	}
}
