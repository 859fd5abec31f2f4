/*
 * Stand-in for the android-wheel widget library (kankan.wheel.widget), which no registry serves:
 * a wheel that shows the adapter's items around the current one and changes item on a vertical
 * drag.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel of items. The current item is shown in the middle row, its neighbours above and
 * below. Dragging up moves to the following items, dragging down to the preceding ones. Every
 * change of the current item, by a drag or by {@link #setCurrentItem(int)}, is reported to the
 * changing listeners; setting an adapter is not.
 */
public class WheelView extends LinearLayout {

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 条目高度（dp） */
	private static final int ITEM_HEIGHT_DP = 36;
	/** 条目文字大小（sp） */
	private static final int TEXT_SIZE_SP = 16;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int OTHER_TEXT_COLOR = 0xFFAAAAAA;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** 上次触摸的纵坐标 */
	private float lastTouchY;
	/** 拖动中尚未换算成条目的偏移 */
	private float scrollingOffset;

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		setOrientation(VERTICAL);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				context.getResources().getDisplayMetrics());
		buildRows();
	}

	/**
	 * Sets the items shown. The current index is kept; callers move it with setCurrentItem.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		updateRows();
	}

	/**
	 * Sets how many rows the wheel shows.
	 */
	public void setVisibleItems(int count) {
		if (count < 1) {
			count = 1;
		}
		visibleItems = count;
		buildRows();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item at index current. When the index changes, the changing listeners are told at
	 * once, on this thread. An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			updateRows();
			notifyChangingListeners(old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>(changingListeners);
		for (OnWheelChangedListener listener : listeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 重建可见的行
	 */
	private void buildRows() {
		removeAllViews();
		for (int i = 0; i < visibleItems; i++) {
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER);
			row.setSingleLine(true);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
		updateRows();
	}

	/**
	 * 刷新各行显示的条目：中间一行为当前条目
	 */
	private void updateRows() {
		int center = visibleItems / 2;
		int count = getItemsCount();
		for (int i = 0; i < getChildCount(); i++) {
			TextView row = (TextView) getChildAt(i);
			int index = currentItem - center + i;
			CharSequence text = "";
			if (index >= 0 && index < count) {
				text = viewAdapter.getItemText(index);
			}
			row.setText(text);
			if (i == center) {
				row.setTextColor(CURRENT_TEXT_COLOR);
				row.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				row.setTextColor(OTHER_TEXT_COLOR);
				row.setTypeface(Typeface.DEFAULT);
			}
			row.setTranslationY(0);
		}
	}

	/**
	 * 拖动时各行跟随手指移动
	 */
	private void offsetRows(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
	}

	/**
	 * Moves the current item by steps, stopping at the first and last items.
	 * 
	 * @return true if the current item changed
	 */
	private boolean scrollItems(int steps) {
		int count = getItemsCount();
		if (count == 0) {
			return false;
		}
		int index = currentItem + steps;
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		if (index == currentItem) {
			return false;
		}
		setCurrentItem(index);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scrollingOffset = 0;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			scrollingOffset += y - lastTouchY;
			lastTouchY = y;
			// 手指上移一条，当前条目后移一条
			while (scrollingOffset <= -itemHeight) {
				scrollingOffset += itemHeight;
				if (!scrollItems(1)) {
					scrollingOffset = 0;
				}
			}
			while (scrollingOffset >= itemHeight) {
				scrollingOffset -= itemHeight;
				if (!scrollItems(-1)) {
					scrollingOffset = 0;
				}
			}
			offsetRows(scrollingOffset);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手时停在最近的条目上
			if (scrollingOffset <= -itemHeight / 2f) {
				scrollItems(1);
			} else if (scrollingOffset >= itemHeight / 2f) {
				scrollItems(-1);
			}
			scrollingOffset = 0;
			offsetRows(0);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
