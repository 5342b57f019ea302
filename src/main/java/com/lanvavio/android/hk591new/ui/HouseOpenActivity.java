/*
 * Lets a signed-in user choose how to publish a house listing, either by spending a plan they
 * already hold (bulk, general or VIP) or by buying a new package, and then places the order.
 * onCreate reads the House from the intent extras, caches the views and registers click handlers,
 * then loadPlanInfo posts to the preload endpoint. Its reply fills in plan counts, package prices,
 * bulk-plan items, vouchers, invite credit, the first-purchase discount and the account balance.
 * Option rows and bulk-plan items share one on/off tag scheme: a click stores the chosen row ID in
 * selectedPayId and calls updatePayButtonAndTotal, which recomputes the shown total from the price
 * and credit fields loaded earlier. The pay button turns selectedPayId into myplan/postTypeL
 * codes, posts the order, and opens the result screen or the payment screen depending on the
 * reply.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Prices and credits live in fields so that the preload callback and later selection clicks work
 * on the same values, while each option's selected state is kept as an "on"/"off" tag on its view.
 */
public class HouseOpenActivity extends BaseAppCompatActivity {

    /**
     * Created in onCreate and used by bindAgentAds to inflate one item_house_open view per
     * bulk-plan item.
     */
    private LayoutInflater inflater;

    /**
     * Holds the wrapper layout of each inflated bulk-plan item and is rebuilt by bindAgentAds;
     * resetAgentAdSelection walks it to clear every item's highlight.
     */
    private ArrayList<LinearLayout> agentAdLayouts;
    /**
     * Check icons of the eight option rows, index-aligned with payOptionRows:
     * resetPayOptionSelection loops over this list's size and reads payOptionRows at the same
     * index, so both lists must be filled in the same order and to the same length.
     */
    private ArrayList<ImageView> payOptionIcons;
    private ArrayList<RelativeLayout> payOptionRows;
    /**
     * Listing being published, taken from the intent extras. Its region name and code suffix go
     * into both requests, so the extra has to be present before loadPlanInfo runs.
     */
    private House house;
    /**
     * ID of the chosen bulk-plan item, read back from the item title's tag when the item is
     * switched on, or empty when the title has no tag; sent to the order endpoint as showCaseID.
     */
    private String showCaseId;

    /**
     * Account balance from the preload reply. It stays 0 unless the reply holds a positive value,
     * and it is the last amount subtracted when computing what is still to pay.
     */
    private int userMoney = 0;
    private TextView tvUserMoney;

    private LinearLayout llFirstPayMoney;
    private TextView tvFirstPayMoney;

    private LinearLayout llUserGift;
    private TextView tvUseGiftMoney;

    private LinearLayout llInviteRegMoney;
    private TextView tvInviteRegMoney;

    /**
     * True only when the preload reply's is_first_buy is exactly "1"; every first-purchase
     * discount below depends on it.
     */
    private boolean isFirstBuy;

    private TextView tvTotal;

    /**
     * Holds the resource ID of the selected row (one of the rl_pay_* IDs). It starts at 0 and is
     * set to -1 when the user deselects. Both the total calculation and the pay button branch on
     * it, and a value that matches no row falls into their fallback branches.
     */
    private int selectedPayId; // 目前已選中的付款選項
    /**
     * Amount due after vouchers, invite credit and the first-purchase discount, but before the
     * balance is applied. It is shown as the balance spend when the balance covers the whole
     * amount.
     */
    private String payTotal; // 應付總額
    /**
     * Reset to 0 on every call to updatePayButtonAndTotal and set only in its new general/VIP
     * branch, and sent to the server as "userGiftMoney".
     */
    private int userGiftMoney; // 抵扣禮券金額
    /**
     * Set from invite_reg_money only when that value is positive, otherwise it stays 0. It is
     * subtracted from the total of every new package.
     */
    private int inviteRegMoney = 0; // 邀請註冊
    /**
     * Per-voucher value and voucher count, kept as strings. They are copied from the preload reply
     * only when the count is positive, and updatePayButtonAndTotal parses both with parseInt, so
     * they must stay numeric.
     */
    private String giftMoneyValue = "0"; // 每張禮券可抵扣價金
    private String giftCount = "0"; // 擁有禮券數
    /**
     * Percentage used for the first-purchase discount, computed as price * firstPayOff / 100. With
     * the default of 100 the whole discounted price is taken off, e.g. 300 * 100 / 100 = 300.
     */
    private int firstPayOff = 100; // 首購折扣

    // ==== 金額 START ====
    private int priceGeneral = 600;
    /**
     * These defaults are used when the preload reply omits the matching price_per_* field. Each
     * *Off value is the price charged before credits, and the plain value is shown struck through
     * beside it, e.g. 600 beside 300 for a general post.
     */
    private int priceVippost = 1500;
    private int priceGeneralOff = 300;
    private int priceVippostOff = 900;

    /**
     * Base, advanced and super package prices. With the defaults, the discount label for base is
     * (1800 - 550) / 1800 ≈ 0.694, shown as 69%.
     */
    private int priceBase = 1800;
    private int priceAdvanced = 3600;
    private int priceSuper = 7200;
    private int priceBaseOff = 550;
    private int priceAdvancedOff = 1000;
    private int priceSuperOff = 1700;
    // ==== 金額 END ====

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the lists are created before bindViews fills them, and bindViews
        // runs before loadPlanInfo because the preload callback writes into views cached there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_open);

        inflater = LayoutInflater.from(this);
        agentAdLayouts = new ArrayList<LinearLayout>();
        payOptionIcons = new ArrayList<ImageView>();
        payOptionRows = new ArrayList<RelativeLayout>();

        // The house extra is required: without it house stays null, and loadPlanInfo reads
        // house.getRegionName() right away.
        Bundle bn = this.getIntent().getExtras();
        if (bn != null) {
            house = (House) bn.getSerializable("house");
        }

