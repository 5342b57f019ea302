/*
 * Shows a paged list of houses for the type and cid passed in the intent, and loads the next page
 * when scrolling stops at the end of the list. onCreate starts the first HouseListTask, and the
 * scroll listener starts later ones only while loadingPage is false and the adapter holds fewer
 * rows than totalRecords. Each task builds and signs a request URL off the main thread. On the
 * main thread, showResult passes a successful response to bindHouses, which converts the items
 * through the adapter and appends them to houses. Tapping a row reads the House tagged on its
 * title view and opens a detail screen.
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the paging state as plain fields, which only the main thread reads and writes: the
 * listeners, onPreExecute and onPostExecute.
 */
public class HouseActivity extends BaseAppCompatActivity {

    private PageListView listView;
    private HouseAdapter adapter;
    private LinearLayout listLayout, emptyLayout, loadingLayout;

    /**
     * Set in onScroll and compared with adapter.getCount() in onScrollStateChanged. A match means
     * the list view is showing a row past the adapter's last item.
     */
    private int lastVisiblePosition = 0; // 最後一個可見元素序號
    private int visibleCount = 0;// 可見元素數量
    /**
     * A failed response, or a status other than "1", leaves this unchanged, so the next scroll to
     * the end asks for the same page again.
     */
    private int page = 1; // 下一個要載入的頁碼, 該頁綁定後才加一
    /**
     * Set in onPreExecute and cleared in showResult, so a scroll that stops during a request does
     * not start a second one.
     */
    private boolean loadingPage = false; // 正在載入一頁
    /**
     * Stays 0 until a successful bind parses "records". A failed first load therefore gives 0 >= 0
     * in showResult, which removes the footer.
     */
    private int totalRecords = 0; // 所有的記錄数

