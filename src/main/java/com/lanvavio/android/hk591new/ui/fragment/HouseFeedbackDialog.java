/*
 * A dialog that collects free-text feedback and submits it to the server. The submit button
 * refuses empty text, shows a cancelable spinner kept in a static field, and starts
 * FeedbackSubmitTask. The task builds and signs the request on a background thread, then on the
 * main thread closes the spinner and toasts the outcome, dismissing the dialog only on success.
 * The close icon dismisses at once, saves today's date through SpUtils under
 * "FeedBackDialogFragment", and logs an analytics event. onDestroy closes a spinner still showing.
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
import com.android.baselib.util.SpUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HouseFeedbackDialog extends DialogFragment {

    /**
     * Static, so one spinner reference is shared by every instance of this dialog and is reached
     * from the inner task and from onDestroy.
     */
    private static ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除dialog的原有间距
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // 去除dialog的背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 背景变暗
        getDialog().getWindow().setDimAmount(0.3f);


        View viewOne = inflater.inflate(R.layout.dialog_new_house_feedback, container, false);

        // 關閉dialog
        ImageView closeImage = (ImageView) viewOne.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                // The pattern gives an eight-digit year, month and day string, so closing twice on
                // the same day writes the same value.
                String dateStr = new SimpleDateFormat("yyyyMMdd",
                        Locale.TAIWAN).format(new Date()).toString();
                SpUtils.putValue(getActivity(), "FeedBackDialogFragment",dateStr);

                // 友盟統計
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("item", "btn_close");
                data.put("action", "view");
                MobclickAgent.onEvent(getActivity(), "New_House_feed_Back", data);
            }
        });

        // 內容
        final EditText contentInput = (EditText)viewOne.findViewById(R.id.et_content);

        final TextView reasonOneView = (TextView)viewOne.findViewById(R.id.tv_reason_1);
        final TextView reasonTwoView = (TextView)viewOne.findViewById(R.id.tv_reason_2);

        // 提交按鈕
        Button button = (Button)viewOne.findViewById(R.id.btn_do_send);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 友盟統計
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("item", "btn_send");
                data.put("action", "view");
                MobclickAgent.onEvent(getActivity(), "New_House_feed_Back", data);

                // 收起鍵盤
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                String contentStr = contentInput.getText().toString();

                // Only an empty field is refused; text made only of spaces passes and is sent.
                if(contentStr == null || contentStr.equals("")){
                    Toast.makeText(getActivity(), "請填寫內容", Toast.LENGTH_SHORT).show();
                }else{
                    HashMap<String,String> reqData = new HashMap<String, String>();
                    reqData.put("content", contentStr);

                    // show progress
                    progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.user_reg_text_reg_laoding), true);
                    // Back can close the spinner while the request keeps running; handleResult
                    // still runs when the reply arrives.
                    progressDialog.setCancelable(true);

                    // Request
                    FeedbackSubmitTask task = new FeedbackSubmitTask();
                    // The single map becomes params[0] in doInBackground and requestFeedback.
                    task.execute(new HashMap[]{reqData});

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

    public class FeedbackSubmitTask extends AsyncTask {
        // Taken on the main thread when the task is made: a dialog closed before the task runs has no activity.
        private final BaseApplication application = (BaseApplication) getActivity().getApplication();

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the unchecked cast holds because execute is called with an
            // array holding one HashMap<String,String>.
            return requestFeedback((HashMap<String, String>[]) params);
        }
        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread with whatever map the parser returned, which may be null.
            handleResult((HashMap<String, Object> ) o);
        }

        /**
         * Client fields and the access token go into the query string; the string
         * SignatureUtils.sign returns for the finished URL is then turned by JsonParser into the
         * reply map.
         */
        protected HashMap<String,Object> requestFeedback(HashMap<String, String>... params){
            String url = "https://www.homes.example/Api/House/detailSatisfaction?" +
                    "device=android&" +
                    "version=" + AppInfo.getInstance().getVersionName() + "&" +
                    "sdk=" + Build.VERSION.SDK + "&" +
                    "access_token=" + application.getUserInfo().getAccessToken();

            HashMap<String,String> param = params[0];
            param.put("device", "android");
            param.put("version", AppInfo.getInstance().getVersionName());
            param.put("sdk", Build.VERSION.SDK);
            param.put("access_token", application.getUserInfo().getAccessToken());

            // type=8 and index_status=3 are fixed; content is appended URL-encoded.
            url = url + "&type=8&index_status=3&content=" + Uri.encode(param.get("content"));

            // For example, content "a b&c" makes the URL end in content=a%20b%26c, so spaces and
            // ampersands in the feedback cannot split the query.
            String signatureStr = SignatureUtils.sign(url);
            return JsonParser.parse(signatureStr);
        }

        protected void handleResult(HashMap<String, Object> data){
            progressDialog.dismiss();
            // A reply that comes after the dialog was closed only closes the spinner.
            if(!isAdded()) return;

            // A null reply toasts the generic failure text; a reply without a "status" key shows
            // nothing at all.
            if(data != null && !data.equals("null") && !data.equals("")){
                if(data.containsKey("status")){

                    // The status value must be a String; "1" means success and anything else is a
                    // failure.
                    String success = (String)data.get("status");
                    // Error Object
                    HashMap<String, Object> errorMsg = new HashMap<String, Object>();
                    if(data.containsKey("data")){
                        errorMsg = (HashMap)data.get("data");
                    }

                    // Example: {"status":"0","data":{"msg":"X"}} toasts X, while {"status":"0"}
                    // toasts the default failure text.
                    if(success.equals("1")){
                        // show message
                        Toast.makeText(getActivity(), "反饋成功", Toast.LENGTH_SHORT).show();

                        // Dismissing only after success keeps the typed text in place, so the user
                        // can send again after a failure.
                        dismiss();

                    }else{
                        // Default shown when the reply has no data map or the map has no "msg"
                        // entry.
                        String message = "反饋失敗";
                        // 顯示錯誤訊息
                        if(errorMsg.containsKey("msg")){
                            message = (String)errorMsg.get("msg");
                        }
                        // show message
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                // show error
                Toast.makeText(getActivity(), "反饋失敗", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
