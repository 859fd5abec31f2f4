/*
 * View holder base shared by every chat row. It keeps the row type and message direction, and
 * caches the avatar and time views that initBaseHolder finds in the row view. Subclasses extend
 * initBaseHolder to find their own views.
 */
package com.example.secretchat.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 聊天行的ViewHolder基类：行类型、头像、时间
 */
public class BaseHolder {

	/** 行类型(ChattingRowType.ordinal()) */
	protected int type;
	protected View baseView;
	/** 是否为收到的消息 */
	protected boolean isReceive;
	protected ImageView chattingAvatar;
	protected TextView chattingTime;

	public BaseHolder(int type) {
		this.type = type;
	}

	/**
	 * 查找行中的公共控件
	 * @param baseView 行视图
	 * @param isReceive 是否为收到的消息
	 * @return this
	 */
	public BaseHolder initBaseHolder(View baseView, boolean isReceive) {
		this.baseView = baseView;
		this.isReceive = isReceive;
		// findViewById returns null when the layout lacks the view, and BaseChattingRow checks for
		// null before binding the avatar and time.
		chattingAvatar = (ImageView) baseView.findViewById(R.id.chatting_avatar_iv);
		chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
		return this;
	}

	public int getType() {
		return type;
	}

	public boolean isReceive() {
		return isReceive;
	}

	public ImageView getChattingAvatar() {
		return chattingAvatar;
	}

	public TextView getChattingTime() {
		return chattingTime;
	}

	/**
	 * 已读状态，聊天行不显示已读状态
	 */
	public TextView getReadTv() {
		return null;
	}
}
