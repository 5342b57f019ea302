/*
 * Shows a list of reviews, each row pairing a house's area, code, price and cover image with the
 * review question, post time and an unread badge. parseReviews turns server maps into UserReview
 * objects with a nested House. getView binds those fields onto a cached holder and picks the price
 * colour from the house's region name.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserReview;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserReviewAdapter extends BaseListAdapter<UserReview> {
    protected LayoutInflater inflater6;

    public UserReviewAdapter(Context context) {
        super(context);
        inflater6 = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        UserReview userReview = items.get(position);
        UserReviewViewHolder holder;
        // Views are looked up only when a row is inflated; recycled rows reuse the holder stored
        // in their tag.
        if (contentView == null) {
            contentView = inflater6.inflate(R.layout.item_user_review, null);
            holder = new UserReviewViewHolder();
            holder.price = (TextView) contentView.findViewById(R.id.price);
            holder.area = (TextView) contentView.findViewById(R.id.area);
            holder.question = (TextView) contentView.findViewById(R.id.question);
            holder.houseCode = (TextView) contentView.findViewById(R.id.house_code);
            holder.postTime = (TextView) contentView.findViewById(R.id.posttime);
            holder.coverImage = (ImageView) contentView.findViewById(R.id.image);
            holder.unreadCount = (TextView) contentView.findViewById(R.id.num_unread);
            contentView.setTag(holder);
        } else {
            holder = (UserReviewViewHolder) contentView.getTag();
        }

        // Handle text
        holder.area.setText(userReview.getHouse().getArea());
        holder.houseCode.setText(userReview.getHouse().getHouseCode());
        holder.price.setText(userReview.getHouse().getPrice());
        holder.question.setText(userReview.getQuestion());
        holder.postTime.setText(userReview.getPosttime());
        //设置价格颜色
        if (userReview.getHouse().getRegionName().equals(LookupTables.typeEnglishNames.get("sale"))) {
            ColorStateList cSale = context.getResources().getColorStateList(R.color.price_sale);
            holder.price.setTextColor(cSale);
        } else if (userReview.getHouse().getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
            ColorStateList cHousing = context.getResources().getColorStateList(R.color.price_housing);
            holder.price.setTextColor(cHousing);
        } else {
            ColorStateList cRent = context.getResources().getColorStateList(R.color.price_rent);
            holder.price.setTextColor(cRent);
        }
        // Handle unread count
        String unreadCountStr = userReview.getNumUnRead();
        // Null, empty and "0" all hide the badge; any other string, numeric or not, is shown as it
        // is. Clearing the text as well as hiding it keeps a recycled row from showing an old
        // count.
        if (unreadCountStr == null || unreadCountStr.equals("") || unreadCountStr.equals("0")) {
            holder.unreadCount.setText("");
            holder.unreadCount.setVisibility(View.GONE);
        } else {
            holder.unreadCount.setText(unreadCountStr);
            holder.unreadCount.setVisibility(View.VISIBLE);
        }
        // Handle image loading
        String imgUrl = userReview.getHouse().getCoverSrc();
        ImageLoader.getInstance().loadUrlWithDefault(imgUrl, holder.coverImage);
        // Stores the whole review on the question view's tag, so code holding only that view can
        // get the bound item.
        holder.question.setTag(userReview);
        return contentView;
    }

    /**
     * Builds one UserReview per map, nesting a House for the house fields. The "title" key fills
     * both the house title and the review question. Null or empty input returns an empty list, and
     * missing keys give null fields through HashMap.get.
     */
    public List<UserReview> parseReviews(List<HashMap<String, String>> reviewMapArray) {
        List<UserReview> userReviews = new ArrayList<>();
        if (reviewMapArray != null && reviewMapArray.size() > 0) {
            for (int i = 0; i < reviewMapArray.size(); i++) {
                HashMap<String, String> userReviewMap = reviewMapArray.get(i);
                UserReview userReview = new UserReview();
                House h = new House();
                h.setHouseCode(userReviewMap.get("houseid"));
                h.setPrice(userReviewMap.get("price"));
                h.setArea(userReviewMap.get("area"));
                h.setAddress(userReviewMap.get("address"));
                h.setTitle(userReviewMap.get("title"));
                h.setCoverSrc(userReviewMap.get("cover_src"));
                userReview.setHouse(h);
                userReview.setQuestion(userReviewMap.get("title"));
                userReview.setNumUnRead(userReviewMap.get("num_unread"));
                userReview.setPosttime(userReviewMap.get("posttime"));
                userReviews.add(userReview);
            }
        }
        return userReviews;
    }

    /**
     * Caches the row's views once after inflation so getView can rebind a recycled row without
     * calling findViewById again.
     */
    private static class UserReviewViewHolder {
        public TextView price;
        public TextView area;
        public TextView question;
        public TextView houseCode;
        public TextView postTime;
        public ImageView coverImage;
        public TextView unreadCount;
    }
}
