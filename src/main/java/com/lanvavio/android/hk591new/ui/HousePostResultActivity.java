/*
 * Confirms a house post and holds the posted House, taken from the "house" extra. Its buttons
 * either open that house's detail screen, choosing a list-style or single detail screen through
 * DetailStateStore, or share the house through SearchFilterHelper. The toolbar's back arrow closes
 * the screen. For a logged-in user, onCreate also requests invitation data and shows a ShareDialog
 * with the invite code and house-post share text when the reply's status is "1". An
 * EvaluationDialog is then set up and asked to check for a prompt, regardless of the network
 * reply.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.fragment.ShareDialog;
import com.lanvavio.android.hk591new.widget2.EvaluationDialog;

import java.util.HashMap;

public class HousePostResultActivity extends BaseAppCompatActivity {

    private Context context;
    private House house;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_post_result);
        context = this;

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // house stays null when there are no extras, and the buttons then pass null on.
            house = (House)bundle.getSerializable("house");
        }

        initButtons();
        initToolbar();
        //初始化邀請碼
        if (((BaseApplication)getApplication()).isLoggedIn()) {
            // The access token and docs=housepost are appended with leading "&", so the base
            // invitationPopUrl is expected to already carry a query. The token is concatenated as
            // given.
            String url = ApiUrls.invitationPopUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&docs=" + "housepost";
            HttpRequestManager.getInstance().get(url, new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    // An empty reply shows nothing, and so does a reply without a "status" key.
                    if (!TextUtils.isEmpty(result)) {
                        HashMap<String, Object> map = JsonParser.parse(result);
                        if (map == null || map.equals("null") || map.equals("")) return;
                        if (!map.containsKey("status")) return;
                        String status = map.containsKey("status") ? (String) map.get("status") : "0";
                        // A missing "data" becomes an empty map, so the lookups below fall back to
                        // their defaults, which are "" for the invite code and the house-post
                        // subject and text.
                        HashMap<String, String> data = map.containsKey("data") ? (HashMap<String, String>) map.get("data") : new HashMap<String, String>();
                        if (status.equals("1")) {
                            String shareSubjectWitness = data.containsKey("share_subject_witness") ? (String) data.get("share_subject_witness") : null;
                            String shareSubjectHousePost = data.containsKey("share_subject_housepost") ? (String) data.get("share_subject_housepost") : "";
                            String shareSubjectUserCenter = data.containsKey("share_subject_usercenter") ? (String) data.get("share_subject_usercenter") : null;
                            String shareTextWitness = data.containsKey("share_text_witness") ? (String) data.get("share_text_witness") : null;
                            String shareTextHousePost = data.containsKey("share_text_housepost") ? (String) data.get("share_text_housepost") : "";
                            String shareTextUserCenter = data.containsKey("share_text_usercenter") ? (String) data.get("share_text_usercenter") : null;
                            String inviteCode = data.containsKey("invite_code") ? (String) data.get("invite_code") : "";
                            // The dialog receives the invite code plus the house-post subject and
                            // text.
                            ShareDialog newFragment = ShareDialog.newInstance(inviteCode, shareSubjectHousePost, shareTextHousePost);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            // The dialog is attached under the tag "df" with a fade transition. The reply
                            // may come after the screen was left, so the state's loss is allowed.
                            transaction.add(newFragment, "df").commitAllowingStateLoss();
                        } else if (status.equals("0")) {

                        }
                    }
                }
            });
        }
        //评价提示框
        EvaluationDialog evaluationDialog = new EvaluationDialog(this);
        // Runs on every creation, whether or not the user is logged in.
        evaluationDialog.setup(this);
        evaluationDialog.checkPublishPrompt();

    }

    private void initButtons(){

        Button btnViewDetail = (Button)findViewById(R.id.bt_view_detail);
        btnViewDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens HouseDetailListActivity when isJumpDetailList is true, and
                // HouseDetailActivity otherwise. Either one receives the House as the "house"
                // extra, and finishing afterward keeps back navigation from returning here.
                intent.setClass(context, DetailStateStore.getInstance(context).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("house", house);
                intent.putExtras(bundle);
                context.startActivity(intent);
                finish();
            }
        });

        LinearLayout llHouseShare = (LinearLayout)findViewById(R.id.ll_house_share);
        llHouseShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is created for each tap, with this activity as its context.
                new SearchFilterHelper(context).shareHouse(house);
            }
        });
    }

    private void initToolbar() {

        Toolbar customToolbar = (Toolbar)findViewById(R.id.id_toolbar);
        customToolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(customToolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just called. Hiding
        // the built-in title leaves the centred toolbar_title view as the only title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleTextView = (TextView)findViewById(R.id.toolbar_title);
        // Gravity.CENTER in Toolbar.LayoutParams centres the custom title within the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        titleTextView.setLayoutParams(layoutParams);
        titleTextView.setText(R.string.house_post_result_header_title);

        // Set after setSupportActionBar so this listener is the one in effect; the arrow simply
        // closes the screen.
        customToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
