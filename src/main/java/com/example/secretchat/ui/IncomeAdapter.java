/*
 * Turns a list of enterprise entry records into rows, each showing a sentence naming the referrer
 * and resume code plus the formatted entry time. getView inflates income_adapter, keeps the three
 * text views in a ViewHolder set as the row's tag, and fills them from the record at that
 * position. The constructor keeps the caller's list by reference.
 */
package com.example.secretchat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.QiyeEntryEntity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Utils;

import java.util.ArrayList;

public class IncomeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<QiyeEntryEntity> mList;
	public IncomeAdapter(Context context,ArrayList<QiyeEntryEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final QiyeEntryEntity info =mList.get(position);
		if (holder == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.income_adapter, null);
			holder = new ViewHolder();
			holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.mTipTv = (TextView) convertView.findViewById(R.id.tip_tv);
			convertView.setTag(holder);
			// The tip view gets the font but is given no text in getView, so it keeps what the
			// layout sets.
			FontUtils.setTextFont(mContext, holder.mTitleTv,holder.mTimeTv,holder.mTipTv);
		}  else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.mTitleTv.setText("推荐人"+info.getName()+"确认"+info.getResume_code()+"已入职到你的公司");
		String  time = info.getEntry_time()+"";
		// 10 位的时间戳以秒为单位，转换为毫秒
		if (time.length()==10) {
			// For example, an entry_time of 1500000000 (10 digits) becomes "1500000000000"; values
			// of any other length reach Utils.getDate unchanged.
			time = Long.parseLong(time)*1000+"";
		}
		holder.mTimeTv.setText(Utils.getDate(time,"yyyy-MM-dd HH:mm:ss"));
		return convertView;
	}
	
	class ViewHolder{
		TextView mTitleTv;
		TextView mTimeTv;
		TextView mTipTv;
	}

}
