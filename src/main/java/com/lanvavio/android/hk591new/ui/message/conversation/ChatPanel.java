/*
 * Inflates the chat page once and hands that view to ConversationListController, which fills it.
 * refresh only passes through to the controller, so the owner calls it whenever the list should
 * reload.
 */
package com.lanvavio.android.hk591new.ui.message.conversation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.main.message.conversation.ConversationListController;

/**
 * The message screen's chat page: the conversation list of the messages tab
 * (ConversationListController) on its own view.
 */
public class ChatPanel {

    private final View view;
    private final ConversationListController controller;

    public ChatPanel(Activity activity) {
        view = LayoutInflater.from(activity).inflate(R.layout.panel_message_chat, null);
        // The controller works on this same view, so it has to be built after inflation.
        controller = new ConversationListController(activity, view);
    }

    public View getView() {
        return view;
    }

    public void refresh() {
        controller.refresh();
    }
}
