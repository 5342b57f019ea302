/*
 * Bottom-anchored, full-width dialog for typing a minimum and a maximum price, with unit labels
 * chosen by the price type. updatePrice sets the type and both fields, shows the dialog if it is
 * hidden, and posts a delayed message that opens the keyboard on the minimum field. Confirm
 * requires both fields and a minimum no larger than the maximum, then closes the dialog and passes
 * the raw strings to the listener set through setListener.
 */
package com.lanvavio.android.hk591new.activity.newhouse.price;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.listener.PriceSelectListener;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.customview.view.button.RoundAngleButton;

public class CustomPriceDialog extends Dialog {
    private EditText leftPriceEdit;
    private EditText rightPriceEdit;
    private TextView leftUnitView, rightUnitView;
    /**
     * Type key: "practical_price" shows 元 units, "price" shows 萬元, and any other value leaves the
     * unit labels as they were.
     */
    private String priceType = "";
    private Activity activity;
    private PriceSelectListener listener;

    public CustomPriceDialog(Activity context, String type) {
        super(context, R.style.custom_dialog);
        priceType = type;
        this.activity = context;
        LayoutInflater ll = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = ll.inflate(R.layout.dialog_new_house_custom_price, null);

        // The window takes the screen's pixel width and is pinned to the bottom edge before the
        // content is set.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(lp);
        setCancelable(false);
        onWindowAttributesChanged(lp);
        // setCanceledOnTouchOutside(true) turns cancelling back on after setCancelable(false), so
        // a tap outside closes the dialog.
        setCanceledOnTouchOutside(true);//設置點擊外圍解散
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        // Back closes the dialog. The isShowing check stops a second key event from the same press
        // dismissing it again, and returning false leaves the key to the default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                return false;
            }
        });
        setContentView(view);
        leftPriceEdit = (EditText) view.findViewById(R.id.et_custom_price_left);
        rightPriceEdit = (EditText) view.findViewById(R.id.et_custom_price_right);
        // These lookups go through the dialog itself, which only finds the views because
        // setContentView has already run.
        leftUnitView = (TextView) findViewById(R.id.et_custom_unit_left);
        rightUnitView = (TextView) findViewById(R.id.et_custom_unit_right);
        if (priceType.equals("practical_price")) {
            leftUnitView.setText("元");
            rightUnitView.setText("元");
        } else if (priceType.equals("price")) {
            leftUnitView.setText("萬元");
            rightUnitView.setText("萬元");
        }
        RoundAngleButton confirmButton = (RoundAngleButton) view.findViewById(R.id.btn_new_house_price_sure);
        confirmButton.setShapeBackground(Color.parseColor("#1d7ad7"), 0, activity.getResources().getDimension(R.dimen.width10px));
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String leftPriceStr = leftPriceEdit.getText().toString();
                String rightPriceStr = rightPriceEdit.getText().toString();
                if (!TextUtils.isEmpty(leftPriceStr) && !TextUtils.isEmpty(rightPriceStr)) {
                    // Example: 100 and 50 shows the order toast and keeps the dialog open, while
                    // 50 and 100 passes. A value that fails to parse leaves its number at 0, and a
                    // failing left value leaves the right one at 0 too.
                    int leftPriceNum = 0, rightPriceNum = 0;
                    try {
                        leftPriceNum = Integer.parseInt(leftPriceStr);
                        rightPriceNum = Integer.parseInt(rightPriceStr);
                    } catch (Exception e) {
                    }
                    // Equal values pass, so a range such as 80 to 80 is accepted.
                    if (leftPriceNum > rightPriceNum) {
                        ToastUtils.showShort(activity, "最小金額不能大於最大金額", 2);
                        return;
                    }
                    // The dialog closes before the listener runs. The listener gets the typed
                    // strings, not the parsed numbers, together with the current priceType.
                    if (isShowing()) dismiss();
                    if (listener != null) {
                        listener.onPriceConfirmed(priceType, leftPriceStr, rightPriceStr);
                    }
                } else {
                    ToastUtils.showShort(activity, "請輸入完整的金額範圍", 2);
                }
            }
        });
    }

    // 200: show the soft keyboard for the minimum price field
    private Handler handler = new Handler() {
        // The Handler's no-argument constructor binds it to the looper of the thread that created
        // the dialog, so this runs there; other message codes are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    InputMethodManager inputManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.showSoftInput(leftPriceEdit, 1);
                    break;
                }
            }
        }
    };

    public void setListener(PriceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the unit labels for type and overwrites both fields; an unrecognised type keeps the
     * earlier labels. This is the method that shows the dialog when it is hidden.
     */
    public void updatePrice(String type, String minPrice, String maxPrice) {
        priceType = type;
        if (priceType.equals("practical_price")) {
            leftUnitView.setText("元");
            rightUnitView.setText("元");
        } else if (priceType.equals("price")) {
            leftUnitView.setText("萬元");
            rightUnitView.setText("萬元");
        }
        leftPriceEdit.setText(minPrice);
        rightPriceEdit.setText(maxPrice);

        // After show(), the width and bottom gravity are applied again, and setLayout then fixes
        // MATCH_PARENT width and WRAP_CONTENT height.
        if (!isShowing()) {
            show();
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window mWindow = getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = dm.widthPixels;
            lp.gravity = Gravity.BOTTOM;
            mWindow.setAttributes(lp);
            mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                }
            });
        }
        if (handler != null) {
            // The 50 ms delay lets the keyboard request run after show() has returned. It is sent
            // even when the dialog was already showing.
            handler.sendEmptyMessageDelayed(200, 50);
        }
    }

}
