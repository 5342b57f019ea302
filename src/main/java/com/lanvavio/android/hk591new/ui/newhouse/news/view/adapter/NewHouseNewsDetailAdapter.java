/*
 * Renders each `EstateNewsDetail` as a full page in a RecyclerView. A page holds an optional web
 * view for its web URL, the title, date and view count, an HTML body, share and copy-link buttons,
 * and a nested list of related news. Image and link taps in the body and full-screen changes from
 * the web view go to the `NewsDetailCallback` given to `setListener`. Sharing uses the dialog
 * given to `setShareDialog`. The contact values from the constructor bundle are passed on when a
 * related item opens a new detail screen. After layout, a page shorter than the screen gets its
 * footer stretched to fill the gap.
 */
package com.lanvavio.android.hk591new.ui.newhouse.news.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.NewsDetailCallback;
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetail;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.NewHouseNewsDetailActivity;
import com.lanvavio.android.hk591new.widget.htmltextview.HtmlImageGetter;
import com.lanvavio.android.hk591new.widget.htmltextview.HtmlTextView;
import com.lanvavio.android.hk591new.widget.htmltextview.OnATagClickListener;
import com.lanvavio.android.hk591new.widget.htmltextview.OnImageClickListener;
import com.facebook.share.widget.ShareDialog;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.ScreenUtils;

import java.util.List;

