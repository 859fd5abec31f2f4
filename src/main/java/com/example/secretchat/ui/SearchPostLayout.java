/*
 * A LinearLayout subclass that adds no behavior of its own; its constructors and onFinishInflate
 * only delegate to the superclass.
 */
package com.example.secretchat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SearchPostLayout extends LinearLayout {

	public SearchPostLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public SearchPostLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	

}
