/*
 * Stand-in for the android-wheel widget library (kankan.wheel.widget), which no registry serves:
 * the adapter that shows the items of an array.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Shows the items of an array by their toString(); a null item shows blank.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return "";
		}
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
