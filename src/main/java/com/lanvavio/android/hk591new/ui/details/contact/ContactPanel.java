/*
 * Drives the bottom contact bar of a house detail screen: the constructor looks up its views once,
 * bindHouseData fills them from a JSON response, and two inner click listeners turn taps into
 * calls, e-mails, WhatsApp links, RongCloud chats or Zopim chats. bindHouseData stores per-contact
 * data in view tags: a ContactInfo on the call button, a map on the chat button, a URL on the
 * WhatsApp row and a phone number on the header phone button. The listeners read those tags back,
 * so contact buttons carry data only after a bind. The same bind keeps the house, the chat card
 * fields and the visitor path in fields that the chat handlers later use. It also decides which of
 * the normal, closed-deal or cooperation panel is visible.
 */
package com.lanvavio.android.hk591new.ui.details.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.rong.RongCloudMessage;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.contact.ContactInfo;
import com.lanvavio.android.hk591new.ui.details.listener.DetailActionListener;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.lanvavio.android.hk591new.util.cache.HouseSendCache;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.android.hk591new.view.CircleShakeView;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 快速點選面板元件功能説明： <br/>
 */
public class ContactPanel {
	/**
	 * Hosting screen: every view is looked up from it in the constructor, and it launches every
	 * dial, mail, chat and store intent.
	 */
	private Activity activity;
	/**
	 * Key-value store, read for the signed-in chat user id and written with the chat message text
	 * on each successful bind.
	 */
	private CacheStore session;
	private RelativeLayout linkmanPanel; // 快速點選面板(一般) -layout
	private RelativeLayout dealPanel; // 快速點選面板(已成交) -layout
	private RelativeLayout mlChatPanel;// 快速點選面板(美聯聊天) -layout
	private TextView mlChatText; // 快速點選面板(美聯聊天 線上聊天) -按鈕
	private TextView mlTelText; // 快速點選面板(美聯聊天 電話聯絡) -按鈕
	private TextView mlLinkmanText;// 快速點選面板(美聯聊天 聯絡人) -文字框
	private View coverView; // 遮罩層
	private ImageView arrowImage; // 箭頭圖示
	/**
	 * Each of the parallel view arrays below holds three slots indexed by contact position 0 to 2,
	 * all sharing the same index; bindHouseData guards each write with a length check.
	 */
	private RelativeLayout[] linkmanRows; // 聯絡人
	private TextView[] linkmanNames; // 聯絡姓名
	private LinearLayout[] linkmanIm; // 線上聊天(id:ll_linkman_one_im;
										// ll_linkman_two_im; ll_linkman_three_im)
	private RelativeLayout[] whatsappRows; // WhatsApp按鈕
	private CircleShakeView[] whatsappShakes;
	private LinearLayout[] linkmanCall; // 電話呼叫
	private TextView[] linkmanCallLabels;

	private ImageView[] linkmanAvatars; // 頭像 1 2 3

	private DetailActionListener listener;

	/**
	 * Fields of the house card sent with a first RongCloud message. They are cleared and refilled
	 * on each successful bind and read by buildRongMessage, so before any bind every lookup yields
	 * null.
	 */
	private Map<String, String> rongParams = new HashMap<String, String>();
	/**
	 * Null until the first bind with a non-empty response. The arrow and cover handlers use its
	 * size to decide how many rows to show.
	 */
	private List<ContactInfo> contacts = null;
	/**
	 * Set at the start of every bind, even for an empty response. The chat, report and call-record
	 * code reads it, and the chat-button case returns early while it is null.
	 */
	private House house;

	/**
	 * Lets the cooperation panel's entry analytics event fire only on the first bind that shows
	 * that panel for this instance.
	 */
	private boolean firstVisit = true;
	/**
	 * Path string taken from the response and passed to the Zopim tracker when the cooperation
	 * chat button is tapped.
	 */
	private String visitorPath = "";
	/**
	 * Time of the last cooperation-chat tap in milliseconds since the epoch, or -1 until the first
	 * tap.
	 */
	private long chatTime = -1;

	/**
	 * Flips on every cooperation-chat tap; HeaderClickListener uses it to decide when to grow
	 * visitorPath.
	 */
	private boolean chatToggle;

