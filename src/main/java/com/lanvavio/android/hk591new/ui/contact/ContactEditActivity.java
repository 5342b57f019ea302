/*
 * Lets the user add a contact or edit an existing one, and then either hands it back to the
 * calling screen or saves it to the server and a local store, depending on the "where_from" extra.
 * onCreate reads the extras, binds the views and calls populateFields to prefill them in edit
 * mode. The confirm button runs saveContact, which checks the input and then either returns the
 * contact as an activity result ("contact_choose") or posts it to the server and, when the reply
 * status is "1", writes it through ContactDao ("contact_manager"). Every exit through back counts
 * as a failure in the analytics, and every completed save counts as a success.
 */
package com.lanvavio.android.hk591new.ui.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.contact.publish.ContactChooseActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.customview.view.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the clicks for back, both gender radios, confirm and the hide-number switch, so onClick
 * switches on the view id.
 */
public class ContactEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds "add" or "edit" from the extras and stays "" when absent; the title, the prefill, the
     * back-confirmation and the analytics labels all branch on it.
     */
    private String action = "";
    /**
     * Server id sent as "id" in the save request; it stays "" unless populateFields runs in "edit"
     * mode with a non-null contact.
     */
    private String contactId = "";
    private TextView titleView;

    private EditText personEdit;
    private EditText telEdit;
    private RadioButton mrRadio;
    private RadioButton msRadio;
    private EditText emailEdit;
    private SwitchCompat whatsAppSwitch;
    private SwitchCompat hideTelSwitch;
    private TextView emailMarkView;

    /**
     * Contact being edited, taken from the extras; saveContact creates a new ContactItem when it
     * is null and then overwrites its fields from the form.
     */
    private ContactInfo contact = null;
    private ContactDao contactStore ;
    private Context context;
    /**
     * Either "contact_manager" or "contact_choose"; it decides whether a save goes to the server
     * or back to the caller.
     */
    private String whereFrom = "";
    /**
     * Phone numbers the caller already has, from a comma-separated extra; for example
     * "12345678,87654321" becomes two entries. It stays null when the extra is empty.
     */
    private String[] tels = null;
    /**
     * Index passed in by the caller and returned unchanged in the result, so the caller can tell
     * which item was edited.
     */
    private int position = 0;
    /**
     * Kept in a field so the network callback can dismiss it, and so a second save dismisses the
     * previous one before showing a new one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each missing extra falls back to a default ("" or 0 or null), so the branches below
        // never compare null strings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                action = b.containsKey("action") ? b.getString("action") : "";
                whereFrom = b.containsKey("where_from") ? b.getString("where_from") : "";
                contact = b.containsKey("contact") ? (ContactInfo) b.getSerializable("contact") : null;
                position = b.containsKey("position") ? b.getInt("position") : 0;
                String sTels = b.containsKey("tels") ? b.getString("tels") : "";
                if (!TextUtils.isEmpty(sTels)) {
                    tels = sTels.split(",");
                }
                // Records which screen opened this one; any other value is not tracked.
                if (!TextUtils.isEmpty(whereFrom)) {
                    if (whereFrom.equals("contact_manager")) {
                        AnalyticsTracker.trackEvent("渠道來源", "聯絡人管理界面");
                    } else if (whereFrom.equals("contact_choose")) {
                        AnalyticsTracker.trackEvent("渠道來源", "聯絡人選擇界面");
                    }
                }
            }
        }
        context = this;
        contactStore = new ContactDao(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        mrRadio = (RadioButton) findViewById(R.id.cb_Mr);
        msRadio = (RadioButton) findViewById(R.id.cb_Ms);
        // The two radios are cleared here and kept exclusive by hand in onClick and
        // populateFields, so "no gender chosen" is a valid starting state that saveContact
        // rejects.
        mrRadio.setChecked(false);
        msRadio.setChecked(false);
        mrRadio.setOnClickListener(this);
        msRadio.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_head_title);
        personEdit = (EditText) findViewById(R.id.et_person);
        telEdit = (EditText) findViewById(R.id.et_tel);
        emailEdit = (EditText) findViewById(R.id.et_e_mail);
        whatsAppSwitch = (SwitchCompat) findViewById(R.id.sc_what_app);
        hideTelSwitch = (SwitchCompat) findViewById(R.id.sc_hide_tel);
        hideTelSwitch.setOnClickListener(this);
        emailMarkView = (TextView) findViewById(R.id.tv_e_mail_mark);
        // The e-mail mark is shown only while the hide-number switch is on, because e-mail then
        // becomes required.
        emailMarkView.setVisibility(View.GONE);

        // Must run after every view is bound, because it writes into them.
        populateFields();
    }

    /**
     * 填充界面
     */
    private void populateFields() {
        // With an unknown or empty action the title is left as it is and nothing is prefilled.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("add")) {
                titleView.setText(getResources().getString(R.string.contact_add));
            } else if (action.equals("edit")) {
                titleView.setText(getResources().getString(R.string.contact_edit));
                if (contact != null) {
                    contactId = contact.getId();
                    String name = contact.getName();
                    if (!TextUtils.isEmpty(name)) {
                        personEdit.setText(name);
                        personEdit.setSelection(name.length());
                    }
                    // The "" prefix turns a null mobile into the text "null" rather than throwing.
                    telEdit.setText("" + contact.getMobile());
                    // "1" checks Mr and "2" checks Ms; any other value leaves both unchecked, so
                    // the user must pick one before saving.
                    if (!TextUtils.isEmpty(contact.getSex())) {
                        if (contact.getSex().equals("1")) {
                            mrRadio.setChecked(true);
                            if (msRadio.isChecked()) {
                                msRadio.setChecked(false);
                            }
                        } else if (contact.getSex().equals("2")) {
                            msRadio.setChecked(true);
                            if (mrRadio.isChecked()) {
                                mrRadio.setChecked(false);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(contact.getEmail())) {
                        emailEdit.setText("" + contact.getEmail());
                    }
                    // Only "1" turns a switch on; a null or any other value leaves it in its
                    // layout default.
                    if (!TextUtils.isEmpty(contact.getWhatsapp()) && contact.getWhatsapp().equals("1")) {
                        whatsAppSwitch.setChecked(true);
                    }
                    if (!TextUtils.isEmpty(contact.getHideMobile()) && contact.getHideMobile().equals("1")) {
                        hideTelSwitch.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * In "add" mode, leaving a form that has any input asks for confirmation; in "edit" mode the
     * screen always closes at once. Both paths log a failure event.
     */
    private void handleBack() {
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(action) && action.equals("add")) {
                String name = personEdit.getText().toString();
                String tel = telEdit.getText().toString();
                String email = emailEdit.getText().toString();
                // True when neither gender is chosen, i.e. the gender part of the form is
                // untouched.
                boolean sex = !msRadio.isChecked() && !mrRadio.isChecked();
                boolean contactType = !whatsAppSwitch.isChecked() && !hideTelSwitch.isChecked();
                // The form counts as untouched only if all three texts are empty, no gender is
                // checked and both switches are off; typing a single character makes the dialog
                // appear.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(tel) && TextUtils.isEmpty(email) && sex == true && contactType == true) {
                    finish();
                    trackSaveFailure();
                } else {
                    // The negative button does nothing, so the dialog just closes and the user
                    // stays on the form.
                    new AlertDialog.Builder(context).setMessage("资讯尚未保存成功，是否確定离开?").setTitle(R.string.sys_ask_quit_title).setPositiveButton(R.string.sys_btn_text_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    trackSaveFailure();
                                }
                            }).setNegativeButton(R.string.sys_btn_text_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            } else {
                // Covers "edit" and an empty action; nothing is prompted even if fields were
                // changed.
                finish();
                trackSaveFailure();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            // Checking one radio and clearing the other keeps at most one gender selected.
            case R.id.cb_Mr:
                mrRadio.setChecked(true);
                if (msRadio.isChecked()) {
                    msRadio.setChecked(false);
                }
                break;
            case R.id.cb_Ms:
                msRadio.setChecked(true);
                if (mrRadio.isChecked()) {
                    mrRadio.setChecked(false);
                }
                break;
            case R.id.btn_confirm:
                saveContact();
                break;
            // The switch has already toggled when the click arrives, so isChecked reflects the new
            // state; turning it on also shows the dialog that explains the e-mail rule.
            case R.id.sc_hide_tel:
                if (hideTelSwitch.isChecked()) {
                    emailMarkView.setVisibility(View.VISIBLE);
                    showHideTelDialog();
                } else {
                    emailMarkView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Back-key events are all consumed so the system never closes the screen itself; handleBack
     * runs only on the first key-down, so holding the key or releasing it does not trigger it
     * again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                handleBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 保存聯絡人失敗-統計
     */
    private void trackSaveFailure() {
        // Nothing is logged unless both whereFrom and action carry one of the known values.
        if (!TextUtils.isEmpty(whereFrom) && !TextUtils.isEmpty(action)) {
            if (whereFrom.equals("contact_manager")) {
                if (action.equals("add")) {
                    AnalyticsTracker.trackEvent("聯絡人管理_新增聯絡人",
                            "新增聯絡人失敗數");
                } else if (action.equals("edit")) {
                    AnalyticsTracker.trackEvent("聯絡人管理_修改聯絡人",
                            "修改聯絡人失敗數");
                }
            } else if (whereFrom.equals("contact_choose")) {
                if (action.equals("add")) {
                    AnalyticsTracker.trackEvent("聯絡人選擇_新增聯絡人",
                            "新增聯絡人失敗數");
                } else if (action.equals("edit")) {
                    AnalyticsTracker.trackEvent("聯絡人選擇_修改聯絡人",
                            "修改聯絡人失敗數");
                }
            }
        }
    }

    /**
     * 保存聯絡人成功-統計
     */
    private void trackSaveSuccess() {
        // Mirrors trackSaveFailure with the success labels, and is called only after a save
        // finishes.
        if (!TextUtils.isEmpty(whereFrom) && !TextUtils.isEmpty(action)) {
            if (whereFrom.equals("contact_manager")) {
                if (action.equals("add")) {
                    AnalyticsTracker.trackEvent("聯絡人管理_新增聯絡人",
                            "新增聯絡人成功數");
                } else if (action.equals("edit")) {
                    AnalyticsTracker.trackEvent("聯絡人管理_修改聯絡人",
                            "修改聯絡人成功數");
                }
            } else if (whereFrom.equals("contact_choose")) {
                if (action.equals("add")) {
                    AnalyticsTracker.trackEvent("聯絡人選擇_新增聯絡人",
                            "新增聯絡人成功數");
                } else if (action.equals("edit")) {
                    AnalyticsTracker.trackEvent("聯絡人選擇_修改聯絡人",
                            "修改聯絡人成功數");
                }
            }
        }
    }


    /**
     * 保存聯絡人
     */
    private void saveContact() {
        // The network is checked first, even for "contact_choose", which does not send a request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, getResources().getString(R.string.sys_network_error),2);
            return;
        }
        String name = personEdit.getText().toString();
        String tel = telEdit.getText().toString();
        String email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(this, "請輸入聯絡人",2);
            return;
        }
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showShort(this, "請輸入手機號碼",2);
            return;
        }
        // E-mail is required only while the phone number is hidden; otherwise an empty e-mail is
        // accepted and saved as "".
        if (hideTelSwitch.isChecked()) {
            if (TextUtils.isEmpty(email)) {
                ToastUtils.showShort(this, "請輸入E-mail",2);
                return;
            }
        }
        if (msRadio.isChecked() != true && mrRadio.isChecked() != true) {
            ToastUtils.showShort(this, "請先選擇性別",2);
            return;
        }
        // The format and duplicate checks apply only when returning to the choose screen;
        // "contact_manager" saves send the number unchecked.
        if (!TextUtils.isEmpty(whereFrom) && whereFrom.equals("contact_choose")) {
            // Only the length is checked, so a number must have exactly 8 or 11 characters; for
            // example a 10-character input is rejected.
            if (tel.length() != 8 && tel.length() != 11) {
                ToastUtils.showShort(this, "手機號碼格式有誤",2);
                return;
            }
            // Compares the typed number with each non-empty entry from the "tels" extra, using an
            // exact string match.
            if (tels != null && tels.length > 0) {
                boolean exists = false;
                for (int j = 0; j < tels.length; j++) {
                    String t = tels[j];
                    if (!TextUtils.isEmpty(t)) {
                        if (t.equals(tel)) {
                            exists = true;
                            // Setting j to the length ends the loop on the first match.
                            j = tels.length;
                        }
                    }
                }
                if (exists) {
                    ToastUtils.showShort(this, "手機號碼已存在",2);
                    return;
                }
            }
        }

        // In "add" mode there is no contact yet, so a fresh one is created; in "edit" mode the
        // passed-in object is changed in place.
        if (contact == null) {
            contact = new ContactItem();
        }
        contact.setName(name);
        contact.setMobile(tel);
        // Sex is reset before being set, so "" would remain if neither radio were checked,
        // although the check above already rules that out.
        contact.setSex("");
        if (mrRadio.isChecked()) {
            contact.setSex("1");
        } else if (msRadio.isChecked()) {
            contact.setSex("2");
        }
        contact.setEmail(email);
        if (whatsAppSwitch.isChecked()) {
            contact.setWhatsapp("1");
        } else {
            contact.setWhatsapp("0");
        }
        if (hideTelSwitch.isChecked()) {
            contact.setHideMobile("1");
        } else {
            contact.setHideMobile("0");
        }
        // With an empty or unknown whereFrom, the contact object is updated but nothing is
        // returned or saved.
        if (!TextUtils.isEmpty(whereFrom)) {
            if (whereFrom.equals("contact_choose")) {
                // The result carries action, position and the updated contact back to the caller,
                // which receives it with RESULT_OK.
                Intent i = new Intent();
                i.setClass(this, ContactChooseActivity.class);
                Bundle b = new Bundle();
                b.putString("action", action);
                b.putInt("position", position);
                b.putSerializable("contact", contact);
                i.putExtras(b);
                setResult(Activity.RESULT_OK, i);
                finish();
                trackSaveSuccess();
            } else if (whereFrom.equals("contact_manager")) {
                // Dismissing an earlier dialog first avoids leaving one on screen if confirm is
                // pressed again.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(context, "", "正在保存聯絡人數據...", true);
                progressDialog.setCancelable(true);
                Map<String, String> m = new HashMap<String, String>();
                // An empty id is sent when adding; the server's reply supplies the id of the saved
                // contact.
                m.put("id", contactId);
                m.put("agent_name", name);
                m.put("mobile", tel);
                m.put("email", email);
                m.put("sex", contact.getSex());
                m.put("whatsapp", contact.getWhatsapp());
                m.put("hide_mobile", contact.getHideMobile());
                m.put("device", "android");
                // Sends the signed-in user's access token with the request, read from the
                // application's user info.
                m.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                // The request goes through postWithDelay with a 500L delay argument; the callback
                // closes the progress dialog before it reads the reply.
                HttpRequestManager.getInstance().postWithDelay(ApiUrls.saveAgentUrl, m, new ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // An empty reply is treated as a failed save and only shows a toast; the
                        // form stays open so the user can retry.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject obj_status = JsonUtils.toJsonObject(result);
                            String status = JsonUtils.getString(obj_status, "status");
                            JSONObject obj_data = JsonUtils.getJsonObject(obj_status, "data");
                            // The server's "msg" is shown whether the save worked or not.
                            String msg = JsonUtils.getString(obj_data, "msg");
                            String id = JsonUtils.getString(obj_data, "id");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showShort(context, msg,2);
                            }
                            // Only status "1" counts as success; any other status leaves the
                            // screen open with just the server message.
                            if (status.equals("1")) {
                                //保存到數據庫
                                if (contactStore != null) {
                                    if (contact != null) {
                                        // Stores the saved fields locally with the id from the
                                        // server, so a newly added contact gets the id it was
                                        // assigned.
                                        contactStore.saveContact(contact.getMobile(),
                                                contact.getName(), contact.getSex(),
                                                contact.getEmail(), contact.getWhatsapp(),
                                                contact.getHideMobile(), id);
                                    }
                                }
                                // The callback can arrive after the user has left, so finish and
                                // the success event run only while the activity is still open.
                                if (!isFinishing()) {
                                    finish();
                                    trackSaveSuccess();
                                }
                            }
                        } else {
                            ToastUtils.showShort(context, "保存聯絡人失敗，請稍後再重試！",2);
                        }
                    }
                }, 500L);
            }
        }
    }


    //隱藏手機號碼時E-mail必填的提示框
    private void showHideTelDialog() {
        // A one-button notice: title, cancel button and divider are hidden, and the sizes come
        // from dimension resources.
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setRowHeight(context.getResources().getDimension(R.dimen.width121px));
        dialog.setSize(context.getResources().getDimension(R.dimen.width631px), context.getResources().getDimension(R.dimen.height360px));
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.getCancelButton().setVisibility(View.GONE);
        dialog.getDividerView().setVisibility(View.GONE);
        dialog.getMessageView().setText("隱藏手機號碼時E-mail為必填項");
        dialog.getMessageView().setGravity(Gravity.CENTER);
        dialog.getMessageView().setTextColor(Color.parseColor("#282828"));
        dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
        dialog.getConfirmButton().setText(R.string.sys_btn_text_ok);
        dialog.getConfirmButton().setTextColor(Color.parseColor("#026bd6"));
        dialog.getConfirmButton().setBackgroundResource(R.drawable.bottom_button_select);
        dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
        // The confirm button only closes the dialog; the switch stays on and the e-mail mark stays
        // visible.
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
