/*
 * Builds one TextView tag per community map and lays the tags out left to right, wrapping to a new
 * row when the next tag would pass the available width. onMeasure and onLayout walk the children
 * with the same wrap rule, so the height that is measured matches where the tags are placed. Tags
 * and their spacing are all in pixels converted from dp.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.HouseListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lays the hot communities of the home page out as tags that wrap onto new rows. A tap on a tag
 * opens the listing list searched by that community's name.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Gap in pixels both between tags in a row and between rows.
     */
    private final int spacing;

    public FlowLayout(Context context, ArrayList<HashMap<String, String>> items) {
        super(context);
        spacing = dp(8);
        // A null list leaves the layout empty, and it then measures zero high.
        if (items == null) return;
        for (HashMap<String, String> item : items) {
            final String name = item.get("name");
            TextView tag = new TextView(context);
            tag.setText(name);
            // The id rides on the view's tag; the tap handler uses only the name.
            tag.setTag(item.get("id"));
            tag.setGravity(Gravity.CENTER);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setTextColor(getResources().getColor(R.color.home_text));
            tag.setBackgroundResource(R.drawable.unselect_text_bg);
            tag.setPadding(dp(10), dp(5), dp(10), dp(5));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), HouseListActivity.class);
                    Bundle bundle = new Bundle();
                    // The community name goes to the list screen under "filterKeyword".
                    bundle.putString("filterKeyword", name);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(int value) {
        // The product is cut to an int: at density 2.75, dp(8) is 22 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every tag stays on the first row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 test puts a tag wider than the row on a row of its own instead of leaving
            // an empty row before it. With maxWidth 300, spacing 20 and three 120-wide tags: the
            // first ends at x=140, the second fits (140+120=260), and the third wraps
            // (280+120=400).
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // The spacing added after the last tag is taken back so the width ends at the tag's
            // edge.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        // Under AT_MOST the view takes only the widest row, not the full width on offer.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : widest;
        // Height is every earlier row with its gap, plus the last row's height.
        setMeasuredDimension(width, y + rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The laid-out width is at least the widest measured row, so the rows break where
        // onMeasure broke them.
        int maxWidth = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
