/*
 * Works in two steps. The constructor builds the title and the open button. Then show(newsId,
 * cancelable) fetches the article and calls the plain show() only when the reply's status is "1",
 * so nothing appears for a missing id or a failed reply. The open button copies the contact
 * bundle, adds the stored news id and starts the news page.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.NewHouseNewsDetailActivity;
import com.valtavik.fast.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The news of a new home that a push notification opened the home's page for: the article's title,
 * and a button that opens the article's page with the home's contact (the page's bundle).
 */
public class NewsPushDialog extends Dialog {
    /**
     * Kept as given and copied on every tap, so the added "news_id" never changes the caller's
     * bundle.
     */
    private final Bundle contactBundle;
    private final TextView titleText;
    /**
     * Set by show before the request and read by the open button.
     */
    private String newsId = "";

    public NewsPushDialog(final Context context, Bundle contactBundle, String detailId) {
        super(context);
        this.contactBundle = contactBundle;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(24, 24, 24, 24);
        titleText = new TextView(context);
        titleText.setTextColor(0xFF333333);
        root.addView(titleText);
        Button open = new Button(context);
        open.setText("查看");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Bundle bundle = new Bundle(NewsPushDialog.this.contactBundle);
                bundle.putString("news_id", newsId);
                Intent intent = new Intent(context, NewHouseNewsDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        root.addView(open);
        setContentView(root);
    }

    /** Loads the article newsId and shows its title once it arrives (nothing without an id). */
    public void show(String newsId, boolean cancelable) {
        this.newsId = newsId;
        // Cancelability is applied even when no request follows.
        setCancelable(cancelable);
        if (TextUtils.isEmpty(newsId)) {
            return;
        }
        // The id is added as "&id=" without encoding.
        HttpRequestManager.getInstance().get(ApiUrls.NEWS_DETAIL_URL + "&id=" + newsId, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject root = JsonUtils.parseObject(result);
                // Any other status, or a reply that does not parse, leaves the dialog unshown with
                // no message.
                if (root != null && "1".equals(JsonUtils.getString(root, "status"))) {
                    // The title is read from the reply's "data" object.
                    titleText.setText(JsonUtils.getString(root.optJSONObject("data"), "title"));
                    show();
                }
            }
        });
    }
}
