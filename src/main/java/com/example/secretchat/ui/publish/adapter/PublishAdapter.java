/*
 * Feeds an adapter view of photo thumbnails where getCount is one more than the photo count:
 * positions below it show PhotoEntity images, and the extra last position shows the add_03 tile.
 * Taps go to MyOnClickListener as onItemClick for a photo or onLastClick for the add tile, and
 * addView appends a photo and refreshes.
 */
package com.example.secretchat.ui.publish.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.EasyAdapter;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.PhotoEntity;
import com.example.secretchat.http.SecretChatRestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublishAdapter extends EasyAdapter<PhotoEntity> {
	List<PhotoEntity> datas=new ArrayList<>();
	MyOnClickListener myOnClickListener;

	public PublishAdapter(Activity context, List<PhotoEntity> list) {
		super(context, list);
		datas=list;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_photo_layout,parent, false);
			holder = new ViewHolder();
			holder.mPhotoView = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: with three photos getCount is 4, so positions 0 to 2 are photos and position 3
		// is the add tile.
		if(position==getCount()-1){
			setLastView(position,holder.mPhotoView);
		}else{
			Log.i("fancy","==========="+position);
			final PhotoEntity pe=datas.get(position);
			if(!TextUtils.isEmpty(pe.getUrl())){
				setUrlImage(pe.getUrl(),holder.mPhotoView);
			}
			// Listeners are set on every bind because a recycled view may still carry the add
			// tile's listener.
			holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(myOnClickListener!=null){
						myOnClickListener.onItemClick(position);
					}
				}
			});
		}
		// At nine slots, that is eight photos, the add tile is hidden so no more photos can be
		// added.
		if(getCount()>=9){
			if(position==getCount()-1){
				holder.mPhotoView.setVisibility(View.GONE);
			}
		}else{
			holder.mPhotoView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void setUrlImage(String url,ImageView imageView){
		// Local file URIs load as they are; other URLs are treated as server paths and prefixed
		// with the REST base URL plus "app".
		if(url.startsWith("file://")){
			ImageLoader.getInstance().displayImage(url,imageView,AppConstants.cacheImage());
		}else{
			ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl()+"app"+url,imageView,AppConstants.cacheImage());
		}
	}

	public void addView(PhotoEntity photo){
		datas.add(photo);
		notifyDataSetChanged();
	}

	private void setLastView(final int position ,ImageView photoView){
		Log.i("fancy","setLastView ========== " + position);
		photoView.setImageResource(R.drawable.add_03);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myOnClickListener!=null){
					myOnClickListener.onLastClick(position);
				}
			}
		});
	}

	@Override
	protected void onLastItemVisible() {

	}
	
	@Override
	public int getCount() {
		// The extra slot is the add tile, so a null list still yields that single tile.
		return datas==null?1:datas.size()+1;
	}

	static class ViewHolder {
		public ImageView mPhotoView;
	}

	public List<PhotoEntity> getDatas(){
		return datas;
	}

	public interface MyOnClickListener{
		public void onLastClick(int position);
		public void onItemClick(int position);
	}
	public void setMyOnClickListener(MyOnClickListener onClickListener){
		this.myOnClickListener=onClickListener;
	}

}
