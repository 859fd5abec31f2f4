/*
 * Renders each reward record of a NewAccountActivity list as a row with code, clicks, date, amount
 * and either a claim button or a claimed tip. Tapping the button posts the record id and amount,
 * together with the signed-in user's tel, token and role, to the getBenefitMoney endpoint, with a
 * progress dialog open until the response arrives. On success the matching records are marked
 * claimed, the list redraws, and the activity's totalMoney and balance label grow by the amount.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.Accountinfo;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.NewAccountActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class AccountAdapter extends EasyAdapter<Accountinfo> {
	private List<Accountinfo> mList;
	private NewAccountActivity mContext;

	public AccountAdapter(Activity context, List<Accountinfo> list) {
		super(context, list);
		// The cast throws ClassCastException unless the activity is a NewAccountActivity, whose
		// totalMoney and mAccountNumTv fields a successful claim updates.
		mContext = ((NewAccountActivity) context);
		mList = list;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.adapter_accountinfo, parent, false);
			holder = new ViewHolder();
			holder.mTalentTv = (TextView) convertView.findViewById(R.id.talent_tv);
			holder.mClickTv = (TextView) convertView.findViewById(R.id.click_tv);
			holder.mAmountTv = (TextView) convertView.findViewById(R.id.amount_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.mReceiveBtn = (Button) convertView.findViewById(R.id.receive_btn);
			holder.mTipTv = (TextView) convertView.findViewById(R.id.tip_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder h = holder;
		final Accountinfo info = mList.get(position);
		h.mTalentTv.setText(info.getResume_code());
		h.mClickTv.setText(info.getClicknum());

		String time = info.getTime() + "";
		// A 10-digit value is taken as seconds and scaled to milliseconds, e.g. 1500000000 becomes
		// 1500000000000, while values of other lengths are passed to Utils.getDate unchanged.
		if (time.length() == 10) {
			time = Long.parseLong(time) * 1000 + "";
		}
		h.mTimeTv.setText(Utils.getDate(time, "yyyy-MM-dd"));
		h.mAmountTv.setText("￥" + info.getMoney());
		// The listener is set again on every bind, so a recycled row always claims the record at
		// its current position.
		h.mReceiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getBenefitMoney(info.getId(), info.getMoney(),h.mReceiveBtn,h.mTipTv);
			}
		});
		// is_get 0 means unclaimed, and any other value shows the tip instead of the button.
		if (info.getIs_get() == 0) {
			h.mReceiveBtn.setVisibility(View.VISIBLE);
			h.mTipTv.setVisibility(View.GONE);
		} else {
			h.mReceiveBtn.setVisibility(View.GONE);
			h.mTipTv.setVisibility(View.VISIBLE);
		}
		FontUtils.setTextFont(mContext, h.mTalentTv,
				h.mClickTv,
				h.mTimeTv,
				h.mTipTv
				);
		FontUtils.setTextFont(mContext, 
				h.mReceiveBtn
				);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}
	
	class ViewHolder {
		TextView mTalentTv;
		TextView mClickTv;
		TextView mAmountTv;
		TextView mTimeTv;
		Button mReceiveBtn;
		TextView mTipTv;
	}
	
	/**
	 * 领取奖励
	 * 
	 * @param mid
	 * @param money
	 */
	private void getBenefitMoney(final String mid, final String money,final Button btn,final TextView tv) {
		// SecretChatApplication.sUser must be set before a claim, since its tel, token and role
		// are read here.
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		// The request time is the current time in milliseconds.
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("mid", mid);
		params.put("money", money);

		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在领取..");
		SecretChatRestClient.post("app/my/getBenefitMoney.php", params,
				new SecretChatBaseJsonHttpResponseHandler<Void, String>() {

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onResponse() {
						super.onResponse();
						dialog.dismiss();
					}

					@Override
					public void onSuccess(JsonRet<Void> success) {
						Toaster.showShort(mContext, "领取成功");
						btn.setVisibility(View.GONE);
						tv.setVisibility(View.VISIBLE);
						// The item is marked claimed, and the rows are drawn again from the items,
						// because the row that was tapped may since show another item.
						for (Accountinfo item : mList) {
							if (item.getId().equals(mid)) {
								item.setIs_get(1);
							}
						}
						notifyDataSetChanged();
						// The amount string is parsed with Float.valueOf and added to the
						// activity's running total.
						mContext.totalMoney+=Float.valueOf(money);
						// The label appends "0元" to the float's text, e.g. a total of 12.5 shows
						// "12.50元".
						mContext.mAccountNumTv.setText(mContext.totalMoney+"0元");
					}

					@Override
					public void onFailure(JsonRet<String> failure) {
						Toaster.showShort(mContext, "领取失败");
					}
				});
	}
}
