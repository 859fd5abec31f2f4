/*
 * Shows company pictures as grid cells plus one extra trailing cell with an add image. getCount
 * reports one more cell than the list holds. getItemView sends that last position to setLastView,
 * and every other position loads its picture URL through ImageLoader. Clicks go to the
 * MyOnClickListener set by setMyOnClickListener: onItemClick for a picture and onLastClick for the
 * add cell. With no listener set, a click does nothing.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.CompanyPicture;
import com.example.secretchat.http.SecretChatRestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 荣耀展示3*3图片
 */
public class CompanyPictureAdapter extends EasyAdapter<CompanyPicture>{

	List<CompanyPicture> mDatas = new ArrayList<CompanyPicture>();
	
	public CompanyPictureAdapter(Activity context, List<CompanyPicture> list) {
		super(context, list);
		// mDatas is the same list object passed to super, so getCount and getItemView read the
		// records the base class holds.
		mDatas = list;
	}

	@Override
	protected View getItemView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.item_photo_layout, parent, false);
			holder = new ViewHolder();
			holder.mPhotoView = (ImageView)convertView.findViewById(R.id.iv_photo);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The last position has no record behind it because getCount adds one. With 3 pictures,
		// positions 0 to 2 load images and position 3 is the add cell.
		if(position == getCount() - 1){
			setLastView(position, holder.mPhotoView);
		}else{
			final CompanyPicture info = mDatas.get(position);
			String url = info.getUrl();
			// The picture URL is the base URL, then "app", then the record's relative path.
			ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl()+"app"+url, holder.mPhotoView, AppConstants.cacheImage());
			
			holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(myOnClickListener != null){
						myOnClickListener.onItemClick(position);
					}
				}
			});
		}
		
		// Once there are 9 cells (8 pictures plus the add cell), the add cell is hidden. Below 9,
		// the view is made visible again, since a recycled view may have been hidden earlier.
		if( getCount() >= 9){
			if(position == getCount() - 1){
				holder.mPhotoView.setVisibility(View.GONE);
			}
		}else{
			holder.mPhotoView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	private void setLastView(final int position, ImageView mPhotoView) {
		mPhotoView.setImageResource(R.drawable.add_03);
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myOnClickListener != null) {
					myOnClickListener.onLastClick(position);
				}
			}
		});
	}

	@Override
	protected void onLastItemVisible() {
		
	}
	
	static class ViewHolder{
		ImageView mPhotoView;
	}

	@Override
	public int getCount() {
		// A null list still yields one cell, the add cell.
		return mDatas == null ? 1 : mDatas.size() + 1;
	}
	
	/***
	 * ===============设置项目展示图片点击监听===============
	 */
	MyOnClickListener myOnClickListener;
	public interface MyOnClickListener {
		void onItemClick(int position);
		void onLastClick(int position);
	}
	public void setMyOnClickListener(MyOnClickListener onClickListener){
		myOnClickListener = onClickListener;
	}
}
