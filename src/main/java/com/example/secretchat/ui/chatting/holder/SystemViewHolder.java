/*
 * Row holder for system messages: it exposes one text view and has no read-status view, so
 * getReadTv returns null.
 */
package com.example.secretchat.ui.chatting.holder;

import android.widget.TextView;

public class SystemViewHolder extends BaseHolder {

    public TextView mSystemView;

    public SystemViewHolder(int rowType) {
        super(rowType);
    }

    @Override
    public TextView getReadTv() {
        return null;
    }

}
