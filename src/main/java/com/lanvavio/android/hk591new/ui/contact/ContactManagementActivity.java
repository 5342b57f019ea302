/*
 * Screen that lists the user's saved contacts and lets them add, edit or delete entries. On
 * creation it fetches the list from the server, writes each returned entry through ContactDao and
 * shows what the store returns; each onResume also reloads the adapter from ContactDao, so the
 * list is refreshed when ContactEditActivity closes. Deletion runs tap, confirmation dialog,
 * server request, then removal from the store and the adapter and a brief success prompt. A
 * contact whose phone equals the logged-in user's mobile cannot be edited or deleted here, and
 * adding is refused once three rows are listed.
 */
package com.lanvavio.android.hk591new.ui.contact;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.customview.view.dialog.MessageDialog;
import com.lanvavio.customview.view.dialog.PromptDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactManagementActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ContactAdapter adapter;
    private ContactDao store;
    /**
     * Shared by the load and delete requests; each request dismisses any dialog still showing
     * before assigning a new one, so the field refers only to the latest.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Created with the activity; used only to close the delete success prompt after a delay.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_management);
        context = this;
        // The store is created before the adapter and before loadContacts so that both the network
        // callback and onResume can use it.
        store = new ContactDao(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_contact);
        adapter = new ContactAdapter(this, new ContactListener() {
            @Override
            public void onDelete(ContactInfo contact) {
                AnalyticsTracker.trackContactManage("刪除操作", "點擊刪除");
                if (null != contact) {
                    // A match with the logged-in user's mobile marks the row as the user's own
                    // registration data, which is refused here and must be changed in the profile
                    // screen instead.
                    if (!TextUtils.isEmpty(contact.getTel()) && contact.getTel().equals(BaseApplication.getInstance().getUserInfo().getMobile())) {
                        AnalyticsTracker.trackContactManage("刪除操作", "註冊資料無法刪除");
                        showMessage("註冊資料無法刪除，\n請至<個人資料>進行修改");
                    } else {
                        confirmDelete(contact);
                    }
                }
            }

            @Override
            public void onEdit(ContactInfo contact, int position) {
                AnalyticsTracker.trackContactManage("編輯操作", "點擊編輯");
                if (null != contact) {
                    //判断是不是個人資料的聯絡人
                    if (!TextUtils.isEmpty(contact.getTel()) && contact.getTel().equals(BaseApplication.getInstance().getUserInfo().getMobile())) {
                        showMessage("註冊資料無法編輯，\n請至<個人資料>進行修改");
                        AnalyticsTracker.trackContactManage("編輯操作", "註冊資料無法編輯");
                    } else {
                        // The edit screen gets the ContactInfo serialized in the Bundle along with
                        // action "edit"; this list picks up changes through the store reload in
                        // onResume when the user returns.
                        Intent intent = new Intent();
                        intent.setClass(ContactManagementActivity.this, ContactEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "edit");
                        bundle.putString("where_from", "contact_manager");
                        bundle.putSerializable("contact", contact);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // Called once per creation; onResume runs right after with the local rows, and the server
        // result refills the list when its callback fires.
        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != store) {
            // Reads the local store on every resume; an empty result leaves the current rows
            // shown, because setContacts ignores empty lists.
            List<ContactInfo> contacts = store.getAllContacts();
            adapter.setContacts(contacts);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                AnalyticsTracker.trackContactManage("返回操作", "頭部返回");
                break;
            case R.id.iv_add:
                // The cap here is three rows counted from the adapter, while
                // ContactAdapter.addContact itself accepts up to six.
                if (null != adapter && adapter.getCount() >= 3) {
                    showMessage("聯絡人僅能保存3個，\n請刪除後再添加。");
                    AnalyticsTracker.trackContactManage("新增操作", "聯絡人僅能保存3個,請刪除後再添加");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ContactManagementActivity.this, ContactEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "add");
                    bundle.putString("where_from", "contact_manager");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    AnalyticsTracker.trackContactManage("新增操作", "聯絡人添加");
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Every back event is consumed, both down and up, and only the first down finishes the
        // screen, so holding the key does not finish twice and the default back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                finish();
                AnalyticsTracker.trackContactManage("返回操作", "系統返回");
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void loadContacts() {
        // With no network nothing happens, and the list keeps the local rows loaded in onResume.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = ProgressDialog.show(context, "",
                    "正在刷新聯絡人列表...", true);
            progressDialog.setCancelable(true);

            // The access token is joined with "&", so it is appended after whatever query string
            // agentListUrl already carries.
            HttpRequestManager.getInstance().get(ApiUrls.agentListUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken(), new ResponseCallback() {
                @Override
                public void onResult(String infos) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!TextUtils.isEmpty(infos)) {
                        JSONObject jsonObject = JsonUtils.toJsonObject(infos);
                        String status = JsonUtils.getString(jsonObject, "status");
                        // Only status "1" changes anything; any other status leaves both the store
                        // and the list as they were.
                        if (status.equals("1")) {
                            if (null != store) {
                                // The store is cleared before any entry is saved, so the rows read
                                // back afterwards come from this response rather than being merged
                                // with older ones.
                                store.clearContacts();
                            }
                            JSONArray dataArray = JsonUtils.getJsonArray(jsonObject, "data");
                            JSONObject item;
                            String contact_id, contact_name, contact_sex, contact_tel, contact_email, contact_what_app_state, contact_hide_tel_state;
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // Each element's server keys id, agent_name, sex, mobile,
                                    // email, whatsapp and hide_mobile are read and passed to
                                    // saveContact, phone first and id last.
                                    item = JsonUtils.getJsonObjectAt(dataArray, i);
                                    contact_id = JsonUtils.getString(item, "id");
                                    contact_name = JsonUtils.getString(item, "agent_name");
                                    contact_sex = JsonUtils.getString(item, "sex");
                                    contact_tel = JsonUtils.getString(item, "mobile");
                                    contact_email = JsonUtils.getString(item, "email");
                                    contact_what_app_state = JsonUtils.getString(item, "whatsapp");
                                    contact_hide_tel_state = JsonUtils.getString(item, "hide_mobile");
                                    if (null != store) {
                                        store.saveContact(contact_tel, contact_name, contact_sex, contact_email, contact_what_app_state, contact_hide_tel_state, contact_id);
                                    }
                                }
                            }
                            if (null != store) {
                                // The adapter is refilled from the store rather than from the
                                // parsed JSON, so the list shows exactly what was saved.
                                adapter.setContacts(store.getAllContacts());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a one-button notice: title, cancel button and divider are hidden, sizes come from
     * dimension resources in pixels, and the confirm button only dismisses the dialog.
     */
    public void showMessage(String message) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setButtonHeight(context.getResources().getDimension(R.dimen.width121px));
        dialog.setSize(context.getResources().getDimension(R.dimen.width631px), context.getResources().getDimension(R.dimen.height360px));
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getCancelButton().setVisibility(View.GONE);
        dialog.getDividerView().setVisibility(View.GONE);
        // Appending an empty string turns a null message into the text "null" instead of passing
        // null to setText.
        dialog.getMessageView().setText(message + "");
        dialog.getMessageView().setGravity(Gravity.CENTER);
        dialog.getMessageView().setTextColor(Color.parseColor("#282828"));
        dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
        dialog.getConfirmButton().setText(R.string.sys_btn_text_ok);
        dialog.getConfirmButton().setTextColor(Color.parseColor("#026bd6"));
        dialog.getConfirmButton().setBackgroundResource(R.drawable.bottom_button_select);
        dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The network is checked first, so when offline only a toast appears and no progress dialog is
     * shown.
     */
    private void deleteContact(final ContactInfo contact) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.sys_network_error), 2);
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(context, "",
                "正在刪除聯絡人...", true);
        progressDialog.setCancelable(true);
        // Only contacts with a non-empty id are sent to the server; getContactId maps a missing or
        // "null" id to "", which fails this check.
        if (contact != null && !TextUtils.isEmpty(contact.getContactId())) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("id", contact.getContactId());
            paramsMap.put("device", "android");
            paramsMap.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());

            // The trailing 500L is the delay argument passed to postWithDelay.
            HttpRequestManager.getInstance().postWithDelay(ApiUrls.delAgentUrl, paramsMap, new ResponseCallback() {
                @Override
                public void onResult(String infos) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!TextUtils.isEmpty(infos)) {
                        JSONObject jsonObject = JsonUtils.toJsonObject(infos);
                        String status = JsonUtils.getString(jsonObject, "status");
                        // The store and adapter are changed only after the server reports status
                        // "1", so a refused request leaves the row in place; otherwise the message
                        // under data.msg is toasted when present.
                        if (status.equals("1")) {
                            if (null != store && null != adapter && null != contact) {
                                store.deleteContact(contact.getContactId());
                                // removeContact matches by identity; the contact here is the
                                // object the adapter bound to the row's tag, taken from its own
                                // list.
                                adapter.removeContact(contact);
                                showDeleteSuccess();
                            }
                        } else {
                            JSONObject msgObject = JsonUtils.getJsonObject(jsonObject, "data");
                            String msg = JsonUtils.getString(msgObject, "msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showShort(context, msg, 2);
                            }
                        }
                    }
                }
            }, 500L);
        }
    }

    /**
     * Two-button confirmation; only the confirm button reaches deleteContact, and it closes the
     * dialog first.
     */
    private void confirmDelete(final ContactInfo contact) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setButtonHeight(context.getResources().getDimension(R.dimen.width121px));
        dialog.setSize(context.getResources().getDimension(R.dimen.width631px), context.getResources().getDimension(R.dimen.width300px));
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getMessageView().setText("確定刪除此聯絡人資料？");
        dialog.getMessageView().setTextColor(Color.parseColor("#282828"));
        dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
        dialog.getCancelButton().setText(R.string.sys_btn_text_cancel);
        dialog.getCancelButton().setTextColor(Color.parseColor("#808080"));
        dialog.getCancelButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
        dialog.getConfirmButton().setText(R.string.sys_btn_text_ok);
        dialog.getConfirmButton().setTextColor(Color.parseColor("#026bd6"));
        dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AnalyticsTracker.trackContactManage("刪除操作", "確定刪除");
                deleteContact(contact);
            }
        });
    }

    /**
     * A dialog cannot be shown on the window of a finishing activity, so the prompt is skipped in
     * that case.
     */
    private void showDeleteSuccess() {
        if (isFinishing())
            return;

        final PromptDialog dialog = new PromptDialog(this);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setSize(context.getResources().getDimension(R.dimen.width354px), context.getResources().getDimension(R.dimen.width354px));
        dialog.getIconView().setImageResource(R.drawable.icon_prompt);
        dialog.getMessageView().setText("刪除成功!");
        dialog.getMessageView().setTextColor(Color.parseColor("#808080"));
        dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));

        dialog.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (null == handler) {
            handler = new Handler();
        }
        // The prompt closes itself after 700 ms, or earlier when tapped; the isShowing check keeps
        // the delayed dismiss harmless if the user already closed it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 700);
    }
}
