/*
 * Handles the server reply to a publish request sent by QuickPublishFragment.requestPublish,
 * reading status, res_code and redirect_url from the JSON. It keeps the fragment, the single house
 * or list of houses being published, and the exact params map that was posted, so a follow-up
 * request can reuse them. Depending on res_code it removes rows and reloads the list, asks for an
 * agent number type and retries through AgentNumSelector, logs the user out, or opens the returned
 * redirect URL in CommonBrowserActivity.
 */
package com.lanvavio.android.hk591new.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PublishResponseHandler implements ResponseCallback {
    final House item;
    final List removeList;
    final QuickPublishFragment fragment;
    final HashMap params;

    PublishResponseHandler(QuickPublishFragment quickPublishFragment, House item, List list, HashMap map) {
        this.fragment = quickPublishFragment;
        this.item = item;
        this.removeList = list;
        this.params = map;
    }

    @Override
    public void onResponse(String json) {
        // Cleared first so that the retry started from the agent number picker is not rejected by
        // requestPublish's in-progress check; in the shown code this is the only place the flag is
        // cleared.
        this.fragment.publishInProgress = false;
        if ((this.fragment.progressDialog != null) && this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog.dismiss();
        }
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = JsonUtils.parse(json);
            // Nothing else happens unless status is "1"; an empty body or any other status leaves
            // the list as it is and shows no message.
            if (JsonUtils.getString(object, "status").equals("1")) {
                String resCode = JsonUtils.getString(object, "res_code");
                String redirectUrl = JsonUtils.getString(object, "redirect_url");
                if (resCode.equals("200")) {
                    if (this.item != null) {
                        this.fragment.adapter.removeItem(this.item);
                    }
                    if (this.removeList != null) {
                        this.fragment.adapter.removeItems(this.removeList);
                    }
                    // refresh list from page 1 after successful operation
                    this.fragment.page = 1;
                    // loadPage(1, true) clears the adapter and sends the cached agreement value,
                    // so the local removals above are followed by a full reload from the server.
                    this.fragment.loadPage(this.fragment.page, true);
                } else if (resCode.equals("4001")) {
                    // Code 4001 asks for an agent number type: the distinct strings of
                    // agent_num_type are offered in their first-seen order, so ["S","E","S"] gives
                    // [S, E]; a missing or empty array falls back to S and E.
                    List<String> nums = new ArrayList<>();
                    JSONArray jsonAgentNumType = JsonUtils.getJsonArray(object, "agent_num_type");
                    if ((jsonAgentNumType != null) && (jsonAgentNumType.length() > 0)) {
                        for (int i = 0; i < jsonAgentNumType.length(); i++) {
                            String numType = JsonUtils.getStringAt(jsonAgentNumType, i);
                            if (!nums.contains(numType)) {
                                nums.add(numType);
                            }
                        }
                    } else {
                        nums.add("S");
                        nums.add("E");
                    }
                    if (this.fragment.agentNumPicker != null) {
                        this.fragment.agentNumPicker.setData(nums);
                        if ((this.fragment.getActivity() != null) && !this.fragment.getActivity().isFinishing()) {
                            // The picker is shown only while the activity is alive; the selector
                            // holds this handler, so the choice is merged into the same params map
                            // and posted again.
                            this.fragment.agentNumPicker.setOnSelectListener(new AgentNumSelector(this));
                            this.fragment.agentNumPicker.show();
                        }
                    }
                } else if (resCode.equals("4004")) {
                    BaseApplication.getInstance().logout();
                }
                // Codes 200, 4002 and 4003 also open redirect_url in the in-app browser, so a
                // success both reloads the list and shows that page.
                if (((resCode.equals("200") || resCode.equals("4002")) || resCode.equals("4003"))
                        && (this.fragment.getActivity() != null)) {
                    Intent intent = new Intent(this.fragment.getActivity(), CommonBrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "" + redirectUrl);
                    bundle.putString("title", "");
                    intent.putExtras(bundle);
                    this.fragment.getActivity().startActivity(intent);
                }
            }
        }
    }
}
