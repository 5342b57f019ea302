/*
 * Stand-in for the RongCloud IM kit's chat input bar (io.rong.imkit.RongExtension): a text field, a
 * "+" toggle for the plugin panel that the registered extension modules fill, and a send button that
 * sends the text as a TextMessage to the conversation the host activity was opened for (its
 * "rong://.../conversation/<type>?targetId=" address). Views declared inside it in a layout stay in
 * the bar, before the text field.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {
    private final LinearLayout inputBar;
    private final LinearLayout pluginPanel;
    private final EditText inputEditText;
    private final Button pluginToggle;
    private final Button sendButton;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputBar = new LinearLayout(context);
        inputBar.setOrientation(HORIZONTAL);
        inputEditText = new EditText(context);
        inputEditText.setHint("輸入訊息");
        pluginToggle = new Button(context);
        pluginToggle.setText("+");
        sendButton = new Button(context);
        sendButton.setText("發送");
        inputBar.addView(inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(pluginToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        inputBar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pluginPanel = new LinearLayout(context);
        pluginPanel.setOrientation(HORIZONTAL);
        pluginPanel.setVisibility(GONE);
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExtensionExpanded()) {
                    collapseExtension();
                } else {
                    expandExtension();
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            inputBar.addView(child, inputBar.indexOfChild(inputEditText));
        }
        attachBars();
    }

    private void attachBars() {
        if (inputBar.getParent() == null) {
            addView(inputBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(pluginPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachBars();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDetachedFromExtension();
        }
        super.onDetachedFromWindow();
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public LinearLayout getPluginPanel() {
        return pluginPanel;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public boolean isExtensionExpanded() {
        return pluginPanel.getVisibility() == VISIBLE;
    }

    public void expandExtension() {
        pluginPanel.setVisibility(VISIBLE);
        hideSoftInput();
    }

    public void collapseExtension() {
        pluginPanel.setVisibility(GONE);
    }

    public void showSoftInput() {
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(inputEditText, 0);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    /** Sends the trimmed text unless it is empty, then clears the field. */
    private void sendText() {
        String text = inputEditText.getText().toString().trim();
        Uri uri = getContext() instanceof Activity ? ((Activity) getContext()).getIntent().getData() : null;
        String targetId = uri == null ? null : uri.getQueryParameter("targetId");
        Conversation.ConversationType type = uri == null ? null : Conversation.ConversationType.fromName(uri.getLastPathSegment());
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(targetId) || type == null) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null, null);
        inputEditText.setText("");
    }
}
