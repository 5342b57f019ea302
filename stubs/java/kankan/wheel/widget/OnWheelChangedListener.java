/*
 * Stand-in for the kankan wheel picker's change listener (kankan.wheel.widget, not served).
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    /** Called when the wheel's current item moves from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
