/*
 * Offers three follow-ups once a house listing exists: start another post, open the house's
 * details, or share it. The House arrives as a serializable "house" extra and is handed on
 * unchanged to the details screen or the share helper. The post and details buttons close this
 * screen after starting the next one; share leaves it open.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;

public class HousePostTipsActivity extends BaseActivity {
    private Context context;
    private ImageButton backButton;
    private House house;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_post_tips);

        context = this;

        //获取传入参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // house stays null when no extras are passed, and that null is then forwarded by the
            // details and share buttons.
            house = (House) bundle.getSerializable("house");
        }

        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.head_left_btn);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                HousePostTipsActivity.this.finish();
            }
        });

        Button button = (Button) findViewById(R.id.bt_post);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                Intent intent = new Intent();
                // Restarts the posting flow at the type choice; finish() keeps this screen off the
                // back stack.
                intent.setClass(HousePostTipsActivity.this, HousePostTypeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        button = (Button) findViewById(R.id.bt_detail);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                Intent intent = new Intent();
                DetailStateStore store = DetailStateStore.getInstance(context);
                // A stored flag in DetailStateStore picks the destination: HouseDetailListActivity
                // when it is set, HouseDetailActivity otherwise.
                intent.setClass(context, store.isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);

                Bundle bundle = new Bundle();
                // The details screen gets the same House under the same "house" key.
                bundle.putSerializable("house", house);

                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        button = (Button) findViewById(R.id.bt_share);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                // A fresh helper is made on each tap, and this screen stays open while sharing.
                SearchFilterHelper helper = new SearchFilterHelper(context);
                helper.shareHouse(house);
            }
        });

    }
}
