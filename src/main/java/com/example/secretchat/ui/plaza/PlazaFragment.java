/*
 * Hosts three list fragments in a ViewPager under a matching row of text tabs. Tapping a tab moves
 * the pager, and each page change recolours the tabs so the current one is highlighted. The
 * header's search button is wired to the host activity only when that activity is itself a click
 * listener. reFresh lets the host call setTouchable on those pages that currently have views.
 */
package com.example.secretchat.ui.plaza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.fragment.FragmentFree;
import com.example.secretchat.fragment.FragmentPay;
import com.example.secretchat.fragment.FragmentPersonel;
import com.example.secretchat.utils.FontUtils;

/**
 * 广场：免费简历、付费简历、入职简历三个列表页，标题栏的搜索按钮交给所在的Activity处理
 */
public class PlazaFragment extends Fragment implements View.OnClickListener {

	/**
	 * ARGB colours for the highlighted tab and for the other tabs.
	 */
	private static final int COLOR_SELECTED = 0xff1fb5c4;
	private static final int COLOR_NORMAL = 0xff999999;

	private View rootView;
	private ViewPager mViewPager;
	private TextView[] mTabs;
	private FragmentFree mFragmentFree;
	private FragmentPay mFragmentPay;
	private FragmentPersonel mFragmentPersonel;
	private Fragment[] mPages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_plaza, container, false);
		View searchView = rootView.findViewById(R.id.id_actionbar_search);
		// If the activity is not a View.OnClickListener, the search button gets no handler.
		if (getActivity() instanceof View.OnClickListener) {
			searchView.setOnClickListener((View.OnClickListener) getActivity());
		}
		// Tab order has to match mPages and the indexes in onClick, because selectTab colours tabs
		// by array position.
		mTabs = new TextView[] {
				(TextView) rootView.findViewById(R.id.plaza_tab_free_tv),
				(TextView) rootView.findViewById(R.id.plaza_tab_pay_tv),
				(TextView) rootView.findViewById(R.id.plaza_tab_personel_tv) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		FontUtils.setTextFont(getActivity(),
				(TextView) rootView.findViewById(R.id.plaza_title_tv), mTabs[0],
				mTabs[1], mTabs[2]);

		mFragmentFree = new FragmentFree();
		mFragmentPay = new FragmentPay();
		mFragmentPersonel = new FragmentPersonel();
		mPages = new Fragment[] { mFragmentFree, mFragmentPay, mFragmentPersonel };

		mViewPager = (ViewPager) rootView.findViewById(R.id.plaza_vp);
		// 三页都保留，列表页缓存了自己的View，不能被销毁后重建
		mViewPager.setOffscreenPageLimit(mPages.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Returns the instances held in mPages, which lets reFresh reach the same
				// fragments directly.
				return mPages[position];
			}

			@Override
			public int getCount() {
				return mPages.length;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Highlights the first tab at start, because onPageSelected is not fired for the initial
		// page.
		selectTab(0);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plaza_tab_free_tv:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.plaza_tab_pay_tv:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.plaza_tab_personel_tv:
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * 回到广场时刷新已显示的列表
	 */
	public void reFresh() {
		// mPages stays null until onCreateView has run, so an early call does nothing.
		if (mPages == null) {
			return;
		}
		// A page whose view does not exist yet is skipped.
		if (mFragmentFree.getView() != null) {
			mFragmentFree.setTouchable();
		}
		if (mFragmentPay.getView() != null) {
			mFragmentPay.setTouchable();
		}
		if (mFragmentPersonel.getView() != null) {
			mFragmentPersonel.setTouchable();
		}
	}
}
