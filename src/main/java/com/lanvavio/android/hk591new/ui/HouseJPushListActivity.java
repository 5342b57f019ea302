/*
 * Shows the recommended houses opened from a push notification. onCreate clears the
 * is_has_house_push flag and wires the views. It then sets the title from the type extra and
 * starts a PushListLoadTask for the url extra when the network is up. Straight after that it
 * renders the last response cached in SharedPrefs. The task caches each non-empty response under
 * house_push_list_data and passes it to parseResponse, which turns the JSON items into House
 * objects through parseHouses and puts them in houseList, the list the adapter shows. Tapping a
 * house opens a detail screen, and going back leads to MainActivity.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter2;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 极光推送列表
 */
public class HouseJPushListActivity extends BaseActivity implements OnClickListener {
      private Context context = null;

      //SharedPrefs
      private SharedPrefs storage = null;

      //界面控件
      private ImageButton backButton = null;
      private TextView titleView = null;
      private ListView listView = null;
      private LinearLayout emptyLayout = null;
      private LinearLayout reloadLayout = null;
      private LinearLayout loadingLayout = null;

      //adapter
      private HouseListAdapter2 adapter = null;
      /**
       * The same instance is handed to HouseListAdapter2, so it is changed in place with clear and
       * addAll rather than replaced.
       */
      private List<House> houseList = null;
      /**
       * A path that is appended to the fixed host to form the request URL, and also passed to the
       * detail screen.
       */
      private String listUrl = "";
      /**
       * houseIds and totalCount come from data.ids and data.records of the last successful
       * response and stay empty until one arrives; both are forwarded to the detail screen.
       */
      private String houseIds = "";
      private String totalCount = "";

      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.context = this;
            this.setContentView(R.layout.activity_house_jpush_list);

            // Opening this screen resets the is_has_house_push flag to "0" in the "hk591new"
            // preferences.
            storage = new SharedPrefs(HouseJPushListActivity.this, "hk591new");
            storage.putString("is_has_house_push", "0");
            storage.commit();

            // Views must be looked up first, because the extras block below uses titleView and
            // reloadLayout; a null titleView would skip loading altogether.
            initViews();
            initListeners();

            Intent intent = getIntent();
            if (intent != null) {
                  Bundle bundle = intent.getExtras();
                  if (bundle != null) {
                        if (bundle.containsKey("url")) {
                              listUrl = bundle.getString("url");
                        }
                        // Loading only starts for a non-blank url. type defaults to "1": "1" shows
                        // the rent title and "2" the sale title, while any other value keeps the
                        // layout's title.
                        if ((!TextUtils.isEmpty(listUrl)) && (!listUrl.trim().equals("")) && (titleView != null)) {
                              String type = "1";
                              if (bundle.containsKey("type")) {
                                    type = bundle.getString("type");
                              }
                              if (type.equals("1")) {
                                    titleView.setText(getString(R.string.rent_recommend));
                              } else if (type.equals("2")) {
                                    titleView.setText(getString(R.string.sale_recommend));
                              }
                              // Without a network the reload layout is shown, and its click
                              // retries with the same listUrl.
                              if (NetworkUtils.isNetworkAvailable(this)) {
                                    String url = "https://www.house-portal.example" + listUrl;
                                    PushListLoadTask listLoadTask = new PushListLoadTask(url);
                                    listLoadTask.execute();
                                    reloadLayout.setVisibility(View.GONE);
                              } else {
                                    reloadLayout.setVisibility(View.VISIBLE);
                              }
                        }
                  }
            }