        this.bindViews();
        this.setupToolbar();
        this.loadPlanInfo();
    }

    /**
     * Caches the views, registers the pay-option and pay-button click handlers, and shows the
     * loading layout until the preload reply swaps it for the content.
     */
    private void bindViews() {
        // 隱藏廣告 達人模式
        findViewById(R.id.ll_ad_wrapper).setVisibility(View.GONE);

        // The balance, first-purchase, voucher and invite views cached here are updated both by
        // the preload callback and by every selection change.
        tvUserMoney = (TextView) findViewById(R.id.tv_user_money);
        llFirstPayMoney = (LinearLayout) findViewById(R.id.ll_first_pay_money);
        tvFirstPayMoney = (TextView) findViewById(R.id.tv_first_pay_money);

        llUserGift = (LinearLayout) findViewById(R.id.ll_user_gift);
        tvUseGiftMoney = (TextView) findViewById(R.id.tv_use_gift_money);

        llInviteRegMoney = (LinearLayout) findViewById(R.id.ll_invite_reg_money);
        tvInviteRegMoney = (TextView) findViewById(R.id.tv_invite_reg_money);

        // Both lists are cleared first so they keep eight entries each, in the same order:
        // existing agent, existing general, existing VIP, then new base, advanced, super, general
        // and VIP.
        payOptionIcons.clear();
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_exist_agent));
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_exist_general));
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_exist_vippost));
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_new_base));
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_new_advanced));
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_new_super));
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_new_general));
        payOptionIcons.add((ImageView) findViewById(R.id.iv_pay_new_vippost));

        payOptionRows.clear();
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_exist_agent));
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_exist_general));
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_exist_vippost));
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_new_base));
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_new_advanced));
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_new_super));
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_new_general));
        payOptionRows.add((RelativeLayout) findViewById(R.id.rl_pay_new_vippost));

        //付款選項add listener
        bindPayOption(R.id.rl_pay_exist_general, R.id.iv_pay_exist_general);
        // The bulk-plan header row rl_pay_exist_agent gets no listener of its own; it becomes
        // selected only through a bulk-plan item click in bindAgentAds.
        bindPayOption(R.id.rl_pay_exist_vippost, R.id.iv_pay_exist_vippost);
        this.bindPayOption(R.id.rl_pay_new_base, R.id.iv_pay_new_base);
        this.bindPayOption(R.id.rl_pay_new_advanced, R.id.iv_pay_new_advanced);
        this.bindPayOption(R.id.rl_pay_new_super, R.id.iv_pay_new_super);
        this.bindPayOption(R.id.rl_pay_new_general, R.id.iv_pay_new_general);
        this.bindPayOption(R.id.rl_pay_new_vippost, R.id.iv_pay_new_vippost);

        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.rl_body_content);
        // Content stays hidden behind the loading layout until loadPlanInfo's callback swaps the
        // two.
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        //應付金額
        tvTotal = (TextView) findViewById(R.id.tv_cal_total);
        // The total reads 0 until an option is picked and updatePayButtonAndTotal rewrites it.
        String payTotalText = String.format(this.context.getResources().getString(R.string.house_open_text_pay_money), "0");
        tvTotal.setText(Html.fromHtml(payTotalText));

        Button payBtn = (Button) findViewById(R.id.btn_house_pay);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent while offline; the toast is the only feedback.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Maps the selection to order codes. Existing plans set myplan (agent 3, general
                // 1, VIP 2) and leave postTypeL empty. New packages set postTypeL (general 1, VIP
                // 2, base 3, advanced 4, super 5) and leave myplan empty. Any other selectedPayId,
                // such as the initial 0 or the -1 left after deselecting, stops with the
                // empty-selection toast.
                String postTypeL = "";
                String myPlan = "";
                if (selectedPayId == R.id.rl_pay_exist_agent) {
                    myPlan = "3";
                } else if (selectedPayId == R.id.rl_pay_exist_general) {
                    myPlan = "1";
                } else if (selectedPayId == R.id.rl_pay_exist_vippost) {
                    myPlan = "2";
                } else if (selectedPayId == R.id.rl_pay_new_general || selectedPayId == R.id.rl_pay_new_vippost) {
                    postTypeL = selectedPayId == R.id.rl_pay_new_vippost ? "2" : "1";
                } else if (selectedPayId != R.id.rl_pay_new_advanced && selectedPayId != R.id.rl_pay_new_super && selectedPayId != R.id.rl_pay_new_base) {
                    Toast.makeText(context, R.string.house_open_tip_post_type_empty, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Only base, advanced and super reach this branch, so the nested choice falls
                    // back to base's code 3.
                    postTypeL = selectedPayId == R.id.rl_pay_new_advanced ? "4" : selectedPayId == R.id.rl_pay_new_super ? "5" : "3";
                }
                HashMap<String, String> params = new HashMap<>();
                // userGiftMoney holds whatever updatePayButtonAndTotal last computed for the
                // current selection; it is 0 for every option except new general and new VIP.
                params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                params.put("device", "android");
                params.put("version", AppInfo.getInstance().getVersionName());
                params.put("type", house.getRegionName());
                params.put("houseid", house.getHouseCodeSuffix());
                params.put("myplan", myPlan);
                params.put("postTypeL", postTypeL);
                params.put("showCaseID", showCaseId);
                params.put("userGiftMoney", userGiftMoney + "");

                //加載框
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.sys_is_loading), true);
                progressDialog.setCancelable(true);

                HttpRequestManager.getInstance().post(ApiUrls.planOrderUrl, params, new ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        // The dialog is dismissed before anything is parsed, so every reply path
                        // clears it, including an empty reply.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // An empty reply ends here with no message to the user.
                        if (!TextUtils.isEmpty(result)) {
                            HashMap<String, Object> resultMap = JsonParser.parse(result);
                            if (resultMap != null && !resultMap.equals("null") && !resultMap.equals("")) {
                                if (resultMap.containsKey("status")) {
                                    String status = (String) resultMap.get("status");
                                    HashMap<String, Object> data;
                                    // A missing data object becomes an empty map, so each lookup
                                    // below falls back to its default.
                                    if (resultMap.containsKey("data")) {
                                        data = (HashMap<String, Object>) resultMap.get("data");
                                    } else {
                                        data = new HashMap<>();
                                    }
                                    // Status "1" means success and "0" is a reported failure; any
                                    // other status value leads to no action at all.
                                    if (status.equals("1")) {
                                        String openPlan = "";
                                        if (data.containsKey("open")) {
                                            openPlan = (String) data.get("open");
                                        }
                                        String oid = "";
                                        if (data.containsKey("oid")) {
                                            oid = (String) data.get("oid");
                                        }
                                        String postType = "";
                                        if (data.containsKey("post_type")) {
                                            postType = (String) data.get("post_type");
                                        }
                                        String type = "";
                                        if (data.containsKey("type")) {
                                            type = (String) data.get("type");
                                        }
                                        String postId = "";
                                        if (data.containsKey("post_id")) {
                                            postId = (String) data.get("post_id");
                                        }
                                        String usePointPay = "0";
                                        if (data.containsKey("usePointPay")) {
                                            usePointPay = (String) data.get("usePointPay");
                                        }
                                        String orderMoney = "";
                                        if (data.containsKey("money")) {
                                            orderMoney = (String) data.get("money");
                                        }
                                        String payMoney = "";
                                        if (data.containsKey("pay_money")) {
                                            payMoney = (String) data.get("pay_money");
                                        }
                                        String userMoney = "";
                                        if (data.containsKey("user_money")) {
                                            userMoney = (String) data.get("user_money");
                                        }
                                        // Either flag means the order is already settled (the plan
                                        // was opened, or points paid for it), so the flow goes
                                        // straight to the post result screen with the same house
                                        // and this activity finishes.
                                        boolean isOpenPlan = openPlan != null && openPlan.equals("1");
                                        boolean isUsePointPay = usePointPay != null && usePointPay.equals("1");
                                        if (isOpenPlan || isUsePointPay) {
                                            Intent intent = new Intent(HouseOpenActivity.this, HousePostResultActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("house", house);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // Otherwise a payment is still needed, which requires
                                            // both an order ID and an order amount. The remaining
                                            // fields are passed on to the payment screen even if
                                            // they are empty.
                                            if (!oid.equals("") && !orderMoney.equals("")) {
                                                Intent intent = new Intent();
                                                intent.setClass(HouseOpenActivity.this, UserPayActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("oid", oid);
                                                bundle.putString("order_money", orderMoney);
                                                bundle.putString("pay_money", payMoney);
                                                bundle.putString("user_money", userMoney);
                                                bundle.putString("post_type", postType);
                                                bundle.putString("type", type);
                                                bundle.putString("post_id", postId);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                Toast.makeText(context, "購買失敗", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else if (status.equals("0")) {
                                        // The server's msg replaces the default failure text when
                                        // data carries one.
                                        String msg = "生成訂單失敗";
                                        if (data.containsKey("msg")) {
                                            msg = (String) data.get("msg");
                                        }
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "生成訂單失敗", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "生成訂單失敗", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 設定達人模式選擇按鈕顯示
     */
    private void resetAgentAdSelection() {
        // The background is reset for every item, and the padding is reapplied afterwards because
        // setting a drawable background can change a view's padding. The top padding is reused on
        // all four sides.
        for (int i = 0; i < agentAdLayouts.size(); i++) {
            agentAdLayouts.get(i).setTag("off");

            int padding = agentAdLayouts.get(i).getPaddingTop();
            agentAdLayouts.get(i).setBackgroundResource(R.drawable.bg_rectangle_n);
            agentAdLayouts.get(i).setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * 付款選項被選中時 對已選當前外其他選項進行切回未選中狀態
     */
    private void resetPayOptionSelection() {
        // Every row's tag is cleared and its check icon hidden, so after any click at most the
        // clicked row can be on.
        for (int i = 0; i < payOptionIcons.size(); i++) {
            payOptionRows.get(i).setTag("off");
            payOptionIcons.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * 顯示達人模式方案列表
     *
     * @param agentAds ArrayList<HashMap<String, String>>
     */
    private void bindAgentAds(ArrayList<HashMap<String, String>> agentAds) {

        // 已有大量刊登方案標題
        final RelativeLayout agentLayout = (RelativeLayout) this.findViewById(R.id.rl_pay_exist_agent);
        // The bulk-plan header starts off with its check icon hidden. Item clicks drive that icon,
        // because the header has no listener of its own.
        final ImageView agentIconChecked = (ImageView) this.findViewById(R.id.iv_pay_exist_agent);
        // init
        agentLayout.setTag("off");
        agentIconChecked.setVisibility(View.GONE);

        final LinearLayout llAgentAdsList = (LinearLayout) this.findViewById(R.id.ll_agent_ads_list);
        agentAdLayouts.clear();
        // Old items are removed both from the screen and from agentAdLayouts, so a repeated call
        // does not leave duplicate entries behind.
        llAgentAdsList.removeAllViews();
        if (agentAds.size() > 0) {
            for (int i = 0; i < agentAds.size(); i++) {
                FrameLayout ll;
                // Inflated with the list as parent so it gets that parent's layout params, but not
                // attached yet; addView below attaches it.
                ll = (FrameLayout) this.inflater.inflate(R.layout.item_house_open, llAgentAdsList, false);
                ImageView isVip = (ImageView) ll.findViewById(R.id.iv_is_vip);
                final LinearLayout wrapper = (LinearLayout) ll.findViewById(R.id.ll_wrapper);
                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a tag of exactly "off" turns the item on; any other tag, including
                        // none, turns it off. The decision is taken here because the resets below
                        // overwrite this item's tag.
                        String tagVal = null;
                        if (wrapper.getTag() != null && ((String) wrapper.getTag()).equals("off")) {
                            tagVal = "on";
                        } else {
                            tagVal = "off";
                        }
                        // Both resets run before the new state is applied, so afterwards only the
                        // clicked item and the bulk-plan header can be highlighted.
                        HouseOpenActivity.this.resetAgentAdSelection();
                        HouseOpenActivity.this.resetPayOptionSelection();

                        ImageView agentIcon = (ImageView) HouseOpenActivity.this.findViewById(R.id.iv_pay_exist_agent);
                        int padding = wrapper.getPaddingTop();

                        if (tagVal.equals("on")) {
                            HouseOpenActivity.this.selectedPayId = R.id.rl_pay_exist_agent;
                            if (wrapper.findViewById(R.id.tv_title) != null && ((TextView) wrapper.findViewById(R.id.tv_title)).getTag() != null) {
                                // The item's id travels as the title view's tag, set when the item
                                // is bound further down.
                                HouseOpenActivity.this.showCaseId = (String) ((TextView) wrapper.findViewById(R.id.tv_title)).getTag();
                            } else {
                                HouseOpenActivity.this.showCaseId = "";
                            }
                            agentIcon.setVisibility(View.VISIBLE);

                            wrapper.setBackgroundResource(R.drawable.bg_rectangle_p);
                            wrapper.setPadding(padding, padding, padding, padding);
                        } else {
                            // Deselecting sets the selection to -1, so the pay button will refuse
                            // to order until another option is chosen.
                            HouseOpenActivity.this.selectedPayId = -1;
                            agentIcon.setVisibility(View.GONE);

                            wrapper.setBackgroundResource(R.drawable.bg_rectangle_n);
                            wrapper.setPadding(padding, padding, padding, padding);
                        }
                        wrapper.setTag(tagVal);

                        // 更新付款按鈕和總計文字訊息
                        HouseOpenActivity.this.updatePayButtonAndTotal(R.id.rl_pay_exist_agent, tagVal);
                    }
                });

                TextView title = (TextView) wrapper.findViewById(R.id.tv_title);
                TextView desc = (TextView) wrapper.findViewById(R.id.tv_desc);

                // Missing keys fall back to empty text and non-VIP. loadPlanInfo puts all four
                // keys into each map, though a value may be an empty string.
                String strTitle = agentAds.get(i).containsKey("title") ? agentAds.get(i).get("title") : "";
                String strDesc = agentAds.get(i).containsKey("desc") ? agentAds.get(i).get("desc") : "";
                String strId = agentAds.get(i).containsKey("id") ? agentAds.get(i).get("id") : "";
                String strIsVIP = agentAds.get(i).containsKey("isvip") ? agentAds.get(i).get("isvip") : "0";

                // Only an isvip of exactly "1" shows the VIP badge.
                if (strIsVIP != null && strIsVIP.equals("1")) {
                    isVip.setVisibility(View.VISIBLE);
                } else {
                    isVip.setVisibility(View.GONE);
                }
                title.setText(Html.fromHtml(strTitle));
                title.setTag(strId);
                desc.setText(strDesc);
                llAgentAdsList.addView(ll);
                agentAdLayouts.add(wrapper);
            }
        }
    }

    /**
     * 付款選項 切換按鈕效果 Add Listener
     *
     * @param layoutId int
     * @param imageId  int
     */
    private void bindPayOption(final int layoutId, final int imageId) {
        // Each row starts off with its check icon hidden, and its click handler toggles between
        // the two states.
        final RelativeLayout layout = (RelativeLayout) this.findViewById(layoutId);
        final ImageView image = (ImageView) this.findViewById(imageId);
        // init
        layout.setTag("off");
        image.setVisibility(View.GONE);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tagVal = null;
                // The toggle is decided before the resets below overwrite this row's tag with
                // "off".
                if (layout.getTag() != null && ((String) layout.getTag()).equals("off")) {
                    tagVal = "on";
                } else {
                    tagVal = "off";
                }

                HouseOpenActivity.this.resetAgentAdSelection();
                HouseOpenActivity.this.resetPayOptionSelection();

                if (tagVal.equals("on")) {
                    // The stored value is the row's own layout ID, which is what
                    // updatePayButtonAndTotal and the pay button compare against.
                    HouseOpenActivity.this.selectedPayId = layoutId;
                    image.setVisibility(View.VISIBLE);
                } else {
                    HouseOpenActivity.this.selectedPayId = -1;
                    image.setVisibility(View.GONE);
                }
                layout.setTag(tagVal);

                // 更新付款按鈕和總計文字訊息
                HouseOpenActivity.this.updatePayButtonAndTotal(layoutId, tagVal);
            }
        });
    }

    /**
     * 依方案數量顯示或隱藏該列及其後的分隔元件
     */
    private void toggleRowByCount(String count, int linearLayoutId) {

        // The bulk-plan row is a LinearLayout and the other rows are RelativeLayouts, so the cast
        // follows the ID.
        ViewGroup linearLayout;
        if (linearLayoutId == R.id.ll_pay_exist_agent_ads) {
            linearLayout = (LinearLayout) this.findViewById(linearLayoutId);
        } else {
            linearLayout = (RelativeLayout) this.findViewById(linearLayoutId);
        }
        ViewGroup vg = (ViewGroup) linearLayout.getParent();
        int myViewIndex = vg.indexOfChild(linearLayout);
        // The next sibling in the parent follows the row's visibility. getChildAt returns null
        // past the end, so the row must not be its parent's last child.
        View nextView = vg.getChildAt(myViewIndex + 1);

        // An empty or non-positive count hides both views: e.g. "0" hides them and "2" shows them.
        // A non-numeric count makes parseInt throw.
        if (count.equals("") || !(Integer.parseInt(count) > 0)) {
            linearLayout.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定價錢文字及折扣文字
     *
     * @param defMoney  int
     * @param textId    int
     * @param offMoney  int
     * @param offTextId int
     */
    private void bindPriceText(int defMoney, int textId, int offMoney, int offTextId) {
        // The discount label shows the share taken off the list price as a whole percent. For
        // example, 600 and 300 give 300 / 600 = 0.5, shown as 50%.
        int tmpAmount;
        int tmpOffAmount;
        tmpAmount = defMoney;
        tmpOffAmount = offMoney;

        DecimalFormat decFmt = new DecimalFormat("0%");
        final TextView tv = (TextView) this.findViewById(textId);
        final TextView tvOff = (TextView) this.findViewById(offTextId);

        String layoutText = String.format(this.context.getResources().getString(R.string.user_plan_text_pay_new_price), defMoney + "");
        tv.setText(Html.fromHtml(layoutText));

        layoutText = this.context.getResources().getString(R.string.user_plan_text_pay_new_price_off);
        layoutText = String.format(layoutText, decFmt.format((tmpAmount - tmpOffAmount) * 1.0 / tmpAmount), tmpOffAmount + "");
        tvOff.setText(Html.fromHtml(layoutText));

        // Equal prices mean there is no discount, so the strike-through is removed and the
        // discount label hidden. Otherwise the paint flags are set to strike-through alone,
        // replacing any other flags on that paint.
        if (tmpAmount == tmpOffAmount) {
            tv.getPaint().setFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            tvOff.setVisibility(View.GONE);
        } else {
            tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches everything the screen needs for the listing's region in one preload request and
     * applies it to fields and views. Every later updatePayButtonAndTotal call reads the price and
     * credit fields set here.
     */
    private void loadPlanInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
        params.put("device", "android");
        params.put("version", AppInfo.getInstance().getVersionName());
        params.put("type", house.getRegionName());
        HttpRequestManager.getInstance().post(ApiUrls.preloadUrl, params, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    HashMap<String, Object> resultMap = JsonParser.parse(result);
                    if (resultMap != null && !resultMap.equals("null") && !resultMap.equals("")) {
                        if (resultMap.containsKey("status")) {
                            String status = "0";
                            if (resultMap.containsKey("status")) {
                                status = (String) resultMap.get("status");
                            }
                            HashMap<String, Object> data;
                            if (resultMap.containsKey("data")) {
                                data = (HashMap<String, Object>) resultMap.get("data");
                            } else {
                                data = new HashMap<>();
                            }
                            // Only status "1" is applied; any other status leaves the defaults in
                            // place, but the code after this block still reveals the content.
                            if (status.equals("1")) {
                                // user_plan_stand holds the number of bulk plans the user already
                                // has. It feeds the bulk-plan label, the row toggle and the
                                // section title below.
                                String strUserPlanAgent = "0";
                                if (data.containsKey("user_plan_stand")) {
                                    strUserPlanAgent = (String) data.get("user_plan_stand");
                                }
                                String strUserPlanGeneral = "0";
                                if (data.containsKey("user_plan_general")) {
                                    strUserPlanGeneral = (String) data.get("user_plan_general");
                                }
                                String strUserPlanVippost = "0";
                                if (data.containsKey("user_plan_vippost")) {
                                    strUserPlanVippost = (String) data.get("user_plan_vippost");
                                }

                                TextView ivAgent = (TextView) HouseOpenActivity.this.findViewById(R.id.iv_pay_exist_agent_num);
                                TextView ivGeneral = (TextView) HouseOpenActivity.this.findViewById(R.id.iv_pay_exist_general_num);
                                TextView ivVippost = (TextView) HouseOpenActivity.this.findViewById(R.id.iv_pay_exist_vippost_num);

                                // The labels show each held count as received, e.g. "VIP刊登方案（2個）".
                                ivAgent.setText("大量刊登方案（" + strUserPlanAgent + "個）");
                                ivGeneral.setText("普通刊登方案（" + strUserPlanGeneral + "個）");
                                ivVippost.setText("VIP刊登方案（" + strUserPlanVippost + "個）");

                                String strPricePerBase = "";
                                if (data.containsKey("price_per_base")) {
                                    strPricePerBase = (String) data.get("price_per_base");
                                }
                                String strPricePerBaseOff = "";
                                if (data.containsKey("price_per_base_off")) {
                                    strPricePerBaseOff = (String) data.get("price_per_base_off");
                                }
                                String strPricePerAdvanced = "";
                                if (data.containsKey("price_per_advanced")) {
                                    strPricePerAdvanced = (String) data.get("price_per_advanced");
                                }
                                String strPricePerAdvancedOff = "";
                                if (data.containsKey("price_per_advanced_off")) {
                                    strPricePerAdvancedOff = (String) data.get("price_per_advanced_off");
                                }
                                String strPricePerSuper = "";
                                if (data.containsKey("price_per_super")) {
                                    strPricePerSuper = (String) data.get("price_per_super");
                                }
                                String strPricePerSuperOff = "";
                                if (data.containsKey("price_per_super_off")) {
                                    strPricePerSuperOff = (String) data.get("price_per_super_off");
                                }
                                String strPricePerGeneral = "";
                                if (data.containsKey("price_per_general")) {
                                    strPricePerGeneral = (String) data.get("price_per_general");
                                }
                                String strPricePerGeneralOff = "";
                                if (data.containsKey("price_per_general_off")) {
                                    strPricePerGeneralOff = (String) data.get("price_per_general_off");
                                }
                                String strPricePerVippost = "";
                                if (data.containsKey("price_per_vippost")) {
                                    strPricePerVippost = (String) data.get("price_per_vippost");
                                }
                                String strPricePerVippostOff = "";
                                if (data.containsKey("price_per_vippost_off")) {
                                    strPricePerVippostOff = (String) data.get("price_per_vippost_off");
                                }

                                // Each price replaces its default only when the reply has a
                                // non-empty value: e.g. a missing price_per_general keeps 600.
                                // Values must be plain integers, because parseInt throws
                                // otherwise.
                                priceGeneral = (!strPricePerGeneral.equals("") ? Integer.parseInt(strPricePerGeneral) : priceGeneral);
                                priceGeneralOff = (!strPricePerGeneralOff.equals("") ? Integer.parseInt(strPricePerGeneralOff) : priceGeneralOff);
                                priceVippost = (!strPricePerVippost.equals("") ? Integer.parseInt(strPricePerVippost) : priceVippost);
                                priceVippostOff = (!strPricePerVippostOff.equals("") ? Integer.parseInt(strPricePerVippostOff) : priceVippostOff);

                                priceBase = (!strPricePerBase.equals("") ? Integer.parseInt(strPricePerBase) : priceBase);
                                priceBaseOff = (!strPricePerBaseOff.equals("") ? Integer.parseInt(strPricePerBaseOff) : priceBaseOff);
                                priceAdvanced = (!strPricePerAdvanced.equals("") ? Integer.parseInt(strPricePerAdvanced) : priceAdvanced);
                                priceAdvancedOff = (!strPricePerAdvancedOff.equals("") ? Integer.parseInt(strPricePerAdvancedOff) : priceAdvancedOff);
                                priceSuper = (!strPricePerSuper.equals("") ? Integer.parseInt(strPricePerSuper) : priceSuper);
                                priceSuperOff = (!strPricePerSuperOff.equals("") ? Integer.parseInt(strPricePerSuperOff) : priceSuperOff);

                                // The labels are refreshed only after all prices are settled, so
                                // they match what updatePayButtonAndTotal will charge.
                                bindPriceText(priceBase, R.id.tv_pay_new_base, priceBaseOff, R.id.tv_pay_new_base_off);
                                bindPriceText(priceAdvanced, R.id.tv_pay_new_advanced, priceAdvancedOff, R.id.tv_pay_new_advanced_off);
                                bindPriceText(priceSuper, R.id.tv_pay_new_super, priceSuperOff, R.id.tv_pay_new_super_off);
                                bindPriceText(priceGeneral, R.id.tv_pay_new_general, priceGeneralOff, R.id.tv_pay_new_general_off);
                                bindPriceText(priceVippost, R.id.tv_pay_new_vippost, priceVippostOff, R.id.tv_pay_new_vippost_off);

                                List<HashMap<String, Object>> items;
                                if (data.containsKey("items")) {
                                    items = (List<HashMap<String, Object>>) data.get("items");
                                } else {
                                    items = new ArrayList<>();
                                }
                                ArrayList<HashMap<String, String>> agentAds = new ArrayList<>();
                                // Each item is copied into a string map for bindAgentAds. With no
                                // items, bindAgentAds is not called and the list keeps its current
                                // children.
                                if (items != null && items.size() > 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        HashMap<String, Object> agentAdsMap = items.get(i);
                                        String id = "";
                                        if (agentAdsMap.containsKey("id")) {
                                            id = (String) agentAdsMap.get("id");
                                        }
                                        String title = "";
                                        if (agentAdsMap.containsKey("title")) {
                                            title = (String) agentAdsMap.get("title");
                                        }
                                        String desc = "";
                                        if (agentAdsMap.containsKey("desc")) {
                                            desc = (String) agentAdsMap.get("desc");
                                        }
                                        String isvip = "";
                                        if (agentAdsMap.containsKey("isvip")) {
                                            isvip = (String) agentAdsMap.get("isvip");
                                        }
                                        HashMap<String, String> agentAd = new HashMap<>();
                                        agentAd.put("id", id);
                                        agentAd.put("title", title);
                                        agentAd.put("desc", desc);
                                        agentAd.put("isvip", isvip);
                                        agentAds.add(agentAd);
                                    }
                                    bindAgentAds(agentAds);
                                }
                                // Each existing-plan row, together with the sibling after it, is
                                // shown only when its count is positive.
                                HouseOpenActivity.this.toggleRowByCount(strUserPlanAgent, R.id.ll_pay_exist_agent_ads);
                                HouseOpenActivity.this.toggleRowByCount(strUserPlanGeneral, R.id.rl_pay_exist_general);
                                HouseOpenActivity.this.toggleRowByCount(strUserPlanVippost, R.id.rl_pay_exist_vippost);

                                // The section title shows if any count is positive and hides if
                                // all are empty or zero. A negative count passes neither test, so
                                // in that case the title keeps its current visibility.
                                boolean useAgent = (!strUserPlanAgent.equals("") && Integer.parseInt(strUserPlanAgent) > 0);
                                boolean useGeneral = (!strUserPlanGeneral.equals("") && Integer.parseInt(strUserPlanGeneral) > 0);
                                boolean useVippost = (!strUserPlanVippost.equals("") && Integer.parseInt(strUserPlanVippost) > 0);

                                TextView txtPayExt = (TextView) HouseOpenActivity.this.findViewById(R.id.tv_pay_exist_title);

                                if (useAgent || useGeneral || useVippost) {
                                    txtPayExt.setVisibility(View.VISIBLE);
                                }

                                boolean noAgent = (strUserPlanAgent.equals("") || Integer.parseInt(strUserPlanAgent) == 0);
                                boolean noGeneral = (strUserPlanGeneral.equals("") || Integer.parseInt(strUserPlanGeneral) == 0);
                                boolean noVippost = (strUserPlanVippost.equals("") || Integer.parseInt(strUserPlanVippost) == 0);

                                if (noAgent && noGeneral && noVippost) {
                                    txtPayExt.setVisibility(View.GONE);
                                }

                                String userGiftMoneyValue = "0";
                                if (data.containsKey("user_gift_money_value")) {
                                    userGiftMoneyValue = (String) data.get("user_gift_money_value");
                                }
                                String userGiftMoneyNums = "0";
                                if (data.containsKey("user_gift_money_nums")) {
                                    userGiftMoneyNums = (String) data.get("user_gift_money_nums");
                                }
                                // Shows the total value of all vouchers: e.g. 2 vouchers of 100
                                // show -200. The next option click hides this row again, and it
                                // comes back only if the chosen package actually uses vouchers.
                                if (!userGiftMoneyNums.equals("") && Integer.parseInt(userGiftMoneyNums) > 0) {
                                    giftMoneyValue = userGiftMoneyValue;
                                    giftCount = userGiftMoneyNums;
                                    int useGiftMoney = Integer.parseInt(giftMoneyValue) * Integer.parseInt(giftCount);
                                    llUserGift.setVisibility(View.VISIBLE);
                                    tvUseGiftMoney.setText("-" + useGiftMoney + "元");
                                } else {
                                    llUserGift.setVisibility(View.GONE);
                                    tvUseGiftMoney.setText("0元");
                                }

                                String inviteRegMoney = "0";
                                if (data.containsKey("invite_reg_money")) {
                                    inviteRegMoney = (String) data.get("invite_reg_money");
                                }
                                // Only a positive credit is stored in the field; otherwise the
                                // field keeps its initial 0 and the row is hidden.
                                if (!inviteRegMoney.equals("") && Integer.parseInt(inviteRegMoney) > 0) {
                                    HouseOpenActivity.this.inviteRegMoney = Integer.parseInt(inviteRegMoney);
                                    llInviteRegMoney.setVisibility(View.VISIBLE);
                                    tvInviteRegMoney.setText("-" + inviteRegMoney + "元");
                                } else {
                                    llInviteRegMoney.setVisibility(View.GONE);
                                    tvInviteRegMoney.setText("0元");
                                }

                                String isFirstBuyStr = "0";
                                if (data.containsKey("is_first_buy")) {
                                    isFirstBuyStr = (String) data.get("is_first_buy");
                                }
                                String firstPayOffStr = "100";
                                if (data.containsKey("first_pay_off")) {
                                    firstPayOffStr = (String) data.get("first_pay_off");
                                }
                                // firstPayOff is replaced only for first-time buyers. Others keep
                                // 100, but every discount also requires isFirstBuy, so that value
                                // is never applied.
                                HouseOpenActivity.this.isFirstBuy = !isFirstBuyStr.equals("") && isFirstBuyStr.equals("1");

                                if (HouseOpenActivity.this.isFirstBuy) {
                                    HouseOpenActivity.this.firstPayOff = Integer.parseInt(firstPayOffStr);
                                    llFirstPayMoney.setVisibility(View.VISIBLE);
                                    tvFirstPayMoney.setText("-" + inviteRegMoney + "元");
                                } else {
                                    llFirstPayMoney.setVisibility(View.GONE);
                                    tvFirstPayMoney.setText("0元");
                                }

                                String strUserMoney = "0";
                                if (data.containsKey("user_money")) {
                                    strUserMoney = (String) data.get("user_money");
                                }
                                // Only a positive balance is stored; zero or a negative value
                                // leaves userMoney at 0, which is then shown.
                                if (!strUserMoney.equals("") && Integer.parseInt(strUserMoney) > 0) {
                                    userMoney = Integer.parseInt(strUserMoney);
                                }
                                tvUserMoney.setText(userMoney + "");

                                String strTips = "";
                                if (data.containsKey("tips")) {
                                    strTips = (String) data.get("tips");
                                }
                                // The tips text is shown in the wrapper that bindViews hid, and
                                // the wrapper stays hidden when the tips are empty.
                                TextView tvAd = (TextView) findViewById(R.id.tv_ad);
                                if (!strTips.equals("")) {
                                    tvAd.setText(strTips);
                                    findViewById(R.id.ll_ad_wrapper).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.ll_ad_wrapper).setVisibility(View.GONE);
                                }
                            } else if (status.equals("0")) {
                                // failure
                            }
                        }
                    }
                    // Runs for any non-empty reply, including a failed or unparsable one. An empty
                    // reply leaves the loading layout on screen.
                    LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
                    LinearLayout contentLayout = (LinearLayout) findViewById(R.id.rl_body_content);
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 設定 Header
     */
    private void setupToolbar() {
        // 替換成Toolbar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.id_toolbar);
        // Replaces the action bar with the layout's toolbar, using a left-arrow navigation icon.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);

        // The built-in title is turned off; the custom TextView below is centered in the toolbar
        // and shows the screen title instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        toolbarTitle.setText(R.string.house_open_header_title);

        // 自定義返回事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow just finishes this activity.
                finish();
            }
        });
    }

    /**
     * Recomputes the amount due and the button label for the current selectedPayId. It first hides
     * the voucher and invite rows and zeroes userGiftMoney, so only the branch for the current
     * selection can bring them back.
     */
    private void updatePayButtonAndTotal(int layoutId, String tagVal) {
        Button payBtn = (Button) this.findViewById(R.id.btn_house_pay);

        llUserGift.setVisibility(View.GONE);
        tvUseGiftMoney.setText("-0元");
        userGiftMoney = 0;

        llInviteRegMoney.setVisibility(View.GONE);
        tvInviteRegMoney.setText("-0元");

        // 應付總額
        if (selectedPayId == R.id.rl_pay_exist_agent) {
            // Existing plans cost nothing more, so only a notice and the confirm label are shown,
            // with no amount.
            tvTotal.setText(Html.fromHtml("<font color=\"#fe6200\">本次將用大量刊登方案</font>"));
            payBtn.setText("確認刊登");
        } else if (selectedPayId == R.id.rl_pay_exist_general) {
            tvTotal.setText(Html.fromHtml("<font color=\"#fe6200\">本次將使用1個普通刊登方案</font>"));
            payBtn.setText("確認刊登");
        } else if (selectedPayId == R.id.rl_pay_exist_vippost) {
            tvTotal.setText(Html.fromHtml("<font color=\"#fe6200\">本次將使用1個VIP刊登方案</font>"));
            payBtn.setText("確認刊登");
        } else if (selectedPayId == R.id.rl_pay_new_general || selectedPayId == R.id.rl_pay_new_vippost) {
            // Starts from the discounted price, then takes off vouchers, invite credit and the
            // first-purchase discount in that order, and applies the balance last.
            int useGiftTotal = selectedPayId == R.id.rl_pay_new_vippost ? priceVippostOff : priceGeneralOff;


            /********** 顯示可抵扣禮券 START  **********/
            int giftMoney = 0;
            // Vouchers are applied only in whole-set steps: all of them if their total is below
            // the price, else all but one if that is below. E.g. price 300, voucher 100: with 2
            // vouchers 200 is used (100 left), with 3 vouchers 200 is used, and with 4 vouchers
            // none are used, because even 300 is not below the price.
            if (giftCount != null && !giftCount.equals("") && Integer.parseInt(giftCount) > 0) {
                int useGiftAll = Integer.parseInt(giftMoneyValue) * Integer.parseInt(giftCount);
                int useGiftLess = Integer.parseInt(giftMoneyValue) * (Integer.parseInt(giftCount) - 1);
                if (useGiftTotal > useGiftAll) {
                    giftMoney = useGiftAll;
                    useGiftTotal -= giftMoney;
                    userGiftMoney = useGiftAll;
                    llUserGift.setVisibility(View.VISIBLE);
                    tvUseGiftMoney.setText("-" + userGiftMoney + "元");
                } else if (useGiftTotal > useGiftLess) {
                    giftMoney = useGiftLess;
                    useGiftTotal -= giftMoney;
                    userGiftMoney = useGiftLess;
                    llUserGift.setVisibility(View.VISIBLE);
                    tvUseGiftMoney.setText("-" + userGiftMoney + "元");
                }
            }
            /********** 顯示可抵扣禮券 END  **********/

            /********** 顯示抵扣邀請註冊 START **********/
            boolean isInviteReduced = false;
            if (useGiftTotal > 0 && inviteRegMoney > 0) {
                isInviteReduced = true;

                // The invite credit is capped at the remaining amount: 250 minus 50 gives 200,
                // while a credit of 400 gives 0.
                useGiftTotal = inviteRegMoney >= useGiftTotal ? 0 : (useGiftTotal - inviteRegMoney);
                llInviteRegMoney.setVisibility(View.VISIBLE);
                tvInviteRegMoney.setText("-" + inviteRegMoney + "元");
            }
            /********** 顯示抵扣邀請註冊 END **********/
            int firstPayMoneyOff = 0;
            // The first-purchase discount applies here only for region "2"; region "1" hides its
            // row, and other regions leave the row as it was and apply no discount.
            if (house.getRegionName() != null) {
                if (house.getRegionName().equals("2")) {
                    llFirstPayMoney.setVisibility(View.VISIBLE);
                    if (selectedPayId == R.id.rl_pay_new_vippost) {
                        // The discount is taken from the full discounted price, not from what
                        // remains. Integer division truncates: e.g. 900 * 33 / 100 = 297.
                        firstPayMoneyOff = priceVippostOff * firstPayOff / 100;
                    } else if (selectedPayId == R.id.rl_pay_new_general) {
                        firstPayMoneyOff = priceGeneralOff * firstPayOff / 100;
                    }
                    if (isFirstBuy && firstPayMoneyOff > 0) {
                        // This reduction is also capped at 0: with 200 left and a discount of 300
                        // the amount becomes 0.
                        useGiftTotal = firstPayMoneyOff >= useGiftTotal ? 0 : (useGiftTotal - firstPayMoneyOff);
                        llFirstPayMoney.setVisibility(View.VISIBLE);
                        tvFirstPayMoney.setText("-" + firstPayMoneyOff + "元");
                    } else {
                        llFirstPayMoney.setVisibility(View.GONE);
                        tvFirstPayMoney.setText("-0元");
                    }
                } else if (house.getRegionName().equals("1")) {
                    llFirstPayMoney.setVisibility(View.GONE);
                }
            }

            /********** 顯示使用餘額支付 START **********/
            payTotal = useGiftTotal + "";
            // payTotal was captured just before the balance step, so it holds the amount the
            // balance would pay in full.
            boolean isBalanceReduced = false;
            // If the balance covers the amount, nothing is left to pay; otherwise it only reduces
            // the amount, e.g. 250 with a balance of 100 leaves 150.
            if (useGiftTotal > 0 && userMoney > 0) {

                if (userMoney >= useGiftTotal) {
                    isBalanceReduced = true;
                    useGiftTotal = 0;
                } else {
                    useGiftTotal -= userMoney;
                }
            }
            String giftText = "";
            // Each deduction that applied adds a colored note in front of the formatted amount
            // still due.
            if (userGiftMoney > 0) {
                giftText = "<font color=\"#f74400\">已抵扣" + userGiftMoney + "元</font>        ";
            }
            String inviteText = "";
            if (isInviteReduced) {
                inviteText = "<font color=\"#f74400\">邀請券" + inviteRegMoney + "元</font>           ";
            }

            String firstPayText = "";
            if (isFirstBuy && firstPayMoneyOff > 0) {
                firstPayText = "<font color=\"#f74400\">首次購買折扣" + firstPayMoneyOff + "元</font>           ";
            }

            String payText = "";
            payText = giftText + inviteText + firstPayText;
            payText += String.format(this.context.getResources().getString(R.string.house_open_text_pay_money), "" + useGiftTotal);
            tvTotal.setText(Html.fromHtml(payText));
            payBtn.setText("確認付款");

            // When the balance covers everything, the whole breakdown is replaced by one line
            // showing the balance spent, which is payTotal.
            if (isBalanceReduced) {
                tvTotal.setText(Html.fromHtml("使用餘額付費<font color=\"#f74400\">" + payTotal + "</font>元"));
            }
            /********** 顯示使用餘額支付 END **********/
        } else if (selectedPayId == R.id.rl_pay_new_advanced || selectedPayId == R.id.rl_pay_new_super || selectedPayId == R.id.rl_pay_new_base) {
            // Base, advanced and super skip the voucher step, so only invite credit, the
            // first-purchase discount and the balance apply. E.g. advanced 1000 with a credit of
            // 100 becomes 900; a discount of 1000 * 100 / 100 = 1000 then drops it to 0.
            int payAmount;
            if (selectedPayId == R.id.rl_pay_new_advanced) {
                payAmount = priceAdvancedOff;
            } else if (selectedPayId == R.id.rl_pay_new_super) {
                payAmount = priceSuperOff;
            } else {
                payAmount = priceBaseOff;
            }
            boolean isReduced = false;

            /********** 顯示抵扣邀請註冊 START **********/
            if (payAmount > 0 && inviteRegMoney > 0) {
                isReduced = true;

                payAmount = inviteRegMoney >= payAmount ? 0 : (payAmount - inviteRegMoney);
                llInviteRegMoney.setVisibility(View.VISIBLE);
                tvInviteRegMoney.setText("-" + inviteRegMoney + "元");
            }
            /********** 顯示抵扣邀請註冊 END **********/
            int firstPayMoneyOff = 0;
            // Unlike the general and VIP packages, this discount does not depend on the listing's
            // region.
            if (selectedPayId == R.id.rl_pay_new_advanced) {
                firstPayMoneyOff = priceAdvancedOff * firstPayOff / 100;
            } else if (selectedPayId == R.id.rl_pay_new_super) {
                firstPayMoneyOff = priceSuperOff * firstPayOff / 100;
            } else {
                firstPayMoneyOff = priceBaseOff * firstPayOff / 100;
            }
            if (isFirstBuy && firstPayMoneyOff > 0) {
                payAmount = firstPayMoneyOff >= payAmount ? 0 : (payAmount - firstPayMoneyOff);
                llFirstPayMoney.setVisibility(View.VISIBLE);
                tvFirstPayMoney.setText("-" + firstPayMoneyOff + "元");
            } else {
                llFirstPayMoney.setVisibility(View.GONE);
                tvFirstPayMoney.setText("-0元");
            }


            /********** 顯示使用餘額支付 START **********/
            payTotal = payAmount + "";
            boolean isBalanceReduced = false;
            // Same balance rule as for general and VIP: a covering balance leaves 0 and switches
            // to the balance line, while a smaller one is simply subtracted.
            if (payAmount > 0 && userMoney > 0) {

                if (userMoney >= payAmount) {
                    payAmount = 0;
                    isBalanceReduced = true;
                } else {
                    payAmount -= userMoney;
                }
            }
            String inviteText = "";
            if (isReduced) {
                inviteText = "<font color=\"#f74400\">邀請券" + inviteRegMoney + "元</font>           ";
            }
            String firstPayText = "";
            if (isFirstBuy && firstPayMoneyOff > 0) {
                firstPayText = "<font color=\"#f74400\">首次購買折扣" + firstPayMoneyOff + "元</font>           ";
            }

            String payText = "";
            payText = inviteText + firstPayText;
            payText += String.format(this.context.getResources().getString(R.string.house_open_text_pay_money), "" + payAmount);
            tvTotal.setText(Html.fromHtml(payText));
            payBtn.setText("確認付款");

            if (isBalanceReduced) {
                tvTotal.setText(Html.fromHtml("使用餘額付費<font color=\"#f74400\">" + payTotal + "</font>元"));
            }
            /********** 顯示使用餘額支付 END **********/
        } else {
            // Nothing payable is selected (e.g. after deselecting), so the total shows 0 and the
            // button keeps its previous label.
            String payTotalText = String.format(this.context.getResources().getString(R.string.house_open_text_pay_money), "0");
            tvTotal.setText(Html.fromHtml(payTotalText));
        }
    }
}
