/*
 * Keeps a list of education entries in memory, held in the static
 * PCPublishActivity.mEducationHistories that this screen shares with that class. On create it
 * makes sure the list exists and copies it into the adapter. The header row opens
 * NewMyEducationHistoryEditActivity to add an entry. A list item opens
 * NewModifyEducationHistoryActivity with that entry and first records its index in mPosition.
 * onActivityResult handles only RESULT_OK: it appends, replaces at mPosition, or removes at a
 * returned index, and then copies the list into the adapter again. MobclickAgent is told of every
 * pause and resume.
 */
package com.example.secretchat.ui;

import android.app.Activity;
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
import com.example.secretchat.adapter.EducationHistoryAdapter;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.ui.publish.PCPublishActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyEducationHistoryActivity extends
		SwipeBackActivity implements View.OnClickListener {
	private static final String TAG = MyEducationHistoryActivity.class
			.getSimpleName();
	private LinearLayout mEducationHistoryLl;
	private EducationHistoryAdapter mAdapter;
	private ExpandableHeightListView mListView;
	/**
	 * Request codes: EDIT_CODE for adding, RESULT_EDIT_CODE for modifying, RESULT_DELETE_CODE for
	 * removing; onActivityResult switches on these.
	 */
	private final static int EDIT_CODE = 10000;
	/**
	 * Index of the last tapped row. It is set before the modify screen opens and read when that
	 * screen's result comes back, so the list order must not change in between.
	 */
	private int mPosition;
	public static final int RESULT_DELETE_CODE = 0;
	protected static final int RESULT_EDIT_CODE = 1;
	private EducationHistory educationHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_education_history_activity);
		initView();
		initAnimation();
		initEvent();
		getTempEduHistory();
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

	private void getTempEduHistory() {
		// Creates the shared list on first use so the later add, set and remove calls always have
		// a list to work on.
		if (PCPublishActivity.mEducationHistories == null) {
			PCPublishActivity.mEducationHistories = new ArrayList<EducationHistory>();
		}
		// Clear and then refill, so the adapter mirrors the shared list instead of growing with
		// each sync.
		if (!mAdapter.isEmpty()) {
			mAdapter.clear();
		}
		mAdapter.addAll(PCPublishActivity.mEducationHistories);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_my_education_history:
			Intent editIntent = new Intent(MyEducationHistoryActivity.this,
					NewMyEducationHistoryEditActivity.class);
			startActivityForResult(editIntent, EDIT_CODE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results leave the list untouched.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case EDIT_CODE:
				educationHistory = (EducationHistory) data.getSerializableExtra("educationHistory");
				if (educationHistory != null) {
					// Appends at the end; with two entries, the new one lands at index 2.
					PCPublishActivity.mEducationHistories.add(educationHistory);
				}
				Log.e(TAG, "company ===" + educationHistory.getSchool());
				if (!mAdapter.isEmpty()) {
					mAdapter.clear();
				}
				mAdapter.addAll(PCPublishActivity.mEducationHistories);
				break;
			case RESULT_EDIT_CODE:
				educationHistory = (EducationHistory) data.getSerializableExtra("educationHistory");
				if (educationHistory != null) {
					// Replaces in place; if row 1 was tapped, index 1 gets the returned entry and
					// the list size stays the same.
					PCPublishActivity.mEducationHistories.set(mPosition, educationHistory);
				}
				Log.e(TAG, "company ===" + educationHistory.getSchool());
				if (!mAdapter.isEmpty()) {
					mAdapter.clear();
				}
				mAdapter.addAll(PCPublishActivity.mEducationHistories);
				break;
			case RESULT_DELETE_CODE:
				if (data != null) {
					// Defaults to -1 when the extra is missing.
					int position = data.getIntExtra("position", -1);
					httpDelete(position);
				}

				break;
			default:
				break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initAnimation() {
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.list_view_zoom_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mListView.setLayoutAnimation(lac);
		mListView.startLayoutAnimation();
	}

	private void initEvent() {
		mEducationHistoryLl.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the shared list directly, relying on the adapter having
				// been filled from that list.
				mPosition = position;

				Intent editIntent = new Intent(MyEducationHistoryActivity.this,
						NewModifyEducationHistoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("educationHistory", PCPublishActivity.mEducationHistories.get(position));
				editIntent.putExtras(bundle);
				startActivityForResult(editIntent, RESULT_EDIT_CODE);
			}

		});
	}

	private void initView() {
		mEducationHistoryLl = (LinearLayout) findViewById(R.id.id_my_education_history);
		mListView = (ExpandableHeightListView) findViewById(R.id.id_education_history_lv);
		mListView.setExpanded(true);

		mAdapter = new EducationHistoryAdapter(MyEducationHistoryActivity.this,
				null);
		mListView.setAdapter(mAdapter);
		// Applies the custom font to the title and to the add-entry label.
		FontUtils.setTextFont(this,
				(TextView) findViewById(R.id.education_history_title_tv),
				(TextView) findViewById(R.id.add_education_history_tv));
	}

	// Removes the entry from the shared in-memory list only; nothing is sent to the server.
	private void httpDelete(int position) {
		// The adapter is emptied first, so when the shared list is null or empty it stays empty.
		if (!mAdapter.isEmpty()) {
			mAdapter.clear();
		}
		if (PCPublishActivity.mEducationHistories != null && PCPublishActivity.mEducationHistories.size() > 0) {
			// position must be a valid index of the shared list, since remove(int) throws for any
			// index outside it.
			PCPublishActivity.mEducationHistories.remove(position);
			mAdapter.addAll(PCPublishActivity.mEducationHistories);
		}

	}

}
