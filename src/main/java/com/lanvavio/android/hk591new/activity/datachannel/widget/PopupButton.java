/*
 * Toggles a popup below the button. setPopupView stores the content and wires the click that opens
 * or closes it. On the first opening the content is wrapped in a full-size dimmed backdrop inside
 * a PopupWindow, and that window is reused after. Every way of closing ends in onDismiss, which
 * clears the selected state and tells the listener.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Button that drops its popup view down below itself on a click and closes it on the next click,
 * a tap on the dimmed area below, or dismissPopup().
 */
@SuppressLint("AppCompatCustomView")
public class PopupButton extends Button implements PopupWindow.OnDismissListener {
    private View popupView;
    private PopupWindow popupWindow;
    private PopupListener listener;

    public PopupButton(Context context) {
        super(context);
    }

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Until this is called a click does nothing.
     */
    public void setPopupView(View view) {
        this.popupView = view;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPopup();
                } else {
                    showPopup();
                }
            }
        });
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    private void showPopup() {
        if (popupView == null) {
            return;
        }
        // Window and backdrop are built once from the view given at that time.
        if (popupWindow == null) {
            FrameLayout backdrop = new FrameLayout(getContext());
            // Black at alpha 60 of 255, a light dim over the screen below.
            backdrop.setBackgroundColor(Color.argb(60, 0, 0, 0));
            // The content fills the width and half the screen height: on a 1920-pixel screen it is
            // 960 high, and the rest of the backdrop is the dimmed area.
            backdrop.addView(popupView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().heightPixels / 2));
            backdrop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
            popupWindow = new PopupWindow(backdrop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Focus lets the popup take key events, so the back key closes it.
            popupWindow.setFocusable(true);
            // A background drawable lets PopupWindow close on back and outside touches on older
            // platforms.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOnDismissListener(this);
        }
        // Anchored to the button, the window opens just below it.
        popupWindow.showAsDropDown(this);
        // The selected state stays on while the popup shows and is cleared in onDismiss.
        setSelected(true);
        if (listener != null) {
            listener.onShow(this);
        }
    }

    public void dismissPopup() {
        // The isShowing check makes a second call harmless.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Reached by every route to closing, so the button and the listener never stay out of
        // step.
        setSelected(false);
        if (listener != null) {
            listener.onHide(this);
        }
    }
}
