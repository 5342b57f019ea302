/*
 * A plain holder: id, name and type start as "" and change only through setters, which store any
 * value given, null included.
 */
package com.lanvavio.android.hk591new.ui.house.list.data;

/**
 * 列表頂部的一個已選篩選標籤：名稱、id 與所屬的篩選類型。
 */
public class FilterParam {
    private String id = "";
    private String name = "";
    private String type = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
