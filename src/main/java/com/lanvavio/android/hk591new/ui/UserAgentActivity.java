/*
 * Lets the user submit estate-agent details: they pick one of two type views, the form is checked
 * on the UI thread, and AgentSubmitTask sends the fields in the background and acts on the parsed
 * reply. The chosen type is kept in agentType as the id of the selected view, or -1 when neither
 * is selected. That value decides both the role code sent and which fields are required. The
 * progressDialog field is opened by the send handler and closed by showResult or onDestroy, and a
 * reply status of "1" starts an automatic login and closes the screen.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserAgentActivity extends BaseActivity {
	/**
	 * Starts as the first type's view id, so the screen opens with that type chosen, matching the
	 * "on" state initViews paints on it; -1 means no type is chosen and blocks submission.
	 */
	private int agentType = R.id.tv_agent_type_1;
	private Context context;
	private ImageButton headLeftBtn;
	private EditText realNameInput, agentNumInput, companyNameInput,
			companyNumInput, addressInput;
	/**
	 * The task's showResult dismisses whichever dialog this screen's most recent submit opened.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the platform refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_agent);
		context = (Context) this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog left open by a pending submit before the screen's window goes away.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.btn_left);
		// Logs an analytics click event tagged agent_2_back before closing the screen.
		headLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap();
				map.put("item", "agent_2_back");
				map.put("action", "click");
				MobclickAgent.onEvent(context, "User_Agent_Action_Go", map);
				finish();
			}
		});

		// select agent type
		TextView typeBtn1 = (TextView) findViewById(R.id.tv_agent_type_1);
		TextView typeBtn2 = (TextView) findViewById(R.id.tv_agent_type_2);

		// Paints the first type as selected and the second as not, and installs the toggle
		// listener on both.
		setupAgentType(typeBtn1, "on");
		setupAgentType(typeBtn2, "off");

		realNameInput = (EditText) findViewById(R.id.et_user_realname);
		agentNumInput = (EditText) findViewById(R.id.et_agent_num);
		companyNameInput = (EditText) findViewById(R.id.et_company_name);
		companyNumInput = (EditText) findViewById(R.id.et_company_num2);
		addressInput = (EditText) findViewById(R.id.et_address);
		final RadioGroup sexGroup = (RadioGroup) findViewById(R.id.rg_sex);

		Button sendButton = (Button) findViewById(R.id.btn_do_send);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes first, so an offline tap neither logs the click event
				// nor validates anything.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, R.string.sys_network_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> map = new HashMap();
				map.put("item", "agent_2_send");
				map.put("action", "click");
				MobclickAgent.onEvent(context, "User_Agent_Action_Go", map);
				String req_sex = "";
				// getCheckedRadioButtonId returns -1 when no sex is chosen, which leaves req_sex
				// empty; otherwise the checked button's tag, not its label, is the value sent.
				int req_sex_id = sexGroup.getCheckedRadioButtonId();
				if (req_sex_id == -1) {
					req_sex = "";
				} else {
					RadioButton rb = (RadioButton) findViewById(req_sex_id);
					req_sex = rb.getTag().toString();
				}

				String req_realname = realNameInput.getText().toString();
				String req_agent_num = agentNumInput.getText().toString();
				String req_company_name = companyNameInput.getText().toString();
				String req_company_num = companyNumInput.getText().toString();
				String req_address = addressInput.getText().toString();

				// agentType is -1 only after the selected type view was tapped again to deselect
				// it.
				if (agentType == -1) {
					Toast.makeText(context, "請選擇身份", Toast.LENGTH_SHORT).show();
				} else {
					String role = "-1";
					HashMap<String, String> requestParams = new HashMap();
					// Maps the chosen view to a role code: the first type sends "3" and the second
					// sends "4".
					if (agentType == R.id.tv_agent_type_1) {
						role = "3";
					} else if (agentType == R.id.tv_agent_type_2) {
						role = "4";
					}

					// Only the first type has required fields, checked in the order real name,
					// sex, company name, company licence, address; the first empty one shows its
					// toast and returns before any dialog opens. The agent number is never
					// required.
					if (agentType == R.id.tv_agent_type_1) {
						if (req_realname == null || req_realname.equals("")) {
							Toast.makeText(context, "請填寫持牌人",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (req_sex.equals("")) {
							Toast.makeText(context, "請選擇性別", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (req_company_name == null
								|| req_company_name.equals("")) {
							Toast.makeText(context, "請填寫公司名稱",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (req_company_num == null
								|| req_company_num.equals("")) {
							Toast.makeText(context, "請填寫公司牌照",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (req_address == null || req_address.equals("")) {
							Toast.makeText(context, "請填寫公司地址",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// All seven fields are sent whatever the type, so blank fields go as empty
					// strings.
					requestParams.put("role", role);
					requestParams.put("user_realname", req_realname);
					requestParams.put("sex", req_sex);
					requestParams.put("agent_num", req_agent_num);
					requestParams.put("company_name", req_company_name);
					requestParams.put("company_num", req_company_num);
					requestParams.put("address", req_address);

					// Kept in the field so showResult and onDestroy can dismiss it; because it is
					// cancelable, the user can close it while the request keeps running and
					// showResult still runs.
					progressDialog = ProgressDialog.show(context, "",
							context.getResources().getString(
									R.string.user_reg_text_reg_laoding), true);
					progressDialog.setCancelable(true);
					// The array is created as HashMap[], so the cast in doInBackground succeeds.
					new AgentSubmitTask().execute(new HashMap[]{requestParams});
				}
			}
		});
	}

	/**
	 * Paints a type view as selected ("on") or not ("off"), stores that state in its tag and
	 * installs the toggle listener; any status other than "on" is treated as "off". The click
	 * handler calls it again on both views, so each call replaces the listener set earlier.
	 */
	private void setupAgentType(TextView tview, String defaultStatus) {
		if (defaultStatus.equals("on")) {
			defaultStatus = "on";
		} else {
			defaultStatus = "off";
		}

		int bgResource, color;
		bgResource = (defaultStatus.equals("on")) ? R.drawable.list_search_more_select
				: R.drawable.list_search_more_default;
		color = (defaultStatus.equals("on")) ? 0xFFFF5400 : 0xFF282828;
		tview.setBackgroundResource(bgResource);
		tview.setTextColor(color);
		tview.setTag(defaultStatus);

		final TextView typeView = tview;
		typeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = "off";
				String newTag;
				int bgResource, color;
				// A view tagged "off" turns on; one tagged "on" or with no tag turns off.
				tag = (v.getTag() != null && v.getTag().equals("off")) ? "on"
						: "off";
				newTag = (tag.equals("on")) ? "on" : "off";
				// Selecting first resets both views to off, so at most one stays highlighted, then
				// records this view's id in agentType and highlights it again. Example: at start
				// the first view is on; tapping the second sets agentType to its id and hides the
				// info block.
				if (newTag.equals("on")) {
					TextView typeBtn1 = (TextView) findViewById(R.id.tv_agent_type_1);
					TextView typeBtn2 = (TextView) findViewById(R.id.tv_agent_type_2);
					setupAgentType(typeBtn1, "off");
					setupAgentType(typeBtn2, "off");
					agentType = typeView.getId();
					bgResource = R.drawable.list_search_more_select;
					color = 0xFFFF5400;
					typeView.setBackgroundResource(bgResource);
					typeView.setTextColor(color);

					// The info block is shown for the first type and hidden for the second.
					LinearLayout wp = (LinearLayout) findViewById(R.id.ll_agent_info_wp);
					if (typeView == typeBtn1) {
						wp.setVisibility(View.VISIBLE);
					} else {
						wp.setVisibility(View.GONE);
					}
				} else {
					// Deselecting leaves no type chosen (agentType -1) and shows the info block in
					// either case.
					bgResource = R.drawable.list_search_more_default;
					color = 0xFF282828;
					typeView.setBackgroundResource(bgResource);
					typeView.setTextColor(color);
					agentType = -1;
					TextView typeBtn1 = (TextView) findViewById(R.id.tv_agent_type_1);
					TextView typeBtn2 = (TextView) findViewById(R.id.tv_agent_type_2);

					LinearLayout wp = (LinearLayout) findViewById(R.id.ll_agent_info_wp);
					if (typeView == typeBtn2) {
						wp.setVisibility(View.VISIBLE);
					} else {
						wp.setVisibility(View.VISIBLE);
					}
				}
				// Needed because the setupAgentType calls above left this view tagged "off";
				// without this line, the next tap on a selected view would select it again instead
				// of deselecting it.
				typeView.setTag(newTag);
			}
		});
	}

	/**
	 * submits the agent info asynctask
	 */
	public class AgentSubmitTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// Runs off the UI thread, so the request made in doRequest does not block the screen.
			return doRequest((HashMap[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread once doRequest returns, so it may touch views and the dialog.
			showResult((HashMap<String, Object>) result);
		}

		/**
		 * Adds the device, version, SDK level and stored access token both to the query string and
		 * to the parameter map. It then passes the URL and map to SignatureUtils.signWithParams
		 * and parses the returned string with JsonParser.
		 */
		protected HashMap<String, Object> doRequest(HashMap<?, ?>... params) {
			String url = "https://www.property-portal.example/Api/user/doAgentInfo?device="
					+ "android" + "&version=" + AppInfo.getInstance().getVersion()
					+ "&sdk=" + Build.VERSION.SDK + "&access_token="
					+ ((BaseApplication) getApplication()).getUserInfo().getAccessToken();

			// Changes the caller's map in place; it is the same map the send handler built.
			HashMap<String, Object> param = (HashMap<String, Object>) params[0];
			param.put("device", "android");
			param.put("version", AppInfo.getInstance().getVersion());
			param.put("sdk", Build.VERSION.SDK);
			param.put("access_token",
					((BaseApplication) getApplication()).getUserInfo().getAccessToken());

			String result = SignatureUtils.signWithParams(url, param);

			HashMap map = JsonParser.parse(result);
			return map;
		}

		protected void showResult(HashMap<String, Object> result) {
			// Dismissed first, so every outcome, including an empty reply, closes the dialog.
			progressDialog.dismiss();

			if (result == null || result.equals("null")
					|| result.equals("")) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.user_reg_tip_reg_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// A reply without status, or with a status other than "1" or "0", closes the dialog
			// and shows nothing else.
			if (result.containsKey("status")) {
				String status = (String) result.get("status");
				HashMap<String, Object> data = new HashMap<String, Object>();
				// data defaults to an empty map, so the msg lookup below works when the reply has
				// none.
				if (result.containsKey("data")) {
					data = (HashMap) result.get("data");
				}
				String msg = "";
				if (status.equals("1")) {
					// it's ok
					if (NetworkUtils.isNetworkAvailable(context)) {
						// Starts an automatic login only when online, with a callback that ignores
						// its result, then confirms and closes without waiting for it.
						LoginManager manager = LoginManager
								.getInstance(context);
						manager.autoLogin(new LoginManager.LoginCallback() {
							@Override
							public void onResult(String result) {
							}
						});
					}

					msg = "地產代理認證成功";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (status.equals("0")) {
					// send failed
					msg = "地產代理認證失敗";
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
}
