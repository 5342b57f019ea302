/*
 * Stand-in for the kankan wheel picker's adapter type (kankan.wheel.widget.adapters, not served).
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Has none of the library's empty-item or data-set observer methods.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The row view for index, reusing convertView when it is given. */
    View getItem(int index, View convertView, ViewGroup parent);
}
