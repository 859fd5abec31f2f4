/*
 * Grid adapter for choosing images to upload. The list holds image paths, and one extra trailing
 * cell acts as the add button. getCount counts that cell, getItemView draws either an image or the
 * add icon, and clicks are passed to MyOnClickListener with the cell position. maxPicCount hides
 * the add cell once the list reaches it.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时的图片网格：每张图片是网络地址或本地文件路径，最后一格是"添加"。
 * 图片数达到上限时隐藏"添加"格。
 */
public class PicUploadAdapter extends EasyAdapter<String> {

	/**
	 * Limit is nine unless changed; setMaxPicCount redraws so the add cell's visibility is checked
	 * again.
	 */
	private int maxPicCount = 9;
	private MyOnClickListener myOnClickListener;

	public PicUploadAdapter(Activity context, List<String> list) {
		super(context, list);
	}

	public void setMaxPicCount(int maxPicCount) {
		this.maxPicCount = maxPicCount;
		notifyDataSetChanged();
	}

	public void setMyOnClickListener(MyOnClickListener onClickListener) {
		this.myOnClickListener = onClickListener;
	}

	/**
	 * 图片数加上最后的"添加"格
	 */
	@Override
	public int getCount() {
		// Example: three paths give four cells, where positions 0 to 2 are images and 3 is the add
		// cell; an empty list still gives one cell.
		return getList().size() + 1;
	}

	/**
	 * 删除一张图片，位置不在图片范围内时不做处理
	 */
	@Override
	public void remove(int position) {
		// Skips the add cell's position, which has no list entry.
		if (position >= 0 && position < getList().size()) {
			super.remove(position);
		}
	}

	/**
	 * 要上传的图片（网络地址或本地路径）
	 */
	public List<String> getUploadPic() {
		// Returns a copy, so later edits to the grid do not change the list the caller holds.
		return new ArrayList<String>(getList());
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_photo_layout, parent, false);
			holder = new ViewHolder();
			holder.mPhotoView = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == getCount() - 1) {
			// 添加图片
			ImageLoader.getInstance().cancelDisplayTask(holder.mPhotoView);
			holder.mPhotoView.setImageResource(R.drawable.add_03);
			// With the limit 9, nine paths make this cell GONE and eight keep it visible.
			holder.mPhotoView.setVisibility(getList().size() >= maxPicCount ? View.GONE : View.VISIBLE);
			// A new listener is set on each bind because it captures this bind's position.
			holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myOnClickListener != null) {
						myOnClickListener.onLastClick(position);
					}
				}
			});
		} else {
			String path = getItem(position);
			String uri = path.startsWith("http") ? path : "file://" + path;
			// Visibility is reset because the recycled view may have been a hidden add cell.
			holder.mPhotoView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(uri, holder.mPhotoView, AppConstants.cacheImage());
			holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myOnClickListener != null) {
						myOnClickListener.onItemClick(position);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	static class ViewHolder {
		ImageView mPhotoView;
	}

	public interface MyOnClickListener {
		void onLastClick(int position);

		void onItemClick(int position);
	}
}
