/*
 * Builds a filter popup for bills that is as wide as the screen and holds four text tabs. A tap on
 * a tab calls selectTab so that only that tab is highlighted, then reports the tab's index to the
 * BillFilterListener given at construction. showAtAnchor shows the popup below an anchor view and
 * does nothing while it is already showing.
 */
package com.lanvavio.android.hk591new.widget2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.callback.BillFilterListener;

public class BillFilterPopup extends BasePopup {

    private View contentView;
    private BillFilterListener listener;

    private TextView allTab;
    private TextView paymentTab;
    private TextView consumptionTab;
    private TextView backMoneyTab;

    public BillFilterPopup(Activity mContext, BillFilterListener listener) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        contentView = inflater.inflate(R.layout.bill_popup_dialog, null);

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(mScreenWidth);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体不可获取焦点
        this.setFocusable(false);

        this.setOutsideTouchable(false);

        this.update();

        // A fully transparent background, so only the inflated layout's own drawing is visible
        // around the tabs.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        this.setBackgroundDrawable(dw);

        allTab = contentView.findViewById(R.id.tv_all);
        paymentTab = contentView.findViewById(R.id.tv_payment);
        consumptionTab = contentView.findViewById(R.id.tv_consumption);
        backMoneyTab = contentView.findViewById(R.id.tv_back_money);

        // Index sent to the listener for each tab: all 0, consumption 1, payment 2, back money 3.
        // These numbers follow the order of the click handlers below, not the order the fields are
        // declared in.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(allTab);
                BillFilterPopup.this.listener.onFilterSelected(0);
            }
        });

        consumptionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(consumptionTab);
                BillFilterPopup.this.listener.onFilterSelected(1);
            }
        });

        paymentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(paymentTab);
                BillFilterPopup.this.listener.onFilterSelected(2);
            }
        });

        backMoneyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(backMoneyTab);
                BillFilterPopup.this.listener.onFilterSelected(3);
            }
        });
    }

    /**
     * Resets every tab to the grey unselected colour, then paints the chosen one orange, so
     * exactly one tab is highlighted afterwards. Until the first tap, no tab is recoloured and the
     * layout's own colours show.
     */
    private void selectTab(TextView selectedTextView) {
        allTab.setTextColor(Color.parseColor("#909090"));
        paymentTab.setTextColor(Color.parseColor("#909090"));
        consumptionTab.setTextColor(Color.parseColor("#909090"));
        backMoneyTab.setTextColor(Color.parseColor("#909090"));

        selectedTextView.setTextColor(Color.parseColor("#ff7b00"));
    }

    /**
     * The xoff argument is negated and used as the vertical offset, so xoff 20 shows the popup 20
     * px higher than a zero offset would. The horizontal offset is the anchor's layout-params
     * width, which is -1 or -2, not a pixel size, when that width is MATCH_PARENT or WRAP_CONTENT.
     */
    public void showAtAnchor(View anchor, int xoff) {
        if (!this.isShowing()) {
            //设置弹出窗体显示的位置
            int offsetY = -xoff;
            showAsDropDown(anchor, anchor.getLayoutParams().width, offsetY);
        }
    }
}
