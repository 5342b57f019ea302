/*
 * Shows the question-and-answer thread for one house listing: a header describing the house passed
 * in the starting intent, a paged list of questions loaded from the server, and an input for
 * posting a new question. onCreate reads the "house" and "frontPage" extras, builds the views,
 * binds the header, then starts LoadReviewsTask for page 1. Scrolling to the end loads further
 * pages until the adapter holds totalRecords items. Submitting validates the text, logs in
 * automatically when stored credentials exist, and posts through SubmitQuestionTask, which
 * prepends the returned item. Row actions reach onItemAction from the adapter: a delete or an
 * added question reloads from page 1, and a reply edits one row in place.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.EncodeUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseReviewAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.SearchCondition;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房屋问答
 */
public class HouseReviewActivity extends BaseActivity implements HouseUserActionListener {

	/**
	 * The activity itself, set in onCreate. Toasts, dialogs and resource lookups all use it.
	 */
	private Context context;
	private ImageButton backButton;
	private Button addReviewButton;

	/**
	 * Shared by the auto-login, submit and delete flows. Each flow replaces it with a new dialog,
	 * and each callback dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog;

	private PageListView listView;
	private LinearLayout listLayout;
	private LinearLayout reloadLayout;
	private LinearLayout loadingLayout;
	/**
	 * Declared with the base type but always created as a HouseReviewAdapter in initViews. The
	 * casts in this class depend on that.
	 */
	private BaseListAdapter<SearchCondition> adapter;

	private EditText contentInput;

	private ImageView houseImage;
	private Button submitButton;

	/**
	 * Adapter position of the last row on screen, updated in onScroll and compared with the item
	 * count when scrolling stops.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * One-based number of the last requested page. It is incremented by the scroll listener and
	 * reset to 1 by reloadList.
	 */
	private int pageIndex = 1;
	/**
	 * Server-reported number of records. It stays 0 until a page loads with status "1". The paging
	 * checks compare the adapter count against it.
	 */
	private int totalRecords = 0;

	/**
	 * Taken from the extras. It selects the endpoint and page parameter in requestReviews, decides
	 * whether the add button shows, and is passed to the adapter as its keyword. When the extra is
	 * absent it is null, and concatenating it into the URL appends the text "null".
	 */
	private String frontPage;
	/**
	 * Required. bindHouseInfo and every request read it without a null check, so the starting
	 * intent must carry a "house" extra.
	 */
	private House house;

