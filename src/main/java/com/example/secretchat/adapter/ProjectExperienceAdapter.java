/*
 * Shows project entries read-only in the adapter_work_experience layout. The first line holds the
 * period and company, the second the job, and the third the details under a 项目描述 (project
 * description) prefix. Rows are reused through a ViewHolder stored in the view tag.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.ProjectExperience;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

public class ProjectExperienceAdapter extends EasyAdapter<ProjectExperience> {
	private Activity mActivity;

	public ProjectExperienceAdapter(Activity context, List<ProjectExperience> list) {
		super(context, list);
		mActivity = context;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.adapter_work_experience, parent, false);
			holder = new ViewHolder();
			holder.mTv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.mTv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.mTv3 = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProjectExperience projectExperience = getItem(position);
		// For start S, end E and company C the line reads "S\r~\rE\r\r  |  C"; any null field is
		// rendered as the text null.
		holder.mTv1.setText(projectExperience.getStart() + "\r~\r" + projectExperience.getEnd() + "\r\r  |  " + projectExperience.getCompany());
		holder.mTv2.setText(projectExperience.getJob());
		holder.mTv3.setText("项目描述: " + projectExperience.getDetails());
		FontUtils.setTextFont(mActivity, holder.mTv1, holder.mTv2, holder.mTv3);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	/**
	 * Caches the three text views, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView mTv1, mTv2, mTv3;
	}
}
