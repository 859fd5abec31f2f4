/*
 * Edits a project link made of a name and a URL-like text, optionally prefilled from a ProjectLink
 * passed in under the "projectLink" extra. Both fields are edited through a prefilled dialog that
 * writes back only on confirm. On save, both must be non-empty; a new ProjectLink is then returned
 * with RESULT_OK under the same key, and the activity finishes.
 */
package com.example.secretchat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

/**
 * @see 项目连接
 */
public class NewMyProjectLinkEditActivity extends TimeSelectActivity
		implements View.OnClickListener {
	private TextView mKeepTv;
	private LinearLayout mFirmLl;
	private LinearLayout mSkillLl;
	private TextView mFirmTv;
	private TextView mSkillTv;

	/**
	 * Holds only the incoming value used to prefill the form; saving builds a separate object.
	 */
	private ProjectLink projectLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_project_link_edit_activity);
		// The extra is read before initView so the prefill there can use it; if the extra is
		// missing, the field stays null and the form starts empty.
		if(getIntent() != null){
			projectLink = (ProjectLink) getIntent().getSerializableExtra("projectLink");
		}
		initView();
		initEvent();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void back(View v) {
		finish();
	}

	private void initEvent() {
		mFirmLl.setOnClickListener(this);
		mSkillLl.setOnClickListener(this);
		mKeepTv.setOnClickListener(this);
	}

	private void initView() {
		mKeepTv = (TextView) findViewById(R.id.work_experience_keep_tv);
		mFirmLl = (LinearLayout) findViewById(R.id.ll_firm);
		mSkillLl = (LinearLayout) findViewById(R.id.ll_skill);
		mFirmTv = (TextView) findViewById(R.id.tv_firm);
		mSkillTv = (TextView) findViewById(R.id.tv_skill);
		// Prefill happens only when an incoming link was passed; otherwise the layout's own text
		// is kept.
		if(projectLink != null){
			mFirmTv.setText(projectLink.getName());
			mSkillTv.setText(projectLink.getLink());
		}

		// Applies the app font to the edit fields, the save text and the layout's label views.
		FontUtils.setTextFont(this, mFirmTv,
				mSkillTv, mKeepTv,
				(TextView) findViewById(R.id.work_experience_edit_tv),
				(TextView) findViewById(R.id.show_tv_start_time),
				(TextView) findViewById(R.id.show_tv_end_time),
				(TextView) findViewById(R.id.show_tv_firm),
				(TextView) findViewById(R.id.show_tv_skill),
				(TextView) findViewById(R.id.show_tv_skill_description));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_experience_keep_tv:
			httpSaveUndergo();
			break;
		case R.id.ll_firm:
			showEditTextDialog("项目名称", mFirmTv);
			break;
		case R.id.ll_skill:
			showEditTextDialog("项目链接", mSkillTv);
			break;
		}
	}

	/**
	 * Despite its name this makes no request; it checks both fields and returns the result to the
	 * caller.
	 */
	private void httpSaveUndergo() {
		String name = mFirmTv.getText().toString().trim();
		String link = mSkillTv.getText().toString().trim();
		// Either field being empty after trimming shows a toast and keeps the activity open.
		if ("".equals(name) || "".equals(link)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}

		Intent intent = new Intent();
		// A fresh object is created, so the incoming projectLink is never modified; the caller
		// gets a new instance.
		ProjectLink projectLink = new ProjectLink();
		projectLink.setName(name);
		projectLink.setLink(link);
		Bundle bundle = new Bundle();
		// The result key matches the one read in onCreate, so the caller can use one key both
		// ways.
		bundle.putSerializable("projectLink",projectLink);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Prefills the dialog with the view's trimmed text; only the confirm button writes the trimmed
	 * input back, so cancelling keeps the old value.
	 */
	private void showEditTextDialog(String title,TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().
				toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}
}
