/*
 * Lets the user edit a company's "about" text, with a live n/140 counter and a cap of 140
 * characters, and saves it to the server. The current text comes in through the "about" intent
 * extra. A successful save returns the trimmed text to the caller with RESULT_OK under the same
 * key and closes the screen. Touching the root layout hides the soft keyboard.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class CompanyIntroduceActivity extends SwipeBackActivity implements
		View.OnTouchListener {
	private LinearLayout wholeView;
	private EditText edit;
	private TextView words;
	/**
	 * Character limit used both by the counter and by the trimming in the text watcher.
	 */
	private final static int MAX_NUM = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before the content view is set, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_industry);
		initView();
	}

	/**
	 * Button handler that starts the save; all validation and the request happen in submit.
	 */
	public void save(View v) {
		submit();
	}

	@Override
	public void back(View v) {
		// The soft keyboard is hidden after the base back handling runs.
		super.back(v);
		Utils.hideSoftInput(v);
	}

	private void initView() {

		wholeView = (LinearLayout) findViewById(R.id.id_ll_company_industy);
		wholeView.setOnTouchListener(this);
		edit = (EditText) findViewById(R.id.company_industry_edittext);
		words = (TextView) findViewById(R.id.company_industry_words);
		Bundle b = getIntent().getExtras();
		String about = b.getString("about");
		// Missing or empty about text leaves the field blank and the counter at 0/140.
		if (about != null && !about.equals("")) {
			edit.setText(about);
			words.setText(about.length() + "/" + MAX_NUM);
		} else {
			words.setText("0/" + MAX_NUM);
		}
		edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Keeps the text passed in before each change, for the length check in
				// afterTextChanged.
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The counter shows the field's current length; for example, 12 characters give
				// 12/140.
				int number = edit.getText().toString().length();
				words.setText(number + "/" + MAX_NUM);
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = edit.getSelectionStart();
				selectionEnd = edit.getSelectionEnd();
				// Over the limit, the character just before the cursor through the selection end
				// is removed, the field is reset to the shortened text and the cursor is put back
				// at its earlier start offset. The warning toast is limited to one per 3000 ms
				// through lastToast.
				if (temp.length() > MAX_NUM) {
					long now = System.currentTimeMillis();
					if (now - lastToast > 3000) {
						Toaster.showShort(getApplicationContext(), "超出字数限制!");
						lastToast = now;
					}
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					edit.setText(s);
					edit.setSelection(tempSelection);
				}
			}
		});
		TextView titleTv= (TextView) findViewById(R.id.company_industry_title_tv);
		TextView keepTv= (TextView) findViewById(R.id.company_industry_keep_tv);
		FontUtils.setTextFont(this,titleTv,keepTv,edit,words);
	}
	/**
	 * Time in ms of the last over-limit toast, read and written by the text watcher.
	 */
	long lastToast = 0;
	private void submit() {
			String about = edit.getText().toString().trim();
			// Only non-empty trimmed text is sent; blank input only shows a toast.
			if (about == null || about.length() == 0) {
				Toaster.showShort(getApplicationContext(), "请输入内容! ");
				return;
			}

			final RequestParams params = new RequestParams();
			User u = Utils.getUser();
			params.put("tel", u.getTel());
			params.put("token", u.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", u.getRole());
			params.put("about", about);

			SecretChatRestClient
					.post("app/info/updateCompanyAbout.php", params,
							new SecretChatBaseJsonHttpResponseHandler<String,String>() {
								@Override
								public void onSuccess(JsonRet<String> ret) {
									// Returns the trimmed field text read again at success time,
									// which matches what was sent unless the field changed while
									// the request ran.
									setResult(RESULT_OK, new Intent().putExtra("about", edit.getText().toString().trim()));
									finish();
								}

								@Override
								public void onFailure(JsonRet<String> ret) {
									// Appending "" turns a null server message into the text
									// "null".
									Toaster.showShort(
											getApplicationContext(),
											ret.getMessage() + "");
								}

								@Override
								public Type getRightType() {
									return new TypeToken<JsonRet<String>>() {
									}.getType();
								}

								@Override
								public Type getErrorType() {
									return new TypeToken<JsonRet<String>>() {
									}.getType();
								}
							});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (id == R.id.id_ll_company_industy) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下时隐藏软键盘
				Utils.hideSoftInput(v);
				break;
			}
		}
		// Returning false leaves the touch unconsumed, so the layout still handles it normally.
		return false;
	}

}
