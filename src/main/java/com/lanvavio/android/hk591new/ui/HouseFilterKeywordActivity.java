/*
 * Runs a keyword search screen for house listings. The user types a keyword, or taps one from the
 * history kept for the current channel, and picks a house-type channel from a popup. The screen
 * then opens the matching result screen and closes itself. channelId is the shared state behind
 * all of this. onCreate sets it from the intent extras, the popup changes it, and it selects both
 * the history shown and where the keyword is saved. houseTypeText is the label that openResult
 * reads to pick the destination, so the label and channelId have to be set together. initViews
 * must run before initHistory, because applyChannel needs keywordFixLayout and later steps need
 * the views initViews finds.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.HouseListUnitActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.cache.FilterKeywordDatabase;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.view.popup.listener.HouseTypeSelectListener;
import com.lanvavio.android.hk591new.widget.HouseTypePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * Every view field below is assigned in initViews or initHistory, so each one is null until
 * onCreate has run both.
 */
public class HouseFilterKeywordActivity extends BaseAppCompatActivity {

    private Context context;

    private Button headRightButton;
    private ImageView searchButton;
    private ImageView keywordIcon;
    private ImageView clearButton;
    private EditText keywordEditText;
    private LinearLayout keywordFixLayout;

    private LinearLayout filterListLayout;
    private LinearLayout noHistoryLayout;

    /**
     * Channel codes are compared as strings: "1" and "2" are the home-button channels, "3" new
     * homes, "4" and "5" the two bay-area pages; initHistory maps each code to a label.
     */
    private String channelId = "1";

    private SearchFilterHelper filterManager = null;

    private ListView historyListView = null;
    private SimpleAdapter historyAdapter = null;
    private List<Map<String, String>> historyList = null;

    /**
     * Clear-history footer; it is attached to the list only while the list has rows, and
     * refreshHistory removes it before deciding again so it is never added twice.
     */
    View footerView;

    private FilterKeywordDatabase searchHistoryStore;

    private LinearLayout houseTypeLayout;
    private HouseTypePopupWindow houseTypePopup;
    private TextView houseTypeText;

