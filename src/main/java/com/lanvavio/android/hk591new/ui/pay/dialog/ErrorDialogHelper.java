/*
 * Shows an alert whose message is chosen by the error code set beforehand, with the code itself
 * added in brackets.
 */
package com.lanvavio.android.hk591new.ui.pay.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the buyer why a Google Play purchase did not go through, by the billing response code.
 */
public class ErrorDialogHelper {
    private final Activity activity;
    /**
     * Defaults to 0, which gets the general message; call setErrorCode before show.
     */
    private int errorCode;

    public ErrorDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private String message() {
        // Codes -1 and 2 share a message, and any code not listed gets the general failure text.
        switch (errorCode) {
            case -1:
            case 2:
                return "與Google Play的連線中斷，請稍後重試";
            case 3:
                return "此裝置的Google Play暫不支援內購，請確認已登入Google帳戶";
            case 4:
                return "所選點數暫時無法購買";
            case 5:
                return "購買資料有誤，請稍後重試";
            default:
                return "支付失敗，請稍後重試";
        }
    }

    public void show() {
        // No dialog is built for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("支付失敗")
                .setMessage(message() + "（" + errorCode + "）")
                .setPositiveButton("確定", null)
                .show();
    }
}
