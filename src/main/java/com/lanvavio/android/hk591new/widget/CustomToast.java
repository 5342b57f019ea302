/*
 * Builds a short, centered Toast whose content is inflated from a layout, with the given text
 * placed in its message TextView; callers get one from createToast and then call show, which only
 * defers to Toast.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;

/**
 * 使用自定义布局的 Toast，使用show方法显示
 */
public class CustomToast extends Toast {
    public CustomToast(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Each call creates a new toast and a new view. The view is inflated with a null parent, so it
     * is attached only when the toast is shown.
     */
    public static CustomToast createToast(Context context, CharSequence text) {
        CustomToast toast = new CustomToast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_base_toast_view, null);
        TextView tvToast = (TextView) view.findViewById(R.id.toast_message);
        tvToast.setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
