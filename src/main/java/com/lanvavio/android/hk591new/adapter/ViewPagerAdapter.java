package com.lanvavio.android.hk591new.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through a fixed list of views supplied by the caller. Each page object is the view itself,
 * so isViewFromObject is an identity check. instantiateItem detaches a view from any old parent
 * before adding it to the pager, and destroyItem removes it again. A null or short list yields no
 * page for that position.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so comparing references
		// is enough.
		return view == (object);
	}

	/**
	 * 加载ViewPager(页卡显示前，调用此方法，创建ViewPager内容)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (views != null && views.size() > position) {
			if (views.get(position) != null) {
				View v = views.get(position);
				// Adding a view that already has a parent throws, so any existing parent is
				// emptied before the view is added here.
				ViewGroup vp = (ViewGroup) v.getParent();
				if (vp != null) {
					vp.removeAllViews();
				}
				container.addView(v);
				return v;
			}
		}
		// Returns null for positions past the list or for null entries. destroyItem then finds
		// nothing to remove at that position.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (views != null && views.size() > position) {
			if (views.get(position) != null) {
				View v = views.get(position);
				container.removeView(v);
			}
		}
	}

}
