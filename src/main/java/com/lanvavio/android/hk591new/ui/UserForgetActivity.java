/*
 * Takes a mobile number and requests a verification code for it through ForgetCodeTask. On a
 * status of "1" it hands the returned checkcode and the number to UserCodeActivity, whose extras
 * use the same keys, and closes this screen. Network and empty-input checks stop a tap before the
 * dialog opens. The static progressDialog is closed by the task's handleResult or by onDestroy.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

public class UserForgetActivity extends BaseActivity {
	/**
	 * Static, so it holds the dialog opened by the latest tap on any instance.
	 */
	private static ProgressDialog progressDialog;

	private ImageButton headLeftBtn;
	private Context mContext;
	private Button bt_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_forget);
		mContext = this;
		initViews();
	}

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.btn_left);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final EditText mobileInput = (EditText) findViewById(R.id.et_mobile);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the network, then for an empty number; either failure shows a toast and
				// returns before any request.
				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
					return;
				}

				String mobile = mobileInput.getText().toString();
				if (mobileInput == null || mobile.equals("")) {
					Toast.makeText(mContext, R.string.user_forget_tip_error_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				// submit request
				progressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.user_forget_text_send_laoding), true);
				progressDialog.setCancelable(true);

				// Starts from the map CommonUtils.parseUrlParams returns for the code-request URL
				// and adds the number as mobileTel; UserCodeActivity's resend button sends the
				// same request.
				HashMap<String, String> submitParams = CommonUtils.parseUrlParams(ApiUrls.doPwdtelUrl, ApiUrls.doPwdtelUrl);
				submitParams.put("mobileTel", mobile);
				new ForgetCodeTask().execute(new HashMap[]{submitParams});
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the activity ends, so the answer does not dismiss it
		// after its window is gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * requests a verification code for the entered mobile number
	 */
	public class ForgetCodeTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return doRequest((HashMap[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((HashMap<String, Object>) result);
		}

		/**
		 * Runs on the background thread; passes the map to SignatureUtils.signWithParams with the
		 * code-request URL and parses the returned string with JsonParser.
		 */
		protected HashMap<String, Object> doRequest(HashMap<?, ?>... params) {
			HashMap<String, Object> param = (HashMap<String, Object>) params[0];
			String result = SignatureUtils.signWithParams(ApiUrls.doPwdtelUrl, param);
			return JsonParser.parse(result);
		}

		protected void handleResult(HashMap<String, Object> result) {
			// Dismissed first, so every outcome closes the dialog; a reply that lacks status, or
			// has one other than "1" or "0", shows nothing further.
			progressDialog.dismiss();

			if (result == null || result.equals("null") || result.equals("")) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.user_forget_tip_fail), Toast.LENGTH_SHORT).show();
				return;
			}

			if (result.containsKey("status")) {
				String status = (String) result.get("status");
				HashMap<String, Object> data = new HashMap<String, Object>();
				if (result.containsKey("data")) {
					data = (HashMap) result.get("data");
				}
				String msg = "";
				if (status.equals("1")) {
					// A missing checkcode is passed on as empty, which UserCodeActivity rejects
					// when its next button is tapped.
					String checkcode = data.containsKey("checkcode") ? (String) data.get("checkcode") : "";

					// The number is read from the field when the reply arrives, so an edit made
					// during the request is what gets passed on.
					String mobile = ((EditText)findViewById(R.id.et_mobile)).getText().toString();
					Intent intent = new Intent();
					intent.setClass(UserForgetActivity.this, UserCodeActivity.class);
					Bundle args = new Bundle();
					args.putString("checkcode", checkcode);
					args.putString("mobile", mobile);
					intent.putExtras(args);
					startActivity(intent);

					// Closing this screen means that leaving the next one does not return here.
					finish();
				} else if (status.equals("0")) {
					msg = mContext.getResources().getString(R.string.user_forget_tip_fail);
					// A msg from the server replaces the default failure text.
					if (data.containsKey("msg")) {
						msg = (String) data.get("msg");
					}
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
