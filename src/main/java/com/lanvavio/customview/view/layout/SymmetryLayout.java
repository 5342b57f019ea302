/*
 * A vertical LinearLayout that turns a list of label/value pairs into rows of TextViews, either
 * one pair per row or two pairs side by side. Callers add items with addItem, set the style fields
 * and then call populate, which rebuilds every child from the list. The style setters only change
 * fields, so they take effect at the next populate. Single-column mode can also expand a comma
 * list into lines of icon plus text. Two-column mode splits the width in half, so it needs the
 * measured width and waits for a layout pass when that width isn't known yet.
 */
package com.lanvavio.customview.view.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SymmetryLayout extends LinearLayout {

    private boolean singleLayout = true;
    /**
     * Each map holds "name", "content", "is_icon" and "text_column"; only addItem fills the list.
     */
    private List<HashMap<String, String>> items = new ArrayList<>();
    private float leftTextSize = 14.0f, rightTextSize = 14.0f;
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    private int leftTextColor = Color.BLACK, rightTextColor = Color.BLACK;
    private int rightIconResId = 0;

    /**
     * This value serves two purposes: it sets the height of the spacer after each row and the
     * bottom padding of each line of icons.
     */
    private int lineSpacing = 0; // pixels
    private int iconSpacing = 0; // pixels

    /**
     * Measured layout width, used for the two-column layout
     */
    private int layoutWidth = 0;

    public SymmetryLayout(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    public SymmetryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SymmetryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(VERTICAL);
    }

    public void setSingleLayout(boolean singleLayout) {
        this.singleLayout = singleLayout;
    }

    /**
     * Empties both the list and the children. The builders remove the children themselves, so
     * clearItems is needed only to drop the items.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
        this.removeAllViews();
    }

    /**
     * Pairs with an empty key or value are ignored. An isIcon of "1" selects the icon row in
     * single-column mode. textColumn is the number of icon entries per line, kept as a string and
     * parsed when the row is built.
     */
    public void addItem(String key, String value, String isIcon, String textColumn) {
        if (TextUtils.isEmpty(key)) {
            return;
        } else if (TextUtils.isEmpty(value)) {
            return;
        }

        HashMap<String, String> item = new HashMap<String, String>();
        item.put("name", key);
        item.put("content", value);
        item.put("is_icon", isIcon); // 1:icon form
        item.put("text_column", textColumn);

        if (this.items != null) {
            this.items.add(item);
        }
    }

    /**
     * In two-column mode with no cached width, the build waits for the first global layout
     * callback. That callback removes itself, so it runs once, and it caches the width that later
     * calls reuse.
     */
    public void populate() {
        if (this.singleLayout) {
            this.buildSingleColumn();
        } else {
            if (this.layoutWidth > 0) {
                this.buildTwoColumns(this.layoutWidth);
            } else {
                // Use Global Layout Callback
                this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older versions use the
                        // deprecated removeGlobalOnLayoutListener.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            SymmetryLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            SymmetryLayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        SymmetryLayout.this.layoutWidth = SymmetryLayout.this.getWidth();
                        SymmetryLayout.this.buildTwoColumns(SymmetryLayout.this.layoutWidth);
                    }
                });
            }
        }
    }

    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setIconSpacing(int iconSpacing) {
        this.iconSpacing = iconSpacing;
    }

    public void setLeftTextSize(float leftTextSize) {
        this.leftTextSize = leftTextSize;
    }

    public void setRightTextSize(float rightTextSize) {
        this.rightTextSize = rightTextSize;
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
    }

    public void setTextSizeUnit(int textSizeUnit) {
        this.textSizeUnit = textSizeUnit;
    }

    /**
     * For icon row
     */
    public void setRightIconResId(int rightIconResId) {
        this.rightIconResId = rightIconResId;
    }

    /**
     * Rebuilds the children from scratch. An item becomes an icon row when is_icon is exactly "1",
     * otherwise a text row. Rows the builders reject are skipped and get no spacer.
     */
    private void buildSingleColumn() {
        if (this.items == null) {
            return;
        }
        this.removeAllViews();

        LinearLayout row;
        for (int i = 0; i < this.items.size(); i++) {
            HashMap<String, String> item = this.items.get(i);
            if (item == null) continue;
            String key = "";
            String value = "";
            String isIcon = "";
            String textColumn = "";
            if (item.containsKey("name")) {
                key = item.get("name");
            }
            if (item.containsKey("content")) {
                value = item.get("content");
            }
            if (item.containsKey("is_icon")) {
                isIcon = item.get("is_icon");
            }
            // A missing text_column becomes "0", which createIconRow treats as its default of 3
            // entries per line.
            if (item.containsKey("text_column")) {
                textColumn = item.get("text_column");
            } else textColumn = "0";
            if (!TextUtils.isEmpty(isIcon) && isIcon.equals("1")) {
                row = this.createIconRow(key, value, textColumn);
            } else {
                row = this.createRow(key, value);
            }
            if (row == null) continue;
            this.addView(row);
            TextView spacing = this.getViewLineSpacing();
            if (spacing != null) {
                this.addView(spacing);
            }
        }
    }

    /**
     * Pairs items by index: an even index starts a horizontal row, and an odd index joins it,
     * after which the row is added. Each cell is width/2 wide; with 5 items and width 600, the
     * rows hold (0,1), (2,3) and then item 4 alone, in 300px cells. is_icon is ignored here, so
     * every item becomes a plain text row.
     */
    private synchronized void buildTwoColumns(int width) {
        if (this.items == null) {
            return;
        }
        this.removeAllViews();

        HashMap<String, String> item;
        LinearLayout row;
        LinearLayout rowFragment, temp = null;

        // Two columns
        for (int i = 0; i < this.items.size(); i++) {
            item = this.items.get(i);
            if (item == null) continue;
            String key = "";
            String value = "";

            if (item.containsKey("name")) {
                key = item.get("name");
            }
            if (item.containsKey("content")) {
                value = item.get("content");
            }
            row = this.createRow(key, value);

            if (row == null) continue;
            if (i % 2 == 0) {
                temp = new LinearLayout(this.getContext());
                temp.setOrientation(HORIZONTAL);

                rowFragment = new LinearLayout(this.getContext());
                rowFragment.setOrientation(HORIZONTAL);
                rowFragment.setLayoutParams(new LinearLayout.LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
                rowFragment.addView(row);
                temp.addView(rowFragment);

                // A final item at an even index has no partner, so its row is added here; without
                // this step it would never be shown.
                if (i == this.items.size() - 1) {
                    this.addView(temp);
                    TextView spacing = this.getViewLineSpacing();
                    if (spacing != null) {
                        this.addView(spacing);
                    }
                }
                continue;
            }
            rowFragment = new LinearLayout(this.getContext());
            rowFragment.setOrientation(HORIZONTAL);
            rowFragment.setLayoutParams(new LinearLayout.LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
            rowFragment.addView(row);
            if (temp != null) {
                temp.addView(rowFragment);
                this.addView(temp);
                TextView spacing = this.getViewLineSpacing();
                if (spacing != null) {
                    this.addView(spacing);
                }
            }
        }
    }

    /**
     * Splits value on commas and lays the entries out in lines of textColumnNum. Each entry is an
     * icon, a spacer of iconSpacing width and a text. For example, "a,b,c,d,e" with the default of
     * 3 gives the lines a,b,c and d,e.
     */
    private LinearLayout createIconRow(String key, String value, String textColumn) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else if (TextUtils.isEmpty(value)) {
            return null;
        }

        String[] array = null;
        int textColumnNum = 3;
        try {
            // The value is a comma list, one icon plus text per entry. The per-line count stays 3
            // when textColumn is empty, zero or does not parse.
            array = value.split(",");
            if (!TextUtils.isEmpty(textColumn)) {
                textColumnNum = Integer.parseInt(textColumn);
                if (textColumnNum == 0) {
                    textColumnNum = 3;
                }
            }
        } catch (Exception e) {
            textColumnNum = 3;
        }

        LinearLayout ll = new LinearLayout(this.getContext());
        ll.setOrientation(HORIZONTAL);

        TextView tv = new TextView(this.getContext());
        tv.setSingleLine();
        tv.setTextSize(this.textSizeUnit, this.leftTextSize);
        tv.setTextColor(this.leftTextColor);
        tv.setText(key);
        ll.addView(tv);

        LinearLayout llRight = new LinearLayout(this.getContext());
        llRight.setOrientation(LinearLayout.VERTICAL);

        if (array != null) {
            ImageView iv;
            TextView tempTv;
            LinearLayout llTemp = new LinearLayout(this.getContext());
            for (int i = 0; i < array.length; i++) {
                // Each multiple of textColumnNum starts a new line, which is added to llRight at
                // once and then filled.
                if (i % textColumnNum == 0) {
                    llTemp = new LinearLayout(this.getContext());
                    llTemp.setOrientation(LinearLayout.HORIZONTAL);
                    llTemp.setGravity(Gravity.CENTER_VERTICAL);
                    llTemp.setPadding(0, 0, 0, this.lineSpacing);
                    llRight.addView(llTemp);
                }
                value = array[i];

                iv = new ImageView(this.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER);
                // Every entry uses the same icon, rightIconResId.
                iv.setImageResource(this.rightIconResId);

                tempTv = new TextView(this.getContext());
                tempTv.setText(value);
                tempTv.setTextColor(this.rightTextColor);
                tempTv.setTextSize(this.textSizeUnit, this.rightTextSize);
                // A minimum width of five text sizes for three per line, or four for four per
                // line, makes the entries line up in columns; other counts get no minimum.
                if (textColumnNum == 3) {
                    tempTv.setMinWidth((int) (5.0f * tempTv.getTextSize()));
                } else if (textColumnNum == 4) {
                    tempTv.setMinWidth((int) (4.0f * tempTv.getTextSize()));
                }

                // A blank view one pixel high, used only as horizontal space between the icon and
                // the text.
                TextView temp = new TextView(this.getContext());
                temp.setWidth(this.iconSpacing);
                temp.setHeight(1);

                llTemp.addView(iv);
                llTemp.addView(temp);
                llTemp.addView(tempTv);
            }
        }
        ll.addView(llRight);
        return ll;
    }

    /**
     * Label and value sit on one line, and the value is ellipsized at its end when it doesn't fit.
     * Returns null for an empty key or value, and the callers skip such rows.
     */
    private LinearLayout createRow(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else if (TextUtils.isEmpty(value)) {
            return null;
        }

        LinearLayout ll = new LinearLayout(this.getContext());
        ll.setOrientation(HORIZONTAL);

        TextView tv = new TextView(this.getContext());
        tv.setSingleLine();
        tv.setTextSize(this.textSizeUnit, this.leftTextSize);
        tv.setTextColor(this.leftTextColor);
        tv.setText(key);
        ll.addView(tv);

        TextView tvCss = new TextView(this.getContext());
        tvCss.setSingleLine();
        tvCss.setEllipsize(TextUtils.TruncateAt.END);
        tvCss.setTextSize(this.textSizeUnit, this.rightTextSize);
        tvCss.setTextColor(this.rightTextColor);
        // Only values containing a font colour tag are parsed as HTML; any other value is shown as
        // plain text, markup included.
        if (value.contains("<font color=")) {
            tvCss.setText(Html.fromHtml(value));
        } else {
            tvCss.setText(value);
        }
        ll.addView(tvCss);

        return ll;
    }

    /**
     * Returns null when lineSpacing is 0 or less, so the callers add no spacer.
     */
    private TextView getViewLineSpacing() {
        if (this.lineSpacing > 0) {
            TextView temp = new TextView(this.getContext());
            temp.setWidth(320);
            temp.setHeight(this.lineSpacing);
            return temp;
        }
        return null;
    }

}
