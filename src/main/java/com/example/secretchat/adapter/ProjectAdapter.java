/*
 * Lists project entries in experience_item rows, each with a text summary and a close icon.
 * Tapping the icon opens the app's AlertDialog activity for a delete confirmation, with request
 * code 1. The adapter removes nothing itself; handling that result, including the row position, is
 * left to the hosting activity.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.ProjectExperience;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

public class ProjectAdapter extends EasyAdapter<ProjectExperience> {
	/**
	 * Held as an Activity because startActivityForResult is needed to get the confirmation back.
	 */
	private Activity mActivity;

	public ProjectAdapter(Activity context, List<ProjectExperience> list) {
		super(context, list);
		mActivity = context;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.experience_item, parent, false);
			holder = new ViewHolder();
			holder.mProjectTv = (TextView) convertView.findViewById(R.id.tv_experience);
			holder.mcloseIv = (ImageView) convertView.findViewById(R.id.experience_close);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProjectExperience experience = getItem(position);
		// Fields are joined with carriage returns: start S, end E, company C and job J give
		// "S\r~\rE\r\rC\r\rJ". A null field shows as the text null.
		holder.mProjectTv.setText(experience.getStart() + "\r~\r" + experience.getEnd() + "\r\r" + experience.getCompany() + "\r\r" + experience.getJob());
		// The listener is replaced on every bind, so a recycled row reports its current position
		// and not the one it was first built for.
		holder.mcloseIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent alert = new Intent(mActivity, AlertDialog.class);
				alert.putExtra("msg", "确定删除吗？");
				alert.putExtra("cancel", true);
				alert.putExtra("titleIsCancel", true);
				alert.putExtra("position", position);
				mActivity.startActivityForResult(alert, 1);
			}
		});
		
		FontUtils.setTextFont(mActivity, holder.mProjectTv);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	static class ViewHolder {
		TextView mProjectTv;
		ImageView  mcloseIv;
	}
}
