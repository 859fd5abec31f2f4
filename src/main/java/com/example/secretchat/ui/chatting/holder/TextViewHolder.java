/*
 * Holder for plain text rows in both directions; it adds the content text view to the base avatar
 * and time lookup.
 */
package com.example.secretchat.ui.chatting.holder;

import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 文本消息行
 */
public class TextViewHolder extends BaseHolder {

	private TextView contentTv;

	public TextViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		super.initBaseHolder(baseView, isReceive);
		contentTv = (TextView) baseView.findViewById(R.id.chatting_content_tv);
		return this;
	}

	public TextView getContentTextView() {
		return contentTv;
	}
}
