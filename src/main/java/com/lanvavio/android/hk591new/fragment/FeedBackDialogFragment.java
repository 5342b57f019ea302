/*
 * Shows a feedback dialog where the user types free text and sends it to the server. The close
 * button dismisses the dialog and saves today's date under the key "FeedBackDialogFragment".
 * Submitting hides the keyboard, rejects empty text and shows a cancelable progress dialog. It
 * then runs SubmitFeedbackTask, which sends the text with the app version, SDK level and access
 * token as a GET request. The task's result either closes the dialog with a success toast or shows
 * the server's message or a fixed failure text.
 */
package com.lanvavio.android.hk591new.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.valtavik.fast.utils.ToastUtils;

import lib.json.core.parse.util.JsonMapUtil;
import com.android.baselib.util.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FeedBackDialogFragment extends DialogFragment {
    /**
     * Static, so the progress dialog is shared by every instance; it is set when the user submits
     * and dismissed in onPostExecute.
     */
    private static ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullHeightDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉灰色边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 遮罩层透明度
        getDialog().getWindow().setDimAmount((float) 0.3);
        View rootView = inflater.inflate(R.layout.fragment_feed_back_dialog_fragment, container, false);

        ImageView closeButtonDialog = (ImageView) rootView.findViewById(R.id.closeButtonDialog);

        closeButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                // The date is stored as eight digits, year then month then day.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
                String nowDate = formatter.format(new Date()).toString();
                SpUtils.putValue(getActivity(), "FeedBackDialogFragment", nowDate);
            }
        });
        final EditText feedContact = (EditText) rootView.findViewById(R.id.feedContact);
        TextView feedNotice = (TextView) rootView.findViewById(R.id.feedNotice);
        TextView feedNotice2 = (TextView) rootView.findViewById(R.id.feedNotice2);
        Button callBtn = (Button) rootView.findViewById(R.id.callBtn);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭软键盘
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                String content = feedContact.getText().toString();
                // Empty text stops here with a toast and no request.
                if (content == null || content.equals("")) {
                    ToastUtils.showShort("請填寫內容");
                    return;
                }

                HashMap<String, Object> postParams = new HashMap<String, Object>();
                postParams.put("content", content);
                // The progress dialog can be cancelled with back, but that does not stop the task;
                // onPostExecute still dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.waitForSubmit), true);
                progressDialog.setCancelable(true);
                (new SubmitFeedbackTask()).execute(postParams);

            }
        });

        return rootView;
    }

    public class SubmitFeedbackTask extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {
        // Taken on the main thread when the task is made: a dialog closed before the task runs has no activity.
        private final BaseApplication application = (BaseApplication) getActivity().getApplication();

        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            // 取版本號碼
            String version = AppInfo.getInstance().getVersion();
            // The API level as a string, used both in the URL and in the parameter map.
            String sdk = Build.VERSION.SDK;
            String feedUrl = "https://www.anju.example/Api/House/detailSatisfaction?device=android&version=" + version + "&sdk=" + sdk + "&access_token=" + application.getUserInfo().getToken();
            // The map is the postParams built on submit; the extra entries are added to it, but
            // the request is a GET and carries only what is in feedUrl.
            HashMap<String, Object> paramMap = (HashMap<String, Object>) params[0];
            paramMap.put("device", "android");
            // 取版本號碼
            paramMap.put("version", AppInfo.getInstance().getVersion());
            paramMap.put("sdk", sdk);
            paramMap.put("access_token", application.getUserInfo().getToken());
            // The content is percent-encoded with Uri.encode, so spaces and non-ASCII text stay
            // valid in the query string.
            feedUrl = feedUrl + "&type=8&index_status=3&content=" + Uri.encode((String) paramMap.get("content"));

            // The response is parsed into a map; a failed request or parse reaches onPostExecute
            // as the failure branch below.
            return JsonMapUtil.toMap(HttpRequestManager.getInstance().get(feedUrl));
        }

        protected void onPostExecute(HashMap<String, Object> _data) {
            progressDialog.dismiss();
            // A null result shows the failure toast; a result without a status key closes the
            // progress dialog and shows nothing.
            if (_data != null && !_data.equals("null") && !_data.equals("")) {
                if (_data.containsKey("status")) {
                    String status = (String) _data.get("status");
                    HashMap<String, Object> data;
                    if (_data.containsKey("data")) {
                        data = (HashMap<String, Object>) _data.get("data");
                    } else {
                        data = new HashMap<String, Object>();
                    }
                    // Status "1" is success and closes the feedback dialog; any other status
                    // leaves it open so the user can try again.
                    if (status.equals("1")) {
                        ToastUtils.showShort("反饋成功");
                        dismiss();
                    } else {
                        ToastUtils.showShort(data.containsKey("msg") ? (String) data.get("msg") : "反饋失敗");
                    }
                }
            } else {
                ToastUtils.showShort("反饋失敗");
            }
        }
    }
}
