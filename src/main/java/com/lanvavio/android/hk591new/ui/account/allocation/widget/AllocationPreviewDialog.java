/*
 * Shows the three texts set by setData and two buttons. Either button first dismisses the dialog
 * and then calls its own listener, if one is set, with the tapped view, a null value and position
 * 0.
 */
package com.lanvavio.android.hk591new.ui.account.allocation.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

/**
 * Asks the main account to confirm an allocation before it is sent: the child account, and for
 * rent and sale the listings moved and the listing days they take.
 */
public class AllocationPreviewDialog extends Dialog {
    /** A tap on one of the dialog's buttons; the dialog is already dismissed. */
    public interface OnButtonClickListener {
        void onClick(View view, Object value, int position);
    }

    private OnButtonClickListener confirmListener;
    private OnButtonClickListener cancelListener;

    public AllocationPreviewDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_allocation_preview);
        findViewById(R.id.dialog_allocation_confirm).setOnClickListener(v -> onButton(v, confirmListener));
        findViewById(R.id.dialog_allocation_cancel).setOnClickListener(v -> onButton(v, cancelListener));
    }

    /**
     * Days come before counts in the parameters: setData(m, 30, 60, 2, 3) shows 2 rent listings
     * using 30 days and 3 sale listings using 60 days.
     */
    public void setData(String subMobile, int rentDays, int saleDays, int rentCount, int saleCount) {
        ((TextView) findViewById(R.id.dialog_allocation_mobile)).setText("子帳戶：" + subMobile);
        ((TextView) findViewById(R.id.dialog_allocation_rent)).setText("轉入租盤 " + rentCount + " 個，使用租盤時間 " + rentDays + " 天");
        ((TextView) findViewById(R.id.dialog_allocation_sale)).setText("轉入售盤 " + saleCount + " 個，使用售盤時間 " + saleDays + " 天");
    }

    /**
     * A later call replaces the listener; with null, the button only dismisses the dialog.
     */
    public void setOnConfirmClickListener(OnButtonClickListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelClickListener(OnButtonClickListener listener) {
        cancelListener = listener;
    }

    /**
     * Only shows the dialog; the texts are whatever setData last set, or the layout's own if it
     * was never called.
     */
    public void showDialog() {
        show();
    }

    private void onButton(View view, OnButtonClickListener listener) {
        dismiss();
        if (listener != null) {
            listener.onClick(view, null, 0);
        }
    }
}
