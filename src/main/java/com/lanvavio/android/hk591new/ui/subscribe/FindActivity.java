/*
 * Builds the discovery tab: three fixed rows (subscriptions, favourites, browsing history) and,
 * once fetched, a separator row plus houses pushed to this device. onResume drives loading. When
 * the list holds only the fixed rows and a network is available, it rebuilds them and starts
 * FetchFindDataTask. That task GETs the push list with the device id, saves subscription flags and
 * text to preferences and, when houses come back, replaces the list with fixed rows, a separator
 * and house rows. When the list already has more than three rows, onResume rebuilds it from the
 * cached house rows without fetching. Clicks are routed by each row's sort value, and a
 * notification-permission dialog is shown at most once per seven days.
 */
package com.lanvavio.android.hk591new.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.FindAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.ui.fragment.NotificationPopupDialog2;
import com.lanvavio.android.hk591new.model.FindItem;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.NotificationPermissionChecker;
import com.android.baselib.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindActivity extends BaseFragmentActivity
{
    private Context context;
    private ListView listView;
    private FindAdapter adapter;
    /**
     * House rows from the last successful fetch; onResume reattaches them after rebuilding the
     * fixed rows.
     */
    private List<FindItem> extraItems;
    private HouseRecordDao userDataStore;
    private SharedPrefs settings;
    /**
     * Both are filled from the last successful fetch and passed to the detail screen; they stay
     * empty until then.
     */
    private String ids = "";
    private String itemTotal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find);
        // initData must run first because it creates the adapter that initListView attaches.
        initData();
        initListView();
        MobclickAgent.onEvent(this, "Find", "visit_count");
    }

    private void initData() {
        context = this;
        settings = new SharedPrefs(context, "hk591new");
        userDataStore = HouseRecordDao.getInstance(context);
        adapter = new FindAdapter(context);
        adapter.setItems(buildDefaultItems());
    }

    private void initListView() {
        listView = (ListView)findViewById(R.id.find_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try
                {
                    // Rows are looked up by position in the adapter's own list; a separator row
                    // (sort 1) matches no branch and does nothing.
                    FindItem item = (FindItem) adapter.getItems().get(position);
                    if(item.getSort() == 0){
                        // Fixed rows are told apart by comparing their title with string
                        // resources, so titles and resources must match exactly.
                        if(item.getTitle().equals(context.getString(R.string.my_subscriptions))){
                            // The flag defaults to "0" and is overwritten by each fetch; "0" opens
                            // the edit screen in "add" mode instead of the subscription list.
                            if(settings.getString("is_has_subscription", "0").equals("0")){     // 当用户无订阅
                                Intent intent = new Intent(FindActivity.this, EditSubscriptionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "add");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                MobclickAgent.onEvent(context, "SubscribeNow", "entry_from_find");
                            }
                            else{                           // 用户有订阅
                                Intent intent = new Intent(FindActivity.this, MySubscriptionActivity.class);
                                startActivity(intent);
                            }
                        }else if(item.getTitle().equals(context.getString(R.string.xinshui_building))){
                            Intent intent = new Intent(FindActivity.this, UserHouseActivity.class);
                            Bundle bundle = new Bundle();
                            // Favourites and history both open the same activity and differ only
                            // by listId: "01" here, "02" below.
                            bundle.putString("listId", "01");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(item.getTitle().equals(context.getString(R.string.browsing_history))){
                            Intent intent = new Intent(FindActivity.this, UserHouseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("listId", "02");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else if(item.getSort() == 2){
                        House house = item.getHouse();
                        Intent intent = new Intent();
                        // Which detail screen opens depends on the flag held by DetailStateStore.
                        Class classz = DetailStateStore.getInstance(context).isJumpDetailList()?HouseDetailListActivity.class:HouseDetailActivity.class;
                        intent.setClass(context, classz);
                        Bundle bundle = new Bundle();
                        bundle.putString("ids", ids);
                        bundle.putString("list_url", "");      // 无更多房源列表
                        bundle.putSerializable("house", house);
                        bundle.putString("item_total", itemTotal);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        MobclickAgent.onEvent(context, "HouseJPushList", "from_find_go_detail");
                    }
                } catch (Exception e){

                }
            }
        });
    }

    private List<FindItem> buildDefaultItems()
    {
        List<FindItem> list = new ArrayList<>();

        //我的订阅
        FindItem subItem = new FindItem();
        subItem.setTitle(context.getString(R.string.my_subscriptions));
        // The same placeholder text is shown whether the key is missing or stored as an empty
        // string.
        String subscription_condition = settings.getString("subscription_condition", "暫無訂閱信息");
        if(subscription_condition.equals("")) {
            subItem.setDescribe("暫無訂閱信息");
        } else {
            subItem.setDescribe(subscription_condition);
        }
        subItem.setIconId(R.drawable.ic_subscriptions_black_36dp);
        subItem.setSort(0);
        // The row shows as selected only when "is_remind_subscription" is "1".
        subItem.setSelected(settings.getString("is_remind_subscription", "0").equals("1"));
        list.add(subItem);

        FindItem favItem = new FindItem();
        //心水樓盤
        favItem.setTitle(context.getString(R.string.xinshui_building));
        // Counts are read from the DAO each time the rows are built, so every rebuild shows fresh
        // numbers.
        favItem.setDescribe(context.getString(R.string.attention_the_building, String.valueOf(userDataStore.countFavorites((String) null))));
        favItem.setIconId(R.drawable.ic_favorite_black_36dp);
        favItem.setSort(0);
        favItem.setSelected(false);
        list.add(favItem);

        FindItem hisItem = new FindItem();
        //浏览记录
        hisItem.setTitle(context.getString(R.string.browsing_history));
        hisItem.setDescribe(context.getString(R.string.browse_the_number, String.valueOf(userDataStore.countHistory(null))));
        hisItem.setIconId(R.drawable.ic_history_black_36dp);
        hisItem.setSort(0);
        hisItem.setSelected(false);
        list.add(hisItem);

        return list;
    }

    private List<FindItem> buildHouseItems(List<HashMap<String, Object>> houseList)
    {
        List<FindItem> findItems = new ArrayList<>();

        // A null or empty list yields no rows, which leaves the adapter untouched in
        // onPostExecute.
        if(houseList != null && houseList.size() > 0)
        {
            for(int i=0; i<houseList.size(); i++)
            {
                HashMap<String, Object> houseObj = houseList.get(i);

                House house = new House();
                // Missing keys fall back to "" ("0" for isvip, "-1" for ownerid); a value that is
                // not a String throws and is caught by onPostExecute.
                house.setHouseCode(houseObj.containsKey("houseid") ? (String) houseObj.get("houseid") : "");
                house.setPrice(houseObj.containsKey("money") ? (String) houseObj.get("money") : "");
                house.setPriceUnit(houseObj.containsKey("price_unit") ? (String) houseObj.get("price_unit") : "");
                house.setTitle(houseObj.containsKey("title") ? (String) houseObj.get("title") : "");
                house.setArea(houseObj.containsKey("area") ? (String) houseObj.get("area") : "");
                house.setAddress(houseObj.containsKey("address") ? (String) houseObj.get("address") : "");
                house.setCoverSrc(houseObj.containsKey("cover_src") ? (String) houseObj.get("cover_src") : "");
                house.setIsMvip(houseObj.containsKey("isvip") ? (String) houseObj.get("isvip") : "0");
                house.setOwnerId(houseObj.containsKey("ownerid") ? (String) houseObj.get("ownerid") : "-1");
                house.setTagArr1("");
                house.setTagArr2("");
                house.setTagArr3("");
                ArrayList tagArr = houseObj.containsKey("tagArr") ? (ArrayList) houseObj.get("tagArr") : null;
                if(tagArr != null)
                {
                    // pos counts only non-blank tags, so the first three non-blank tags fill the
                    // three slots. For example, ["", "A", " ", "B", "C", "D"] gives A, B, C and
                    // drops D.
                    int pos = 0;
                    for(int j=0; j<tagArr.size(); j++)
                    {
                        String tag = (String) tagArr.get(j);
                        if(TextUtils.isEmpty(tag) || tag.trim().equals(""))
                            continue;

                        switch (pos) {
                            case 0:
                                house.setTagArr1(tag);
                                break;

                            case 1:
                                house.setTagArr2(tag);
                                break;

                            case 2:
                                house.setTagArr3(tag);
                                break;
                        }
                        pos += 1;
                    }
                }

                FindItem e = new FindItem();
                // Sort 2 marks a house row for the click handler.
                e.setSort(2);
                e.setHouse(house);
                findItems.add(e);
            }
        }

        return findItems;
    }

    //用于异步请求发现tab页的网络数据
    private class FetchFindDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            //获取我的订阅信息及房源列表
            String baseUrl = ApiUrls.pushListUrl;

            // The device id is appended as the idcode query value.
            String currentPinString = DeviceIdUtils.getSoleId(context);

            String url = baseUrl + "&idcode=" + currentPinString;

            // Runs on the background thread; an empty result makes onPostExecute return without
            // changes.
            String result = HttpRequestManager.getInstance().get(url);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if(TextUtils.isEmpty(result))
                    return;

                //解析数据
                HashMap<String, Object> hashMap = (HashMap<String, Object>) JsonParser.parse(result);
                if(hashMap != null) {
                    //取出状态status
                    String status = hashMap.containsKey("status") ? (String) hashMap.get("status") : "";
                    // Only a status of "1" is processed; any other response leaves the list and
                    // preferences unchanged.
                    if (status.equals("1")) {
                        //取出data
                        HashMap<String, Object> data = (HashMap<String, Object>) hashMap.get("data");
                        //取出items
                        List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("items");
                        // These casts assume string values; anything else throws and is swallowed
                        // by the catch below.
                        ids = data.containsKey("ids") ? (String) data.get("ids") : "";
                        itemTotal = data.containsKey("records") ? (String) data.get("records") : "";

                        //取出has_mail_paper（是否有订阅）
                        String has_mail_paper = data.containsKey("has_mail_paper") ?(String) data.get("has_mail_paper") : "-1";
                        // "-1" is only the default for a missing key, so the stored flag is
                        // overwritten only when the server sends one.
                        if(!has_mail_paper.equals("-1")){
                            settings.putString("is_has_subscription", has_mail_paper);
                            settings.commit();
                        }

                        //取出mail_paper_text（订阅内容）
                        String mail_paper_text = data.containsKey("mail_paper_text") ? (String) data.get("mail_paper_text") : "";
                        // An empty subscription text keeps the previously stored one.
                        if(!TextUtils.isEmpty(mail_paper_text)){
                            settings.putString("subscription_condition", mail_paper_text);
                            settings.commit();
                        }

                        extraItems = buildHouseItems(items);
                        // With no houses the list is left as onResume built it.
                        if(extraItems != null && extraItems.size() > 0)
                        {
                            // The order is fixed rows, then a sort-1 separator, then houses. The
                            // result always has more than three rows, so the next onResume takes
                            // the cached path.
                            adapter.getItems().clear();
                            adapter.getItems().addAll(buildDefaultItems());
                            FindItem e = new FindItem();
                            e.setSort(1);
                            adapter.getItems().add(e);
                            adapter.getItems().addAll(extraItems);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e){

            }
        }
    }

    public static String currentUnixSeconds() {
        //取出当前unix时间
        Long currentTime = System.currentTimeMillis();
        String currentTimeString = String.valueOf(currentTime/1000);
        return currentTimeString;
    }

    // 七日弹一次
    private void showNotificationDialogIfDue() {
        // Returns at once when notifications are already enabled.
        boolean isEnabled = new NotificationPermissionChecker().areNotificationsEnabled(context);
        if (isEnabled) return;

        int sevenDays = 604800; // 七天秒数
        // The last display time is stored as a string of seconds and defaults to "0", so the first
        // check always passes. For example, last 1000 and now 601000 give 600000 < 604800, so
        // nothing is shown.
        String lastAlertTime = (String) SpUtils.getValue(context, "LastNotificationDialogFragment", "0");
        if (lastAlertTime != null && lastAlertTime.length() >= 0) {
            int old = Integer.parseInt(lastAlertTime);
            int current = Integer.parseInt(currentUnixSeconds());
            if ((current - old) < sevenDays) return;

            NotificationPopupDialog2 notificationPopupDialog2 = new NotificationPopupDialog2();
            notificationPopupDialog2.setCancelable(false);
            notificationPopupDialog2.show(getSupportFragmentManager(), "dialog");

            // The time is saved right after the dialog is shown, so the next seven-day window
            // starts now.
            String currentTimeString = "" + current;
            SpUtils.putValue(context, "LastNotificationDialogFragment", currentTimeString);

            HashMap<String, String> paramsC = new HashMap<String, String>();
            paramsC.put("item", "find_page");
            paramsC.put("action", "view");
            MobclickAgent.onEvent(context, "Notification_Dialog_Pop", paramsC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotificationDialogIfDue();
        if(adapter != null)
        {
            // More than three rows means houses were already fetched. The fixed rows are rebuilt
            // to refresh counts and subscription text, and the cached houses are reattached
            // without a new request.
            if(adapter.getItems().size() > 3)
            {
                adapter.getItems().clear();
                adapter.getItems().addAll(buildDefaultItems());
                if(extraItems != null && extraItems.size() > 0)
                {
                    FindItem e = new FindItem();
                    e.setSort(1);
                    adapter.getItems().add(e);
                    adapter.getItems().addAll(extraItems);
                }
                adapter.notifyDataSetChanged();
            }
            else
            {
                //如果没网络，直接返回
                if(!NetworkUtils.isNetworkAvailable(FindActivity.this)) {
                    return;
                }

                adapter.getItems().clear();
                adapter.getItems().addAll(buildDefaultItems());
                adapter.notifyDataSetChanged();

                // A fresh task is created each time because an AsyncTask instance can run only
                // once.
                new FetchFindDataTask().execute();
            }
        }

    }
}
