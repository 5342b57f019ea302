/*
 * A ListView that measures itself tall enough to hold every row, so all items are laid out at once
 * instead of scrolling inside the list; touch interception still ends in ListView's own handling.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 高度按全部内容展开的 ListView
 */
public class FixedListView extends ListView {
	public FixedListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedListView(Context context) {
		super(context);
	}

	/**
	 * MeasureSpec keeps the mode in the top two bits, so shifting MAX_VALUE right by two keeps the
	 * size inside the remaining 30 bits; AT_MOST then lets ListView add up its rows' heights up to
	 * that bound.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以 AT_MOST 和极大高度测量，使列表完全展开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemPosition = pointToPosition(x, y);
			if (itemPosition == AdapterView.INVALID_POSITION) {

			} else {
				if (itemPosition == 0) {
					int start = getAdapter().getCount() - 1;
				} else {
					int start = getAdapter().getCount() - 1;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
