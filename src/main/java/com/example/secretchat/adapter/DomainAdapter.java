/*
 * Shows a list of Domain entries as one line of skill text per row, built on EasyAdapter's list
 * handling and reusing rows through a tagged holder.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.entity.Domain;
import com.example.secretchat.utils.FontUtils;

import java.util.List;

/**
 * 专业技能列表，每行显示一项技能
 */
public class DomainAdapter extends EasyAdapter<Domain> {

	public DomainAdapter(Activity context, List<Domain> list) {
		super(context, list);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and given its font only when no recycled view is passed in; the holder
		// is kept as the view's tag so later binds skip findViewById and font setup.
		if (convertView == null) {
			convertView = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			holder = new ViewHolder();
			holder.mSkillTv = (TextView) convertView.findViewById(android.R.id.text1);
			FontUtils.setTextFont(mContext, holder.mSkillTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Domain domain = getItem(position);
		holder.mSkillTv.setText(domain.getSkill());
		return convertView;
	}

	/**
	 * Nothing is loaded when the last row appears.
	 */
	@Override
	protected void onLastItemVisible() {

	}

	static class ViewHolder {
		TextView mSkillTv;
	}
}