	/**
	 * Every findViewById result is dereferenced in this constructor, so a layout lacking any of
	 * these ids throws a NullPointerException here.
	 */
	public ContactPanel(Activity activity, CacheStore session) {
		this.activity = activity;
		this.session = session;

		linkmanPanel = (RelativeLayout) activity.findViewById(R.id.rl_detail_panel_linkman);
		dealPanel = (RelativeLayout) activity.findViewById(R.id.rl_detail_panel_deal);
		mlChatPanel = (RelativeLayout) activity.findViewById(R.id.rl_detail_panel_ml_chat);
		mlChatText = (TextView) activity.findViewById(R.id.tv_ml_chat);
		mlTelText = (TextView) activity.findViewById(R.id.tv_ml_tel);
		mlLinkmanText = (TextView) activity.findViewById(R.id.tv_ml_linkman);
		mlChatText.setOnClickListener(new HeaderClickListener());
		mlTelText.setOnClickListener(new HeaderClickListener());
		coverView = activity.findViewById(R.id.v_detail_cover);
		// The cover starts hidden and is shown only while the contact list is expanded.
		coverView.setVisibility(View.GONE);
		arrowImage = (ImageView) activity.findViewById(R.id.iv_detail_bottom_arrow);

		// 聯絡人 /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		linkmanRows = new RelativeLayout[3];
		linkmanRows[0] = (RelativeLayout) activity.findViewById(R.id.rl_linkman_one);
		linkmanRows[1] = (RelativeLayout) activity.findViewById(R.id.rl_linkman_two);
		linkmanRows[2] = (RelativeLayout) activity.findViewById(R.id.rl_linkman_three);

		// 聯絡姓名
		linkmanNames = new TextView[3];
		linkmanNames[0] = (TextView) activity.findViewById(R.id.tv_linkman_one_name);
		linkmanNames[1] = (TextView) activity.findViewById(R.id.tv_linkman_two_name);
		linkmanNames[2] = (TextView) activity.findViewById(R.id.tv_linkman_three_name);

		// 線上聊天(id:ll_linkman_one_im; ll_linkman_two_im; ll_linkman_three_im)
		linkmanIm = new LinearLayout[3];
		linkmanIm[0] = (LinearLayout) activity.findViewById(R.id.ll_linkman_one_im);
		linkmanIm[1] = (LinearLayout) activity.findViewById(R.id.ll_linkman_two_im);
		linkmanIm[2] = (LinearLayout) activity.findViewById(R.id.ll_linkman_three_im);

		// WhatsApp按鈕 (ID:rl_linkman_one_whatsapp,rl_linkman_two_whatsapp ,
		// rl_linkman_three_whatsapp)
		whatsappRows = new RelativeLayout[3];
		whatsappRows[0] = (RelativeLayout) activity.findViewById(R.id.rl_linkman_one_whatsapp); // 聯絡人1
		whatsappRows[1] = (RelativeLayout) activity.findViewById(R.id.rl_linkman_two_whatsapp); // 聯絡人2
		whatsappRows[2] = (RelativeLayout) activity.findViewById(R.id.rl_linkman_three_whatsapp); // 聯絡人3
		// WhatsAPP漣漪效果
		whatsappShakes = new CircleShakeView[3];
		whatsappShakes[0] = (CircleShakeView) activity.findViewById(R.id.iv_linkman_one_whatsapp); // 聯絡人1
		whatsappShakes[1] = (CircleShakeView) activity.findViewById(R.id.iv_linkman_two_whatsapp); // 聯絡人2
		whatsappShakes[2] = (CircleShakeView) activity.findViewById(R.id.iv_linkman_three_whatsapp); // 聯絡人3

		// 電話呼叫(id:ll_linkman_one_call, ll_linkman_two_call, ll_linkman_three_call)
		linkmanCall = new LinearLayout[3];
		linkmanCall[0] = (LinearLayout) activity.findViewById(R.id.ll_linkman_one_call);
		linkmanCall[1] = (LinearLayout) activity.findViewById(R.id.ll_linkman_two_call);
		linkmanCall[2] = (LinearLayout) activity.findViewById(R.id.ll_linkman_three_call);

		// 電話呼叫文字顯示
		linkmanCallLabels = new TextView[3];
		linkmanCallLabels[0] = (TextView) activity.findViewById(R.id.tv_linkman_one_call);
		linkmanCallLabels[1] = (TextView) activity.findViewById(R.id.tv_linkman_two_call);
		linkmanCallLabels[2] = (TextView) activity.findViewById(R.id.tv_linkman_three_call);

		// 聯絡人頭像
		linkmanAvatars = new ImageView[3];
		linkmanAvatars[0] = (ImageView) activity.findViewById(R.id.iv_linkman_one_avatar);
		linkmanAvatars[1] = (ImageView) activity.findViewById(R.id.iv_linkman_two_avatar);
		linkmanAvatars[2] = (ImageView) activity.findViewById(R.id.iv_linkman_three_avatar);
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		arrowImage.setTag("0");
		linkmanRows[0].setVisibility(View.VISIBLE);
		linkmanRows[1].setVisibility(View.GONE);
		linkmanRows[2].setVisibility(View.GONE);
		arrowImage.setOnClickListener(new LinkmanClickListener());
		coverView.setOnClickListener(new LinkmanClickListener());

		for (int i = 0; i < 3; i++) {
			// Clickable rows consume touches that land between their buttons instead of passing
			// them to views beneath.
			linkmanRows[i].setClickable(true);
			linkmanIm[i].setOnClickListener(new LinkmanClickListener());
			whatsappRows[i].setOnClickListener(new LinkmanClickListener());
			linkmanCall[i].setOnClickListener(new LinkmanClickListener());
		}

	}

