/*
 * Has two abstract methods, so it can't be a lambda; the item is the tapped row's String map, and
 * the money is a whole int.
 */
package com.lanvavio.android.hk591new.view.popup.listener;

import java.util.Map;

/**
 * Callbacks of the loan picker (LoansDialog): a tapped option row with its list position, and an
 * amount typed into the mortgage amount field.
 */
public interface LoanSelectListener {
    void onItemSelected(Map<String, String> item, int position);

    void onMoneyEntered(int money);
}
