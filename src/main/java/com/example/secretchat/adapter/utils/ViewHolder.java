/*
 * Row holder for CommonAdapter. It inflates a layout once, tags the root view with itself, and
 * caches child views by id in a SparseArray so repeated lookups skip findViewById. get either
 * makes a holder for a null convertView or reads it back from the tag and updates its position.
 */
package com.example.secretchat.adapter.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.http.SecretChatRestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用ViewHolder：缓存一行中按id查找过的控件
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.mViews = new SparseArray<View>();
		this.mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag is how get finds this holder again when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的ViewHolder，没有可复用的行时新建
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// The recycled view must have been made here, or the cast fails.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The position is refreshed on reuse because one holder serves different rows over time.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * 按id取得控件
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		// On a cache miss the view is looked up once and stored for the next call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	/**
	 * 显示服务器上的图片，url为服务器上的相对路径
	 */
	public ViewHolder setImageURL(int viewId, String url) {
		ImageView view = (ImageView) getView(viewId);
		// The address is the REST client's base URL, then "app", then the relative path; for a
		// base "B" and url "/x.png" it is "Bapp/x.png".
		ImageLoader.getInstance().displayImage(
				SecretChatRestClient.getBaseUrl() + "app" + url, view,
				AppConstants.cacheImage());
		return this;
	}
}