public class NewHouseNewsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<EstateNewsDetail> newsList;

    /**
     * Added to the body height when checking for a gap, and 22% of it is added to the footer that
     * fills the gap.
     */
    private float screenHeight;

    private NewsDetailCallback listener;

    private ShareDialog shareDialog;
    private String agentNum;
    private String agencyName;
    private String agencyMobile;
    private String detailId;
    private String agentId;
    private String whatsAppUrl;
    private String whatsAppMobile;
    private String avatar;
    private String identityTag;
    private String contacts;
    private String shareContent;
    private String companyName;
    private String uiStyle;
    private boolean isIm;
    private String targetUid;
    private String targetName;

    /**
     * contactBundle: the new home's contact extras, handed on to the related news it opens;
     * screenHeight: the height the screen's bars take, added to a page's height before the gap
     * under a short page is filled.
     */
    public NewHouseNewsDetailAdapter(Activity context, Bundle contactBundle, List<EstateNewsDetail> newsList, float screenHeight) {
        this.context = context;
        this.newsList = newsList;
        this.screenHeight = screenHeight;
        agentNum = JsonUtils.getBundleString(contactBundle, "agent_num");
        agencyName = JsonUtils.getBundleString(contactBundle, "agency_name");
        agencyMobile = JsonUtils.getBundleString(contactBundle, "agency_mobile");
        detailId = JsonUtils.getBundleString(contactBundle, "detail_id");
        agentId = JsonUtils.getBundleString(contactBundle, "agent_id");
        whatsAppUrl = JsonUtils.getBundleString(contactBundle, "whats_app_url");
        whatsAppMobile = JsonUtils.getBundleString(contactBundle, "whats_app_mobile");
        avatar = JsonUtils.getBundleString(contactBundle, "avatar");
        identityTag = JsonUtils.getBundleString(contactBundle, "identity_tag");
        contacts = JsonUtils.getBundleString(contactBundle, "contacts");
        shareContent = JsonUtils.getBundleString(contactBundle, "share_content");
        companyName = JsonUtils.getBundleString(contactBundle, "company_name");
        uiStyle = JsonUtils.getBundleString(contactBundle, "ui_style");
        // Checks for a null bundle directly, so a missing bundle gives false.
        isIm = contactBundle != null && contactBundle.getBoolean("is_im", false);
        targetUid = JsonUtils.getBundleString(contactBundle, "target_uid");
        targetName = JsonUtils.getBundleString(contactBundle, "target_name");
    }

    public void setListener(NewsDetailCallback listener) {
        this.listener = listener;
    }

    public void setShareDialog(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    /**
     * Looks up one page's views and configures its WebView once per created holder.
     * `onBindViewHolder` only fills in content.
     */
    private class NewsDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView browseCountView;
        public HtmlTextView contentView;

        public ImageView shareButton;
        public ImageView copyLinkButton;
        public LinearLayout relatedContainer;
        public LinearLayout tagContainer;
        public RecyclerView relatedList;
        public View divider;
        public View topDivider;
        public WebView webView;
        public LinearLayout bodyContainer;
        public TextView footerView;
        public int footerHeight;

        public NewsDetailViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text_title);
            dateView = itemView.findViewById(R.id.text_date);
            browseCountView = itemView.findViewById(R.id.text_count);
            contentView = itemView.findViewById(R.id.text_content);

            shareButton = itemView.findViewById(R.id.image_share);
            copyLinkButton = itemView.findViewById(R.id.image_copy_link);
            relatedContainer = itemView.findViewById(R.id.ll_related_news);
            tagContainer = itemView.findViewById(R.id.ll_tag);
            relatedList = itemView.findViewById(R.id.recycler_view);
            relatedList.setVisibility(View.VISIBLE);

            divider = itemView.findViewById(R.id.divider_2);
            topDivider = itemView.findViewById(R.id.divider_1);
            webView = itemView.findViewById(R.id.detail_web_view);

            //启用js
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Fixes text zoom at 100%, so the system font scale does not resize the web page text.
            webSettings.setTextZoom(100);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setDefaultTextEncodingName("UTF-8");
            // These methods exist only from API 16, so they are guarded by version.
            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            //播放音视频不需要手势触发事件
            if (Build.VERSION.SDK_INT >= 17) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }

            //启用DOM存储
            webSettings.setDomStorageEnabled(true);
            //启用缓存
            webSettings.setAppCacheEnabled(true);

            // Removes these JavaScript interface names from the web view. Any exception is ignored
            // so holder creation continues.
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception ignored) {
            }

            // Both overloads return true, which blocks every navigation started inside the page.
            // The web view stays on the URL loaded in bind.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });

            //全屏监听
            webView.setWebChromeClient(new WebChromeClient() {
                //退出全屏
                @Override
                public void onHideCustomView() {
                    // Reports leaving full screen with a null view and callback, so the host can
                    // take down what it showed.
                    if (listener != null) {
                        listener.onCustomViewChanged(null, null, false);
                    }
                    super.onHideCustomView();
                }

                //进入全屏
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // Passes the full-screen view and its callback to the host, which is
                    // responsible for displaying it.
                    if (listener != null) {
                        listener.onCustomViewChanged(view, callback, true);
                    }
                    super.onShowCustomView(view, callback);
                }
            });

            bodyContainer = itemView.findViewById(R.id.ll_body_container);
            footerView = itemView.findViewById(R.id.empty_view);
            // The footer's height from the layout file. Bind restores it before measuring, because
            // a reused holder may carry a footer stretched for an earlier page.
            footerHeight = footerView.getLayoutParams().height;
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items.
        if (newsList != null && newsList.size() > 0) {
            return newsList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binds only while the position is inside the list and the holder is this adapter's own
        // type.
        if (holder != null && newsList != null && newsList.size() > position && holder instanceof NewsDetailViewHolder) {
            NewsDetailViewHolder viewHolder = (NewsDetailViewHolder) holder;
            EstateNewsDetail detail = newsList.get(position);

            String videoUrl = detail.getWebUrl();
            // An empty URL or "0" counts as having no web content, and the web view is hidden.
            if (!TextUtils.isEmpty(videoUrl) && !videoUrl.equals("0")) {
                viewHolder.webView.setVisibility(View.VISIBLE);
                viewHolder.webView.loadUrl(videoUrl);
            } else {
                viewHolder.webView.setVisibility(View.GONE);
            }

            viewHolder.titleView.setText(detail.getTitle());
            viewHolder.titleView.setFocusableInTouchMode(false);
            viewHolder.dateView.setText(detail.getTime());
            viewHolder.browseCountView.setText(detail.getBrowseCount());

            viewHolder.contentView.setFocusableInTouchMode(false);
            viewHolder.contentView.requestFocus();
            // Image taps go to `onImageClicked`. Other taps reported here go to `onLinkClicked`
            // with type 1, and anchor-tag taps below use type 2.
            viewHolder.contentView.setOnClickImageListener(new OnImageClickListener() {
                @Override
                public void onImageClick(View view, String imageUrl, String tagUrl, String title, boolean isImage) {
                    if (listener != null) {
                        if (isImage) {
                            listener.onImageClicked(imageUrl);
                        } else {
                            listener.onLinkClicked(tagUrl, title, 1);
                        }
                    }
                }
            });

            viewHolder.contentView.setOnClickATagListener(new OnATagClickListener() {
                @Override
                public void onATagClick(View view, @Nullable String tagUrl, String title) {
                    if (listener != null) {
                        listener.onLinkClicked(tagUrl, title, 2);
                    }
                }
            });

            //加载新闻内容
            String content = detail.getHtmlContent();
            // The image getter is bound to this view and supplies the inline images of the HTML.
            viewHolder.contentView.setHtml(content, new HtmlImageGetter(viewHolder.contentView));

            //分享按钮
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures this position's detail, so the button shares that page's link and
                    // title.
                    ShareHelper.share(context, detail.getShareLink(), detail.getTitle(), shareDialog);
                    EventTracker.trackEvent(context,"新盘详情", "new_house_detail", "新盘新闻分享");
                }
            });

            //复制连接按钮
            viewHolder.copyLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.copyLink(context, detail.getShareLink(), "");
                    EventTracker.trackEvent(context,"新盘详情", "new_house_detail", "新盘新闻分享");
                }
            });

            // Cleared on every bind; nothing is added to it here.
            viewHolder.tagContainer.removeAllViews();

            List<EstateNewsItem> relatedList = detail.getRelatedList();
            if (relatedList != null && relatedList.size() > 0) {
                viewHolder.relatedContainer.setVisibility(View.VISIBLE);

                //相关新闻
                NewHouseNewsListAdapter adapter = new NewHouseNewsListAdapter();
                adapter.setItems(relatedList);
                adapter.setClickListener(new HouseTypeSelectListener<EstateNewsItem>() {
                    @Override
                    public void onSelect(View view, EstateNewsItem item, int position) {
                        openNewsDetail(item);
                    }
                });

                viewHolder.relatedList.setFocusableInTouchMode(false);
                viewHolder.relatedList.requestFocus();
                // Vertical scrolling is turned off in the nested list, so vertical drags are
                // handled by the outer list.
                viewHolder.relatedList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                viewHolder.relatedList.setItemAnimator(new DefaultItemAnimator());
                viewHolder.relatedList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // The bottom divider is hidden on the last page and shown otherwise, but only when
                // related news is present. Without related news it keeps its previous visibility.
                if (position == newsList.size() - 1) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.relatedContainer.setVisibility(View.GONE);
            }

            // The top divider is hidden only on the first page.
            if (position == 0) {
                viewHolder.topDivider.setVisibility(View.GONE);
            } else {
                viewHolder.topDivider.setVisibility(View.VISIBLE);
            }

            // Resets the footer to its base height before the body is measured, so the gap check
            // below sees the page's own height.
            ViewGroup.LayoutParams footerParams = viewHolder.footerView.getLayoutParams();
            footerParams.height = viewHolder.footerHeight;
            viewHolder.footerView.setLayoutParams(footerParams);

            // Runs on the next layout pass and removes itself first, so each bind measures once.
            viewHolder.bodyContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        viewHolder.bodyContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        float contentHeight = viewHolder.bodyContainer.getHeight();
                        // Example: a body of 1200 px plus `screenHeight` 200 gives 1400. That is
                        // below a 2000 px screen, so the gap is 600 and the footer becomes 600 +
                        // 200 × 0.22 = 644 px.
                        contentHeight += screenHeight;

                        //填充底部空隙
                        if (contentHeight < ScreenUtils.getScreenHeight()) {
                            float height = ScreenUtils.getScreenHeight() - contentHeight;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.footerView.getLayoutParams();
                            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.height = (int) (height + screenHeight * 0.22);
                            viewHolder.footerView.setLayoutParams(layoutParams);
                            // Asks for a new layout so the stretched footer takes effect.
                            viewHolder.itemView.requestLayout();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 打开新闻
     */
    private void openNewsDetail(EstateNewsItem item) {
        // A null item is ignored. The new detail screen gets the related item's id as news_id plus
        // the contact values from the constructor bundle, and any exception while starting it is
        // swallowed.
        if (item != null) {
            try {
                Intent intent = new Intent();
                intent.setClass(context, NewHouseNewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("agent_num", "" + agentNum);
                bundle.putString("agency_name", "" + agencyName);
                bundle.putString("agency_mobile", "" + agencyMobile);
                bundle.putString("detail_id", "" + detailId);
                bundle.putString("agent_id", "" + agentId);
                bundle.putString("whats_app_url", "" + whatsAppUrl);
                bundle.putString("whats_app_mobile", "" + whatsAppMobile);
                bundle.putString("avatar", "" + avatar);
                bundle.putString("identity_tag", "" + identityTag);
                bundle.putString("contacts", "" + contacts);
                bundle.putString("share_content", "" + shareContent);
                bundle.putString("news_id", "" + item.getId());
                bundle.putString("company_name", "" + companyName);
                bundle.putString("ui_style", "" + uiStyle);
                bundle.putBoolean("is_im", isIm);
                bundle.putString("target_uid", "" + targetUid);
                bundle.putString("target_name", "" + targetName);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder inflates the full-page `item_detail` layout, using the application context.
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getAppContext());
        View view = inflater.inflate(R.layout.item_detail, parent, false);
        return new NewsDetailViewHolder(view);
    }
}
