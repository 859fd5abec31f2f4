/*
 * Stand-in for the android-wheel widget library (kankan.wheel.widget), which no registry serves:
 * the listener told when a wheel's current item changes.
 */
package kankan.wheel.widget;

/**
 * Told when the current item of a {@link WheelView} changes, by a user scroll or by
 * {@link WheelView#setCurrentItem(int)}.
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel whose current item changed
	 * @param oldValue the index before the change
	 * @param newValue the new current index, already returned by {@link WheelView#getCurrentItem()}
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
