/*
 * Lists the project experiences kept in the static PCPublishActivity.mProjectExperiences, which
 * other screens share, and lets the user add, edit or delete them through child activities.
 * onCreate builds the views, sets up a layout animation and the click handlers, then copies the
 * shared list into the adapter. Tapping the add row starts the create screen with EDIT_CODE.
 * Tapping a row records its index in mPosition and starts the modify screen with RESULT_EDIT_CODE.
 * onActivityResult changes the shared list first and then rebuilds the adapter from it, so the
 * adapter only mirrors that list.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.ProjectAdapter;
import com.example.secretchat.entity.ProjectExperience;
import com.example.secretchat.ui.publish.PCPublishActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.umeng.analytics.MobclickAgent;

/**
 * 现在做的项目经历界面
 * 
 */
public class MyProjectExperienceActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Row that acts as the add button; its click goes through onClick.
	 */
	private LinearLayout myWorkExperience;
	private ExpandableHeightListView mListView;
	private ProjectAdapter mAdapter;
	/**
	 * Last entity read back from a child result; it is only used inside onActivityResult.
	 */
	private ProjectExperience projectExperience;
	/**
	 * These request codes are matched against requestCode in onActivityResult, not against
	 * resultCode, even where the names say RESULT.
	 */
	private static final int EDIT_CODE = 10000;
	public static final int RESULT_DELETE_CODE = 1;
	protected static final int RESULT_EDIT_CODE = 2;
	/**
	 * Index of the row last tapped, so the entity returned later replaces the same slot; tapping
	 * row 2 and saving calls set(2, entity).
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_project_experience_activity);
		initView();
		initAnimation();
		initEvent();
		getTempProject();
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
			Intent editIntent = new Intent(this, NewMyProjectExperienceEditActivity.class);
			startActivityForResult(editIntent, EDIT_CODE);
			break;
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		myWorkExperience.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				Intent intent = new Intent(MyProjectExperienceActivity.this,
						NewModifyProjectExperienceActivity.class);
				Bundle bundle = new Bundle();
				// Adapter positions line up with the shared list because the adapter is filled
				// from that list in the same order.
				bundle.putSerializable("projectExperience", PCPublishActivity.mProjectExperiences.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULT_EDIT_CODE);
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		myWorkExperience = (LinearLayout) findViewById(R.id.id_my_work_experience);
		mListView = (ExpandableHeightListView) findViewById(R.id.id_experience_list_lv);
		mListView.setExpanded(true);
		mAdapter = new ProjectAdapter(this, null);
		mListView.setAdapter(mAdapter);
		FontUtils.setTextFont(this, (TextView) findViewById(R.id.work_experience_title_tv),
				(TextView) findViewById(R.id.add_work_experience_tv));
	}

	/**
	 * 获取返回数据(返回的数据,不是修改的就是新增的)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled child leaves the list and the adapter
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_CODE:
				projectExperience = (ProjectExperience) data.getSerializableExtra("projectExperience");
				// A result without the extra adds nothing, but the adapter is still rebuilt from
				// the list.
				if (projectExperience != null) {
					PCPublishActivity.mProjectExperiences.add(projectExperience);
				}
				// Clearing before addAll replaces the contents; without it every entry would
				// appear twice.
				if (!mAdapter.isEmpty()) {
					mAdapter.clear();
				}
				mAdapter.addAll(PCPublishActivity.mProjectExperiences);
				break;
			case RESULT_EDIT_CODE:
				projectExperience = (ProjectExperience) data.getSerializableExtra("projectExperience");
				if (projectExperience != null) {
					PCPublishActivity.mProjectExperiences.set(mPosition, projectExperience);
				}
				if (!mAdapter.isEmpty()) {
					mAdapter.clear();
				}
				mAdapter.addAll(PCPublishActivity.mProjectExperiences);
				break;
			case RESULT_DELETE_CODE:
				if (data != null) {
					// The child supplies the index to delete; -1 is the fallback when the
					// "position" extra is absent.
					int position = data.getIntExtra("position", -1);
					httpDeleteProject(position);
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取缓存的项目经历
	 */
	private void getTempProject() {
		if (!mAdapter.isEmpty()) {
			mAdapter.clear();
		}
		// Loads entries kept from an earlier visit so they show as soon as the screen opens.
		mAdapter.addAll(PCPublishActivity.mProjectExperiences);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.list_view_zoom_in));
		// ORDER_NORMAL animates the rows one after another, top to bottom, using
		// list_view_zoom_in.
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(lac);
		mListView.startLayoutAnimation();
	}

	/**
	 * 删除指定的项目经历
	 * 
	 * @param position
	 */
	private void httpDeleteProject(int position) {
		// The adapter is cleared before the size check, so when the shared list is empty the
		// adapter stays empty too.
		if (!mAdapter.isEmpty()) {
			mAdapter.clear();
		}
		if (PCPublishActivity.mProjectExperiences != null && PCPublishActivity.mProjectExperiences.size() > 0) {
			// Removing by index shifts the later entries down one place; the adapter is then
			// refilled to match.
			PCPublishActivity.mProjectExperiences.remove(position);
			mAdapter.addAll(PCPublishActivity.mProjectExperiences);
		}
	}
}
