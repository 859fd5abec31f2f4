/*
 * Shows comments with the commenter's name, text and head image, plus two rows of star images
 * sized by the promptness and truth values. Each bind clears both TagLayouts and then inflates one
 * item_star view per point. Every star is 14dp square with 3 pixel side margins.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.CommentCVs;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.widget.CircleImageView;
import com.example.secretchat.widget.TagLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评论
 */
public class FCommentAdapter extends EasyAdapter<CommentCVs> {

	public FCommentAdapter(Activity context, List<CommentCVs> list) {
		super(context, list);
		// This field holds the same list object passed to super, and getItemView reads records
		// from it by position.
		this.list = list;
	}

	List<CommentCVs> list;
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.comment_item, parent, false);
			holder = new ViewHolder();
			holder.tv_commenter = (TextView) convertView.findViewById(R.id.tv_commenter);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			
			holder.tg_promptness = (TagLayout) convertView.findViewById(R.id.tg_promptness);
			holder.tg_truthly = (TagLayout) convertView.findViewById(R.id.tg_truthly);
			holder.head = (CircleImageView) convertView.findViewById(R.id.icon_head);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CommentCVs exp = list.get(position);
		
		holder.tv_comment.setText(exp.getComment());
		// The publisher must be non-null, since both its name and its head path are read.
		holder.tv_commenter.setText(exp.getPublisher().getName());
		// A null value counts as zero stars. A string such as "4" gives four stars. A non-numeric
		// string makes parseInt throw NumberFormatException.
		int promptness = Integer.parseInt(exp.getPromptness() == null ? "0" : exp.getPromptness());
		int truthly = Integer.parseInt(exp.getTruth() == null ? "0" : exp.getTruth());
		// 设置promptness
		holder.tg_promptness.removeAllViews();
		// After removeAllViews the child count is 0, so this branch always runs. Clearing first
		// keeps a recycled row from piling new stars onto the previous record's stars.
		if(holder.tg_promptness.getChildCount()<=0){
			// applyDimension turns 14dp into pixels using the screen density; at density 2.0 that
			// is 28 pixels. The margins of 3 are raw pixels.
			LinearLayout.LayoutParams ln_params = new LinearLayout.LayoutParams(
					(int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics()) , 
					(int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics()));
			ln_params.setMargins(3, 0, 3, 0);
			// A zero or negative count skips the loop and leaves the row empty.
			for(int i = 0 ; i < promptness;i++){
				ImageView child = (ImageView) getInflater().inflate(R.layout.item_star, null);
				holder.tg_promptness.addView(child,ln_params);
			}
		}
		// 设置Truthly
				holder.tg_truthly.removeAllViews();
				if(holder.tg_truthly.getChildCount()<=0){
					LinearLayout.LayoutParams ln_params = new LinearLayout.LayoutParams(
							(int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics()) , 
							(int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 14, mContext.getResources().getDisplayMetrics()));
					ln_params.setMargins(3, 0, 3, 0);
					for(int i = 0 ; i < truthly;i++){
						ImageView child = (ImageView) getInflater().inflate(R.layout.item_star, null);
						holder.tg_truthly.addView(child,ln_params);
					}
				}
		
		// The head image URL is the base URL, then "app", then the publisher's head path.
		ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl()+"app"+exp.getPublisher().getHead(), holder.head, AppConstants.cacheImage());
		
		FontUtils.setTextFont(mContext, holder.tv_commenter,holder.tv_comment);
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
		
	}
	
	private class ViewHolder{
		TextView tv_commenter;
		TextView tv_comment;
		TagLayout tg_promptness;
		TagLayout tg_truthly;
		CircleImageView head;
		
	}

}
