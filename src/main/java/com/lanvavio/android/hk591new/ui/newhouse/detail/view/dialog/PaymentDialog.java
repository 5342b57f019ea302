/*
 * setData fills a radio group with one button per plan and checks one of them. Every change of the
 * checked plan, including that first check, rebuilds the discount checkboxes from the plan's
 * discounts. The discount ids given to setData decide which boxes start checked, for whichever
 * plan is shown. Confirm gathers the checked boxes' tags, dismisses the dialog and calls the
 * listener with the plan's id.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.lanvavio.android.hk591new.ui.house.detail.callback.PaymentSelectCallback;
import com.lanvavio.android.hk591new.ui.house.detail.data.PayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of a new home's payment plan and of the discounts that go with it. The plan given as
 * chosen (else the first) starts checked, with its given discounts; the confirm button hands the
 * plan's id and the checked discounts' ids to the listener.
 */
public class PaymentDialog extends Dialog {
    private final RadioGroup planGroup;
    private final LinearLayout discountLayout;
    /**
     * Holds the boxes of the plan now shown; they are cleared and rebuilt on each plan change, so
     * checks made under one plan are lost when switching.
     */
    private final List<CheckBox> discountBoxes = new ArrayList<>();
    private List<PayItem> plans = new ArrayList<>();
    /**
     * Ids to pre-check; they are matched against every plan's discounts, not only those of the
     * first plan shown.
     */
    private List<String> chosenDiscounts = new ArrayList<>();
    private PaymentSelectCallback listener;

    public PaymentDialog(Context context) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        planGroup = new RadioGroup(context);
        root.addView(planGroup);
        discountLayout = new LinearLayout(context);
        discountLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(discountLayout);
        Button confirm = new Button(context);
        confirm.setText("確定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayItem plan = chosenPlan();
                List<String> ids = new ArrayList<>();
                for (CheckBox box : discountBoxes) {
                    if (box.isChecked()) {
                        ids.add((String) box.getTag());
                    }
                }
                dismiss();
                // No callback when no plan is checked, for example after setData with an empty
                // list.
                if (plan != null && listener != null) {
                    listener.onSelected(plan.getId(), ids);
                }
            }
        });
        root.addView(confirm);
        scroll.addView(root);
        setContentView(scroll);
        // Set after the views are built; planGroup.check in setData fires it.
        planGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDiscounts(chosenPlan());
            }
        });
    }

    public void setOnPaymentSelectListener(PaymentSelectCallback listener) {
        this.listener = listener;
    }

    public void setData(List<PayItem> plans, String payId, List<String> discountIds) {
        this.plans = plans == null ? new ArrayList<PayItem>() : plans;
        this.chosenDiscounts = discountIds == null ? new ArrayList<String>() : discountIds;
        planGroup.removeAllViews();
        int checked = 0;
        for (int i = 0; i < this.plans.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1 so that a button's index is id - 1. With nothing checked,
            // getCheckedRadioButtonId gives -1, the index is -2, and chosenPlan returns null.
            button.setId(i + 1);
            button.setText(this.plans.get(i).getName());
            planGroup.addView(button);
            // The last plan whose id matches payId wins, and with no match the first plan is
            // chosen. Example: with plans A, B, C and payId equal to C's id, checked becomes 2 and
            // check(3) is called.
            if (payId != null && payId.equals(this.plans.get(i).getId())) {
                checked = i;
            }
        }
        if (this.plans.size() > 0) {
            planGroup.check(checked + 1);
        }
        // Also covers an empty plan list, where no check fires and the discount area is cleared.
        showDiscounts(chosenPlan());
    }

    private PayItem chosenPlan() {
        int index = planGroup.getCheckedRadioButtonId() - 1;
        return index >= 0 && index < plans.size() ? plans.get(index) : null;
    }

    private void showDiscounts(PayItem plan) {
        discountLayout.removeAllViews();
        discountBoxes.clear();
        if (plan == null) {
            return;
        }
        // Each discount is a pair: [0] is the id, kept in the tag and returned on confirm, and [1]
        // is the label.
        for (String[] discount : plan.getDiscounts()) {
            CheckBox box = new CheckBox(getContext());
            box.setText(discount[1]);
            box.setTag(discount[0]);
            box.setChecked(chosenDiscounts.contains(discount[0]));
            discountBoxes.add(box);
            discountLayout.addView(box);
        }
    }
}
