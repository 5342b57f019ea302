/*
 * Drives a four-tab filter bar in which one shared popup shows a different panel for each tab: the
 * area panel for the first tab, price for the second, acreage for the third and more filters for
 * the fourth. The constructor finds each tab's label, arrow and clickable container in the
 * activity layout. It also builds all four panels up front with the same SearchPanelListener, so
 * each panel reports to the caller directly. A tab tap goes through onClick, which uses state to
 * tell whether that tab's panel is already open, closes through hidePopups and opens through
 * showPopup. Tab highlighting is not tied to clicks; callers drive it through the text and
 * selected setters.
 */
package com.lanvavio.android.hk591new.activity.newhouse.search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.listener.SearchPanelListener;
import com.lanvavio.android.hk591new.widget2.FilterPopupWindow;

public class FilterBar implements View.OnClickListener {
    private Activity activity;
    private PriceView priceView;
    private AreaView areaView;
    private AcreageView acreageView;
    private MoreFilterView moreFilterView;
    /**
     * Which tab's panel the popup holds; NORMAL means none. It returns to NORMAL only inside
     * hidePopups, and only when the popup was showing at that moment.
     */
    private FilterState state = FilterState.NORMAL;

    /**
     * A single popup window reused for all four panels; showPopup swaps its content view, so at
     * most one panel is visible at a time.
     */
    private FilterPopupWindow popup;
    private ImageView oneIcon, twoIcon, threeIcon, fourIcon;
    private TextView oneText, twoText, threeText, fourText;

    /**
     * 选中箭头
     */
    private int activeIconRes;
    /**
     * 未选中箭头
     */
    private int inactiveIconRes;
    /**
     * 未选中文本颜色
     */
    private int inactiveColor;
    /**
     * 选中文本颜色
     */
    private int activeColor;


