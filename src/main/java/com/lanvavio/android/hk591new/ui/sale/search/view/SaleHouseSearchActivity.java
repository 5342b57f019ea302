/*
 * Shows the stored keyword history under a search box. The search key, the search button or a tap
 * on a history row trims the keyword, puts it at the front of the history, and starts
 * SaleHouseListActivity with it before this screen finishes. The history is kept as one JSON array
 * string under a single SharedPreferences key. remember writes it, history reads it, and
 * showHistory rebuilds the adapter rows and hides the history area when the list is empty.
 */
package com.lanvavio.android.hk591new.ui.sale.search.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity;
import com.lanvavio.android.hk591new.ui.sale.search.adapter.SaleHouseHistorySearchAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sale list's keyword search: a keyword typed (or one of the last searched, newest first) is
 * kept in the history and handed back to the sale list, which searches it.
 */
public class SaleHouseSearchActivity extends BaseAppCompatActivity {

    /**
     * The history is stored under this file and key as a JSON array string, for example ["b","a"],
     * with the newest keyword first.
     */
    private static final String PREFS = "sale_search_history";
    private static final String KEY = "keywords";
    /**
     * remember writes back at most this many keywords, so the oldest ones fall off the end.
     */
    private static final int MAX_HISTORY = 10;

    private EditText keywordEdit;
    private SaleHouseHistorySearchAdapter historyAdapter;
    private View historyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_house_search);
        keywordEdit = findViewById(R.id.sale_search_keyword);
        // A keyword passed in is shown with the cursor placed after it, and the literal text
        // "null" counts as no keyword.
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword) && !"null".equals(keyword)) {
            keywordEdit.setText(keyword);
            keywordEdit.setSelection(keyword.length());
        }
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done and an Enter key event all start a search and consume the action by
                // returning true; any other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(keywordEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.sale_search_button).setOnClickListener(v -> search(keywordEdit.getText().toString()));
        findViewById(R.id.sale_search_back).setOnClickListener(v -> finish());
        findViewById(R.id.sale_search_history_clear).setOnClickListener(v -> {
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // showHistory call right after it already reads an empty history.
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
            showHistory();
        });
        historyLayout = findViewById(R.id.sale_search_history_layout);
        RecyclerView historyList = findViewById(R.id.sale_search_history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new SaleHouseHistorySearchAdapter();
        // A history row carries its keyword under "keyword", the key that showHistory stores it
        // under.
        historyAdapter.setOnItemClickListener((view, item, position) -> search(item.get("keyword")));
        historyList.setAdapter(historyAdapter);
        showHistory();
    }

    private void search(String keyword) {
        // Null becomes "", and input that is blank after trimming does nothing at all: no history
        // entry and no navigation.
        keyword = keyword == null ? "" : keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        remember(keyword);
        Intent intent = new Intent(this, SaleHouseListActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing SaleHouseListActivity in the task
        // instead of stacking a new one. It clears whatever sits above it, and that activity then
        // receives the keyword through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("keyword", keyword);
        intent.putExtra("keyword_type", "");
        intent.putExtra("from", "search");
        startActivity(intent);
        finish();
    }

    /**
     * A stored value that is not a JSON array gives an empty list instead of an error, and the
     * "[]" default covers a fresh install.
     */
    private List<String> history() {
        List<String> keywords = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                keywords.add(array.optString(i));
            }
        } catch (JSONException ignored) {
        }
        return keywords;
    }

    /**
     * A repeated keyword moves to the front instead of appearing twice, so [b, a, c] plus a
     * becomes [a, b, c]. With ten stored, a new keyword pushes the tenth out.
     */
    private void remember(String keyword) {
        List<String> keywords = history();
        keywords.remove(keyword);
        keywords.add(0, keyword);
        JSONArray array = new JSONArray();
        for (int i = 0; i < keywords.size() && i < MAX_HISTORY; i++) {
            array.put(keywords.get(i));
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY, array.toString()).apply();
    }

    /**
     * The rows are rebuilt from storage on every call, newest first, in the order remember saved
     * them.
     */
    private void showHistory() {
        List<HashMap<String, String>> items = new ArrayList<>();
        for (String keyword : history()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("keyword", keyword);
            items.add(item);
        }
        historyAdapter.setItems(items);
        historyLayout.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
