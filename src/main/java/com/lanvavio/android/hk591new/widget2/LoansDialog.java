/*
 * Presents a bottom-anchored, half-screen sheet that lists options for a chosen key. For one key
 * it also lets the user type an amount, and it passes both kinds of choice to a
 * LoanSelectListener. setup must be called once before showWithData: it stores the data map and
 * activity, sizes the window, finds the views and binds the adapter to the items list.
 * showWithData then sets the title, toggles the amount row, shows the dialog and copies the list
 * for the requested key into items, which the adapter reads by reference. This class does not
 * dismiss the dialog after a row pick or an amount entry.
 */
package com.lanvavio.android.hk591new.widget2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.listener.LoanSelectListener;
import com.lanvavio.android.hk591new.widget.CustomToast;

import java.util.ArrayList;
import java.util.Map;

public class LoansDialog extends Dialog {
    private View rootView;
    private TextView nameText;
    private LoanSelectListener listener;
    private Button clearButton;
    private LinearLayout clearLayout;
    private Button moneyIconButton;
    private LinearLayout mortgageLayout;
    private EditText moneyInput;
    private ListView listView;
    private LoansAdapter adapter;
    private Activity activity;
    /**
     * Maps a list key such as mortgage_ratio_list to its rows. Each row is a map whose "value"
     * entry is the text shown.
     */
    private Map<String, ArrayList<Map<String, String>>> dataMap = null;
    /**
     * The same ArrayList instance is handed to LoansAdapter, so showWithData refills it in place.
     * Assigning a new list to this field would leave the adapter showing the old one.
     */
    private ArrayList<Map<String, String>> items = new ArrayList<>();
    /**
     * The row at this index gets the orange text and the check icon. -1 matches no position, so no
     * row is highlighted.
     */
    private int selectedIndex = -1;

