/*
 * Holds one article's detail as strings read once by fromJson from the detail response's data
 * object; the related articles become EstateNewsItem entries. Several getters are second names for
 * the same field: getShareUrl, getShareLink and getUrl all return shareUrl. getLikeCount matches
 * getThumbUpCount, and getDislikeCount matches getThumbDownCount. Only the two counts and
 * voteState can change after parsing, so a vote can be shown without reloading the article.
 */
package com.lanvavio.android.hk591new.feature.ui.news.detail.data;

import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一篇新聞的詳情。type 6 的新聞以網頁（webUrl）顯示，其他以 HTML 正文顯示。
 * voteState 為本機用戶的讚好狀態：1 讚好，2 不讚。
 */
public class EstateNewsDetail {
    private String newsId = "";
    private String nextNewsId = "";
    /**
     * fromJson overwrites every string field, so these initial values, such as "0" for the counts,
     * remain only in an object made without it.
     */
    private String type = "5";
    private String title = "";
    private String time = "";
    private String browseCount = "";
    private String htmlContent = "";
    private String webUrl = "";
    private String linkText = "";
    private String category = "";
    private String cateId = "";
    private String shareUrl = "";
    private String thumbUpCount = "0";
    private String thumbDownCount = "0";
    private String voteState = "";
    private String sourceName = "";
    private String sourceLink = "";
    private String sourceUrl = "";
    /**
     * Final and filled in place. getRelatedList returns this same list, so changes made through it
     * show in the detail.
     */
    private final List<EstateNewsItem> relatedList = new ArrayList<>();

    /**
     * 由詳情回應的 data 建立。
     */
    public static EstateNewsDetail fromJson(JSONObject data) {
        EstateNewsDetail d = new EstateNewsDetail();
        d.newsId = JsonUtils.getString(data, "id");
        d.nextNewsId = JsonUtils.getString(data, "next_id");
        String type = JsonUtils.getString(data, "type");
        // An empty type falls back to "5", so only an explicit "6" shows the article as a web
        // page.
        d.type = type.isEmpty() ? "5" : type;
        d.title = JsonUtils.getString(data, "title");
        d.time = JsonUtils.getString(data, "posttime");
        d.browseCount = JsonUtils.getString(data, "browsenum");
        d.htmlContent = JsonUtils.getString(data, "content");
        d.webUrl = JsonUtils.getString(data, "web_url");
        d.linkText = JsonUtils.getString(data, "link_text");
        d.category = JsonUtils.getString(data, "cate_name");
        d.cateId = JsonUtils.getString(data, "cate_id");
        d.shareUrl = JsonUtils.getString(data, "share_url");
        // The counts and the vote state stay strings as sent, so a caller doing arithmetic on them
        // must parse them first.
        d.thumbUpCount = JsonUtils.getString(data, "like_num");
        d.thumbDownCount = JsonUtils.getString(data, "dislike_num");
        d.voteState = JsonUtils.getString(data, "like_status");
        d.sourceName = JsonUtils.getString(data, "source_name");
        d.sourceLink = JsonUtils.getString(data, "source_link");
        d.sourceUrl = JsonUtils.getString(data, "source_img");
        JSONArray related = JsonUtils.getJsonArray(data, "related");
        // A missing related array leaves the list empty; otherwise each element becomes one item,
        // in array order.
        for (int i = 0; related != null && i < related.length(); i++) {
            d.relatedList.add(EstateNewsItem.fromJson(JsonUtils.getJsonObjectAt(related, i)));
        }
        return d;
    }

    public String getNewsId() {
        return newsId;
    }

    /** 下一篇新聞的 id，滑到底時載入；空表示沒有下一篇。 */
    public String getNextNewsId() {
        return nextNewsId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getCategory() {
        return category;
    }

    public String getCateId() {
        return cateId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /** 分享出去的新聞連結（shareUrl）。 */
    public String getShareLink() {
        return shareUrl;
    }

    /** 新聞連結（shareUrl）。 */
    public String getUrl() {
        return shareUrl;
    }

    public String getThumbUpCount() {
        return thumbUpCount;
    }

    public String getLikeCount() {
        return thumbUpCount;
    }

    /**
     * Also changes what getThumbUpCount returns, as both read the same field.
     */
    public void setLikeCount(String count) {
        this.thumbUpCount = count;
    }

    public String getThumbDownCount() {
        return thumbDownCount;
    }

    public String getDislikeCount() {
        return thumbDownCount;
    }

    /**
     * Also changes what getThumbDownCount returns.
     */
    public void setDislikeCount(String count) {
        this.thumbDownCount = count;
    }

    public String getVoteState() {
        return voteState;
    }

    /**
     * Writes the field that getVoteState returns, using the same codes as like_status.
     */
    public void setLikeStatus(String status) {
        this.voteState = status;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public List<EstateNewsItem> getRelatedList() {
        return relatedList;
    }
}
