/*
 * Provides a dialog with a title, a message, an input field and two bottom buttons, built from
 * fixed resource ids. The view fields stay null until onCreate inflates dialog_round. Until then,
 * every getter returns null and every size setter silently does nothing. The second group of
 * methods are alternative names that return the same views or delegate to the same setters.
 */
package com.lanvavio.customview.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.customview.ResourceIds;

public class MessageDialog extends Dialog {

    /**
     * Filled only by onCreate. A dialog that has never been created or shown leaves all of these
     * null.
     */
    private TextView titleView;
    private TextView messageView;
    private EditText messageEdit;
    private Button leftButton;
    private Button rightButton;
    private View buttonGap;
    private LinearLayout dialogLayout;
    private LinearLayout bottomButtonLayout;

    public MessageDialog(Context context) {
        // Applies the fixed wyq_dialog_style theme to every MessageDialog.
        super(context, ResourceIds.StyleRes.wyq_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lookups below, since findViewById searches the content set here.
        setContentView(ResourceIds.LayoutRes.dialog_round);
        titleView = findViewById(ResourceIds.IdRes.tv_title);
        messageView = findViewById(ResourceIds.IdRes.tv_message);
        messageEdit = findViewById(ResourceIds.IdRes.et_message);
        leftButton = findViewById(ResourceIds.IdRes.btn_left);
        rightButton = findViewById(ResourceIds.IdRes.btn_right);
        buttonGap = findViewById(ResourceIds.IdRes.v_button_gap);
        dialogLayout = findViewById(ResourceIds.IdRes.dialog_layout);
        bottomButtonLayout = findViewById(ResourceIds.IdRes.dialog_bottom_button);
    }

    public void setDialogSize(float width, float height) {
        if (dialogLayout != null) {
            ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
            // Casting truncates toward zero, so 300.7f becomes 300. Passing -1f yields -1, which
            // equals MATCH_PARENT, and -2f yields WRAP_CONTENT.
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
            dialogLayout.setLayoutParams(layoutParams);
        }
    }

    public void setBottomButtonHeight(float height) {
        if (bottomButtonLayout != null) {
            ViewGroup.LayoutParams layoutParams = bottomButtonLayout.getLayoutParams();
            // Always resets the width to MATCH_PARENT, overriding any width the layout gave the
            // button row; only the height comes from the argument.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) height;
            bottomButtonLayout.setLayoutParams(layoutParams);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public EditText getMessageEdit() {
        return messageEdit;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public View getButtonGap() {
        return buttonGap;
    }

    // The names the chat and contact screens call: the input field and the two buttons.
    public void setTitleHeight(float height) {
        if (titleView != null) {
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            // Only the height changes; the title keeps its existing width.
            layoutParams.height = (int) height;
            titleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the same EditText as getMessageEdit; getCancelButton and getConfirmButton return the
     * left and right buttons.
     */
    public EditText getInputView() {
        return messageEdit;
    }

    public Button getCancelButton() {
        return leftButton;
    }

    public Button getConfirmButton() {
        return rightButton;
    }

    // The names the posting and contact screens call as well.
    public void setSize(float width, float height) {
        setDialogSize(width, height);
    }

    /**
     * setButtonHeight and setRowHeight both go to setBottomButtonHeight, so each one also forces
     * the row width to MATCH_PARENT.
     */
    public void setButtonHeight(float height) {
        setBottomButtonHeight(height);
    }

    public void setRowHeight(float height) {
        setBottomButtonHeight(height);
    }

    public View getDividerView() {
        return buttonGap;
    }
}
