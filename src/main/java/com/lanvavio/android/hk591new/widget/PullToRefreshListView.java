/*
 * A ListView with an inflated header that tracks a pull gesture through four states: rest
 * (HEADER_TAP_REFRESH), pull, release and loading. While the user drags with the header on screen,
 * onScroll compares the header's position with its measured height to switch between pull and
 * release, and flips the arrow with a pair of 250 ms rotations. onTouchEvent turns a finger lift
 * in the release state into loading and calls the refresh listener. The caller then calls
 * onRefreshComplete to return the header to rest.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

/**
 * A ListView with a pull-to-refresh header.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Values for pullState; the resting state is set at construction and by resetHeader.
	 */
	private static final int HEADER_TAP_REFRESH = 1;
	private static final int HEADER_PULL = 2;
	private static final int HEADER_RELEASE_PULL = 3;
	private static final int HEADER_LOADING = 4;

	LinearLayout headerWrapper;
	private GestureDetector gestureDetector;
	private OnRefreshListener refreshListener;
	/**
	 * Measured once in initView; onScroll treats a header bottom 20 pixels beyond this height as
	 * pulled far enough to release.
	 */
	private int headerHeight;
	private LinearLayout headerView;
	private TextView tipText;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	private AbsListView.OnScrollListener scrollListener;
	private int scrollState;
	private int pullState;
	/**
	 * Set by a fling that reaches the first row while not loading, and cleared when scrolling goes
	 * idle.
	 */
	private boolean pendingRefresh;
	private LayoutInflater inflater;
	private int headerPaddingTop;
	private TextView lastUpdatedText;

	public PullToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepts only when ListView would and the detector sees a scroll at least as vertical
		// as it is horizontal. Because && short-circuits, the detector receives only the events
		// for which ListView's check returned true.
		return super.onInterceptTouchEvent(event)
				&& gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Does not call super, so ListView keeps this view as its listener from initView, and the
	 * caller's listener only receives forwarded calls.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.refreshListener = onRefreshListener;
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			lastUpdatedText.setVisibility(View.VISIBLE);
			lastUpdatedText.setText(lastUpdated);
		} else {
			lastUpdatedText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Letting go of a header pulled past its release point starts a refresh.
		if (event.getAction() == MotionEvent.ACTION_UP && pullState == HEADER_RELEASE_PULL) {
			prepareForRefresh();
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the loading state until onRefreshComplete resets the header.
	 */
	private void prepareForRefresh() {
		// Setting the loading state first makes onScroll ignore further pulls until resetHeader
		// changes it.
		pullState = HEADER_LOADING;
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tipText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	private void initView(Context context) {
		gestureDetector = new GestureDetector(new ScrollGestureListener());
		setFadingEdgeLength(0);
		// Both rotations pivot on the arrow's centre and keep their end angle, so after a flip the
		// arrow stays turned 180 degrees until the reverse flip or clearAnimation.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, this, false);
		headerWrapper = (LinearLayout) headerView
				.findViewById(R.id.pull_to_refresh_header_wrapper);
		tipText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);
		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);

		arrowImage.setMinimumHeight(50);
		headerPaddingTop = headerView.getPaddingTop();
		pullState = HEADER_TAP_REFRESH;
		addHeaderView(headerView);
		super.setOnScrollListener(this);
		// The header has not been laid out yet, so it is measured by hand here to get a height for
		// the release threshold.
		measureHeader(headerView);
		headerHeight = headerView.getMeasuredHeight();
	}

	/**
	 * Measures the way a parent would: width comes from the layout params against a zero-size
	 * parent spec. Height is exact when the params give a positive value; otherwise it is
	 * unspecified, so the view measures to its content.
	 */
	private void measureHeader(View headerView2) {
		ViewGroup.LayoutParams params = headerView2.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		headerView2.measure(childWidthSpec, childHeightSpec);

	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// Only a touch scroll that is not loading can pull the header.
		if ((scrollState == SCROLL_STATE_TOUCH_SCROLL)
				&& (pullState != HEADER_LOADING)) {
			// Position 0 is the header row. Release is reached when the header's bottom is at
			// least headerHeight + 20 (120 for a 100-pixel header) or its top has reached 0.
			// Dropping back below that returns to pull, and the arrow is reversed only when coming
			// from release.
			if (firstVisibleItem == 0) {
				// Update the arrow image visibility.
				arrowImage.setVisibility(View.VISIBLE);
				// Check if the user has pulled the header taller than its
				// height.
				if (((headerView.getBottom() >= (headerHeight + 20))
						|| headerView.getTop() >= 0)
						&& (pullState != HEADER_RELEASE_PULL)) {
					// Update the header text to instruct to let go.
					tipText.setText(R.string.pull_to_refresh_release_label);
					// Rotate the arrow and update state.
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipAnimation);
					pullState = HEADER_RELEASE_PULL;
				} else if (((headerView.getBottom() < (headerHeight + 20)) && (pullState != HEADER_PULL))) {
					// Update the header text to instruct to pull down.
					tipText.setText(R.string.pull_to_refresh_pull_label);
					// Rotate the image back to the original orientation and
					// update state.
					if (pullState != HEADER_TAP_REFRESH) {
						arrowImage.clearAnimation();
						arrowImage.startAnimation(reverseFlipAnimation);
					}
					pullState = HEADER_PULL;
				}
			} else {
				// Once the header scrolls off, the header returns to rest, which drops a release
				// state that was reached.
				arrowImage.setVisibility(View.GONE);
				resetHeader();
			}
		} else if ((scrollState == SCROLL_STATE_FLING)
				&& (firstVisibleItem == 0) && (pullState != HEADER_LOADING)) {
			// Records that a fling reached the top; onScrollStateChanged clears it when the list
			// goes idle.
			pendingRefresh = true;
		} else if (pendingRefresh && (scrollState == SCROLL_STATE_IDLE)) {

		}

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * Resets the header to its initial state.
	 */
	private void resetHeader() {
		// Guarded by state, so calls made at rest change nothing, including padding and
		// visibility.
		if (pullState != HEADER_TAP_REFRESH) {
			pullState = HEADER_TAP_REFRESH;
			restoreHeaderPadding();
			tipText.setText(R.string.pull_to_refresh_tap_label);
			arrowImage.setImageResource(R.drawable.pulltorefresh_arrow_icon);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Call this when the refresh is finished, to restore the list to a normal
	 * state.
	 */
	public void onRefreshComplete() {
		// Changes views, so it must run on the main thread once the refresh started by the
		// listener has finished.
		resetHeader();

		// If the header is still visible, redraw the list.
		if (headerView.getBottom() > 0) {
			invalidateViews();
		}
	}

	private void restoreHeaderPadding() {
		headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	public void setHeaderContent(View view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int childCount = headerView.getChildCount();
		// Walks backwards so removals don't shift the indexes still to visit; index 0 is kept, so
		// the result is the first original child followed by the new view.
		for (int i = headerView.getChildCount() - 1; i >= 0; i--) {
			if (i != 0) {

				headerView.removeViewAt(i);
			}
		}
		headerView.addView(view, lp);
	}

	public LinearLayout getRefreshView() {
		return headerView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored for onScroll, which needs to know whether movement is a touch scroll or a fling.
		this.scrollState = scrollState;
		if (this.scrollState == SCROLL_STATE_IDLE) {
			pendingRefresh = false;
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Reports a scroll when the vertical distance is at least the horizontal one: dx 3 and dy 5
	 * give true, while dx 6 and dy 5 give false.
	 */
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			int direction = distanceY > 0.0F ? 1 : distanceY == 0.0F ? 0 : -1;

			return ((Math.abs(distanceY) >= Math.abs(distanceX)));
		}
	}

	/**
	 * Listener set through setOnRefreshListener(..).
	 */
	public interface OnRefreshListener {
		/** Called when the header is released past its release point; a screen without a reload keeps the default. */
		default void onRefresh() {
		}
	}
}
