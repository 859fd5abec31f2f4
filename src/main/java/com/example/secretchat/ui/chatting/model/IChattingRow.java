/*
 * Contract for one chat row type: it reports its view-type number, builds or reuses the row's
 * view, and binds a message to that view's holder.
 */
package com.example.secretchat.ui.chatting.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.example.secretchat.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

public interface IChattingRow {
	
	public int getChatViewType();
	
	public View buildChatView(LayoutInflater inflater, View view);
	
	public void buildChattingBaseData(final Context context, BaseHolder baseHolder,
			final ECMessage msg, int position);
}
