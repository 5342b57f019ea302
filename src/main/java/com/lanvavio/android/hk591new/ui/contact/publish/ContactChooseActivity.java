/*
 * Shows stored contacts in a checkbox list so the user can pick one and return it to the caller as
 * the activity result. onCreate reads contacts passed in the extras (contact_count plus contact0
 * to contactN-1), and loadContacts merges them with rows from ContactDao, skipping stored rows
 * whose phone number is already listed. Adding and editing both start ContactEditActivity with
 * request code 10000, and onActivityResult puts the returned contact into the adapter as the
 * selected row. Deletion calls adapter.removeContact after a confirmation dialog. The confirm
 * button accepts exactly one selected contact and returns it in the same contactN bundle format.
 */
package com.lanvavio.android.hk591new.ui.contact.publish;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.ui.contact.ContactAdapter;
import com.lanvavio.android.hk591new.ui.contact.ContactDao;
import com.lanvavio.android.hk591new.ui.contact.ContactEditActivity;
import com.lanvavio.android.hk591new.ui.contact.ContactInfo;
import com.lanvavio.android.hk591new.ui.contact.ContactListener;
import com.lanvavio.customview.view.dialog.MessageDialog;
import com.lanvavio.customview.view.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactChooseActivity extends BaseActivity implements View.OnClickListener, ContactListener {
	private Context context;
	private ListView listView;
	private ContactAdapter adapter;
	private ContactDao dao;
	private Button confirmButton;
	/**
	 * Starts empty and is filled from the extras in onCreate; loadContacts hands it to the adapter
	 * only when it is non-empty.
	 */
	private List<ContactInfo> contacts = new ArrayList<>();
	/**
	 * Bound to the looper of the thread that constructs the activity; used to auto-dismiss the
	 * delete prompt after 700 ms.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_choose);
		// 获取intent数据
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing key leaves the count at 0, and then no contacts are read from the
				// bundle.
				int contactCount = 0;
				if (bundle.containsKey("contact_count")) {
					contactCount = bundle.getInt("contact_count");
				}
				if (contactCount > 0) {
					if (contacts == null) {
						contacts = new ArrayList<>();
					} else {
						contacts.clear();
					}
					ContactInfo contactInfo;
					// Keys run from "contact0" to contact_count-1, the format submitSelection
					// writes. Missing or null entries are skipped, so with a count of 2 and only
					// "contact1" present, one contact is read.
					for (int i = 0; i < contactCount; i++) {
						contactInfo = null;
						if (bundle.containsKey("contact" + i)) {
							contactInfo = (ContactInfo) bundle.getSerializable("contact" + i);
						}
						if (contactInfo != null) {
							contacts.add(contactInfo);
						}
					}
				}
			}
		}

		// dao has to exist before loadContacts runs at the end of onCreate.
		context = this;
		dao = new ContactDao(this);
		findViewById(R.id.iv_add).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_remarks)).setText(getResources().getString(R.string.contact_choose_remarks, 6));
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		// Stays hidden until onResume's updateConfirmButton finds at least one row in the adapter.
		confirmButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_contact);
		adapter = new ContactAdapter(this, this);
		// Several rows can be ticked, but submitSelection rejects more than one selected contact.
		adapter.setMultiSelect(true);
		adapter.setCheckBoxVisible(true);
		listView.setAdapter(adapter);
		loadContacts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Re-evaluated on each resume; after a deletion it is also refreshed in the dialog's
		// confirm handler.
		updateConfirmButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			AnalyticsTracker.trackContactSelect("返回操作","頭部返回");
			break;
		case R.id.iv_add:
			// Adding stops at 6 rows in the adapter, and a dialog explains the limit.
			if (adapter != null && adapter.getCount() >= 6) {
				showMessage("聯絡人僅能保存6個，\n請刪除後再添加。");
				AnalyticsTracker.trackContactSelect("新增操作","聯絡人僅能保存6個,請刪除後再添加");
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, ContactEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("action", "add");
			bundle.putString("where_from", "contact_choose");
			// Builds the phone numbers of all listed contacts separated by commas with no leading
			// comma. For example, numbers 912 and 934 give "912,934". The string is sent as
			// "tels".
			StringBuffer tels = new StringBuffer();
			if (adapter.getContacts() != null) {
				for (int i = 0; i < adapter.getContacts().size(); i++) {
					ContactInfo contactInfo = adapter.getContacts().get(i);
					if (contactInfo != null) {
						if (!TextUtils.isEmpty(contactInfo.getTel())) {
							if (TextUtils.isEmpty(tels.toString())) {
								tels.append(contactInfo.getTel());
							} else {
								tels.append("," + contactInfo.getTel());
							}
						}
					}
				}
			}
			bundle.putString("tels", tels.toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, 10000);
			AnalyticsTracker.trackContactSelect("新增操作","聯絡人添加");
			break;
		case R.id.btn_confirm:
			submitSelection();
			AnalyticsTracker.trackContactSelect("確認操作","點擊確認");
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent dispatchKeyEvent) {
		switch (dispatchKeyEvent.getKeyCode()) {
		case android.view.KeyEvent.KEYCODE_BACK:
			if (dispatchKeyEvent.getAction() == KeyEvent.ACTION_DOWN && dispatchKeyEvent.getRepeatCount() == 0) {
				finish();
				AnalyticsTracker.trackContactSelect("返回操作","系統返回");
			}
			return true;
		default:
			break;
		}
		return super.dispatchKeyEvent(dispatchKeyEvent);
	}

	@Override
	public void onDelete(ContactInfo contactInfo) {
		AnalyticsTracker.trackContactSelect("刪除操作","點擊刪除");
		if (contactInfo != null) {
			confirmDelete(contactInfo);
		}
	}

	@Override
	public void onEdit(ContactInfo contactInfo, int position) {
		AnalyticsTracker.trackContactSelect("編輯操作","點擊編輯");
		if (contactInfo != null) {
			Intent intent = new Intent();
			intent.setClass(this, ContactEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putString("action", "edit");
			bundle.putString("where_from", "contact_choose");

			// Same list as in the add case, but numbers equal to the edited contact's number are
			// left out, including those of other rows that share it.
			StringBuffer tels = new StringBuffer();
			if (adapter.getContacts() != null) {
				for (int i = 0; i < adapter.getContacts().size(); i++) {
					ContactInfo info = adapter.getContacts().get(i);
					if (info != null) {
						if (!TextUtils.isEmpty(info.getTel())) {
							if (!info.getTel().equals(contactInfo.getTel())) {
								if (TextUtils.isEmpty(tels.toString())) {
									tels.append(info.getTel());
								} else {
									tels.append("," + info.getTel());
								}
							}
						}
					}
				}
			}

			bundle.putString("tels", tels.toString());
			// position travels with the request and is read back from the result to locate the row
			// for moveToTop.
			bundle.putSerializable("contact", contactInfo);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10000:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String action = "";
						if (bundle.containsKey("action")) {
							action = bundle.getString("action");
						}
						// Without the keys, action defaults to empty and position to 0. Nothing
						// changes unless both a non-empty action and a contact came back.
						int position = 0;
						if (bundle.containsKey("position")) {
							position = bundle.getInt("position");
						}
						ContactInfo contactInfo = null;
						if (bundle.containsKey("contact")) {
							contactInfo = (ContactInfo) bundle.getSerializable("contact");
						}
						if (!TextUtils.isEmpty(action) && contactInfo != null) {
							// The adapter's selection is cleared before the returned contact is
							// marked selected, so the added or edited contact becomes the selected
							// one.
							adapter.clearSelection();
							contactInfo.setSelected(true);
							if (action.equals("add")) {
								adapter.addContact(contactInfo);
							} else if (action.equals("edit")) {
								adapter.moveToTop(contactInfo, position);
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * When the intent brought contacts, stored rows are appended after them unless a listed
	 * contact has the same non-empty phone number. Rows with an empty number are always appended.
	 * Because the list grows as rows are added, two stored rows sharing a number keep only the
	 * first. Example: the intent gives A (tel 1) and the table has A' (tel 1) and B (tel 2), which
	 * yields A, B. Without intent contacts, the table list is used as it is.
	 */
	private void loadContacts() {
		List<ContactInfo> tempList = dao.getAllContacts();
		if (contacts.size() > 0) {
			ContactInfo info;
			ContactInfo temp;
			boolean addFlag;
			for (int i = 0; i < tempList.size(); i++) {
				addFlag = true;
				info = tempList.get(i);
				if (info != null) {
					for (int j = 0; j < contacts.size(); j++) {
						temp = contacts.get(j);
						if (temp != null && !TextUtils.isEmpty(info.getTel()) && !TextUtils.isEmpty(temp.getTel())) {
							if (info.getTel().equals(temp.getTel())) {
								addFlag = false;
								// Setting j to the size ends the inner loop, acting as a break.
								j = contacts.size();
							}
						}
					}
					if (addFlag) {
						contacts.add(info);
					}
				}
			}
			adapter.setContacts(contacts);
		} else {
			adapter.setContacts(tempList);
		}
	}

	/**
	 * Does nothing when the adapter has no rows. Exactly one selected row is returned; zero or
	 * more than one shows a toast instead. The tracking event with the selected count fires in all
	 * non-empty cases.
	 */
	private void submitSelection() {
		List<ContactInfo> list = adapter.getContacts();
		if (list != null && list.size() > 0) {
			List<ContactInfo> temp = new ArrayList<>();
			ContactInfo contactInfo;
			for (int i = 0; i < list.size(); i++) {
				contactInfo = list.get(i);
				if (contactInfo != null && contactInfo.isSelected()) {
					temp.add(contactInfo);
				}
			}
			if (temp.size() > 0) {
				if (temp.size() > 1) {
					ToastUtils.showShort(context, "選擇的聯絡人不能大於一個", 2);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, HousePublishActivity.class);
					Bundle bundle = new Bundle();
					// Runs once because exactly one contact is selected here, writing contact0 and
					// a contact_count of 1, the format onCreate reads.
					for (int i = 0; i < temp.size(); i++) {
						bundle.putSerializable("contact" + i, temp.get(i));
					}
					bundle.putInt("contact_count", temp.size());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				ToastUtils.showShort(context, "至少要選擇一個聯絡人", 2);
			}
			AnalyticsTracker.trackContactSelect("選擇聯絡人數量","選擇了" + temp.size() + "個聯絡人");
		}
	}

	private void updateConfirmButton() {
		if (adapter != null && confirmButton != null) {
			if (adapter.getCount() > 0) {
				confirmButton.setVisibility(View.VISIBLE);
			} else {
				confirmButton.setVisibility(View.GONE);
			}
		}
	}
	
	// 确定删除联系人
	private void confirmDelete(final ContactInfo contactInfo) {
		final MessageDialog dialog = new MessageDialog(context);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setButtonHeight(context.getResources().getDimension(R.dimen.width121px));
		dialog.setSize(context.getResources().getDimension(R.dimen.width631px),
				context.getResources().getDimension(R.dimen.width300px));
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
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The button is refreshed after removal so it hides once the last row is gone, and
				// then the success prompt appears.
				if (adapter != null && contactInfo != null) {
					adapter.removeContact(contactInfo);
					updateConfirmButton();
					showDeleteSuccess();
				}
				AnalyticsTracker.trackContactSelect("刪除操作","確定刪除");
			}
		});
	}

	// 显示消息对话框
	public void showMessage(String msg) {
		final MessageDialog dialog = new MessageDialog(context);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setButtonHeight(context.getResources().getDimension(R.dimen.width121px));
		dialog.setSize(context.getResources().getDimension(R.dimen.width631px),
				context.getResources().getDimension(R.dimen.height360px));
		dialog.getTitleView().setVisibility(View.GONE);
		dialog.getCancelButton().setVisibility(View.GONE);
		dialog.getDividerView().setVisibility(View.GONE);
		dialog.getMessageView().setText("" + msg);
		dialog.getMessageView().setGravity(Gravity.CENTER);
		dialog.getMessageView().setTextColor(Color.parseColor("#282828"));
		dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
		dialog.getConfirmButton().setText(R.string.sys_btn_text_ok);
		dialog.getConfirmButton().setTextColor(Color.parseColor("#026bd6"));
		dialog.getConfirmButton().setBackgroundResource(R.drawable.bottom_button_select);
		dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
		dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	// 显示删除成功的Dialog
	private void showDeleteSuccess() {
		// No prompt is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setSize(context.getResources().getDimension(R.dimen.width354px),
				context.getResources().getDimension(R.dimen.width354px));
		dialog.getImageView().setImageResource(R.drawable.icon_prompt);
		dialog.getTextView().setText("刪除成功!");
		dialog.getTextView().setTextColor(Color.parseColor("#808080"));
		dialog.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.width43px));
		dialog.getContainerView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// handler is set at its declaration, so this only matters if it has been set to null.
		if (handler == null) {
			handler = new Handler();
		}
		// 自动关闭提示框
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 700);
	}
}
