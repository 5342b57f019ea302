/*
 * Lets the user enter a top-up amount and start a credit-card payment. The button checks the
 * network and that the amount is not empty, shows a progress dialog and runs SubmitMoneyTask. The
 * task's result either opens BrowserActivity on the payment page or shows the server's message.
 * Leaving by the header back button or the back key goes through a confirm dialog, and the screen
 * finishes only when that dialog is confirmed.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.api.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class NewebActivity extends BaseActivity {

	private Context context;
	private ImageButton backButton;
	private Button rightButton;
	private BaseApplication app;
	private ProgressDialog progressDialog;
	private EditText moneyEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_neweb);
		context = this;
		app = (BaseApplication) getApplication();
		initViews();
	}

	/**
	 * 初始化UI.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.head_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showExitDialog();
			}
		});

		rightButton = (Button) findViewById(R.id.head_right_btn);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		final TextView noteTv = (TextView) findViewById(R.id.note_tv);
		// The notes are built as HTML so two font colours can be used, one for the heading and one
		// for the numbered notes.
		noteTv.setText(Html.fromHtml("<font color=\"#989797\">注意事項：</font> <br/><font color=\"#c7c7c7\">1、每張信用卡每日刷卡金額：無限制；<br/>2、信用卡儲值未使用完的點數一年內可以退單，超過一年不可以退單，但點數永久有效；<br/>3、  帳單顯示的廠商名稱為：\"藍新科技股份有限公司\"</font>"));

		moneyEdit = (EditText) findViewById(R.id.money_et);
		final Button rechargeBtn = (Button) findViewById(R.id.user_login_btn);
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//  網絡可用判斷
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
					return;
				}

				final String money = moneyEdit.getText().toString();
				if (money != null && !money.equals("")) {
					// The dialog can be cancelled, but that only closes it; the task keeps running
					// and its result is still handled.
					progressDialog = ProgressDialog.show(context, "", "正在提交資訊...", true);
					progressDialog.setCancelable(true);
					new SubmitMoneyTask().execute();
				} else if (money == null || money.equals("")) {
					Toast.makeText(context, "請填寫儲值金額！", Toast.LENGTH_SHORT).show();
                    return;
				}
			}
		});
	}

	/**
	 * 退出时的Dialog.
	 */
	private void showExitDialog() {
		// 提示用户是否放弃操作
		 new android.app.AlertDialog.Builder(context)
		 .setTitle("溫馨提示").setMessage("操作尚未完成，確定放棄？")
		.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			// Only the positive button finishes the activity; the negative button just closes the
			// dialog.
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * 按下返回按钮的事件.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so it shows the confirm dialog instead of closing the screen at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 提交数据的线程.
	private class SubmitMoneyTask extends AsyncTask<Map<?, ?>, Integer, HashMap<String, Object>> {
		/**
		 * 获取网络数据.
		 */
		protected HashMap<String, Object> requestSubmit(Map<?, ?>... index) {
			// 抓取网络数据
			final String moneyUrl = SignatureUtils.sign(ApiUrls.payOrderIdUrl + "&access_token=" + app.getUserInfo().getAccessToken()
					+ "&money=" + moneyEdit.getText().toString());
			return JsonParser.parse(moneyUrl);
		}

		@Override
		protected HashMap<String, Object> doInBackground(Map<?, ?>... index) {
			return requestSubmit(index);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			handleSubmitResult(result);
		}

		/**
		 * 提交数据后的UI操作.
		 */
		@SuppressWarnings("unchecked")
		private void handleSubmitResult(HashMap<String, Object> result) {
			// 关闭提示Dialog
			progressDialog.dismiss();

			// A null result, for example from a failed request, shows the generic failure toast; a
			// result without "status" shows nothing.
			if (result != null && !result.equals("null") && !result.equals("")) {
				if (result.containsKey("status")) {
					String status = (String) result.get("status");
					HashMap<String, Object> pager;
					if (result.containsKey("data")) {
						pager = (HashMap<String, Object>) result.get("data");
					} else {
						pager = new HashMap<String, Object>();
					}
					// Status "1" moves on to payment; status "0" shows the server's "msg" or a
					// default text; any other status only closes the dialog.
					if (status.equals("1")) {
						String money;
						if (pager.containsKey("money")) {
							// The payment page gets the amount the server returned, not the typed
							// one, and "0" if the server sent none.
							money = (String) pager.get("money");
						} else {
							money = "0";
						}

						// 跳转到信用卡付款页面
						finish();
						Intent intent = new Intent();
						intent.setClass(context, BrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", ApiUrls.paySubmitUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&money=" + money + "&webview=loadurl");
						bundle.putString("title", "信用卡付款");
						// These extras ask BrowserActivity to hide its toolbar and to confirm
						// before going back.
						bundle.putString("isHideToolBar", "1");
						bundle.putString("isConfirmBack", "1");
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (status.equals("0")) {
						// 显示返回的提示信息
						String msgStr;
						if (pager.containsKey("msg")) {
							msgStr = (String) pager.get("msg");
						} else {
							msgStr = "提交資訊失敗！";
						}

						if (!TextUtils.isEmpty(msgStr)) {
							Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				Toast.makeText(context, "提交資訊失敗！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
