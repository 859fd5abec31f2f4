/*
 * Shows work-experience entries read-only in the adapter_work_experience layout, the same layout
 * ProjectExperienceAdapter uses. The rows hold the period and company, then the job and income,
 * then the details under a 工作描述 (work description) prefix. Row views are cached in a ViewHolder
 * kept in the tag.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Experience;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

public class WorkExperienceAdapter extends EasyAdapter<Experience> {
	private Activity mActivity;

	public WorkExperienceAdapter(Activity context, List<Experience> list) {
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
		Experience experience = getItem(position);
		// Start S, end E and company C give "S\r~\rE\r\r | C"; this uses one space around the bar,
		// where the project version uses two.
		holder.mTv1.setText(experience.getStart() + "\r~\r" + experience.getEnd() + "\r\r | " + experience.getCompany());
		holder.mTv2.setText(experience.getJob() + " | " + experience.getIncome());
		holder.mTv3.setText("工作描述: " + experience.getDetails());
		FontUtils.setTextFont(mActivity, holder.mTv1, holder.mTv2, holder.mTv3);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	static class ViewHolder {
		TextView mTv1, mTv2, mTv3;
	}
}