    /**
     * When true, results open on the map screen and the house-type label is ignored.
     */
    private boolean isJumpMap = false;
    private boolean isFromHouseNew = false;
    private String newHouseType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isJumpMap = bundle.containsKey("is_jump_map") ? bundle.getBoolean("is_jump_map") : false;
            channelId = bundle.containsKey("channelId") ? bundle.getString("channelId") : channelId;
            // The flag is read as a String and is true only for "1"; a missing key yields "" and
            // so false, and a boolean extra would not be read here.
            isFromHouseNew = (bundle.containsKey("isFromHouseNew") ? bundle.getString("isFromHouseNew") : "").equals("1");
            newHouseType = bundle.containsKey("new_house_type") ? bundle.getString("new_house_type") : "";
        }

        if (isFromHouseNew) {
            setTheme(R.style.AppTheme2);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Show content
        setContentView(R.layout.activity_house_filter_keyword);
        View head = findViewById(R.id.head_layout);
        if (isFromHouseNew) {
            head.setBackgroundColor(ContextCompat.getColor(this, R.color.head_layout_bg2));
        } else {
            head.setBackgroundColor(ContextCompat.getColor(this, R.color.head_layout_bg));
        }

        context = this;

        filterManager = new SearchFilterHelper(this);

        searchHistoryStore = new FilterKeywordDatabase(this);

        // The helper resolves channelId again from the same extras and replaces the value read
        // above; a new-homes entry then forces channel "3" whatever was passed.
        channelId = filterManager.resolveChannel(getIntent().getExtras(), "channelId");
        if (isFromHouseNew)
            channelId = "3";

        // init views
        initViews();
        initHistory();
    }

    /**
     * initial views
     */
    private void initViews() {

        //right button (search / cancel)
        headRightButton = (Button) findViewById(R.id.head_right_btn);
        headRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button means Cancel while its text equals the cancel string, which the text
                // watcher sets whenever the field becomes empty; otherwise it runs a search, also
                // saving the channel. The screen closes in both cases.
                if (!headRightButton.getText().toString().equals(context.getString(R.string.sys_btn_text_cancel))) {
                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "search");
                    saveKeyword();
                    new SaveHistoryTask().execute(channelId);
                    // Concatenating with "" turns the Editable into a String, so an empty field is
                    // stored as "".
                    searchHistoryStore.addKeyword(searchHistoryStore, "" + keywordEditText.getText(), channelId);
                    filterManager.saveChannel(channelId);
                    openResult();
                }
                finish();
            }
        });

        //search button
        searchButton = (ImageView) findViewById(R.id.filter_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAndClose();
                MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "icon_search");
            }
        });

        keywordIcon = (ImageView) findViewById(R.id.iv_keyword);
        //clear button
        clearButton = (ImageView) findViewById(R.id.search_clear_btn);

        //keyword text
        keywordEditText = (EditText) findViewById(R.id.filter_keyword);
        //fix position layout
        keywordFixLayout = (LinearLayout) findViewById(R.id.filter_keyword_fix);

        // Replaces the visible-keyboard mode set in onCreate, so the keyboard stays hidden when
        // the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // 重写该方法
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE only hides the keyboard and returns false, so the default editor handling
                // still runs; GO searches and returns true to consume the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                } else if (actionId == EditorInfo.IME_ACTION_GO) {
                    //得到InputMethodManager的实例，判断键盘的状态，关闭键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {  //如果开启
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "input_search");
                    searchAndClose();
                    return true;
                }
                return false;
            }
        });
        keywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Keeps the right button and search icon in step with the field: any text shows OK
                // and the pressed icon, and an empty field shows Cancel, the normal icon, and
                // hides the clear button's parent.
                if (s.length() > 0) {
                    headRightButton.setText(context.getString(R.string.sys_btn_text_ok));
                    searchButton.setImageResource(R.drawable.search_pressed_icon);
                } else {
                    ((View) clearButton.getParent()).setVisibility(View.GONE);
                    headRightButton.setText(context.getString(R.string.sys_btn_text_cancel));
                    searchButton.setImageResource(R.drawable.search_normal_icon);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearKeyword();
            }
        });

        // Runs last, after keywordFixLayout is found, because applyChannel ends by calling
        // hideKeyboard.
        applyChannel(channelId);
    }

    /**
     * search order by keyword
     */
    private void searchAndClose() {
        // The same save sequence as the right button's search path, except that saveChannel is not
        // called. The background task gets channelId at execute time, so a later channel change
        // does not alter what it saves.
        saveKeyword();
        new SaveHistoryTask().execute(channelId);
        searchHistoryStore.addKeyword(searchHistoryStore, "" + keywordEditText.getText(), channelId);
        openResult();

        finish();
    }

    /**
     * open result page
     */
    private void openResult() {
        // Before a new result screen starts, an existing list screen still running is finished so
        // the new one replaces it. HouseListActivity is checked first, and at most one of the two
        // is finished. The map path only logs an event.
        if (isJumpMap) {
            MobclickAgent.onEvent(this, "Map_Find_House", "from_search");
        } else if (HouseListActivity.instance != null && !HouseListActivity.instance.isFinishing()) {
            HouseListActivity.instance.finish();
        } else if (com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity.instance != null && !com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity.instance.isFinishing()) {
            com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity.instance.finish();
        }

        //得到InputMethodManager的实例，判断键盘的状态，关闭键盘
        InputMethodManager imm = (InputMethodManager) keywordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {  //如果开启
            imm.hideSoftInputFromWindow(keywordEditText.getApplicationWindowToken(), 0);
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The default target is map or list; in list mode the label checks below may replace it.
        intent.setClass(this, isJumpMap ? HouseMapActivity.class : HouseListActivity.class);
        //新盤
        if (!isJumpMap) {
            // The label is compared with the literal texts that initHistory and the popup set. For
            // example, channel "4" shows 灣區樓盤 and leads to the in-app browser with the bay-area
            // list URL and the keyword under "filter_keyword".
            if (houseTypeText.getText().toString().equals("新盤")) {
                // The unit-list type goes to HouseListUnitActivity without the "filter_Keyword"
                // extra; it still receives "filterKeyword" below.
                if (!TextUtils.isEmpty(newHouseType) && newHouseType.equals("new_house_unit")) {
                    intent.setClass(this, HouseListUnitActivity.class);
                } else {
                    intent.setClass(this, com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity.class);
                    // The new-homes list reads the keyword under this key.
                    bundle.putString("filter_Keyword", "" + keywordEditText.getText());
                }
            } else if (houseTypeText.getText().toString().equals("灣區樓盤")) {
                intent.setClass(this, CommonBrowserActivity.class);
                bundle.putString("url", ApiUrls.bayAreaListUrl);
                bundle.putBoolean("is_show_head", false);
                bundle.putBoolean("is_app_adapter_liu_hai_screen", false);
                bundle.putString("java_script_interface_name", "webkit");
                bundle.putString("ga_first_level_name", "大灣區內嵌頁");
                bundle.putString("filter_keyword", "" + keywordEditText.getText());
                bundle.putInt("mode", 1);
            } else if (houseTypeText.getText().toString().equals("灣區資訊")) {
                intent.setClass(this, CommonBrowserActivity.class);
                bundle.putString("url", ApiUrls.bayAreaNewsListUrl);
                bundle.putBoolean("is_show_head", false);
                bundle.putBoolean("is_app_adapter_liu_hai_screen", false);
                bundle.putString("java_script_interface_name", "webkit");
                bundle.putString("ga_first_level_name", "大灣區內嵌頁");
                bundle.putString("filter_keyword", "" + keywordEditText.getText());
                bundle.putInt("mode", 1);
            }
        }
        // Whatever target was chosen, it always receives the keyword under "filterKeyword" and the
        // current channelId.
        bundle.putString("filterKeyword", "" + keywordEditText.getText());
        bundle.putString("channelId", channelId);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * clear keyword
     */
    private void clearKeyword() {
        // Each view is null-checked before use, and the saved keyword for the current channel is
        // overwritten with an empty string.
        if (keywordEditText != null) {
            keywordEditText.setText("");
        }
        if (searchButton != null) {
            searchButton.setImageResource(R.drawable.search_normal_icon);
        }
        if (clearButton != null) {
            ((View) clearButton.getParent()).setVisibility(View.GONE);
        }
        if (filterManager != null) {
            filterManager.saveKeyword(channelId, "");
        }
    }

    /**
     * save keyword
     */
    private void saveKeyword() {
        // The keyword is stored under the current channel; for instance, text "Mong Kok" on
        // channel "2" is saved for "2" only.
        if (filterManager != null && keywordEditText != null) {
            filterManager.saveKeyword(channelId, "" + keywordEditText.getText());
        }
    }

    /**
     * hide keyboard
     */
    private void hideKeyboard() {
        // Moving focus to the fixed layout takes it off the edit text before the keyboard is
        // hidden through that layout's window token.
        keywordFixLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {  //如果开启
            imm.hideSoftInputFromWindow(keywordFixLayout.getWindowToken(), 0);
        }
    }

    /**
     * Only the lookup table's rent and sale codes are saved as the channel. Any other code, such
     * as "3", leaves channelId as it is and is not saved. The keyboard is hidden in every case.
     */
    private void applyChannel(String channel) {
        if (channel.equals(LookupTables.typeEnglishNames.get("rent"))) {
            channelId = LookupTables.typeEnglishNames.get("rent");
            filterManager.saveChannel(channelId);
        } else if (channel.equals(LookupTables.typeEnglishNames.get("sale"))) {
            channelId = LookupTables.typeEnglishNames.get("sale");
            filterManager.saveChannel(channelId);
        }

        hideKeyboard();
    }

    /*
     * Callback listener from start activity for result
     */
    @Override
    protected void onActivityResult(int requestCode, int resKey, Intent data) {
        super.onActivityResult(requestCode, resKey, data);
        // A result with no data is ignored outright.
        if (data == null) return;
        if (requestCode == 0 && resKey == RESULT_OK) {

            try {
                Bundle extras = data.getExtras();
                int filterPosition = extras.getInt("filterPosition");
                // Only request code 0 with RESULT_OK, and only filterPosition 0, lead to region
                // and section being saved as id and name pairs. A missing extras bundle throws,
                // the catch ignores it, and the remaining steps are skipped.
                if (filterPosition != 0) return;

                String regionId = extras.getString("regionId");
                String regionName = extras.getString("regionName");
                String sectionId = extras.getString("sectionId");
                String sectionName = extras.getString("sectionName");

                filterManager.saveFilterValue("region_id", regionId, regionName);
                filterManager.saveFilterValue("section_id", sectionId, sectionName);
            } catch (Exception e) {
            }

        }
    }

    /**
     * set properties of hint layout
     */
    private void initHistory() {
        // History is loaded for the current channel. The adapter keeps a reference to this same
        // list, which is why clearHistory can empty it in place and just notify.
        historyList = searchHistoryStore.loadKeywords(searchHistoryStore, channelId);
        historyAdapter = new SimpleAdapter(getApplicationContext(),
                historyList,
                R.layout.item_house_filter_keyword,
                new String[]{"filter_key"},
                new int[]{R.id.filter_item_keyword_text});

        historyListView = (ListView) findViewById(R.id.keyword_list_view);
        historyListView.setAdapter(historyAdapter);

        filterListLayout = (LinearLayout) findViewById(R.id.filter_list_layout);
        noHistoryLayout = (LinearLayout) findViewById(R.id.ll_no_search_history);

        // Inflated with no parent so it can be attached as a list footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_listview_footer, null);
        ((LinearLayout) footerView.findViewById(R.id.celar_filter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistory();
            }
        });

        // With no stored keywords the empty-state layout is shown instead of the list, and no
        // footer is attached.
        if (historyList.size() > 0) {
            filterListLayout.setVisibility(View.VISIBLE);
            noHistoryLayout.setVisibility(View.GONE);
            historyListView.addFooterView(footerView);
        } else {
            filterListLayout.setVisibility(View.GONE);
            noHistoryLayout.setVisibility(View.VISIBLE);
        }

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes historyList directly. If the footer row itself is reported, i
                // equals the list size, get throws, and the catch ignores the click.
                try {
                    Map<String, String> item = historyList.get(i);
                    String keyword = item.containsKey("filter_key") ? item.get("filter_key") : "";
                    keywordEditText.setText(keyword);
                    if (keyword.length() > 0) {
                        searchButton.setImageResource(R.drawable.search_pressed_icon);
                    } else {
                        searchButton.setImageResource(R.drawable.search_normal_icon);
                    }
                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "history_search");
                    saveKeyword();
                    new SaveHistoryTask().execute(channelId);
                    openResult();
                    finish();
                } catch (Exception e) {
                }
            }
        });

        houseTypeLayout = (LinearLayout) findViewById(R.id.ll_house_type);
        houseTypeText = (TextView) findViewById(R.id.tv_house_type);
        // Codes outside "1" to "5" leave the label text that comes from the layout.
        if (channelId.equals("1")) {
            houseTypeText.setText(getString(R.string.home_text_btn_home_01));
        } else if (channelId.equals("2")) {
            houseTypeText.setText(getString(R.string.home_text_btn_home_02));
        } else if (channelId.equals("3")) {
            houseTypeText.setText("新盤");
        } else if (channelId.equals("4")) {
            houseTypeText.setText("灣區樓盤");
        } else if (channelId.equals("5")) {
            houseTypeText.setText("灣區資訊");
        }
        houseTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles the popup, and the arrow icon follows its state: up while showing, down
                // once dismissed.
                if (houseTypePopup != null && !houseTypePopup.isShowing()) {
                    houseTypePopup.setTouchable(true);
                    houseTypePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    houseTypePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    houseTypePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionsheet_top_normal));
                    houseTypePopup.setBackgroundDrawable(new BitmapDrawable());
                    houseTypePopup.setAnimationStyle(R.style.AnimationPreview);
                    houseTypePopup.showAsDropDown(houseTypeLayout);
                    keywordIcon.setImageResource(R.drawable.icon_keyword_up);
                } else if (houseTypePopup != null && houseTypePopup.isShowing()) {
                    houseTypePopup.dismiss();
                    keywordIcon.setImageResource(R.drawable.icon_keyword_down);
                }
            }
        });

        // The popup is created only after the label click listener is set; that listener checks
        // for null, so it does nothing until this line has run.
        houseTypePopup = new HouseTypePopupWindow(this, new HouseTypeSelectListener() {
            @Override
            public void onHouseTypeSelected(String type) {
                // Types 1 and 2 act only when they differ from the current channel, so re-picking
                // the current one keeps the typed text and history. Types 3 to 5 always reset, so
                // choosing "3" while already on "3" still clears the field and reloads history.
                // The popup is dismissed whatever was picked.
                if (!channelId.equals("1") && type.equals("1")) {
                    channelId = "1";
                    houseTypeText.setText(getString(R.string.home_text_btn_home_01));
                    refreshHistory();

                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "update_to_rent");
                } else if (!channelId.equals("2") && type.equals("2")) {
                    channelId = "2";
                    houseTypeText.setText(getString(R.string.home_text_btn_home_02));
                    refreshHistory();

                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "update_to_sale");
                } else if (type.equals("3")) {
                    channelId = "3";
                    houseTypeText.setText("新盤");
                    refreshHistory();

                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "update_to_sale");
                } else if (type.equals("4")) {
                    channelId = "4";
                    houseTypeText.setText("灣區樓盤");
                    refreshHistory();
                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "update_to_house_district");
                } else if (type.equals("5")) {
                    channelId = "5";
                    houseTypeText.setText("灣區資訊");
                    refreshHistory();
                    MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "update_to_news_district");
                }

                try {
                    if (houseTypePopup != null && houseTypePopup.isShowing()) {
                        houseTypePopup.dismiss();
                        keywordIcon.setImageResource(R.drawable.icon_keyword_down);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Clearing the text fires the watcher, so the right button returns to Cancel. The history for
     * the new channel is then bound through a fresh adapter.
     */
    private void refreshHistory() {
        keywordEditText.setText("");
        searchButton.setImageResource(R.drawable.search_normal_icon);
        historyList = searchHistoryStore.loadKeywords(searchHistoryStore, channelId);
        historyAdapter = new SimpleAdapter(getApplicationContext(),
                historyList,
                R.layout.item_house_filter_keyword,
                new String[]{"filter_key"},
                new int[]{R.id.filter_item_keyword_text});
        historyListView.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        // The footer is removed first and re-added only if the new channel has rows, keeping at
        // most one footer attached.
        if (historyListView.getFooterViewsCount() > 0) {
            historyListView.removeFooterView(footerView);
        }

        if (historyList.size() > 0) {
            filterListLayout.setVisibility(View.VISIBLE);
            noHistoryLayout.setVisibility(View.GONE);
            historyListView.addFooterView(footerView);
        } else {
            filterListLayout.setVisibility(View.GONE);
            noHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the stored keywords for the current channel, then empties the list the adapter holds
     * so the rows disappear; the footer stays attached but its layout is hidden.
     */
    private void clearHistory() {
        searchHistoryStore.clearKeywords(searchHistoryStore, channelId);
        historyList.clear();
        historyAdapter.notifyDataSetChanged();

        filterListLayout.setVisibility(View.GONE);
        noHistoryLayout.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(context, "HouseFilter_Head_Click", "clear_history");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // channelId keeps the value onCreate derived or the house-type popup last chose, so a
        // return from the background searches the channel that the label and history show.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromHouseNew = (bundle.containsKey("isFromHouseNew") ? bundle.getString("isFromHouseNew") : "").equals("1");
        }
        if (isFromHouseNew) {
            setTheme(R.style.AppTheme2);
        } else {
            setTheme(R.style.AppTheme);
        }

        applyChannel(channelId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed. Only the first down press finishes the screen; repeats
        // and the release do nothing, and the default back handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                finish();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing when the screen is destroyed is dismissed and the arrow reset.
        if (houseTypePopup != null && houseTypePopup.isShowing()) {
            houseTypePopup.dismiss();
            keywordIcon.setImageResource(R.drawable.icon_keyword_down);
        }
    }

    /**
     * Runs saveFilterHistory off the main thread for the channel passed to execute; the result is
     * always null and onSaved does nothing.
     */
    private class SaveHistoryTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            return this.saveKeyword(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onSaved(result);
        }

        protected String saveKeyword(String... strings) {
            // Expects at least one argument; every execute call in this class passes exactly one,
            // the channelId.
            String channel = strings[0];
            if (filterManager != null) {
                filterManager.saveFilterHistory(channel);
            }
            return null;
        }

        protected void onSaved(String result) {
        }
    }

}
