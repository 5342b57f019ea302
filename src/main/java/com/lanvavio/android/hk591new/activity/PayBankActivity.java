/*
 * Lets the user report a bank transfer made by online banking, ATM or counter, then posts it to
 * the server. onCreate reads the intent extras, then initViews wires the method picker, the help
 * dialog, the time picker and the submit button. initToolbar adds the toolbar and its back action.
 * The fields payType, typeView, atmLabel, atmEdit and pickerView are shared between initViews and
 * the two click listeners. On a status "1" reply the screen opens PayBankResultActivity and
 * finishes itself.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.BillDetailActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.widget2.BankGuideDialog;
import com.android.baselib.util.DeviceInfo;
import com.bigkoo.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Class: PayBankActivity
 * Description: ATM/網銀/櫃檯過數
 */

public class PayBankActivity extends BaseAppCompatActivity {
    /**
     * Filled from the "payMoney" extra, or "0" when that key is absent; it stays null when the
     * intent carries no extras at all.
     */
    private String payAmount;    //轉賬金額
    /**
     * Starts as "2" in initViews and becomes dialog index + 1 when the user picks a method. It is
     * sent as the "type" parameter and passed to the help dialog.
     */
    private String payType;    //轉賬方式 (1=网银, 2=ATM, 3=櫃檯, 空=未選擇)
    /**
     * Assigned in onCreate before initViews runs, because initViews indexes it to show the default
     * method. Dialog index i here pairs with payType i + 1.
     */
    private String[] typeNames; // 轉賬方式

    /**
     * Built once in initViews and opened by timeClickListener; each pick writes formatDate output
     * into tv_pay_time, the only source of the submitted time.
     */
    private TimePopupWindow pickerView;    //選擇訂單所屬時間

    /**
     * Indexed by the same dialog position as typeNames and copied to the reference label and hint.
     * The label text is also used to build the empty-field toast.
     */
    private final String[] typeLabels = new String[]{"轉賬編號", "轉賬編號", "轉賬編號"};

    private TextView typeView, atmLabel;
    private EditText moneyEdit, atmEdit;

