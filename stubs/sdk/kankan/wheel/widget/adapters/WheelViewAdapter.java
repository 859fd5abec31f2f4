/*
 * Stand-in for the android-wheel widget library (kankan.wheel.widget), which no registry serves:
 * the items a wheel shows.
 */
package kankan.wheel.widget.adapters;

/**
 * The items of a {@link kankan.wheel.widget.WheelView}, each shown as a line of text.
 */
public interface WheelViewAdapter {

	/**
	 * @return the number of items
	 */
	int getItemsCount();

	/**
	 * @return the text shown for the item at index, never null
	 */
	CharSequence getItemText(int index);
}
