/*
 * Shows houses as cards with a photo, headline, sale or rent status, an address line, a price with
 * its unit and a favourite toggle. Call, chat and selection actions go to an ItemActionListener.
 * Selection is held in each house's own selected flag, which selectAll, the favourite button and
 * collectSelectedIds read or write. collectSelectedIds returns the selected houses as a list that
 * removeItems accepts. Every method that changes the data calls notifyDataSetChanged itself.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.lanvavio.android.hk591new.interfaces.ItemActionListener;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.view.ShadowHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickPublishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<House> items;
    private Context context;
    private ItemActionListener listener;

    public QuickPublishListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void addItems(List<House> addItems) {
        // Null or empty batches are ignored and trigger no refresh.
        if (addItems != null && addItems.size() > 0 && items != null) {
            items.addAll(addItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the selected flag of every non-null house to isFlag, then redraws all rows so the
     * favourite icons update.
     */
    public void selectAll(boolean isFlag) {
        if (items != null && items.size() > 0) {
            House item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null) {
                    item.setSelected(isFlag);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    /**
     * Gathers selected houses in list order and writes their ids, joined by commas, into params
     * under "ids". For example, selected ids 12 and 34 give "12,34". With none selected it still
     * puts an empty string. params must not be null.
     */
    public List<House> collectSelectedIds(HashMap<String, String> params) {
        List<House> result = new ArrayList<>();
        House item;
        StringBuffer ids = new StringBuffer();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null && item.isSelected()) {
                    result.add(item);
                    // The first id is appended on its own, and later ids with a leading comma.
                    if (TextUtils.isEmpty(ids.toString())) {
                        ids.append(item.getId());
                    } else {
                        ids.append("," + item.getId());
                    }
                }
            }
        }
        params.put("ids", "" + ids.toString());
        return result;
    }

    /**
     * Removes the first element equal to item and refreshes only if one was present.
     */
    public void removeItem(House item) {
        if (item != null && items != null && items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<House> removeItems) {
        // Removes houses only when every given house is present; if any one is missing, nothing is
        // removed.
        if (removeItems != null && removeItems.size() > 0 && items != null && items.containsAll(removeItems)) {
            items.removeAll(removeItems);
            notifyDataSetChanged();
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        // Skips binding for positions outside the list and for null houses.
        if (viewHolder != null && items != null && items.size() > pos && pos >= 0) {
            if (viewHolder instanceof QuickPublishViewHolder) {
                House item = items.get(pos);
                if (item != null) {
                    QuickPublishViewHolder holder = (QuickPublishViewHolder) viewHolder;
                    //設置圖片
                    String photo_url = item.getPhotoUrl();
                    // placeholder_2 is passed to displayImage, and is loaded directly when the
                    // photo URL is empty; both use the width_100px width.
                    int photoW = (int) context.getResources().getDimension(R.dimen.width_100px);
                    if (!TextUtils.isEmpty(photo_url)) {
                        ImageLoader.getInstance().displayImage(item.getPhotoUrl(), holder.photoView, photoW, R.drawable.placeholder_2);
                    } else {
                        ImageLoader.getInstance().loadResource(R.drawable.placeholder_2, holder.photoView, photoW);
                    }
                    holder.priceText.setText("" + item.getHeadline());
                    // The status is made visible first because a recycled holder may have hidden
                    // it. Type 2 shows 售盤, type 1 shows 租盤, and any other type hides it.
                    holder.statusText.setVisibility(View.VISIBLE);
                    if (item.getType().equals("2")) {
                        holder.statusText.setText("售盤");
                    } else if (item.getType().equals("1")) {
                        holder.statusText.setText("租盤");
                    } else {
                        holder.statusText.setVisibility(View.GONE);
                    }
                    //name
                    String name = item.getName();
                    //addr
                    String addr = item.getAddress();
                    String floor = item.getArea();
                    String town = item.getTown();
                    // Builds the address line from the name, town, address and area. For example,
                    // name A, town B, address C and area 500 give "A | B | C   500呎". With no name
                    // and no town it is "C  500呎", and with no address it is "A | B | 500呎".
                    String townTx = name;
                    if (!TextUtils.isEmpty(town)) {
                        if (!TextUtils.isEmpty(name)) {
                            townTx = name + " | " + town;
                        } else {
                            townTx = town;
                        }
                    }
                    // Appends the 呎 unit only when the area text lacks it.
                    if (!TextUtils.isEmpty(floor) && !floor.contains("呎")) {
                        floor = floor + "呎";
                    }
                    if (TextUtils.isEmpty(townTx)) {
                        name = addr + "  " + floor;
                    } else {
                        if (TextUtils.isEmpty(addr)) {
                            name = townTx + " | " + floor;
                        } else {
                            name = townTx + " | " + addr + "   " + floor;
                        }
                    }
                    holder.addressText.setText("" + name);
                    String priceNum = item.getPrice();
                    // Sale prices get 萬 unless the text already holds it, rent prices get 元/月
                    // unless the text holds 元, and other types keep the default 萬. For example, a
                    // rent of "8000" shows 8000 with 元/月. An empty price hides the whole tag
                    // layout.
                    String priceUnit = "萬";
                    if (!TextUtils.isEmpty(priceNum)) {
                        if (item.getType().equals("2")) {//售盤
                            if (priceNum.contains("萬")) {
                                priceUnit = "";
                            } else {
                                priceUnit = "萬";
                            }
                        } else if (item.getType().equals("1")) {//租盤
                            if (priceNum.contains("元")) {
                                priceUnit = "";
                            } else {
                                priceUnit = "元/月";
                            }
                        }
                        holder.rentText.setText(priceNum);
                        holder.unitText.setText(priceUnit);
                        holder.tagLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.tagLayout.setVisibility(View.GONE);
                    }
                    ShadowHelper.setShadow(holder.rootLayout, Color.parseColor("#FFFFFF"),
                            (int) context.getResources().getDimension(R.dimen.width_16px), Color.parseColor("#66E6E7EB"),
                            (int) context.getResources().getDimension(R.dimen.width_16px), 0,
                            (int) context.getResources().getDimension(R.dimen.width_100px));
                    //title
                    holder.titleText.setText(item.getTitle());
                    //subtitle
                    holder.subtitleText.setText(item.getSubtitle());
                    // Concatenating with an empty string hands setText a String, whatever type
                    // getCount returns, so a number is never read as a resource id.
                    holder.countText.setText("" + item.getCount());
                    // The icon follows the house's selected flag and is set both ways for recycled
                    // holders.
                    if (item.isSelected()) {
                        holder.favoriteView.setImageResource(R.drawable.icon_collect_like_no);
                    } else {
                        holder.favoriteView.setImageResource(R.drawable.icon_collect_like);
                    }
                    // Listeners are reattached on every bind and capture this bind's house, so a
                    // recycled holder always acts on its current house. A favourite click flips
                    // the flag, passes the whole list and the new state to the listener, then
                    // redraws every row.
                    holder.favoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.setSelected(!item.isSelected());
                            if (listener != null) {
                                listener.onSelectChanged(items, item.isSelected());
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // Call and chat clicks pass the house to the listener and are ignored when no
                    // listener is set.
                    holder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCallClick(item);
                            }
                        }
                    });
                    holder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onChatClick(item);
                            }
                        }
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_item_quick_publish_list, parent, false);
        return new QuickPublishViewHolder(view);
    }

	@Override
    public long getItemId(int position) {
        // Uses the adapter position as the item id.
        return position;
    }

    /**
     * Looks up the card's views once per holder. callButton is bound to tv_word and chatButton to
     * tv_call.
     */
    private class QuickPublishViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView photoView;
        public TextView priceText, statusText, addressText, rentText, unitText;
        public LinearLayout tagLayout;
        public TextView titleText, subtitleText;
        public TextView countText;
        public ImageView favoriteView;
        public TextView callButton, chatButton;

        public QuickPublishViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.ll_root);
            photoView = view.findViewById(R.id.iv_photo);
            priceText = view.findViewById(R.id.tv_price);
            statusText = view.findViewById(R.id.tv_status);
            addressText = view.findViewById(R.id.tv_address);
            rentText = view.findViewById(R.id.tv_rent);
            unitText = view.findViewById(R.id.tv_unit);
            tagLayout = view.findViewById(R.id.ll_tags);
            titleText = view.findViewById(R.id.tv_title);
            subtitleText = view.findViewById(R.id.tv_subtitle);
            countText = view.findViewById(R.id.tv_item_count);
            favoriteView = view.findViewById(R.id.iv_favorite);
            callButton = view.findViewById(R.id.tv_word);
            chatButton = view.findViewById(R.id.tv_call);
        }
    }
}