    public LoansDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public void setup(Activity activity, Map<String, ArrayList<Map<String, String>>> dataMap, final LoanSelectListener listener) {
        this.dataMap = dataMap;
        this.activity = activity;

        // 将布局文件转换为View对象 所要显示的VIEW
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflate.inflate(R.layout.layout_dialog_loans, null);

        // The window is stretched to the full screen width and pinned to the bottom edge with no
        // offset.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.x = 0;
        lp.y = 0; // 新位置Y坐标
        lp.width = metrics.widthPixels; // 宽度

        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        setCancelable(true);
        this.onWindowAttributesChanged(lp);
        this.setCanceledOnTouchOutside(true);// 点击Dialog外其它位置取消Dialog
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        this.setContentView(this.rootView);

        RelativeLayout layout = this.rootView.findViewById(R.id.rl_layout_dialog_loans);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.width = metrics.widthPixels;
        // The content height is half the screen. On a 1080x2160 display the sheet is 1080 px wide
        // and 1080 px tall.
        params.height = metrics.heightPixels / 2;

        layout.setLayoutParams(params);

        nameText = this.rootView.findViewById(R.id.tv_name);

        clearButton = this.rootView.findViewById(R.id.btn_clear);
        clearLayout = this.rootView.findViewById(R.id.ll_clear);

        moneyIconButton = this.rootView.findViewById(R.id.btn_mortgage_money_icon);
        mortgageLayout = this.rootView.findViewById(R.id.ll_mortgage);
        moneyInput = this.rootView.findViewById(R.id.et_mortgage_money);

        listView = this.rootView.findViewById(R.id.dialog_listView);
        adapter = new LoansAdapter(this.items);
        listView.setAdapter(adapter);

        // Kept in a field because row clicks in LoansAdapter go through it, while the amount
        // button uses the captured parameter directly.
        this.listener = listener;

        // The clear row, the clear button and the view_loans_gap area all close the dialog without
        // notifying the listener.
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });

        moneyIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks a failed parse. Empty text or non-digits throw and leave it at -1, so a
                // toast asks for new input, while "1200" reaches onMoneyEntered as 1200. A typed
                // "-1" also takes the toast path.
                int money = -1;
                try {
                    money = Integer.parseInt(moneyInput.getText().toString());
                } catch (Exception e) {

                }
                if (money != -1) {
                    listener.onMoneyEntered(money);
                } else {
                    CustomToast.createToast(LoansDialog.this.activity, "您的輸入有誤，請重新輸入!").show();
                }
            }
        });

        this.rootView.findViewById(R.id.view_loans_gap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });
    }

    /**
     * 显示选项列表 dialog
     */
    public void showWithData(View v, String type, String name, String defaultValue, int selectedIndex) {
        // Stored before the list is refreshed because getView reads this field to decide which row
        // to highlight.
        this.selectedIndex = selectedIndex;

        if (nameText != null) {
            nameText.setText(name);
        }

        // Only the mortgage_ratio_list key shows the amount row, prefilled with defaultValue and
        // focused. moneyInput is used without a null check here, so setup must have run.
        if (type.equals("mortgage_ratio_list")) { // 成數
            moneyInput.setText(defaultValue);
            moneyInput.requestFocus();

            mortgageLayout.setVisibility(View.VISIBLE);
        } else {
            mortgageLayout.setVisibility(View.GONE);
        }

        // After show, the width is set again from the current display metrics so the sheet spans
        // the screen as measured at that moment.
        if (!this.isShowing()) {
            this.show();

            // 设置宽度直撑满屏幕
            WindowManager wm = activity.getWindowManager();

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = dm.widthPixels;
            getWindow().setAttributes(lp);
        }

        ArrayList<Map<String, String>> list = null;
        // A null map, an empty type or an empty map skips the refresh entirely. The previous rows
        // stay and notifyDataSetChanged is not called.
        if (this.dataMap != null && !TextUtils.isEmpty(type) && this.dataMap.size() > 0) {
            if (this.dataMap.containsKey(type)) {
                list = this.dataMap.get(type);
            }

            // An empty or missing list for the key keeps the old rows on screen, though the
            // adapter is still notified.
            if (list != null && list.size() > 0) {
                // Rows are replaced only when items lacks some row of the new list. Reopening with
                // the same key leaves items alone and also skips setSelection, though the
                // highlight still updates through notifyDataSetChanged.
                if (!this.items.containsAll(list)) {
                    this.items.clear();
                    this.items.addAll(list);

                    // Scrolls the list to the selected row, and does so only when the rows were
                    // just replaced.
                    listView.setSelection(selectedIndex);
                }
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    public void dismissIfShowing() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    /**
     * Reads the dialog's items list and selectedIndex directly, and uses each row's position as
     * its id.
     */
    private class LoansAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> items;

        public LoansAdapter(ArrayList<Map<String, String>> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            if (this.items == null || this.items.size() <= 0) {
                return 0;
            }

            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end returns null instead of throwing.
            if (this.items == null || this.items.size() <= position) {
                return null;
            }

            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses its ViewHolder from the tag, so the click listener is attached
            // once per row view rather than on every bind.
            if (convertView == null) { // 初始化各个组件
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_dialog_loans, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (this.items != null) {
                // 获取当前要显示的数据
                Map<String, String> item = this.items.get(position);

                if (item != null) {
                    // The row index travels in the container's tag. This lets the single listener
                    // set in ViewHolder report whichever position the recycled view currently
                    // shows.
                    holder.container.setTag(position); // 为每条列表设置下标

                    if (selectedIndex == position) {
                        holder.chooseIcon.setVisibility(View.VISIBLE);
                        holder.valueText.setTextColor(Color.parseColor("#ff6600"));
                    } else {
                        holder.chooseIcon.setVisibility(View.GONE);
                        holder.valueText.setTextColor(Color.parseColor("#333333"));
                    }

                    // A row without a "value" key shows empty text.
                    holder.valueText.setText(item.containsKey("value") ? item.get("value") : "");
                }
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView valueText;
            private ImageView chooseIcon;
            private RelativeLayout container;

            public ViewHolder(View v) {
                valueText = v.findViewById(R.id.tv_value);
                chooseIcon = v.findViewById(R.id.iv_choose_icon);
                container = v.findViewById(R.id.rl_dialog_loans);

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The tagged position is checked against the current size of items
                            // before use, so an out-of-range tag is ignored.
                            int selectedIndex = (int) v.getTag();

                            if (items != null && selectedIndex >= 0 && items.size() > selectedIndex) {
                                // 获取被点击的数据
                                Map<String, String> item = items.get(selectedIndex);
                                listener.onItemSelected(item, selectedIndex);
                            }
                        }
                    }
                });
            }
        }
    }
}
