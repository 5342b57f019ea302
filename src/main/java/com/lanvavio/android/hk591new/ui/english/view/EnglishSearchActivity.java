/*
 * Keeps a keyword history for each house type in shared preferences and hands a chosen keyword
 * back to the English list. onCreate reads the type, wires the keyboard's search action, the
 * cancel link and the history list, then shows the stored history once. search trims the input and
 * ignores blank input. Otherwise it moves the keyword to the front of the history, opens the list
 * with the keyword and closes this screen. Each type's history is one newline-joined string stored
 * under the type as key, so the histories of different types stay separate.
 */
package com.lanvavio.android.hk591new.ui.english.view;

import android.content.Context;
import android.content.Intent;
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
import com.lanvavio.android.hk591new.ui.english.adapter.SearchKeywordAdapter;
import com.lanvavio.android.hk591new.ui.english.base.BaseAppCompatActivity;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The English listing list's keyword search for one house type ("type" extra): a keyword typed
 * (or one of the last searched for that type, newest first) is kept in the history and handed
 * back to the English list, which searches it.
 */
public class EnglishSearchActivity extends BaseAppCompatActivity {

    private static final String PREFS = "english_search_history";
    /**
     * When a new keyword is saved, entries beyond ten are dropped from the oldest end.
     */
    private static final int MAX_HISTORY = 10;

    /**
     * Used when the "type" extra is missing or empty; it is also the key under which history is
     * read and written.
     */
    private String houseType = "1";
    private EditText keywordEdit;
    private SearchKeywordAdapter historyAdapter;
    private View historyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_search);
        String type = JsonUtils.getString(getIntent().getExtras(), "type");
        if (!TextUtils.isEmpty(type)) {
            houseType = type;
        }
        keywordEdit = findViewById(R.id.english_search_edit);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search and done actions and a hardware Enter key.
                // Returning true consumes the event, so the keyboard's default action does not
                // also run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(keywordEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.english_search_cancel).setOnClickListener(v -> finish());
        historyTitle = findViewById(R.id.english_search_history_title);
        RecyclerView historyList = findViewById(R.id.english_search_history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new SearchKeywordAdapter();
        // Tapping a history entry searches that keyword again, which also moves it to the front.
        historyAdapter.setItemClickListener((view, keyword, position) -> search(keyword));
        historyList.setAdapter(historyAdapter);
        showHistory();
    }

    private void search(String keyword) {
        // Example: "  tower " is searched as "tower", while "   " does nothing.
        keyword = keyword == null ? "" : keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        remember(keyword);
        Intent intent = new Intent(this, EnglishHouseListActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a list screen already in the task, closing any
        // screens above it. That screen receives the new extras instead of a new list screen being
        // stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", houseType);
        intent.putExtra("keyword", keyword);
        intent.putExtra("browse_from", "search");
        startActivity(intent);
        // Closes this screen so that pressing back on the list does not return here.
        finish();
    }

    private List<String> history() {
        String saved = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(houseType, "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            // The stored string splits back into the saved order, newest first.
            list.addAll(Arrays.asList(saved.split("\n")));
        }
        return list;
    }

    private void remember(String keyword) {
        List<String> list = history();
        // Example: history [a, b, c] with keyword "b" becomes [b, a, c]. A new keyword added to
        // ten saved entries pushes out the tenth.
        list.remove(keyword);
        list.add(0, keyword);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        // apply writes to disk in the background, but the next history read in this process sees
        // the new value at once.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(houseType, TextUtils.join("\n", list)).apply();
    }

    private void showHistory() {
        List<String> list = history();
        historyAdapter.setKeywords(list);
        // The title is hidden when there is no history.
        historyTitle.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
