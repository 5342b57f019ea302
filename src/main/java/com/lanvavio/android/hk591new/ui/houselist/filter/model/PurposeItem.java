/*
 * Tree node of the type filter: a top-level purpose keeps its sub-kinds in children, and each
 * sub-kind is itself a PurposeItem.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A purpose of the English listing list's type filter, or one sub-kind of a purpose. A sub-kind
 * names the request key its value goes under (kind, shop_kind or parking_type).
 */
public class PurposeItem {
    private final String name;
    private final String value;
    /**
     * Read by whoever builds the request, so the same value can be sent under different keys
     * depending on the sub-kind.
     */
    private final String paramKey;
    /**
     * Created empty with no setter; getChildren returns this live list, so builders fill it
     * through that getter.
     */
    private final List<PurposeItem> children = new ArrayList<>();

    public PurposeItem(String name, String value, String paramKey) {
        this.name = name;
        this.value = value;
        this.paramKey = paramKey;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getParamKey() {
        return paramKey;
    }

    public List<PurposeItem> getChildren() {
        return children;
    }
}
