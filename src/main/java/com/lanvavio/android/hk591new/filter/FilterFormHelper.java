/*
 * Builds the option lists behind a filter or posting form, and adjusts that form's labels and
 * visible sections for a chosen type. Each option list is a list of maps with a "value" key and a
 * "name" key. Some lists are generated in code, others are read from the raw post XML resource
 * through XmlConfigParser, and indexOfValue finds a stored value's position in either kind.
 * updateFormForType writes straight to views found through the Context, which it casts to
 * Activity. It hides or shows each section as a divider line plus layout pair through
 * setSectionVisibility.
 */
package com.lanvavio.android.hk591new.filter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilterFormHelper {

    /**
     * Used both to open resources and, cast to Activity, to find views, so updateFormForType only
     * works when this is the Activity that holds the form.
     */
    private Context context;

    public FilterFormHelper(Context context) {
        this.context = context;
    }

    /**
     * Picks the list by section first, then by rentType. A known section with an unmatched
     * rentType returns an empty list, while an unknown section returns ten entries with values "0"
     * to "9" and names "###" plus the index. Every entry is a fresh map, so changing one does not
     * touch the others.
     */
    public ArrayList<Map<String, String>> buildOptions(String section, String rentType) {
        ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        // The "sapce" key is compared as written. For c1 the loop gives 11 entries: value "0"
        // named 開放式 and values "1" to "10" with 室 appended. c2 and c3 append 廳 and 衛 to every
        // value from 0 to 10.
        if(section.equals("sapce")) {
            if(rentType.equals("c1")) {
                for(int i = 0; i < 11; i++) {
                    String value = i + "";
                    String name = "";
                    if(i == 0)
                        name = "開放式";
                    else
                        name = i + "室";

                    map = new HashMap<String, String>();
                    map.put("value", value);
                    map.put("name", name);
                    result.add(map);
                }
            }
            else if(rentType.equals("c2")) {
                for(int i = 0; i < 11; i++) {
                    String value = i + "";
                    String name = i + "廳";

                    map = new HashMap<String, String>();
                    map.put("value", value);
                    map.put("name", name);
                    result.add(map);
                }
            }
            else if(rentType.equals("c3")) {
                for(int i = 0; i < 11; i++) {
                    String value = i + "";
                    String name = i + "衛";

                    map = new HashMap<String, String>();
                    map.put("value", value);
                    map.put("name", name);
                    result.add(map);
                }
            }
        }
        else if(section.equals("floor")) {
            // For c1 the six fixed entries come first, in the order added with 1006 before 1005,
            // then floors 1 to 100, for 106 entries in all. Value "1" therefore sits at index 6,
            // which is what indexOfValue returns for it.
            if(rentType.equals("c1")) {
                map = new HashMap<String, String>();
                map.put("value", "1001");
                map.put("name", "地下");
                result.add(map);

                map = new HashMap<String, String>();
                map.put("value", "1002");
                map.put("name", "高層");
                result.add(map);

                map = new HashMap<String, String>();
                map.put("value", "1003");
                map.put("name", "中層");
                result.add(map);

                map = new HashMap<String, String>();
                map.put("value", "1004");
                map.put("name", "低層");
                result.add(map);

                map = new HashMap<String, String>();
                map.put("value", "1006");
                map.put("name", "整棟");
                result.add(map);

                map = new HashMap<String, String>();
                map.put("value", "1005");
                map.put("name", "頂樓加建");
                result.add(map);

                for(int i = 1; i < 101; i++) {
                    String value = i + "";
                    String name = "第" + i + "層";

                    map = new HashMap<String, String>();
                    map.put("value", value);
                    map.put("name", name);
                    result.add(map);
                }
            }
            else if(rentType.equals("c2")) {
                // For c2 the values run from 1 to 100 with no fixed entries, so value "1" is at
                // index 0 here.
                for(int i = 1; i < 101; i++) {
                    String value = i + "";
                    String name = "共" + i + "層";

                    map = new HashMap<String, String>();
                    map.put("value", value);
                    map.put("name", name);
                    result.add(map);
                }
            }
        }
        else if(section.equals("deposit")) {
            // The XML-backed sections only load for c1; any other rent type keeps the empty list
            // created above.
            if(rentType.equals("c1")) {
                result = loadPostOptions("deposit");
            }
        }
        else if(section.equals("purpose")) {
            if(rentType.equals("c1")) {
                result = loadPostOptions("purpose");
            }
        }
        else if(section.equals("position")) {
            if(rentType.equals("c1")) {
                result = loadPostOptions("position");
            }
        }
        else if(section.equals("design")) {
            if(rentType.equals("c1")) {
                result = loadPostOptions("design");
            }
        }
        else if(section.equals("linkrole")) {
            if(rentType.equals("c1")) {
                result = loadPostOptions("linkrole");
            }
        }else {
            for (int i = 0; i < 10; i++) {
                String value = i + "";
                String name = "###" + i;

                map = new HashMap<String, String>();
                map.put("value", value);
                map.put("name", name);
                result.add(map);
            }
        }

        return result;
    }

    /**
     * Parses the whole raw post resource on every call, so building several sections parses it
     * once per section. Each item name under the section becomes a value, and its display name is
     * looked up from the same parsed map. The order is whatever getItemNamesSorted returns.
     */
    public ArrayList<Map<String, String>> loadPostOptions(
            String section) {
        ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();

        HashMap<String, Object> typeLookup = XmlConfigParser
                .parse(context.getResources().openRawResource(R.raw.post));
        ArrayList<String> sortedKeys = XmlConfigParser.getItemNamesSorted(
                typeLookup, section);
        for (int i = 0; i < sortedKeys.size(); i++) {
            String value = sortedKeys.get(i);
            String name = XmlConfigParser.getName(typeLookup, section,
                    value);
            map = new HashMap<String, String>();
            map.put("value", value);
            map.put("name", name);
            result.add(map);
        }

        return result;
    }

    /**
     * Returns the position of the first entry whose "value" equals the argument. A null or empty
     * value, a null or empty list, and a value that is not found all give 0, the same as a match
     * on the first entry, so callers fall back to the first row. With the c1 floor list, "1003"
     * gives 2 and "999" gives 0.
     */
    public int indexOfValue(ArrayList<Map<String, String>> list, String value) {
        if(value == null || value.equals("") || list == null || list.size() == 0)
            return 0;

        for(int i = 0; i < list.size(); i++) {
            String mapValue = list.get(i).get("value");
            if(value != null && value.equals(mapValue))
                return i;
        }
        return 0;
    }

    // Set the price labels and show or hide form sections for the given type.
    public void updateFormForType(String type, String rentType) {
        // Each findViewById result is used without a null check, so the Activity's layout must
        // contain these ids or the calls below throw.
        TextView priceTitleTV = (TextView) ((Activity)context).findViewById(R.id.price_title_tv);
        TextView priceUnitTV = (TextView) ((Activity)context).findViewById(R.id.price_unit_tv22);
        EditText priceET = (EditText) ((Activity)context).findViewById(R.id.price_et);
        // type is compared against the English names LookupTables holds for rent and sale. Any
        // other type leaves the labels unchanged and hides nothing in this step.
        if(type.equals(LookupTables.typeEnglishNames.get("rent"))) {
            priceTitleTV.setText("租        金");
            priceUnitTV.setText("元/月");
            priceET.setHint("請輸入租金");
        }
        else if(type.equals(LookupTables.typeEnglishNames.get("sale"))) {
            priceTitleTV.setText("售        價");
            priceUnitTV.setText("萬元");
            priceET.setHint("請輸入售價");

            // Sale hides these rent-only sections, and nothing later in this method shows them
            // again.
            setSectionVisibility("price_add", View.GONE);
            setSectionVisibility("deposit", View.GONE);
            setSectionVisibility("house_eq", View.GONE);
            setSectionVisibility("special", View.GONE);
        }

        // area and area_2 are the only sections this method ever makes visible. For "6" the
        // alternate area row replaces the normal one.
        if(rentType.equals("6")) {
            setSectionVisibility("area", View.GONE);
            setSectionVisibility("area_2", View.VISIBLE);
        }
        else {
            setSectionVisibility("area", View.VISIBLE);
            setSectionVisibility("area_2", View.GONE);
        }

        // The blocks below only hide, and they overlap, so their effects add up. For "5", area is
        // made visible above and then hidden again by the "5"/"6" block, while purpose stays as it
        // was because only "2", "3" and "6" hide it. For "6", every section except area_2 ends up
        // hidden.
        if(rentType.equals("2") || rentType.equals("3") || rentType.equals("6"))
            setSectionVisibility("purpose", View.GONE);
        if(rentType.equals("2") || rentType.equals("3") || rentType.equals("4") || rentType.equals("5") || rentType.equals("6")) {
            setSectionVisibility("space", View.GONE);
            setSectionVisibility("position", View.GONE);
            setSectionVisibility("special", View.GONE);
        }
        if(rentType.equals("5") || rentType.equals("6")) {
            setSectionVisibility("area", View.GONE);
            setSectionVisibility("floor", View.GONE);
            setSectionVisibility("age", View.GONE);
            setSectionVisibility("price_add", View.GONE);
            setSectionVisibility("design", View.GONE);
        }
        if(rentType.equals("4") || rentType.equals("5") || rentType.equals("6")) {
            setSectionVisibility("view", View.GONE);
            setSectionVisibility("house_eq", View.GONE);
        }

        LinearLayout purposeLayout = (LinearLayout) ((Activity)context).findViewById(R.id.purpose_layout);
        // For "7" only the purpose layout is hidden and its divider line is left as it is, unlike
        // the purpose case of setSectionVisibility.
        if(rentType.equals("7"))
            purposeLayout.setVisibility(View.GONE);
    }

    /**
     * Each known section maps to a pair of views, a divider named <section>_line and a
     * LinearLayout named <section>_layout, and both get the same visibility. An unknown section
     * name falls through every branch and changes nothing.
     */
    private void setSectionVisibility(String section, int visibility) {
        if(section.equals("purpose")) {
            // Set visibility.
            View purposeLine = (View) ((Activity)context).findViewById(R.id.purpose_line);
            LinearLayout purpose = (LinearLayout) ((Activity)context).findViewById(R.id.purpose_layout);
            purposeLine.setVisibility(visibility);
            purpose.setVisibility(visibility);
        }
        else if(section.equals("space")) {
            // Set visibility.
            View spaceLine = (View) ((Activity)context).findViewById(R.id.space_line);
            LinearLayout space = (LinearLayout) ((Activity)context).findViewById(R.id.space_layout);
            spaceLine.setVisibility(visibility);
            space.setVisibility(visibility);
        }
        else if(section.equals("area")) {
            // Set visibility.
            View areaLine = (View) ((Activity)context).findViewById(R.id.area_line);
            LinearLayout area = (LinearLayout) ((Activity)context).findViewById(R.id.area_layout);
            areaLine.setVisibility(visibility);
            area.setVisibility(visibility);
        }
        else if(section.equals("area_2")) {
            // Set visibility.
            View area2Line = (View) ((Activity)context).findViewById(R.id.area_2_line);
            LinearLayout area2 = (LinearLayout) ((Activity)context).findViewById(R.id.area_2_layout);
            area2Line.setVisibility(visibility);
            area2.setVisibility(visibility);
        }
        else if(section.equals("floor")) {
            // Set visibility.
            View floorLine = (View) ((Activity)context).findViewById(R.id.floor_line);
            LinearLayout floor = (LinearLayout) ((Activity)context).findViewById(R.id.floor_layout);
            floorLine.setVisibility(visibility);
            floor.setVisibility(visibility);
        }
        else if(section.equals("age")) {
            // Set visibility.
            View ageLine = (View) ((Activity)context).findViewById(R.id.age_line);
            LinearLayout age = (LinearLayout) ((Activity)context).findViewById(R.id.age_layout);
            ageLine.setVisibility(visibility);
            age.setVisibility(visibility);
        }
        else if(section.equals("position")) {
            // Set visibility.
            View positionLine = (View) ((Activity)context).findViewById(R.id.position_line);
            LinearLayout position = (LinearLayout) ((Activity)context).findViewById(R.id.position_layout);
            positionLine.setVisibility(visibility);
            position.setVisibility(visibility);
        }
        else if(section.equals("price_add")) {
            // Set visibility.
            View priceAddLine = (View) ((Activity)context).findViewById(R.id.price_add_line);
            LinearLayout priceAdd = (LinearLayout) ((Activity)context).findViewById(R.id.price_add_layout);
            priceAddLine.setVisibility(visibility);
            priceAdd.setVisibility(visibility);
        }
        else if(section.equals("deposit")) {
            // Set visibility.
            View depositLine = (View) ((Activity)context).findViewById(R.id.deposit_line);
            LinearLayout deposit = (LinearLayout) ((Activity)context).findViewById(R.id.deposit_layout);
            depositLine.setVisibility(visibility);
            deposit.setVisibility(visibility);
        }
        else if(section.equals("design")) {
            // Set visibility.
            View designLine = (View) ((Activity)context).findViewById(R.id.design_line);
            LinearLayout design = (LinearLayout) ((Activity)context).findViewById(R.id.design_layout);
            designLine.setVisibility(visibility);
            design.setVisibility(visibility);
        }
        else if(section.equals("view")) {
            // Set visibility.
            View viewLine = (View) ((Activity)context).findViewById(R.id.view_line);
            LinearLayout view = (LinearLayout) ((Activity)context).findViewById(R.id.view_layout);
            viewLine.setVisibility(visibility);
            view.setVisibility(visibility);
        }
        else if(section.equals("house_eq")) {
            // Set visibility.
            View houseEqLine = (View) ((Activity)context).findViewById(R.id.house_eq_line);
            LinearLayout houseEq = (LinearLayout) ((Activity)context).findViewById(R.id.house_eq_layout);
            houseEqLine.setVisibility(visibility);
            houseEq.setVisibility(visibility);
        }
        else if(section.equals("special")) {
            // Set visibility.
            View specialLine = (View) ((Activity)context).findViewById(R.id.special_line);
            LinearLayout special = (LinearLayout) ((Activity)context).findViewById(R.id.special_layout);
            specialLine.setVisibility(visibility);
            special.setVisibility(visibility);
        }
    }
}
