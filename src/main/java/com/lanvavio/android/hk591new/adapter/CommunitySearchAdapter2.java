/*
 * Binds one community search result per map of string fields, showing the name, alias and address.
 * Where the typed keywords occur in the name or alias, they are shown in colour.
 */
package com.lanvavio.android.hk591new.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.TextHighlighter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valtavik.fast.utils.JsonUtils;

import java.util.Map;

public class CommunitySearchAdapter2 extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

    public CommunitySearchAdapter2() {
        super(R.layout.item_search_community_2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Map<String, String> item) {
        String name = JsonUtils.getString(item, "name");
        String alias = JsonUtils.getString(item, "alias");
        String address = JsonUtils.getString(item, "address");
        String keywords = JsonUtils.getString(item, "keywords");
        // The name is highlighted only when keywords is non-empty and appears in it as a
        // substring; otherwise the plain name is shown.
        if (!TextUtils.isEmpty(keywords) && name.contains(keywords)) {
            helper.setText(R.id.tv_name, TextHighlighter.highlight(name, keywords, "#0C5FFE"));
        } else {
            helper.setText(R.id.tv_name, name);
        }
        if (!TextUtils.isEmpty(keywords) && alias.contains(keywords)) {
            // The highlighted alias is wrapped in parentheses, while the plain alias in the else
            // branch is shown without them.
            helper.setText(R.id.tv_alias, TextHighlighter.highlight("(" + alias + ")", keywords, "#0C5FFE"));
        } else {
            helper.setText(R.id.tv_alias, alias);
        }
        helper.setText(R.id.address, address);
    }
}
