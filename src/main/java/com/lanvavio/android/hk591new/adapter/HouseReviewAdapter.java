/*
 * Lists a house's questions and replies. parseReviews turns each server map into a SearchCondition
 * whose fields carry review data under other names: user_id in minPrice, is_reply in maxPrice,
 * ask_content in areaMin, ask_id in roomType, reply_content in areaMax, the privacy flag in floor
 * and ask_posttime in sortOrder. getView reads those fields back to fill each row, then shows edit
 * and delete buttons based on who is logged in. The publisher set through setOwnerUserId gets both
 * buttons, and the review's author gets delete. Taps go, with the row position, to the listener
 * given to setClickListener.
 */
package com.lanvavio.android.hk591new.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.SearchCondition;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HouseReviewAdapter extends BaseListAdapter<SearchCondition> {
    // 交互回調
    private HouseUserActionListener itemClickListener;
    // 發佈者ID
    private String ownerUserId;
    private String keyword;
    /**
     * Field initializers run after super(context) returns, so context must already be set by then
     * or this throws.
     */
    protected LayoutInflater inflater4 = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);


    public HouseReviewAdapter(Context context) {
        super(context);
    }

    public void setClickListener(HouseUserActionListener listener) {
        this.itemClickListener = listener;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewHolder holder;
        SearchCondition condition = items.get(position);
        if (convertView == null) {
            convertView = inflater4.inflate(R.layout.item_house_review, null);
            holder = new ReviewHolder();
            holder.userIdView = (TextView) convertView.findViewById(R.id.user_id);
            holder.postTimeView = (TextView) convertView.findViewById(R.id.posttime);
            holder.questionView = (TextView) convertView.findViewById(R.id.question);
            holder.answerView = (TextView) convertView.findViewById(R.id.answer);
            holder.modifyButton = (ImageButton) convertView.findViewById(R.id.review_mdy_btn);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.review_del_btn);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_is_lock);
            convertView.setTag(holder);
        } else {
            holder = (ReviewHolder) convertView.getTag();
        }

        // minPrice holds the reviewer's id: a non-empty id such as "57" shows "NO.57", and a null
        // or empty one shows the guest text.
        String user = condition.getMinPrice();
        String userText = (user != null && !user.equals("")) ? "NO." + user
                : context.getResources().getString(R.string.user_review_text_guest);
        holder.userIdView.setText(userText);

        holder.postTimeView.setText(condition.getSortOrder());
        holder.questionView.setText(condition.getAreaMin());

        String isPrivacy = condition.getFloor();
        // Only "1" counts as private and shows the lock icon.
        boolean isPrivate = (isPrivacy != null && isPrivacy.equals("1"));
        holder.lockIcon.setVisibility(isPrivate ? View.VISIBLE : View.GONE);

        String reply = condition.getAreaMax();
        // A null or empty reply shows the no-reply text instead.
        String replyText = (reply != null && !reply.equals("")) ? reply
                : context.getResources().getString(R.string.user_review_text_no_reply);
        holder.answerView.setText(replyText);

        boolean isLogin = BaseApplication.getInstance().isLoggedIn();
        String curUserId = BaseApplication.getInstance().getUserInfo().getUserId();
        boolean isOwner = false;
        // A non-empty curUserId must be numeric, or Integer.parseInt throws NumberFormatException;
        // an id of 0 or below never counts as owner.
        if (isLogin && curUserId != null && !curUserId.equals("") && Integer.parseInt(curUserId) > 0) {
            // This is a string comparison, so a null ownerUserId never matches.
            isOwner = curUserId.equals(ownerUserId);
        }
        boolean isSelf = false;
        // The reviewer is the user whose id equals the review's minPrice.
        if (isLogin && curUserId != null && !curUserId.equals("") && Integer.parseInt(curUserId) > 0 && condition.getMinPrice() != null) {
            isSelf = curUserId.equals(condition.getMinPrice());
        }
        // 復用的行先隱藏操作按鈕
        holder.deleteButton.setVisibility(View.GONE);
        holder.modifyButton.setVisibility(View.GONE);
        // The publisher can delete and modify any review, and also gets tap handling on its
        // question and reply texts.
        if (isOwner) {
            holder.questionView.setOnClickListener(new ReviewClickListener(position));
            holder.answerView.setOnClickListener(new ReviewClickListener(position));
            holder.deleteButton.setOnClickListener(new ReviewClickListener(position));
            holder.modifyButton.setOnClickListener(new ReviewClickListener(position));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.modifyButton.setVisibility(View.VISIBLE);
        }
        // The author gets only delete; when the author is also the publisher, the delete button
        // just gets a second, equal listener.
        if (isSelf) {
            holder.deleteButton.setOnClickListener(new ReviewClickListener(position));
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        // The tag holds the review, so whoever handles a tap on the question view can read it from
        // the view.
        holder.questionView.setTag(condition);
        return convertView;
    }

    /**
     * Builds a new list without touching the adapter's rows; null or empty input gives an empty
     * list. The privacy flag becomes "1" only when is_privacy is present and equals "1", and "0"
     * otherwise, which is the form getView checks.
     */
    public List<SearchCondition> parseReviews(List<HashMap<String, String>> data) {
        List<SearchCondition> list = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                HashMap<String, String> item = data.get(i);
                SearchCondition condition = new SearchCondition();
                condition.setMinPrice(item.get("user_id"));
                condition.setMaxPrice(item.get("is_reply"));
                condition.setAreaMin(item.get("ask_content"));
                condition.setRoomType(item.get("ask_id"));
                condition.setAreaMax(item.get("reply_content"));
                String isPrivacy = "0";
                if (item.containsKey("is_privacy") && item.get("is_privacy").equals("1")) {
                    isPrivacy = "1";
                }
                condition.setFloor(isPrivacy);
                condition.setSortOrder(item.get("ask_posttime"));
                list.add(condition);
            }
        }
        return list;
    }

    private static class ReviewHolder {
        public TextView userIdView;
        public TextView postTimeView;
        public TextView questionView;
        public TextView answerView;
        public ImageButton modifyButton;
        public ImageButton deleteButton;
        public ImageView lockIcon;
    }

    public class ReviewClickListener implements View.OnClickListener {
        private int position;

        public ReviewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // position is the one captured at bind time. A listener must have been set through
            // setClickListener before any tap.
            itemClickListener.onItemAction(v, position);
        }
    }
}
