/*
 * Resumes a publish after the user picks an agent number type: the chosen text is stored as
 * agent_num in the handler's own params map, and the same publish request is posted again with the
 * handler's item and remove list.
 */
package com.lanvavio.android.hk591new.fragment;

import android.view.View;

import com.valtavik.fast.listener.HouseTypeSelectListener;

class AgentNumSelector implements HouseTypeSelectListener<String> {
    final PublishResponseHandler handler;

    AgentNumSelector(PublishResponseHandler publishResponseHandler) {
        this.handler = publishResponseHandler;
    }

    @Override
    public void onSelect(View v, String selectedText, int selectedPosition) {
        this.handler.params.put("agent_num", "" + selectedText);
        PublishResponseHandler publishResponseHandler = this.handler;
        publishResponseHandler.fragment.requestPublish(publishResponseHandler.params, publishResponseHandler.item, publishResponseHandler.removeList);
    }
}
