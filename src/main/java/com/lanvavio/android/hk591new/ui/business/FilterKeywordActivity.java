/*
 * Shows a keyword search screen: a text field, a button whose label switches between cancel and
 * search, and chips of past keywords loaded from KeywordHistory. onCreate creates the history
 * store and looks up the views first, then fills the chip areas, because both refresh methods read
 * those fields. A keyword can be typed, sent with the keyboard's Go action or tapped as a chip,
 * and each path goes through openBusinessWithKeyword. That method records the keyword in the
 * history, starts BusinessActivity with it and closes this screen. The clear-history row empties
 * the stored keywords and switches the keyword area to its empty view.
 */
package com.lanvavio.android.hk591new.ui.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.business.helper.KeywordHistory;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterKeywordActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content; Android
        // rejects the request at runtime once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_estate_name_history);

        // Order matters: historyManager and the view fields must be set before the two refresh
        // calls below use them.
        initHistory();
        initViews();
        refreshNameHistory();
        refreshKeywordHistory();
    }

    /**
     * 初始化搜索历史记录
     */
    private void initHistory() {
        historyManager = new KeywordHistory(this);
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        searchButton = (Button) findViewById(R.id.btn_top_action);
        searchButton.setOnClickListener(this);

        keywordInput = (EditText) findViewById(R.id.txt_input_keyword);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // On the Go action the keyboard is closed first, then the field's text is submitted as it
        // is; returning true marks the action as handled, while false leaves any other editor
        // action to default handling.
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    //动态隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    openBusinessWithKeyword(keywordInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button label doubles as state. Empty or whitespace-only text shows the
                // cancel label, and anything else shows the search label; onClick compares against
                // the search label to choose between submitting and closing. For example, typing "
                // " shows cancel, so a tap just finishes.
                if (TextUtils.isEmpty(s) || s.toString().trim().equals("")) {
                    searchButton.setText(getString(R.string.app_search_cancel));
                } else {
                    searchButton.setText(getString(R.string.app_search_enter));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nameSection = (LinearLayout) findViewById(R.id.layout_history_name);
        nameContainer = (LinearLayout) findViewById(R.id.container_history_name);
        emptyView = (LinearLayout) findViewById(R.id.layout_history_empty);
        keywordContainer = (LinearLayout) findViewById(R.id.container_history_keyword);
        clearHistoryButton = (LinearLayout) findViewById(R.id.layout_clear_history);
        clearHistoryButton.setOnClickListener(this);
    }

    /**
     * 刷新名称搜索记录
     */
    private void refreshNameHistory() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (list.size() > 0) {
            nameContainer.removeAllViews();
            nameContainer.addView(buildKeywordFlow("name", list));
            nameSection.setVisibility(View.VISIBLE);
        } else {
            nameSection.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新搜索记录关键字
     */
    private void refreshKeywordHistory() {
        // When there are stored keywords, old chips are removed before a single new flow is added,
        // so repeated refreshes do not stack flows; otherwise the empty view is shown in place of
        // the clear button.
        ArrayList<HashMap<String, String>> list = historyManager.getKeywords();
        if (list.size() > 0) {
            keywordContainer.removeAllViews();
            keywordContainer.addView(buildKeywordFlow("keyword", list));
            emptyView.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.GONE);
            keywordContainer.removeAllViews();
        }
    }

    /**
     * 构建搜索记录
     */
    private FlowLayout buildKeywordFlow(String keyword, ArrayList<HashMap<String, String>> list) {
        // keyword is the map key handed to setData and also read back from the tapped map; a
        // tapped map without that key submits an empty string. Sizes come from getDimension in
        // pixels, and the height is truncated to int.
        FlowLayout layout = new FlowLayout(context);
        layout.setTextViewHeight((int) getResources().getDimension(R.dimen.pt_30));
        float a = getResources().getDimension(R.dimen.pt_15);
        layout.setTextPadding(a, 0, a, 0);
        layout.setTextMargin(0.0f, 0.0f, getResources().getDimension(R.dimen.pt_20), getResources().getDimension(R.dimen.pt_28));
        layout.setTextSingleLine(true);
        layout.setTextColor(Color.parseColor("#CCBEAF"));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that getDimension
        // returns.
        layout.setTextSize(0, getResources().getDimension(R.dimen.pt_26));
        layout.setTextBackgroundResource(R.drawable.bg_item_attention);
        layout.setData(keyword, list, new HouseTypeSelectListener() {
            @Override
            public void onSelect(View view, Object obj, int flag) {
                if (obj != null && obj instanceof HashMap) {
                    String word = "";
                    HashMap temp = (HashMap) obj;
                    if (temp.containsKey(keyword)) {
                        word = (String) temp.get(keyword);
                    }
                    openBusinessWithKeyword(word);
                }
            }
        });
        return layout;
    }

    /**
     * 保存关键字并打开BusinessActivity
     *
     * @param keyword 搜索关键字
     */
    private void openBusinessWithKeyword(String keyword) {
        // The keyword is saved before the next screen starts; no history refresh follows because
        // finish below closes this screen.
        historyManager.saveKeyword(keyword);

        Intent intent = new Intent();
        intent.setClass(context, BusinessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        // BusinessActivity receives the keyword under "keyword" with "type" fixed to "zone".
        bundle.putString("type", "zone");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_top_action) {
            //提交输入框中的关键字
            if (searchButton.getText().toString().equals(getString(R.string.app_search_enter))) {
                openBusinessWithKeyword(keywordInput.getText().toString());
            } else {
                finish();
            }
        } else if (id == R.id.layout_clear_history) {
            //清空搜索历史记录
            historyManager.clearKeywords();
            // Mirrors the empty branch of refreshKeywordHistory without reading the now-cleared
            // store again.
            emptyView.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.GONE);
            keywordContainer.removeAllViews();
        }
    }

    //历史搜索记录
    private LinearLayout nameSection, emptyView, keywordContainer;
    private LinearLayout nameContainer, clearHistoryButton;
    //搜索记录管理
    private KeywordHistory historyManager;
    //搜索按钮
    private Button searchButton;
    //搜索关键字输入框
    private EditText keywordInput;
}
