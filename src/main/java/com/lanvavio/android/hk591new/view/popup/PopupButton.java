/*
 * A Button that opens a full-screen PopupWindow (BasePopup) holding a caller-supplied
 * LinearLayout, and switches its background and right-hand icon between normal, pressed and
 * disabled resources. Resource ids and screen size are read in the attribute constructor.
 * setPopupView or setPopupMoreView installs a click handler that builds the window once and
 * reports onPopupShown to the PopupCallback. showPopup places the window below the button and
 * applies the pressed style. Any dismissal, including a click on the dimmed backdrop, runs
 * onDismiss, which restores the normal style and reports onPopupDismissed.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.widget2.BasePopup;
import com.lanvavio.android.hk591new.util.DensityUtil;
import com.lanvavio.android.hk591new.view.popup.callback.PopupCallback;

@SuppressLint("AppCompatCustomView")
public class PopupButton extends Button implements PopupWindow.OnDismissListener {
  /**
   * -1 marks a resource that was not supplied; each apply*Style method skips that part.
   */
  private int normalBackgroundRes = -1;
  private int pressedBackgroundRes = -1;
  private int normalIconRes = -1;
  private int pressedIconRes = -1;
  private int disabledIconRes = -1;
  private LinearLayout popupView;
  private int screenWidth;
  private int screenHeight;
  private BasePopup popupWindow;
  private PopupCallback listener;
  private Context context;
  private int paddingTop;
  private int paddingLeft;
  private int paddingRight;
  private int paddingBottom;

  public PopupButton(Context context) {
    super(context);
    this.context = context;
  }

  public PopupButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // Attributes must be loaded before initSizes, because initSizes applies the normal style using
    // them.
    loadAttributes(context, attrs);
    initSizes(context);
  }

  public PopupButton(
      Context context,
      AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, R.styleable.popupbtn);
    // Indices follow the popupbtn styleable order: 0 normal background, 1 normal icon, 2 pressed
    // background, 3 pressed icon, 4 disabled icon.
    normalBackgroundRes = typedArray.getResourceId(0, -1);
    pressedBackgroundRes = typedArray.getResourceId(2, -1);
    normalIconRes = typedArray.getResourceId(1, -1);
    pressedIconRes = typedArray.getResourceId(3, -1);
    disabledIconRes = typedArray.getResourceId(4, -1);
  }

  private void initSizes(Context context) {
    paddingTop = getPaddingTop();
    paddingLeft = getPaddingLeft();
    // The right padding is stored doubled and reused by every style change that has a background;
    // for example 10px in XML becomes 20px.
    paddingRight = getPaddingRight() * 2;
    paddingBottom = getPaddingBottom();
    applyNormalStyle();
    WindowManager window = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    // Display size in pixels, used to size the popup windows built in the click handlers.
    screenWidth = window.getDefaultDisplay().getWidth();
    screenHeight = window.getDefaultDisplay().getHeight();
  }

  public void dismissPopup() {
    if (null != popupWindow && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  public void showPopup() {
    // Nothing happens to the window until a click handler has created it, but the pressed style
    // below is applied either way.
    if (null != popupWindow && !popupWindow.isShowing()) {
      if (Build.VERSION.SDK_INT < 24) {
        popupWindow.showAsDropDown(this);
      } else {
        // From API 24 the window is placed explicitly. x is the button's left edge in its window,
        // y is its bottom, and the height fills the screen below the button's visible bottom:
        // heightPixels 1920 and rect.bottom 400 give 1520.
        int[] location = new int[2];
        this.getLocationInWindow(location);
        int height;
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        height = getResources().getDisplayMetrics().heightPixels - rect.bottom;
        popupWindow.setHeight(height);
        popupWindow.showAtLocation(
            this, Gravity.NO_GRAVITY, location[0], location[1] + this.getHeight());
      }
    }
    applyPressedStyle();
  }

  public void setListener(PopupCallback listener) {
    this.listener = listener;
  }

  /**
   * Replaces the button's click listener. The click builds the window on first use and notifies
   * the listener with the content view; it does not show the window itself.
   */
  public void setPopupView(final View contentView) {
    popupView = (LinearLayout) contentView;
    this.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // popupWindow is built only once, so later clicks and later calls to either setter
            // reuse the first window and its content.
            if (null == popupWindow) {
              Context mContext = context;
              LinearLayout emptyLayout = new LinearLayout(mContext);
              LinearLayout.LayoutParams emptyParams =
                  new LinearLayout.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.5));
              // Content spans the full width and half the screen height (960px when screenHeight
              // is 1920), inside a backdrop the size of the screen.
              contentView.setLayoutParams(emptyParams);
              emptyLayout.addView(contentView);
              // Alpha 60 black dims the area around the content.
              emptyLayout.setBackgroundColor(Color.argb(60, 0, 0, 0));
              popupWindow = new BasePopup(emptyLayout, screenWidth, screenHeight);
              popupWindow.setFocusable(true);
              popupWindow.setTouchable(true);
              popupWindow.setBackgroundDrawable(new BitmapDrawable());
              popupWindow.setOutsideTouchable(false);
              popupWindow.setOnDismissListener(PopupButton.this);
              // Clicks that land on the backdrop instead of the content close the popup, which in
              // turn triggers onDismiss.
              emptyLayout.setOnClickListener(
                  new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      popupWindow.dismiss();
                    }
                  });
              // Returning false leaves every touch to normal view dispatch.
              popupWindow.setTouchInterceptor(
                  new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                      return false;
                    }
                  });
            }
            if (null != listener) {
              listener.onPopupShown(popupView);
            }
          }
        });
  }

  /**
   * Same flow as setPopupView, but the content fills the backdrop and the window is shorter than
   * the screen by 128 dp, converted to pixels by DensityUtil.dip2px.
   */
  public void setPopupMoreView(final View contentView) {
    popupView = (LinearLayout) contentView;
    this.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (null == popupWindow) {
              LinearLayout emptyLayout = new LinearLayout(context);
              LinearLayout.LayoutParams emptyParams =
                  new LinearLayout.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
              contentView.setLayoutParams(emptyParams);
              emptyLayout.addView(contentView);
              emptyLayout.setBackgroundColor(Color.argb(60, 0, 0, 0));
              popupWindow =
                  new BasePopup(
                      emptyLayout,
                      screenWidth,
                      screenHeight - DensityUtil.dip2px(context, 128.0F));
              popupWindow.setFocusable(true);
              popupWindow.setTouchable(true);
              popupWindow.setBackgroundDrawable(new BitmapDrawable());
              popupWindow.setOutsideTouchable(false);
              popupWindow.setOnDismissListener(PopupButton.this);
              emptyLayout.setOnClickListener(
                  new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      popupWindow.dismiss();
                    }
                  });
              popupWindow.setTouchInterceptor(
                  new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                      return false;
                    }
                  });
            }
            if (null != listener) {
              listener.onPopupShown(popupView);
            }
          }
        });
  }

  private void applyPressedStyle() {
    if (pressedBackgroundRes != -1) {
      this.setBackgroundResource(pressedBackgroundRes);
      // The stored padding is set again after the background change, so every style keeps the same
      // padding.
      this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    if (pressedIconRes != -1) {
      Drawable drawable = getResources().getDrawable(pressedIconRes);
      // setCompoundDrawables needs the bounds set, so the icon is sized to its minimum width and
      // height and placed on the right.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      this.setCompoundDrawables(null, null, drawable, null);
    }
  }

  /**
   * Uses the pressed background together with the disabled icon; there is no separate disabled
   * background.
   */
  public void applyDisabledStyle() {
    if (pressedBackgroundRes != -1) {
      this.setBackgroundResource(pressedBackgroundRes);
      this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    if (disabledIconRes != -1) {
      Drawable drawable = getResources().getDrawable(disabledIconRes);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      this.setCompoundDrawables(null, null, drawable, null);
    }
  }

  private void applyNormalStyle() {
    if (normalBackgroundRes != -1) {
      this.setBackgroundResource(normalBackgroundRes);
      this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    if (normalIconRes != -1) {
      Drawable drawable = getResources().getDrawable(normalIconRes);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      this.setCompoundDrawables(null, null, drawable, null);
    }
  }

  @Override
  public void onDismiss() {
    applyNormalStyle();
    if (null != listener) {
      listener.onPopupDismissed(popupView);
    }
  }
}
