/*
 * Holder for an accepted-call-request row. After the base avatar and time lookup, it also finds
 * the description text and the call button in the row view.
 */
package com.example.secretchat.ui.chatting.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 通话请求被同意的行：描述、回拨
 */
public class AcceptCallRequestViewHolder extends BaseHolder {

	private TextView descTv;
	private Button callBtn;

	public AcceptCallRequestViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		// The base lookup runs first, so the base fields are set before the subclass fields.
		super.initBaseHolder(baseView, isReceive);
		descTv = (TextView) baseView.findViewById(R.id.chatting_desc_tv);
		callBtn = (Button) baseView.findViewById(R.id.chatting_call_btn);
		return this;
	}

	public TextView getDescTextView() {
		return descTv;
	}

	public Button getCallBtn() {
		return callBtn;
	}
}
