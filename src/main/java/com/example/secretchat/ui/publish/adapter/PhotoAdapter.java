/*
 * Backs a ViewPager of photo ImageViews that starts in a placeholder state: while isFrist is true
 * the list holds a single camera image, the first add clears it, and removing the last real photo
 * puts a new camera image back. Adds stop at seven through isMax, and each change is reported to
 * an optional MyNumbersListener as add, delete or reset. Toasts from add and removeById share
 * lastToast, so at most one appears per 2.5 seconds.
 */
package com.example.secretchat.ui.publish.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.utils.Toaster;

import java.util.ArrayList;

public class PhotoAdapter extends PagerAdapter {
	private ArrayList<View> datas = new ArrayList<View>();
	private int position;
	private Context context;
	private MyNumbersListener mListener;
	private OnMyClickListener onClickListener;
	/**
	 * True while the pager shows only the camera placeholder rather than user photos.
	 */
	public boolean isFrist = true;
	private long lastToast = 0;

	public boolean isMax = false;
	private Bitmap bmp;

	// 供外部设置的页面项点击事件Listener
	public interface OnMyClickListener {
		public void onClick(View v);
	}

	public interface MyNumbersListener {
		public void addListener();
		public void deleteListener();
		public void resetListener();
	}
	
	public PhotoAdapter(Context context,ArrayList<View> datas) {
		this.context=context;
		this.datas=datas;
		bmp =BitmapFactory.decodeResource(context.getResources(),R.drawable.xiangji);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so the
		// in-place list edits made here become visible.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	public void add(View view) {
		if (isFrist) {
			datas.clear();
			isFrist = false;
		}
		long currentTime = System.currentTimeMillis();
		// Example: with six photos an add makes seven and sets isMax, so the next add only shows
		// the limit toast, throttled to once per 2500 ms.
		if (isMax) {
			if (currentTime - lastToast > 2500) {
				Toaster.showShort(context, "最多添加7张！");
				lastToast = currentTime;
			}
		} else {
			datas.add(view);
			if (datas.size() >= 7) {
				isMax = true;
			} else {
				isMax = false;
			}
			if (mListener != null) {
				mListener.addListener();
			}

			notifyDataSetChanged();
		}
	}
	
	public void removeByView(View view){
		datas.remove(view);
		notifyDataSetChanged();
	}

	public void removeById(int position) {
		long currentTime = System.currentTimeMillis();
		if (isFrist) {
			if (currentTime - lastToast > 2500) {
				Toaster.showShort(context, "没有图片了，请先添加！");
				lastToast = currentTime;
			}
		} else {
			// Deleting the only photo refills the list with a fresh camera ImageView and returns
			// to the placeholder state instead of leaving the pager empty.
			if(datas.size()==1){
				isFrist=true;
				datas.clear();
				ImageView image=new ImageView(context);
				image.setImageBitmap(bmp);

				datas.add(image);
				if (mListener != null) {
					mListener.resetListener();
				}
			}else{
				datas.remove(position);
				if (datas.size() >= 7) {
					isMax = true;
				} else {
					isMax = false;
				}
				if (mListener != null) {
					mListener.deleteListener();
				}
			}
			notifyDataSetChanged();
			if (currentTime - lastToast > 2500) {
				Toaster.showShort(context, "删除成功！");
				lastToast = currentTime;
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view=(ImageView)datas.get(position);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A View can have only one parent, so it is detached from any other container before being
		// added to this one.
		final ViewGroup parent = (ViewGroup) view.getParent();
		if(parent!=null&&parent!=container){
			parent.removeView(view);
		}
		container.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener!=null){
					onClickListener.onClick(v);
				}
			}
		});
		return view;
	}
	
	public void setNumbersListener(MyNumbersListener mListener) {
		this.mListener = mListener;
	}

	public void setMyOnClickListener(OnMyClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
