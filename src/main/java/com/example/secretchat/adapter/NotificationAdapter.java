/*
 * Builds notification rows: each shows an avatar, a name, a formatted time, a resume code and a
 * sentence saying whether that resume was contacted or evaluated. Rows use the
 * recommend_record_adapter layout and are reused through a ViewHolder kept in the view tag.
 * getItemView binds one InformContent per call, and getWords turns its type code into the verb.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.InformContent;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotificationAdapter extends EasyAdapter<InformContent> {
	public NotificationAdapter(Activity context, List<InformContent> list) {
		super(context, list);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views looked up once; a recycled convertView already
		// carries its holder in the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.recommend_record_adapter, parent, false);
			holder = new ViewHolder();
			holder.mHeaderIv = (CircleImageView) convertView.findViewById(R.id.header_iv);
			holder.mCompanyNameTv = (TextView) convertView.findViewById(R.id.companyName_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.mIncomeTv = (TextView) convertView.findViewById(R.id.income_tv);
			holder.mPayRl = (RelativeLayout) convertView.findViewById(R.id.pay_rl);
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			FontUtils.setTextFont(mContext, holder.mCompanyNameTv, holder.mTimeTv, holder.mNameTv, holder.mIncomeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InformContent recomment = getItem(position);
		// The sentence is the verb from getWords, then the resume code, then 的简历; for example type
		// "1" and code "A12" give "评价了A12的简历".
		holder.tv_code.setText(getWords(recomment.getType()) + recomment.getResume_code() + "的简历");
		// A null or empty head path falls back to the default drawable, so a recycled row does not
		// keep the previous entry's picture. Otherwise the path is appended to the base URL after
		// "app".
		if (recomment.getHead() != null && !recomment.getHead().isEmpty()) {
			ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + recomment.getHead(), holder.mHeaderIv, AppConstants.cacheImage());
		} else {
			holder.mHeaderIv.setImageResource(R.drawable.default_image);
		}
		holder.mCompanyNameTv.setText(recomment.getName());
		String time = recomment.getTime() + "";
		// 10-digit timestamps are in seconds; convert to milliseconds
		if (time.length() == 10) {
			// For example 1234567890 becomes 1234567890000; values of any other length pass
			// through unchanged.
			time = Long.parseLong(time) * 1000 + "";
		}
		holder.mTimeTv.setText(Utils.getDate(time, "yyyy-MM-dd HH:mm:ss"));
		holder.mNameTv.setText(recomment.getResume_code());
		// The pay area is hidden on every bind, whether the view is new or reused.
		holder.mPayRl.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
	}

	class ViewHolder {
		CircleImageView mHeaderIv;
		TextView mCompanyNameTv, mTimeTv, mNameTv, tv_code, mIncomeTv;
		RelativeLayout mPayRl;
	}

	/**
	 * Maps type "0" to 联系了 (contacted) and "1" to 评价了 (evaluated); any other value also gives 联系了.
	 */
	private String getWords(String value) {
		String values = "";
		if (value.equals("0")) {
			values = "联系了";
		} else if (value.equals("1")) {
			values = "评价了";
		} else {
			values = "联系了";
		}
		return values;
	}
}