    /**
     * Defaults to an empty string so the equals call in initViews has a receiver even when the
     * intent has no extras.
     */
    private String whereFrom = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bank);

        typeNames = new String[]{"網銀轉賬", "ATM存款機", "櫃檯過數"};

        // Extras must be read before initViews, since whereFrom decides which sections are shown
        // there.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            payAmount = bundle.containsKey("payMoney") ? bundle.getString("payMoney") : "0";
            whereFrom = bundle.containsKey("where_from") ? bundle.getString("where_from") : "";
        }

        initViews();
        initToolbar();
    }

    private void initViews() {

        LinearLayout ll_bochk = (LinearLayout) findViewById(R.id.ll_bochk);
        ImageView iv_pay_bank_flow = (ImageView) findViewById(R.id.iv_pay_bank_flow);
        // Only the value "user_receipt" hides the bank block and the flow image; any other value,
        // including the empty default, shows them.
        if(whereFrom.equals("user_receipt")){
            ll_bochk.setVisibility(View.GONE);
            iv_pay_bank_flow.setVisibility(View.GONE);
        }else{
            ll_bochk.setVisibility(View.VISIBLE);
            iv_pay_bank_flow.setVisibility(View.VISIBLE);
        }

        //金额输入
        moneyEdit = (EditText) findViewById(R.id.et_pay_moany);

        //訂單號碼輸入
        atmEdit = (EditText) findViewById(R.id.et_pay_atm);

        //選擇轉賬方式
        typeView = (TextView) findViewById(R.id.tv_pay_type);
        ImageView iv_pay_type = (ImageView) findViewById(R.id.iv_pay_type);
        typeView.setOnClickListener(typeClickListener);
        iv_pay_type.setOnClickListener(typeClickListener);
        LinearLayout ll_pay_type = (LinearLayout) findViewById(R.id.ll_pay_type);
        ll_pay_type.setOnClickListener(typeClickListener);
        atmLabel = (TextView) findViewById(R.id.tv_pay_atm);

        // The default is ATM. payType "2" is paired with typeNames[1], so a submit without opening
        // the dialog sends type 2.
        payType = "2";
        typeView.setText(typeNames[1]);

        //问号引导
        ImageView ib_bank_help = (ImageView) findViewById(R.id.ic_pay_help);
        ib_bank_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads payType at click time, so the guide follows the method chosen most
                // recently. The inherited context is cast to FragmentActivity for the dialog
                // setup.
                BankGuideDialog bd = new BankGuideDialog(context);
                bd.setupGuide((FragmentActivity) context, payType);
                bd.showDelayed();
            }
        });

        //过数时间选择
        final TextView timeView = (TextView) findViewById(R.id.tv_pay_time);
        ImageView iv_pay_time = (ImageView) findViewById(R.id.iv_pay_time);
        //时间选择
        pickerView = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
        pickerView.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                timeView.setText(formatDate(date));
            }
        });
        timeView.setOnClickListener(timeClickListener);
        iv_pay_time.setOnClickListener(timeClickListener);

        //提交过数信息
        Button btn_pay = (Button) findViewById(R.id.btn_user_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes before any field validation, so an offline tap only
                // shows the network toast.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                String typeName = typeView.getText().toString();
                String money = moneyEdit.getText().toString();
                String cash = atmEdit.getText().toString();
                String dateTime = timeView.getText().toString();

                // Checks run in order and only the first failure is shown. The request is sent
                // only when all four checks pass.
                if (typeName == null || typeName.equals("")) {
                    Toast.makeText(context, "請選擇轉賬方式", Toast.LENGTH_SHORT).show();
                } else if (money == null || money.equals("") || parseAmount(money)<=0) {
                    Toast.makeText(context, "轉入金額不能為空", Toast.LENGTH_SHORT).show();
                } else if (dateTime == null || dateTime.equals("") || dateTime.equals("0000:00:00 00:00:00")) {
                    Toast.makeText(context, "轉入時間不能為空", Toast.LENGTH_SHORT).show();
                } else if (cash == null || cash.equals("")) {
                    Toast.makeText(context, atmLabel.getText().toString() + "不能為空", Toast.LENGTH_SHORT).show();
                } else {

                    // Stored in the inherited progressDialog field so the callback can dismiss it.
                    // It is cancelable, so the user may close it before the reply arrives.
                    progressDialog = ProgressDialog.show(context, "", "正在提交資訊...", true);
                    progressDialog.setCancelable(true);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("device", "android");
                    params.put("version", DeviceInfo.getInstance(context).getAppVersion());
                    params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                    params.put("type", payType);
                    params.put("money", money);
                    params.put("time", dateTime);
                    params.put("order_num", cash);

                    // The callback is the only place the progress dialog is dismissed after a
                    // send.
                    HttpRequestManager.getInstance().post("https://www.property-listing.example/Api/Money/payFlows?", params, new ResponseCallback() {
                        @Override
                        public void onResult(String result) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // An empty reply, a reply without a "status" key, or a status other
                            // than "1" or "0" does nothing after the dialog closes.
                            if (!TextUtils.isEmpty(result)) {
                                HashMap<String, Object> maps = JsonParser.parse(result);
                                if (maps != null && !maps.equals("null") && !maps.equals("") && maps.containsKey("status")) {
                                    String status = maps.containsKey("status") ? (String) maps.get("status") : "0";
                                    HashMap<String, Object> dataMaps = maps.containsKey("data") ? (HashMap<String, Object>) maps.get("data") : new HashMap<String, Object>();

                                    // Success opens the result screen and finishes this one, so
                                    // Back from the result does not return to the filled form.
                                    if (status.equals("1")) {

                                        Intent intent = new Intent();
                                        intent.setClass(PayBankActivity.this, PayBankResultActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();

                                    } else if (status.equals("0")) {
                                        // On failure the server's data.msg is shown, or an empty
                                        // toast when the key is missing. An error_code of
                                        // "nologin" swaps in the app's not-logged-in string.
                                        String msg = dataMaps.containsKey("msg") ? (String) dataMaps.get("msg") : "";

                                        String errorCode = dataMaps.containsKey("error_code") ? (String) dataMaps.get("error_code") : null;
                                        if (errorCode != null && errorCode.equals("nologin")) {
                                            Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes the layout toolbar the action bar and hides its built-in title in favour of a centered
     * custom TextView. The navigation click closes the screen.
     */
    private void initToolbar() {
        //获取toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        //导航栏图标
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        //设置显示toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //获取标题控件
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        title.setText("ATM/網銀/櫃檯過數");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * "money_list" opens the bill list without closing this screen, while home closes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //设置导航栏菜单的点击事件
        switch (item.getItemId()) {
            case R.id.money_list:
                Intent intent = new Intent();
                intent.setClass(PayBankActivity.this, BillDetailActivity.class);
                startActivity(intent);
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates pay_bank_menu, which supplies the money_list item handled above. Returning true
     * shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.pay_bank_menu, menu);

        return true;
    }

    /**
     * 格式化转账时间
     */
    public static String formatDate(Date date) {
        // Builds a new formatter on each call, using the default locale and time zone, and gives
        // text shaped like "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return dtFormat.format(date);
    }

    /**
     * Accepts whole numbers within int range only. Any NumberFormatException becomes 0, so
     * "3000000000" or "1,000" count as a missing amount.
     */
    private static int parseAmount(String money) {
        try {
            return Integer.parseInt(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * 转账类型监听事件
     */
    private View.OnClickListener typeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            AlertDialog.Builder builder = new AlertDialog.Builder(PayBankActivity.this);
            builder.setTitle("請選擇轉賬方式");
            builder.setCancelable(true);
            builder.setItems(typeNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    // For a valid index, the method name, reference label and hint are all updated
                    // together. Otherwise payType is cleared and the empty-plan text is shown.
                    if (index >= 0 && index <= 2) {
                        // Index 0 becomes "1" (online banking) and index 2 becomes "3" (counter).
                        payType = "" + (index + 1);
                        typeView.setText(typeNames[index]);
                        atmLabel.setText(typeLabels[index]);
                        atmEdit.setHint(typeLabels[index]);
                    } else {
                        payType = "";
                        typeView.setText(R.string.pay_bank_text_plan_empty);
                    }

                    switch (index) {
                        case 0: {
                            break;
                        }

                        default:
                            break;
                    }
                }
            });

            // Dismissing by touching outside or by Back leaves payType and the labels as they
            // were.
            AlertDialog typeAlert = builder.create();
            typeAlert.setCanceledOnTouchOutside(true);
            typeAlert.show();
        }
    };

    /**
     * 选择转账时间
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {

        // Opens the picker at the bottom of the window, preset to the current time on every open
        // rather than to the last pick.
        @Override
        public void onClick(View view) {

            //时间选择器
            pickerView.showAtLocation((TextView) findViewById(R.id.tv_pay_time),
                    Gravity.BOTTOM, 0, 0, new Date());
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When a touch lands outside the focused EditText, the keyboard is hidden and both inputs
        // lose focus. The touch is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                if (moneyEdit.isFocused()) {
                    moneyEdit.clearFocus();
                }

                if (atmEdit.isFocused()) {
                    atmEdit.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Any action other than down is passed to the window first, then falls back to
        // onTouchEvent when the window does not consume it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 点击空白区域隐藏键盘
     *
     * @return 是否隐藏键盘
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {

        // Returns true only when an EditText has focus and the touch is outside its window bounds.
        // A null or non-EditText focus gives false.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};

            v.getLocationInWindow(location);

            // Bounds are in window coordinates with strict edges. For example, at location (40,
            // 200) with size 300×60, a touch at (100, 230) is inside and gives false, while (100,
            // 300) gives true.
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();

            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件时不用隐藏输入法
                return false;
            } else {
                return true;
            }
        }

        return false;
    }
}
