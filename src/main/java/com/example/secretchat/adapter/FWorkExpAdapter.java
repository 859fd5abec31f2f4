/*
 * Formats ProjectExperience rows in one of two layouts, chosen by the type fixed at construction.
 * Each row shows three text lines: company and dates, a middle line, and a labelled description.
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

/**
 * 工作经历
 */
public class FWorkExpAdapter extends EasyAdapter<ProjectExperience> {

	int type;
	
	// type是 0为工作经历 1 项目经历
	public FWorkExpAdapter(Activity context, List<ProjectExperience> list,int type) {
		super(context, list);
		this.list = list;
		this.type = type;
	}

	List<ProjectExperience> list;
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_work_exp, parent, false);
			holder = new ViewHolder();
			holder.tv_date_company = (TextView) convertView.findViewById(R.id.tv_date_company);
			holder.tv_job_salary = (TextView) convertView.findViewById(R.id.tv_job_salary);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ProjectExperience exp = list.get(position);
		// Type 0 puts job and income in the middle line with wide separators. Type 1 puts the job
		// under the 责任描述 label and uses narrower separators. Any other type sets no text, so a
		// recycled row keeps the previous entry's text.
		if(type==0 ){
			holder.tv_date_company.setText(exp.getCompany()+"   |   " + exp.getStart()
                    + " - " + exp.getEnd());
			holder.tv_job_salary.setText(exp.getJob()+"   |   "
                    + exp.getIncome());
			// For example, details "D" give "工作描述：" followed by a line break and "D".
			holder.tv_desc.setText("工作描述：\n" + exp.getDetails());
		}else if(type==1){
			holder.tv_date_company.setText(exp.getCompany()+" | " + exp.getStart()
                    + " - " + exp.getEnd());
			holder.tv_job_salary.setText("责任描述：" + exp.getJob());
			holder.tv_desc.setText("项目描述：\n"+exp.getDetails());
			
		}
		
		// The font is applied to all three lines on every bind.
		FontUtils.setTextFont(mContext, holder.tv_date_company,holder.tv_job_salary,holder.tv_desc);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
		
	}
	
	private class ViewHolder{
		TextView tv_date_company;
		TextView tv_job_salary;
		TextView tv_desc;
	}

}
