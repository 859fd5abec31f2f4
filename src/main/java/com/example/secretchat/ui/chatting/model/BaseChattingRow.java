/*
 * Shared binding for chat rows. buildChattingBaseData fills in the time and makes the avatar on
 * received messages broadcast a profile request for the sender. It then hands the rest of the
 * binding to the subclass's buildChattingData.
 */
package com.example.secretchat.ui.chatting.model;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.View;

import com.example.secretchat.ui.chat.IMReceiver;
import com.example.secretchat.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 聊天行基类：绑定头像与时间，再由各行绑定自己的数据
 */
public abstract class BaseChattingRow implements IChattingRow {

	protected int mRowType;

	public BaseChattingRow(int rowType) {
		mRowType = rowType;
	}

	@Override
	public void buildChattingBaseData(final Context context, BaseHolder baseHolder,
			final ECMessage msg, int position) {
		if (baseHolder.getChattingTime() != null) {
			// The time shown is the message time formatted as year-month-day hour:minute.
			baseHolder.getChattingTime().setText(DateFormat.format("yyyy-MM-dd kk:mm", msg.getMsgTime()));
		}
		// The listener is attached again on every bind because holders are reused for other
		// messages, so the msg captured here is always the current one.
		if (baseHolder.isReceive() && baseHolder.getChattingAvatar() != null) {
			// 点击对方头像：查看对方的资料
			baseHolder.getChattingAvatar().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IMReceiver.ACTION_CHAT_PHOTO_CLICKED);
					// The broadcast is limited to this app's package and carries the sender's id
					// taken from getForm.
					intent.setPackage(context.getPackageName());
					intent.putExtra(IMReceiver.EXTRA_MOBILE, msg.getForm());
					context.sendBroadcast(intent);
				}
			});
		}
		buildChattingData(context, baseHolder, msg, position);
	}

	/**
	 * 绑定行数据
	 */
	public abstract void buildChattingData(Context context, BaseHolder baseHolder, ECMessage msg, int position);

	/**
	 * 长按菜单
	 * @return 是否创建了菜单
	 */
	public abstract boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage msg);
}