	/**
	 * Owner id from the last successful page (data.owner_id). submitReview compares it with the
	 * logged-in user's id. It stays empty until the first page arrives.
	 */
	private String ownerId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_house_review);
		context = this;

		// 获取传递过来的参数
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			house = (bundle.containsKey("house")) ? (House) bundle
					.getSerializable("house") : null;

			frontPage = (bundle.containsKey("frontPage")) ? bundle
					.getString("frontPage") : null;
		}
		// The extras are read before initViews because initViews uses frontPage to decide whether
		// the add button is shown.
		initViews();
		bindHouseInfo();
		// Page 1 is requested here; later pages come from the scroll listener.
		new LoadReviewsTask(1).execute();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.common_black_back);
		// Hides the soft keyboard before finishing, using the input's window token. contentInput
		// is assigned further down in this method, but only before any click can happen.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
				}
				finish();
			}

		});
		addReviewButton = (Button) findViewById(R.id.head_right_btn);
		addReviewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current row count is sent as "position" to the add screen; it is 0 if the
				// adapter is absent. Request code 10001 makes onActivityResult reload the whole
				// list.
				int pos = 0;

				if (adapter != null) {
					pos = adapter.getCount();
				}
				Intent intent = new Intent();
				intent.setClass(context, HouseReviewAddActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("review", new SearchCondition());
				bundle.putSerializable("house", house);
				bundle.putInt("position", pos);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10001);
			}

		});

		// Taken together, the conditions hide the add button only when frontPage is "userReview1".
		// The values "detail" and "userReview0", any other value, and null all leave it visible.
		if ((frontPage == null || !frontPage.equals("detail")) && (frontPage == null || !frontPage.equals("userReview0"))) {
			if (frontPage != null && frontPage.equals("userReview1")) {
				addReviewButton.setVisibility(View.GONE);
			}
		}
		contentInput = (EditText) findViewById(R.id.content);
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation order matters: network first, then empty text, then minimum length,
				// then login. Each failure shows a toast and stops.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, R.string.sys_network_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String content = contentInput.getText().toString();

				if (null == content || content.equals("")) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.house_review_tip_empty_content),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Text shorter than three characters is rejected. For example, "ab" (length 2)
				// fails and "abc" passes; the length counts UTF-16 chars.
				if (content.length() < 3) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.house_review_tip_content_too_short),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 检测是否登陆
				if (!BaseApplication.getInstance().isLoggedIn()) {
					UserInfo2 userInfo = BaseApplication.getInstance()
							.getUserInfo();

					if (!TextUtils.isEmpty(userInfo.getUserName())
							&& !TextUtils.isEmpty(userInfo.getPassWord())) {
						// 自动登录
						progressDialog = ProgressDialog.show(
								context,
								"",
								context.getResources().getString(
										R.string.sys_dialog_login_loading),
								true);
						progressDialog.setCancelable(true);

						LoginManager.getInstance(context).autoLogin(
								new LoginManager.LoginCallback() {

									@Override
									public void onResult(String jsonResult) {
										// The dialog is dismissed before the reply is parsed. A
										// null, empty or "null" reply ends silently with no toast.
										progressDialog.dismiss();

										if (null == jsonResult
												|| jsonResult.equals("")
												|| jsonResult.equals("null")) {
											return;
										}

										try {
											JSONObject json = new JSONObject(
													jsonResult);
											// getString throws JSONException when "status" is
											// missing, which the catch below only prints. Status
											// "1" goes on to submitReview; any other status shows
											// a login-failure toast.
											String status = json
													.getString("status");

											if (null != status) {
												if (status.equals("1")) {
													// 提交问答信息
													submitReview();
												} else {
													Toast.makeText(
															context,
															context.getResources()
																	.getString(
																			R.string.sys_tip_error_login_fail),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						// 跳转登录页面
						new AlertDialog.Builder(context)
								.setTitle(
										context.getResources().getString(
												R.string.sys_dialog_default_title))
								.setMessage(
										context.getResources()
												.getString(
														R.string.house_review_dialog_login_msg))
								.setPositiveButton(
										context.getResources()
												.getString(
														R.string.sys_dialog_default_positivebutton),
										new DialogInterface.OnClickListener() {
											// Opens the login screen with an empty bundle and
											// records a "HouseReview_Action_Click" analytics event
											// labelled "autologin".
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent();
												intent.setClass(
														HouseReviewActivity.this,
														UserLoginActivity.class);
												Bundle bundle = new Bundle();
												intent.putExtras(bundle);
												startActivity(intent);
												MobclickAgent.onEvent(
														context,
														"HouseReview_Action_Click",
														"autologin");
											}
										})

								.setNegativeButton(
										context.getResources()
												.getString(
														R.string.sys_dialog_default_negativebutton),
										new DialogInterface.OnClickListener() {
											// Does nothing beyond the dialog closing itself, which
											// an AlertDialog button does by default.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();
					}
					return;
				}
				// 提交问答信息
				submitReview();
			}

		});
		
		// Starting state: only the loading layout is visible until the first LoadReviewsTask
		// result switches the layouts.
		listLayout = (LinearLayout) findViewById(R.id.list_view_layout);
		reloadLayout = (LinearLayout) findViewById(R.id.ll_reload);
		loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

		listLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		
		TextView tvExplain = (TextView) findViewById(R.id.tv_explain);
		tvExplain.setText("暫無提問");

		listView = (PageListView) findViewById(R.id.listview);
		// The adapter is built on the application context. Registering this activity as its click
		// listener routes row button taps to onItemAction.
		adapter = new HouseReviewAdapter(BaseApplication.getInstance());
		adapter.setListView(listView);
		((HouseReviewAdapter) adapter).setClickListener(this);
		listView.setAdapter(adapter);

		// Tapping a whole row does nothing; row actions arrive through onItemAction instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastIndex equals the item count, one position past the last adapter item. For
				// example, with 10 items and positions 5 to 10 on screen, lastVisibleIndex is 5 +
				// 6 - 1 = 10, which matches, so the next page is considered.
				int itemsLastIndex = adapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex == lastIndex) {
					// Once the adapter holds at least totalRecords rows, the footer is removed
					// instead of requesting another page. Otherwise pageIndex advances and that
					// page is fetched.
					if (adapter.getCount() >= totalRecords) {
						listView.removeLoadingFooter();
					} else {
						pageIndex++;
						new LoadReviewsTask(pageIndex).execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last visible position is the first visible position plus the visible count
				// minus one.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}

		});
	}

	/**
	 * Binds the header twice. First price, area, address and title are filled with a layout that
	 * depends on whether regionName is the "housing" type. Then, for houses without video, the
	 * ReviewViewHolder pass writes new text and colours into the same views. regionName, isMvip,
	 * price, area, address, title and remark must be non-null wherever they are read.
	 */
	private void bindHouseInfo() {
		TextView txtView1 = (TextView) findViewById(R.id.price);
		TextView txtView2 = (TextView) findViewById(R.id.view_list_view_item);
		TextView txtView3 = (TextView) findViewById(R.id.commAndAddress);
		TextView txtView4 = (TextView) findViewById(R.id.title);
		ImageView imgView1 = (ImageView) findViewById(R.id.is_mvip);
		houseImage = (ImageView) findViewById(R.id.image);
		
		// For the "housing" type the title goes in the price slot, the price in the address slot
		// and the address in the title slot. Every other type uses the slots as named.
		if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
			txtView1.setText(house.getTitle());
			txtView2.setText("");
			txtView3.setText(house.getPrice());
			txtView4.setText(house.getAddress());
		} else {
			txtView1.setText(house.getPrice());
			txtView2.setText("");
			txtView3.setText(house.getAddress());
			txtView4.setText(house.getTitle());
		}

		// 判断是否为会员房源 并显示相应图标
		if (house.getIsMvip().equals("1")) {
			imgView1.setVisibility(View.VISIBLE);
		} else {
			imgView1.setVisibility(View.GONE);
		}

		// The price colour follows the type: sale, housing, or rent as the fallback for every
		// other value.
		if (house.getRegionName().equals(
				LookupTables.typeEnglishNames.get("sale"))) {
			txtView1.setTextColor(context.getResources().getColorStateList(
					R.color.price_sale));
		} else if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
			txtView1.setTextColor(context.getResources().getColorStateList(
					R.color.price_housing));
			
		} else {
			txtView1.setTextColor(context.getResources().getColorStateList(
					R.color.price_rent));
		}
		
		String imageUrl = house.getCoverSrc();
		ImageLoader.getInstance().loadUrlWithDefault(imageUrl, houseImage);
		String houseCode = house.getHouseCode();
		String firstTag = "";

		// firstTag is the first character of the house code. Any first character other than R or S
		// becomes "N". For example, "R12" gives "R" and "X9" gives "N", while a null or empty code
		// leaves "", which later takes the non-N branch.
		if (houseCode != null && houseCode.length() > 0) {
			firstTag = houseCode.substring(0, 1);
		}

		if (firstTag.length() > 0 && !firstTag.equals("R")
				&& !firstTag.equals("S")) {
			firstTag = "N";
		}
		// init views
		ReviewViewHolder viewHolder = new ReviewViewHolder();
		viewHolder.itemRelativeLayout = (RelativeLayout) findViewById(R.id.rl_house_list_item);
		viewHolder.itemLinearLayout = (LinearLayout) findViewById(R.id.item_ll_house_list_item);
		viewHolder.priceView = (TextView) findViewById(R.id.price);
		viewHolder.areaView = (TextView) findViewById(R.id.view_list_view_item);
		viewHolder.addressView = (TextView) findViewById(R.id.commAndAddress);
		viewHolder.priceUnitView = (TextView) findViewById(R.id.price_unit);
		viewHolder.titleView = (TextView) findViewById(R.id.title);
		viewHolder.mvipView = (ImageView) findViewById(R.id.is_mvip);
		viewHolder.tag1View = (TextView) findViewById(R.id.tag_arr_1);
		viewHolder.tag2View = (TextView) findViewById(R.id.tag_arr_2);
		viewHolder.tag3View = (TextView) findViewById(R.id.tag_arr_3);

		// A house with video shows the linear item layout and skips all of the holder binding
		// below. A house without video shows the relative layout and fills it.
		if (house.isHasVideo()) {
			viewHolder.itemLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.itemRelativeLayout.setVisibility(View.GONE);
		} else {
			viewHolder.itemLinearLayout.setVisibility(View.GONE);
			viewHolder.itemRelativeLayout.setVisibility(View.VISIBLE);

			// set data
			viewHolder.priceView.setText(house.getPrice().trim());
			viewHolder.priceUnitView.setText(house.getPriceUnit());
			viewHolder.areaView.setText(house.getArea().trim());
			viewHolder.addressView.setText(house.getAddress().trim());
			viewHolder.titleView.setText(house.getTitle().trim());

			// 判断是否为会员房源 并显示相应图标
			if (house.getIsMvip().equals("1")) {
				viewHolder.mvipView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mvipView.setVisibility(View.GONE);
			}

			// Price and unit share one colour, chosen by the same type rule as the first pass.
			if (house.getRegionName().equals(
					LookupTables.typeEnglishNames.get("sale"))) {
				ColorStateList color = context.getResources()
						.getColorStateList(R.color.price_sale);
				viewHolder.priceView.setTextColor(color);
				viewHolder.priceUnitView.setTextColor(color);
			} else if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
				ColorStateList color = context.getResources()
						.getColorStateList(R.color.price_housing);
				viewHolder.priceView.setTextColor(color);
				viewHolder.priceUnitView.setTextColor(color);
			}else {
				ColorStateList color = context.getResources()
						.getColorStateList(R.color.price_rent);
				viewHolder.priceView.setTextColor(color);
				viewHolder.priceUnitView.setTextColor(color);
			}

			// Each tag view is hidden when its text is null, empty or only whitespace; otherwise
			// it shows the trimmed text.
			if (TextUtils.isEmpty(house.getTagArr1())
					|| house.getTagArr1().trim().equals("")) {
				viewHolder.tag1View.setVisibility(View.GONE);
			} else {
				viewHolder.tag1View.setText(house.getTagArr1().trim());
				viewHolder.tag1View.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(house.getTagArr2())
					|| house.getTagArr2().trim().equals("")) {
				viewHolder.tag2View.setVisibility(View.GONE);
			} else {
				viewHolder.tag2View.setText(house.getTagArr2().trim());
				viewHolder.tag2View.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(house.getTagArr3())
					|| house.getTagArr3().trim().equals("")) {
				viewHolder.tag3View.setVisibility(View.GONE);
			} else {
				viewHolder.tag3View.setText(house.getTagArr3().trim());
				viewHolder.tag3View.setVisibility(View.VISIBLE);
			}

			// For "N" codes, the area and its unit are joined in the area view, the unit price
			// goes to the address slot, the total price fills the price view, and the address
			// moves to a second address view. For example, area "500" and area unit " ft " give
			// "500ft".
			if (firstTag.equals("N")) {
				// show all price
				viewHolder.areaView.setText(house.getArea().trim()
						+ house.getAreaUnit().trim());
				viewHolder.addressView.setText(house.getPrice().trim()
						+ house.getPriceUnit().trim());

				viewHolder.priceView.setText(house.getTotalPrice().trim());
				viewHolder.priceUnitView.setText(house.getTotalUnit());

				TextView txtView5 = (TextView) findViewById(R.id.commAndAddress2222);
				txtView5.setText(house.getAddress().trim());
				txtView5.setVisibility(View.VISIBLE);
				
				// set new house tag
				if (house.getRegionName() != null
						&& house.getRegionName().equals("2")) {
					ImageView imgView2 = (ImageView) findViewById(R.id.is_new_house);
					imgView2.setVisibility(View.VISIBLE);
				} else {
					ImageView imgView2 = (ImageView) findViewById(R.id.is_new_house);
					imgView2.setVisibility(View.GONE);
				}

				// remark "2" shows only the first extra badge, "3" only the second, and any other
				// value neither. At most one of the two is ever visible.
				if (house.getRemark().equals("2")) {
					ImageView imgView3 = (ImageView) findViewById(R.id.is_new_house_2);
					imgView3.setVisibility(View.VISIBLE);
					ImageView imgView4 = (ImageView) findViewById(R.id.is_new_house_3);
					imgView4.setVisibility(View.GONE);
				} else if (house.getRemark().equals("3")) {
					ImageView imgView3 = (ImageView) findViewById(R.id.is_new_house_2);
					imgView3.setVisibility(View.GONE);

					ImageView imgView4 = (ImageView) findViewById(R.id.is_new_house_3);
					imgView4.setVisibility(View.VISIBLE);
				} else {
					ImageView imgView3 = (ImageView) findViewById(R.id.is_new_house_2);
					imgView3.setVisibility(View.GONE);

					ImageView imgView4 = (ImageView) findViewById(R.id.is_new_house_3);
					imgView4.setVisibility(View.GONE);
				}
			} else {
				// Codes that are not "N" hide the second address view and all three badges.
				TextView txtView5 = (TextView) findViewById(R.id.commAndAddress2222);
				txtView5.setText(house.getAddress().trim());
				txtView5.setVisibility(View.GONE);

				ImageView imgView2 = (ImageView) findViewById(R.id.is_new_house);
				imgView2.setVisibility(View.GONE);

				ImageView imgView3 = (ImageView) findViewById(R.id.is_new_house_2);
				imgView3.setVisibility(View.GONE);

				ImageView imgView4 = (ImageView) findViewById(R.id.is_new_house_3);
				imgView4.setVisibility(View.GONE);
			}
		}
	}

	// 提交问答信息
	private void submitReview() {
		// The network, text and login checks run again here because this method is also reached
		// from the auto-login callback, some time after the click.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.sys_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String content = contentInput.getText().toString();

		if (null == content || content.equals("")) {
			Toast.makeText(context, "請輸入提問內容！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (content.length() < 3) {
			Toast.makeText(context, "問答內容不能少於3個字，請重新填寫！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 检测是否登陆
		if (!BaseApplication.getInstance().isLoggedIn()) {
			Toast.makeText(context, R.string.sys_user_nologin,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 不能向自己的房源提问题
		String userId = BaseApplication.getInstance().getUserInfo().getUserId();

		// Blocks asking a question on one's own listing. The user id must be non-empty, parse as a
		// positive integer and equal ownerId. Before the first page loads, ownerId is empty, so
		// this check passes.
		if (null != userId && !userId.equals("") && Integer.parseInt(userId) > 0 && userId.equals(ownerId)) {
			Toast.makeText(context, "此筆資訊是您刊登的，不能向自己提問！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Slashes in the user agent are replaced with "@" before the bytes are encoded with
		// EncodeUtils.
		String userAgent = String.valueOf(AppInfo.getInstance().getUserAgent().replace("/", "@"));
		userAgent = EncodeUtils.encode(userAgent.getBytes());

		if (null != content && !content.equals("")) {
			if (content.length() < 3) {
				Toast.makeText(context, "問答內容不能少於3個字，請重新填寫！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context,
						getResources().getString(R.string.sys_network_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The request parameters start from what CommonUtils.parseUrlParams derives from the
			// endpoint and ApiUrls.iphoneAnswerUrl. The token, ajax flag, house code, text and
			// encoded user agent are then added.
			HashMap<String, String> params = CommonUtils
					.parseUrlParams(
							"https://www.house-portal.example/api.php",
							ApiUrls.iphoneAnswerUrl);
			params.put("access_token", BaseApplication.getInstance().getUserInfo()
					.getAccessToken());
			params.put("ajax", "1");
			params.put("houseId", house.getHouseCode());
			params.put("content", content);
			params.put("userAgent", userAgent);
			// The cancellable dialog is dismissed in handleSubmitResult, which checks first that
			// it is still showing.
			progressDialog = ProgressDialog.show(
					context,
					"",
					context.getResources().getString(
							R.string.sys_is_loading), true);
			progressDialog.setCancelable(true);

			new SubmitQuestionTask().execute(params);
		}
		// The analytics event is logged only after all checks above have passed, whether or not
		// the request succeeds.
		MobclickAgent.onEvent(context, "HouseReview_Action_Click",
				"reviewAdd");
	}

	@Override
	public void onItemAction(View view, int position) {
		// Only the question, answer, delete and modify views are handled; taps on any other view
		// are ignored.
		boolean canContinue = (view.getId() == R.id.question
				|| view.getId() == R.id.answer
				|| view.getId() == R.id.review_del_btn || view.getId() == R.id.review_mdy_btn);
		if (!canContinue) {
			return;
		}
		// The review is read from the tag of the question view inside the clicked view's
		// grandparent. Every handled button must therefore sit two levels below a row layout
		// containing R.id.question. A null tag ends the action.
		LinearLayout view1 = (LinearLayout) (view.getParent().getParent());
		View item = view1.findViewById(R.id.question);
		final SearchCondition review = (SearchCondition) item.getTag();
		if (review == null) {
			return;
		}
		// Question, answer and modify taps all open the edit screen with the row position under
		// request code 10000. onActivityResult uses that position to update the row in place.
		if (view.getId() == R.id.answer || view.getId() == R.id.question
				|| view.getId() == R.id.review_mdy_btn) {
			// 回复留言
			Intent intent = new Intent();
			intent.setClass(context, HouseReviewMdyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("review", review);
			bundle.putSerializable("house", house);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10000);
			MobclickAgent.onEvent(context, "HouseReview_Action_Click",
					"reviewReply");
		} else if (view.getId() == R.id.review_del_btn) {
			// Deleting asks for confirmation first. The network is checked only when the user
			// confirms, and DeleteReviewTask then runs with the tagged review.
			new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getString(
									R.string.sys_dialog_default_title))
					.setMessage(
							context.getResources().getString(
									R.string.house_review_dialog_del_msg))
					.setPositiveButton(
							context.getResources().getString(
									R.string.sys_dialog_default_positivebutton),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									if (!NetworkUtils
											.isNetworkAvailable(context)) {
										Toast.makeText(
												context,
												R.string.sys_network_error,
												Toast.LENGTH_SHORT).show();
										return;
									}
									progressDialog = ProgressDialog.show(
											context,
											"",
											context.getResources().getString(
													R.string.sys_is_loading),
											true);
									progressDialog.setCancelable(true);
									new DeleteReviewTask().execute(review);
								}
							})

					.setNegativeButton(
							context.getResources().getString(
									R.string.sys_dialog_default_negativebutton),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
								}
							}).create().show();
			// This event is logged when the dialog opens, before the user confirms or cancels.
			MobclickAgent.onEvent(context, "HouseReview_Action_Click",
					"reviewDel");
		}
	}

	/**
	 * Holds the header views that bindHouseInfo looks up. One instance is built per call and not
	 * kept afterwards.
	 */
	private class ReviewViewHolder {
		// 房源基本信息
		public TextView priceView;
		public TextView areaView;
		public TextView addressView;
		public TextView priceUnitView;
		public TextView titleView;
		public ImageView mvipView;
		public TextView tag1View;
		public TextView tag2View;
		public TextView tag3View;
		public LinearLayout itemLinearLayout;
		public RelativeLayout itemRelativeLayout;
	}

	/**
	 * Loads one page of reviews: the request runs off the main thread, and onPostExecute applies
	 * the result on the main thread.
	 */
	private class LoadReviewsTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		/**
		 * The page requested. It is sent as "p" on the default URL and as "pageIndex" for the
		 * three known frontPage values.
		 */
		int pageNumber = 0;

		public LoadReviewsTask(int pageNumber) {
			this.pageNumber = pageNumber;
		}

		@Override
		protected void onPreExecute() {
			listView.showLoading();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Runs on a background thread and does no view work; all view changes happen in
			// handleReviewsResult.
			return requestReviews(params);
		}

		@Override
		protected void onPostExecute(Map<String, Object> dateResult) {
			handleReviewsResult(dateResult);
		}

		@SuppressWarnings("unchecked")
		protected Map<String, Object> requestReviews(String... params) {
			// Returns null when offline. handleReviewsResult treats that like an empty result and
			// may show the reload layout.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				return null;
			}
			UserInfo2 userInfo = BaseApplication.getInstance().getUserInfo();
			String url = ApiUrls.ajaxQsInfoUrl + "&access_token="
					+ userInfo.getAccessToken() + "&type="
					+ house.getRegionName() + "&post_id="
					+ house.getPostId() + "&houseId="
					+ house.getHouseCode() + "&p=" + pageNumber
					+ "&frontPage=" + frontPage;

			// frontPage "detail" keeps the same endpoint but uses "pageIndex". "userReview0" and
			// "userReview1" switch to the question and answer message endpoints.
			if (frontPage != null && frontPage.equals("detail")) {
				url = ApiUrls.ajaxQsInfoUrl + "&access_token="
						+ userInfo.getAccessToken() + "&type="
						+ house.getRegionName() + "&post_id="
						+ house.getPostId() + "&houseId="
						+ house.getHouseCode() + "&pageIndex=" + pageNumber
						+ "&frontPage=" + frontPage;
			} else if (frontPage != null && frontPage.equals("userReview0")) {
				url = ApiUrls.questionMsgUrl + "&access_token="
						+ userInfo.getAccessToken() + "&type="
						+ house.getRegionName() + "&post_id="
						+ house.getPostId() + "&houseId="
						+ house.getHouseCode() + "&pageIndex=" + pageNumber
						+ "&frontPage=" + frontPage;
			} else if (frontPage != null && frontPage.equals("userReview1")) {
				url = ApiUrls.answerMsgUrl + "&access_token="
						+ userInfo.getAccessToken() + "&type="
						+ house.getRegionName() + "&post_id="
						+ house.getPostId() + "&houseId="
						+ house.getHouseCode() + "&pageIndex=" + pageNumber
						+ "&frontPage=" + frontPage;
			}
			// The URL is passed through SignatureUtils.sign, and that result is parsed by
			// JsonParser into a map.
			return (Map<String, Object>) JsonParser.parse(SignatureUtils.sign(url));
		}

		@SuppressWarnings("unchecked")
		protected void handleReviewsResult(Map<String, Object> dateResult) {
			// The list layout is shown first and then replaced by the reload layout below if no
			// rows exist, so a failed first load ends on the reload layout.
			listLayout.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			listView.showMoreButton();
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			}
			if (dateResult != null && !dateResult.equals("null")
					&& !dateResult.equals("")) {
				if (dateResult.containsKey("status")) {
					String status = (String) dateResult.get("status");

					HashMap<String, Object> data = null;

					if (dateResult.containsKey("data")) {
						data = (HashMap<String, Object>) dateResult.get("data");
					} else {
						data = new HashMap<String, Object>();
					}

					// On status "1", the owner id and frontPage are passed to the adapter and the
					// record count is read. For example, records "23" sets totalRecords to 23,
					// while a missing or empty value sets 0.
					if (status.equals("1")) {
						List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data
								.get("items");

						ownerId = ((String) data.get("owner_id"));
						((HouseReviewAdapter) adapter).setOwnerUserId(ownerId);
						((HouseReviewAdapter) adapter).setKeyword(frontPage);
						String recordsTemp = (String) data.get("records");
						totalRecords = (recordsTemp == null
								|| recordsTemp.equals("") ? 0 : Integer
								.parseInt(recordsTemp));
						listView.setItemTotal(totalRecords);

						// New rows are appended after the existing ones, so pages accumulate in
						// order.
						adapter.appendItems(((HouseReviewAdapter) adapter)
								.parseReviews((List) items));
					}
				}
			}

			// This runs after every result, including failures, so the footer disappears once the
			// count reaches totalRecords. That includes the case of 0 rows and 0 records.
			if (adapter.getCount() >= totalRecords) {
				listView.removeLoadingFooter();
			}

			// No rows at all, whether from an empty thread, an error or being offline, shows the
			// reload layout instead of the list.
			if (adapter.getCount() == 0) {
				listLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Deletes one review and, on success, reloads the list from page 1.
	 */
	private class DeleteReviewTask extends
			AsyncTask<SearchCondition, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(
				SearchCondition... params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> publishResultData) {
			handleDeleteResult(publishResultData);
		}

		protected HashMap<String, Object> requestDelete(
				SearchCondition... params) {
			SearchCondition review = params[0];

			UserInfo2 userInfo = BaseApplication.getInstance().getUserInfo();
			// The review is identified to the server by the value its getRoomType returns, sent as
			// pComment_id.
			String url = ApiUrls.delCommentsUrl + "&access_token="
					+ userInfo.getAccessToken() + "&type="
					+ house.getRegionName() + "&post_id="
					+ house.getPostId() + "&houseId="
					+ house.getHouseCode() + "&pComment_id="
					+ review.getRoomType();

			return JsonParser
					.parse(SignatureUtils.sign(url));
		}

		@SuppressWarnings("unchecked")
		protected void handleDeleteResult(HashMap<String, Object> dateResult) {
			// Dismissed unconditionally because onItemAction always creates the dialog before
			// starting this task.
			progressDialog.dismiss();

			if (dateResult == null || dateResult.equals("null")
					|| dateResult.equals("")) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.house_review_tip_del_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (dateResult.containsKey("status")) {
				String status = (String) dateResult.get("status");
				HashMap<String, Object> data = null;

				if (dateResult.containsKey("data")) {
					data = (HashMap<String, Object>) dateResult.get("data");
				} else {
					data = new HashMap<String, Object>();
				}

				// Status "1" shows a success toast and calls reloadList, which clears the adapter
				// and reloads page 1. Status "0" shows data.msg or a default text, and any other
				// status shows nothing.
				if (status.equals("1")) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.house_review_tip_del_success),
							Toast.LENGTH_SHORT).show();
					reloadList();
				} else {
					if (status.equals("0")) {
						String msg = (data.containsKey("msg")) ? (String) data
								.get("msg") : context.getResources().getString(
								R.string.house_review_tip_del_fail);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Posts a new question and adds the returned item to the top of the list.
	 */
	private class SubmitQuestionTask extends
			AsyncTask<HashMap<?, ?>, Void, String> {
		@Override
		protected String doInBackground(HashMap<?, ?>... params) {
			return requestSubmit(params);
		}

		@Override
		protected void onPostExecute(String publishResultData) {
			handleSubmitResult(publishResultData);
		}

		@SuppressWarnings("unchecked")
		protected String requestSubmit(
				HashMap<?, ?>... params) {
			// Sends the parameter map to the API endpoint through SignatureUtils.signWithParams
			// and returns the raw reply text.
			return SignatureUtils.signWithParams(
					"https://www.house-portal.example/api.php",
					(HashMap<String, String>) params[0]);
		}

		@SuppressWarnings("unchecked")
		protected void handleSubmitResult(String dateResult) {
			// The dialog is checked before dismissing because the user can cancel it during the
			// request.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			HashMap<String, Object> maped = JsonParser.parse(dateResult);

			// A missing reply, a missing data object or a missing or non-"1" status is a failure.
			// The server's data.msg is shown, or a default text when msg is empty or "null".
			if (maped == null || maped.get("status") == null || !maped.get("status").equals("1")
					|| maped.get("data") == null) {
				HashMap<String, Object> data = (maped == null) ? null
						: (HashMap<String, Object>) maped.get("data");
				String msg = (data == null) ? null : (String) data.get("msg");

				if (msg == null || msg.equals("") || msg.equals("null")) {
					msg = "問答提交失敗！";
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			// On success, the first element of data.items becomes the new row. An empty items list
			// would throw here.
			HashMap<String, Object> data = (HashMap<String, Object>) maped
					.get("data");
			List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data
					.get("items");

			HashMap<String, Object> review = items.get(0);
			SearchCondition itemNew = new SearchCondition();

			// The returned user_id, question, answer and posttime are stored through the same
			// setters that onActivityResult and the adapter rows use.
			itemNew.setMinPrice((String) review.get("user_id"));
			itemNew.setAreaMin((String) review.get("question_id"));
			itemNew.setAreaMin((String) review.get("question"));
			itemNew.setAreaMax((String) review.get("answer"));
			itemNew.setSortOrder((String) review.get("posttime"));
			List<SearchCondition> newItems = new ArrayList<SearchCondition>();
			newItems.add(itemNew);
			// The new row is prepended so it appears at the top. totalRecords is not changed, so
			// later paging still uses the server's earlier count.
			adapter.prependItems(newItems);
			contentInput.setText("");
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
			}
			// Switches to the list layout even if the thread was empty before, because the list
			// now holds the new row.
			listLayout.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(context, "問答提交成功！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns to the loading state and refetches from page 1. The adapter is cleared first so rows
	 * are not duplicated. totalRecords keeps its old value until the new result replaces it.
	 */
	private void reloadList() {
		listLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		pageIndex = 1;
		adapter.clear();
		new LoadReviewsTask(pageIndex).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;

		// Results that carry no intent are ignored, even with RESULT_OK.
		if (data == null) {
			return;
		}

		// Results from the edit screen replace the answer of the row at the returned position and
		// reset the adapter's items. A missing "position" reads as 0.
		if (requestCode == 10000) {
			if (resultCode == RESULT_OK) {
				bundle = data.getExtras();

				if (null != bundle) {
					int position = bundle.getInt("position");
					String content = bundle.getString("content");
					List<SearchCondition> items = adapter.getItems();
					SearchCondition review = items.get(position);
					review.setAreaMax(content);
					items.set(position, review);
					adapter.setItems(items);
				}
			}
		} else if (requestCode == 10001) {
			if (resultCode == RESULT_OK) {
				reloadList();
			}
		}
	}
}
