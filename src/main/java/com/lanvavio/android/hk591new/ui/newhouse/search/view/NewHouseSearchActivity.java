/*
 * Runs the new-house search screen, where typing switches between a hint panel (search history and
 * recommended tags) and a result panel, and each non-blank text change asks
 * NewHouseSearchPresenter for matches. The presenter calls back into onSearchResult, which fills
 * the result adapter, and onRecommendLoaded, which builds the recommended tag rows. Picking a
 * history tag, pressing Go or tapping the search button opens a list page with the keyword,
 * records it through SearchHistoryManager and closes this screen. Result rows and recommended tags
 * instead open a detail page by id. onCreate must run initViews before initData, which attaches
 * the presenter; onDestroy detaches it.
 */
package com.lanvavio.android.hk591new.ui.newhouse.search.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.TextHighlighter;
import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.model.SearchHistoryManager;
import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.view.NewHouseSearchListener;
import com.lanvavio.android.hk591new.ui.mvp.newhousesearch.presenter.NewHouseSearchPresenter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListLabelActivity;
import com.lanvavio.android.hk591new.ui.newhouse.search.view.adapter.NewHouseSearchAdapter;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class NewHouseSearchActivity extends BaseAppCompatActivity implements View.OnClickListener, NewHouseSearchListener {
    /**
     * Source screen of the caller, read from the launch extras; openListPage compares it to choose
     * which list activity to open.
     */
    private String whereFrom = "";

    private LinearLayout searchHintLayout;
    private ImageView searchIcon;
    private EditText searchEditText;
    private TextView emptyTitle;
    private ImageView emptyIcon;
    private TextView emptyHint;
    private RecyclerView recyclerView;
    private ImageView clearButton;
    private NewHouseSearchAdapter searchAdapter;

    private TextView historyTitle;
    private LinearLayout historyLayout;
    private LinearLayout historyTagLayout;
    private LinearLayout searchResultLayout;
    private LinearLayout tagsLayout;
    private RelativeLayout hotNameLayout;
    private RelativeLayout hotLabelLayout;
    private LinearLayout hotNameTags;
    private LinearLayout hotLabelTags;
    private TextView searchKeywordText;
    private View resultDivider;
    private RelativeLayout searchButtonLayout;
    private NewHouseSearchPresenter searchPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);

        // Transparent status bar with the content drawn behind it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.search_layout);

        // Dark status bar icons on a light background
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole flag set, so from this version on only
            // LIGHT_STATUS_BAR and LAYOUT_FULLSCREEN remain set.
            getWindow().getDecorView().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Views come first because initData writes into historyTagLayout and historyLayout, which
        // are only assigned in initViews.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(searchPresenter != null) {
            // Releases the link that attach made in initData.
            searchPresenter.detach();
        }
    }

    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        whereFrom = JsonUtils.getString(bundle, "where_from");

        // History entries are maps read under the key "name", and the same key goes to
        // createFlowLayout so that a tapped tag reads its keyword back from it.
        ArrayList<HashMap<String,String>> hList = SearchHistoryManager.getInstance().getHistory("name");
        if (hList.size() > 0) {
            historyTagLayout.removeAllViews();
            historyTagLayout.addView(createFlowLayout("name", hList));
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        // historyLayout's visibility is already decided at this point; onRecommendLoaded reads it
        // to show or hide historyTitle.
        searchPresenter = new NewHouseSearchPresenter();
        searchPresenter.attach(this);
    }

    private void initViews() {
        View topSpace = findViewById(R.id.topSpace);
        // From this version on the window draws behind the status bar (see onCreate), so topSpace
        // is sized to the bar's height to push the content below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            topSpace.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topSpace);
        } else {
            topSpace.setVisibility(View.GONE);
        }
        findViewById(R.id.backImageView).setOnClickListener(this);

        searchIcon = findViewById(R.id.leftIcon);
        searchEditText = findViewById(R.id.searchTextField);
        searchEditText.setCursorVisible(true);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke that leaves non-blank text starts a new
                // search; the presenter must already exist, which initData ensures during
                // creation.
                if (s != null) {
                    updateSearchState(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Go action opens the list page, and returning false leaves other actions
                // to default handling. The raw text is passed on even when blank.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard();
                    String keyword = searchEditText.getText().toString();
                    openListPage(keyword);
                    return true;
                }
                return false;
            }
        });

        // historyTitle is the view with id dividerView; it stays hidden until onRecommendLoaded
        // finds the history panel showing.
        historyTitle = findViewById(R.id.dividerView);
        historyTitle.setVisibility(View.GONE);

        searchHintLayout = findViewById(R.id.searchHintLayout);
        searchHintLayout.setVisibility(View.VISIBLE);

        searchResultLayout = findViewById(R.id.searchResultLayout);
        searchResultLayout.setVisibility(View.GONE);

        searchButtonLayout = findViewById(R.id.searchButton);
        searchButtonLayout.setOnClickListener(this);

        clearButton = findViewById(R.id.rightClear);
        clearButton.setOnClickListener(this);

        historyLayout = findViewById(R.id.historyLayout);
        historyTagLayout = findViewById(R.id.historyTagLayout);
        findViewById(R.id.clearButton).setOnClickListener(this);

        tagsLayout = findViewById(R.id.tagsLayout);
        tagsLayout.setVisibility(View.GONE);
        hotNameLayout = findViewById(R.id.hotNameLayout);
        hotLabelLayout = findViewById(R.id.hotLabelLayout);
        hotNameTags = findViewById(R.id.hotNameTags);
        hotLabelTags = findViewById(R.id.hotLabelTags);
        resultDivider = findViewById(R.id.resultDivider02);

        searchKeywordText = findViewById(R.id.searchByText);
        emptyTitle = findViewById(R.id.emptyTitle);
        emptyTitle.setVisibility(View.GONE);
        emptyIcon = findViewById(R.id.emptyIcon);
        emptyIcon.setVisibility(View.GONE);
        emptyHint = findViewById(R.id.emptyHintText);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        searchAdapter = new NewHouseSearchAdapter();
        recyclerView.setAdapter(searchAdapter);
        // Result rows carry an "id", and a row without one does nothing when tapped.
        searchAdapter.setOnItemClickListener(new HouseTypeSelectListener<HashMap<String, String>>() {
            @Override
            public void onSelect(View view, HashMap<String, String> item, int position) {
                String code = JsonUtils.getString(item, "id");
                if (!TextUtils.isEmpty(code)) {
                    openDetailPage(code);
                }
            }
        });
    }

    private void updateSearchState(String text) {
        // Blank or whitespace-only text counts as empty: the adapter is cleared and the hint panel
        // returns. Otherwise the untrimmed text is used for the hint, the adapter keyword and the
        // search.
        if (text != null && text.trim().length() > 0) {
            String hintValue = "\u641c\u7d22\u201c" + text + "\u201d";
            searchAdapter.setKeyword(text);
            searchHintLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            searchIcon.setImageResource(2131231985);
            clearButton.setVisibility(View.VISIBLE);

            // Highlight the keyword between the quotes
            int clr = ContextCompat.getColor(this, R.color.red0);
            // The prefix is three characters long, so the span runs from index 3 to 3 plus the
            // text length; for "abc" that is 3 to 6, which covers the keyword and stops before the
            // closing quote.
            CharSequence sStr = TextHighlighter.highlight(hintValue, clr, 3, ("\u641c\u7d22\u201c" + text).length());
            searchKeywordText.setText(sStr);
            searchPresenter.search(text, this);
        } else {
            searchAdapter.clear();
            searchHintLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            searchIcon.setImageResource(2131231983);
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the history tag cloud, where each tag's tap value comes from its map entry under key;
     * a tag whose value is missing or empty does nothing when tapped.
     */
    private FlowLayout createFlowLayout(final String key, ArrayList<HashMap<String,String>> strings) {
        FlowLayout fl = new FlowLayout(this);
        fl.setTextViewHeight((int)getResources().getDimension(R.dimen.search_tag_height));
        float lrMargin = getResources().getDimension(R.dimen.common_left_padding);
        fl.setTextPadding(lrMargin, 0, lrMargin, 0);
        // Tags get only right and bottom margins, which space them from the next tag and from the
        // next line.
        fl.setTextMargin(0, 0, getResources().getDimension(R.dimen.common_left_padding), getResources().getDimension(R.dimen.common_left_padding));
        fl.setTextSingleLine(true);
        fl.setTextColor(Color.parseColor("#FF333333"));
        fl.setTextSize(0, getResources().getDimension(R.dimen.tag_text_size));
        fl.setTextBackgroundResource(R.drawable.tag_corner_bg_gray);
        fl.setData(key, strings, new HouseTypeSelectListener() {
            @Override
            public void onSelect(View v, Object o, int position) {
                if (o != null && o instanceof HashMap) {
                    HashMap<String, String> item = (HashMap<String, String>) o;
                    String value = item.containsKey(key) ? item.get(key) : "";
                    if (!TextUtils.isEmpty(value)) {
                        openListPage(value);
                    }
                }
            }
        });
        return fl;
    }

    // Lays the tags out in rows of lineCount, with spacers between rows and between tags
    private void addTagViews(LinearLayout layout, ArrayList<HashMap<String,String>> tags, int lineCount) {
        // Adds nothing for a null layout, a null or empty list, or a lineCount of zero or less;
        // the last case also keeps the modulo checks from dividing by zero.
        if (layout != null && tags != null && tags.size() > 0 && lineCount > 0) {
            LinearLayout vLayout = null;
            int left = (int)getResources().getDimension(R.dimen.common_left_padding);
            int hSpace = (int)getResources().getDimension(R.dimen.common_left_padding);
            int width = (int)getResources().getDimension(R.dimen.search_big_tag_width);
            int height = (int)getResources().getDimension(R.dimen.search_tag_height);
            for (int i = 0; i < tags.size(); i++) {
                final HashMap<String, String> item = tags.get(i);
                if (item != null) {
                    // The label falls back to "eng_name" when "name" is empty, and entries with
                    // neither are skipped but still use up their index.
                    String name = JsonUtils.getString(item, "name");
                    if (TextUtils.isEmpty(name)) {
                        name = JsonUtils.getString(item, "eng_name");
                    }
                    if (!TextUtils.isEmpty(name)) {
                        // Rows are opened by list index i, or by the first named tag when no row
                        // exists yet, so null or nameless entries still count toward row
                        // positions. With lineCount 3, indices 0, 3 and 6 open rows,
                        // and each new row is followed by a vertical spacer of height left.
                        if ((i % lineCount) == 0 || vLayout == null)  {
                            vLayout = new LinearLayout(this);
                            vLayout.setGravity(Gravity.LEFT);
                            vLayout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.addView(vLayout);
                            layout.addView(createVerticalSpacer(this, left));
                        }
                        final TextView tv = new TextView(this);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tag_text_size));
                        tv.setSingleLine(true);
                        tv.setBackgroundResource(R.drawable.tag_bg);
                        tv.setTextColor(ContextCompat.getColor(this, R.color.content));
                        tv.setPadding(2, 0, 2, 0);
                        tv.setGravity(Gravity.CENTER);
                        tv.setWidth(width);
                        tv.setHeight(height);
                        tv.setText(name);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id is read at tap time, so a tag without one is still shown
                                // but does nothing when tapped.
                                String code = JsonUtils.getString(item, "id");
                                if (!TextUtils.isEmpty(code)){
                                    openDetailPage(code);
                                }
                            }
                        });
                        vLayout.addView(tv);
                        // No spacer follows the last slot of a row: with lineCount 3, tags at
                        // indices 2, 5 and 8 get none, so a full row reads tag, space, tag, space,
                        // tag.
                        if (((i + 1) % lineCount) != 0) {
                            vLayout.addView(createHorizontalSpacer(this, hSpace));
                        }
                    }
                }
            }
        }
    }

    /**
     * A blank TextView one pixel wide that serves as a row gap of height h; createHorizontalSpacer
     * builds the same gap turned sideways.
     */
    private TextView createVerticalSpacer(Context context, int h) {
        TextView v = new TextView(context);
        v.setWidth(1);
        v.setHeight(h);
        return v;
    }

    private View createHorizontalSpacer(Context context, int width) {
        TextView v = new TextView(context);
        v.setWidth(width);
        v.setHeight(1);
        return v;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager reports itself active.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    private void openListPage(String keyword) {
        Intent intent = new Intent();
        // Only the exact source "new_house_list_label_activity" leads to the label list; any other
        // value, including the default empty string, goes to the plain list.
        if (whereFrom.equals("new_house_list_label_activity")) {
            intent.setClass(this, NewHouseListLabelActivity.class);
        } else {
            intent.setClass(this, NewHouseListActivity.class);
        }
        Bundle bundle = new Bundle();
        // Concatenating with "" stores a null keyword as the text "null" rather than as null.
        bundle.putString("filter_Keyword", ""+keyword);
        intent.putExtras(bundle);
        startActivity(intent);
        // This screen closes once the list page starts, so going back from the list doesn't return
        // here; the keyword is added to history after that.
        finish();
        SearchHistoryManager.getInstance().addHistory(keyword);
    }

    /**
     * Unlike openListPage, this doesn't finish, so going back from the detail page returns to the
     * search screen.
     */
    private void openDetailPage(String code) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", code);
        intent.putExtras(bundle);
        intent.setClass(this, NewHouseDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSearchResult(String total, ArrayList<HashMap<String, String>> list) {
        // There are three display states. A non-empty list with total "0" shows the empty title
        // and hint, a non-empty list with any other total shows only emptyIcon, and an empty list
        // shows only the empty title and hides the divider. The list goes to the adapter in every
        // case.
        if (list.size() > 0) {
            if (total.equals("0")) {
                emptyTitle.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.GONE);
                emptyHint.setVisibility(View.VISIBLE);
            } else {
                emptyTitle.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
            }
            resultDivider.setVisibility(View.VISIBLE);
        } else {
            emptyTitle.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
            emptyHint.setVisibility(View.GONE);
            resultDivider.setVisibility(View.GONE);
        }
        searchAdapter.setItems(list);
    }

    @Override
    public void onRecommendLoaded(ArrayList<HashMap<String, String>> nameArrayList, ArrayList<HashMap<String, String>> labelArrayList) {
        tagsLayout.setVisibility(View.VISIBLE);
        // historyTitle shows only alongside visible history, so after clearButton hides the
        // history panel the title stays off on later loads.
        if (historyLayout.getVisibility() == View.VISIBLE) {
            historyTitle.setVisibility(View.VISIBLE);
        } else {
            historyTitle.setVisibility(View.GONE);
        }

        if (nameArrayList != null && nameArrayList.size() > 0) {
            hotNameLayout.setVisibility(View.VISIBLE);
            // Each container is emptied before three-per-row tags are added, so repeated callbacks
            // don't stack duplicate rows.
            hotNameTags.removeAllViews();
            addTagViews(hotNameTags, nameArrayList, 3);
        } else {
            hotNameLayout.setVisibility(View.GONE);
        }

        if (labelArrayList != null && labelArrayList.size() > 0) {
            hotLabelLayout.setVisibility(View.VISIBLE);
            hotLabelTags.removeAllViews();
            addTagViews(hotLabelTags, labelArrayList, 3);
        } else {
            hotLabelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton: {
                // The search button acts only while emptyIcon is visible, which onSearchResult
                // sets for a non-empty result whose total isn't "0".
                if (emptyIcon.getVisibility() == View.VISIBLE) {
                    String keyword = searchEditText.getText().toString();
                    openListPage(keyword);
                }
            }
            break;

            case R.id.backImageView:            {
                finish();
            } break;

            case R.id.rightClear:                {
                // Clearing the text fires the TextWatcher, which returns the screen to the hint
                // panel and clears the results.
                searchEditText.setText("");
            } break;

            case R.id.clearButton:            {
                // Hides the history panel and its title at once, then clears the stored history.
                historyLayout.setVisibility(View.GONE);
                historyTitle.setVisibility(View.GONE);
                SearchHistoryManager.getInstance().clearHistory();
            }  break;
        }
    }
}
