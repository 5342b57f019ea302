/*
 * Drives a recommended-listings list made of one card per ListingItem plus, once every expected
 * item is loaded, one footer row. The owning activity feeds pages through addItems and sets
 * totalCount, ids, listUrl, referrer and pushSource. totalCount decides when the footer appears,
 * and the other values are forwarded to the detail screen and to event tracking. Binding a card
 * wires its photo banner, tag labels, agent info and three actions: call, WhatsApp and full
 * details. Each action launches an intent through the activity and logs a click event, and call
 * and WhatsApp also report a contact action for listings that are not cross-area.
 */
package com.lanvavio.android.hk591new.ui.recommend.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.details.PhotoAlbumActivity;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.lanvavio.android.hk591new.ui.listing.model.ListingItem;
import com.lanvavio.android.hk591new.ui.recommend.view.RecommendListActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The activity is the context for every launched intent, the banner lifecycle observer, event
     * tracking and resource lookups.
     */
    private RecommendListActivity activity;
    /**
     * Loaded listings in display order; the card at adapter position n shows items.get(n).
     */
    private List<ListingItem> items = new ArrayList<>();
    /**
     * Expected number of listings overall. getItemCount and getItemViewType compare it with
     * items.size() to decide whether the footer row exists, and at its default of 0 any non-empty
     * list counts as complete.
     */
    private int totalCount = 0;
    /**
     * ids, listUrl, referrer and pushSource start as empty strings, so the equals checks and
     * string extras below work before the setters run. referrer "normal" or "push" and pushSource
     * "4", "5" or "6" are the values the code reacts to.
     */
    private String ids = "";
    private String listUrl = "";
    private String referrer = "";
    private String pushSource = "";


    public RecommendListAdapter(RecommendListActivity recommendListActivity) {
        this.activity = recommendListActivity;
    }

    /**
     * Opens the URL in the WhatsApp app by pinning the intent to its package. Nothing happens when
     * the app is missing (after the install prompt) or the URL is empty. Any exception from the
     * launch is caught and dropped, so a tap does not crash the list.
     */
    private void openWhatsApp(String url) {
        try {
            if (checkWhatsAppInstalled()) {
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setPackage("com.whatsapp");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the dialer with a cleaned number; null or empty input does nothing. Dashes are always
     * stripped and the extension marker is removed too, and only when that marker was present and
     * the result is longer than ten characters is it cut to ten. Example: "123-456-7890轉12"
     * becomes "1234567890轉12" (13 chars), then "123456789012" (12 chars); the lengths differ and
     * 12 > 10, so "1234567890" is dialed. A plain "12345678901" has no marker, so all eleven
     * digits are kept.
     */
    private void dialPhone(String phone) {
        if (phone != null && !phone.equals("")) {
            try {
                String newPhone1 = phone.replace("-", "");//把號碼格式為###-###-##１的“－”去除
                int length = newPhone1.length();
                newPhone1 = newPhone1.replace("轉", "");//把號碼格式為###-###-##１的“轉”去除
                int length1 = newPhone1.length();
                if (length != length1 && length1 > 10) {
                    newPhone1 = newPhone1.substring(0, 10);
                }

                String newPhone = "tel:" + newPhone1;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(newPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns whether WhatsApp is installed. When it is not, the method shows the install prompt
     * itself, so callers must not prompt again.
     */
    private boolean checkWhatsAppInstalled() {
        if (NavigationHelper.INSTANCE.isAppInstalled(activity, "com.whatsapp") == false) {
            NavigationHelper.INSTANCE.promptWhatsAppInstall(activity, "0");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds one footer row when the loaded items have reached totalCount. Example: with totalCount
     * 20, 20 items give 21 rows and 15 items give 15 rows. An empty list gives 0 rows and no
     * footer, whatever totalCount is.
     */
    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            if (items.size() >= totalCount) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        }
        return 0;
    }

    /**
     * Type 0 is a listing card and type 1 is the footer. Type 1 is returned only for the position
     * just past the last item, and only when the list is complete, which matches the extra row
     * counted by getItemCount. Example: with 20 of 20 loaded, position 20 gives 1 and positions
     * 0–19 give 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.size() >= totalCount) {
            if (items.size() > position) {
                return 0;
            } else {
                return 1;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 0 is treated as the footer, which has no data to bind.
        if (viewType == 0) {
            View layout = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.my_service_recommend_list_item, parent, false);
            return new HouseCardHolder(layout);
        } else {
            //列表已全部載入時顯示在最下面的layout
            View layout = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.my_service_recommend_list_load_more_item, parent, false);
            return new LoadMoreHolder(layout);
        }
    }

    /**
     * Appends a page and rebinds the whole list; null or empty input is ignored. A batch whose
     * elements are all already present, by the list's equals test, is skipped, so a repeated page
     * is not shown twice. A batch that only partly overlaps is appended in full, duplicates
     * included.
     */
    public void addItems(List<ListingItem> items) {
        if (items != null && items.size() > 0) {
            if (this.items.containsAll(items)) {
                return;
            }
            this.items.addAll(items);
            // A full refresh is used because the footer row can appear or move as well as new
            // cards being added.
            notifyDataSetChanged();
        }
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setPushSource(String pushSource) {
        this.pushSource = pushSource;
    }

    /**
     * Does not refresh the list itself. The footer follows the new value at the next notify, such
     * as the one in addItems.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns null for any position outside the loaded items, including the footer position, so
     * callers must check the result.
     */
    public ListingItem getItem(int position) {
        if (items == null || items.size() <= position || position < 0) return null;
        return this.items.get(position);
    }

    /**
     * Logs a click through EventTracker. referrer picks the normal or the push event, and type
     * "1", "2" or "10" picks the rent, sale or bay-area category; any other referrer or type logs
     * nothing. Callers pass "10" for cross-area listings and the listing's house type otherwise.
     */
    private void trackClick(String type, String title) {
        if (referrer.equals("normal")) {
            if (type.equals("1")) {
                EventTracker.trackRecommendEvent(activity, "租屋", "rent", title);
            } else if (type.equals("2")) {
                EventTracker.trackRecommendEvent(activity, "售屋", "sale", title);
            } else if (type.equals("10")) {
                EventTracker.trackRecommendEvent(activity, "大灣區", "bay_area", title);
            }
        } else if (referrer.equals("push")) {
            if (type.equals("1")) {
                EventTracker.trackPushRecommendEvent(activity, "租屋", "rent", title);
            } else if (type.equals("2")) {
                EventTracker.trackPushRecommendEvent(activity, "售屋", "sale", title);
            } else if (type.equals("10")) {
                EventTracker.trackPushRecommendEvent(activity, "大灣區", "bay_area", title);
            }
        }
    }

    /**
     * Launches the detail screen for one listing. Cross-area listings ("1") open a web page built
     * from postId in the in-app browser, with no other extras. Other listings get a House whose id
     * is prefixed "R" for type "1" or "S" for type "2", or is left bare. They also carry the list
     * context (ids, listUrl, totalCount as a string, referrer, pushSource), so the detail screen
     * knows where it was opened from.
     */
    private void openHouseDetail(String isCrossArea, String houseType, String postId) {
        Intent intent = new Intent();
        if (isCrossArea.equals("1")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://m.property-portal.example/bayarea/detail/" + postId);
            intent.putExtras(bundle);
            intent.setClass(activity, CommonBrowserActivity.class);
        } else {
            House houseItem = new House();
            if (houseType.equals("1")) {
                houseItem.setHouseId("R" + postId);
            } else if (houseType.equals("2")) {
                houseItem.setHouseId("S" + postId);
            } else {
                houseItem.setHouseId(postId);
            }
            intent.setClass(activity, HouseDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ids", ids);
            bundle.putString("list_url", listUrl);
            bundle.putSerializable("house", houseItem);
            bundle.putString("item_total", "" + totalCount);
            bundle.putString("recommend_referrer", "" + referrer);
            bundle.putString("fromWhere", "recommend_list");
            bundle.putString("push_source", "" + pushSource);
            // sale_source is set only when the House reports type "2" and pushSource is "4", "5"
            // or "6", and it copies that same value. Otherwise the extra is absent.
            if (houseItem.getHouseType().equals("2")) {
                if (pushSource.equals("4"))
                    bundle.putString("sale_source", "4");
                else if (pushSource.equals("5"))
                    bundle.putString("sale_source", "5");
                else if (pushSource.equals("6"))
                    bundle.putString("sale_source", "6");
            }
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders fall through untouched. A card position beyond the loaded items returns
        // early instead of throwing.
        if (holder instanceof HouseCardHolder) {
            if (items == null || items.size() <= position) return;
            ListingItem item = items.get(position);
            HouseCardHolder cardHolder = (HouseCardHolder) holder;

            // The banner is reconfigured on every bind because holders are recycled between
            // listings. Each bind sets a fresh PhotoBannerAdapter with this item's images,
            // horizontal orientation, swipe enabled, a circle indicator and no auto-looping. The
            // activity is registered as the banner's lifecycle observer.
            cardHolder.banner.addBannerLifecycleObserver(activity)
                    .setOrientation(0)
                    .setUserInputEnabled(true)
                    .setAdapter(new PhotoBannerAdapter(item.getImages()), false)
                    .setIndicator(new CircleIndicator(activity), false)
                    .isAutoLoop(false);
            // Tapping a photo launches the photo album with the agent's avatar, name, WhatsApp
            // flag and URL, mobile number, post id, house type and image list, with the remaining
            // fields left empty. It then logs a view-image click. A listing without images ignores
            // the tap, and any exception silently stops the remaining steps.
            cardHolder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    if (item.getImages().size() > 0) {
                        try {
                            openHouseDetail(item.getCrossArea(), item.getHouseType(), item.getPostId());
                            Intent intent = new Intent();
                            intent.setClass(activity, PhotoAlbumActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("avatar", "" + item.getAvatar());//经纪人头像链接
                            bundle.putString("agent_name", "" + item.getAgentName());//经纪人名字
                            bundle.putString("im", "");
                            bundle.putString("hide_mobile", "");
                            bundle.putString("whatsapp", "" + item.getWhatsApp());
                            bundle.putString("whats_app_url", "" + item.getWhatsAppUrl());
                            bundle.putLong("whats_app_remind_time", 20000L);
                            bundle.putString("email", "");
                            bundle.putString("mobile", "" + item.getMobile());
                            bundle.putString("user_id", "");
                            bundle.putString("im_name", "");
                            bundle.putString("post_id", "" + item.getPostId());
                            bundle.putString("house_type", "" + item.getHouseType());
                            bundle.putString("is_estate_img", "");
                            bundle.putSerializable("image_list", (Serializable) item.getImages());
                            bundle.putString("vr_background_img", "");
                            bundle.putString("vr_url", "");
                            bundle.putString("video_url", "");
                            bundle.putString("video_image", "");
                            bundle.putString("where_from", "recommend_list");
                            // Here position is the banner page index from the click callback,
                            // which shadows the adapter position, so the album opens on the tapped
                            // photo.
                            bundle.putInt("img_position", position);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            if (!TextUtils.isEmpty(item.getCrossArea()) && item.getCrossArea().equals("1")) {
                                trackClick("10", "查看大圖");
                            } else {
                                trackClick(item.getHouseType(), "查看大圖");
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });
            // The counter starts at the first photo, and the page-change listener below keeps it
            // in step. Example: 5 images show "1/5", and selecting page index 2 shows "3/5".
            cardHolder.photoCountText.setText("1" + "/" + item.getImages().size());

            // Only page selection updates the view; the scroll callbacks are left empty.
            cardHolder.banner.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    cardHolder.photoCountText.setText((position+1) + "/" + item.getImages().size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            //图片数非空时才显示照片页数
            if (item.getImages().size() > 0)
                cardHolder.photoBadge.setVisibility(View.VISIBLE);
            else
                cardHolder.photoBadge.setVisibility(View.GONE);

            // The count badge shows only when photoCount is non-empty and not "0"; its text is set
            // either way.
            if (!TextUtils.isEmpty(item.getPhotoCount()) && !item.getPhotoCount().equals("0"))
                cardHolder.countBadge.setVisibility(View.VISIBLE);
            else {
                cardHolder.countBadge.setVisibility(View.GONE);
            }
            cardHolder.photoCount.setText("" + item.getPhotoCount());
            cardHolder.title.setText("" + item.getTitle());
            cardHolder.area.setText("" + item.getArea());
            cardHolder.district.setText("" + item.getDistrict());
            cardHolder.price.setText("" + item.getPrice());
            cardHolder.size.setText("" + item.getSize());
            // Each optional view is set to VISIBLE or GONE explicitly on every bind, because a
            // recycled holder may still carry the previous listing's state.
            if (!TextUtils.isEmpty(item.getTag())) {
                cardHolder.tag.setText("" + item.getTag());
                cardHolder.tag.setVisibility(View.VISIBLE);
            } else {
                cardHolder.tag.setVisibility(View.GONE);
            }
            cardHolder.agentName.setText("" + item.getAgentName());
            if (!TextUtils.isEmpty(item.getAgentName()))
                cardHolder.agentName.setVisibility(View.VISIBLE);
            else
                cardHolder.agentName.setVisibility(View.GONE);
            // The address and its detail are joined with a space and trimmed. Two empty parts give
            // "" and hide the row, and one empty part leaves no stray space.
            String address = item.getAddress() + " " + item.getAddressDetail();
            address = address.trim();
            cardHolder.address.setText("" + address);
            if (!TextUtils.isEmpty(address))
                cardHolder.address.setVisibility(View.VISIBLE);
            else
                cardHolder.address.setVisibility(View.GONE);
            // photoRow shows whenever there is at least one tag, and morePhotosRow only when there
            // are more than five. With null or no tags, both rows are hidden.
            List<String> tags = item.getTags();
            if (tags != null && tags.size() > 0) {
                if (tags.size() > 5) {
                    cardHolder.photoRow.setVisibility(View.VISIBLE);
                    cardHolder.morePhotosRow.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.photoRow.setVisibility(View.VISIBLE);
                    cardHolder.morePhotosRow.setVisibility(View.GONE);
                }
                // All ten labels are hidden first, so labels left over from a previously bound
                // listing with more tags do not linger; the loop then shows one label per tag.
                cardHolder.tagLabel1.setVisibility(View.GONE);
                cardHolder.tagLabel2.setVisibility(View.GONE);
                cardHolder.tagLabel3.setVisibility(View.GONE);
                cardHolder.tagLabel4.setVisibility(View.GONE);
                cardHolder.tagLabel5.setVisibility(View.GONE);
                cardHolder.tagLabel6.setVisibility(View.GONE);
                cardHolder.tagLabel7.setVisibility(View.GONE);
                cardHolder.tagLabel8.setVisibility(View.GONE);
                cardHolder.tagLabel9.setVisibility(View.GONE);
                cardHolder.tagLabel10.setVisibility(View.GONE);

                // Only the first ten tags have labels; tags at index 10 and above fall to the
                // default case and are dropped.
                for (int i = 0; i < tags.size(); i++) {
                    String tag = tags.get(i);
                    switch (i) {
                        case 0:
                            cardHolder.tagLabel1.setText("" + tag);
                            cardHolder.tagLabel1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            cardHolder.tagLabel2.setText("" + tag);
                            cardHolder.tagLabel2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            cardHolder.tagLabel3.setText("" + tag);
                            cardHolder.tagLabel3.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            cardHolder.tagLabel4.setText("" + tag);
                            cardHolder.tagLabel4.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            cardHolder.tagLabel5.setText("" + tag);
                            cardHolder.tagLabel5.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            cardHolder.tagLabel6.setText("" + tag);
                            cardHolder.tagLabel6.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            cardHolder.tagLabel7.setText("" + tag);
                            cardHolder.tagLabel7.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            cardHolder.tagLabel8.setText("" + tag);
                            cardHolder.tagLabel8.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            cardHolder.tagLabel9.setText("" + tag);
                            cardHolder.tagLabel9.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            cardHolder.tagLabel10.setText("" + tag);
                            cardHolder.tagLabel10.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                cardHolder.photoRow.setVisibility(View.GONE);
                cardHolder.morePhotosRow.setVisibility(View.GONE);
            }
            // The avatar loads at the avatar-size dimension, with the default avatar drawable
            // handed to the loader.
            ImageLoader.getInstance().loadUrl(item.getAvatar(), cardHolder.agentAvatar,
                    (int) (activity.getResources().getDimension(R.dimen.business_avatar_size)), R.drawable.icon_def_avatar);

            // The call button hides only when hidePhone is exactly "1"; an empty or any other
            // value shows it.
            if (!TextUtils.isEmpty(item.getHidePhone()) && item.getHidePhone().equals("1"))
                cardHolder.callButton.setVisibility(View.GONE);
            else
                cardHolder.callButton.setVisibility(View.VISIBLE);
            // Dials and logs the click. For listings that are not cross-area, it also reports
            // contact action "1" through DetailReporter, using a House marked as an agent listing
            // and flagged as push or not from referrer. Unlike openHouseDetail, a house type other
            // than "1" or "2" leaves the id unset here.
            cardHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialPhone(item.getMobile());
                    if (!TextUtils.isEmpty(item.getCrossArea()) && item.getCrossArea().equals("1")) {
                        trackClick("10", "撥打電話");
                    } else {
                        trackClick(item.getHouseType(), "撥打電話");
                        House houseItem = new House();
                        houseItem.setAgentFlag("1");
                        if (item.getHouseType().equals("1")) {
                            houseItem.setHouseId("R" + item.getPostId());
                        } else if (item.getHouseType().equals("2")) {
                            houseItem.setHouseId("S" + item.getPostId());
                        }
                        if (referrer.equals("push")) {
                            houseItem.setFromPush("1");
                        } else {
                            houseItem.setFromPush("0");
                        }
                        DetailReporter.reportAction(houseItem, "1");
                    }
                }
            });
            // The WhatsApp button shows only when the flag is exactly "1".
            if (!TextUtils.isEmpty(item.getWhatsApp()) && item.getWhatsApp().equals("1"))
                cardHolder.whatsAppButton.setVisibility(View.VISIBLE);
            else
                cardHolder.whatsAppButton.setVisibility(View.GONE);

            // This check must run after both button visibilities are settled, because it reads
            // them. The whole contact bar collapses only when the call and WhatsApp buttons are
            // both hidden.
            if (cardHolder.callButton.getVisibility() == View.GONE && cardHolder.whatsAppButton.getVisibility() == View.GONE) {
                cardHolder.actionBar.setVisibility(View.GONE);
            } else {
                cardHolder.actionBar.setVisibility(View.VISIBLE);
            }
            // Follows the same flow as the call button, but opens WhatsApp and reports action "2".
            cardHolder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWhatsApp(item.getWhatsAppUrl());
                    if (!TextUtils.isEmpty(item.getCrossArea()) && item.getCrossArea().equals("1")) {
                        trackClick("10", "whatsApp");
                    } else {
                        trackClick(item.getHouseType(), "whatsApp");
                        House houseItem = new House();
                        houseItem.setAgentFlag("1");
                        if (item.getHouseType().equals("1")) {
                            houseItem.setHouseId("R" + item.getPostId());
                        } else if (item.getHouseType().equals("2")) {
                            houseItem.setHouseId("S" + item.getPostId());
                        }
                        if (referrer.equals("push")) {
                            houseItem.setFromPush("1");
                        } else {
                            houseItem.setFromPush("0");
                        }
                        DetailReporter.reportAction(houseItem, "2");
                    }
                }
            });
            // Opens the full detail screen, which is a web page for cross-area listings, and logs
            // the view-full-info click.
            cardHolder.viewFloorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHouseDetail(item.getCrossArea(), item.getHouseType(), item.getPostId());
                    if (!TextUtils.isEmpty(item.getCrossArea()) && item.getCrossArea().equals("1")) {
                        trackClick("10", "查看樓盤完整信息");
                    } else {
                        trackClick(item.getHouseType(), "查看樓盤完整信息");
                    }
                }
            });
        }

    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The footer row shown once all items are loaded; it has no views to bind.
     */
    private class LoadMoreHolder extends RecyclerView.ViewHolder {

        public LoadMoreHolder(View view) {
            super(view);
        }
    }

    /**
     * Caches the card's child views, looked up once per inflated layout; onBindViewHolder
     * refreshes their content, visibility and click handlers for each listing.
     */
    private class HouseCardHolder extends RecyclerView.ViewHolder {
        public Banner banner;
        public TextView photoCount;
        public TextView photoCountText;
        public TextView title;
        public TextView area;
        public TextView district;
        public TextView price;
        public TextView size;
        public TextView tag;
        public RelativeLayout actionBar;
        public LinearLayout photoBadge;
        public LinearLayout countBadge;
        public LinearLayout photoRow;
        public LinearLayout morePhotosRow;
        public ImageView agentAvatar;
        public TextView tagLabel1;
        public TextView tagLabel2;
        public TextView tagLabel3;
        public TextView tagLabel4;
        public TextView tagLabel5;
        public TextView tagLabel6;
        public TextView tagLabel7;
        public TextView tagLabel8;
        public TextView tagLabel9;
        public TextView tagLabel10;
        public TextView viewFloorButton;
        private TextView address;
        private ImageView callButton;
        private ImageView whatsAppButton;
        private TextView agentName;

        public HouseCardHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner_view);
            title = (TextView) view.findViewById(R.id.home_recommend_list_item_title);
            area = (TextView) view.findViewById(R.id.home_recommend_list_item_region);
            district = (TextView) view.findViewById(R.id.home_recommend_list_item_section);
            price = (TextView) view.findViewById(R.id.home_recommend_list_item_price);
            size = (TextView) view.findViewById(R.id.home_recommend_list_item_size);
            tag = (TextView) view.findViewById(R.id.home_recommend_list_item_tag);
            photoRow = (LinearLayout) view.findViewById(R.id.photo_row);
            morePhotosRow = (LinearLayout) view.findViewById(R.id.more_photos_row);
            tagLabel1 = (TextView) view.findViewById(R.id.tag_label_1);
            tagLabel2 = (TextView) view.findViewById(R.id.tag_label_2);
            tagLabel3 = (TextView) view.findViewById(R.id.tag_label_3);
            tagLabel4 = (TextView) view.findViewById(R.id.tag_label_4);
            tagLabel5 = (TextView) view.findViewById(R.id.tag_label_5);
            tagLabel6 = (TextView) view.findViewById(R.id.tag_label_6);
            tagLabel7 = (TextView) view.findViewById(R.id.tag_label_7);
            tagLabel8 = (TextView) view.findViewById(R.id.tag_label_8);
            tagLabel9 = (TextView) view.findViewById(R.id.tag_label_9);
            tagLabel10 = (TextView) view.findViewById(R.id.tag_label_10);
            agentAvatar = (ImageView) view.findViewById(R.id.user_name_icon);
            address = (TextView) view.findViewById(R.id.map_icon_text_1);
            agentName = (TextView) view.findViewById(R.id.map_icon_text_2);
            callButton = (ImageView) view.findViewById(R.id.phone_call_button);
            whatsAppButton = (ImageView) view.findViewById(R.id.home_recommend_list_item_whatsapp);
            viewFloorButton = (TextView) view.findViewById(R.id.home_recommend_list_item_view_more);
            photoCount = (TextView) view.findViewById(R.id.home_recommend_list_item_photocount);
            photoCountText = (TextView) view.findViewById(R.id.home_recommend_list_item_photocount_text);
            photoBadge = (LinearLayout) view.findViewById(R.id.home_recommend_list_item_photocount_position);
            countBadge = (LinearLayout) view.findViewById(R.id.home_recommend_list_item_countBg);
            actionBar = (RelativeLayout) view.findViewById(R.id.home_recommend_list_item_bottom_contact);
        }
    }
}
