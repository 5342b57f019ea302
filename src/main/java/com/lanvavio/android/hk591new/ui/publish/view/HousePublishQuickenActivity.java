/*
 * Hosts QuickPublishFragment in its container and acts as the fragment's state listener, turning
 * item-count updates into the title text. Only the count callback has an effect; the stand-count
 * and stand-type callbacks are received and ignored.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.fragment.QuickPublishFragment;
import com.lanvavio.android.hk591new.interfaces.OnQuickPublishStateListener;

/**
 * The quick-publish screen the posting form opens: it holds the quick-publish list (listings
 * found elsewhere, to publish singly or in batches) and shows how many there are in its title.
 */
public class HousePublishQuickenActivity extends BaseAppCompatActivity implements OnQuickPublishStateListener {

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_quicken);
        titleText = findViewById(R.id.quicken_title);
        findViewById(R.id.quicken_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            QuickPublishFragment fragment = QuickPublishFragment.newInstance();
            fragment.setPublishStateListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.quicken_container, fragment).commit();
        }
    }

    @Override
    public void onItemCountChanged(int count) {
        // A count of 3 gives "快速刊登(3)"; zero or a negative count shows the bare title.
        titleText.setText(count > 0 ? "快速刊登(" + count + ")" : "快速刊登");
    }

    @Override
    public void onStandCountLoaded(String standCount) {
    }

    @Override
    public void onAllowStandTypeLoaded(String allowStandType) {
    }
}
