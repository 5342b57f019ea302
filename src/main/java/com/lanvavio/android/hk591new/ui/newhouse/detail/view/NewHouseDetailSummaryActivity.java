/*
 * Shows a new-house contact summary page built entirely from intent extras, and turns taps on it
 * into chat, WhatsApp, dial, share or close actions. onCreate runs initViews, then initData, then
 * registerListeners, and the order matters: initData writes into the views that initViews looks
 * up, and registerListeners creates the call monitor that callPhone relies on. initData fills the
 * contact rows through bindContactInfo, switches layouts by style, identity and contact fields,
 * and finally hands label setup to updateConsultButtons. Contact actions post a click record and
 * analytics events. Click counters and the page start time are shared with reportPageStay, which
 * sends them on each onStop. A call placed through callPhone is timed by the call-state listener
 * and reported by reportStayTime.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.receiver.CallStateMonitor;
import com.lanvavio.android.hk591new.receiver.PhoneReceiver;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.EventTracker2;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.ui.house.detail.data.InfoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.WebSiteInfo;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 新盤簡介聯絡頁
 */
public class NewHouseDetailSummaryActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private TextView companyNameText;
    private TextView companyNameTopText;
    private TextView agencyNameText;
    private TextView agencyNameTopText;
    private TextView consultCountText;
    /**
     * Shown instead of primaryActions when the ui_style extra is "1"; otherwise hidden.
     */
    private RelativeLayout alternateActions;
    private LinearLayout chatButtonTop, chatButtonBottom;
    private ImageView chatIcon;
    private TextView chatLabel;
    private TextView chatLabelBottom;
    private ImageView chatIconBottom;
    private ImageView avatarView, avatarTopView;
    private LinearLayout dialLayout;
    /**
     * Created in registerListeners, so it is null during initViews and initData; callPhone checks
     * for null before starting it.
     */
    private CallStateMonitor callStateMonitor;
    private ShareHelper shareHelper;
    private String shareContent = "";
    private String detailId = "";
    private String agentId = "";
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";
    /**
     * agencyMobile is the number used by both dial buttons and by the permission-granted path, and
     * it is forwarded to the chat screen when non-empty.
     */
    private String identityTag = "", agencyMobile = "", consultCount = "", uiStyle = "", companyName = "";
    /**
     * Chooses what the chat buttons do: true opens in-app chat, false opens WhatsApp. It also sets
     * their labels and icons in updateConsultButtons.
     */
    private boolean isImStyle = false;
    private String targetUid = "", targetName = "";
    private LinearLayout primaryContacts, secondaryContacts;
    private TextView remarkTitle, remarkContent;
    private TextView contactsHeader;
    private View primaryDivider, secondaryDivider, tipDivider;
    private RelativeLayout tipLayout;
    private RelativeLayout primaryActions;
    private RelativeLayout whatsAppBottomLayout;
    private LinearLayout dialWithChatLayout;

    /**
     * Start of the current visible period. It is set when the object is constructed and reset in
     * onRestart, so each onStop reports only the time since the last start.
     */
    private long pageStartMillis = System.currentTimeMillis();
    /**
     * Per-visit tap counters incremented in onClick, sent by reportPageStay and zeroed in
     * onRestart.
     */
    private int chatClicks = 0, callClicks = 0, whatsAppClicks = 0;
    /**
     * Wall-clock time at which the call-state listener saw a connected call; set back to 0 after
     * every duration report.
     */
    private long callStartMillis = 0;
    /**
     * Ensures the monitor is started once per placed call and stopped exactly once, either on idle
     * or in onDestroy.
     */
    private boolean callInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and later, the status bar becomes transparent and content is laid out behind
        // it; initViews sizes a spacer view to make up for this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.new_house_detail_summary_activity);
        // setSystemUiVisibility replaces the whole flag set, so on Marshmallow and later the
        // earlier LAYOUT_STABLE flag is dropped and only the light-status-bar and
        // fullscreen-layout flags remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // initViews must run first because initData writes into the views it looks up.
        // registerListeners comes last and creates the call monitor.
        initViews();
        initData();
        registerListeners();
    }

    /**
     * Sends the visit length in whole seconds and does nothing without a detailId. Example:
     * pageStartMillis 125000 and now 190500 give fromTime "125" and durationSec "65". The click
     * counters are sent as decimal strings.
     */
    private void reportPageStay() {
        if (!TextUtils.isEmpty(detailId)) {
            String fromTime = pageStartMillis / 1000 + "";
            long duration = (System.currentTimeMillis() - pageStartMillis) / 1000;
            String durationSec = duration + "";
            EventTracker2.report(fromTime, "3", "8", detailId, durationSec,
                    "" + chatClicks, "" + callClicks, "" + whatsAppClicks);
        }
    }

    /**
     * If a call is still being tracked when the page is destroyed, the monitor is stopped here
     * without sending a duration report.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callInProgress) {
            callStateMonitor.stop();
            callInProgress = false;
        }
    }

    /**
     * Starts a fresh counting window whenever the page returns from the stopped state, so the next
     * onStop reports only this visit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        pageStartMillis = System.currentTimeMillis();
        chatClicks = 0;
        callClicks = 0;
        whatsAppClicks = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        reportPageStay();
    }

    /**
     * Reports the seconds between the connected-state callback and the idle callback. Example: a
     * connect at 100000 ms and idle at 163900 ms gives 63. If no connect was seen, callStartMillis
     * is still 0 and the difference is whole epoch seconds, which is above 1,000,000,000 at any
     * current clock, so nothing is sent. A call shorter than one second gives 0 and is also
     * skipped.
     */
    private void reportStayTime() {
        if (callStartMillis < 0) {
            return;
        }
        long duration = (System.currentTimeMillis() - callStartMillis) / 1000;
        if (duration > 0 && duration < 1000000000) {
            HttpRequestManager.getInstance().report(ApiUrls.CALL_DURATION_URL
                    + "&agency_id=" + agentId + "&nh_id=" + detailId + "&duration=" + duration);
        }
        // Cleared so that a later idle without a new connect cannot reuse this start time.
        callStartMillis = 0;
    }

    /**
     * Tolerates a null view and hides with GONE, so the hidden view takes no layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only request code 1100 shows the dialog; onNeverAskAgain passes every code through, and any
     * other code is ignored. The whole dialog build is wrapped so that a failure, such as a
     * finishing activity, is swallowed.
     */
    private void showPermissionDialog(int requestCode) {
        if (requestCode == 1100) {
            try {
                String message = "" +
                        "前往閣下的應用程式啟動591站台" +
                        "“撥打電話”" +
                        "權限，即可撥打電話";
                AlertDialog dialog = new AlertDialog.Builder(NewHouseDetailSummaryActivity.this)
                        .setMessage(message)
                        .setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent localIntent = new Intent();
                                    // Opens the system app-details screen for this package, where
                                    // the user can grant the permission by hand. The event is
                                    // tracked even if the screen fails to open.
                                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(localIntent);
                                } catch (Exception exception) {
                                }
                                EventTracker.trackEvent(context, "权限", "permission", "前往設置權限");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventTracker.trackEvent(context, "权限", "permission", "取消權限設置");
                            }
                        })
                        .create();
                dialog.show();
                // Dialog buttons exist only after show(), so the text colors must be set
                // afterwards.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs at the end of initData. In IM style it forces chatButtonTop and whatsAppBottomLayout
     * visible, which overrides the earlier GONE set from an empty WhatsApp number or identity tag
     * "1"; dialWithChatLayout and dialLayout are left as initData set them.
     */
    private void updateConsultButtons() {
        if (isImStyle) {
            chatLabel.setText("即刻咨詢");
            chatIcon.setImageResource(R.drawable.common_consult_btn_im);
            chatLabelBottom.setText("即刻咨詢");
            chatIconBottom.setImageResource(R.drawable.common_consult_btn_im);
            chatButtonTop.setVisibility(View.VISIBLE);
            whatsAppBottomLayout.setVisibility(View.VISIBLE);
        } else {
            chatLabel.setText("WhatsApp查詢");
            chatIcon.setImageResource(R.drawable.whatsapp_logo);
            chatLabelBottom.setText("WhatsApp查詢");
            chatIconBottom.setImageResource(R.drawable.whatsapp_logo);
        }
    }

    /**
     * Fills primaryContacts with the non-empty rows of items1 followed by one combined website
     * row, and secondaryContacts with the non-empty rows of items2. A null list leaves its
     * container untouched, not cleared. The dividers, header and remark are then shown or hidden
     * from what was added.
     */
    private void bindContactInfo(List<InfoItem> items1, List<InfoItem> items2, WebSiteInfo webSite, InfoItem contact) {
        if (items1 != null) {
            primaryContacts.removeAllViews();
            for (int i = 0; i < items1.size(); i++) {
                InfoItem item = items1.get(i);
                String key = item.getName();
                String value = item.getValue();
                // Items with an empty value are skipped entirely, keys included.
                if (!TextUtils.isEmpty(value)) {
                    View view = LayoutInflater.from(this).inflate(R.layout.new_house_contact_item, null);
                    TextView keyView = (TextView) view.findViewById(R.id.key);
                    TextView valueView = (TextView) view.findViewById(R.id.value);
                    keyView.setText(key);
                    valueView.setText(value);
                    primaryContacts.addView(view);
                }
            }
        }

        if (webSite != null) {
            String key = webSite.getName();
            // Address and phone are each joined from two parts, but only part 1 of each gets a
            // link span below; part 2 stays plain text.
            String str1 = webSite.getAddressPart1() + webSite.getAddressPart2();
            String str2 = webSite.getPhonePart1() + webSite.getPhonePart2();
            if (!TextUtils.isEmpty(str1) || !TextUtils.isEmpty(str2)) {
                String str3 = "" , str4 = "";
                // The line break is inserted only when there is address text. Example: address
                // "ab.hk" + "" and phone "2345" + " ext" give "ab.hk\n2345 ext"; the address link
                // covers 0 to 5, and the phone link covers 6 to 10.
                str3 = !TextUtils.isEmpty(str1) ? "\n" : "";
                str4 = str1 + str3 + str2;
                // Both link ranges get the same parsed color, on top of a UrlClickableSpan.
                final SpannableString span = new SpannableString(str4);
                final int color = Color.parseColor("#FF617EB6");
                if (!TextUtils.isEmpty(webSite.getAddressPart1())) {
                    span.setSpan(new UrlClickableSpan(webSite.getAddressPart1()), 0,
                            webSite.getAddressPart1().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(color), 0, webSite.getAddressPart1().length(),
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(webSite.getPhonePart1())) {
                    int startIndex = str1.length() + str3.length();
                    int endIndex = str1.length() + str3.length() + webSite.getPhonePart1().length();
                    span.setSpan(new UrlClickableSpan(webSite.getPhonePart1()), startIndex, endIndex,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                View view = LayoutInflater.from(this).inflate(R.layout.new_house_contact_item, null);
                TextView keyView = (TextView) view.findViewById(R.id.key);
                TextView valueView = (TextView) view.findViewById(R.id.value);
                keyView.setText(key);
                valueView.setText(span);
                // LinkMovementMethod is what routes taps to the ClickableSpans. Turning off
                // long-click keeps a long press from starting text selection on the row.
                valueView.setLongClickable(false);
                valueView.setMovementMethod(LinkMovementMethod.getInstance());
                primaryContacts.addView(view);
            }
        }

        if (items2 != null) {
            secondaryContacts.removeAllViews();
            for (int i = 0; i < items2.size(); i++) {
                InfoItem item = items2.get(i);
                String key = item.getName();
                String value = item.getValue();
                if (!TextUtils.isEmpty(value)) {
                    View view = LayoutInflater.from(this).inflate(R.layout.new_house_contact_item, null);
                    TextView keyView = (TextView) view.findViewById(R.id.key);
                    TextView valueView = (TextView) view.findViewById(R.id.value);
                    keyView.setText(key);
                    valueView.setText(value);
                    secondaryContacts.addView(view);
                }
            }
        }

        // These checks run after both containers are filled, so the website row counts toward the
        // primary divider and the header.
        if (primaryContacts.getChildCount() <= 0) {
            primaryDivider.setVisibility(View.GONE);
        } else {
            primaryDivider.setVisibility(View.VISIBLE);
        }
        if (secondaryContacts.getChildCount() <= 0) {
            secondaryDivider.setVisibility(View.GONE);
        } else {
            secondaryDivider.setVisibility(View.VISIBLE);
        }
        if (primaryContacts.getChildCount() <= 0 && secondaryContacts.getChildCount() <= 0) {
            contactsHeader.setVisibility(View.GONE);
        } else {
            contactsHeader.setVisibility(View.VISIBLE);
        }

        // An empty remark value also hides secondaryDivider, which overrides the count-based
        // visibility set just above. A null remark leaves the remark views as the layout defines
        // them.
        if (contact != null) {
            String key = contact.getName();
            String value = contact.getValue();
            if (!TextUtils.isEmpty(value)) {
                remarkTitle.setText(key);
                remarkContent.setText(value);
                remarkTitle.setVisibility(View.VISIBLE);
                remarkContent.setVisibility(View.VISIBLE);
            } else {
                secondaryDivider.setVisibility(View.GONE);
                remarkTitle.setVisibility(View.GONE);
                remarkContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Places the call directly with ACTION_CALL; it is reached only from the permission-granted
     * callback. Example: "2345-6789 轉 12" becomes "tel:23456789,12", where the comma is the
     * dial-string pause before the extension. A launch failure is swallowed, but the click is
     * still reported below.
     */
    private void callPhone(String value) {
        if (value != null && !value.equals("")) {
            try {
                String url = "tel:";
                url += value.replace(" ", "").replace("-", "").replace("轉", ",");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The monitor is started only for a direct call, and only once, until the idle
                // callback or onDestroy stops it.
                if (callStateMonitor != null && !callInProgress) {
                    callInProgress = true;
                    callStateMonitor.start();
                }
            } catch (Exception e) {
            }
            // Posted whether or not the call intent started. Type "1" marks a phone contact;
            // openWhatsApp sends "2".
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "" + detailId);
            params.put("agent_id", "" + agentId);
            params.put("type", "1");
            HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, params);
            EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "楼盘简介联络点击");
            EventTracker.trackTotal(this, "新盘联络总数统计", "new_house_total", "全部联络点击");
        }
    }

    /**
     * Opens the dialer prefilled with the same normalized number, so no call permission is needed.
     * It does not start the call monitor, so no duration is reported for calls made this way.
     */
    private void dialPhone(String value) {
        if (value != null && !value.equals("")) {
            try {
                String url = "tel:";
                url += value.replace(" ", "").replace("-", "").replace("轉", ",");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "" + detailId);
            params.put("agent_id", "" + agentId);
            params.put("type", "1");
            HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, params);
            EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "楼盘简介联络点击");
            EventTracker.trackTotal(this, "新盘联络总数统计", "new_house_total", "全部联络点击");
        }
    }

    /**
     * When WhatsApp is installed, opens its send link limited to the WhatsApp package, with
     * whatsAppMobile as phone and whatsAppUrl as text. Otherwise it offers a store page. The type
     * "2" click and events are recorded in every case, even if nothing opened.
     */
    private void openWhatsApp() {
        if (NavigationHelper.INSTANCE.isAppInstalled(this, "com.whatsapp")) {
            try {
                Intent intent = new Intent();
                intent.setPackage("com.whatsapp");
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + whatsAppMobile + "&text=" + whatsAppUrl));
                intent.setFlags(0);
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            // The store intent uses the market scheme. If no store app handles it, the exception
            // is swallowed and the dialog just closes.
            new AlertDialog.Builder(this).setMessage("使用地此功能需安裝WhatsApp").setTitle("安裝 WhatsApp")
                    .setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }).setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + detailId);
        params.put("agent_id", "" + agentId);
        params.put("type", "2");
        HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, params);
        EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "楼盘简介联络点击W");
        EventTracker.trackTotal(this, "新盘联络总数统计", "new_house_total", "全部联络点击");
    }

    private void closePage() {
        finish();
    }

    /**
     * Consumes every back-key event so the default handling never runs. Only the first non-repeat
     * ACTION_DOWN closes the page, so holding the key or the matching ACTION_UP cannot call finish
     * twice.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                closePage();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Everything except creating the share helper and calling updateConsultButtons depends on the
     * intent having extras. Without them the layout defaults stay and the chat buttons get
     * WhatsApp labels, because isImStyle is still false.
     */
    private void initData() {
        shareHelper = new ShareHelper(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            detailId = JsonUtils.getString(bundle, "detail_id");
            agentId = JsonUtils.getString(bundle, "agent_id");
            shareContent = JsonUtils.getString(bundle, "share_content");
            consultCount = JsonUtils.getString(bundle, "contacts");
            companyName = JsonUtils.getString(bundle, "company_name");
            uiStyle = JsonUtils.getString(bundle, "ui_style");
            isImStyle = JsonUtils.getBoolean(bundle, "is_im", false);
            targetUid = JsonUtils.getString(bundle, "target_uid");
            targetName = JsonUtils.getString(bundle, "target_name");

            // Each section is read only when its key is present. The casts assume the caller
            // stored these exact Serializable types under these keys.
            List<InfoItem> listOne = bundle.containsKey("list_one") ?
                    (List<InfoItem>) bundle.getSerializable("list_one") : null;
            List<InfoItem> listTwo = bundle.containsKey("list_two") ?
                    (List<InfoItem>) bundle.getSerializable("list_two") : null;
            WebSiteInfo webSiteInfo = bundle.containsKey("web_site") ?
                    (WebSiteInfo) bundle.getSerializable("web_site") : null;
            InfoItem remarkInfo = bundle.containsKey("remark") ?
                    (InfoItem) bundle.getSerializable("remark") : null;
            bindContactInfo(listOne, listTwo, webSiteInfo, remarkInfo);

            String agentNumber = JsonUtils.getString(bundle, "agent_num");
            String agencyNameValue = JsonUtils.getString(bundle, "agency_name");
            agencyMobile = JsonUtils.getString(bundle, "agency_mobile");

            // Only the exact string "1" selects the alternate action bar; any other value, or
            // none, shows the primary one.
            if (!TextUtils.isEmpty(uiStyle) && uiStyle.equals("1")) {
                primaryActions.setVisibility(View.GONE);
                alternateActions.setVisibility(View.VISIBLE);
            } else {
                primaryActions.setVisibility(View.VISIBLE);
                alternateActions.setVisibility(View.GONE);
            }

            // Both name views are hidden only when company and agent number are both empty.
            // Example: company "ABC" and number "E-123" give "【ABC】 E-123"; with no company, just
            // "E-123" is shown.
            if (TextUtils.isEmpty(companyName) && TextUtils.isEmpty(agentNumber)) {
                companyNameText.setVisibility(View.GONE);
                companyNameTopText.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(companyName)) {
                    companyNameText.setText("【" + companyName + "】 " + agentNumber);
                    companyNameTopText.setText("【" + companyName + "】 " + agentNumber);
                } else {
                    companyNameText.setText(agentNumber);
                    companyNameTopText.setText(agentNumber);
                }
                companyNameText.setVisibility(View.VISIBLE);
                companyNameTopText.setVisibility(View.VISIBLE);
            }

            // The text is padded with two spaces, and both views are hidden when the name is
            // empty.
            agencyNameText.setText("  " + agencyNameValue);
            agencyNameTopText.setText("  " + agencyNameValue);
            setViewVisible(agencyNameText, !TextUtils.isEmpty(agencyNameValue));
            setViewVisible(agencyNameTopText, !TextUtils.isEmpty(agencyNameValue));

            // A literal "null" string counts as missing, so the top tip is hidden in that case as
            // well as when the number is empty.
            if (!TextUtils.isEmpty(agencyMobile) && !agencyMobile.equals("null")) {
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
            }

            whatsAppUrl = JsonUtils.getString(bundle, "whats_app_url");
            whatsAppMobile = JsonUtils.getString(bundle, "whats_app_mobile");

            String avatarUrl = JsonUtils.getString(bundle, "avatar");
            // A WhatsApp number shows the top chat button and the bottom WhatsApp bar; the
            // identity check below can hide the top button again.
            if (!TextUtils.isEmpty(whatsAppMobile)) {
                chatButtonTop.setVisibility(View.VISIBLE);
                whatsAppBottomLayout.setVisibility(View.VISIBLE);
            } else {
                chatButtonTop.setVisibility(View.GONE);
                whatsAppBottomLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance().loadUrlCircle(avatarUrl, avatarView, 0, 0);
                ImageLoader.getInstance().loadUrlCircle(avatarUrl, avatarTopView, 0, 0);
            } else {
                avatarView.setImageResource(R.drawable.icon_placeholder_avatar);
                avatarTopView.setImageResource(R.drawable.icon_placeholder_avatar);
            }

            identityTag = JsonUtils.getString(bundle, "identity_tag");
            // The combined dial-and-chat layout needs both an identity tag other than "1" and a
            // visible top chat button. Otherwise the chat button is hidden and only the plain dial
            // layout shows.
            if (!identityTag.equals("1") && chatButtonTop.getVisibility() != View.GONE) {
                dialWithChatLayout.setVisibility(View.VISIBLE);
                dialLayout.setVisibility(View.GONE);
            } else {
                chatButtonTop.setVisibility(View.GONE);
                dialWithChatLayout.setVisibility(View.GONE);
                dialLayout.setVisibility(View.VISIBLE);
            }

            // Expects a decimal integer. Example: "12" shows "已有12人咨詢", while "0" or a negative
            // count hides the line.
            if (!TextUtils.isEmpty(consultCount)) {
                int count = Integer.parseInt(consultCount);
                if (count > 0) {
                    String text = "已有" + count + "人咨詢";
                    consultCountText.setText(text);
                    consultCountText.setVisibility(View.VISIBLE);
                } else {
                    consultCountText.setVisibility(View.GONE);
                }
            } else {
                consultCountText.setVisibility(View.GONE);
            }
        }
        // Called last so its IM-style visibility settings win over the choices made above.
        updateConsultButtons();
    }

    /**
     * Looks up the views and registers this activity as the click listener. It must run after
     * setContentView. The status-bar spacer is shown and sized only on Lollipop and later,
     * matching the transparent bar set in onCreate.
     */
    private void initViews() {
        View statusBar = findViewById(R.id.new_house_detail_summary_status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            statusBar.setVisibility(View.GONE);
        }

        findViewById(R.id.new_house_summary_close).setOnClickListener(this);
        findViewById(R.id.new_house_summary_share).setOnClickListener(this);

        primaryContacts = (LinearLayout) findViewById(R.id.new_house_summary_primary_contacts);
        secondaryContacts = (LinearLayout) findViewById(R.id.new_house_summary_secondary_contacts);
        remarkTitle = (TextView) findViewById(R.id.new_house_summary_remark_title);
        remarkContent = (TextView) findViewById(R.id.new_house_summary_remark_content);
        contactsHeader = (TextView) findViewById(R.id.new_house_summary_contacts_header);
        primaryDivider = findViewById(R.id.new_house_summary_primary_divider);
        secondaryDivider = findViewById(R.id.new_house_summary_secondary_divider);

        tipDivider = findViewById(R.id.new_house_tip_bottom_divider);
        // The tip and its divider start visible. initData may hide the tip for a missing number,
        // and the tip close buttons hide both.
        tipDivider.setVisibility(View.VISIBLE);
        tipLayout = (RelativeLayout) findViewById(R.id.new_house_top_tip_layout);
        tipLayout.setVisibility(View.VISIBLE);
        agencyNameText = (TextView) findViewById(R.id.new_house_agency_name);
        companyNameText = (TextView) findViewById(R.id.new_house_company_name);

        findViewById(R.id.new_house_tip_close).setOnClickListener(this);
        findViewById(R.id.new_house_bottom_tip_layout).setOnClickListener(this);
        dialWithChatLayout = (LinearLayout) findViewById(R.id.new_house_dial_with_chat_layout);
        dialWithChatLayout.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.new_house_avatar_view);
        chatButtonTop = (LinearLayout) findViewById(R.id.new_house_chat_button_top);
        chatButtonTop.setOnClickListener(this);
        dialLayout = (LinearLayout) findViewById(R.id.new_house_dial_layout);
        dialLayout.setOnClickListener(this);
        primaryActions = (RelativeLayout) findViewById(R.id.new_house_primary_actions);
        alternateActions = (RelativeLayout) findViewById(R.id.new_house_alternate_actions);
        whatsAppBottomLayout = (RelativeLayout) findViewById(R.id.new_house_whatsapp_bottom);
        tipLayout.setVisibility(View.VISIBLE);
        agencyNameTopText = (TextView) findViewById(R.id.new_house_agency_name_top);
        companyNameTopText = (TextView) findViewById(R.id.new_house_company_name_top);
        avatarTopView = (ImageView) findViewById(R.id.new_house_avatar_top_view);

        findViewById(R.id.new_house_tip_top_close).setOnClickListener(this);
        chatButtonBottom = (LinearLayout) findViewById(R.id.new_house_chat_button_bottom);
        chatButtonBottom.setOnClickListener(this);
        consultCountText = (TextView) findViewById(R.id.new_house_consult_count_text);
        chatIcon = (ImageView) findViewById(R.id.new_house_chat_icon);
        chatLabel = (TextView) findViewById(R.id.new_house_chat_text);
        chatIconBottom = (ImageView) findViewById(R.id.new_house_chat_icon_bottom);
        chatLabelBottom = (TextView) findViewById(R.id.new_house_chat_text_bottom);
    }

    /**
     * Permission results are tied to request code 1000: a grant places the direct call to
     * agencyMobile, and a denial is only tracked. The call monitor is built with the application
     * context, and its listener drives the call-timing state.
     */
    private void registerListeners() {
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onDenied(int requestCode, String... permissions) {
                if (requestCode == 1000) {
                    EventTracker.trackEvent(context, "权限", "permission", "拒絕權限");
                }
            }

            @Override
            public void onGranted(int requestCode) {
                if (requestCode == 1000) {
                    callPhone(agencyMobile);
                }
            }

            @Override
            public void onNeverAskAgain(int requestCode, String... permissions) {
                NewHouseDetailSummaryActivity.this.showPermissionDialog(requestCode);
            }
        });

        callStateMonitor = new CallStateMonitor(this.getApplicationContext());
        callStateMonitor.setListener(new PhoneReceiver.OnCallStateChangedListener() {
            @Override
            public void onCallStateChanged(int callState) {
                // 0: call ended / idle, 2: call connected
                switch (callState) {
                    // Acts only while a placed call is tracked. The monitor is stopped before
                    // reportStayTime, which reads the connect time recorded under state 2.
                    case 0:
                        if (callInProgress) {
                            callStateMonitor.stop();
                            callInProgress = false;
                            reportStayTime();
                        }
                        break;
                    case 2:
                        callStartMillis = System.currentTimeMillis();
                        break;
                }
            }
        });
    }

    /**
     * Shared handler for every registered view. The chat and dial branches also bump the counters
     * that reportPageStay sends. Both dial layouts use dialPhone, so the permission-based
     * callPhone path is reached only from onGranted.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_house_summary_close:
                closePage();
                break;
            case R.id.new_house_summary_share:
                // The current share values are pushed before every show, so the helper always uses
                // what initData read.
                shareHelper.setWhatsAppUrl(whatsAppUrl);
                shareHelper.setWhatsAppMobile(whatsAppMobile);
                shareHelper.setShareContent(shareContent);
                shareHelper.show();
                break;
            case R.id.new_house_chat_button_top:
            case R.id.new_house_chat_button_bottom:
                // A chat tap counts as a chat or a WhatsApp click, depending on the same flag that
                // decides which screen opens.
                if (isImStyle) {
                    chatClicks += 1;
                    openChat();
                } else {
                    whatsAppClicks++;
                    openWhatsApp();
                }
                break;
            case R.id.new_house_dial_with_chat_layout:
            case R.id.new_house_dial_layout:
                callClicks++;
                dialPhone(agencyMobile);
                break;
            case R.id.new_house_tip_close:
            case R.id.new_house_tip_top_close:
                // Closing the tip also hides the bottom WhatsApp bar and the divider. The hidden
                // state lasts until the page is rebuilt.
                tipLayout.setVisibility(View.GONE);
                tipDivider.setVisibility(View.GONE);
                whatsAppBottomLayout.setVisibility(View.GONE);
                EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "楼盘简介联络关闭");
                break;
            default:
                break;
        }
    }

    private void openUrl(String urlText) {
        try {
            if (!TextUtils.isEmpty(urlText)) {
                Bundle bundle = new Bundle();
                if (urlText.startsWith("http")) {
                    bundle.putString("url", urlText);
                } else {
                    bundle.putString("url", "http://" + urlText);
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, CommonBrowserActivity.class);
                startActivity(intent);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Starts the chat screen for targetUid and targetName, with detailId as post_id and the
     * new-house flag set to "1". The mobile and WhatsApp extras are added only when non-empty, so
     * the chat screen sees them as absent otherwise.
     */
    private void openChat() {
        Bundle bundle = new Bundle();
        bundle.putString("target_uid", "" + targetUid);
        bundle.putString("target_name", "" + targetName);
        bundle.putString("post_id", "" + detailId);
        bundle.putString("is_new_house", "1");
        bundle.putBoolean("show_commonly_words", false);
        bundle.putBoolean("is_automatic_greeting", false);
        bundle.putString("summary_type", "0");
        if (!TextUtils.isEmpty(agencyMobile)) {
            bundle.putString("mobile", agencyMobile);
        }
        if (!TextUtils.isEmpty(whatsAppUrl)) {
            bundle.putString("whatsAppUrl", whatsAppUrl);
        }
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "即時通訊");
    }


    /**
     * Link span used for both the address and the phone parts of the website row, so a tap on
     * either one goes to openUrl with the span's own text.
     */
    private class UrlClickableSpan extends ClickableSpan {
        private String url;

        public UrlClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            NewHouseDetailSummaryActivity.this.openUrl(url);
        }
    }
}
