/*
 * A message tab fragment that hosts a ConversationListController and asks it to refresh in three
 * cases: when the fragment resumes, when it is shown again after being hidden, and when it
 * receives the com.house.MESSAGE_ACTION broadcast. The broadcast receiver is registered on the
 * host activity in onCreate and unregistered in onDestroy. The controller is built later, in
 * onCreateView, so a broadcast that arrives before the view exists is skipped by the null check.
 */
package com.lanvavio.android.hk591new.ui.main.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.ui.main.message.conversation.ConversationListController;

public class MessageFragment extends Fragment {

    private ConversationListController presenter;

    private MessageBroadcast broadcastReceiver = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastReceiver = new MessageBroadcast();
        //广播
        broadcastReceiver.setListener(new MessageBroadcast.Listener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction().equals("com.house.MESSAGE_ACTION")) {
                        if (presenter != null) {
                            presenter.refresh();
                        }
                    }
                }
            }
        });
        // Registration needs an attached activity; if getActivity() is null here, the fragment
        // never receives the broadcast.
        if (broadcastReceiver != null && getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.house.MESSAGE_ACTION");
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        View statusBarView = root.findViewById(R.id.status_bar_view);
        // On API 21 and above, the placeholder view is shown and given the status bar's height so
        // the layout reserves that space; older versions hide it instead.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(getContext(), statusBarView);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        presenter = new ConversationListController(getActivity(), root);
        return root;
    }

    private void refreshMessages() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions call onHiddenChanged but not onResume, so without this
        // refresh a tab switched back into view would keep stale conversations.
        if (!hidden) {
            //刷新
            refreshMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
                // Clearing the reference makes the check above skip any later attempt to
                // unregister again.
                broadcastReceiver = null;
            }
        } catch (Exception e) {
        }
    }
}
