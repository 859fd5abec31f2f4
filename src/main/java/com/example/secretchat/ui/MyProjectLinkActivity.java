/*
 * Manages the project links kept in the static PCPublishActivity.mProjectLinks, which other
 * screens share. The same edit activity serves both adding and changing a link: the add row starts
 * it with EDIT_CODE and no extra, and a row tap starts it with RESULT_EDIT_CODE, the tapped link
 * under "projectLink", and the row index saved in mPosition. onActivityResult appends, replaces or
 * removes an entry in the shared list, then rebuilds the adapter by clearing it and adding the
 * whole list again. onCreate fills the adapter from the same list, so links added earlier appear
 * at once.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.ProjectLinkAdapter;
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.ui.publish.PCPublishActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的项目界面
 * 
 */
public class MyProjectLinkActivity extends SwipeBackActivity implements View.OnClickListener {

	private static final String TAG = MyProjectExperienceActivity.class.getSimpleName();
	private LinearLayout myWorkExperience;
	private ExpandableHeightListView mListView;
	private ProjectLinkAdapter mAdapter;
	/**
	 * Last link read back from a child result; it is only used inside onActivityResult.
	 */
	private ProjectLink projectLink;
	/**
	 * Request codes compared against requestCode in onActivityResult.
	 */
	private static final int EDIT_CODE = 10000;
	public static final int RESULT_DELETE_CODE = 1;
	protected static final int RESULT_EDIT_CODE = 2;
	/**
	 * Row index from the last tap; a returned link replaces this slot, so tapping row 1 and saving
	 * calls set(1, link).
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, since window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_project_link_activity);
		initView();
		initAnimation();
		initEvent();
		getTempLink();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_my_work_experience:
			// Started without an extra; RESULT_EDIT_CODE requests pass the existing link, which
			// tells the two uses apart.
			Intent editIntent = new Intent(this, NewMyProjectLinkEditActivity.class);
			startActivityForResult(editIntent, EDIT_CODE);
			break;
		}
	}

	/**
	 * 获取返回数据(返回的数据,不是修改的就是新增的)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code skips the list update but still reaches super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_CODE:
				projectLink = (ProjectLink) data.getSerializableExtra("projectLink");
				// A null extra changes nothing in the list, but the adapter is still rebuilt.
				if (projectLink != null) {
					PCPublishActivity.mProjectLinks.add(projectLink);
					Log.e(TAG, "company ===" + projectLink.getName());
				}
				// Clearing first keeps entries from doubling when the full list is added back.
				if (!mAdapter.isEmpty()) {
					mAdapter.clear();
				}
				mAdapter.addAll(PCPublishActivity.mProjectLinks);
				break;
			case RESULT_EDIT_CODE:
				projectLink = (ProjectLink) data.getSerializableExtra("projectLink");
				if (projectLink != null) {
					// Depends on mPosition still holding the row tapped before this child started.
					PCPublishActivity.mProjectLinks.set(mPosition, projectLink);
					Log.e(TAG, "company ===" + projectLink.getName());
				}
				if (!mAdapter.isEmpty()) {
					mAdapter.clear();
				}
				mAdapter.addAll(PCPublishActivity.mProjectLinks);
				break;
			case RESULT_DELETE_CODE:
				if (data != null) {
					// The deleted index comes from the child; -1 is used when no "position" extra
					// is present.
					int position = data.getIntExtra("position", -1);
					httpDeleteWork(position);
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取获取本地存储的项目链接地址列表
	 */
	private void getTempLink() {
		if (!mAdapter.isEmpty()) {
			mAdapter.clear();
		}
		// Copies the shared links into the adapter when the screen opens.
		mAdapter.addAll(PCPublishActivity.mProjectLinks);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.list_view_zoom_in));
		// Rows animate in one by one, top to bottom, with list_view_zoom_in.
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(lac);
		mListView.startLayoutAnimation();
	}

	private void initEvent() {
		myWorkExperience.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				Intent intent = new Intent(MyProjectLinkActivity.this,
						NewMyProjectLinkEditActivity.class);
				Bundle bundle = new Bundle();
				// Works because the adapter holds the shared list in the same order, so a list
				// position is also a list index.
				bundle.putSerializable("projectLink", PCPublishActivity.mProjectLinks.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULT_EDIT_CODE);
			}
		});
	}

	private void initView() {
		myWorkExperience = (LinearLayout) findViewById(R.id.id_my_work_experience);
		mListView = (ExpandableHeightListView) findViewById(R.id.id_experience_list_lv);
		// Lets the list take its full height instead of scrolling inside its own bounds.
		mListView.setExpanded(true);
		mAdapter = new ProjectLinkAdapter(this, null);
		mListView.setAdapter(mAdapter);
		FontUtils.setTextFont(this, (TextView) findViewById(R.id.work_experience_title_tv),
				(TextView) findViewById(R.id.add_work_experience_tv));
	}

	/**
	 * 删除指定的项目或作品
	 * 
	 * @param position
	 */
	private void httpDeleteWork(int position) {
		// The adapter is cleared before the check, so with no links it simply stays empty.
		if (!mAdapter.isEmpty()) {
			mAdapter.clear();
		}
		if (PCPublishActivity.mProjectLinks != null && PCPublishActivity.mProjectLinks.size() > 0) {
			// Entries after the removed index move up one place; refilling the adapter keeps the
			// rows in line with the list.
			PCPublishActivity.mProjectLinks.remove(position);
			mAdapter.addAll(PCPublishActivity.mProjectLinks);
		}
	}
}