    /**
     * Sent as the type query parameter. It falls back to "1" when the extras lack the key. If
     * there are no extras at all it stays null, and string concatenation writes "null" into the
     * URL.
     */
    private String type;
    private String cid;
    /**
     * bindHouses replaces this with a new, longer list each time and hands that list to the
     * adapter.
     */
    public ArrayList<House> houses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, because initViews looks up every view by id.
        setContentView(R.layout.activity_price_house);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.containsKey("type") ? extras.getString("type") : "1";
            cid = extras.containsKey("cid") ? extras.getString("cid") : "1";
        }

        initViews();
        // The first request uses page 1. The empty String array is ignored, because doInBackground
        // never reads its params.
        new HouseListTask(page).execute(new String[0]);
    }

    /**
     * Only the loading layout is visible from here until the first showResult. The listeners set
     * here share the paging fields with HouseListTask.
     */
    private void initViews() {
        findViewById(R.id.ib_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PageListView) findViewById(R.id.listview);
        listLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.body_empty_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // 已读文章
        ArticleReadHelper readHelper = new ArticleReadHelper(mContext);

        // readHelper lets the adapter draw titles of houses already read in a lighter colour.
        adapter = new HouseAdapter(mContext, readHelper);
        adapter.setListView(listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The House comes from the tag that getView puts on the title view, not from
                // position. getView sets that tag only for rows without video. A null tag ends the
                // click with nothing opened.
                House houseItem = (House) ((TextView)view.findViewById(R.id.title)).getTag();
                if (houseItem == null) return;
                Intent intent = new Intent();
                // A stored flag in DetailStateStore decides whether the list-style detail screen
                // or the single detail screen opens.
                intent.setClass(mContext, com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore.getInstance(mContext).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the House as a Serializable under the key "house".
                bundle.putSerializable("house", houseItem);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                // After the screen starts, a MobclickAgent analytics event is sent with a fixed
                // type and action.
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("type", "price_house_item");
                eventMap.put("action", "view");
                String str = "Price_View_House";
                MobclickAgent.onEvent(mContext, str, eventMap);
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // itemsLastIndex + 1 is simply getCount(). With 20 rows, lastIndex is 20, which is
                // one past the last adapter position.
                int itemsLastIndex = adapter.getCount() - 1;
                int lastIndex = itemsLastIndex + 1;
                int state = scrollState;
                // Loading is checked only when scrolling comes to rest (SCROLL_STATE_IDLE), not on
                // every scroll frame.
                if (state == OnScrollListener.SCROLL_STATE_IDLE && lastVisiblePosition == lastIndex) {
                    // When every record is already shown, the footer is removed and no request is
                    // made.
                    if (adapter.getCount() >= totalRecords) {
                        listView.removeLoadingFooter();
                    } else if (!loadingPage) {
                        // Requests the page that the previous successful bind moved page to.
                        new HouseListTask(page).execute(new String[0]);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                // Example: firstVisibleItem 15 with 6 visible rows gives 15 + 6 - 1 = 20.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
            }

        });
    }

    /**
     * A raw AsyncTask. Its result is the Map returned by JsonParser.parse, and onPostExecute
     * receives it as an Object.
     */
    public class HouseListTask extends AsyncTask {

        /**
         * Fixed for the life of the task. On success, showResult derives the next page from this
         * value.
         */
        int pageNo = 0;

        /**
         * A field initializer, so the app version, the SDK level and the user's access token are
         * read when the task is constructed, on the main thread.
         */
        String url = "https://www.house-listing.example/Api/House/houselist" +
                "?device=android" +
                "&version=" + AppInfo.getInstance().getVersion() +
                "&sdk=" + Build.VERSION.SDK +
                "&access_token=" + ((BaseApplication) HouseActivity.this.getApplication()).getUserInfo().getAccessToken();

        public HouseListTask(int pageNo) {
            this.pageNo = pageNo;
        }

        @Override
        protected Map<String, Object> doInBackground(Object[] params) {
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                return null;
            }
            // The page sent is the pageNo passed to this task.
            String requestUrl = url +
                    "&type=" + type +
                    "&cid=" + cid +
                    "&page=" + pageNo;
            // Signing happens only after every query parameter is appended, so all of them are
            // part of the string passed to the signer. The signed URL replaces the unsigned one.
            requestUrl = SignatureUtils.sign(requestUrl);
            return JsonParser.parse(requestUrl);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // 開始
            loadingPage = true;
            // Runs on the main thread before doInBackground, so loadingPage is already true when
            // the next scroll event arrives.
            listView.showLoading();
        }

        @Override
        protected void onPostExecute(Object hashMap) {
            // The cast is needed because a raw AsyncTask delivers the result as Object.
            showResult((Map<String, Object>) hashMap);
        }

        /**
         * The order matters here. Flags and layouts are reset first, then a status "1" response is
         * bound, and only after that are the footer and empty checks run against the updated
         * adapter count.
         */
        protected void showResult(Map<String, Object> hashMap) {
            loadingPage = false;
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            listView.showMoreButton();
            // Network state is checked again at result time, so a null result caused by being
            // offline shows a toast.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }

            if (hashMap != null && !hashMap.equals("null") && !hashMap.equals("")) {
                // Only a status of exactly the string "1" is bound. Any other status leaves the
                // rows and page unchanged.
                if (hashMap.containsKey("status")) {
                    String status = (String) hashMap.get("status");
                    // A missing "data" gives an empty map. bindHouses then finds no items and no
                    // records, so it sets totalRecords to 0.
                    HashMap<String, Object> data = hashMap.containsKey("data") ? (HashMap<String, Object>) hashMap.get("data") : new HashMap<>();
                    if (status.equals("1")) {
                        bindHouses(data);
                        // Uses this task's pageNo, not an increment of page. For example, a
                        // successful task for page 3 sets page to 4.
                        page = pageNo + 1;
                    }
                }
            }

            // 完成載入更多
            if (adapter.getCount() >= totalRecords) {
                // Example: 40 rows loaded with records "40" means 40 >= 40, so the loading footer
                // is removed.
                listView.removeLoadingFooter();
            }

            // Zero rows after any response, including a failed first load, swaps the list for the
            // empty layout.
            if (adapter.getCount() == 0) {
                // 顯示空數據的layout
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A missing or "" records value becomes 0. Any other value must be a decimal integer, or
     * Integer.parseInt throws.
     */
    private void bindHouses(HashMap<String, Object> data) {
        List items = data.containsKey("items") ? (List) data.get("items") : new ArrayList();
        String records = (String) data.get("records");
        totalRecords = (records != null && !records.equals("") ? Integer.parseInt(records) : 0);
        listView.setItemTotal(totalRecords);
        // The items from this response are appended to the rows already loaded.
        houses = new ArrayList<>(houses);
        // Every item here is converted with hasVideo false, so each row built from this list uses
        // the rlItem layout.
        houses.addAll(adapter.toHouses(items, false));
        adapter.setData(houses);
    }

    /**
     * Each item view contains two layouts: llItem for video rows and rlItem for the others. A
     * ViewHolder caches the views of each inflated row.
     */
    public class HouseAdapter extends com.lanvavio.android.baselib.base.BaseListAdapter<House> {

        private ArticleReadHelper readHelper;
        private LayoutInflater inflater;
        /**
         * The badge image URL, read once at construction from the "vipPic" icon info. It is used
         * for every row whose isvip is "1".
         */
        private String picUrl;
        /**
         * For rows whose code begins with N, only the value "2" shows the is_new_house badge.
         */
        private String houseType = "";

        public HouseAdapter(Context context, ArticleReadHelper readHelper) {
            super(context);
            this.readHelper = readHelper;// 已讀文章
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            picUrl = (String) IconJsonParser.getIconInfo(context, "vipPic").get("pic_url");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            House houseItem = items.get(position);
            String houseCode = houseItem.getHouseCode();
            String houseCodeFirstLetter = "";
            // Example: "R123" gives "R" and "S9" gives "S". "A88" gives "A", which the next
            // statement turns into "N". A null or empty code stays "" and takes the non-N branch.
            if (houseCode != null && houseCode.length() > 0) {
                houseCodeFirstLetter = houseCode.substring(0, 1);
            }
            // 首字母不是 R 或 S 的都當作 N
            houseCodeFirstLetter = houseCodeFirstLetter.length() > 0 && !houseCodeFirstLetter.equals("R") && !houseCodeFirstLetter.equals("S") ? "N" : houseCodeFirstLetter;

            // A null convertView means a new row, which is inflated and gets a new holder.
            // Otherwise the holder stored in the view's tag is reused, along with whatever the
            // previous row left in its views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_house_list, null);
                holder = new ViewHolder();
                holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_house_list_item);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.item_ll_house_list_item);
                holder.price = (TextView)convertView.findViewById(R.id.price);
                holder.view = (TextView)convertView.findViewById(R.id.view_list_view_item);
                holder.commAndAddress = (TextView)convertView.findViewById(R.id.commAndAddress);
                holder.priceUnit = (TextView)convertView.findViewById(R.id.price_unit);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.isMvip = (ImageView)convertView.findViewById(R.id.is_mvip);
                holder.image = (ImageView)convertView.findViewById(R.id.image);
                holder.tagArr1 = (TextView)convertView.findViewById(R.id.tag_arr_1);
                holder.tagArr2 = (TextView)convertView.findViewById(R.id.tag_arr_2);
                holder.tagArr3 = (TextView)convertView.findViewById(R.id.tag_arr_3);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Video rows only switch layouts. None of the text, images or tags below is bound for
            // them.
            if (houseItem.isHasVideo()) {
                holder.llItem.setVisibility(View.VISIBLE);
                holder.rlItem.setVisibility(View.GONE);

            } else {
                holder.llItem.setVisibility(View.GONE);
                holder.rlItem.setVisibility(View.VISIBLE);

                holder.price.setText(houseItem.getPrice().trim());
                holder.priceUnit.setText(houseItem.getPriceUnit());
                holder.view.setText(houseItem.getArea().trim());
                holder.commAndAddress.setText(houseItem.getAddress().trim());
                holder.title.setText(houseItem.getTitle().trim());

                // toHouses defaults isvip to "0", so the badge shows only when the response sends
                // "1".
                if (houseItem.getIsMvip().equals("1")) {
                    ImageLoader.getInstance().loadUrlWithPlaceholder(picUrl, holder.isMvip, R.drawable.ic_house_mvip);
                    holder.isMvip.setVisibility(View.VISIBLE);
                } else {
                    holder.isMvip.setVisibility(View.GONE);
                }

                // The region name is compared with the "sale" and "housing" names from
                // LookupTables, and anything else gets the rent colour. Each branch sets both
                // price views, so a recycled row never keeps an old colour.
                if (houseItem.getRegionName().equals(LookupTables.typeEnglishNames.get("sale"))) {
                    ColorStateList colorStateList = context.getResources().getColorStateList(R.color.price_sale);
                    holder.price.setTextColor(colorStateList);
                    holder.priceUnit.setTextColor(colorStateList);
                }
                else if (houseItem.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
                    ColorStateList colorStateList = context.getResources().getColorStateList(R.color.price_housing);
                    holder.price.setTextColor(colorStateList);
                    holder.priceUnit.setTextColor(colorStateList);
                } else {
                    ColorStateList colorStateList = context.getResources().getColorStateList(R.color.price_rent);
                    holder.price.setTextColor(colorStateList);
                    holder.priceUnit.setTextColor(colorStateList);
                }

                String coverSrc = houseItem.getCoverSrc();
                // With no cover, the image view is cleared.
                if (!TextUtils.isEmpty(coverSrc) && !coverSrc.trim().equals("")) {
                    ImageLoader.getInstance().loadUrlWithDefault(coverSrc, holder.image);
                } else {
                    // The image is cleared because a recycled convertView may still show the
                    // previous row's cover.
                    holder.image.setImageDrawable(null);
                }


                // Each tag view is hidden when its tag is blank, so a recycled row cannot show an
                // older row's tags.
                if (!TextUtils.isEmpty(houseItem.getTagArr1()) && !houseItem.getTagArr1().trim().equals("")) {
                    holder.tagArr1.setText(houseItem.getTagArr1().trim());
                    holder.tagArr1.setVisibility(View.VISIBLE);
                } else {
                    holder.tagArr1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(houseItem.getTagArr2()) && !houseItem.getTagArr2().trim().equals("")) {
                    holder.tagArr2.setText(houseItem.getTagArr2().trim());
                    holder.tagArr2.setVisibility(View.VISIBLE);
                } else {
                    holder.tagArr2.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(houseItem.getTagArr3()) && !houseItem.getTagArr3().trim().equals("")) {
                    holder.tagArr3.setText(houseItem.getTagArr3().trim());
                    holder.tagArr3.setVisibility(View.VISIBLE);
                } else {
                    holder.tagArr3.setVisibility(View.GONE);
                }

                // N rows move fields around. Area plus area unit go into view, unit price plus
                // unit go into commAndAddress, total price goes into price, and the address moves
                // to commAndAddress2222. Example: area "500" and area unit "X" show as "500X".
                if (houseCodeFirstLetter.equals("N")) {
                    holder.view.setText(houseItem.getArea().trim() + houseItem.getAreaUnit().trim());
                    holder.commAndAddress.setText(houseItem.getPrice().trim() + houseItem.getPriceUnit().trim());
                    holder.price.setText(houseItem.getTotalPrice().trim());
                    holder.priceUnit.setText(houseItem.getTotalUnit());
                    // These extra views are looked up by id on every bind rather than cached in
                    // the holder.
                    TextView commAndAddress = (TextView)convertView.findViewById(R.id.commAndAddress2222);
                    commAndAddress.setText(houseItem.getAddress().trim());
                    commAndAddress.setVisibility(View.VISIBLE);

                    if (houseType != null && houseType.equals("2")) {
                        ImageView isNewHouse = (ImageView)convertView.findViewById(R.id.is_new_house);
                        isNewHouse.setVisibility(View.VISIBLE);
                    } else {
                        ImageView isNewHouse = (ImageView)convertView.findViewById(R.id.is_new_house);
                        isNewHouse.setVisibility(View.GONE);
                    }

                    // A remark of "2" shows only is_new_house_2, "3" shows only is_new_house_3,
                    // and any other value shows neither.
                    if (houseItem.getRemark().equals("2")) {
                        ImageView isNewHouse2 = (ImageView)convertView.findViewById(R.id.is_new_house_2);
                        isNewHouse2.setVisibility(View.VISIBLE);

                        ImageView isNewHouse3 = (ImageView)convertView.findViewById(R.id.is_new_house_3);
                        isNewHouse3.setVisibility(View.GONE);
                    } else if (houseItem.getRemark().equals("3")) {
                        ImageView isNewHouse2 = (ImageView)convertView.findViewById(R.id.is_new_house_2);
                        isNewHouse2.setVisibility(View.GONE);

                        ImageView isNewHouse3 = (ImageView)convertView.findViewById(R.id.is_new_house_3);
                        isNewHouse3.setVisibility(View.VISIBLE);
                    } else {
                        ImageView isNewHouse2 = (ImageView)convertView.findViewById(R.id.is_new_house_2);
                        isNewHouse2.setVisibility(View.GONE);
                        ImageView isNewHouse3 = (ImageView)convertView.findViewById(R.id.is_new_house_3);
                        isNewHouse3.setVisibility(View.GONE);
                    }

                } else {
                    // Non-N rows hide the extra address view and all three badges, so a view
                    // recycled from an N row does not keep them.
                    TextView commAndAddress = (TextView)convertView.findViewById(R.id.commAndAddress2222);
                    commAndAddress.setText(houseItem.getAddress().trim());
                    commAndAddress.setVisibility(View.GONE);

                    ImageView isNewHouse = (ImageView)convertView.findViewById(R.id.is_new_house);
                    isNewHouse.setVisibility(View.GONE);

                    ImageView isNewHouse2 = (ImageView)convertView.findViewById(R.id.is_new_house_2);
                    isNewHouse2.setVisibility(View.GONE);

                    ImageView isNewHouse3 = (ImageView)convertView.findViewById(R.id.is_new_house_3);
                    isNewHouse3.setVisibility(View.GONE);
                }

                // The item click listener reads this tag to find the House for the tapped row.
                holder.title.setTag(houseItem);
                // Read state is looked up by house code: read titles turn grey (#ff666666) and
                // unread ones black. With no readHelper, the title keeps whatever colour the view
                // already had.
                if (readHelper != null) {
                    if (readHelper.isArticleRead(readHelper, houseItem.getHouseCode())) {
                        TextView title = (TextView)convertView.findViewById(R.id.title);
                        title.setTextColor(Color.parseColor("#ff666666"));
                    } else {
                        TextView title = (TextView)convertView.findViewById(R.id.title);
                        title.setTextColor(Color.parseColor("#000000"));
                    }
                }
            }

            return convertView;
        }

        /**
         * Each map becomes a House, and a missing key becomes a default: "" for most fields, "0"
         * for isvip and "-1" for ownerid. A null or empty list gives an empty list. A present
         * value that is not a String makes the cast throw.
         */
        public List<House> toHouses(List<HashMap<String, Object>> list, boolean hasVideo) {
            List houseList = new ArrayList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Object itemMap = (HashMap) list.get(i);
                    House houseItem = new House();

                    houseItem.setHasVideo(hasVideo);
                    houseItem.setHouseCode(((HashMap) itemMap).containsKey("houseid") ? (String) ((HashMap) itemMap).get("houseid") : "");
                    houseItem.setTitle(((HashMap) itemMap).containsKey("title") ? (String) ((HashMap) itemMap).get("title") : "");
                    houseItem.setPrice(((HashMap) itemMap).containsKey("price") ? (String) ((HashMap) itemMap).get("price") : "");
                    houseItem.setPriceUnit(((HashMap) itemMap).containsKey("price_unit") ? (String) ((HashMap) itemMap).get("price_unit") : "");
                    houseItem.setArea(((HashMap) itemMap).containsKey("area") ? (String) ((HashMap) itemMap).get("area") : "");
                    houseItem.setAddress(((HashMap) itemMap).containsKey("address") ? (String) ((HashMap) itemMap).get("address") : "");
                    houseItem.setIsMvip(((HashMap) itemMap).containsKey("isvip") ? (String) ((HashMap) itemMap).get("isvip") : "0");
                    houseItem.setOwnerId(((HashMap) itemMap).containsKey("ownerid") ? (String) ((HashMap) itemMap).get("ownerid") : "-1");
                    houseItem.setCoverSrc(((HashMap) itemMap).containsKey("cover_src") ? (String) ((HashMap) itemMap).get("cover_src") : "");

                    houseItem.setTagArr1("");
                    houseItem.setTagArr2("");
                    houseItem.setTagArr3("");
                    // tagArr is optional. Without it, all three tags stay "".
                    ArrayList tags = ((HashMap) itemMap).containsKey("tagArr") ? (ArrayList) ((HashMap) itemMap).get("tagArr") : null;
                    if (tags != null) {
                        // 只取前三個非空標籤
                        int j = 0;
                        // j counts accepted tags. Example: ["", "A", "  ", "B", "C", "D"] gives
                        // "A", "B" and "C". "D" raises j to 3, but no case matches. Tags are
                        // stored untrimmed, and getView trims them when it shows them.
                        for (int k = 0; k < ((ArrayList) tags).size(); k++) {
                            String str = (String) ((ArrayList) tags).get(k);
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            if (!str.trim().equals("")) {
                                switch (j) {
                                    case 0:
                                        houseItem.setTagArr1(str);
                                        break;
                                    case 1:
                                        houseItem.setTagArr2(str);
                                        break;
                                    case 2:
                                        houseItem.setTagArr3(str);
                                        break;
                                }
                                j++;
                            }
                        }
                    }

                    houseList.add(houseItem);
                }
            }
            return houseList;
        }

        /**
         * Holds views found once per inflated row, so that later binds of a recycled row skip
         * findViewById for these fields.
         */
        class ViewHolder {

            public RelativeLayout rlItem;
            public LinearLayout llItem;
            public TextView price;
            public TextView view;
            public TextView commAndAddress;
            public TextView priceUnit;
            public TextView title;
            public ImageView isMvip;
            public ImageView image;
            public TextView tagArr1;
            public TextView tagArr2;
            public TextView tagArr3;

        }

    }

}
