/*
 * Lists education entries as one line of start, end and school, each with a close icon. Tapping
 * the icon opens AlertDialog as a confirmation prompt with request code 0. The row position goes
 * in the extra "position", and the result returns to the activity given to the constructor.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

public class EducationHistoryAdapter extends EasyAdapter<EducationHistory> {

	private Activity mActivity;
	
	public EducationHistoryAdapter(Activity context, List<EducationHistory> list) {
		super(context, list);
		mActivity = context;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.education_history_item, parent , false);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.id_tv_education_history);
			holder.mCloseIv = (ImageView) convertView.findViewById(R.id.education_close);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		EducationHistory educationHistory = getItem(position);
		// Fields are joined with carriage returns. For example, start "2010", end "2014" and
		// school "A" give "2010\r~\r2014\r\rA".
		holder.mTextView.setText(educationHistory.getStart()+"\r~\r"+educationHistory.getEnd()+"\r\r"+educationHistory.getSchool());
		
		holder.mCloseIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,AlertDialog.class);
				intent.putExtra("msg", "确定删除吗？");
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("position", position);
				// Request code 0 differs from the 1 that ExperienceAdapter uses for the same
				// prompt, so one activity can tell which list a result belongs to.
				mActivity.startActivityForResult(intent, 0);
			}
		});
		
		// The font is applied on every bind, including recycled rows.
		FontUtils.setTextFont(mActivity, holder.mTextView);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
		
	}
	
	static class ViewHolder{
		TextView mTextView;
		ImageView mCloseIv;
	}

}
