/*
 * Holder for rejected-call-request rows in either direction; it adds only the description text to
 * the base avatar and time lookup.
 */
package com.example.secretchat.ui.chatting.holder;

import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 通话请求被拒绝的行(收到与发出)：描述
 */
public class RejectCallRequestViewHolder extends BaseHolder {

	private TextView descTv;

	public RejectCallRequestViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		super.initBaseHolder(baseView, isReceive);
		descTv = (TextView) baseView.findViewById(R.id.chatting_desc_tv);
		return this;
	}

	public TextView getDescTextView() {
		return descTv;
	}
}