            // execute() only queues the task, whose onPostExecute runs on the main thread after
            // onCreate returns. The cached response is therefore drawn first and replaced when the
            // new one arrives. It may belong to an earlier push.
            if (storage != null) {
                  String house_list_res = storage.getString("house_push_list_data", "");
                  parseResponse(house_list_res);
            }
      }

      private void initViews() {

            reloadLayout = (LinearLayout) findViewById(R.id.ll_reload);
            reloadLayout.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        // A retry starts only when the network is back; otherwise the reload
                        // layout stays visible and a toast reports the error.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                              reloadLayout.setVisibility(View.GONE);
                              String url = "https://www.house-portal.example" + listUrl;
                              PushListLoadTask listLoadTask = new PushListLoadTask(url);
                              listLoadTask.execute();
                        } else {
                              reloadLayout.setVisibility(View.VISIBLE);
                              CustomToast.createToast(context, context.getResources().getString(R.string.sys_network_error)).show();
                        }
                  }
            });

            emptyLayout = (LinearLayout) findViewById(R.id.ll_house_default);
            loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

            backButton = (ImageButton) findViewById(R.id.head_back_btn);
            titleView = (TextView) findViewById(R.id.tv_title);
            listView = (ListView) findViewById(R.id.house_listview);

            // Starts empty so the screen can render at once; parseResponse fills this same list
            // later.
            houseList = new ArrayList<>();
            adapter = new HouseListAdapter2(this, houseList);
            listView.setAdapter(adapter);
      }

      private void initListeners() {
            if (backButton != null) {
                  backButton.setOnClickListener(this);
            }
            if (listView != null) {
                  listView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                              // Guards against an index beyond the loaded list.
                              if ((houseList != null) && (houseList.size() > index)) {
                                    House house = houseList.get(index);
                                    Intent intent = new Intent();
                                    // DetailStateStore decides which detail screen opens; both
                                    // receive the same extras: ids, list_url, house and
                                    // item_total.
                                    if (DetailStateStore.getInstance(context).isJumpDetailList()) {
                                          intent.setClass(context, HouseDetailListActivity.class);
                                    } else {
                                          intent.setClass(context, HouseDetailActivity.class);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ids", houseIds);
                                    bundle.putString("list_url", listUrl);
                                    bundle.putSerializable("house", house);
                                    bundle.putString("item_total", totalCount);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    MobclickAgent.onEvent(HouseJPushListActivity.this, "HouseJPushList", "go_detail");
                              }
                        }
                  });
            }
      }

      public void onClick(View view) {
            if (view.getId() == R.id.head_back_btn) {
                  goHome();
            }
      }


      /**
       * super.onBackPressed finishes this activity, and goHome then starts MainActivity, so back
       * from here always leads to the main screen.
       */
      @Override
      public void onBackPressed() {
            super.onBackPressed();
            goHome();
      }

      /**
       * Used by both the header back button and the system back key; it also logs a go_home
       * analytics event.
       */
      private void goHome(){
            Intent intent = new Intent();
            intent.setClass(HouseJPushListActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            MobclickAgent.onEvent(HouseJPushListActivity.this, "HouseJPushList", "go_home");
      }

      /**
       * Expects JSON whose status is "1" and whose data map holds an items list plus optional ids
       * and records. Any exception, such as non-JSON text, a missing data map or a wrong type in a
       * cast, is swallowed and leaves the list unchanged.
       */
      private void parseResponse(String response) {
            try {
                  if (TextUtils.isEmpty(response)) {
                        return;
                  }

                  HashMap<String, Object> result = JsonParser.parse(response);
                  if ((result != null) && (result.containsKey("status"))) {

                        String status = (String) result.get("status");
                        if (status.equals("1")) {

                              HashMap<String, Object> data = (HashMap<String, Object>) result.get("data");
                              List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("items");

                              houseIds = data.containsKey("ids") ? (String) data.get("ids") : "";
                              totalCount = data.containsKey("records") ? (String) data.get("records") : "";

                              List<House> latestHouseList = parseHouses(items);

                              // The list is replaced only when the new response has at least one
                              // house, so an empty items list keeps the houses already shown. The
                              // come_in event is logged only on such a replacement.
                              if ((houseList != null) && (latestHouseList != null) && (latestHouseList.size() > 0)) {
                                    houseList.clear();
                                    houseList.addAll(latestHouseList);
                                    adapter.notifyDataSetChanged();

                                    MobclickAgent.onEvent(HouseJPushListActivity.this, "HouseJPushList", "come_in");
                              }

                              // The empty view follows the list size after any replacement, so it
                              // appears only when nothing at all could be shown.
                              if ((houseList != null) && (houseList.size() > 0)) {
                                    emptyLayout.setVisibility(View.GONE);
                              } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                              }

                              reloadLayout.setVisibility(View.GONE);

                        } else {
                              // A status other than "1" shows the reload option only when no
                              // houses are displayed yet.
                              if (houseList.size() <= 0) {
                                    reloadLayout.setVisibility(View.VISIBLE);
                              }
                        }
                  }
            } catch (Exception e) {
            }
      }

      /**
       * Missing string fields default to "", except isvip, which defaults to "0", and ownerid,
       * which defaults to "-1".
       */
      private List<House> parseHouses(List<HashMap<String, Object>> items) {
            List<House> houseList = new ArrayList<>();
            if ((items != null) && (items.size() > 0)) {
                  for (int i = 0; i < items.size(); i++) {
                        HashMap<String, Object> item = items.get(i);
                        House house = new House();

                        house.setHouseCode(item.containsKey("houseid") ? (String) item.get("houseid") : "");
                        house.setPrice(item.containsKey("money") ? (String) item.get("money") : "");
                        house.setPriceUnit(item.containsKey("price_unit") ? ((String) item.get("price_unit")) : "");

                        String title = item.containsKey("title") ? (String) item.get("title") : "";
                        house.setTitle(title);
                        String area = item.containsKey("area") ? (String) item.get("area") : "";
                        house.setArea(area);
                        String address  = item.containsKey("address") ? (String) item.get("address") : "";
                        house.setAddress(address);
                        String coverSrc = item.containsKey("cover_src") ? (String) item.get("cover_src") : "";
                        house.setCoverSrc(coverSrc);
                        String isMvip = item.containsKey("isvip") ? (String) item.get("isvip") : "0";
                        house.setIsMvip(isMvip);
                        String ownerId = item.containsKey("ownerid") ? (String) item.get("ownerid") : "-1";
                        house.setOwnerId(ownerId);

                        house.setTagArr1("");
                        house.setTagArr2("");
                        house.setTagArr3("");

                        // The first three non-blank tags fill slots 1 to 3 in order; blank tags
                        // use no slot and any tag after the third is dropped. For example, ["A",
                        // "", "B"] gives tag 1 "A", tag 2 "B" and tag 3 "".
                        ArrayList<String> tagArr = item.containsKey("tagArr") ? (ArrayList<String>) item.get("tagArr") : null;
                        if (tagArr != null) {
                              int start = 0;
                              for (int j = 0; j < tagArr.size(); j++) {
                                    String tagStr = tagArr.get(j);
                                    if ((!TextUtils.isEmpty(tagStr)) && (!tagStr.trim().equals(""))) {
                                          switch (start) {
                                                case 0:
                                                      house.setTagArr1(tagStr);
                                                      break;
                                                case 1:
                                                      house.setTagArr2(tagStr);
                                                      break;
                                                case 2:
                                                      house.setTagArr3(tagStr);
                                                      break;
                                          }
                                          start++;
                                    }
                              }
                        }
                        houseList.add(house);

                        // Only the first house's title is saved, under push_house_title.
                        if ((i == 0) && (storage != null)) {
                              storage.putString("push_house_title", "" + house.getTitle());
                              storage.commit();
                        }
                  }
            }
            return houseList;
      }

      /**
       * Loads one push list. onPreExecute shows the loading view, the background step produces the
       * response text, and onLoaded runs on the main thread to hide the loading view, cache the
       * text and parse it.
       */
      private class PushListLoadTask extends AsyncTask<String, Void, String> {
            private String url = null;

            public PushListLoadTask(String url) {
                  this.url = url;
            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();
                  if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.VISIBLE);
                  }
            }

            @Override
            protected String doInBackground(String... strings) {
                  // The execute arguments are not used for the request; the URL comes from the
                  // constructor.
                  return fetchPage(strings);
            }

            protected String fetchPage(String... strings) {
                  // The string SignatureUtils.sign returns for the URL is used as the response
                  // body.
                  String result = SignatureUtils.sign(url);
                  return result;
            }

            @Override
            protected void onPostExecute(String result) {
                  onLoaded(result);
            }

            protected void onLoaded(String result) {
                  if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                  }
                  // An empty result hides the spinner but leaves both the cache and the displayed
                  // list as they were.
                  if (TextUtils.isEmpty(result)) {
                        return;
                  }

                  // The response is cached before parsing, so the next opening renders it even if
                  // parsing here fails.
                  if (storage != null) {
                        storage.putString("house_push_list_data", result);
                        storage.commit();
                  }

                  parseResponse(result);
            }

            @Override
            protected void onCancelled() {
                  // Hides the loading view so a cancelled load does not leave the spinner showing.
                  super.onCancelled();
                  if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                  }
            }
      }

}
