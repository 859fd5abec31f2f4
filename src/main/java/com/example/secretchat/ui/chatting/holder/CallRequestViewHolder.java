/*
 * Holder for a received call-request row. initBaseHolder runs the base avatar and time lookup,
 * then finds the description text and the accept and reject buttons, which the getters expose for
 * the row to bind.
 */
package com.example.secretchat.ui.chatting.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 收到的通话请求行：描述、同意、拒绝
 */
public class CallRequestViewHolder extends BaseHolder {

	private TextView descTv;
	private Button acceptBtn;
	private Button rejectBtn;

	public CallRequestViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		super.initBaseHolder(baseView, isReceive);
		descTv = (TextView) baseView.findViewById(R.id.chatting_desc_tv);
		acceptBtn = (Button) baseView.findViewById(R.id.chatting_accept_btn);
		rejectBtn = (Button) baseView.findViewById(R.id.chatting_reject_btn);
		// Returning this lets a new holder be created, set up and stored in one expression.
		return this;
	}

	public TextView getDescTextView() {
		return descTv;
	}

	public Button getAcceptBtn() {
		return acceptBtn;
	}

	public Button getRejectBtn() {
		return rejectBtn;
	}
}
