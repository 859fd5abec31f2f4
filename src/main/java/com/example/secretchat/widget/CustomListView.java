/*
 * Adds pull-to-refresh and load-more to a ListView with a header and footer built in code. Touch
 * events drive a four-state machine that moves the header by changing its top padding and calls
 * the refresh listener on release; scroll callbacks call the load-more listener once the last row
 * shows. The owner must call onRefreshComplete or onLoadMoreComplete when its work ends, because
 * until then no new refresh or load starts.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部移动距离的比例 */
	private static final int RATIO = 2;

	/**
	 * Refresh states; changeHeaderViewByState maps each to the header's text, spinner and padding.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeadView;
	private ProgressBar mHeadProgress;
	private TextView mHeadTipTv;
	private int mHeadHeight;

	private LinearLayout mFootView;
	private ProgressBar mFootProgress;
	private TextView mFootTipTv;

	private int mState = DONE;
	/**
	 * True once a drag's start Y is recorded; it is only set while the list's first visible item
	 * is position 0, so a pull starts only from the top.
	 */
	private boolean mIsRecored = false;
	private int mStartY;
	/**
	 * Updated by onScroll; 0 means the header row is the first visible item.
	 */
	private int mFirstItemIndex;

	/**
	 * Blocks further load-more calls until onLoadMoreComplete clears it.
	 */
	private boolean mIsLoading = false;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 10dp in pixels, e.g. 20 on a density-2 screen.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		mHeadView = new LinearLayout(context);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadView.setOrientation(LinearLayout.HORIZONTAL);
		mHeadProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeadProgress.setVisibility(View.GONE);
		mHeadTipTv = new TextView(context);
		mHeadTipTv.setPadding(padding, padding, padding, padding);
		mHeadTipTv.setText("下拉刷新");
		mHeadView.addView(mHeadProgress);
		mHeadView.addView(mHeadTipTv);
		// The header is measured before layout so its natural height is known; the negative top
		// padding of that height then hides it fully above the list.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Added as a non-selectable first row, which is why position 0 is the header.
		addHeaderView(mHeadView, null, false);

		mFootView = new LinearLayout(context);
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setOrientation(LinearLayout.HORIZONTAL);
		mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFootProgress.setVisibility(View.GONE);
		mFootTipTv = new TextView(context);
		mFootTipTv.setPadding(padding, padding, padding, padding);
		mFootTipTv.setText("加载更多");
		mFootView.addView(mFootProgress);
		mFootView.addView(mFootTipTv);
		// The footer is always added but stays hidden until a load-more listener is set; it still
		// counts in getFooterViewsCount.
		mFootView.setVisibility(View.GONE);
		addFooterView(mFootView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
		// Setting a null listener hides the footer again.
		mFootView.setVisibility(loadMoreListener == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		// DONE also puts the header back above the list.
		mState = DONE;
		changeHeaderViewByState();
	}

	/**
	 * 加载更多完成
	 */
	public void onLoadMoreComplete() {
		// Clearing the flag lets the next scroll to the bottom load again.
		mIsLoading = false;
		mFootProgress.setVisibility(View.GONE);
		mFootTipTv.setText("加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
		// Only data rows count, e.g. 12 items with one header and one footer leave 10; an empty
		// list never triggers loading.
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Fires once the last item, the footer, is visible and neither a load nor a refresh is
		// running.
		if (mLoadMoreListener != null && !mIsLoading && mState != REFRESHING
				&& dataCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The flag is set before the listener runs, so scroll callbacks during its work can't
			// start a second load.
			mIsLoading = true;
			mFootProgress.setVisibility(View.VISIBLE);
			mFootTipTv.setText("正在加载...");
			mLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener, touches go straight to ListView.
		if (mRefreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mFirstItemIndex == 0) {
					mIsRecored = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts recording when it reaches the top,
				// using the current Y as its start.
				if (!mIsRecored && mFirstItemIndex == 0) {
					mIsRecored = true;
					mStartY = y;
				}
				if (mIsRecored && mState != REFRESHING) {
					// The header moves half the finger distance. Example: header 40px, finger down
					// 100px gives offset 50, at least 40, so RELEASE_TO_REFRESH with top padding
					// 10; finger down 60px gives 30, so PULL_TO_REFRESH with padding -10.
					int offset = (y - mStartY) / RATIO;
					if (offset > 0) {
						mState = offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
						changeHeaderViewByState();
						// Keeping position 0 selected and returning true consumes the move, so the
						// list itself does not scroll while the header is pulled.
						setSelection(0);
						return true;
					} else if (mState != DONE) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing past the threshold starts a refresh and releasing short of it
				// collapses the header; in REFRESHING the header stays shown until
				// onRefreshComplete.
				if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					changeHeaderViewByState();
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				}
				// Each gesture records its own start, so a new drag measures from its own first
				// point.
				mIsRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * REFRESHING pins the header fully visible with zero padding and DONE hides it; the two pull
	 * states change only text and spinner, because onTouchEvent sets their padding.
	 */
	private void changeHeaderViewByState() {
		switch (mState) {
		case PULL_TO_REFRESH:
			mHeadProgress.setVisibility(View.GONE);
			mHeadTipTv.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			mHeadProgress.setVisibility(View.GONE);
			mHeadTipTv.setText("松开刷新");
			break;
		case REFRESHING:
			mHeadProgress.setVisibility(View.VISIBLE);
			mHeadTipTv.setText("正在刷新...");
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
		default:
			mHeadProgress.setVisibility(View.GONE);
			mHeadTipTv.setText("下拉刷新");
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			break;
		}
	}
}
