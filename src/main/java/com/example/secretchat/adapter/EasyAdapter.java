/*
 * Base list adapter that keeps the backing list and an inflater, and hands row creation to
 * subclasses through getItemView. Each mutator changes the list in place and then calls
 * notifyDataSetChanged so the attached list view redraws. getView also calls onLastItemVisible
 * whenever the final row is bound.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 * <p/>
 * 直接使用构造时传入的列表（增删都作用在这个列表上），传入null时使用自己的列表。
 * 绑定到最后一行时回调 onLastItemVisible。
 */
public abstract class EasyAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private LayoutInflater mInflater;
	private List<T> mList;

	public EasyAdapter(Activity context, List<T> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, not copied, so outside edits to it show here
		// after a redraw; null becomes a new empty list.
		mList = list == null ? new ArrayList<T>() : list;
	}

	protected abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 最后一行显示时调用
	 */
	protected abstract void onLastItemVisible();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getItemView(position, convertView, parent);
		// Runs on every bind of the last row, so it can fire again each time that row scrolls back
		// into view.
		if (position == getCount() - 1) {
			onLastItemVisible();
		}
		return view;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are removed.
		return position;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void add(T item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	public void addAll(List<? extends T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}
}
