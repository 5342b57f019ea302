/*
 * Moves a ViewPager forward one page at a time on a Timer and wraps back to the first page. start
 * schedules a repeating MessageTimerTask, and stop cancels it. ScrollHandler holds the scroller
 * only weakly and turns the page when a message with its constant arrives, but only after
 * setPageCount has been given 2 or more.
 */
package com.lanvavio.android.baselib.util;

import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class AutoScroller {
  private ViewPager viewPager;

  private int pageCount;

  private Timer timer;

  ScrollHandler handler;

  public AutoScroller(ViewPager viewPager) {
    this.viewPager = viewPager;
    initScroll();
    this.viewPager.setPageMargin(30);
    handler = new ScrollHandler(this);
    this.viewPager.setOnTouchListener(new TouchListener(this));
  }

  private void initScroll() {
  }

  /**
   * 停止计时器
   */
  public void stop() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  public void setPageCount(int count) {
    this.pageCount = count;
  }

  /**
   * Timer.schedule reads the argument as milliseconds and uses it both as the first delay and as
   * the period.
   */
  public void start(int seconds) {
    this.timer = new Timer();
    this.timer.schedule(new MessageTimerTask(this), seconds, seconds);
  }

  static class ScrollHandler extends Handler {
    WeakReference<AutoScroller> reference;

    public ScrollHandler(AutoScroller autoScroll) {
      reference = new WeakReference<AutoScroller>(autoScroll);
    }

    @Override
    public void handleMessage(Message msg) {
      if (520131474 == msg.what && reference.get().pageCount >= 2) {
        // Example: with pageCount 3 and current item 2, the next item is (2 + 1) % 3 = 0, so the
        // pager returns to the first page.
        int child = (reference.get().viewPager.getCurrentItem() + 1) %
          reference.get().pageCount;
        reference.get().initScroll();
        reference.get().viewPager.setCurrentItem(child);
      }
    }

  }

}
