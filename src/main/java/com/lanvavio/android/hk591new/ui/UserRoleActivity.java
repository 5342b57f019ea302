/*
 * Lets a signed-in user pick one of four account roles and, for the role with value 3, edit
 * licence and company details, then submits everything to the server. onCreate reads the caller's
 * extras and builds two lists: a single-select role list backed by roleItems, and an editable
 * detail list backed by infoItems. Choosing the third role first runs RoleCodeTask, and selection
 * happens only when that reply succeeds. The header button collects the detail rows into a
 * parameter map and runs SubmitTask. On success, SubmitTask saves the fields locally, copies the
 * new role to the application user and returns RESULT_OK to the caller. SendSmsTask and CodeTimer
 * share one button and a 120-second countdown.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.AccountInfo;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用戶角色及代理人資料編輯
 */
public class UserRoleActivity extends BaseActivity {

    /**
     * The activity itself, used as the context for toasts, dialogs, resources and network checks.
     */
    private Context context;
    private BaseApplication application;
    /**
     * One map per role with item_name, item_value, is_selected ("1" or "0") and item_action. A
     * row's position equals its item_value minus one. RoleAdapter and the click handler both read
     * this list directly.
     */
    private ArrayList<HashMap<String, Object>> roleItems;
    /**
     * Five detail rows in a fixed order: real name, licence, company name, company number and
     * address. The submit handler reads the matching rows by that same child index, so the order
     * must stay in step with it.
     */
    private ArrayList<HashMap<String, Object>> infoItems;
    /**
     * Shows the role choices through roleAdapter. roleList below shows the editable detail rows.
     */
    private ListView aboutList;
    private ListView roleList;
    private RoleAdapter roleAdapter;
    private SimpleAdapter infoAdapter;
    /**
     * Replaced by the "userInfo" extra in onCreate, by the result in onActivityResult, and by the
     * server's data after a successful submit.
     */
    private AccountInfo userInfo = new AccountInfo();
    /**
     * Shared by all three tasks. Each response handler dismisses whichever dialog this field holds
     * when the reply arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * frontPage and pos are read from the launching intent and handed back in the result after a
     * successful submit.
     */
    private String frontPage;
    private String pos;

