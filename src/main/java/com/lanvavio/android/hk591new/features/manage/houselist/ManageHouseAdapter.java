/*
 * Binds HouseOrder entries to rows of a house-management list and turns raw server maps into those
 * entries. toHouseOrders copies string fields from each map into a House and a HouseOrder, and
 * getView later reads the same fields back. The opttype value, stored through setDate, picks which
 * button strip a row gets, while source (amount) and source_review (remark) change the note
 * highlight and the open action. Every button passes its row's HouseOrder to a
 * HouseActionListener, taken from the Context at construction or set later with setListener. That
 * listener's getStatusFilter also helps decide which strip appears.
 */
package com.lanvavio.android.hk591new.features.manage.houselist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.HouseOrder;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageHouseAdapter extends BaseListAdapter<HouseOrder> {
    private LayoutInflater inflater;
    /**
     * Stays null when the Context doesn't implement HouseActionListener and setListener is never
     * called; each click handler checks for null, and getView then treats the filter as 1.
     */
    private HouseActionListener listener;

    /**
     * getStatusFilter returns the active filter: 0 lets each row's own status choose its strip,
     * and 1, 2 and 3 force the online, not-open and deal strips on every row.
     */
    public interface HouseActionListener {
        int getStatusFilter();
        void onOpen(HouseOrder hos);
        void onDelete(HouseOrder hos);
        void onEdit(HouseOrder hos, boolean isCloseHouse);
        void onRefresh(HouseOrder hos);
        void onDeal(HouseOrder hos);
    }

    public ManageHouseAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a Context that implements the interface becomes the listener here; otherwise
        // setListener must supply one.
        if (context instanceof HouseActionListener) {
            listener = (HouseActionListener) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final HouseOrder house = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_user_house2, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.price = (TextView) convertView.findViewById(R.id.price);
        holder.viewItem = (TextView) convertView.findViewById(R.id.view_list_view_item);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.image = (ImageView) convertView.findViewById(R.id.image);
        holder.isMvip = (ImageView) convertView.findViewById(R.id.is_mvip);
        holder.houseCode = (TextView) convertView.findViewById(R.id.house_code);
        holder.note = (TextView) convertView.findViewById(R.id.note);
        holder.opttime = (TextView) convertView.findViewById(R.id.opttime);
        holder.optContainer = (LinearLayout) convertView.findViewById(R.id.ll_opt);

        holder.price.setText(house.getHouse().getPrice());
        holder.viewItem.setText(house.getHouse().getArea());
        holder.title.setText(house.getHouse().getTitle());
        String note = house.getName();
        // The red span applies only when source isn't "0" and source_review is "3". With note
        // "ab(cd)e", index1 is 3 and index2 is 5, so "cd" turns red; "()" gives equal indexes and
        // plain text. With no "(", index1 becomes 0, so a lone ")" at position 4 colours
        // characters 0 to 3.
        if (!house.getAmount().equals("0") && house.getRemark().equals("3")) {
            // highlight the text between the parentheses in red
            int index1 = note.indexOf("(") + 1;
            int index2 = note.indexOf(")");
            if (index2 > index1 && note.length() > index2) {
                SpannableStringBuilder style = new SpannableStringBuilder(house.getName());
                style.setSpan(new ForegroundColorSpan(Color.RED), index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.note.setText(style);
            } else {
                holder.note.setText(note);
            }
        } else {
            holder.note.setText(note);
        }
        holder.opttime.setText(house.getPhone());

        String houseCodeText = String.format(this.context.getResources().getString(R.string.user_house_text_house_code), house.getHouse().getHouseCode());
        holder.houseCode.setText(houseCodeText);
        // Only the exact string "1" shows the badge; setting GONE otherwise keeps a reused row
        // from showing a badge left over from an earlier house.
        if (house.getHouse().getIsMvip().equals("1")) {
            holder.isMvip.setVisibility(View.VISIBLE);
        } else {
            holder.isMvip.setVisibility(View.GONE);
        }
        // A region name equal to the table's "sale" entry gets the sale price colour; any other
        // value, including one missing from the table, gets the rent colour.
        if (house.getHouse().getRegionName().equals(LookupTables.typeEnglishNames.get("sale"))) {
            ColorStateList colors = this.context.getResources().getColorStateList(R.color.price_sale);
            holder.price.setTextColor(colors);
        } else {
            ColorStateList colors = this.context.getResources().getColorStateList(R.color.price_rent);
            holder.price.setTextColor(colors);
        }
        String coverSrc = house.getHouse().getCoverSrc();
        ImageLoader.getInstance().loadUrlWithDefault(coverSrc, holder.image);

        // filter 0 shows every status, so the house's own status decides the buttons
        int filterStatus = 1;
        if (listener != null) {
            filterStatus = listener.getStatusFilter();
        }
        // The status is the opttype value that toHouseOrders stored through setDate, compared
        // without regard to case.
        String status = house.getDate();
        // The else-if chain below acts on the first true flag only. A filter outside 0 to 3 makes
        // all three flags false, which leaves only the expire check.
        boolean isOnline = (filterStatus == 1 || (filterStatus == 0 && status.equalsIgnoreCase("on")));
        boolean isBeopen = (filterStatus == 2 || (filterStatus == 0 && status.equalsIgnoreCase("notopen")));
        boolean isDeal = (filterStatus == 3 || (filterStatus == 0 && status.equalsIgnoreCase("deal")));

        // Clearing first stops a reused row from keeping the previous strip; each strip is
        // inflated fresh, so button visibility starts from the layout's defaults.
        holder.optContainer.removeAllViews();
        if (isOnline) {
            View optView;

            // The final copy lets the anonymous click listeners capture this row's order.
            final HouseOrder hos = house;
            optView = inflater.inflate(R.layout.layout_user_house2_opt_online, null);
            holder.optContainer.addView(optView);

            Button btnDeal = (Button) optView.findViewById(R.id.btn_opt_to_deal);
            btnDeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeal(hos);
                    }
                }
            });

            Button btnMdy = (Button) optView.findViewById(R.id.btn_opt_to_mdy);
            btnMdy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit(hos, false);
                    }
                }
            });

            Button btnRefresh = (Button) optView.findViewById(R.id.btn_opt_to_refresh);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRefresh(hos);
                    }
                }
            });
            // The refresh button is hidden when the logged-in user's state is "1" and shown for
            // any other state.
            if (BaseApplication.getInstance().getUserInfo().getState().equals("1")) {
                btnRefresh.setVisibility(View.GONE);
            } else {
                btnRefresh.setVisibility(View.VISIBLE);
            }
        } else if (isBeopen) {
            final HouseOrder hos = house;
            View optView = inflater.inflate(R.layout.layout_user_house2_opt_beopen, null);
            holder.optContainer.addView(optView);
            Button btnDel = (Button) optView.findViewById(R.id.btn_opt_to_del);
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(hos);
                    }
                }
            });
            Button btnMdy = (Button) optView.findViewById(R.id.btn_opt_to_mdy);
            btnMdy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit(hos, false);
                    }
                }
            });
            final Button btnOpen = (Button) optView.findViewById(R.id.btn_opt_to_open);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpen(hos);
                    }

                }
            });
            // When source is "0", or source_review is none of "1", "2" and "3", the open button
            // keeps the visibility set in the layout.
            if (!house.getAmount().equals("0")) {
                if (house.getRemark().equals("1")) {
                    btnOpen.setVisibility(View.VISIBLE);

                } else if (house.getRemark().equals("2")) {
                    btnOpen.setVisibility(View.GONE);

                } else if (house.getRemark().equals("3")) {
                    btnOpen.setVisibility(View.GONE);
                }
            }
        } else if (isDeal) {
            final HouseOrder hos = house;
            View optView = inflater.inflate(R.layout.layout_user_house2_opt_deal, null);
            holder.optContainer.addView(optView);

            Button btnDel = (Button) optView.findViewById(R.id.btn_opt_to_del);
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(hos);
                    }
                }
            });

            final Button btnOpen = (Button) optView.findViewById(R.id.btn_opt_to_open);
            // A nonzero source makes the button call onEdit with isCloseHouse true instead of
            // onOpen, and its label changes to match.
            if (!house.getAmount().equals("0")) {
                btnOpen.setText("重新開啟");
                btnOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEdit(hos, true);
                        }
                    }
                });
            } else {
                btnOpen.setText("開啟");
                btnOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOpen(hos);
                        }
                    }
                });
            }
        } else if (status.equalsIgnoreCase("expire")) {
            // Reached only when none of the three flags is set, as with filter 0 and status
            // "expire". It reuses the not-open layout and wires delete, edit and open with no
            // source check. A status matching no branch leaves the strip empty.
            final HouseOrder hos = house;
            View optView = inflater.inflate(R.layout.layout_user_house2_opt_beopen, null);
            holder.optContainer.addView(optView);
            Button btnDel = (Button) optView.findViewById(R.id.btn_opt_to_del);
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(hos);
                    }
                }
            });
            Button btnMdy = (Button) optView.findViewById(R.id.btn_opt_to_mdy);
            btnMdy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit(hos, false);
                    }
                }
            });
            final Button btnOpen = (Button) optView.findViewById(R.id.btn_opt_to_open);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpen(hos);
                    }
                }
            });
        }
        // The tag is reset on every bind, so a reused title view always carries the order for its
        // current position.
        HouseOrder houseTag = items.get(position);
        holder.title.setTag(houseTag);
        return convertView;
    }

    /**
     * Created when a row is first inflated and stored as that row's tag, then read back from the
     * tag when the row is reused.
     */
    private class ViewHolder {
        public TextView price;
        public TextView viewItem;
        public TextView title;
        public ImageView image;
        public ImageView isMvip;
        public TextView houseCode;
        public TextView note;
        public TextView opttime;
        public LinearLayout optContainer;
    }


    /**
     * Builds a new list and leaves the adapter's own items unchanged, because the local variable
     * shadows that field; the result isn't set on the adapter here. Null or empty input gives an
     * empty list.
     */
    public List<HouseOrder> toHouseOrders(List<HashMap<String, String>> data) {
        List<HouseOrder> items = new ArrayList<HouseOrder>();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                HashMap<String, String> h = data.get(i);
                HouseOrder item = new HouseOrder();
                House house = new House();
                // House fields take map values as they are, so a missing key leaves null, while
                // the HouseOrder fields below fall back to empty strings.
                house.setHouseCode(h.get("houseid"));
                house.setTitle(h.get("title"));
                house.setKind(h.get("purpose"));
                house.setPrice(h.get("price"));
                house.setArea(h.get("area"));
                house.setAddress(h.get("address"));
                house.setCoverSrc(h.get("cover_src"));
                house.setIsMvip(h.get("isvip"));
                item.setHouse(house);

                if (h.containsKey("note")) {
                    // note becomes the name that getView shows, and may highlight, in the note
                    // view.
                    item.setName(h.get("note"));
                }else {
                    item.setName("");
                }

                if (h.containsKey("opttime")) {
                    // opttime is stored as the phone, which getView shows in the opttime view.
                    item.setPhone(h.get("opttime"));
                }else {
                    item.setPhone("");
                }
                if (h.containsKey("opttype")) {
                    // opttype becomes the status string that getView compares against on, notopen,
                    // deal and expire.
                    item.setDate(h.get("opttype"));
                }else {
                    item.setDate("");
                }
                if (h.containsKey("opentype")) {
                    item.setStatus(h.get("opentype"));
                }else {
                    item.setStatus("");
                }
                if (h.containsKey("closetype")) {
                    item.setPayMethod(h.get("closetype"));
                }else {
                    item.setPayMethod("");
                }

                if (h.containsKey("source")) {
                    // source and source_review control the red note span, the open button's
                    // visibility in the not-open strip and the open action in the deal strip.
                    item.setAmount(h.get("source"));
                }else {
                    item.setAmount("");
                }
                if (h.containsKey("source_review")) {
                    item.setRemark(h.get("source_review"));
                }else {
                    item.setRemark("");
                }
                items.add(item);
            }
        }

        return items;
    }


    /**
     * Replaces any listener taken from the Context. Click handlers read this field when a click
     * happens, so buttons on rows that are already bound also use the new listener.
     */
    public void setListener(HouseActionListener listener) {
        this.listener = listener;
    }
}
