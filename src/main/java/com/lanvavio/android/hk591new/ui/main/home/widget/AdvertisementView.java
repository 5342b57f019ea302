/*
 * Shows a looping, auto-advancing banner carousel with indicator dots. Until setBanners is called,
 * it shows one placeholder image. setBanners replaces every child with a pager and a dot row,
 * copies the supplied maps into the shared banners list, wires the touch, page-change and click
 * listeners, and starts a background thread that posts page indexes to the handler. The adapter
 * reports an endless page count and maps each position onto a banner by modulo, and the dot
 * listener does the same. Pressing the pager pauses posting through autoPlayEnabled, and
 * stopAutoScroll ends the loop by clearing running and dropping the thread reference.
 */
package com.lanvavio.android.hk591new.ui.main.home.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.DensityUtil;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdvertisementView extends RelativeLayout {
    private BannerViewPager pager;
    private LinearLayout dotContainer;
    /**
     * Keys read from each map: photo_src for the image URL, view for a target class name or URI,
     * bundle for intent extras and title for the tracked label.
     */
    private List<Map<String, Object>> banners;
    /**
     * Cleared on down and move and set again on up or any other action, so the scroll thread skips
     * posting while a finger is dragging.
     */
    private boolean autoPlayEnabled = true;
    /**
     * The loop keeps running only while the current thread is the one stored here, so replacing or
     * nulling this field retires an older thread.
     */
    private volatile Thread autoScrollThread = null;
    private ImageView dot = null;
    private ImageView[] dots = null;
    /**
     * Posted and then incremented by the scroll thread; the page listener also overwrites it with
     * the selected position after a swipe.
     */
    private AtomicInteger currentPage = new AtomicInteger(0);
    private boolean running;
    private int intervalMillis = 5000;
    private Context context;
    /**
     * Bound to the looper of the thread that built the view. It moves the pager to the index
     * carried in msg.what, does nothing with fewer than two banners, and discards any exception
     * thrown by the page change.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                if (pager != null && banners.size() > 1) {
                    pager.setCurrentItem(msg.what);
                }
            } catch (Throwable th) {
            }
            super.handleMessage(msg);
        }
    };

    public AdvertisementView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Placeholder shown before any banner data arrives; setBanners removes it along with every
     * other child.
     */
    private void init() {
        banners = new ArrayList<>();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.banner001);
        addView(imageView);
    }

    /**
     * 设置广告数据
     *
     * @param banner 广告列表
     */
    public synchronized void setBanners(List<Map<String, Object>> banner) {
        // Both removals clear the placeholder or an earlier pager and dot row, so each call to
        // setBanners rebuilds the view from scratch.
        removeAllViews();
        removeAllViewsInLayout();

        pager = new BannerViewPager(context);
        pager.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(pager);

        dotContainer = new LinearLayout(context);
        LayoutParams dotContainerLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        dotContainerLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        dotContainerLayoutParams.addRule(CENTER_HORIZONTAL);
        dotContainerLayoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.width6px);
        dotContainer.setLayoutParams(dotContainerLayoutParams);
        addView(dotContainer);

        if (banners == null) {
            return;
        }
        synchronized (banners) {
            if (banners == null) {
                return;
            }
            // A null argument leaves the old list contents in place, so the view is rebuilt from
            // the previous banners.
            if (banner != null) {
                banners.clear();
                banners.addAll(banner);
            }
            // One dot slot per banner; an empty list gives a zero-length array and no dots.
            dots = new ImageView[banners.size()];
            int dotSize = DensityUtil.toPx(context, 10.0F);
            // A single banner gets a dot in the array, but the dot is never added to the
            // container, so no indicator shows.
            if (banners.size() == 1) {
                dot = new ImageView(context);
                dot.setLayoutParams(new LayoutParams(dotSize, dotSize));
                dots[0] = dot;
            } else if (banners.size() > 1) {
                for (int i = 0; i < banners.size(); i++) {
                    dot = new ImageView(context);
                    dot.setLayoutParams(new LayoutParams(dotSize, dotSize));
                    dots[i] = dot;

                    // The first dot starts focused because the pager starts at item 0, which maps
                    // to banner 0.
                    if (i == 0) {
                        dots[i].setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.dot_normal);
                    }
                    // This padding is in raw pixels, unlike the dot size, which is converted from
                    // dp.
                    dots[i].setPadding(5, 5, 5, 5);
                    dotContainer.addView(dots[i]);
                }
            }
            // The adapter constructor assigns this same list back to the banners field.
            pager.setAdapter(new BannerPagerAdapter(banners));
            pager.setOnPageChangeListener(new DotPageChangeListener());
            // Returning false leaves the event to the pager's own handling.
            pager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            autoPlayEnabled = true;
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            autoPlayEnabled = false;
                            break;
                        default:
                            autoPlayEnabled = true;
                            break;
                    }
                    return false; // 不消费事件，继续交给ViewPager处理
                }
            });
            pager.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void onBannerClick() {
                    if (banners.size() > 0) {
                        // Folds the endless page index back onto the list; for example, item 7
                        // with 3 banners opens banner 1.
                        int position = pager.getCurrentItem() % banners.size();
                        Map<String, Object> hierarchical = banners.get(position);
                        // 跳转并统计Banner点击事件
                        if (hierarchical != null) {
                            try {
                                String title = "";
                                if (hierarchical.containsKey("title")) {
                                    title = (String) hierarchical.get("title");
                                }
                                String classname = "";
                                if (hierarchical.containsKey("view")) {
                                    classname = (String) hierarchical.get("view");
                                }
                                Bundle extras = new Bundle();
                                if (hierarchical.containsKey("bundle")) {
                                    // A bundle entry replaces the empty default. If the entry is
                                    // not a Bundle, the cast throws and the outer catch skips both
                                    // navigation and the event.
                                    extras = (Bundle) hierarchical.get("bundle");
                                }
                                if (!TextUtils.isEmpty(classname)) {
                                    // A view value containing this app's package name is loaded as
                                    // an activity class and launched with the extras; any other
                                    // value is opened as a URI through ACTION_VIEW.
                                    if (classname.contains(context.getPackageName())) {
                                        try {
                                            Class forName = Class.forName(classname);
                                            Intent intent = new Intent();
                                            intent.setClass(context, forName);
                                            intent.putExtras(extras);
                                            context.startActivity(intent);
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(classname));
                                        context.startActivity(intent);
                                    }
                                }
                                // Sits in the same try as navigation, so a failure while starting
                                // the activity also skips this event; the home-page event below
                                // runs regardless.
                                AnalyticsTracker.trackEvent("首頁Banner廣告", "廣告點擊", title + "");
                            } catch (Exception e) {
                            }
                        }
                        AnalyticsTracker.trackHomePage("頂部廣告", "頂部廣告");
                    }
                }
            });
            startAutoScroll();
        }
    }

    /**
     * With fewer than two banners it only stops any running loop. Otherwise it stops the previous
     * thread before starting a new one, and the old loop exits once the field points elsewhere.
     */
    private void startAutoScroll() {
        if (banners == null || banners.size() <= 1) {
            stopAutoScroll();
            return;
        }
        stopAutoScroll();
        autoScrollThread = new Thread(new Runnable() {
            public void run() {
                running = true;
                // The identity check retires a replaced loop even after the newer thread sets
                // running back to true.
                while (running && Thread.currentThread() == autoScrollThread) {
                    if (autoPlayEnabled) {
                        try {
                            Thread.sleep(intervalMillis);
                        } catch (Exception e) {
                        }
                        // Posts the index and then advances it, for example 0 and then 1 on the
                        // next pass; the handler applies it on its own thread.
                        handler.sendEmptyMessage(currentPage.get());
                        currentPage.incrementAndGet();
                    }
                }
            }
        });
        autoScrollThread.start();
    }

    /**
     * Clears pending page messages, and interrupts and forgets the thread only while it is still
     * alive.
     */
    public void stopAutoScroll() {
        running = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (autoScrollThread != null && autoScrollThread.isAlive()) {
            autoScrollThread.interrupt();
            autoScrollThread = null;
        }
    }

    private final class BannerPagerAdapter extends PagerAdapter {

        /**
         * Views keyed by their endless position, so destroyItem removes exactly the view that was
         * created for that position.
         */
        private Map<Integer, ImageView> itemViews = new HashMap<>();

        public BannerPagerAdapter(List<Map<String, Object>> banners) {
            AdvertisementView.this.banners = banners;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (itemViews != null && itemViews.containsKey(position)) {
                container.removeView(itemViews.get(position));
                itemViews.remove(position);
            }
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // 返回真实广告位的无数倍
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A single banner disables swiping, and two or more banners enable it, each time a
            // page is created.
            if (banners != null && banners.size() > 0) {
                if (banners.size() == 1) {
                    pager.setSwipeEnabled(false);
                } else {
                    pager.setSwipeEnabled(true);
                }

                int realPosition = position % banners.size(); // 计算出真实的position
                Map<String, Object> banner = banners.get(realPosition);
                String advertisementBitmap = "";
                if (banner.containsKey("photo_src")) {
                    advertisementBitmap = (String) banner.get("photo_src");
                }
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
                ));
                // With a URL, the image loads into a center-cropped view over the placeholder;
                // without one, the bundled placeholder is stretched to fit.
                if (!TextUtils.isEmpty(advertisementBitmap)) {
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().loadUrlWithPlaceholder(advertisementBitmap, iv, R.drawable.banner001);
                } else {
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setImageResource(R.drawable.banner001);
                }
                itemViews.put(position, iv);
                container.addView(iv);

                return iv;
            } else {
                // With no banners, the pager still gets a placeholder page. That page is not
                // recorded in itemViews, so destroyItem leaves it in the container.
                pager.setSwipeEnabled(false);
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
                ));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(R.drawable.banner001);
                container.addView(iv);
                return iv;
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each created item is the ImageView itself, so an identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so restoreState has nothing to apply.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    private final class DotPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // With zero or one dot there is nothing to highlight.
            if (dots == null || dots.length <= 1) {
                return;
            }
            // Brings the auto-scroll counter in line with a manual swipe.
            currentPage.getAndSet(position);
            for (int i = 0; i < dots.length; i++) {
                // Folds the endless position onto a dot index; for example, page 8 with 3 dots
                // focuses dot 2, and every other dot is reset to normal.
                position = position % dots.length;
                if (dots[position] == null) {
                    continue;
                }
                dots[position].setBackgroundResource(R.drawable.dot_focused);
                if (position != i) {
                    dots[i].setBackgroundResource(R.drawable.dot_normal);
                }
            }

        }
    }

    public interface OnBannerClickListener {
        void onBannerClick();
    }

    /**
     * A pager that takes every touch from its children, keeps its parent from stealing a drag, and
     * turns a short tap into a banner click.
     */
    class BannerViewPager extends ViewPager {
        OnBannerClickListener listener;
        /**
         * downPoint is recorded on press; lastPoint is updated on every event and compared with it
         * on release.
         */
        PointF downPoint = new PointF();
        PointF lastPoint = new PointF();
        private boolean swipeEnabled = true;

        public BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            lastPoint.x = ev.getX();
            lastPoint.y = ev.getY();

            // Down and move ask ancestors not to intercept, so drags stay with the pager; up and
            // cancel hand interception back.
            if (getParent() != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint.x = ev.getX();
                        downPoint.y = ev.getY();
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(false);

                        // 抬起时与按下点的位移很小，视为点击

                        if (Math.abs(downPoint.x - lastPoint.x) < 10.0f &&
                                Math.abs(downPoint.y - lastPoint.y) < 10.0f) {

                            // A release within 10 px of the press on both axes counts as a tap.
                            // The click fires and the event is consumed here, so the pager's own
                            // handling never sees this release.
                            notifyBannerClick();
                            return true;
                        }
                        break;
                }
            }

            // With swiping disabled, every event is consumed without reaching the pager, although
            // tap detection above still runs.
            if (!swipeEnabled) {
                return true;
            }

            return super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepting every event sends touches on the child images through onTouchEvent,
            // where taps are detected.
            return true;
        }

        public void notifyBannerClick() {
            if (listener != null) {
                listener.onBannerClick();
            }
        }

        public void setOnBannerClickListener(OnBannerClickListener l) {
            listener = l;
        }

        public void setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
        }

    }
}
