/*
 * Image grid for previewing a post: each item is a web URL or a local file path, loaded with
 * ImageLoader into a single ImageView per cell. Counting, item lookup and row reuse follow the
 * usual BaseAdapter pattern.
 */
package com.example.secretchat.adapter.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发布预览的图片网格：每项是网络地址或本地文件路径
 */
public class CommonNewAdapter extends BaseAdapter {

	private Activity mContext;
	private List<String> mDatas;
	private LayoutInflater mInflater;

	public CommonNewAdapter(Activity context, List<String> datas) {
		this.mContext = context;
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached for it.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_photo_layout, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
			// The ImageView itself is stored as the tag, with no separate holder object.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		String path = getItem(position);
		String uri = path.startsWith("http") ? path : "file://" + path;
		// Uses memory and disk caching from AppConstants.cacheImage().
		ImageLoader.getInstance().displayImage(uri, imageView, AppConstants.cacheImage());
		return convertView;
	}
}
