/*
 * Provides a bottom-anchored dialog where the user types a from/to amount pair for a custom price
 * range. setup must run first: it inflates the layout, wires the submit button and stores the
 * Activity and ItemClickCallback, and later calls rely on those fields. showFor records which
 * price type and which popup layout the range belongs to, copies that layout's current from/to
 * texts into the inputs, shows the dialog and asks for the soft keyboard through a delayed Handler
 * message. On submit with both fields filled, the typed texts are written back onto the target's
 * from/to buttons, the dialog closes and the callback receives the price type.
 */
package com.lanvavio.android.hk591new.widget2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.LocationPopup;
import com.lanvavio.android.hk591new.view.popup.PricePopup;
import com.lanvavio.android.hk591new.view.popup.PricePopupView;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

public class CustomPriceDialog extends Dialog {
    private EditText fromInput;
    private EditText toInput;
    private Activity activity;
    private ItemClickCallback listener;
    private LinearLayout targetLayout;
    private Button submitButton;
    /**
     * Must not be null, because showFor and the submit handler both call equals on it; every
     * showFor call overwrites it.
     */
    private String priceType = "1"; // 1 租金，其他 售價
    private TextView unitText1;
    private TextView unitText2;
    /**
     * Read only inside setup, so setHighlighted has to be called before setup to change the submit
     * button background.
     */
    private boolean highlighted = false;

    public CustomPriceDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public void setup(Activity activity, ItemClickCallback mListener) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_dialog_custom_price, null);

        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sets full screen width at the bottom edge with no offset; showFor sets the same values
        // again after show().
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = metrics.widthPixels;
        layoutParams.gravity = Gravity.BOTTOM;

        window.setAttributes(layoutParams);
        // setCanceledOnTouchOutside(true) below makes the dialog cancelable again, so outside taps
        // still close it despite this line.
        this.setCancelable(false);
        this.onWindowAttributesChanged(layoutParams);
        this.setCanceledOnTouchOutside(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        // Back dismisses the dialog explicitly. The handler runs on both key-down and key-up, and
        // the isShowing guard makes the second pass do nothing.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {//返回
                        if (isShowing()) {
                            dismiss();
                        }
                        break;
                    }
                }
                return false;
            }
        });
        this.setContentView(view);
        this.listener = mListener;
        fromInput = view.findViewById(R.id.et_from);
        toInput = view.findViewById(R.id.et_to);
        submitButton = view.findViewById(R.id.btn_submit);
        // The background is fixed at setup time from the highlighted flag; later setHighlighted
        // calls do not change it.
        if (highlighted) {
            submitButton.setBackgroundResource(R.drawable.shape_new_house_button_bg);
        } else {
            submitButton.setBackgroundResource(R.drawable.btn_rent_screening_bg);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 寫回 input 内容到项目视图上面
                String fromInputText = fromInput.getText().toString();
                String toInputText = toInput.getText().toString();
                // Both bounds are required. If either is empty, a toast is shown and the dialog
                // stays open with the typed input kept.
                if (TextUtils.isEmpty(fromInputText) || TextUtils.isEmpty(toInputText)) {
                    Toast.makeText(activity, "請輸入完整的金額範圍", Toast.LENGTH_SHORT).show();
                } else {
                    if (targetLayout != null) {
                        // For rent, the texts go only to a PricePopupView target; for any other
                        // type, to a LocationPopup or PricePopup target. A null target, or a
                        // layout of another class, receives nothing, but the dialog still closes
                        // and the callback still fires.
                        if (priceType.equals("1")) {
                            if (targetLayout instanceof PricePopupView) {
                                PricePopupView popupView = (PricePopupView) targetLayout;
                                popupView.getBtn_from().setText(fromInput.getText().toString());
                                popupView.getBtn_to().setText(toInput.getText().toString());
                            }
                        } else {
                            // 這裏可能需要區分租金還是售價
                            if (targetLayout instanceof LocationPopup) {
                                LocationPopup popupView = (LocationPopup) targetLayout;
                                popupView.getBtn_from().setText(fromInput.getText().toString());
                                popupView.getBtn_to().setText(toInput.getText().toString());
                            } else if (targetLayout instanceof PricePopup) {
                                PricePopup popupView = (PricePopup) targetLayout;
                                popupView.getBtn_from().setText(fromInput.getText().toString());
                                popupView.getBtn_to().setText(toInput.getText().toString());
                            }
                        }
                    }

                    if (isShowing()) {
                        dismiss();
                    }
                    // Called after dismiss with the current price type, so the caller reacts once
                    // the new range text is already on the target.
                    listener.onPriceTextConfirm(priceType);
                }
            }
        });

        // Looked up on the dialog after setContentView; both units start as 元, and showFor may
        // switch them to 萬元.
        unitText1 = this.findViewById(R.id.tv_nuit);
        unitText2 = this.findViewById(R.id.tv_nuit1);
        unitText1.setText("元");
        unitText2.setText("元");
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Requires setup to have run. Even with a null target, the dialog is shown and the keyboard is
     * requested, and the inputs keep whatever they held before.
     */
    public void showFor(String priceType, LinearLayout targetLayout) {
        this.targetLayout = targetLayout;
        this.priceType = priceType;

        if (this.targetLayout != null) {
            // Rent reads the current range from a PricePopupView and resets the units to 元. Other
            // types read only from a LocationPopup and switch the units to 萬元, so for any other
            // target the inputs and units keep their previous values.
            if (priceType.equals("1")) {
                // 讀取原先的內容
                unitText1.setText("元");
                unitText2.setText("元");
                if (targetLayout instanceof PricePopupView) {
                    PricePopupView popupView = (PricePopupView) targetLayout;
                    fromInput.setText(popupView.getBtn_from().getText().toString());
                    toInput.setText(popupView.getBtn_to().getText().toString());
                }
            } else {
                if (targetLayout instanceof LocationPopup) {
                    unitText1.setText("萬元");
                    unitText2.setText("萬元");
                    LocationPopup popupView = (LocationPopup) targetLayout;
                    fromInput.setText(popupView.getBtn_from().getText().toString());
                    toInput.setText(popupView.getBtn_to().getText().toString());
                }
            }
        }

        // Window setup happens only when the dialog is not yet showing. A call while it is showing
        // just refreshes the inputs and requests the keyboard again.
        if (!this.isShowing()) {
            this.show();

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Window window = this.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            param.x = 0;
            param.y = 0;
            param.width = metrics.widthPixels;
            param.gravity = Gravity.BOTTOM;

            this.getWindow().setAttributes(param);
            // Width matches the parent and height wraps the content, overriding the pixel width
            // set just above.
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            this.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            });
        }

        // 顯示鍵盤

        if (handler != null) handler.sendEmptyMessageDelayed(200, 50);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the dialog. Message 200, sent by showFor 50 ms after showing, asks the input method to show
     * the keyboard for the from field; flag 1 is SHOW_IMPLICIT. Other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(fromInput, 1);
                    break;
                default:
                    break;
            }
        }
    };
}
