/*
 * Drives the contact panel at the bottom of a house detail screen. The constructor looks up three
 * agent rows, with their IM, WhatsApp and call buttons, in the activity's layout and routes all
 * clicks to ClickListener. updateAgents parses the server's agent JSON, fills the rows and stores
 * each button's payload in its view tag. It also keeps the RongCloud house card fields, the house
 * and the agent list in fields that the click handlers read later. Clicks open a chat, WhatsApp,
 * the dialer or an email chooser, report the action, and expand or collapse the extra rows behind
 * a cover view.
 */
package com.lanvavio.android.hk591new.ui.detailsList.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.rong.RongCloudMessage;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.contact.ContactInfo;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.lanvavio.android.hk591new.widget2.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 電話聯繫人對象
 */
public class ContactPanel {
    private Activity activity;
    private House house;
    private CacheStore userPrefs;
    /**
     * Dim overlay that shows while the extra rows are expanded; tapping it collapses them again.
     */
    private View coverView;
    /**
     * Its tag holds the expand state as a string, "0" for collapsed and "1" for expanded, which
     * the arrow click reads and flips.
     */
    private ImageView arrowView;
    private RelativeLayout linkmanPanel;
    private RelativeLayout dealPanel;
    /**
     * The row arrays below are indexed alike: slot i holds the widgets of agent i from agentList,
     * with three slots in all.
     */
    private RelativeLayout[] linkmanRows;
    private TextView[] linkmanNames;
    private LinearLayout[] linkmanImButtons;
    private RelativeLayout[] whatsappButtons;
    private LinearLayout[] callButtons;
    private TextView[] callLabels;
    /**
     * Filled by updateAgents from the response's rongCloud object and read by buildRongMessage to
     * build the house card sent before a chat opens.
     */
    private Map<String, String> rongCloudParams = new HashMap<>();
    /**
     * Null until the first non-empty result arrives. Its size decides whether the arrow shows and
     * how many rows expand.
     */
    private List<ContactInfo> agents = null;

    /**
     * The activity's layout must already be inflated, because every widget is looked up here once
     * by id and used afterwards without further lookups.
     */
    public ContactPanel(Activity activity, CacheStore userPrefs) {
        this.activity = activity;
        this.userPrefs = userPrefs;

        linkmanPanel = (RelativeLayout) this.activity.findViewById(R.id.rl_detail_panel_linkman);
        dealPanel = (RelativeLayout) this.activity.findViewById(R.id.rl_detail_panel_deal);

        // 背景遮罩層
        coverView = this.activity.findViewById(R.id.v_detail_cover);
        coverView.setVisibility(View.GONE);

        // 展開箭頭圖像
        arrowView = (ImageView) this.activity.findViewById(R.id.iv_detail_bottom_arrow);

        // 聯繫人欄位
        linkmanRows = new RelativeLayout[3];
        linkmanRows[0] = (RelativeLayout) this.activity.findViewById(R.id.rl_linkman_one);
        linkmanRows[1] = (RelativeLayout) this.activity.findViewById(R.id.rl_linkman_two);
        linkmanRows[2] = (RelativeLayout) this.activity.findViewById(R.id.rl_linkman_three);

        // 聯繫人名字
        linkmanNames = new TextView[3];
        linkmanNames[0] = (TextView) this.activity.findViewById(R.id.tv_linkman_one_name);
        linkmanNames[1] = (TextView) this.activity.findViewById(R.id.tv_linkman_two_name);
        linkmanNames[2] = (TextView) this.activity.findViewById(R.id.tv_linkman_three_name);

        // 在線洽詢
        linkmanImButtons = new LinearLayout[3];
        linkmanImButtons[0] = (LinearLayout) this.activity.findViewById(R.id.ll_linkman_one_im);
        linkmanImButtons[1] = (LinearLayout) this.activity.findViewById(R.id.ll_linkman_two_im);
        linkmanImButtons[2] = (LinearLayout) this.activity.findViewById(R.id.ll_linkman_three_im);

        // WhatsApp訊息
        whatsappButtons = new RelativeLayout[3];
        whatsappButtons[0] = (RelativeLayout) this.activity.findViewById(R.id.rl_linkman_one_whatsapp);
        whatsappButtons[1] = (RelativeLayout) this.activity.findViewById(R.id.rl_linkman_two_whatsapp);
        whatsappButtons[2] = (RelativeLayout) this.activity.findViewById(R.id.rl_linkman_three_whatsapp);

        // 電話洽詢
        callButtons = new LinearLayout[3];
        callButtons[0] = (LinearLayout) this.activity.findViewById(R.id.ll_linkman_one_call);
        callButtons[1] = (LinearLayout) this.activity.findViewById(R.id.ll_linkman_two_call);
        callButtons[2] = (LinearLayout) this.activity.findViewById(R.id.ll_linkman_three_call);

        // 電話文字
        callLabels = new TextView[3];
        callLabels[0] = (TextView) this.activity.findViewById(R.id.tv_linkman_one_call);
        callLabels[1] = (TextView) this.activity.findViewById(R.id.tv_linkman_two_call);
        callLabels[2] = (TextView) this.activity.findViewById(R.id.tv_linkman_three_call);

        // 箭頭(預設)
        arrowView.setTag("0");
        // Starts collapsed, with only the first row visible, to match the "0" tag set on the
        // arrow.
        linkmanRows[0].setVisibility(View.VISIBLE);
        linkmanRows[1].setVisibility(View.GONE);
        linkmanRows[2].setVisibility(View.GONE);

        arrowView.setOnClickListener(new ClickListener());
        coverView.setOnClickListener(new ClickListener());
        // Rows become clickable with no listener, so taps on a row's empty area are consumed
        // instead of reaching views underneath.
        for (int i = 0; i < 3; i++) {
            linkmanRows[i].setClickable(true);
            linkmanImButtons[i].setOnClickListener(new ClickListener());
            whatsappButtons[i].setOnClickListener(new ClickListener());
            callButtons[i].setOnClickListener(new ClickListener());
        }
    }

