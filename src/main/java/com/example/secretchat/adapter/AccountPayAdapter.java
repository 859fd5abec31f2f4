/*
 * Renders each paid-resume record as a read-only row with its code, fixed type and state labels,
 * its date and its amount, and sets no click handling.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.PayItem;
import com.example.secretchat.ui.NewAccountActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Utils;

import java.util.List;

public class AccountPayAdapter extends EasyAdapter<PayItem> {
	private List<PayItem> mList;
	private NewAccountActivity mContext;

	public AccountPayAdapter(Activity context, List<PayItem> list) {
		super(context, list);
		// The context must be a NewAccountActivity, which is passed on to FontUtils when rows are
		// bound.
		mContext = ((NewAccountActivity) context);
		mList = list;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.account_pay_layout, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.mTalentTv = (TextView) convertView.findViewById(R.id.talent_tv);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.mAmountTv = (TextView) convertView.findViewById(R.id.amount_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag for new and recycled views alike, because a new
		// view has just had it set above.
		ViewHolder h = (ViewHolder) convertView.getTag();
		PayItem info = mList.get(position);
		h.mTalentTv.setText(info.getResume_code());
		h.tv_type.setText("付费简历");
		h.tv_state.setText("已付费");
		
		// As in the reward list, a 10-digit addtime is in seconds and is multiplied by 1000, so
		// 1600000000 becomes 1600000000000 ms before formatting.
		String time = info.getAddtime() + "";
		if (time.length() == 10) {
			time = Long.parseLong(time) * 1000 + "";
		}
		h.mTimeTv.setText(Utils.getDate(time, "yyyy-MM-dd"));
		h.mAmountTv.setText("￥" + info.getMoney());
		FontUtils.setTextFont(mContext, h.mTalentTv,h.mTimeTv);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}
	
	class ViewHolder {
		TextView mTalentTv;
		TextView tv_type;
		TextView tv_state;
		TextView mAmountTv;
		TextView mTimeTv;
	}
}
