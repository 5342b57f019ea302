/*
 * Verifies an SMS code for a mobile number. It receives the number and a checkcode from the
 * previous screen, and SmsVerifyTask posts them with the code the user types. On a status of "1"
 * it passes user_id, checkcode, the typed code and the number to UserPassWordActivity. A
 * 120-second ResendCountdown starts as soon as the screen opens and keeps the resend button
 * disabled until it ends. SmsResendTask then requests a new SMS, replaces checkCode with the one
 * returned and restarts the countdown, while the static progressDialog and context are shared by
 * both tasks and the countdown.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

public class UserCodeActivity extends BaseActivity {
	/**
	 * Static, so it holds whichever dialog the latest tap opened, across every instance of this
	 * screen; both tasks dismiss it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Static so ResendCountdown can read it through the class name; each onCreate overwrites it
	 * with the newest instance.
	 */
	private static Context context;

	private ImageButton headLeftBtn;
	private ResendCountdown resendCountdown;

	private String checkCode, mobile;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_code);
		context = (Context) this;
		// Missing keys give empty strings; with no extras at all both fields stay null, which the
		// next-button checks also reject.
		Bundle args = getIntent().getExtras();
		if (args != null) {
			checkCode = args.containsKey("checkcode") ? args
					.getString("checkcode") : "";
			mobile = args.containsKey("mobile") ? args.getString("mobile") : "";
		}
		initViews();
	}

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.tv_mobile);
		tv.setText("接收認證碼手機號：" + mobile);

		headLeftBtn = (ImageButton) findViewById(R.id.btn_left);
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final EditText et = (EditText) findViewById(R.id.et_code);
		nextButton = (Button) findViewById(R.id.bt_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in the order network, checkcode, mobile, typed code; any failure
				// shows a toast and returns before the dialog opens.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, R.string.sys_network_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (checkCode == null || checkCode.equals("")) {
					Toast.makeText(context, R.string.user_code_tip_error_illegal_check_code, Toast.LENGTH_SHORT).show();
					return;
				}
				if (mobile == null || mobile.equals("")) {
					Toast.makeText(context, R.string.user_code_tip_error_illegal_mobile, Toast.LENGTH_SHORT).show();
					return;
				}
				String vcode = et.getText().toString();
				if (vcode == null || vcode.equals("")) {
					Toast.makeText(context, R.string.user_code_tip_error_empty_code, Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog = ProgressDialog.show(context, "", context
						.getResources().getString(
								R.string.user_forget_text_send_laoding), true);
				progressDialog.setCancelable(true);

				// Starts from the map CommonUtils.parseUrlParams returns for the check-code URL,
				// then adds the number, the checkcode and the typed code.
				HashMap<String, String> submitParams = CommonUtils
						.parseUrlParams(ApiUrls.doChkcodeUrl,
								ApiUrls.doChkcodeUrl);
				submitParams.put("mobileTel", mobile);
				submitParams.put("checkcode", checkCode);
				submitParams.put("verifycode", vcode);
				new SmsVerifyTask().execute(new HashMap[]{submitParams});
			}
		});
		// Reuses tv for the no-SMS link, which opens UserServiceActivity without closing this
		// screen.
		tv = (TextView) findViewById(R.id.tv_no_sms);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserCodeActivity.this, UserServiceActivity.class);
				startActivity(intent);
			}
		});

		final Button resendButton = (Button) findViewById(R.id.bt_re_send);
		// Given as 120 seconds with a 1-second step; ResendCountdown turns these into timer
		// milliseconds.
		resendCountdown = new ResendCountdown(resendButton, context
				.getResources().getString(R.string.user_code_text_re_sms), 120,
				1);
		resendCountdown
				.setFinishListener(new UserCodeActivity.OnCountdownFinishListener() {
					@Override
					public void onCountdownFinished() {
						resendButton.setText(R.string.user_code_text_re_sms);
					}
				});
		// Started at once, so the resend button stays disabled for the first 120 seconds.
		resendCountdown.start();
		// Unlike the next button, this has no network check; it sends the same doPwdtelUrl request
		// with mobileTel that UserForgetActivity sends.
		resendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(context, "", context
						.getResources().getString(
								R.string.user_forget_text_send_laoding), true);
				progressDialog.setCancelable(true);

				HashMap<String, String> submitParams = CommonUtils
						.parseUrlParams(ApiUrls.doPwdtelUrl,
								ApiUrls.doPwdtelUrl);
				submitParams.put("mobileTel", mobile);
				new SmsResendTask().execute(new HashMap[]{submitParams});
			}
		});
	}

	/**
	 * checks the SMS verification code
	 */
	public class SmsVerifyTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return doRequest((HashMap[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleVerifyResult((HashMap<String, Object>) result);
		}

		/**
		 * Runs on the background thread; passes the map to SignatureUtils.signWithParams with the
		 * check-code URL and parses the returned string with JsonParser.
		 */
		protected HashMap<String, Object> doRequest(HashMap<?, ?>... params) {
			HashMap<String, Object> param = (HashMap<String, Object>) params[0];

			String result = SignatureUtils.signWithParams(ApiUrls.doChkcodeUrl,
					param);
			return JsonParser.parse(result);
		}

		protected void handleVerifyResult(HashMap<String, Object> result) {
			// Dismissed first, so every outcome closes the dialog; a reply without status, or with
			// an unknown one, shows nothing more.
			progressDialog.dismiss();

			if (result == null || result.equals("null")
					|| result.equals("")) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.user_forget_tip_fail),
						Toast.LENGTH_SHORT).show();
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
					// A missing user_id or checkcode becomes an empty string rather than stopping
					// the hand-off.
					String userId = data.containsKey("user_id") ? (String) data
							.get("user_id") : "";
					String checkcode = data.containsKey("checkcode") ? (String) data
							.get("checkcode") : "";

					Intent intent = new Intent();
					intent.setClass(UserCodeActivity.this, UserPassWordActivity.class);
					Bundle args = new Bundle();
					args.putString("user_id", userId);
					args.putString("checkcode", checkcode);
					// The code is read from the field when the reply arrives, not when the request
					// was sent.
					args.putString("verifycode", ((EditText)findViewById(R.id.et_code)).getText()
							.toString());
					args.putString("mobile", mobile);
					intent.putExtras(args);
					startActivity(intent);

					// Closing here means that leaving the next screen does not return to this one.
					finish();
				} else if (status.equals("0")) {
					msg = context.getResources().getString(
							R.string.user_forget_tip_fail);
					// A msg from the server replaces the default failure text.
					if (data.containsKey("msg")) {
						msg = (String) data.get("msg");
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	public class SmsResendTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return doRequest((HashMap[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResendResult((HashMap<String, Object>) result);
		}

		protected HashMap<String, Object> doRequest(HashMap<?, ?>... params) {
			HashMap<String, Object> param = (HashMap<String, Object>) params[0];

			String result = SignatureUtils.signWithParams(ApiUrls.doPwdtelUrl,
					param);
			return JsonParser.parse(result);
		}

		protected void handleResendResult(HashMap<String, Object> result) {
			progressDialog.dismiss();

			if (result == null || result.equals("null")
					|| result.equals("")) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.user_forget_tip_fail),
						Toast.LENGTH_SHORT).show();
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
					msg = context.getResources().getString(
							R.string.user_forget_tip_success);
					// A msg from the server, if present, replaces the default success text.
					if (data.containsKey("msg")) {
						msg = (String) data.get("msg");
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT)
							.show();

					// The new checkcode replaces the old one; if the reply carries none, checkCode
					// becomes empty, and the next-button check rejects further attempts until
					// another resend succeeds.
					String checkcode = data.containsKey("checkcode") ? (String) data
							.get("checkcode") : "";
					checkCode = checkcode;
					// Restarts the 120-second lock on the resend button.
					resendCountdown.start();
				} else if (status.equals("0")) {
					// send failed
					msg = context.getResources().getString(
							R.string.user_forget_tip_fail);
					if (data.containsKey("msg")) {
						msg = (String) data.get("msg");
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Drives a CountDownTimer that disables the button and shows the seconds left on each tick.
	 * When the timer ends it re-enables the button, restores its default text and then calls the
	 * finish listener.
	 */
	public class ResendCountdown {
		private Button button;
		private CountDownTimer timer;
		private UserCodeActivity.OnCountdownFinishListener finishListener;

		public ResendCountdown(final Button button, final String defaultMsg,
				int time, int interval) {
			this.button = button;
			// time and interval are in seconds; with 120 and 1 the timer runs for 120000 ms and
			// ticks every 990 ms.
			timer = new CountDownTimer(time * 1000, interval * 1000 - 10) {
				@Override
				public void onTick(long millisUntilFinished) {
					String template = UserCodeActivity.context
							.getResources().getString(
									R.string.user_code_text_time_sms);
					// Adding 15 ms keeps integer division from losing a second to timing slack:
					// 119995 ms left gives (119995+15)/1000 = 120, not 119.
					String msg = String.format(template, ""
							+ (millisUntilFinished + 15) / 1000);
					button.setText(msg);
				}

				@Override
				public void onFinish() {
					button.setEnabled(true);
					button.setText(defaultMsg);
					// Called after the button is already re-enabled and reset, so the listener
					// only adds to that state.
					if (finishListener != null)
						finishListener.onCountdownFinished();
				}
			};
		}

		public void start() {
			// The button stays disabled for the whole run; only onFinish re-enables it.
			this.button.setEnabled(false);
			this.timer.start();
		}

		public void setFinishListener(UserCodeActivity.OnCountdownFinishListener l) {
			this.finishListener = l;
		}
	}

	/**
	 * Callback that ResendCountdown runs once its timer finishes.
	 */
	public interface OnCountdownFinishListener {
		void onCountdownFinished();
	}
}
