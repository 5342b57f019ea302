/*
 * Loads the filter options for a numeric category from a raw XML resource and keeps them in a
 * single shared instance. getFilterValues serves from the cache and, on a miss, calls loadFilter.
 * loadFilter pull-parses the resource into two maps per filter id: option value to title, and
 * order key to value. A category's maps are stored only when the closing data tag is reached, so a
 * parse that stops early leaves the category unloaded and it is tried again on the next call.
 */
package com.lanvavio.android.hk591new.filter;

import android.content.Context;
import android.util.Xml;

import com.lanvavio.android.hk591new.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FilterCache {
    /**
     * The array is indexed by the number parsed from cat, so "1" reads rent_filter and "8" reads
     * housing_filter; slots holding 0 name no resource, and numbers above 8 fall outside the
     * array.
     */
    int[] rawFilterIds = new int[]{0, R.raw.rent_filter, R.raw.sale_filter, 0, 0, 0, R.raw.ding_filter,0,R.raw.housing_filter};
    private Map<String, Map<String, Map<String, String>>> filterValues = new HashMap<String, Map<String, Map<String, String>>>();
    /**
     * This map is filled together with filterValues and, for each filter id, maps an order key to
     * an option value.
     */
    private Map<String, Map<String, Map<String, String>>> filterOrders = new HashMap<String, Map<String, Map<String, String>>>();
    private static FilterCache instance;
    private Context context;

    /**
     * The instance is created lazily without synchronization, and only the context from the first
     * call is kept.
     */
    public static FilterCache getInstance(Context context) {
        if (instance == null) {
            instance = new FilterCache();
            instance.context = context;
        }
        return instance;
    }

    public Map<String, Map<String, String>>  getFilterValues(String cat){
        // A null entry means the category was never loaded or its parse did not reach the closing
        // data tag; if that happens again, null is returned.
        if(filterValues.get(cat) == null){
            loadFilter(cat);
        }
        return filterValues.get(cat);
    }

    private boolean loadFilter(String cat) {
        Map<String, Map<String, String>> values = null;
        Map<String, String> mapValue = null;
        Map<String, Map<String, String>> orders = null;
        Map<String, String> mapOrder = new HashMap<String, String>();
        int resid = rawFilterIds[Integer.parseInt(cat)];
        InputStream is = context.getResources().openRawResource(resid);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "utf-8");// 为Pull解释器设置要解析的XML数据
            int event = parser.getEventType();
            String title, filterId = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("data".equals(name)) {
                            values = new HashMap<String, Map<String, String>>();
                            orders = new HashMap<String, Map<String, String>>();
                        } else if ("filter".equals(name)) {
                            // The id is the filter tag's first attribute, whatever its name; a
                            // filter with an empty id is parsed but not stored.
                            filterId = parser.getAttributeValue(0);
                            mapValue = new HashMap<String, String>();
                            mapOrder = new HashMap<String, String>();
                        } else if ("title".equals(name)) {
                            String order = parser.getAttributeValue(null,"order");
                            String value = parser.getAttributeValue(null,"value");
                            //没有order时使用value
                            if(order == null) order = value;
                            // nextText also consumes the title's end tag, so the END_TAG case
                            // never sees title; for value="3" order="1" and text X, mapValue gets
                            // 3→X and mapOrder gets 1→3.
                            title = parser.nextText();
                            mapValue.put(value, title);
                            mapOrder.put(order, value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("filter".equals(parser.getName())) {
                            if (filterId.length() > 0) {
                                values.put(filterId, mapValue);
                                orders.put(filterId, mapOrder);
                            }
                        } else if ("data".equals(parser.getName())) {
                            filterValues.put(cat, values);
                            filterOrders.put(cat,orders);
                        }
                        break;
                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
