/*
 * Base for full-width dialogs pinned to the bottom of the screen. Subclasses supply a layout id
 * and fill the inflated view in initContentView. onCreate applies a titleless style, and
 * onCreateView inflates the layout and sets outside-touch cancelling. Once the dialog window
 * exists, onStart sets dim, width, height and bottom gravity from the overridable hooks, and
 * showDialog shows the dialog under getDialogTag's tag.
 */
package com.lanvavio.android.hk591new.view.bottomdialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseBottomDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate rather
        // than later.
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131820791);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature is only allowed before the window's content is set, and DialogFragment
        // sets that content from the view returned here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        // The layout is inflated with attachToRoot false because the returned view becomes the
        // dialog's content.
        View view = inflater.inflate(getLayoutResId(), container, false);
        initContentView(view);
        return view;
    }

    public abstract void initContentView(View view);

    public abstract int getLayoutResId();

    /**
     * 点击外部区域是否可以取消，默认为true
     *
     * @return true false
     */
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied in onStart because the dialog and its window exist by
        // then.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取对话框当前的参数值
        lp.dimAmount = getDimAmount();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度为屏幕宽度
        //高度可根据需求灵活调整
        if (getDialogHeight() > 0 || getDialogHeight() == WindowManager.LayoutParams.WRAP_CONTENT) {
            lp.height = getDialogHeight();
        } else {
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 背景昏暗度  1完全不透明
     */
    public float getDimAmount() {
        return 0.2f;
    }

    /**
     * dialog tag
     */
    public String getDialogTag() {
        return "base_bottom_dialog";
    }

    /**
     * dialog height
     *
     * @return -2表示WRAP_CONTENT, -1表示MATCH_PARENT
     */
    public int getDialogHeight() {
        // The default is full height; override it to return pixels or WRAP_CONTENT.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void showDialog(FragmentManager manager) {
        this.show(manager, getDialogTag());
    }
}