    /**
     * The activity's layout must already hold the eight tab views and four containers, since they
     * are looked up once here; findViewById yields null for a missing id, which the text setters
     * guard against. Default colors and arrows are set before the panels are built.
     */
    public FilterBar(Activity act, SearchPanelListener listener) {
        this.activity = act;

        popup = new FilterPopupWindow(this.activity);

        oneText = (TextView) this.activity.findViewById(R.id.tv_search_one);
        twoText = (TextView) this.activity.findViewById(R.id.tv_search_two);
        threeText = (TextView) this.activity.findViewById(R.id.tv_search_three);
        fourText = (TextView) this.activity.findViewById(R.id.tv_search_four);

        oneIcon = (ImageView) this.activity.findViewById(R.id.iv_search_one);
        twoIcon = (ImageView) this.activity.findViewById(R.id.iv_search_two);
        threeIcon = (ImageView) this.activity.findViewById(R.id.iv_search_three);
        fourIcon = (ImageView) this.activity.findViewById(R.id.iv_search_four);

        // All four containers route to this object's onClick, which tells them apart by view id.
        this.activity.findViewById(R.id.ll_search_one).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_search_two).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_search_three).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_search_four).setOnClickListener(this);

        activeIconRes = R.drawable.ic_arrow_drop_down_blue_24dp;
        inactiveIconRes = R.drawable.ic_arrow_drop_down_gray_24dp;
        inactiveColor = Color.parseColor("#282828");
        activeColor = Color.parseColor("#1d7ad7");

        // The price and more panels inflate their views in their own constructors, so switching
        // tabs later only swaps a ready view into the popup.
        areaView = new AreaView(this.activity, listener);
        priceView = new PriceView(this.activity, listener);
        acreageView = new AcreageView(this.activity, listener);
        moreFilterView = new MoreFilterView(this.activity, listener);
    }

    public void setOneText(String text) {
        if (oneText != null) {
            oneText.setText(text);
        }
    }

    public void setTwoText(String text) {
        if (twoText != null) {
            twoText.setText(text);
        }
    }

    public void setThreeText(String text) {
        if (threeText != null) {
            threeText.setText(text);
        }
    }

    public void setFourText(String text) {
        if (fourText != null) {
            fourText.setText(text);
        }
    }

    /**
     * Paints the first tab as active or inactive from the color and arrow fields current at call
     * time; the other three selected setters do the same for their own tabs.
     */
    public void setOneSelected(boolean isSelected) {
        if (oneIcon != null) {
            if (isSelected) {
                oneText.setTextColor(activeColor);
                oneIcon.setImageResource(activeIconRes);
            } else {
                oneText.setTextColor(inactiveColor);
                oneIcon.setImageResource(inactiveIconRes);
            }
        }
    }

    public void setTwoSelected(boolean isSelected) {
        if (twoIcon != null) {
            if (isSelected) {
                twoText.setTextColor(activeColor);
                twoIcon.setImageResource(activeIconRes);
            } else {
                twoText.setTextColor(inactiveColor);
                twoIcon.setImageResource(inactiveIconRes);
            }
        }
    }

    public void setThreeSelected(boolean isSelected) {
        if (threeIcon != null) {
            if (isSelected) {
                threeText.setTextColor(activeColor);
                threeIcon.setImageResource(activeIconRes);
            } else {
                threeText.setTextColor(inactiveColor);
                threeIcon.setImageResource(inactiveIconRes);
            }
        }
    }

    public void setFourSelected(boolean isSelected) {
        if (fourIcon != null) {
            if (isSelected) {
                fourText.setTextColor(activeColor);
                fourIcon.setImageResource(activeIconRes);
            } else {
                fourText.setTextColor(inactiveColor);
                fourIcon.setImageResource(inactiveIconRes);
            }
        }
    }



    /**
     * Only stored; arrows already drawn keep their image until the next selected-setter call for
     * that tab.
     */
    public void setActiveIconRes(int activeIconRes) {
        this.activeIconRes = activeIconRes;
    }

    public void setInactiveIconRes(int inactiveIconRes) {
        this.inactiveIconRes = inactiveIconRes;
    }

    /**
     * Also handed to the price panel as its selected-tab color so its unit and total tabs match
     * the bar; PriceView applies it only when it next repaints a tab, on refresh or a tab tap.
     */
    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        if (priceView != null) {
            priceView.setSelectedColor(activeColor);
        }
    }

    /**
     * Mirrors setActiveColor: the price panel takes this as its normal-tab color, and bar labels
     * already painted keep their old color until their selected setter runs again.
     */
    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        if (priceView != null) {
            priceView.setNormalColor(inactiveColor);
        }
    }



    /**
     * Every tab follows the same toggle. Example: with the price panel open (state TWO), tapping
     * the second tab only hides it and state becomes NORMAL; tapping the fourth tab instead hides
     * the price panel, then shows the more-filters panel and sets state to FOUR.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_four:
                if (state == FilterState.FOUR) {
                    hidePopups();
                } else {
                    // hidePopups runs on the opening path too, so the price and more panels are
                    // redrawn from their confirmed choices before any panel is shown.
                    hidePopups();
                    showPopup(moreFilterView.getRootView(), v);
                    state = FilterState.FOUR;
                }
                break;
            case R.id.ll_search_one:
                if (state == FilterState.ONE) {
                    hidePopups();
                } else {
                    hidePopups();
                    showPopup(areaView.getRootView(), v);
                    state = FilterState.ONE;
                }
                break;
            case R.id.ll_search_three:
                if (state == FilterState.THREE) {
                    hidePopups();
                } else {
                    hidePopups();
                    showPopup(acreageView.getRootView(), v);
                    state = FilterState.THREE;
                }
                break;
            case R.id.ll_search_two:
                if (state == FilterState.TWO) {
                    hidePopups();
                } else {
                    hidePopups();
                    showPopup(priceView.getRootView(), v);
                    state = FilterState.TWO;
                }
                break;
        }
    }

    /**
     * Reconfigures the popup on every show because the same window is reused for different
     * content. Does nothing when the popup or the panel view is null.
     */
    private void showPopup(View view, View anchor) {
        if (popup != null && view != null) {
            popup.setContentView(view);
            popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setTouchable(true);
            // Not focusable, so the popup does not take focus from the activity window.
            popup.setFocusable(false);
            // Returning false lets every touch be handled by the popup's content as usual.
            popup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setAnimationStyle(R.style.popupWindowAnimation);

            // 位置显示在外层控件的下层
            popup.showAsDropDown(anchor);
        }
    }

    /**
     * False when no popup exists; otherwise it tells whether some panel is shown, not which one.
     */
    public boolean isPopupShowing() {
        if (popup == null) {
            return false;
        }
        return popup.isShowing();
    }

    /**
     * 关闭 popup
     */
    public void hidePopups() {
        // The state reset sits inside this check, so calling hidePopups with nothing showing
        // leaves state as it was.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            state = FilterState.NORMAL;
        }

        // The area, price and more panels are refreshed on every call, whether or not the popup
        // was showing.
        if (areaView != null) {
            areaView.refresh();
        }
        if (priceView != null)
            priceView.refresh();
        if (moreFilterView != null)
            moreFilterView.refreshSelection();
    }

    /**
     * NORMAL means no panel is open; ONE to FOUR match the tab cases in onClick.
     */
    private enum FilterState {
        NORMAL, ONE, TWO, THREE, FOUR;
    }
}
