/*
 * Lists project links in experience_item rows, each with name and link text and a close icon. The
 * icon starts the app's AlertDialog activity asking 确定删除吗？ (confirm delete), with request code 1
 * and the row position as an extra. Removing the link is left to whatever handles that result in
 * the activity.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

public class ProjectLinkAdapter extends EasyAdapter<ProjectLink> {
	/**
	 * An Activity is required to call startActivityForResult.
	 */
	private Activity mActivity;

	public ProjectLinkAdapter(Activity context, List<ProjectLink> list) {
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
		ProjectLink link = getItem(position);
		// Name N and link L render as "N:\r\rL\r\r".
		holder.mProjectTv.setText(link.getName() + ":" + "\r\r" + link.getLink() + "\r\r");
		// Set again on every bind, so a reused row sends its current position and not a stale one.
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
		ImageView mcloseIv;
	}
}
