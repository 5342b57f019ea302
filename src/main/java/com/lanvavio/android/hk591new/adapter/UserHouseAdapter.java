/*
 * Binds a list of the user's own houses into rows whose layout, text and action buttons depend on
 * the fragment passed in as the action listener. getView reads that fragment's listId and indexId
 * to pick a row layout when a row is first inflated. It caches the row's views and the buttons of
 * its house_action_layout in a holder. On each bind it fills the text, selection icon, VIP icon,
 * price colour and cover image. parseHouses turns server maps into House objects, filling attr1 to
 * attr4 from different keys per listId. getView reads those attrs back under the same listId
 * branches, so both must run with the same listId for the labels to match the data.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.ui.fragment.UserHouseFragment;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserHouseAdapter extends BaseListAdapter<House> {
    private LayoutInflater inflater5;
    /**
     * Read on every bind to show or hide the choose icon, so a change takes effect only when rows
     * are bound again.
     */
    public boolean chooseVisible = false;
    /**
     * Used both as the click target for row buttons and, cast to UserHouseFragment, as the source
     * of listId and indexId in getView and parseHouses.
     */
    private HouseUserActionListener actionListener;

    public UserHouseAdapter(Context context, HouseUserActionListener actionListener) {
        super(context);
        // Sets the inherited context field, which getView uses to read string and colour
        // resources.
        this.context = context;
        this.actionListener = actionListener;
        inflater5 = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Final copy so the button click listeners created below can capture the row position.
        final int position3 = position;
        House house = items.get(position);
        // This cast throws ClassCastException if the listener passed to the constructor is any
        // other HouseUserActionListener.
        final UserHouseFragment mFragment = (UserHouseFragment)this.actionListener;
        UserHouseViewHolder holder;
        Button[] btnArray = null;
        // A layout is chosen only when a new row view is inflated; a recycled view keeps the
        // layout, holder and button array it got at that time.
        if (contentView == null) {
            holder = new UserHouseViewHolder();
            // The generic row layout stays in use when listId does not start with "1"; listId must
            // be non-empty, because substring(0,1) throws on an empty string.
            contentView = inflater5.inflate(R.layout.item_user_house, null);
            LinearLayout actionLayout;
            if (mFragment.listId.substring(0,1).equals("1")) {
                if (mFragment.listId.equals("11")) {
                    //刊登中
                    contentView = inflater5.inflate(R.layout.item_user_house_open, null);
                } else if (mFragment.listId.equals("12")){
                    //关闭
                    if (mFragment.indexId.equals("1")) {
                        // indexId "1" and "2" each choose their own closed layout; any other
                        // indexId uses the plain closed layout.
                        contentView = inflater5.inflate(R.layout.item_user_house_close_myself, null);
                    } else if (mFragment.indexId.equals("2")) {
                        contentView = inflater5.inflate(R.layout.item_user_house_close_service, null);
                    } else {
                        contentView = inflater5.inflate(R.layout.item_user_house_close, null);
                    }
                } else if (mFragment.listId.equals("13")){
                //过户
                    contentView = inflater5.inflate(R.layout.item_user_house_deal, null);
                }
                // Every child of house_action_layout is cast to Button, so the layout may hold
                // only Button children; an empty layout leaves btnArray null and no listeners are
                // attached later.
                actionLayout = (LinearLayout) contentView.findViewById(R
                        .id.house_action_layout);
                int actionCount = actionLayout.getChildCount();
                if (actionCount > 0) {
                    btnArray = new Button[actionCount];
                    for (int i = 0; i < actionCount; ++i) {
                        btnArray[i] = (Button) actionLayout.getChildAt(i);
                    }
                }
            }
            holder.price = (TextView) contentView.findViewById(R.id.price);
            holder.area = (TextView) contentView.findViewById(R.id
                    .view_list_view_item);
            holder.communityAddress = (TextView) contentView.findViewById(R.id.commAndAddress);
            holder.title = (TextView) contentView.findViewById(R.id.title);
            holder.coverImage = (ImageView) contentView.findViewById(R.id.image);
            holder.vipIcon = (ImageView) contentView.findViewById(R.id.is_mvip);
            holder.chooseIcon = (ImageView) contentView.findViewById(R.id.v_choose);
            // These fields exist only for listId "11", "12" and "13"; for other listIds they stay
            // null, and the matching branch in the bind code below is skipped as well.
            if (mFragment.listId.substring(0,1).equals("1")) {
                if (mFragment.listId.equals("11")) {
                    holder.houseCode = (TextView) contentView.findViewById(R.id.house_code);
                    holder.attr1 = (TextView) contentView.findViewById(R
                            .id.attr1);
                    holder.attr2 = (TextView) contentView.findViewById(R
                            .id.attr2);
                    holder.attr3 = (TextView) contentView.findViewById(R
                            .id.attr3);
                } else if (mFragment.listId.equals("12")) {
                    holder.houseCode = (TextView) contentView.findViewById(R.id.house_code);
                    holder.attr1 = (TextView) contentView.findViewById(R
                            .id.attr1);
                    holder.attr2 = (TextView) contentView.findViewById(R
                            .id.attr2);
                    // For "12" and "13", attr3 is bound to the open_house_btn view instead of an
                    // attr3 text, and the bind code below never sets its text for those lists.
                    holder.attr3 = (TextView) contentView.findViewById(R
                            .id.open_house_btn);
                } else if (mFragment.listId.equals("13")) {
                    holder.houseCode = (TextView) contentView.findViewById(R.id.house_code);
                    holder.attr1 = (TextView) contentView.findViewById(R
                            .id.attr1);
                    holder.attr2 = (TextView) contentView.findViewById(R
                            .id.attr2);
                    holder.attr3 = (TextView) contentView.findViewById(R
                            .id.open_house_btn);
                }
            }
            // Stored in the holder so that rebinding a recycled view reattaches listeners to the
            // same buttons without searching the layout again.
            holder.actionButtons = btnArray;
            contentView.setTag(holder);
        } else {
            holder = (UserHouseViewHolder) contentView.getTag();
            btnArray = holder.actionButtons;
        }
        // Handle text
        if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
            // For houses whose region name matches the housing entry, the fields shift: the price
            // view shows the title, area is cleared, the address line shows the price and the
            // title view shows the address. Each branch sets all four views, so a recycled row
            // keeps no old text.
            holder.price.setText(house.getTitle());
            holder.area.setText("");
            holder.communityAddress.setText(house.getPrice());
            holder.title.setText(house.getAddress());
        } else {
            holder.price.setText(house.getPrice());
            holder.area.setText(house.getArea());
            holder.communityAddress.setText(house.getAddress());
            holder.title.setText(house.getTitle());
        }
        // The icon image is set on every bind whether or not it is visible, so turning
        // chooseVisible on shows the current selection state at once.
        holder.chooseIcon.setVisibility(chooseVisible ? View.VISIBLE :
                View.GONE);
        if (house.isSelected()) {
            holder.chooseIcon.setImageResource(R.drawable.choose_002);
        }else {
            holder.chooseIcon.setImageResource(R.drawable.choose_001);
        }
        // Built once and shared by all three list branches; the format string's placeholder
        // receives the house code.
        String houseString = String.format(context.getResources().getString(R
                .string.user_house_text_house_code), house.getHouseCode());
        if (mFragment.listId.substring(0,1).equals("1")) {
            // Each list reads back the attr fields that parseHouses filled for the same listId;
            // for "11", attr1 is browsenum, attr2 is remain_day and attr3 is updatetime.
            if (mFragment.listId.equals("11")) {
                //刊登中
                String viewString = String.format(context.getResources()
                        .getString(R.string.user_house_text_browse_num),
                        house.getAttr1());
                String popularString = String.format(context.getResources()
                        .getString(R.string.user_house_text_left_time),
                        house.getAttr2());
                String lastRefreshString = String.format(context.getResources
                        ().getString(R.string.user_house_text_last_refresh),
                        house.getAttr3());

                holder.houseCode.setText(houseString);
                holder.attr1.setText(viewString);
                holder.attr2.setText(popularString);
                holder.attr3.setText(lastRefreshString);

            } else if (mFragment.listId.equals("12")) {
                //关闭
                String viewString = String.format(context.getResources()
                        .getString(R.string.user_house_text_close_reason),
                        house.getAttr1());
                String popularString = String.format(context.getResources()
                        .getString(R.string.user_house_text_close_time),
                        house.getAttr2());
                holder.houseCode.setText(houseString);

                holder.attr1.setText(viewString);
                holder.attr2.setText(popularString);
                // For indexId "2" the top four views are rewritten: the address line shows the
                // title and the title view shows the close-time text. attr2 switches from close
                // time to a close-reason string built from attr4 (closeReason), while attr1 keeps
                // the statusMsg text.
                if (mFragment.indexId.equals("2")) {
                    holder.price.setText(house.getPrice());
                    holder.area.setText(house.getArea());
                    holder.communityAddress.setText(house.getTitle());
                    holder.title.setText(popularString);
                    viewString = String.format(context.getResources()
                                    .getString(R.string.user_house_text_close_reason),
                            house.getAttr4());

                    holder.attr2.setText(viewString);
                }
            } else if (mFragment.listId.equals("13")) {
                //过户
                String viewString = String.format(context.getResources()
                        .getString(R.string.user_house_text_deal_total),
                        house.getAttr1());
                String popularString = String.format(context.getResources()
                        .getString(R.string.user_house_text_deal_time),
                        house.getAttr2());
                holder.houseCode.setText(houseString);

                holder.attr1.setText(viewString);
                holder.attr2.setText(popularString);
            }
        }

        //设置VIP
        if (house.getIsMvip().equals("1")) {
            // Only the exact value "1" shows the icon; the else branch sets GONE so a recycled row
            // does not keep a VIP icon from an earlier house.
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        //设置价格颜色
        if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("sale"))) {
            // Sale and housing get their own colours; any other region name falls back to the rent
            // colour.
            ColorStateList cSale = context.getResources().getColorStateList(R.color.price_sale);
            holder.price.setTextColor(cSale);
        } else if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
            ColorStateList cHousing = context.getResources().getColorStateList(R.color.price_housing);
            holder.price.setTextColor(cHousing);
        } else {
            ColorStateList cRent = context.getResources().getColorStateList(R.color.price_rent);
            holder.price.setTextColor(cRent);
        }

        // Handle image loading
        String imgUrl = house.getCoverSrc();
        ImageLoader.getInstance().loadUrlWithDefault(imgUrl, holder.coverImage);

        // Listeners are replaced on every bind, so a recycled button reports the row's current
        // position, not the position it was first created for.
        if (btnArray != null && btnArray.length > 0) {
            // Handle buttons click, except buttons tagged "hidez"
            for (int i = 0; i < btnArray.length; ++i) {
                final Button curBtn = btnArray[i];
                String curTag = (curBtn.getTag() != null) ? (String) curBtn
                        .getTag() : "";
                // Buttons tagged "hidez" are skipped and never call onItemAction from this
                // adapter; an untagged button is treated as tag "" and gets a listener.
                if (!curTag.equals("hidez")) {
                    curBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionListener.onItemAction(v, position3);
                        }
                    });
                }
            }
        }
        // Same item as house above; storing it on the title view lets code that holds only that
        // view find the bound House.
        House dataHouse = items.get(position);
        holder.title.setTag(dataHouse);
        return contentView;
    }

    /**
     * Turns each server map into a House, copying the shared keys for every row and the
     * list-specific keys into attr1 to attr5 under the current listId. A missing key gives a null
     * field through HashMap.get, except pay_type and closeReason, which default to "0" and "" when
     * absent. Null or empty input returns an empty list.
     */
    public List<House> parseHouses(List<HashMap<String, String>> houseData) {
        UserHouseFragment mFragment = (UserHouseFragment)this.actionListener;
        List<House> houses = new ArrayList<House>();
        if (houseData != null && houseData.size() > 0) {
            for (int i = 0; i < houseData.size(); i++) {
                HashMap<String, String> houseMap = houseData.get(i);
                House house = new House();
                house.setHouseCode(houseMap.get("houseid"));
                house.setTitle(houseMap.get("title"));
                house.setKind(houseMap.get("purpose"));
                house.setPrice(houseMap.get("price"));
                house.setArea(houseMap.get("area"));
                house.setAddress(houseMap.get("address"));
                house.setCoverSrc(houseMap.get("cover_src"));
                house.setIsMvip(houseMap.get("isvip"));
                if (mFragment.listId.substring(0,1).equals("1")) {
                    if (mFragment.listId.equals("11")) {
                        house.setAttr1(houseMap.get("browsenum"));
                        house.setAttr2(houseMap.get("remain_day"));
                        house.setAttr3(houseMap.get("updatetime"));
                        // attr5 repeats the isvip value already stored through setIsMvip.
                        house.setAttr5(houseMap.get("isvip"));
                        String payType = houseMap.containsKey("pay_type") ? houseMap.get("pay_type") : "0";
                        house.setPayType(payType);
                    } else if (mFragment.listId.equals("12")){
                        house.setAttr1(houseMap.get("statusMsg"));
                        house.setAttr2(houseMap.get("updatetime"));
                        // For "12" and "13", attr3 is the constant "3" rather than a server value.
                        house.setAttr3("3");
                        String attr4 = houseMap.containsKey("closeReason") ? houseMap.get("closeReason") :"";
                        house.setAttr4(attr4);
                        String payType = houseMap.containsKey("pay_type") ? houseMap.get("pay_type") : "0";
                        house.setPayType(payType);
                    } else if (mFragment.listId.equals("13")) {
                        house.setAttr1(houseMap.get("dealday"));
                        house.setAttr2(houseMap.get("updatetime"));
                        house.setAttr3("3");
                        String payType = houseMap.containsKey("pay_type") ? houseMap.get("pay_type") : "0";
                        house.setPayType(payType);
                    }
                }
                houses.add(house);
            }
        }
        return houses;
    }

    /**
     * Caches a row's views after inflation; houseCode and attr1 to attr3 are set only for the
     * listId "11", "12" and "13" layouts and are null otherwise.
     */
    private static class UserHouseViewHolder {
        public TextView price;
        public TextView area;
        public TextView communityAddress;
        public ImageView chooseIcon;
        public TextView title;
        public TextView houseCode;
        public TextView attr1;
        public TextView attr2;
        public TextView attr3;
        public ImageView coverImage;
        public ImageView vipIcon;
        public Button[] actionButtons;
    }
}
