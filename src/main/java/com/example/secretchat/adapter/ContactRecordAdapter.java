/*
 * Lists contact records with a logo, company name, time and resume code. Type 3 records also get a
 * pay area whose parts depend on is_pay. Tapping the record button calls entry, which posts the
 * signed-in user's tel, token and role, a millisecond timestamp and the record's pid to the
 * soldout_resume endpoint. On success the row takes its paid look, the record is marked paid, the
 * list is redrawn and PayDialogActivity starts. On failure only the server message is shown as a
 * toast.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Inform;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.PidEntity;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.PayDialogActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.widget.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class ContactRecordAdapter extends EasyAdapter<Inform> {

	public ContactRecordAdapter(Activity context, List<Inform> list) {
		super(context, list);
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder hh;
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.recommend_record_adapter, parent, false);
			hh= new ViewHolder();
			hh.mHeaderIv = (CircleImageView) convertView.findViewById(R.id.header_iv);
			hh.mCompanyNameTv = (TextView) convertView.findViewById(R.id.companyName_tv);
			hh.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
			hh.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
			hh.mIncomeTv = (TextView) convertView.findViewById(R.id.income_tv);
			hh.mRequestTv = (TextView) convertView.findViewById(R.id.request_tv);
			hh.mRecordBtn = (Button) convertView.findViewById(R.id.record_btn);
			hh.mPayRl = (RelativeLayout) convertView.findViewById(R.id.pay_rl);
			hh.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			
			// Fonts are set only when a row is first inflated; a recycled row keeps them.
			FontUtils.setTextFont(mContext, hh.mCompanyNameTv, hh.mTimeTv,hh.mNameTv, hh.mIncomeTv, hh.mRequestTv);
			FontUtils.setTextFont(mContext, new Button[]{hh.mRecordBtn});
			convertView.setTag(hh);
		}else{
			hh = (ViewHolder)convertView.getTag();
		}
		
		final Inform info = getItem(position);
		
		hh.tv_code.setText("联系了"+info.getResume_code());
		// A null or empty logo falls back to the default image, so a recycled row does not keep
		// the previous record's logo.
		if(info.getLogo() != null && !info.getLogo().isEmpty()){
			ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl()+"app"+info.getLogo(), hh.mHeaderIv, AppConstants.cacheImage());
		}else{
			hh.mHeaderIv.setImageResource(R.drawable.default_image);
		}
		
		hh.mCompanyNameTv.setText(info.getName());
		hh.mTimeTv.setText(info.getTime()+"");
		hh.mNameTv.setText(info.getResume_code());
		// Only type 3 shows the pay area. An is_pay of 0 shows the income text and the button, and
		// 1 shows the request text. Any other value leaves these three views as the recycled row
		// last had them.
		if(info.getType() == 3){
			hh.mPayRl.setVisibility(View.VISIBLE);
			if(info.getIs_pay() == 0){
				hh.mIncomeTv.setVisibility(View.VISIBLE);
				hh.mRecordBtn.setVisibility(View.VISIBLE);
				hh.mRequestTv.setVisibility(View.GONE);
				
			}else if(info.getIs_pay() == 1){
				hh.mIncomeTv.setVisibility(View.GONE);
				hh.mRecordBtn.setVisibility(View.GONE);
				hh.mRequestTv.setVisibility(View.VISIBLE);
			}
			
		}else{
			hh.mPayRl.setVisibility(View.GONE);
		}
		
		// The listener is set again on each bind, so a recycled button acts on the record now
		// shown in this row.
		hh.mRecordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				entry(hh,info);
				
			}
		});
		
		
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
		
	}

	class ViewHolder{
		CircleImageView mHeaderIv;
		TextView mCompanyNameTv;
		TextView mTimeTv;
		TextView mNameTv;
		TextView mIncomeTv;
		TextView mRequestTv;
		Button mRecordBtn;
		RelativeLayout mPayRl;
		TextView tv_code;
		
	}
	
	private int pid;
	private void entry(final ViewHolder hh,final Inform info){


		// Reads the shared signed-in user; a null sUser throws NullPointerException before any
		// request is sent.
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		// Current time in milliseconds since the epoch.
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", info.getPid());
	
		SecretChatRestClient.post("app/publish2/soldout_resume.php", params, new SecretChatBaseJsonHttpResponseHandler<PidEntity, String>() {

			@Override
			public void onSuccess(JsonRet<PidEntity> ret) {
				Toaster.toast(ret.getMessage()+"");
				
				// Same visibilities as is_pay 1 in getItemView. The record is marked paid and the
				// rows are drawn again from the records, as the row may since show another record.
				hh.mPayRl.setVisibility(View.VISIBLE);
				hh.mIncomeTv.setVisibility(View.GONE);
				hh.mRecordBtn.setVisibility(View.GONE);
				hh.mRequestTv.setVisibility(View.VISIBLE);
				info.setIs_pay(1);
				notifyDataSetChanged();
				
				// The pay dialog opens only after the record has been marked paid.
				Intent intent = new Intent(mContext,PayDialogActivity.class);
				mContext.startActivity(intent);
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				// Failure leaves the row and record unchanged, so the button can be tapped again.
				Toaster.toast(ret.getMessage()+"");
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResponse() {
				super.onResponse();
			}

			@Override
			public Type getRightType() {
				// A TypeToken subclass keeps the full generic type JsonRet<PidEntity>, so the
				// success body can be parsed with PidEntity inside.
				return new TypeToken<JsonRet<PidEntity>>() {
				}.getType();
			}

			@Override
			public Type getErrorType() {
				// Error bodies are parsed as JsonRet<String>, which keeps the server's message for
				// the toast.
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}

		});
		
	
	}

}
