/*
 * A feedback dialog where the user may select at most one of two reason chips and type text, then
 * submit a push switch request carrying both. The host activity must implement FeedbackListener:
 * it is cast in onCreateView and later supplies the current status and receives onClose and
 * onSubmitSuccess. Each chip keeps its "on"/"off" state in its view tag, written by setReasonState
 * and its click handler and read back on submit. PushSwitchTask signs and sends the request in the
 * background, then on the main thread closes the spinner and either dismisses and reports success
 * or toasts the error.
 */
package com.lanvavio.android.hk591new.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.baselib.util.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NotificationFeedbackDialog extends DialogFragment {

    /**
     * Held per instance; the inner task reaches it through the enclosing dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in onCreateView, so the close handler and the task rely on onCreateView having run
     * first.
     */
    private FeedbackListener listener;

    private EditText contentInput;

    /**
     * Each chip's tag holds "on" or "off"; submit reads these tags, not the look of the view.
     */
    private TextView reasonOne;
    private TextView reasonTwo;

    /**
     * Assigned after the focus listener is registered, which only reads it on a later focus
     * change, once onCreateView has finished.
     */
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除dialog的原有间距
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment);

    }

    /**
     * Casts the host activity to FeedbackListener first, which throws ClassCastException if the
     * activity does not implement it, then styles the window and wires the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Interface
        listener = (FeedbackListener)getActivity();

        // 去除dialog的背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 背景变暗
        getDialog().getWindow().setDimAmount(0.3f);

        View viewOne = inflater.inflate(R.layout.dialog_notification_feedback, container, false);

        // 關閉dialog
        ImageView closeImage = (ImageView) viewOne.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                // onClose runs after dismiss, so the host learns of the close even though no
                // request was sent.
                listener.onClose();

                // 友盟統計
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("item", "btn_close");
                data.put("action", "click");
                MobclickAgent.onEvent(getActivity(), "Notification_Dialog_FeedBack", data);
            }
        });

        // 內容
        contentInput = (EditText)viewOne.findViewById(R.id.et_content);

        // 選項
        reasonOne = (TextView)viewOne.findViewById(R.id.tv_reason_1);
        reasonTwo = (TextView)viewOne.findViewById(R.id.tv_reason_2);
        // 設置初始狀態
        setReasonState(reasonOne, "off");
        // Each call also installs that chip's click toggle and sets the tag the submit check
        // reads; both chips start off.
        setReasonState(reasonTwo, "off");

        // 內容 輸入框
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches the submit button to its active background; losing focus
                // does not switch it back.
                if(hasFocus){
                    // 驅動按鈕
                    submitButton.setBackgroundResource(R.drawable.ic_dialog_notification_feedback_submit);
                }
            }
        });

        // 提交按鈕
        submitButton = (Button)viewOne.findViewById(R.id.btn_do_send);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 收起鍵盤
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                String contentStr = contentInput.getText().toString();

                String r1 = "";
                String r2 = "";
                // A chip counts as selected unless its tag is exactly "off"; setReasonState sets a
                // tag before any click can reach here.
                if(reasonOne.getTag()!=null && ((String)reasonOne.getTag()).equals("off")){
                    r1 = "0";
                }else{
                    r1 = "1";
                }

                if(reasonTwo.getTag()!=null && ((String)reasonTwo.getTag()).equals("off")){
                    r2 = "0";
                }else{
                    r2 = "1";
                }

                // Submit is refused only when both chips are off and the text is empty; a selected
                // chip alone is enough to send.
                if((r1.equals("0") && r2.equals("0")) && (contentStr == null || contentStr.equals(""))){
                    Toast.makeText(getActivity(), "請填寫內容", Toast.LENGTH_SHORT).show();
                }else{
                    String reasonType = "";

                    // Selecting one chip turns the other off, so at most one is on. Example: chip
                    // two on with text "abc" sends reasonType "2" and content "abc"; both off with
                    // text sends an empty reasonType.
                    if(r1.equals("1")){
                        // 選項一打開
                        reasonType = "1";
                    }else if(r2.equals("1")){
                        // 選項二打開
                        reasonType = "2";
                    }else{
                        // 直接全關
                        reasonType = "";
                    }

                    HashMap<String,String> reqData = new HashMap<String, String>();
                    reqData.put("content", contentStr);
                    reqData.put("reasonType", reasonType);

                    // show progress
                    progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.user_reg_text_reg_laoding), true);
                    // Back can close the spinner while the request continues; handleResult
                    // null-checks it before dismissing.
                    progressDialog.setCancelable(true);

                    // Request
                    // 再發送開關請求
                    PushSwitchTask task = new PushSwitchTask();
                    // The single map becomes params[0] in requestSwitch.
                    task.execute(new HashMap[]{reqData});

                    // 友盟統計
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("item", "btn_send");
                    data.put("action", "click");
                    // The analytics event is logged only for a submit that passed the check, after
                    // the task has started.
                    MobclickAgent.onEvent(getActivity(), "Notification_Dialog_FeedBack", data);
                }
            }
        });

        return viewOne;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a spinner still showing when the screen ends, so the reply does not dismiss it
        // after its window is gone.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Draws a chip in the given state and installs its toggle listener. Any state other than "on"
     * is treated as "off". Index 0 of each array holds the "on" color and background, index 1 the
     * "off" ones.
     */
    private void setReasonState(TextView view, String state){
        String[] stateArray = {"on","off"};
        // on/off color
        int[] colorArray = {0xfff77518, 0xff999999};
        // on/off background
        int[] bgArray = {R.drawable.corner_border_notification_feedback_p, R.drawable.corner_border_notification_feedback_n};

        String showState = "";
        int showBg = 0;
        int showColor = 0;
        if(state.equals(stateArray[0])){
            showState = stateArray[0];
        }else{
            showState = stateArray[1];
        }

        if(showState.equals(stateArray[0])){
            showBg = bgArray[0];
            showColor = colorArray[0];
        }else{
            showBg = bgArray[1];
            showColor = colorArray[1];
        }

        view.setBackgroundResource(showBg);
        view.setTextColor(showColor);
        view.setTag(showState);


        // Final copies so the anonymous click listener can capture them.
        final String[] stateArrayStatic = stateArray;
        final int[] colorArrayStatic = colorArray;
        final int[] bgArrayStatic = bgArray;
        final TextView tempView = view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int showBg = 0;
                int showColor = 0;
                String showState = "";

                // Clicking flips the tag: "off" becomes "on", and anything else, "on" included,
                // becomes "off".
                if(v.getTag()!=null && ((String)v.getTag()).equals(stateArrayStatic[1])){
                    showState = stateArrayStatic[0];
                }else{
                    showState = stateArrayStatic[1];
                }

                if(showState.equals(stateArrayStatic[0])){
                    showBg = bgArrayStatic[0];
                    showColor = colorArrayStatic[0];
                }else{
                    showBg = bgArrayStatic[1];
                    showColor = colorArrayStatic[1];
                }

                if(showState.equals(stateArrayStatic[0])){
                    // state on irreversible action
                    tempView.setBackgroundResource(bgArrayStatic[0]);
                    tempView.setTextColor(colorArrayStatic[0]);

                    // Turning one chip on resets the other to "off" through setReasonState, which
                    // also reinstalls its listener, so the two stay exclusive.
                    if(tempView.equals(reasonOne)){
                        setReasonState(reasonTwo, "off");
                    }else if(tempView.equals(reasonTwo)){
                        setReasonState(reasonOne, "off");
                    }

                    // 驅動按鈕
                    submitButton.setBackgroundResource(R.drawable.ic_dialog_notification_feedback_submit);
                }else{
                    tempView.setBackgroundResource(showBg);
                    tempView.setTextColor(showColor);
                }
                // The tag is written last, after the look is updated, so the next click and the
                // submit check see the new state.
                tempView.setTag(showState);
            }
        });
    }

    /**
     * Implemented by the host activity. getStatus gives the current switch status used to build
     * the request, and onSubmitSuccess receives the server status, which is always "1" when it is
     * called.
     */
    public interface FeedbackListener {
        void onClose();
        void onSubmitSuccess(String status);
        String getStatus();
    }

    // 再發送開關請求
    public class PushSwitchTask extends AsyncTask {
        // Taken on the main thread when the task is made: a dialog closed before the task runs has no activity.
        private final BaseApplication application = (BaseApplication) getActivity().getApplication();

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the cast holds because execute is called with an array
            // holding one HashMap<String,String>.
            return requestSwitch((HashMap<String, String>[]) params);
        }
        @Override
        protected void onPostExecute(Object o) {
            handleResult((HashMap<String, Object> ) o);
        }

        /**
         * Also calls listener.getStatus() twice from this background thread to pick the status
         * value sent.
         */
        protected HashMap<String,Object> requestSwitch(HashMap<String, String>... params){
            String url = "https://www.homes.example/Api/push/pushSwitch?" +
                    "device=android&" +
                    "version=" + AppInfo.getInstance().getVersionName() + "&" +
                    "sdk=" + Build.VERSION.SDK + "&" +
                    "access_token=" + application.getUserInfo().getAccessToken();

            HashMap<String,String> param = params[0];

            param.put("device", "android");
            param.put("version", AppInfo.getInstance().getVersionName());
            param.put("sdk", Build.VERSION.SDK);
            param.put("access_token", application.getUserInfo().getAccessToken());

            // 現有狀態為空或"1"時送"1"，否則送"0"
            String status = (!listener.getStatus().equals("") && !listener.getStatus().equals("1")) ? "0" : "1";

            // registration_id is sent empty. content is appended URL-encoded, reasonType as it is.
            url = url + "&registration_id=&status="+ status +"&otherReason=" + Uri.encode(param.get("content")) + "&reasonType=" + param.get("reasonType");

            // Example: a current status of "0", text "a b" and chip two give a URL ending in
            // &status=0&otherReason=a%20b&reasonType=2.
            String signatureStr = SignatureUtils.sign(url);
            return JsonParser.parse(signatureStr);
        }

        /**
         * Toasts use the application captured when the task was made, not getActivity(), which
         * returns null once the fragment is detached.
         */
        protected void handleResult(HashMap<String, Object> data){
            // 關閉進度框
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // A null reply toasts the generic failure text; a reply without a "status" key shows
            // nothing.
            if(data != null && !data.equals("null") && !data.equals("")){
                if(data.containsKey("status")){

                    // The status value must be a String; "1" means the switch was accepted.
                    String success = (String)data.get("status");
                    // Error Object
                    HashMap<String, Object> errorMsg = new HashMap<String, Object>();
                    if(data.containsKey("data")){
                        errorMsg = (HashMap)data.get("data");
                    }

                    // On success the dialog is dismissed before onSubmitSuccess, unless it was closed
                    // already or its screen ended: the server has switched, so onSubmitSuccess still
                    // follows, after an onClose from the close icon.
                    if(success.equals("1")){
                        // 關閉
                        if(isAdded()) dismiss();

                        // 只有成功才呼叫
                        listener.onSubmitSuccess(success);

                    }else{
                        // Example: {"status":"0","data":{"msg":"X"}} toasts X; without data.msg
                        // the default failure text is shown, and onSubmitSuccess is not called.
                        String message = "反饋失敗";
                        // 顯示錯誤訊息
                        if(errorMsg.containsKey("msg")){
                            message = (String)errorMsg.get("msg");
                        }
                        // show message
                        Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                // show error
                Toast.makeText(application, "反饋失敗", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
