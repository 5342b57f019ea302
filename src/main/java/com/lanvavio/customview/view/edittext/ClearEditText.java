/*
 * An EditText that shows its right-hand icon only while it is focused and holds text, and empties
 * itself when a release lands on that icon's strip. The constructor captures the left and right
 * compound drawables, redraws with only the left one, and registers the view as its own focus and
 * text listener. onFocusChange records focus in hasFocus, onTextChanged uses that flag and the
 * text to add or drop the right icon, and onTouchEvent checks each release against the right
 * compound padding.
 */
package com.lanvavio.customview.view.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带删除功能的输入框
 */
public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    /**
     * 获取焦点状态
     */
    private boolean hasFocus = false;
    /**
     * 左侧图标
     */
    private Drawable leftDrawable;
    /**
     * 右侧图标
     */
    private Drawable rightDrawable;
    /**
     * 位置
     */
    private int touchX = 0;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after super so drawables set by XML or style are already in place to be captured.
        initDrawables();
    }

    /**
     * 注册监听器
     */
    private void addListeners() {
        try {
            setOnFocusChangeListener(this);
            addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新图片资源
     */
    private void updateDrawables() {
        try {
            // Only the left icon is shown; the right one stays in rightDrawable until focused text
            // becomes non-empty.
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null,
                    null);
            addListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化图片
     */
    private void initDrawables() {
        try {
            // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left icon
            // and index 2 the right.
            leftDrawable = getCompoundDrawables()[0];
            rightDrawable = getCompoundDrawables()[2];

            updateDrawables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 焦点监听 */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            // Stored for onTextChanged; text changed while the field is unfocused leaves the icons
            // as they were.
            this.hasFocus = hasFocus;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 输入框变化监听 */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            if (TextUtils.isEmpty(s)) {
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                        null, null);
            } else {
                if (rightDrawable == null) {
                    rightDrawable = getCompoundDrawables()[2];
                }
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
                        rightDrawable, null);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /* 触摸监听 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchX = (int) event.getX();
                // 判断触摸点是否在水平范围内
                boolean isInnerWidth = (getWidth() - touchX <= getCompoundPaddingRight());
                if (isInnerWidth && getCompoundDrawables()[2] != null
                        && !TextUtils.isEmpty(getText().toString())) {
                    // Clearing fires onTextChanged with empty text, which hides the right icon if
                    // the field has focus.
                    setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置左侧图片
     */
    public void setLeftDrawable(Drawable drawable) {
        leftDrawable = drawable;
        updateDrawables();
    }

    /**
     * 设置右侧图片
     */
    public void setRightDrawable(Drawable drawable) {
        rightDrawable = drawable;
        updateDrawables();
    }
}
