/*
 * Shows and changes the push-notification setting, which is kept in SharedPrefs under "status". An
 * empty value or "0" shows the switch on, and "1" shows it off. Turning it off first shows
 * NotificationFeedbackDialog, which reports back through onSubmitSuccess or onClose; turning it
 * on, or a first visit with nothing stored, runs PushSwitchTask. The idle flag lets only one of
 * these run at a time, each end path sets it back, and refreshSwitch then redraws the switch from
 * notifyStatus.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.ui.fragment.NotificationFeedbackDialog;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class NotifyActivity extends BaseFragmentActivity implements View.OnClickListener, NotificationFeedbackDialog.FeedbackListener {

	/**
	 * The dialog is static and shared by fetchStatus and toggleNotify, and is dismissed in
	 * handleToggleResult.
	 */
	private static ProgressDialog progressDialog;
	private ImageButton backButton;
	private SwitchCompat notifySwitch;
	private SharedPrefs prefs;

	private Context context;
	private String notifyStatus = "";

	// 防并发操作标识
	private boolean idle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify);
		context = this;

		// 初始化本地存储
		prefs = new SharedPrefs(this, "hk591new");

		backButton = (ImageButton) findViewById(R.id.head_back_btn);
		notifySwitch = (SwitchCompat) findViewById(R.id.sc_notify_state);

		backButton.setOnClickListener(this);
		notifySwitch.setOnClickListener(this);

		notifyStatus = prefs.getString("status", "");
		// With nothing stored, the server is asked to sync the setting; refreshSwitch still shows
		// the switch on until that returns.
		if (notifyStatus.equals("")) {
			fetchStatus();
		}

		refreshSwitch();
		MobclickAgent.onEvent(this, "NotifyStatus", "come_in");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.head_back_btn:
				finish();
                break;
			// 通知开关
			case R.id.sc_notify_state:
				onSwitchClicked();
				break;
			default:
				break;
		}
	}

	/**
	 *
	 * 请求服务器同步通知开关的状态.
	 */
	private void fetchStatus() {
		if (idle) {
            idle = false;
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // idle is set back here because no task or dialog will reset it when the network
                // is missing.
                idle = true;
                Toast.makeText(this, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // 显示提交的Dialog
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.user_reg_text_reg_laoding), true);
            progressDialog.setCancelable(true);

            // 开启线程跟后台链接
            new PushSwitchTask().execute();
        }
	}

	/**
	 * 开关状态改变的监听.
	 */
	private void onSwitchClicked() {
		if (idle) {
			idle = false;
			if (!NetworkUtils.isNetworkAvailable(this)) {
				idle = true;
				Toast.makeText(this, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			} else {
				toggleNotify();
			}
		} else {
			// While a request or the feedback dialog is open, further taps only show this toast.
			Toast.makeText(this, "正在加載...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *
	 * 通知开关UI变化.
	 */
	private void refreshSwitch() {
		if (notifySwitch != null) {
			// The switch is checked for "" or "0" and unchecked for "1".
			notifySwitch.setChecked(notifyStatus.equals("") || notifyStatus.equals("0"));
		}
	}

	private void toggleNotify() {
		boolean on = notifyStatus.equals("") || notifyStatus.equals("0");

		// Going from on to off shows the feedback dialog rather than sending a request; going from
		// off to on sends the request directly.
		if (on) {
			NotificationFeedbackDialog dialog = new NotificationFeedbackDialog();
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "dialog");

			// 统计事件
			HashMap<String, String> map = new HashMap<>();
			map.put("item", "notify_page");
			map.put("action", "view");
			MobclickAgent.onEvent(context, "Notification_Dialog_Forbidden", map);
		} else {
			progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.user_reg_text_reg_laoding), true);
			progressDialog.setCancelable(true);
			new PushSwitchTask().execute();
		}
	}

	@Override
	public void onSubmitSuccess(String withFeedback) {
		// Only "1" flips and stores the status, "0" becomes "1" and anything else becomes "0"; any
		// other value keeps the old status, but idle and the switch are still reset.
		if (withFeedback.equals("1")) {
			if (notifyStatus.equals("0")) {
				notifyStatus = "1";
				MobclickAgent.onEvent(this, "NotifyStatus", "close_notify");
			} else {
				notifyStatus = "0";
				MobclickAgent.onEvent(this, "NotifyStatus", "open_notify");
			}
			prefs.putString("status", notifyStatus);
			prefs.commit();
		}
		idle = true;
		Toast.makeText(context, "反饋成功", Toast.LENGTH_SHORT).show();
		refreshSwitch();
	}

	@Override
	public String getStatus() {
		return notifyStatus;
	}

	@Override
	public void onClose() {
		// Closing the dialog without submitting frees the screen and puts the switch back to the
		// stored state.
		idle = true;
		refreshSwitch();
	}

	/**
	 * 请求服务器，切换消息推送的设置.
	 */
	private class PushSwitchTask extends AsyncTask<HashMap<String, String>, Integer, String> {

		/**
		 * 获取网络数据.
		 */
		protected String requestToggle(HashMap<String, String>... variables) {
			// 抓取网络数据
			String toggleUrl = "https://www.homenest.example/api/push/pushSwitch?registration_id=&status=" + (notifyStatus.equals("") || notifyStatus.equals("1") ? "1" : "0");
			return SignatureUtils.sign(toggleUrl);
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return requestToggle(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task never reaches handleToggleResult, so idle is reset here instead.
			idle = true;
		}

		@Override
		protected void onPostExecute(String result) {
			handleToggleResult(result);
		}

		/**
		 * 计算网络数据，作处理.
		 *
		 * @param response
		 *            网络数据.
		 */
		protected void handleToggleResult(String response) {
			progressDialog.dismiss();
			try {
				// Unparsable JSON is caught and ignored, leaving the setting unchanged, while
				// finally still frees idle.
				JSONObject object = new JSONObject(response);
				String status = object.isNull("status") ? "0" : object
						.getString("status");

				// A missing or null "status" reads as "0", so only an explicit "1" flips the
				// stored value: "0" becomes "1", and "1" or "" becomes "0".
				if (status.equals("1")) {
					if (notifyStatus.equals("0")) {
						notifyStatus = "1";
						MobclickAgent.onEvent(NotifyActivity.this, "NotifyStatus", "close_notify");
					} else {
						notifyStatus = "0";
						MobclickAgent.onEvent(NotifyActivity.this, "NotifyStatus", "open_notify");
					}
					prefs.putString("status", notifyStatus);
					// 保存
					prefs.commit();

					refreshSwitch();
				}
			} catch (Exception e) {

			} finally {
				idle = true;
			}
			super.onPostExecute(response);
		}

	}

}
