/*
 * A ScrollView that stops intercepting a gesture once its total horizontal movement exceeds its
 * vertical movement, so children that scroll sideways keep getting the touches. Both totals are
 * sums of absolute steps and are reset on each ACTION_DOWN.
 */
package com.lanvavio.android.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView
{
	private float horizontalDistance;//horizontal distance moved since ACTION_DOWN
	private float verticalDistance;//vertical distance moved since ACTION_DOWN
	private float lastX;
	private float lastY;

	public ScrollViewExtend(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				verticalDistance = 0.0f;
				horizontalDistance = 0.0f;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				float currentX = ev.getX();
				float currentY = ev.getY();
				// Example: moves of (+5,+2) and then (-4,+1) give a horizontal total of 9 and a
				// vertical total of 3. Interception is refused even though the net x motion is
				// only 1.
				horizontalDistance +=Math.abs(currentX - lastX);
				verticalDistance += Math.abs(currentY - lastY);
				lastX = currentX;
				lastY = currentY ;

				// mostly horizontal movement: leave the event to the child views
				if(horizontalDistance > verticalDistance )
				{
					return false;
				}
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
