/*
 * setInitialArea gives the first choice when the list opens on an area, and the update methods
 * replace it later. Each update method writes only when selected is true and turns a null list or
 * map into an empty one, so the collections are never null. The stored collections are the
 * caller's own objects, not copies.
 */
package com.lanvavio.android.hk591new.ui.house.filter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.lanvavio.android.hk591new.ui.house.filter.callback.FilterCallback;
import com.lanvavio.android.hk591new.ui.house.filter.model.Area;
import com.lanvavio.android.hk591new.ui.house.filter.model.District;
import com.lanvavio.android.hk591new.ui.house.filter.model.MoreFilterItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.PriceItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.UserArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新盤列表的篩選面板：保存目前選中的區域與分區、價格、面積與更多篩選，列表移除標籤時同步到這裡。
 * priceUnit 0 為總價、1 為呎價、-1 未選。
 */
public class FilterPanel extends PopupWindow {
    private FilterCallback filterCallback;
    private Area area;
    private List<District> districts = new ArrayList<>();
    private List<PriceItem> prices = new ArrayList<>();
    private int priceUnit = -1;
    private boolean priceDescend;
    private List<UserArea> userAreas = new ArrayList<>();
    private boolean userAreaDescend;
    private HashMap<String, List<MoreFilterItem>> moreFilters = new HashMap<>();
    /**
     * The count of more-filter choices as the caller gives it; it is not worked out from
     * moreFilters.
     */
    private int moreCount;

    public FilterPanel(Activity activity) {
        super(activity);
    }

    public void setFilterCallback(FilterCallback filterCallback) {
        this.filterCallback = filterCallback;
    }

    /**
     * 列表由某區域進入時的初始選擇：區域，以及總價或呎價的選項 id。
     */
    public void setInitialArea(String areaId, String areaName, String areaPriceTotal, String areaPrice) {
        // An empty areaId keeps the earlier area; areaName is used only together with an id.
        if (!TextUtils.isEmpty(areaId)) {
            area = new Area(areaId, areaName);
        }
        // Total price comes first: when both strings are set, areaPrice is ignored and priceUnit
        // becomes 0.
        if (!TextUtils.isEmpty(areaPriceTotal)) {
            prices = priceItems(areaPriceTotal);
            priceUnit = 0;
        } else if (!TextUtils.isEmpty(areaPrice)) {
            prices = priceItems(areaPrice);
            priceUnit = 1;
        }
    }

    /**
     * Splits the ids on commas into items with empty names, skipping empty pieces: "2,,5" gives
     * ids 2 and 5, and "," gives no items.
     */
    private static List<PriceItem> priceItems(String ids) {
        List<PriceItem> items = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) {
                items.add(new PriceItem(id, ""));
            }
        }
        return items;
    }

    /** selected 為 true 時這些是現在的選擇（null 表示沒有選擇）。 */
    public void updateDistricts(Area area, List<District> districts, boolean selected) {
        // With selected false the call changes nothing, so the earlier choice stays.
        if (selected) {
            this.area = area;
            this.districts = districts == null ? new ArrayList<District>() : districts;
        }
    }

    public void updatePrices(List<PriceItem> prices, int priceUnit, boolean descend, boolean selected) {
        if (selected) {
            this.prices = prices == null ? new ArrayList<PriceItem>() : prices;
            // Stored as given, with no check that it is -1, 0 or 1.
            this.priceUnit = priceUnit;
            this.priceDescend = descend;
        }
    }

    public void updateUserAreas(List<UserArea> userAreas, boolean descend, boolean selected) {
        if (selected) {
            this.userAreas = userAreas == null ? new ArrayList<UserArea>() : userAreas;
            this.userAreaDescend = descend;
        }
    }

    public void updateMoreFilters(HashMap<String, List<MoreFilterItem>> moreFilters, int count, boolean selected) {
        if (selected) {
            this.moreFilters = moreFilters == null ? new HashMap<String, List<MoreFilterItem>>() : moreFilters;
            this.moreCount = count;
        }
    }
}