	/**
	 * 設定動作監聽事件
	 *
	 * @param listener
	 */
	public void setListener(DetailActionListener listener) {
		// Each contact handler notifies this listener after its action; with null, the actions
		// still run and only the notifications are skipped.
		this.listener = listener;
	}

	/**
	 *
	 * 說明：顯示聯絡人資料<br/>
	 * 引數：json字串 聯絡人資料<br/>
	 * 返回型別 void<br/>
	 */
	public synchronized void bindHouseData(String json, House house) {
		try {
			this.house = house;

			if (TextUtils.isEmpty(json)) {
				return;
			}
			// The list is emptied before parsing. A response that then fails to parse therefore
			// leaves it empty, not holding the previous contacts.
			if (contacts == null) {
				contacts = new ArrayList<ContactInfo>();
			} else {
				contacts.clear();
			}
			JSONObject propertyData = JsonUtils.toJsonObject(json);
			String status = JsonUtils.getString(propertyData, "status");
			// Only status "1" fills the panel. Any other status keeps the views from the previous
			// bind, although the list is now empty.
			if (status.equals("1")) { // 請求成功
				JSONObject data = JsonUtils.getJsonObject(propertyData, "data");
				String whatsappRemindTime = JsonUtils.getString(data, "whats_app_remind_time");
				// -1 survives only when parsing throws, and an empty value gives 0. Either
				// non-positive result later falls back to a 20000 ms ripple delay, while "5000"
				// gives 5000.
				long remindTime = -1;
				try {
					if (!TextUtils.isEmpty(whatsappRemindTime)) {
						remindTime = Integer.parseInt(whatsappRemindTime);
					} else {
						remindTime = 0;
					}
				} catch (Exception e) {

				}
				JSONArray contactArray = JsonUtils.getJsonArray(data, "agentList");
				// Declared outside the loop so the cooperation panel below can show the name and
				// number of the contact handled in the loop. Both stay empty when the list is
				// missing, empty or holds no objects.
				String mobile = ""; // 電話號碼
				String contactName = ""; // 聯絡姓名
				if (contactArray != null && contactArray.length() > 0) {
					for (int i = 0; i < contactArray.length(); i++) {
						// Null items are skipped and the loop moves to the next index, so the
						// first non-null object is the one that gets processed.
						JSONObject b = JsonUtils.getJsonObjectAt(contactArray, i);
						if (b != null) {
							String id = JsonUtils.getString(b, "id"); // id
							contactName = JsonUtils.getString(b, "show_name_txt"); // 聯絡人姓名
							String sex = JsonUtils.getString(b, "sex");// 性別
							mobile = JsonUtils.getString(b, "mobile"); // 電話號碼
							String email = JsonUtils.getString(b, "email"); // 信箱
							String whatsAppState = JsonUtils.getString(b, "whatsapp"); // WhatsAPP狀態(1:啟用;
																						// 0:取消)
							String hideTelState = JsonUtils.getString(b, "hide_mobile");// 隱藏聯絡電話狀態(1:隱藏電話(E-mail聯繫);
																						// 0:電話聯繫 )
							String rc_uid = JsonUtils.getString(b, "rc_uid");// 融雲uid
							String rc_name = JsonUtils.getString(b, "rc_name");// 融雲name
							String whatsAppUrl = JsonUtils.getString(b, "whatsappUrl");// whatsAPP連結網址

							String avatar_url = JsonUtils.getString(b, "avatar");//聯絡人頭像

							// Every per-index view write is guarded by the array length, so an
							// index past 2 would change no view while the contact is still added
							// to the list.
							if (linkmanAvatars.length > i) {
								if (!TextUtils.isEmpty(avatar_url)) {
									linkmanAvatars[i].setVisibility(View.VISIBLE);
									ImageLoader.getInstance().loadUrlCircle(avatar_url, linkmanAvatars[i], 1, Color.parseColor("#f5f5f5"));
								} else {
									linkmanAvatars[i].setVisibility(View.GONE);
								}
							}

							ContactInfo contactInfo = new ContactInfo();
							contactInfo.setContactId(id);
							contactInfo.setName(contactName);
							contactInfo.setSex(sex);
							contactInfo.setTel(mobile);
							contactInfo.setEmail(email);
							contactInfo.setWhatsAppState(whatsAppState);
							contactInfo.setHideTelState(hideTelState);
							contacts.add(contactInfo);

							if (linkmanNames.length > i) {
								linkmanNames[i].setText(contactInfo.getName());
							}

							if (linkmanIm.length > i) {
								// The chat button appears only when a chat uid is present. Its tag
								// map carries everything the chat handler needs, so that handler
								// never consults the contacts list.
								if (!TextUtils.isEmpty(rc_uid)) {
									HashMap<String, String> tag = new HashMap<>();
									tag.put("rc_uid", rc_uid);
									tag.put("rc_name", rc_name);
									tag.put("hide_mobile", hideTelState);
									tag.put("mobile", mobile);
									tag.put("whatsApp", whatsAppState);
									tag.put("whatsAppUrl", whatsAppUrl);
									linkmanIm[i].setTag(tag);
									linkmanIm[i].setVisibility(View.VISIBLE);
								} else {
									linkmanIm[i].setVisibility(View.GONE);
								}
							}

							if (whatsappRows.length > i) {
								// The URL tag is set even when the row is hidden; the WhatsApp
								// handler opens it only when it is non-empty.
								whatsappRows[i].setTag(whatsAppUrl);
								if (contactInfo.getWhatsAppState().equals("1")) { // 1:啟用
									// whatsAPP聊天
									whatsappRows[i].setVisibility(View.VISIBLE);
								} else { // 0:取消
									whatsappRows[i].setVisibility(View.GONE);
								}
							}

							if (linkmanCall.length > i) {
								// The call handler reads this ContactInfo back to choose between
								// e-mail and dialing.
								linkmanCall[i].setTag(contactInfo);
							}

							// Hidden-number contacts get the e-mail label and lose the WhatsApp
							// row, overriding the visibility set just above. The ripple step below
							// reads that final visibility, so these two steps must stay in this
							// order.
							if (contactInfo.getHideTelState().equals("1")) { // 隱藏號碼為1的時候呼叫方式為email聯繫
								if (linkmanCallLabels.length > i) {
									linkmanCallLabels[i].setText("E-mail");
								}
								if (whatsappRows.length > i) {
									whatsappRows[i].setVisibility(View.GONE);
								}
							} else {
								if (linkmanCallLabels.length > i) {
									linkmanCallLabels[i].setText("電話咨詢");
								}
							}

							// The ripple runs only beside a visible WhatsApp row; its sizes come
							// from dimension resources, halved to give radii.
							if (whatsappRows.length > i && whatsappShakes.length > i) {
								if (whatsappRows[i].getVisibility() == View.VISIBLE) {
									whatsappShakes[i].setVisibility(View.VISIBLE);

									if (remindTime > 0) {
										whatsappShakes[i].setDelayTime(remindTime);
									} else {
										whatsappShakes[i].setDelayTime(20 * 1000);
									}
									whatsappShakes[i].setShakeDistance(activity.getResources().getDimension(R.dimen.width6px));
									whatsappShakes[i].setInsideColor(Color.RED);
									whatsappShakes[i].setOuterColor(Color.WHITE);
									whatsappShakes[i].setInsideRadius(activity.getResources().getDimension(R.dimen.width28px) / 2);
									whatsappShakes[i].setOuterRadius(activity.getResources().getDimension(R.dimen.width34px) / 2);
									whatsappShakes[i].startShake();
								} else {
									whatsappShakes[i].setVisibility(View.GONE);
								}

							}
							// 只取第一位有效聯絡人
							i = contactArray.length();
						}
					}
				}

				// 融雲發送訊息列舉
				JSONObject rongcloud = JsonUtils.getJsonObject(data, "rongCloud");
				// The map is created at declaration, so it is normally cleared here and refilled;
				// keys absent from the response are stored as whatever JsonUtils returns for them.
				if (rongParams == null) {
					rongParams = new HashMap<String, String>();
				} else {
					rongParams.clear();
				}
				rongParams.put("houseId", JsonUtils.getString(rongcloud, "houseId")); // 房屋ID
				rongParams.put("title", JsonUtils.getString(rongcloud, "title")); // 標題
				rongParams.put("address", JsonUtils.getString(rongcloud, "address")); // 地址
				rongParams.put("price", JsonUtils.getString(rongcloud, "price")); // 價格
				rongParams.put("price_unit", JsonUtils.getString(rongcloud, "price_unit")); // 價格單位
				rongParams.put("icon", JsonUtils.getString(rongcloud, "icon")); // 封面圖(url)
				rongParams.put("linkUrl", JsonUtils.getString(rongcloud, "linkUrl")); // 網頁(url)
				rongParams.put("note", JsonUtils.getString(rongcloud, "note"));

				JSONObject files = JsonUtils.getJsonObject(data, "files");
				String rongCloudMsg = JsonUtils.getString(files, "rongCloudMsg");
				// Saved under the key rongCloudMsg on every successful bind.
				session.setString("rongCloudMsg", rongCloudMsg);
				// The expired flag is nested as files.is_house_expired.value; "1" swaps the normal
				// panel for the closed-deal panel.
				if (JsonUtils.getString(JsonUtils.getJsonObject(files, "is_house_expired"), "value").equals("1")) {
					// 已成交狀態
					linkmanPanel.setVisibility(View.GONE);
					dealPanel.setVisibility(View.VISIBLE);
				} else {
					linkmanPanel.setVisibility(View.VISIBLE);
					dealPanel.setVisibility(View.GONE);
				}

				// 美聯合作狀態顯示
				if (JsonUtils.getString(data, "cooperation_tag").equals("1")) {
					mlChatPanel.setVisibility(View.VISIBLE);
					linkmanPanel.setVisibility(View.GONE);
					dealPanel.setVisibility(View.GONE);
					if (firstVisit) {
						firstVisit = false;
						// Region name "1" picks the rental label and any other value picks the
						// sale label. A null region name would throw here and skip the remaining
						// assignments.
						if (house.getRegionName().equals("1")) {
							AnalyticsTracker.trackDetailAgentPage("進入詳情頁", "出租詳情頁");
						} else {
							AnalyticsTracker.trackDetailAgentPage("進入詳情頁", "出售詳情頁");
						}
					}
				} else {
					mlChatPanel.setVisibility(View.GONE);
				}

				mlLinkmanText.setMovementMethod(ScrollingMovementMethod.getInstance());
				mlLinkmanText.setText(contactName);
				// Tagged for the header phone handler, which dials it only when non-empty.
				mlTelText.setTag(mobile);
				visitorPath = JsonUtils.getString(data, "visitorPath");
			}
		} catch (Exception e4) {
		}
		try {
			// The arrow for expanding extra rows shows only when more than one contact is held.
			// This step is skipped while contacts is still null.
			if (contacts != null) {
				if (contacts.size() > 1) {
					arrowImage.setVisibility(View.VISIBLE);
				} else {
					arrowImage.setVisibility(View.GONE);
				}
			}
		} catch (Exception e3) {
		}
	}

