/*
 * Shows education history read-only, as two text lines per entry: school with start and end dates,
 * then major and degree.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

/**
 * 教育经历
 */
public class FEduExpAdapter extends EasyAdapter<EducationHistory> {

	public FEduExpAdapter(Activity context, List<EducationHistory> list) {
		super(context, list);
		this.list = list;
	}

	List<EducationHistory> list;
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_edu_exp, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_school);
			holder.tv_degree = (TextView) convertView.findViewById(R.id.tv_degree);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		EducationHistory exp = list.get(position);
		
		// For example, school "A", start "2010" and end "2014" give "A   |   2010  -  2014".
		holder.tv.setText(exp.getSchool()+"   |   " + exp.getStart()
                + "  -  " + exp.getEnd());
		holder.tv_degree.setText(exp.getMajor()+"   |   "
                +exp.getDegree()+"   ");
		
		// Only the school line gets the custom font; tv_degree keeps its layout font.
		FontUtils.setTextFont(mContext, holder.tv);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
		
	}
	
	private class ViewHolder{
		TextView tv;
		TextView tv_degree;
	}

}
