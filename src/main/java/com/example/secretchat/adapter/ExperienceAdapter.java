/*
 * Lists work experience entries as one line of start, end, company and job, each with a close
 * icon. Tapping the icon opens AlertDialog as a confirmation prompt with request code 1. The row
 * position goes in the extra "position", and the result returns to the activity given to the
 * constructor.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Experience;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

public class ExperienceAdapter extends EasyAdapter<Experience> {

	private Activity mActivity;

	public ExperienceAdapter(Activity context, List<Experience> list) {
		super(context, list);
		mActivity = context;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView ==null){
			convertView = getInflater().inflate(R.layout.experience_item, parent ,false);
			holder= new ViewHolder();
			holder.mExperienceTv = (TextView) convertView.findViewById(R.id.tv_experience);
			holder.mcloseIv = (ImageView) convertView.findViewById(R.id.experience_close);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Experience experience = getItem(position);
		
		// Fields are joined with carriage returns. For example, start "2015", end "2018", company
		// "B" and job "C" give "2015\r~\r2018\r\rB\r\rC".
		holder.mExperienceTv.setText(experience.getStart()+"\r~\r"+experience.getEnd()+"\r\r"+experience.getCompany()+"\r\r"+experience.getJob());
		
		holder.mcloseIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,AlertDialog.class);
				intent.putExtra("msg", "确定删除吗？");
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("position", position);
				// Request code 1 differs from the 0 that EducationHistoryAdapter uses for the same
				// prompt, so one activity can tell which list a result belongs to.
				mActivity.startActivityForResult(intent, 1);
			}
		});
		
		FontUtils.setTextFont(mActivity, holder.mExperienceTv);
		
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
		
	}

	static class ViewHolder{
		TextView mExperienceTv;	
		ImageView mcloseIv;
	}
}
