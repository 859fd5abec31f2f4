/*
 * Shows education entries that are already formatted as strings, one per row, using EasyAdapter
 * and a tagged holder for row reuse.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.utils.FontUtils;

import java.util.List;

/**
 * 教育经历预览列表，每行显示一条已拼好的教育经历
 */
public class EducateAdapter extends EasyAdapter<String> {

	public EducateAdapter(Activity context, List<String> list) {
		super(context, list);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and given the font once; recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			convertView = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			holder = new ViewHolder();
			holder.mEduTv = (TextView) convertView.findViewById(android.R.id.text1);
			FontUtils.setTextFont(mContext, holder.mEduTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mEduTv.setText(getItem(position));
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	static class ViewHolder {
		TextView mEduTv;
	}
}
