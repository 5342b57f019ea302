/*
 * Shows a wrap-sized popup of house type choices and reports the tapped choice to a
 * HouseTypeSelectListener as a string code. The constructor inflates the layout and sets up touch,
 * focus and input behaviour. It then registers the window as click handler for five item views,
 * and onClick maps each view id to one code. Outside touches dismiss the window.
 */
package com.lanvavio.android.hk591new.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.listener.HouseTypeSelectListener;

/**
 * 选择房屋类型的 PopupWindow
 */
public class HouseTypePopupWindow extends PopupWindow implements
        View.OnClickListener {

    /**
     * Set once in the constructor and must be non-null, because onClick calls it without a check.
     */
    private HouseTypeSelectListener listener;


    /**
     * The activity is used only to reach the layout inflater; the popup is not shown here, so
     * callers must use one of PopupWindow's show methods.
     */
    public HouseTypePopupWindow(Activity activity,
                                HouseTypeSelectListener listener) {

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.house_type_popup_dialog, null);

        setContentView(view);
        //设置宽高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);// ACTION_OUTSIDE点击外部才可以消失，所以设不设置获取焦点都可以消失
        setTouchable(true);// 设置可触摸
        setOutsideTouchable(true); // 设置窗口外可点击
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 软键盘弹出时调整窗口大小
        setInputMethodMode(INPUT_METHOD_NEEDED);// 强制项用户的输入法不盖住popupwindow
        update();
        setBackgroundDrawable(new ColorDrawable(0));// 如果不设置popupwindow无法关闭
        setAnimationStyle(R.style.AnimationPreview);// 设置显示和消失的动画效果
        view.findViewById(R.id.tv_house_rent).setOnClickListener(this);
        view.findViewById(R.id.tv_house_sale).setOnClickListener(this);
        view.findViewById(R.id.tv_house_newhouse).setOnClickListener(this);
        view.findViewById(R.id.tv_house_district).setOnClickListener(this);
        view.findViewById(R.id.tv_news_district).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The codes run from "1" to "5" in the order the items are registered in the constructor,
        // and any other view id is ignored. A new item therefore needs both a listener
        // registration there and a case here.
        switch (view.getId()) {
            case R.id.tv_house_rent:    //租
                listener.onHouseTypeSelected("1");
                break;
            case R.id.tv_house_sale:    //买
                listener.onHouseTypeSelected("2");
                break;
            case R.id.tv_house_newhouse://新
                listener.onHouseTypeSelected("3");
                break;
            case R.id.tv_house_district://社
                listener.onHouseTypeSelected("4");
                break;
            case R.id.tv_news_district://热
                listener.onHouseTypeSelected("5");
                break;
        }
    }
}