    private LinearLayout checkCodeLayout;
    /**
     * Parent of the role list, assigned in initRoleList. It is invalidated after the list and
     * code-layout visibility changes.
     */
    private LinearLayout parentLayout;
    /**
     * Countdown on the resend button, started by a successful SMS send or by a role-code reply
     * that asks for mobile checking.
     */
    private CodeTimer codeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_role);

        context = UserRoleActivity.this;
        application = (BaseApplication) this.getApplication();
        // Without extras, userInfo stays the empty AccountInfo created at its declaration.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            frontPage = bundle.getString("frontPage");
            pos = bundle.getString("pos");
            // If extras exist but hold no "userInfo" entry, the field becomes null. buildRoleItems
            // needs a non-null userInfo with a non-null role.
            userInfo = (AccountInfo) bundle.getSerializable("userInfo");
        }

        // initListeners runs before parentLayout and roleList are assigned. Its click handlers and
        // posted Runnable use them only later, after initRoleList and initInfoList have run.
        initListeners();
        initRoleList();
        initInfoList();
    }

    private void initListeners() {
        ImageButton back = (ImageButton) findViewById(R.id.main_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // The save button validates the input, builds the edit request and starts SubmitTask
        // behind a progress dialog.
        Button btn = (Button) findViewById(R.id.head_right_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refuses to submit offline, so SubmitTask is only started when the network check
                // passes.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // getSelectedRoles returns "" when no row has is_selected "1", for example when
                // userInfo's role is not 1 to 4 and the user has picked nothing.
                String roles = getSelectedRoles();
                if (roles == null || roles.equals("") || roles.equals("null")) {
                    Toast.makeText(context, R.string.user_sex_tip_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // getChildAt indexes the rows the ListView currently has attached. Child n is
                // taken to be infoItems row n, and a null child leaves its field as an empty
                // string.
                LinearLayout item0 = (LinearLayout) roleList.getChildAt(0);
                LinearLayout item1 = (LinearLayout) roleList.getChildAt(1);
                LinearLayout item2 = (LinearLayout) roleList.getChildAt(2);
                LinearLayout item3 = (LinearLayout) roleList.getChildAt(3);
                LinearLayout item4 = (LinearLayout) roleList.getChildAt(4);

                String realName = "";
                if (item0 != null && item0 instanceof LinearLayout) {
                    EditText realNameET = (EditText) item0.findViewById(R.id.et_item_text);
                    realName = realNameET.getText().toString();
                }

                String agentNum = "";
                if (item1 != null && item1 instanceof LinearLayout) {
                    EditText agentNumET = (EditText) item1.findViewById(R.id.et_item_text);
                    agentNum = agentNumET.getText().toString();
                }

                String companyName = "";
                if (item2 != null && item2 instanceof LinearLayout) {
                    EditText companyNameET = (EditText) item2.findViewById(R.id.et_item_text);
                    companyName = companyNameET.getText().toString();
                }

                String companyNum = "";
                if (item3 != null && item3 instanceof LinearLayout) {
                    EditText companyNumET = (EditText) item3.findViewById(R.id.et_item_text);
                    companyNum = companyNumET.getText().toString();
                }

                String address = "";
                if (item4 != null && item4 instanceof LinearLayout) {
                    EditText addressET = (EditText) item4.findViewById(R.id.et_item_text);
                    address = addressET.getText().toString();
                }

                // The verification code is read from the code field even while checkCodeLayout is
                // hidden, so an untouched field sends an empty code.
                EditText codeET = (EditText)findViewById(R.id.et_code);
                // The map starts from the parameters parsed out of the edit URL. The form fields,
                // token, device details and the mobile number from userInfo are then added on top.
                HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.doEditInfoUrl, ApiUrls.doEditInfoUrl);
                params.put("access_token", application.getUserInfo().getAccessToken());
                params.put("role", getSelectedRoles());
                params.put("user_realname",realName);
                params.put("agent_num",agentNum);
                params.put("company_name",companyName);
                params.put("company_num",companyNum);
                // The company id comes from the passed-in userInfo, not from any typed field.
                params.put("hid_company_id",userInfo.getCompanyId());
                params.put("address",address);
                params.put("code",codeET.getText().toString());
                params.put("mobile", userInfo.getMobile());
                params.put("device", "android");
                params.put("version", AppInfo.getInstance().getVersion());
                params.put("sdk", android.os.Build.VERSION.SDK);
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.sys_is_loading), true);
                progressDialog.setCancelable(true);
                // The empty HashMap array only satisfies the cast in doInBackground. The real
                // parameters reach the task through its constructor.
                new SubmitTask(params).execute(new HashMap[0]);
            }
        });

        //获取验证码时需要显示的布局，默认隐藏
        checkCodeLayout = (LinearLayout) findViewById(R.id.ll_check_code);
        // The code entry area starts hidden. The shown code sets it to GONE in every branch that
        // changes it.
        checkCodeLayout.setVisibility(View.GONE);
        final TextView mobileTxt = (TextView)findViewById(R.id.tv_mobile_txt);
        mobileTxt.setText(userInfo.getMobile());
        // The posted Runnable runs after onCreate returns, so parentLayout has been assigned by
        // initRoleList before it is dereferenced.
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                parentLayout.invalidate();
            }
        });
        // Tapping resend shows a sending dialog and runs SendSmsTask. A successful reply starts
        // codeTimer, which disables this button until the countdown ends.
        final Button resendButton = (Button)UserRoleActivity.this.findViewById(R.id.bt_re_send);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.user_forget_text_send_laoding), true);
                progressDialog.setCancelable(true);
                new SendSmsTask().execute(new String[0]);
            }
        });

        // 120 seconds in steps of one second. The default text restores the button label when the
        // countdown ends.
        codeTimer = new CodeTimer(resendButton, context.getResources().getString(R.string.user_code_text_re_sms), 120, 1);
        codeTimer.setFinishListener(new OnTimerFinishListener() {
            @Override
            public void onTimerFinished() {
                // Sets the label again from the same resource that onFinish has already applied.
                resendButton.setText((int) R.string.user_code_text_re_sms);
            }
        });
    }

    /**
     * Builds roleItems, binds them to the role ListView and wires single-select tapping. It also
     * shows the detail list only when the passed-in role is "3".
     */
    public void initRoleList() {
        roleItems = buildRoleItems();
        aboutList = (ListView) findViewById(R.id.lv_about);
        parentLayout = (LinearLayout) aboutList.getParent();
        roleAdapter = new RoleAdapter(UserRoleActivity.this);
        aboutList.setAdapter(roleAdapter);
        aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row that is already selected does nothing, so at most one row
                // changes per tap.
                boolean isSelected = roleItems.get(position).get("is_selected") != null && roleItems.get(position).get("is_selected").equals("1") ? true : false;
                if (!isSelected) {
                    // Position 2 is the role with value "3". Its selection waits for RoleCodeTask,
                    // and onRoleCodeLoaded marks it selected only when the server replies with
                    // status "1".
                    if (position == 2) {
                        progressDialog = ProgressDialog.show(UserRoleActivity.this.context, "", "加載中...", true);
                        progressDialog.setCancelable(true);
                        new RoleCodeTask().execute(new String[0]);
                    } else {
                        // Picking any other role hides the detail rows and the code area, so those
                        // fields are no longer shown for non-agent roles.
                        roleList.setVisibility(View.GONE);
                        checkCodeLayout.setVisibility(View.GONE);

                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                parentLayout.invalidate();
                            }
                        });

                        // Clearing every flag before setting the tapped one keeps the list
                        // single-select. getSelectedRoles can therefore return at most one value
                        // when submitting.
                        for (int i = 0; i < roleItems.size(); i++) {
                            roleItems.get(i).put("is_selected", "0");
                        }
                        roleItems.get(position).put("is_selected", "1");
                        roleAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        final LinearLayout about_1 = (LinearLayout) findViewById(R.id.lv_about_1).getParent();
        // The detail list starts visible only when the incoming role is "3". For example, role "1"
        // hides it until the third role is chosen.
        int visibility = (userInfo.getRole() != null && userInfo.getRole().equals("3")) ? View.VISIBLE : View.GONE;

        findViewById(R.id.lv_about_1).setVisibility(visibility);

        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                about_1.invalidate();
            }
        });
    }

    /**
     * Builds infoItems and binds them to the detail ListView. onActivityResult calls this again to
     * rebuild the rows from a new userInfo.
     */
    public void initInfoList() {
        infoItems = buildInfoItems();
        roleList = (ListView) findViewById(R.id.lv_about_1);
        infoAdapter = new SimpleAdapter(getApplicationContext(), infoItems,
                R.layout.item_user_agent, new String[]{"item_name", "item_text"},
                new int[]{R.id.tv_item_name, R.id.et_item_text}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Each bind rewrites both texts from infoItems. Text typed into a row is not
                // stored back, so a rebound row shows the stored value again.
                View v = super.getView(position, convertView, parent);
                TextView itemName = (TextView) v.findViewById(R.id.tv_item_name);
                itemName.setText((String) ((HashMap<String, Object>) infoItems.get(position)).get("item_name"));
                EditText itemText = (EditText) v.findViewById(R.id.et_item_text);
                itemText.setText((String) ((HashMap<String, Object>) infoItems.get(position)).get("item_text"));
                return v;
            }
        };

        roleList.setAdapter(infoAdapter);
    }

    /**
     * Joins the item_value of each selected row with commas and drops the trailing comma. For
     * example, rows 0 and 2 selected give "1,3," and then "1,3"; with none selected the result is
     * "".
     */
    private String getSelectedRoles() {
        String role = "";
        String roleName = "";
        for (int i = 0, j = roleItems.size(); i < j; i++) {
            boolean isSelected = roleItems.get(i).get("is_selected") != null && roleItems.get(i).get("is_selected").equals("1") ? true : false;
            if (isSelected) {
                role += roleItems.get(i).get("item_value") + ",";
                roleName += roleItems.get(i).get("item_name") + ",";
            }
        }
        // The length check keeps substring from running on an empty string. A single selection
        // like "3," becomes "3".
        if (!role.equals("") && role.length() > 1) role = role.substring(0, role.length() - 1);
        if (!role.equals("") && roleName.length() > 1) roleName = roleName.substring(0, roleName.length() - 1);

        return role;
    }

    /**
     * Builds the four role rows in value order 1 to 4. The first two names come from the raw XML
     * config under "user_role", and the preset selection follows userInfo's role.
     */
    private ArrayList<HashMap<String, Object>> buildRoleItems() {
        InputStream configStream = context.getResources().openRawResource(R.raw.config);
        HashMap<String, Object> config = XmlConfigParser.parse(configStream);

        String role1 = "0";
        String role2 = "0";
        String role3 = "0";
        String role4 = "0";

        // Exactly one row starts selected when the role is "1" to "4". Any other value leaves all
        // four unselected.
        if (userInfo.getRole().equals("1")) {
            role1 = "1";
        } else if (userInfo.getRole().equals("2")) {
            role2 = "1";
        } else if (userInfo.getRole().equals("3")) {
            role3 = "1";
        } else if (userInfo.getRole().equals("4")) {
            role4 = "1";
        }

        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        /*
            資料初始化
         */
        HashMap<String, Object> map;

        map = new HashMap<String, Object>();
        map.put("item_name", XmlConfigParser.getName(config, "user_role", "1"));
        map.put("item_value", "1");
        map.put("is_selected", role1);
        map.put("item_action", "guest");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("item_name", XmlConfigParser.getName(config, "user_role", "2"));
        map.put("item_value", "2");
        map.put("is_selected", role2);
        map.put("item_action", "owner");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("item_name", "香港代理人");
        map.put("item_value", "3");
        map.put("is_selected", role3);
        map.put("item_action", "agent");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("item_name", "海外代理人");
        map.put("item_value", "4");
        map.put("is_selected", role4);
        map.put("item_action", "agent");
        items.add(map);

        return items;
    }

    private ArrayList<HashMap<String, Object>> buildInfoItems() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map;
        // The real name comes from the application's signed-in user, while the other four rows
        // come from the passed-in userInfo.
        UserInfo2 currentUser = BaseApplication.getInstance().getUserInfo();

        // Row order here fixes the child index the save button reads: 0 name, 1 licence, 2 company
        // name, 3 company number, 4 address.
        map = new HashMap<String, Object>();
        map.put("item_name", "持牌人姓名");
        map.put("item_text", currentUser.getRealName());
        map.put("item_action", "user_realname");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("item_name", "持牌人牌照");
        map.put("item_text", userInfo.getAgentNum());
        map.put("item_action", "agent_num");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("item_name", UserRoleActivity.this.getResources().getString(R.string.user_info_text_item_company_name));
        map.put("item_text", userInfo.getCompanyName());
        map.put("item_action", "company_name");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("item_name",UserRoleActivity.this.getResources().getString(R.string.user_info_text_item_company_num));
        map.put("item_text", userInfo.getCompanyNum());
        map.put("item_action", "company_num");
        items.add(map);

        map = new HashMap<String, Object>();
        map.put("item_name",UserRoleActivity.this.getResources().getString(R.string.user_info_text_item_company_address));
        map.put("item_text", userInfo.getAddress());
        map.put("item_action", "company_address");
        items.add(map);

        return items;
    }

    /**
     * 接收返回結果並刷新資料列表
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with extras refreshes the detail rows. The role list is not rebuilt
        // here.
        if (resultCode == RESULT_OK) {
            Bundle b = new Bundle();
            b = data.getExtras();

            if (b != null) {
                // These are locals, so the frontPage and pos fields keep the values read in
                // onCreate.
                String frontPage = b.getString("frontPage");
                String pos = b.getString("pos");
                userInfo = (AccountInfo) b.getSerializable("userInfo");
                initInfoList();
            }
        }
    }

    /**
     * Handles a successful role-code reply by showing the detail rows and selecting the role at
     * position 2. The countdown starts only when is_check_mobile is "1".
     */
    private void onRoleCodeLoaded(Map<String, Object> response) {
        //验证码 判断是否需要验证码
        String isCheckMobile = response.containsKey("is_check_mobile") ? (String) response.get("is_check_mobile") : "0";
        boolean isCheck = isCheckMobile.equals("1") ? true : false;
        if (isCheck) {
            roleList.setVisibility(View.VISIBLE);
            checkCodeLayout.setVisibility(View.GONE);
            codeTimer.startTimer();
        } else {
            roleList.setVisibility(View.VISIBLE);
            checkCodeLayout.setVisibility(View.GONE);
        }
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                parentLayout.invalidate();
            }
        });
        // Same single-select reset as the tap handler, here fixed to position 2, the role with
        // value "3".
        for (int i = 0; i < roleItems.size(); i++) {
            roleItems.get(i).put("is_selected", "0");
        }
        roleItems.get(2).put("is_selected", "1");
        roleAdapter.notifyDataSetChanged();
    }

    /**
     * 驗證碼發送成功處理
     *
     * @param data 返回數據
     */
    private void onSmsSent(Map<String, Object> data) {
        // Uses the server's msg when present, otherwise a default success text, then disables the
        // resend button through codeTimer.
        String msg = data.containsKey("msg") ? (String) data.get("msg") : "發送成功";
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        codeTimer.startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog from outliving the activity window it was shown on.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests an SMS code for userInfo's mobile in the background, then reports the outcome on
     * the UI thread.
     */
    class SendSmsTask extends AsyncTask {
        /**
         * The URL, including the access token, is fixed when the task object is created, which
         * happens in the resend click just before execute.
         */
        String url = "https://www.property-site.example/Api/user/sendSmsCode?device=android" + "&version=" + AppInfo.getInstance().getVersion() + "&sdk=" + Build.VERSION.SDK + "&access_token=" + ((BaseApplication) UserRoleActivity.this.getApplication()).getUserInfo().getAccessToken();

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because the click handler executes the task with a String array.
            Map<String, Object> response = requestSendSms((String[]) params);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            onSmsResponse((Map<String, Object>) o);
        }

        protected Map<String, Object> requestSendSms(String... params) {
            // Returns null offline. onSmsResponse then shows the network toast and stops at its
            // null check.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return null;
            }
            // The URL gains the fixed sms_type and the mobile number, is signed, and the signed
            // URL is handed to JsonParser.parse, whose map is the task's result.
            String signedUrl = SignatureUtils.sign(url + "&sms_type=10&mobile=" + userInfo.getMobile());
            Map<String, Object> response = JsonParser.parse(signedUrl);
            return response;
        }

        protected void onSmsResponse(Map<String, Object> data) {
            // Runs on the UI thread and dismisses the dialog first, so every early return below
            // still clears it.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }
            if (data == null || data.equals("null") || data.equals("")) {
                return;
            }

            // A reply with no status key is dropped silently. A status other than "1" or "0" also
            // shows nothing.
            String status = "0";
            if (data.containsKey("status")) status = (String) data.get("status");
            else return;

            Map<String, Object> info = new HashMap<String, Object>();
            if (data.containsKey("data")) info = (HashMap<String, Object>) data.get("data");

            // Status "1" passes the inner data map to onSmsSent. A reply without "data" passes an
            // empty map, so the default message is used.
            if (status.equals("1")) {
                onSmsSent(info);
            } else if (status.equals("0")) {
                String msg = info.containsKey("msg") ? (String) info.get("msg") : "發送失敗";
                String errorCode = info.containsKey("error_code") ? (String) info.get("error_code") : null;
                // Failures with error_code "nologin" are not shown here. Every other failure
                // toasts the server's msg or a default text.
                if (errorCode == null || !errorCode.equals("nologin"))
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server whether switching to the third role needs a mobile check, then applies the
     * selection on success.
     */
    class RoleCodeTask extends AsyncTask {
        String url = "https://www.property-site.example/Api/user/showSwitchRoleCode?device=android" + "&version=" + AppInfo.getInstance().getVersion() + "&sdk=" + Build.VERSION.SDK + "&access_token=" + ((BaseApplication) UserRoleActivity.this.getApplication()).getUserInfo().getAccessToken();

        @Override
        protected Object doInBackground(Object[] params) {
            Map<String, Object> response = requestRoleCode((String[]) params);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            onRoleCodeResponse((Map<String, Object>) o);
        }

        protected Map<String, Object> requestRoleCode(String... params) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return null;
            }
            // Only the mobile number is added before signing. The signed URL is parsed the same
            // way as in SendSmsTask.
            String signedUrl = SignatureUtils.sign(url + "&mobile=" + userInfo.getMobile());
            Map<String, Object> response = JsonParser.parse(signedUrl);
            return response;
        }

        protected void onRoleCodeResponse(Map<String, Object> data) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }
            if (data == null || data.equals("null") || data.equals("")) {
                return;
            }

            String status = "0";
            if (data.containsKey("status")) status = (String) data.get("status");
            else return;

            Map<String, Object> info = new HashMap<String, Object>();
            if (data.containsKey("data")) info = (HashMap<String, Object>) data.get("data");

            if (status.equals("1")) {
                onRoleCodeLoaded(info);
            } else if (status.equals("0")) {
                String msg = info.containsKey("msg") ? (String) info.get("msg") : "加載失敗";
                String errorCode = info.containsKey("error_code") ? (String) info.get("error_code") : null;
                // Unlike the SMS task, a "nologin" failure here shows the not-logged-in string
                // resource instead of staying silent.
                if (errorCode != null && errorCode.equals("nologin")) {
                    Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the edit request built by the save button and, on success, updates local state and
     * returns the new account data to the caller.
     */
    public class SubmitTask extends AsyncTask {
        HashMap<String, String> params;

        public SubmitTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The execute arguments are only cast. requestSubmit reads the map stored by the
            // constructor.
            HashMap<String, Object> response = requestSubmit((HashMap<String, String>[]) objects);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            onSubmitResponse((HashMap<String, Object>) o);
        }

        protected HashMap<String, Object> requestSubmit(HashMap<String, String>... params) {
            // The stored parameters are signed together with the edit URL, and the parsed reply
            // map becomes the result.
            String signedUrl = SignatureUtils.signWithParams(ApiUrls.doEditInfoUrl, this.params);
            HashMap<String, Object> response = JsonParser.parse(signedUrl);
            return response;
        }

        protected void onSubmitResponse(HashMap<String, Object> data) {
            if (progressDialog.isShowing()) progressDialog.dismiss();

            // A null reply, for example after a failed fetch, shows the generic failure toast.
            if (data == null || data.equals("null") || data.equals(""))
            {
                Toast.makeText(context, R.string.user_sex_tip_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            String status = "0";
            if (data.containsKey("status")) status = (String) data.get("status");
            else return;

            HashMap<String, Object> info = new HashMap<String, Object>();
            if (data.containsKey("data")) info = (HashMap<String, Object>) data.get("data");

            // On success, the submitted agent fields are written to the "hk591new" preferences
            // before the activity finishes.
            if (status.equals("1")) {
                if (params != null) {
                    SharedPrefs sp = new SharedPrefs(UserRoleActivity.this.context, "hk591new");
                    if (params.containsKey("agent_num"))
                        sp.putString("agent_num", params.get("agent_num"));
                    if (params.containsKey("company_name"))
                        sp.putString("company_name", params.get("company_name"));
                    if (params.containsKey("company_num"))
                        sp.putString("company_num", params.get("company_num"));
                    // The request's "address" value is saved under the preference key
                    // "company_address".
                    if (params.containsKey("address"))
                        sp.putString("company_address", params.get("address"));
                    sp.commit();
                }
                // The caller receives the server's returned data rather than the values typed
                // here.
                userInfo = AccountInfo.fromMap(info);
                UserInfo2 uu = BaseApplication.getInstance().getUserInfo();
                uu.setRole(userInfo.getRole());
                // Only the role is copied to the application's user before it is saved. The other
                // fields stay as they were.
                BaseApplication.getInstance().saveUserInfo(uu);
                Intent intent = new Intent();
                intent.setClass(UserRoleActivity.this, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("frontPage", frontPage);
                // pos is placed under the key "ops", as it stands.
                bundle.putString("ops", pos);
                bundle.putSerializable("userInfo", userInfo);
                intent.putExtras(bundle);
                // The result intent carries frontPage, pos and the new userInfo. finish then hands
                // it to whoever started this activity for a result.
                UserRoleActivity.this.setResult(RESULT_OK, intent);
                UserRoleActivity.this.finish();
            } else if (status.equals("0")) {
                String msg = info.containsKey("msg") ? (String) info.get("msg") : UserRoleActivity.this.getResources().getString(R.string.user_sex_tip_fail);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by CodeTimer after it re-enables the button and restores its default text.
     */
    public interface OnTimerFinishListener {
        public void onTimerFinished();
    }

    /**
     * Wraps a CountDownTimer that disables a button, shows the remaining seconds on it, and
     * re-enables it when time runs out.
     */
    public class CodeTimer {

        private CountDownTimer timer;
        private Button button;
        private OnTimerFinishListener listener;

        public CodeTimer(final Button button, final String defaultText, int seconds, int interval) {
            this.button = button;
            // The tick interval is 10 ms shorter than the step, so with 1 second the ticks come
            // every 990 ms.
            timer = new CountDownTimer(seconds * 1000, interval * 1000 - 10) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 15 ms before integer division lifts readings just under a whole
                    // second. For example, 119990 ms shows 120 and 59990 ms shows 60.
                    String countdown = String.format(context.getResources().getString(R.string.user_code_text_time_sms), (millisUntilFinished + 15) / 1000 + "");
                    button.setText(countdown);
                }

                @Override
                public void onFinish() {
                    // The button is re-enabled and relabelled before the listener runs, so a
                    // listener may override the label.
                    button.setEnabled(true);
                    button.setText(defaultText);
                    if (listener != null) listener.onTimerFinished();
                }
            };
        }

        public void startTimer() {
            // Disabling first keeps the button from starting a second request while the countdown
            // runs.
            button.setEnabled(false);
            timer.start();
        }

        public void setFinishListener(OnTimerFinishListener l) {
            listener = l;
        }
    }

    /**
     * Renders roleItems from the enclosing activity directly, so notifyDataSetChanged after
     * changing the is_selected flags redraws the check marks.
     */
    public class RoleAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public RoleAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so the ListView draws nothing until roleItems is
            // built.
            return roleItems != null ? roleItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return roleItems != null ? (HashMap<String, Object>) roleItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // stored in the tag gives the child views without another lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_user_role, null);
                holder.textView = (TextView) convertView.findViewById(R.id.item_tv);
                holder.icon = (ImageView) convertView.findViewById(R.id.ischeck_iv);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String roleName = (String) ((HashMap<String, Object>) roleItems.get(position)).get("item_name");
            boolean isChecked = ((HashMap<String, Object>) roleItems.get(position)).get("is_selected") != null && ((HashMap<String, Object>) roleItems.get(position)).get("is_selected").equals("1") ? true : false;

            holder.textView.setText(roleName);

            if (isChecked) {
                holder.icon.setImageResource(R.drawable.ic_filter_select);
            } else {
                // The icon is cleared for unselected rows because a recycled view would otherwise
                // keep the check mark from its previous row.
                holder.icon.setImageDrawable(null);
            }
            return convertView;
        }

        /**
         * Caches one row's child views. It is stored as the row's tag and reused when that view is
         * recycled.
         */
        public class ViewHolder {
            public TextView textView = null;
            public ImageView icon = null;
            public RelativeLayout itemLayout = null;
        }
    }
}
