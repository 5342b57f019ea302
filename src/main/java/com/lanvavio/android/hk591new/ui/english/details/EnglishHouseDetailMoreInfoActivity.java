/*
 * Shows an extra-details screen for one house listing in English: a contact block (agent name,
 * circular avatar, WhatsApp and phone buttons) and two lists of labelled description rows.
 * onCreate styles the window and inflates the layout, then init reads the launch Intent extras and
 * wires the contact views, then loadMoreInfo rebuilds both description lists from JSON that
 * DetailCache holds under the house id. loadMoreInfo relies on houseId and the two description
 * layouts that init assigns, so init must run first. Tapping WhatsApp or the phone row hands off
 * to another app through an implicit Intent.
 */
package com.lanvavio.android.hk591new.ui.english.details;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.english.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.details.cache.DetailCache;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.view.CircleShakeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnglishHouseDetailMoreInfoActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout contactLayout;
    private TextView agentNameView;
    private RelativeLayout whatsAppLayout;
    private CircleShakeView whatsAppShakeView;
    private LinearLayout phoneLayout;
    private ImageView avatarView;
    /**
     * Taken from the "house_id" extra in init and used afterwards as the DetailCache key in
     * loadMoreInfo.
     */
    private String houseId;
    private LinearLayout descLayoutOne;
    private LinearLayout descLayoutTwo;

    /**
     * Reads every launch extra once and sets the visibility of each contact element from which
     * extras are non-empty.
     */
    private void init() {
        View statusBar = findViewById(R.id.statusBar);
        // On API 21 and above the window draws behind the status bar, so this placeholder view is
        // sized to the status bar height to keep the content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        findViewById(R.id.backLayout).setOnClickListener(this);
        Bundle b = getIntent().getExtras();
        houseId = JsonUtils.getBundleString(b, "house_id");
        String title = JsonUtils.getBundleString(b, "title");
        String agentImg = JsonUtils.getBundleString(b, "avatar");
        String agentName = JsonUtils.getBundleString(b, "agent_name");
        String agentType = JsonUtils.getBundleString(b, "type");
        String mobile = JsonUtils.getBundleString(b, "mobile");
        final String whatsAppUrl = JsonUtils.getBundleString(b, "whats_app_url");
        long whatsAppRemindTime = JsonUtils.getLong(b, "whats_app_remind_time");
        ((TextView) findViewById(R.id.title)).setText(title);
        //描述
        descLayoutOne = findViewById(R.id.desc_layout_one);
        descLayoutTwo = findViewById(R.id.desc_layout_two);
        contactLayout = findViewById(R.id.contact_layout);
        View contactLine = findViewById(R.id.contact_line_layout);
        // The whole contact block and its divider are hidden only when both the phone number and
        // the WhatsApp URL are empty; if either is present, the block stays visible and the child
        // checks below decide which button shows.
        if(TextUtils.isEmpty(mobile) && TextUtils.isEmpty(whatsAppUrl)) {
            contactLine.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
        } else {
            contactLine.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.VISIBLE);
        }

        agentNameView = findViewById(R.id.agent_name);
        agentNameView.setText(agentName);
        whatsAppLayout = findViewById(R.id.whats_app_layout);
        whatsAppShakeView = findViewById(R.id.shake_view);
        // The first tap stops and hides the shake indicator before it opens WhatsApp, so the
        // reminder does not come back while this screen is alive.
        whatsAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatsAppShakeView != null) {
                    whatsAppShakeView.stopShake();
                    whatsAppShakeView.setVisibility(View.GONE);
                }
                openWhatsApp(whatsAppUrl, agentType);
            }
        });
        if (!TextUtils.isEmpty(whatsAppUrl)) {
            whatsAppLayout.setVisibility(View.VISIBLE);
            whatsAppShakeView.setVisibility(View.VISIBLE);
            // A positive remind time from the extras sets the shake delay; zero, a negative value
            // or a missing value falls back to 20000.
            if (whatsAppRemindTime > 0) {
                whatsAppShakeView.setDelayTime(whatsAppRemindTime);
            } else {
                whatsAppShakeView.setDelayTime(20000);
            }
            whatsAppShakeView.setShakeDistance(getResources().getDimension(R.dimen.dimen_10_0_dip));
            whatsAppShakeView.setInsideColor(Color.RED);
            whatsAppShakeView.setOuterColor(Color.WHITE);
            // Each radius is half of a dimension resource, so the red dot is 5dip across and the
            // white ring 8.5dip across.
            whatsAppShakeView.setInsideRadius(getResources().getDimension(R.dimen.dimen_5_0_dip) / 2);
            whatsAppShakeView.setOuterRadius(getResources().getDimension(R.dimen.dimen_8_5_dip) / 2);
            whatsAppShakeView.startShake();
        } else {
            whatsAppLayout.setVisibility(View.GONE);
            whatsAppShakeView.setVisibility(View.GONE);
        }
        phoneLayout = findViewById(R.id.phone_layout);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures mobile, and the phone row is only visible when mobile is
                // non-empty.
                dialPhone(mobile);
            }
        });
        if (!TextUtils.isEmpty(mobile)) {
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
        avatarView = findViewById(R.id.avatar);
        ImageLoader.getInstance().loadUrlCircle(agentImg, avatarView, 1, Color.parseColor("#f5f5f5"));
    }

    private void openWhatsApp(String whatsAppUrl, String agentType) {
        try {
            // When WhatsApp is not installed, the helper shows its install prompt and no Intent is
            // sent. Any exception from parsing or launching is swallowed, so a bad URL or a
            // missing handler does nothing.
            if (!ensureWhatsAppInstalled(agentType)) {
                return;
            }
            if (!TextUtils.isEmpty(whatsAppUrl)) {
                Intent whatIntent = new Intent();
                whatIntent.setAction(Intent.ACTION_VIEW);
                Uri uriUrl = Uri.parse(whatsAppUrl);
                whatIntent.setData(uriUrl);
                startActivity(whatIntent);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the dialer with the number pre-filled, not a direct call. Null or empty input does
     * nothing.
     */
    private void dialPhone(String phoneNumber) {
        try {
            if (phoneNumber != null && !phoneNumber.equals("")) {
                // Strip dashes and the extension marker; with an extension, keep only the first 10 characters
                String number = phoneNumber.replace("-", "");
                int simpleCount = number.length();
                number = number.replace("轉", "");
                int complicatedCount = number.length();
                // The length check is true only when an extension marker was removed. For example,
                // "2345-6789轉123" becomes "23456789轉123" (12 chars), then "23456789123" (11
                // chars); 11 is over 10, so "2345678912" is dialled. A number without the marker
                // keeps its full length.
                if (simpleCount != complicatedCount) {
                    if (complicatedCount > 10) {
                        number = number.substring(0, 10);
                    }
                }
                number = "tel:" + number;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                Uri uri = Uri.parse(number);
                intent.setData(uri);
                // NEW_TASK is set on the dial Intent, and any launch failure is ignored by the
                // catch below.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The list of row codes is read from data under key. Each code's label, text and value are
     * then looked up in blocksData under that code. Rows are appended, so callers clear infoLayout
     * first. Null arguments, an empty key or an empty array leave the layout untouched, and its
     * visibility stays as the XML set it.
     */
    private void fillInfoRows(LinearLayout infoLayout, JSONObject blocksData, JSONObject data, String key) {
        if (infoLayout != null && blocksData != null && data != null && !TextUtils.isEmpty(key)) {
            JSONArray infoArray = JsonUtils.getJsonArray(data, key);
            if (infoArray != null && infoArray.length() > 0) {
                infoLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < infoArray.length(); i++) {
                    String code = JsonUtils.getArrayString(infoArray, i);
                    // Empty codes in the array are skipped and produce no row.
                    if (!TextUtils.isEmpty(code)) {
                        View item = LayoutInflater.from(this).inflate(R.layout.english_house_details_main_desc_item, null);
                        TextView nameView = item.findViewById(R.id.name);
                        TextView textView = item.findViewById(R.id.text);
                        TextView unit = item.findViewById(R.id.unit);
                        nameView.setText(readItemName(blocksData, code) + "：");
                        textView.setText(readItemText(blocksData, code));
                        // Only the two area codes can show the unit label, and they hide it when
                        // their "value" field is exactly "1". Every other code never shows a unit.
                        if (code.equals("use_area") || code.equals("build_area")) {
                            String value = readItemValue(blocksData, code);
                            if (value.equals("1")) {
                                unit.setVisibility(View.GONE);
                            } else {
                                unit.setVisibility(View.VISIBLE);
                            }
                        } else {
                            unit.setVisibility(View.GONE);
                        }
                        infoLayout.addView(item);
                    }
                }
            }
        }
    }

    /**
     * Returns the "name" field of the object stored under key in blocksData. The lookups are done
     * through JsonUtils.
     */
    private String readItemName(JSONObject blocksData, String key) {
        JSONObject data = JsonUtils.getJsonObject(blocksData, key);
        String name = JsonUtils.getJsonString(data, "name");
        return name;
    }

    private String readItemText(JSONObject blocksData, String key) {
        JSONObject data = JsonUtils.getJsonObject(blocksData, key);
        String name = JsonUtils.getJsonString(data, "text");
        return name;
    }

    private String readItemValue(JSONObject blocksData, String key) {
        JSONObject data = JsonUtils.getJsonObject(blocksData, key);
        String name = JsonUtils.getJsonString(data, "value");
        return name;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Checks for the package name com.whatsapp. On false, the caller stops; the helper has already
     * shown the install prompt.
     */
    private boolean ensureWhatsAppInstalled(String agentType) {
        if (!NavigationHelper.INSTANCE.isAppInstalled(EnglishHouseDetailMoreInfoActivity.this, "com.whatsapp")) {
            NavigationHelper.INSTANCE.promptWhatsAppInstall(EnglishHouseDetailMoreInfoActivity.this, agentType);
            return false;
        }
        return true;
    }

    /**
     * Reads the cached detail JSON for houseId. Nothing is drawn unless the cache returns
     * non-empty text whose "status" is "1".
     */
    private void loadMoreInfo() {
        DetailCache houseProvider = new DetailCache(EnglishHouseDetailMoreInfoActivity.this);
        String json = houseProvider.getContent(houseId);
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseJson(json);
            String status = JsonUtils.getJsonString(jsonObject, "status");
            if (status.equals("1")) {
                JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                JSONObject files = JsonUtils.getJsonObject(data, "files");
                JSONObject blocksData = JsonUtils.getJsonObject(data, "blocks");
                // In this call the "files" object fills fillInfoRows' label-lookup parameter and
                // "blocks" fills its code-list parameter, so the row codes come from data.blocks
                // under each key and the labels and texts come from data.files. Each layout is
                // cleared first so that running this again does not duplicate rows.
                if (descLayoutOne != null) {
                    descLayoutOne.removeAllViews();
                    fillInfoRows(descLayoutOne, files, blocksData, "maindesc_en_one");
                }
                if (descLayoutTwo != null) {
                    descLayoutTwo.removeAllViews();
                    fillInfoRows(descLayoutTwo, files, blocksData, "maindesc_en_two");
                }
            }
        }
    }

    /**
     * Back is consumed on both key down and key up. The screen finishes only on the first key
     * down, so held-key repeats and the key-up cannot finish it again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                closeActivity();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Only the back layout is registered with this listener. The WhatsApp and phone rows use their
     * own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                closeActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.english_house_details_more_info_activity);
        // setSystemUiVisibility replaces the whole flag set, so on API 23 and above the flags
        // become fullscreen layout plus light status bar icons, and the stable-layout flag set
        // earlier is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // init must come before loadMoreInfo, because loadMoreInfo needs houseId and the
        // description layouts that init assigns.
        init();
        loadMoreInfo();
    }
}
