/*
 * Builds the price panel, which offers price ranges of two types: practical_price, tied to the
 * unit tab and 元, and price, tied to the total tab and 萬元. A tab tap switches the type and the
 * preset list without confirming anything. A preset picked through onPriceSelected or a custom
 * range through onPriceConfirmed is stored and reported to the SearchPanelListener. refresh, which
 * FilterBar.hidePopups calls, redraws the panel from the stored choice, so a tab switch that
 * nothing confirmed is undone. The sure button and the custom price row both hand the current type
 * and bounds to CustomPriceDialog.
 */
package com.lanvavio.android.hk591new.activity.newhouse.search;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.adapter.OptionAdapter;
import com.lanvavio.android.hk591new.activity.newhouse.data.PriceFilterOptions;
import com.lanvavio.android.hk591new.activity.newhouse.listener.PriceSelectListener;
import com.lanvavio.android.hk591new.activity.newhouse.listener.SearchPanelListener;
import com.lanvavio.android.hk591new.activity.newhouse.price.CustomPriceDialog;
import com.lanvavio.android.hk591new.model.entity.HouseEntry;
import com.lanvavio.customview.view.button.RoundAngleButton;

public class PriceView implements View.OnClickListener, PriceSelectListener {
    private Activity activity;
    private PriceFilterOptions options;
    private SearchPanelListener listener;
    private View rootView;
    private TextView unitPriceView, totalPriceView;
    private ListView listView;
    private OptionAdapter adapter;
    /**
     * Tab label colors, which FilterBar can replace; a new value shows only when a tab is next
     * repainted.
     */
    private int selectedColor, normalColor;
    /**
     * Created with the starting type; later types reach it through updatePrice.
     */
    private CustomPriceDialog customDialog;

    private Button leftPriceButton, rightPriceButton;
    private TextView leftUnitView, rightUnitView;

    /**
     * 已选价格区间
     */
    private HouseEntry selectedEntry;
    /**
     * 价格类型
     */
    private String priceType = "", leftPrice = "", rightPrice = "";
    /**
     * 最近确认的价格类型
     */
    private String confirmedPriceType = "practical_price";