	/**
	 * 停止播放WhatsAPP漣漪效果
	 */
	public void stopShakes() {
		// Stops and hides all three ripples, including ones never started. The WhatsApp handler
		// calls it first, so any WhatsApp tap ends the animation.
		if (whatsappShakes != null && whatsappShakes.length > 0) {
			for (int i = 0; i < whatsappShakes.length; i++) {
				if (whatsappShakes[i] != null) {
					whatsappShakes[i].stopShake();
					whatsappShakes[i].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 發送融雲訊息
	 */
	private void sendRongMessage(String id) {
		// Sends the house card as a private message to the given chat user. It returns quietly
		// when the id is empty, the card cannot be built or the chat client is unavailable.
		try {
			if (TextUtils.isEmpty(id)) {
				return;
			}
			RongCloudMessage rcMessage = buildRongMessage();
			if (rcMessage == null || RongIM.getInstance() == null) {
				return;
			}
			Message msg = new Message();
			msg.setContent(rcMessage);
			msg.setTargetId(id);
			msg.setConversationType(Conversation.ConversationType.PRIVATE);
			// The send is asynchronous and the caller opens the conversation without waiting. Only
			// onSuccess marks the house code as sent, so after an error the next chat tap tries
			// again.
			RongIM.getInstance().sendMessage(msg, "", "", new IRongCallback.ISendMessageCallback() {
				@Override
				public void onAttached(io.rong.imlib.model.Message arg0) {
				}
				@Override
				public void onError(io.rong.imlib.model.Message arg0, RongIMClient.ErrorCode arg1) {
				}
				@Override
				public void onSuccess(io.rong.imlib.model.Message arg0) {
					// 只记录成功发送信息的
					HouseSendCache.getInstance().markSent(house.getHouseCode());
				}
			});
		} catch (Exception e) {
		}
	}

	public long getChatTime() {
		return chatTime;
	}

	public void setChatTime(long chatTime) {
		this.chatTime = chatTime;
	}

	/**
	 * One handler class serves the arrow, the cover and each contact's chat, WhatsApp and call
	 * buttons, dispatching on view id. The class keeps no state, so each view's separate instance
	 * behaves the same.
	 */
	private class LinkmanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_detail_bottom_arrow: // 箭頭顯示、隱藏開關
				// Expanding shows one row per held contact, capped at three by the length check.
				// Collapsing hides them and re-shows row 0. The analytics event below fires on
				// every tap, even with no contacts.
				if (contacts != null && contacts.size() > 0) {
					int contactosize = contacts.size();
					if (v != null) {
						if (v.getTag() != null && v.getTag() instanceof String) {
							String tag = "" + v.getTag();
							if (tag.equals("0")) { // 將隱藏狀態打開
								arrowImage.setTag("1"); // 將狀態改變成為開啟
								arrowImage.setImageResource(R.drawable.icon_arrow_down);
								for (int i = 0; i < contactosize; i++) {
									if (linkmanRows.length > i) {
										linkmanRows[i].setVisibility(View.VISIBLE);
									}
								}
								coverView.setVisibility(View.VISIBLE); // 遮罩層開啟
							} else { // 將顯示狀態關閉
								arrowImage.setTag("0");// 將狀態改變成為隱藏
								arrowImage.setImageResource(R.drawable.icon_arrow_up);
								for (int i = 0; i < contactosize; i++) {
									if (linkmanRows.length > i) {
										linkmanRows[i].setVisibility(View.GONE);
									}
								}
								linkmanRows[0].setVisibility(View.VISIBLE); // 關閉狀態下再把聯絡人1的資料顯示出來
								coverView.setVisibility(View.GONE); // 遮罩層關閉
							}
						}
					}
				}
				AnalyticsTracker.trackDetailPage("底部面板", "顯示更多聯絡人");
				break;
			case R.id.v_detail_cover: // 遮罩層
				// A cover tap always collapses, whatever the arrow tag says. With a null list,
				// only row 0 is touched.
				int size = contacts == null ? 0 : contacts.size();
				arrowImage.setTag("0");
				arrowImage.setImageResource(R.drawable.icon_arrow_up);
				for (int i = 0; i < size; i++) {
					if (linkmanRows.length > i) {
						linkmanRows[i].setVisibility(View.GONE);
					}
				}
				linkmanRows[0].setVisibility(View.VISIBLE);
				coverView.setVisibility(View.GONE);
				break;

			// 呼叫
			case R.id.ll_linkman_one_call: // 呼叫-聯絡人1
			case R.id.ll_linkman_two_call:// 呼叫-聯絡人2
			case R.id.ll_linkman_three_call:// 呼叫-聯絡人3
				if (v != null) {
					if (v.getTag() != null && v.getTag() instanceof ContactInfo) {
						ContactInfo contactInfo = (ContactInfo) v.getTag();
						if (contactInfo != null) {
							// The address goes both into the mailto URI and into the CC extra. Any
							// exception while starting the chooser skips the report, the analytics
							// event and the listener call.
							if (!TextUtils.isEmpty(contactInfo.getHideTelState()) && contactInfo.getHideTelState().equals("1")) {
								// 1:隱藏電話(E-mail聯繫);0:電話聯繫
								try {
									Uri uri = Uri.parse("mailto:" + contactInfo.getEmail());
									String[] email = { contactInfo.getEmail() };
									Intent intentemail = new Intent(Intent.ACTION_SENDTO, uri);
									intentemail.putExtra(Intent.EXTRA_CC, email);
									intentemail.putExtra(Intent.EXTRA_SUBJECT, "");
									intentemail.putExtra(Intent.EXTRA_TEXT, "");
									intentemail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(Intent.createChooser(intentemail, "選擇發送郵件"));
									// 上報聯絡動作
									DetailReporter.reportAction(house, "6");

									AnalyticsTracker.trackDetailPage("底部面板", "郵件");
									if (listener != null) {
										listener.onEmailClick();
									}
								} catch (Exception e) {

								}
							} else {
								// dialPhone returns quietly for an empty number, yet the analytics
								// event and onCallClick still run.
								dialPhone(contactInfo.getTel());
								AnalyticsTracker.trackDetailPage("底部面板", "呼叫");
								if (listener != null) {
									listener.onCallClick();
								}
							}
						}
					}
				}
				break;

			// 線上聊天
			case R.id.ll_linkman_one_im:// 聯絡人1
			case R.id.ll_linkman_two_im:// 聯絡人2
			case R.id.ll_linkman_three_im:// 聯絡人3
				// Returning here also skips the listener call and analytics below.
				if (house == null) { // prevent crash
					return;
				}
				if (v != null) {
					if (v.getTag() != null && v.getTag() instanceof HashMap<?, ?>) {
						HashMap<String, String> tag = (HashMap<String, String>) v.getTag();
						if (tag != null) {
							String rc_uid = tag.containsKey("rc_uid") ? tag.get("rc_uid") : "";
							String rc_name = tag.containsKey("rc_name") ? tag.get("rc_name") : "";
							String hide_mobile = tag.containsKey("hide_mobile") ? tag.get("hide_mobile") : "";
							String telephone = tag.containsKey("mobile") ? tag.get("mobile") : "";
							String whatsApp = tag.containsKey("whatsApp") ? tag.get("whatsApp") : "";
							String whatsAppUrl = tag.containsKey("whatsAppUrl") ? tag.get("whatsAppUrl") : "";

							// Chat opens in-app only with a uid and API level 15 or above;
							// otherwise the house review screen opens instead.
							if (!TextUtils.isEmpty(rc_uid) && Build.VERSION.SDK_INT >= 15) {
								// Comparing with the signed-in user id blocks opening a
								// conversation with oneself; a toast is shown and nothing is sent.
								if (rc_uid.equals(session.getString("rc_userId"))) {
									ToastUtils.showShort(activity, "不能和自己聊天哦", 2);
								} else {
									// 若未送過訊息，則呼叫發送api
									if (!HouseSendCache.getInstance().isSent(house.getHouseCode())) {
										sendRongMessage(rc_uid); // 呼叫發送訊息
									}
									// 跳轉融雲對話介面
									Bundle bundle = new Bundle();
									// The phone number goes into the bundle only for contacts
									// whose number is not hidden, and the WhatsApp URL only when
									// WhatsApp is enabled.
									if (!hide_mobile.equals("1"))
										// 隐藏手机显示 “电话联络”，显示电话号码
										bundle.putString("mobile", telephone);
									if (whatsApp.equals("1"))// whatsApp按钮显示：

										bundle.putString("whatsAppUrl", whatsAppUrl);
									bundle.putSerializable("house", house);
									bundle.putString("where_from", "house_detail");
									RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, rc_uid,
											rc_name, bundle);
									// 上報聯絡動作
									DetailReporter.reportAction(house, "7");
								}
							} else {
								Intent intent = new Intent();
								intent.setClass(activity, HouseReviewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("frontPage", "detail");
								bundle.putString("listId", "01");
								bundle.putSerializable("house", house);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						}

					}
				}
				// Runs on every path past the house check, including the self-chat toast and a
				// missing tag.
				if (listener != null) {
					listener.onChatClick();
				}
				AnalyticsTracker.trackDetailPage("底部面板", "在線咨詢");
				break;

			// WhatsAPP連結
			case R.id.rl_linkman_one_whatsapp:// 聯絡人1
			case R.id.rl_linkman_two_whatsapp:// 聯絡人2
			case R.id.rl_linkman_three_whatsapp:// 聯絡人3
				try {
					// Ripples stop before the install check, so they end even when WhatsApp is
					// missing. In that case the dialog is shown, and the return skips the listener
					// and analytics.
					stopShakes();
					if (!checkWhatsAppInstalled()) {
						return;
					}
					String url = "";
					if (v != null) {
						if (v.getTag() != null && v.getTag() instanceof String) {
							url = (String) v.getTag();
							if (!TextUtils.isEmpty(url)) {
								Intent whatsApp_intent = new Intent();
								whatsApp_intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(url);
								whatsApp_intent.setData(content_url);
								activity.startActivity(whatsApp_intent);

								// 上報聯絡動作，"2"是whatsApp的聯絡方式
								DetailReporter.reportAction(house, "2");
							}
						}
					}
				} catch (Exception e) {
				}
				if (listener != null) {
					listener.onWhatsAppClick();
				}
				AnalyticsTracker.trackDetailPage("底部面板", "whatsApp");
				break;

			}

		}

	}

	/**
	 * Handles the cooperation panel's chat and phone buttons. Both branches dereference house, so
	 * they need a prior bind.
	 */
	private class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_ml_chat: // 線上聊天
				// Recorded before anything else so getChatTime reflects the tap even if a later
				// step throws.
				chatTime = System.currentTimeMillis();
				// Starting from false, the 1st tap tracks the path unchanged, the 2nd appends one
				// space, the 3rd tracks it as is and the 4th appends another. For path "p" the
				// tracked strings are "p", "p ", "p ", "p  ".
				if (chatToggle) {
					visitorPath += " ";
				}
				chatToggle = !chatToggle;
				ZopimChat.trackEvent(visitorPath);
				ZopimChat.SessionConfig config = new ZopimChat.SessionConfig().fileSending(true).department("MR");
				ZopimChatActivity.startActivity(activity, config);
				if (house.getRegionName().equals("1")) {
					AnalyticsTracker.trackDetailAgentPage("底部面板-點擊聊天", "出租-點擊聊天");
				} else {
					AnalyticsTracker.trackDetailAgentPage("底部面板-點擊聊天", "出售-點擊聊天");
				}
				// 上報聯絡動作
				DetailReporter.reportAction(house, "7");
				break;

			case R.id.tv_ml_tel: // 電話聯絡
				try {
					// The tag is the number from the last bind; an empty or missing tag dials
					// nothing, but the analytics event still fires.
					if (v.getTag() != null && v.getTag() instanceof String) {
						String tag = (String) v.getTag();
						if (!TextUtils.isEmpty(tag)) {
							dialPhone(tag);
						}
					}
				} catch (Exception e) {
				}

				if (house.getRegionName().equals("1")) {
					AnalyticsTracker.trackDetailAgentPage("底部面板-點擊電話", "出租-電話");
				} else {
					AnalyticsTracker.trackDetailAgentPage("底部面板-點擊電話", "出售-電話");
				}
				break;
			}
		}
	}

	/**
	 * Records a call on the house in the local record store off the UI thread. dialPhone starts it
	 * after the dialer opens, and it returns nothing.
	 */
	private class HouseViewTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			if (activity != null && house != null) {
				HouseRecordDao.getInstance(activity).addCall(house);
			}
			return null;
		}
	}

	/**
	 * 聯絡人房仲聯絡電話
	 */
	private void dialPhone(String strPhone) {
		if (strPhone == null || strPhone.equals("")) {
			return;
		}
		try {
			Intent intent;
			// Dashes are removed first; the length i is taken before "轉" is removed, so comparing
			// it with the later length tells whether a "轉" was present.
			String number = strPhone.replace("-", "");
			int i = number.length();
			String number1 = number.replace("轉", "");

			int indexPhone = number1.length();
			// Truncation applies only when a "轉" was removed and more than ten characters remain.
			// "9123-4567轉888" becomes "91234567888" (11 characters) and is cut to "9123456788",
			// while "9123-4567" dials as "91234567".
			if (i != indexPhone && indexPhone > 10) {
				number1 = number1.substring(0, 10);
			}
			number1 = "tel:" + number1;
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(number1));

			activity.startActivity(intent);
			// The report and the call record follow only a successful startActivity, since an
			// exception jumps past both.
			DetailReporter.reportAction(house, "1");
			new HouseViewTask().execute();
		} catch (Exception e) {
		}
	}

	/**
	 * 檢查是否安裝指定應用
	 */
	private boolean isAppInstalled(Context context, String packagename) {
		// Asks the package manager for the package; NameNotFoundException means it is not
		// installed, and the method returns false.
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null ? true : false;
	}

	/**
	 * 檢查是否安裝whatsapp
	 */
	private boolean checkWhatsAppInstalled() {
		// Returns false right after showing the dialog, without waiting for a choice. The caller
		// aborts, so the user must tap again after installing.
		if (!isAppInstalled(activity, "com.whatsapp")) { // "com.whatsapp"為WhatsApp的包名
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("使用地此功能需安裝WhatsApp").setTitle("安裝 WhatsApp")
					.setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.cancel();
								// The dialog is cancelled first; if no store app handles the
								// market URI, the exception is caught and nothing else happens.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
								activity.startActivity(intent);
							} catch (Exception e) {
							}
						}
					}).setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
			return false;
		}
		return true;
	}

	/**
	 * 將聯絡人資訊(姓名、電話......)產生訊息物件，發送給融雲
	 */
	private RongCloudMessage buildRongMessage() {
		// Builds the card from rongParams, where values missing since the last bind are passed as
		// null. A constructor exception yields null, and sendRongMessage then skips sending.
		RongCloudMessage rmsg = null;
		try {
			rmsg = new RongCloudMessage(rongParams.get("houseId"), rongParams.get("title"), rongParams.get("address"),
					rongParams.get("price"), rongParams.get("price_unit"), rongParams.get("icon"), rongParams.get("linkUrl"),
					rongParams.get("note"));
		} catch (Exception e) {
		}

		return rmsg;
	}
}
