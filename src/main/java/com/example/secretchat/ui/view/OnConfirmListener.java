package com.example.secretchat.ui.view;

public interface OnConfirmListener {
	/**
	 * code names the popup (JOB 1, SALARY 2, ENDTIME 6, PAY 7); str is the chosen text.
	 */
	public void getContent(int code, String str);
}