    /**
     * Rebuilds agents and the row widgets from a JSON string whose status must be "1". With any
     * other status, the agent list is cleared but the rows keep their old contents. house is
     * stored first, so it is updated even when result is empty and nothing else changes. An
     * exception anywhere in parsing silently ends that step, but the arrow check further down
     * still runs.
     */
    public synchronized void updateAgents(String result, House house) {
        try {
            this.house = house;
            if (TextUtils.isEmpty(result)) {
                return;
            }

            if (agents == null) {
                agents = new ArrayList<ContactInfo>();
            } else {
                agents.clear();
            }

            JSONObject obj = JsonUtils.toJsonObject(result);
            String status = JsonUtils.getString(obj, "status");
            if (status.equals("1")) {
                JSONObject dataObj = JsonUtils.getJsonObject(obj, "data");

                // 聯繫人(最多3個)
                JSONArray arr = JsonUtils.getJsonArray(dataObj, "agentList");
                if (arr != null && arr.length() > 0) {
                    JSONObject tmp;
                    // Agent i fills row i. A null entry is skipped, which leaves that row's
                    // widgets as they were before.
                    for (int i = 0; i < arr.length(); i++) {
                        tmp = JsonUtils.getJsonObjectAt(arr, i);
                        if (tmp == null) {
                            continue;
                        }

                        String agentId = JsonUtils.getString(tmp, "id");
                        String agentName = JsonUtils.getString(tmp, "agent_name");
                        String agentSex = JsonUtils.getString(tmp, "sex");
                        String agentTel = JsonUtils.getString(tmp, "mobile");
                        String agentEmail = JsonUtils.getString(tmp, "email");
                        String agentWhatsapp = JsonUtils.getString(tmp, "whatsapp");
                        String hideTel = JsonUtils.getString(tmp, "hide_mobile");
                        String rcUser = JsonUtils.getString(tmp, "rc_uid");
                        String rcName = JsonUtils.getString(tmp, "rc_name");
                        String whatsappUrl = JsonUtils.getString(tmp, "whatsappUrl");
                        ContactInfo agent = new ContactInfo();
                        agent.setContactId(agentId);
                        agent.setName(agentName);
                        agent.setSex(agentSex);
                        agent.setTel(agentTel);
                        agent.setEmail(agentEmail);
                        agent.setWhatsAppState(agentWhatsapp);
                        agent.setHideTelState(hideTel);
                        agents.add(agent);

                        linkmanNames[i].setText(agent.getName());

                        // 在線洽詢
                        if (!TextUtils.isEmpty(rcUser)) {
                            Map<String, String> agentInfo = new HashMap<>();
                            agentInfo.put("rc_uid", rcUser);
                            agentInfo.put("rc_name", rcName);
                            agentInfo.put("hide_mobile", hideTel);
                            agentInfo.put("mobile", agentTel);
                            agentInfo.put("whatsApp", agentWhatsapp);
                            agentInfo.put("whatsAppUrl", whatsappUrl);
                            linkmanImButtons[i].setTag(agentInfo);
                            linkmanImButtons[i].setVisibility(View.VISIBLE);
                        } else {
                            linkmanImButtons[i].setVisibility(View.GONE);
                        }

                        // Whatsapp
                        whatsappButtons[i].setTag(whatsappUrl);
                        // Only the value "1" shows the WhatsApp button; any other value hides it.
                        if (agent.getWhatsAppState().equals("1")) {
                            whatsappButtons[i].setVisibility(View.VISIBLE);
                        } else {
                            whatsappButtons[i].setVisibility(View.GONE);
                        }

                        // 電話聯繫人(含Email)
                        callButtons[i].setTag(agent);
                        // When hide_mobile is "1", the call button turns into an email button and
                        // WhatsApp is hidden, even if the check above made it visible. The click
                        // handler tests the same flag to choose email over dialing.
                        if (agent.getHideTelState().equals("1")) {
                            callLabels[i].setText("E-mail");
                            whatsappButtons[i].setVisibility(View.GONE);
                        } else {
                            callLabels[i].setText("電話咨詢");
                        }
                    }
                }

                // 融雲參數
                JSONObject rongCloudObj = JsonUtils.getJsonObject(dataObj, "rongCloud");
                // The map is reused and cleared, so fields from an earlier response don't linger
                // in the next house card.
                if (rongCloudParams == null) {
                    rongCloudParams = new HashMap<>();
                } else {
                    rongCloudParams.clear();
                }
                rongCloudParams.put("houseId", JsonUtils.getString(rongCloudObj, "houseId"));
                rongCloudParams.put("title", JsonUtils.getString(rongCloudObj, "title"));
                rongCloudParams.put("address", JsonUtils.getString(rongCloudObj, "address"));
                rongCloudParams.put("price", JsonUtils.getString(rongCloudObj, "price"));
                rongCloudParams.put("price_unit", JsonUtils.getString(rongCloudObj, "price_unit"));
                rongCloudParams.put("icon", JsonUtils.getString(rongCloudObj, "icon"));
                rongCloudParams.put("linkUrl", JsonUtils.getString(rongCloudObj, "linkUrl"));
                rongCloudParams.put("note", JsonUtils.getString(rongCloudObj, "note"));

                // 融雲欄位
                JSONObject filesObj = JsonUtils.getJsonObject(dataObj, "files");
                // The rongCloudMsg text goes into userPrefs rather than being kept in this panel.
                userPrefs.setString("rongCloudMsg", JsonUtils.getString(filesObj, "rongCloudMsg"));

                // 房屋是否已過期
                JSONObject tmp = JsonUtils.getJsonObject(filesObj, "is_house_expired");
                String val = JsonUtils.getString(tmp, "value");
                // An expired house (value "1") swaps the contact panel for the deal panel; any
                // other value shows the contacts.
                if (val.equals("1")) {
                    linkmanPanel.setVisibility(View.GONE);
                    dealPanel.setVisibility(View.VISIBLE);
                } else {
                    linkmanPanel.setVisibility(View.VISIBLE);
                    dealPanel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

        // 顯示箭頭
        try {
            // Runs even when parsing threw. With one agent or none the arrow hides, since there is
            // nothing to expand. While agents is still null, the arrow keeps its last state.
            if (agents != null) {
                if (agents.size() > 1) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    // 發送訊息
    private void sendRongMessage(String targetId) {
        try {
            if (TextUtils.isEmpty(targetId)) {
                return;
            }

            // Sends the house card built from rongCloudParams as a private message to the agent,
            // just before the chat screen opens. The callbacks are empty, so the outcome of the
            // send is not acted on.
            RongCloudMessage cloudMsg = buildRongMessage();
            if (cloudMsg != null && RongIM.getInstance() != null) {
                Message mm = new Message();
                mm.setContent(cloudMsg);
                mm.setTargetId(targetId);
                mm.setConversationType(Conversation.ConversationType.PRIVATE);

                // The two empty strings are passed as the push content and push data of the
                // message.
                RongIM.getInstance().sendMessage(mm, "", "", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode code) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    // 建立融雲房屋訊息
    private RongCloudMessage buildRongMessage() {
        // Stays null only if the constructor throws. Keys missing from the map pass null fields
        // into the card.
        RongCloudMessage cloudMsg = null;
        try {
            cloudMsg = new RongCloudMessage(rongCloudParams.get("houseId"), rongCloudParams.get("title"), rongCloudParams.get("address"),
                    rongCloudParams.get("price"), rongCloudParams.get("price_unit"), rongCloudParams.get("icon"),
                    rongCloudParams.get("linkUrl"), rongCloudParams.get("note"));
        } catch (Exception e) {
        }

        return cloudMsg;
    }

    /**
     * 撥打電話
     *
     * @param tel
     */
    private void dialNumber(String tel) {
        // Strips dashes and the extension marker before dialing. When that marker was present,
        // only the digits before it are dialed.
        if (tel == null || tel.equals("")) {
            return;
        }

        // 移除「-」
        String callTel = tel;
        String beforeVal = "";
        String afterVal = "";
        callTel = callTel.replace("-", "");

        // 含分機時取分機前號碼
        beforeVal = callTel;
        callTel = callTel.replace("轉", "");
        afterVal = callTel;

        // Example: "2345-6789轉123" becomes "23456789轉123", then the part before the marker,
        // "23456789". With no marker, "852-12345678" stays "85212345678".
        if (beforeVal.length() != afterVal.length()) {
            afterVal = beforeVal.substring(0, beforeVal.indexOf("轉"));
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        String uri = "tel:" + afterVal;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        this.activity.startActivity(intent);

        // 回報電話登記
        DetailReporter.reportAction(house, "1");
        // The call is also saved to the local house record store, off the UI thread.
        new TrackingTask().execute();
    }

    /**
     * 檢查Whatsapp是否已安裝
     *
     * @return
     */
    private boolean checkWhatsappInstalled() {
        // When WhatsApp is missing, this shows a dialog that can open its store page. It returns
        // false at once, without waiting for the user's choice, and the caller then stops.
        boolean installed = isAppInstalled(this.activity, "com.whatsapp");
        if (!installed) {
            // 安裝Whatsapp
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("使用地此功能需安裝WhatsApp").setTitle( "安裝 WhatsApp")
                    .setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                                // Wrapped in try because startActivity throws when no app can
                                // handle the market URI.
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                                activity.startActivity(marketIntent);
                            } catch (Exception e) {
                            }
                        }
                    }).setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * uri is a package name. Any package the PackageManager can describe counts as installed, and
     * NameNotFoundException means it is absent.
     */
    private boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info == null) {
            return false;
        }

        return true;
    }

    /**
     * Reads house when doInBackground runs, so it records whichever house is set at that moment.
     * It is started after each dial.
     */
    private class TrackingTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            if (activity != null && house != null) {
                HouseRecordDao trackingDao = HouseRecordDao.getInstance(activity);
                trackingDao.addCall(house);
            }

            return null;
        }
    }

    /**
     * One listener class serves every panel button and dispatches on the view id. The agent data
     * comes from the tags set in updateAgents, so before that call the buttons do little beyond
     * tracking.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag;
            String myId;
            String targetId;
            String user;
            switch (v.getId()) {
                case R.id.ll_linkman_one_im:
                case R.id.ll_linkman_two_im:
                case R.id.ll_linkman_three_im:
                    // Without a house, neither the review screen nor the chat can open, so the tap
                    // is ignored and not tracked.
                    if (house == null) {
                        return;
                    }

                    tag = v.getTag();
                    if (tag != null && (tag instanceof HashMap)) {
                        HashMap<String, String> agentInfo = (HashMap<String, String>) tag;
                        if (agentInfo != null) {
                            String rcUid = "";
                            String rcName = "";
                            String hideMobile = "";
                            String agentMobile = "";
                            String whatApp = "";
                            String whatsAppUrl = "";

                            // Each field defaults to an empty string when its key is absent, so
                            // the equals checks below never meet null from a missing key.
                            if (agentInfo.containsKey("rc_uid")) {
                                rcUid = agentInfo.get("rc_uid");
                            }

                            if (agentInfo.containsKey("rc_name")) {
                                rcName = agentInfo.get("rc_name");
                            }

                            if (agentInfo.containsKey("hide_mobile")) {
                                hideMobile = agentInfo.get("hide_mobile");
                            }

                            if (agentInfo.containsKey("mobile")) {
                                agentMobile = agentInfo.get("mobile");
                            }

                            if (agentInfo.containsKey("whatsApp")) {
                                whatApp = agentInfo.get("whatsApp");
                            }

                            if (agentInfo.containsKey("whatsAppUrl")) {
                                whatsAppUrl = agentInfo.get("whatsAppUrl");
                            }

                            // With no RongCloud id, or on API levels below 15, the user is sent to
                            // HouseReviewActivity with the house instead of a chat.
                            if (TextUtils.isEmpty(rcUid) || Build.VERSION.SDK_INT < 15) {
                                Intent intent = new Intent();
                                intent.setClass(activity, HouseReviewActivity.class);
                                Bundle bundle = new Bundle();
                                // The review screen also receives the fixed values "detail" for
                                // frontPage and "01" for listId.
                                bundle.putString("frontPage", "detail");
                                bundle.putString("listId", "01");
                                bundle.putSerializable("house", house);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            } else {
                                myId = userPrefs.getString("rc_userId");
                                targetId = rcUid;
                                // A chat with the user's own RongCloud id is refused with a toast.
                                // myId is the rc_userId saved in userPrefs.
                                if (currentUserIsOwner(targetId, myId)) {
                                    ToastUtils.showShort(activity, "不能和自己聊天哦", 2);
                                } else {
                                    // 發送融雲訊息
                                    sendRongMessage(targetId);

                                    // 啟動聊天室
                                    Bundle bundle = new Bundle();
                                    if (!hideMobile.equals("1")) {
                                        bundle.putString("mobile", agentMobile);
                                    }

                                    if (whatApp.equals("1")) {
                                        bundle.putString("whatsAppUrl", whatsAppUrl);
                                    }

                                    bundle.putSerializable("house", house);
                                    bundle.putString("where_from", "house_detail");

                                    // Opens the private conversation with the agent, titled with
                                    // rcName, and then reports the IM action as type "7".
                                    io.rong.imkit.RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, targetId, rcName);
                                    DetailReporter.reportAction(house, "7");
                                }
                            }
                        }
                    }

                    // Tracked for every IM tap that gets past the house check, whether or not a
                    // chat actually opened.
                    AnalyticsTracker.trackDetailPage("底部面板", "在線咨詢");
                    break;
                case R.id.rl_linkman_one_whatsapp:
                case R.id.rl_linkman_two_whatsapp:
                case R.id.rl_linkman_three_whatsapp:
                    // Whatsapp
                    try {
                        // Returns before any tracking when WhatsApp is absent, with the install
                        // dialog already showing.
                        if (!checkWhatsappInstalled()) {
                            return;
                        }

                        tag = v.getTag();
                        // The tag is the agent's whatsappUrl. An empty URL opens nothing and is
                        // not reported, but the tap is still tracked below.
                        if (tag != null && (tag instanceof String)) {
                            String url = (String) tag;
                            if (!TextUtils.isEmpty(url)) {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                it.setData(Uri.parse(url));
                                activity.startActivity(it);

                                // 回報WhatsApp登記
                                DetailReporter.reportAction(house, "2");
                            }
                        }
                    } catch (Exception e) {
                    }

                    AnalyticsTracker.trackDetailPage("底部面板", "whatsApp");
                    break;
                case R.id.ll_linkman_one_call:
                case R.id.ll_linkman_two_call:
                case R.id.ll_linkman_three_call:
                    tag = v.getTag();
                    if (tag != null && (tag instanceof ContactInfo)) {
                        ContactInfo contact = (ContactInfo) tag;
                        if (contact != null) {
                            String email = "";
                            // Agents whose phone is hidden get an email chooser addressed to their
                            // email, reported as type "6". Everyone else is dialed through
                            // dialNumber.
                            if (!TextUtils.isEmpty(contact.getHideTelState()) && contact.getHideTelState().equals("1")) {
                                try {
                                    email = contact.getEmail();
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("plain/text");
                                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                                    i.putExtra(android.content.Intent.EXTRA_TEXT, "");
                                    // The chooser is started in a new task.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(Intent.createChooser(i, "Send mail..."));

                                    // 回報登記
                                    DetailReporter.reportAction(house, "6");
                                    AnalyticsTracker.trackDetailPage("底部面板", "郵件");
                                } catch (Exception e) {
                                }
                            } else {
                                dialNumber(contact.getTel());
                                AnalyticsTracker.trackDetailPage("底部面板", "呼叫");
                            }
                        }
                    }
                    break;
                // 箭頭
                case R.id.iv_detail_bottom_arrow:
                    // The arrow toggles between showing every parsed agent's row (tag "1", cover
                    // visible) and showing only the first row (tag "0"). The length check caps
                    // this at the three row slots, however many agents were parsed.
                    if (agents != null && agents.size() > 0) {
                        int count = agents.size();
                        tag = v.getTag();
                        if (tag != null && (tag instanceof String)) {
                            myId = ("" + tag);
                            if (myId.equals("0")) {
                                // 展開聯絡人
                                arrowView.setTag("1");
                                arrowView.setImageResource(R.drawable.icon_arrow_down);
                                for (int i = 0; i < count; i++) {
                                    if (linkmanRows.length > i) {
                                        linkmanRows[i].setVisibility(View.VISIBLE);
                                    }
                                }

                                coverView.setVisibility(View.VISIBLE);
                            } else {
                                // 還原單一聯絡人
                                arrowView.setTag("0");
                                arrowView.setImageResource(R.drawable.icon_arrow_up);
                                for (int i = 0; i < count; i++) {
                                    if (linkmanRows.length > i) {
                                        linkmanRows[i].setVisibility(View.GONE);
                                    }
                                }
                                linkmanRows[0].setVisibility(View.VISIBLE);
                                coverView.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Tracked on every arrow tap, including when agents is empty and nothing
                    // toggles.
                    AnalyticsTracker.trackDetailPage("底部面板", "顯示更多聯絡人");
                    break;
                // 遮罩
                case R.id.v_detail_cover:
                    // A tap on the cover collapses the rows the same way the arrow does: it hides
                    // up to count rows, then shows row 0 again. This tap is not tracked.
                    int count = agents == null ? 0 : agents.size();
                    // 還原單一聯絡人
                    arrowView.setTag("0");
                    arrowView.setImageResource(R.drawable.icon_arrow_up);
                    for (int i = 0; i < count; i++) {
                        if (linkmanRows.length > i) {
                            linkmanRows[i].setVisibility(View.GONE);
                        }
                    }
                    linkmanRows[0].setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * ownerId is non-empty here, because empty ids take the review branch instead. A null
         * currentUseId simply compares as false.
         */
        private boolean currentUserIsOwner(String ownerId, String currentUseId) {
            if (ownerId.equals(currentUseId)) {
                return true;
            }

            return false;
        }
    }
}
