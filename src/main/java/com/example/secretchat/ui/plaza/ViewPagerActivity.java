/*
 * Shows a full-screen, swipeable gallery of image URLs taken from the launching intent, with an
 * index label and an optional caption. onCreate collects and trims the URLs, clamps the start
 * position, then sets up the pager. The adapter builds one ImageView per page, which loads its
 * image through ImageLoader and closes the activity when tapped.
 */
package com.example.secretchat.ui.plaza;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.http.SecretChatRestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看图片。图片地址由"list"(ArrayList&lt;String&gt;)或"image"(逗号分隔)传入，
 * "position"为首先显示的图片，"description"为图片下方的描述，可为空。
 */
public class ViewPagerActivity extends Activity {

	private ViewPager mViewPager;
	private TextView mIndexTv;
	private List<String> mUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so the no-title and
		// fullscreen settings come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);

		ArrayList<String> list = getIntent().getStringArrayListExtra("list");
		// The list extra takes priority; the comma-separated image extra is read only when no list
		// is given.
		if (list != null) {
			mUrls.addAll(list);
		} else {
			String image = getIntent().getStringExtra("image");
			if (!TextUtils.isEmpty(image)) {
				// Example: " a.jpg, ,b.jpg" splits into three parts; after trimming, the blank one
				// is dropped, leaving a.jpg and b.jpg.
				for (String url : image.split(",")) {
					if (!TextUtils.isEmpty(url.trim())) {
						mUrls.add(url.trim());
					}
				}
			}
		}
		int position = getIntent().getIntExtra("position", 0);
		// An out-of-range position falls back to the first page, as does any position when there
		// are no URLs.
		if (position < 0 || position >= mUrls.size()) {
			position = 0;
		}

		mIndexTv = (TextView) findViewById(R.id.view_pager_index_tv);
		TextView mDescriptionTv = (TextView) findViewById(R.id.view_pager_description_tv);
		String description = getIntent().getStringExtra("description");
		if (TextUtils.isEmpty(description)) {
			mDescriptionTv.setVisibility(View.GONE);
		} else {
			mDescriptionTv.setText(description);
			mDescriptionTv.setVisibility(View.VISIBLE);
		}

		mViewPager = (ViewPager) findViewById(R.id.view_pager_vp);
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		mViewPager.setCurrentItem(position);
		// Setting the label here covers the case where no page-change event fires for the starting
		// page, such as position 0.
		showIndex(position);
	}

	private void showIndex(int position) {
		if (mUrls.isEmpty()) {
			mIndexTv.setText("");
		} else {
			// Positions are zero-based, so position 1 of 5 URLs shows "2/5".
			mIndexTv.setText((position + 1) + "/" + mUrls.size());
		}
	}

	/**
	 * 服务器返回的是相对路径，需加上图片地址前缀
	 */
	private String getImageUrl(String url) {
		// Anything starting with http, including https, is used as is. Other values get the base
		// URL plus "app" in front, so "/img/a.jpg" becomes base + "app/img/a.jpg".
		if (url.startsWith("http")) {
			return url;
		}
		return SecretChatRestClient.getBaseUrl() + "app" + url;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, and destroyItem removes that view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(getImageUrl(mUrls.get(position)),
					imageView, AppConstants.cacheImage());
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
