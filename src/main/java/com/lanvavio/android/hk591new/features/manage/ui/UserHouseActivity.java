/*
 * Shows a user's listings in four swipeable tabs, each a UserHouseFragment built from its tab
 * index, with a header row of text views kept in step through the page listener and selectTab. The
 * shared currentIndex picks which fragment the header refresh button, onResume and finished server
 * actions reload. The HouseListView calls open detail, deal, edit or browser pages, or start a
 * HouseOptTask that signs a request URL, parses the JSON reply off the UI thread and toasts the
 * outcome. Results of request code 0 can switch to the third tab, reload it, and then open a
 * success page or a purchase web page.
 */
package com.lanvavio.android.hk591new.features.manage.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.HouseOrder;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.BundleUtil;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget2.EvaluationDialog;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.HouseDealActivity;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.ui.PostSuccessfulActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserHouseActivity extends BaseFragmentActivity implements HouseListView {
    /**
     * Shared by all tasks: each HouseOptTask constructor replaces it, handleResponse dismisses it,
     * and onDestroy closes one still showing.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private ViewPager viewPager = null;
    /**
     * Index of the selected tab and of the fragment that refresh calls target; selectTab keeps it
     * equal to the visible page.
     */
    private int currentIndex;
    private TabPageListener pageListener;
    private TextView[] tabViews;
    private ArrayList<Fragment> fragments;

    private ImageButton backButton, refreshButton;
    /**
     * The length of this array sets how many tab views and fragments exist; each fragment receives
     * its index here as a string.
     */
    private String[] tabTitles = new String[]{"全部", "刊登中", "未開啟", "已成交",};

    /**
     * Lets the first onResume after onCreate pass without a refresh; every later resume reloads
     * the current tab.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_house2);
        this.context = this;
        this.firstLoad = true;
        Bundle bundle = this.getIntent().getExtras();
        this.tabViews = new TextView[this.tabTitles.length];
        if (bundle != null) {
            // The extra is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException; without extras the index stays at its default 0.
            this.currentIndex = bundle.containsKey("position") ? Integer.parseInt(bundle.getString("position")) : 0;
        }

        // Order matters: setupTabs creates pageListener, which setupPager then registers, so
        // swapping these two calls would register null.
        this.bindViews();
        this.setupTabs();
        this.setupPager(this.currentIndex);
    }

    private void bindViews() {
        this.backButton = (ImageButton) this.findViewById(R.id.head_left_btn);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UserHouseActivity.this.finish();
            }
        });

        //刷新
        this.refreshButton = (ImageButton) this.findViewById(R.id.head_right_btn);
        // The spinning animation starts first and keeps running until stopRefresh clears it.
        this.refreshButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                startRefresh();
                //获取fragment中刷新的效果
                ((UserHouseFragment) fragments.get(currentIndex)).refresh();
            }
        });
    }

    public void startRefresh() {
        // Clearing any running animation first restarts the spin from the beginning instead of
        // layering a second one.
        this.stopRefresh();
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.refresh);
        animation.setRepeatMode(Animation.RESTART);
        // With an infinite repeat count, only stopRefresh or a new startRefresh ends the spin.
        animation.setRepeatCount(Animation.INFINITE);
        this.refreshButton.startAnimation(animation);
    }

    public void setupTabs() {
        LinearLayout llHeader = (LinearLayout) findViewById(R.id.slide_header_layout);
        // One params object is shared by every tab; weight 1 splits the header width equally, so
        // four tabs each get a quarter.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.weight = 1.0f;
        for (int i = 0; i < tabTitles.length; i++) {
            TextView tvTab = new TextView(context);
            tvTab.setLayoutParams(params);
            tvTab.setText(tabTitles[i]);
            tvTab.setGravity(Gravity.CENTER);
            // Tab 0 starts highlighted; setupPager then calls selectTab to move the highlight to
            // the real start position.
            if (i == 0) {
                tvTab.setTextColor(0xFFFE9002);
                tvTab.setBackgroundResource(R.color.tab_bg_f);
            } else {
                tvTab.setTextColor(Color.BLACK);
                tvTab.setBackgroundResource(R.color.tab_bg_n);
            }
            tvTab.setTextSize(15.0f);
            tvTab.setOnClickListener(new TabClickListener(i));
            tabViews[i] = tvTab;
            llHeader.addView(tvTab);
        }
        this.pageListener = new TabPageListener();
    }

    /**
     * Recolours every tab, orange text on the focused background for the selected index and black
     * on the normal background for the rest, and records the index. Example: position 2 highlights
     * the third tab and makes refreshes hit fragments.get(2).
     */
    public void selectTab(int position) {
        this.currentIndex = position;
        for (int i = 0; i < tabTitles.length; i++) {
            if (position == i) {
                tabViews[i].setTextColor(0xFFFE9002);
                tabViews[i].setBackgroundResource(R.color.tab_bg_f);
            } else {
                tabViews[i].setTextColor(Color.BLACK);
                tabViews[i].setBackgroundResource(R.color.tab_bg_n);
            }
        }
    }

    private void setupPager(int position) {
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpage);
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Fragments are created once, in tab order, so list index, tab index and fragment
            // argument all match.
            fragments.add(UserHouseFragment.newInstance(String.valueOf(i)));
        }
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is not yet registered at this point, so this jump does not fire
        // onPageSelected; the explicit selectTab call syncs the header instead.
        viewPager.setCurrentItem(position);
        this.selectTab(position);
        viewPager.setOnPageChangeListener(this.pageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!firstLoad) {
            // Bounds checks keep fragments.get from throwing if the list is missing or
            // currentIndex is outside it.
            if (fragments != null && fragments.size() > currentIndex && currentIndex >= 0) {
                this.startRefresh();
                UserHouseFragment f = (UserHouseFragment) fragments.get(currentIndex);
                if (f != null) {
                    f.refresh();
                }
            }
        }

        // Cleared after every resume, so only the first one is skipped.
        firstLoad = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an intent nothing happens, including the evaluation prompt below.
        if (data == null) {
            return;
        }

        // Both openDealPage and openEditPage use request code 0, so results from either page land
        // here.
        if (requestCode == 0 && resultCode == UserHouseActivity.RESULT_OK) {
            Bundle bundle = data.getExtras();

            // openEditPage passes isOptBeOpen to the edit page; only a returned true switches to
            // the third tab and continues to the follow-up page.
            if (BundleUtil.getBoolean(bundle, "isOptBeOpen", false)) {
                // Size above 2 guarantees index 2 exists. Setting currentIndex here makes later
                // refresh calls target this tab even before onPageSelected runs.
                if (fragments != null && fragments.size() > 2) {
                    this.currentIndex = 2;
                    this.viewPager.setCurrentItem(2);
                    ((UserHouseFragment) fragments.get(2)).refresh();

                    String type = BundleUtil.getString(bundle, "houseType"),
                            postId = BundleUtil.getString(bundle, "housePostId"),
                            staffId = BundleUtil.getString(bundle, "staff");
                    // A pending value of "1" opens the success page with the staff id; any other
                    // value opens the purchase web page.
                    if (BundleUtil.getString(bundle, "pending").equals("1")) {
                        //待審核时跳转到刊登成功页面
                        Intent intent = new Intent();
                        intent.setClass(this.context, PostSuccessfulActivity.class);
                        Bundle b = new Bundle();
                        b.putString("staff", staffId);
                        intent.putExtras(b);
                        this.startActivity(intent);
                    } else {
                        //跳转到h5页面
                        Intent intent = new Intent();
                        intent.setClass(this.context, BrowserActivity.class);
                        Bundle b = new Bundle();
                        // The URL carries the house type and post id from the result, plus the
                        // user id, app version and access token.
                        String url = "https://www.house-listing.example/home/house/postselect/type/" + type
                                + "/houseid/" + postId + "/user_id/"
                                + BaseApplication.getInstance().getUserInfo().getUserId() + "/isopen/1?device=android&version="
                                + AppInfo.getInstance().getVersion() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
                        b.putString("url", url);

                        b.putString("title", "儲值購買");
                        intent.putExtras(b);
                        this.startActivity(intent);
                    }
                }
            }

            //发布评价提示
            final EvaluationDialog dialog = new EvaluationDialog(context);
            dialog.setup(this);
            dialog.checkPublishPrompt();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog from a task that is still running from outliving the
        // activity window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void stopRefresh() {
        this.refreshButton.clearAnimation();
    }

    @Override
    public void openHouseDetail(House house) {
        Intent intent = new Intent();
        // A flag in DetailStateStore chooses between the detail list screen and the single detail
        // screen; both receive the house under "house".
        intent.setClass(this.context,
                DetailStateStore.getInstance(this.context).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("house", house);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void openDealPage(HouseOrder order) {
        Intent intent = new Intent();
        intent.setClass(this.context, HouseDealActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("house", order.getHouse());

        intent.putExtras(bundle);
        // Code 0 routes the deal page's result to onActivityResult.
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void openEditPage(HouseOrder order, boolean isBeOpen) {
        Intent intent = new Intent();
        intent.setClass(this.context, HousePublishActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("house", order.getHouse());
        // "mdy" marks the publish screen as editing this house; isOptBeOpen is read back from the
        // result in onActivityResult.
        bundle.putString("actionFlag", "mdy");
        bundle.putBoolean("isOptBeOpen", isBeOpen);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void refreshItem(HouseOrder order) {
        new HouseOptTask("optToRefresh").execute(order.getHouse());
    }

    @Override
    public void handleOperation(HouseOrder order) {
        if (order == null) {
            return;
        }
        // Status "1" opens the listing through the server; "2" opens the purchase web page; "3"
        // only shows a message. Any other status does nothing.
        if (order.getStatus().equals("1")) {
            new HouseOptTask("optToOpen").execute(order.getHouse());
        } else if (order.getStatus().equals("2")) {
            //跳转到h5页面
            Intent intent = new Intent();
            intent.setClass(this.context, BrowserActivity.class);
            Bundle b = new Bundle();
            // Same URL layout as in onActivityResult, but type and id come from the house's region
            // name and code suffix.
            String url = "https://www.house-listing.example/home/house/postselect/type/" + order.getHouse().getRegionName()
                    + "/houseid/" + order.getHouse().getHouseCodeSuffix() + "/user_id/"
                    + BaseApplication.getInstance().getUserInfo().getUserId() + "/isopen/1?device=android&version="
                    + AppInfo.getInstance().getVersion() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
            b.putString("url", url);

            b.putString("title", "儲值購買");
            intent.putExtras(b);
            this.startActivity(intent);
        } else if (order.getStatus().equals("3")) {
            Toast.makeText(context, "客服關閉物件，請聯繫客服開啟！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void confirmDelete(final HouseOrder order) {
        // The delete task starts only from the positive button; cancel just closes the dialog.
        new AlertDialog.Builder(this.context).setMessage("您確認要刪除此物件嗎？")
                .setTitle("溫馨提示")
                .setPositiveButton(R.string.sys_btn_text_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                new HouseOptTask("optToDel").execute(order.getHouse());
                            }
                        })
                .setNegativeButton(R.string.sys_btn_text_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

    /**
     * One instance serves one action: the action string picks the endpoint in requestOperation and
     * the success or failure text in handleResponse.
     */
    public class HouseOptTask extends AsyncTask<House, Void, Object> {
        String action = "";

        public HouseOptTask(String action) {
            // The dialog appears as soon as the task is constructed, before execute. Being
            // cancelable lets back close it, but the task itself keeps running.
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.sys_is_loading), true);
            progressDialog.setCancelable(true);
            this.action = action;
        }

        /**
         * Runs on the background thread. Each branch appends the access token, the region name as
         * type and the code suffix as the id (houseId for close-remove, post_id otherwise), signs
         * the URL and parses the reply. An unknown action returns null.
         */
        protected HashMap<String, Object> requestOperation(House... params) {
            HashMap<String, Object> map = null;
            House house = params[0];
            house.getHouseCode();
            if (this.action.equals("optToRefresh")) {
                // 数据接口
                String u = ApiUrls.refreshWareUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                        + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
                map = JsonParser.parse(SignatureUtils.sign(u));

            } else if (this.action.equals("optToCloseRemove")) {
                // 数据接口
                String u = ApiUrls.offWareUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                        + "&type=" + house.getRegionName() + "&houseId=" + house.getHouseCodeSuffix();
                map = JsonParser.parse(SignatureUtils.sign(u));

            } else if (this.action.equals("optToCloseTemp")) {
                // 数据接口
                String u = ApiUrls.closeHouseUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                        + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
                map = JsonParser.parse(SignatureUtils.sign(u));

            } else if (this.action.equals("optToDel")) {
                // 数据接口
                String u = ApiUrls.delOutTimeHouseUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                        + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
                map = JsonParser.parse(SignatureUtils.sign(u));

            } else if (this.action.equals("optToOpen")) {
                // 数据接口
                String u = ApiUrls.openWareUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                        + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
                map = JsonParser.parse(SignatureUtils.sign(u));

            }
            return map;
        }

        @Override
        protected Object doInBackground(House... params) {
            return this.requestOperation(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast matches what requestOperation returns; a null result passes through
            // unchanged.
            this.handleResponse((HashMap<String, Object>) result);
        }

        protected void handleResponse(HashMap<String, Object> map) {
            // Dismissed before any checks, so the dialog closes whatever the outcome.
            progressDialog.dismiss();
            // A null map or one without "status" ends here silently, with no toast.
            if (map != null && !map.equals("null") && !map.equals("") && map.containsKey("status")) {
                String status = (String) map.get("status");
                // Falls back to an empty map so the failure branches can look up "msg" without a
                // null check.
                @SuppressWarnings("unchecked") HashMap<String, Object> data = map.containsKey("data")
                        ? (HashMap<String, Object>) map.get("data") : new HashMap<String, Object>();
                // On status "1" the current tab is reloaded and a success toast shown.
                // optToRefresh reloads without starting the button spin; the other actions spin it
                // first.
                if (status.equals("1")) {
                    if (this.action.equals("optToRefresh")) {
                        ((UserHouseFragment) fragments.get(currentIndex)).refresh();
                        Toast.makeText(context, "更新物件成功！", Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToCloseRemove")) {
                        startRefresh();
                        ((UserHouseFragment) fragments.get(currentIndex)).refresh();
                        Toast.makeText(context, "關閉物件成功！", Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToCloseTemp")) {
                        startRefresh();
                        ((UserHouseFragment) fragments.get(currentIndex)).refresh();
                        Toast.makeText(context, "關閉物件成功！", Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToDel")) {
                        startRefresh();
                        ((UserHouseFragment) fragments.get(currentIndex)).refresh();
                        Toast.makeText(context, "刪除物件成功！", Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToOpen")) {
                        startRefresh();
                        ((UserHouseFragment) fragments.get(currentIndex)).refresh();
                        Toast.makeText(context, "開啟物件成功！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (this.action.equals("optToRefresh")) {
                        // A server "msg" in data wins over the default text. For example, a reply
                        // with status "0" and data {"msg": "X"} toasts "X".
                        String msg = data.containsKey("msg") ? (String) data.get("msg") : "更新物件失敗！";

                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToCloseRemove")) {
                        String msg = data.containsKey("msg") ? (String) data.get("msg") : "關閉物件失敗！";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToCloseTemp")) {
                        String msg = data.containsKey("msg") ? (String) data.get("msg") : "關閉物件失敗！";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToDel")) {
                        String msg = data.containsKey("msg") ? (String) data.get("msg") : "刪除物件失敗！";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else if (this.action.equals("optToOpen")) {
                        String msg = data.containsKey("msg") ? (String) data.get("msg") : "開啟物件失敗！";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }

    /**
     * Only moves the pager; the highlight and currentIndex then change through
     * TabPageListener.onPageSelected.
     */
    public class TabClickListener implements OnClickListener {
        private int index = 0;

        public TabClickListener(int i) {
            this.index = i;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(this.index);
        }
    }

    /**
     * Only onPageSelected acts: it routes swipes and tab clicks to selectTab.
     */
    public class TabPageListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
            selectTab(arg0);
        }
    }

    /**
     * Serves the prebuilt fragment list instead of creating fragments on demand.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fml) {
            super(fm);
            this.fragmentList = fml;
        }

        @Override
        public Fragment getItem(int arg0) {
            // An empty or missing list gives null; otherwise the fragment at the pager position.
            return (this.fragmentList != null && this.fragmentList.size() != 0) ? this.fragmentList.get(arg0) : null;
        }

        @Override
        public int getCount() {
            return this.fragmentList == null ? 0 : this.fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come back empty because the tab header is built separately in setupTabs.
            return "";
        }

    }
}
