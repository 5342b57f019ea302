/*
 * Stand-in for the kankan wheel picker's scroll listener (kankan.wheel.widget, not served).
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    /** Called when a drag of the wheel begins. */
    void onScrollingStarted(WheelView wheel);

    /** Called when the drag ends; the current item is then final. */
    void onScrollingFinished(WheelView wheel);
}