    /**
     * Starts on practical_price, with the unit tab highlighted, its list loaded and the dialog
     * created with that type. The adapter and the dialog both receive this object, which
     * implements PriceSelectListener.
     */
    public PriceView(Activity activity, SearchPanelListener listener) {
        this.activity = activity;
        this.listener = listener;
        options = new PriceFilterOptions();
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.item_new_house_list_price_search, null);
        unitPriceView = (TextView) rootView.findViewById(R.id.tv_new_house_unit_price);
        unitPriceView.setOnClickListener(this);
        totalPriceView = (TextView) rootView.findViewById(R.id.tv_new_house_total_price);
        totalPriceView.setOnClickListener(this);
        rootView.findViewById(R.id.v_new_house_outside).setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.lv_new_house_price);
        adapter = new OptionAdapter(this.activity, this);
        listView.setAdapter(adapter);

        selectedColor = Color.parseColor("#1d7ad7");
        normalColor = Color.parseColor("#282828");

        unitPriceView.setTextColor(selectedColor);
        totalPriceView.setTextColor(normalColor);

        adapter.setItems(options.getPracticalPriceOptions());

        priceType = "practical_price";
        customDialog = new CustomPriceDialog(this.activity, priceType);
        customDialog.setListener(PriceView.this);

        RoundAngleButton buttonSure = (RoundAngleButton) rootView.findViewById(R.id.btn_new_house_price_sure);
        buttonSure.setShapeBackground(Color.parseColor("#1d7ad7"), 0, this.activity.getResources().getDimension(R.dimen.width10px));
        buttonSure.setOnClickListener(this);
        rootView.findViewById(R.id.ll_custom_price).setOnClickListener(this);

        leftPriceButton = (Button) rootView.findViewById(R.id.btn_custom_price_left);
        rightPriceButton = (Button) rootView.findViewById(R.id.btn_custom_price_right);

        leftUnitView = (TextView) rootView.findViewById(R.id.tv_custom_unit_left);
        rightUnitView = (TextView) rootView.findViewById(R.id.tv_custom_unit_right);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Redraws the panel from the confirmed choice, dropping a tab switch that no choice followed.
     * A selected preset wins, and its url must hold one of the two type strings, or the tab and
     * list are left as they are. Otherwise the last confirmed type decides.
     */
    public void refresh() {
        // Example: a preset whose url is "price" was chosen, then the user tapped the unit tab and
        // closed the panel. Here the url selects the total tab, 萬元 and the price options again,
        // and the adapter re-highlights that preset.
        String priceType1 = selectedEntry != null
                ? selectedEntry.getUrl() : confirmedPriceType;
        if (priceType1.equals("practical_price")) {
            priceType = priceType1;
            leftUnitView.setText("元");
            rightUnitView.setText("元");
            unitPriceView.setTextColor(selectedColor);
            totalPriceView.setTextColor(normalColor);
            adapter.setItems(options.getPracticalPriceOptions());
            adapter.selectItem(selectedEntry);
            adapter.notifyDataSetChanged();
        } else if (priceType1.equals("price")) {
            priceType = priceType1;
            leftUnitView.setText("萬元");
            rightUnitView.setText("萬元");
            unitPriceView.setTextColor(normalColor);
            totalPriceView.setTextColor(selectedColor);
            adapter.setItems(options.getPriceOptions());
            adapter.selectItem(selectedEntry);
            adapter.notifyDataSetChanged();
        }

        // leftPrice and rightPrice survive tab taps, which only blank the buttons, so a confirmed
        // custom range reappears here; after a preset pick both are empty.
        leftPriceButton.setText(leftPrice);
        rightPriceButton.setText(rightPrice);

    }

    /**
     * Stored only; the tab labels change color at the next refresh or tab tap, and setNormalColor
     * behaves the same way.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_house_price_sure:
            // Both the sure button and the custom price row take this path, passing the current
            // type and custom bounds to the dialog before the panel asks to close.
            case R.id.ll_custom_price:
                if (customDialog != null) {
                    customDialog.updatePrice(priceType, leftPrice, rightPrice);
                }
                if (listener != null) {
                    listener.onDismissRequested();
                }
                break;
            // A tab switch clears the preset highlight and the shown bounds but keeps
            // selectedEntry, leftPrice and rightPrice, so refresh can restore the stored choice.
            case R.id.tv_new_house_total_price:
                priceType = "price";
                leftUnitView.setText("萬元");
                rightUnitView.setText("萬元");
                leftPriceButton.setText("");
                rightPriceButton.setText("");
                unitPriceView.setTextColor(normalColor);
                totalPriceView.setTextColor(selectedColor);
                adapter.selectItem((HouseEntry) null);
                adapter.setItems(options.getPriceOptions());
                break;
            case R.id.tv_new_house_unit_price:
                priceType = "practical_price";
                leftUnitView.setText("元");
                rightUnitView.setText("元");
                leftPriceButton.setText("");
                rightPriceButton.setText("");
                unitPriceView.setTextColor(selectedColor);
                totalPriceView.setTextColor(normalColor);
                adapter.selectItem((HouseEntry) null);
                adapter.setItems(options.getPracticalPriceOptions());
                break;
            case R.id.v_new_house_outside:
                if (listener != null) {
                    listener.onDismissRequested();
                }
                break;
        }
    }

    /**
     * A null entry leaves the highlight and selectedEntry unchanged but is still passed to the
     * listener, which is then asked to dismiss. Picking a preset always discards the custom
     * bounds. confirmedPriceType is left alone because refresh prefers selectedEntry's url
     * whenever one is set.
     */
    @Override
    public void onPriceSelected(HouseEntry entry, int type) {
        if (entry != null) {
            adapter.selectItem(selectedEntry = entry);
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onPriceChosen(entry);
            listener.onDismissRequested();
        }

        leftPrice = "";
        rightPrice = "";

        leftPriceButton.setText("");
        rightPriceButton.setText("");
    }

    /**
     * The priceType parameter shadows the field, so the field and confirmedPriceType are set
     * through this. Unit labels change only for the two known types, and the tab colors wait for
     * the next refresh.
     */
    @Override
    public void onPriceConfirmed(String priceType, String leftPrice, String rightPrice) {
        // Cleared first so refresh falls back to the confirmed type and the list shows no preset.
        // This only notifies the listener and does not close the panel.
        selectedEntry = null;
        this.priceType = confirmedPriceType = priceType;
        this.leftPrice = leftPrice;
        this.rightPrice = rightPrice;
        adapter.selectItem((HouseEntry) selectedEntry);
        adapter.notifyDataSetChanged();

        leftPriceButton.setText(leftPrice);
        rightPriceButton.setText(rightPrice);
        if (priceType.equals("practical_price")) {
            leftUnitView.setText("元");
            rightUnitView.setText("元");
        } else if (priceType.equals("price")) {
            leftUnitView.setText("萬元");
            rightUnitView.setText("萬元");
        }
        if (listener != null) {
            listener.onPriceEntered(priceType, leftPrice,rightPrice);
        }
    }
}
