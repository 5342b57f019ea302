/*
 * Lets the user pick a region, and optionally several districts within it, from an embedded
 * location picker, and hands the choice back to the screen that opened it. The picker's
 * onDataLoaded callback caches the region names, district names, tick flags and code lists.
 * onItemClick turns clicks into a region name and code plus comma-joined district names and codes.
 * The confirm button writes these into the shared "hk591new" preferences, returns them as
 * RESULT_OK extras and closes the screen. District clicks index the cached lists, so they depend
 * on onDataLoaded having run first; until then the lookup throws and is only logged.
 */
package com.lanvavio.android.hk591new.ui.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.view.popup.LocationPopupView;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaConditionActivity extends BaseFragmentActivity implements LocationPopupView.OnDataLoadedListener, ItemClickCallback
{
    private static final String TAG = AreaConditionActivity.class.getSimpleName();
    private LinearLayout bodyLayout;
    private LocationPopupView areaPicker;
    private ImageButton backButton;
    private TextView confirmButton;
    /**
     * The four selection strings start empty, so confirming before any click stores empty codes
     * and an empty content label.
     */
    private String areaName = "";
    private String districtName = "";
    private String areaValue = "";
    private String districtValue = "";

    //
    // 全部地區列表／選擇地區列表
    //
    private List<String> parentList;        // 地區的列表
    private List<List<String>> childList;   // 区域的列表
    /**
     * One list per region, parallel to childList; an entry equal to "1" marks a ticked district.
     */
    private List<List<String>> childTicks;  // 是否被打钩
    /**
     * Codes are matched to names purely by index: parentCodes to parentList, childCodes to
     * childList.
     */
    private List<String> parentCodes;       // 地區的代码列表
    private List<List<String>> childCodes;  // 区域的代码列表

    private SharedPrefs settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_area_condition);

        // Same preference file that FindActivity reads and writes.
        settings = new SharedPrefs(this, "hk591new");
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // Each key is committed right after it is put; "subscription_alias" is set to
                    // "area" to record the kind of condition being saved.
                    settings.putString("subscription_area_value", areaValue);
                    settings.commit();
                    settings.putString("subscription_district_value", districtValue);
                    settings.commit();

                    settings.putString("subscription_alias", "area");
                    settings.commit();

                    Intent intent = new Intent();
                    intent.setClass(AreaConditionActivity.this, EditSubscriptionActivity.class);
                    Bundle bundle = new Bundle();
                    // The content label joins region and districts with a dash, e.g. region "A"
                    // with districts "B,C" gives "A-B,C"; with no districts it is just "A".
                    if(TextUtils.isEmpty(districtName))
                    {
                        bundle.putString("content", areaName);
                        settings.putString("subscription_content", areaName);
                        settings.commit();
                    }
                    else
                    {
                        bundle.putString("content", areaName + "-" + districtName);
                        settings.putString("subscription_content", areaName + "-" + districtName);
                        settings.commit();
                    }
                    bundle.putString("value_area", areaValue);
                    bundle.putString("value_district", districtValue);
                    intent.putExtras(bundle);

                    // The intent is only handed back through setResult; the class set on it is not
                    // launched from here.
                    AreaConditionActivity.this.setResult(Activity.RESULT_OK, intent);
                    AreaConditionActivity.this.finish();
                } catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        //初始化视图
        bodyLayout = (LinearLayout) findViewById(R.id.ll_area_body);

        //区域选择
        areaPicker = new LocationPopupView(this);
        bodyLayout.addView(areaPicker);
        areaPicker.setUniterm(false);
        areaPicker.setShowMetro(false);
        areaPicker.setListener(this);
    }

    @Override
    public void onItemClick(LinearLayout linearLayout, AdapterView<?> adapterView, View view, int position, long id) {
        if(linearLayout == null)
            return;

        if(linearLayout instanceof LocationPopupView)
        {
            try
            {
                // On the region list, position 0 is mapped to the whole-territory entry with code
                // "0"; other positions index parentList and parentCodes directly.
                if(adapterView.getId() == R.id.lv_p)
                {
                    if(position == 0)
                    {
                        areaName = "全香港";
                        areaValue = "0";
                    }
                    else
                    {
                        areaName = parentList.get(position);
                        areaValue = parentCodes.get(position);
                    }
                    // Picking a region clears any district choice, so districts from a previously
                    // picked region are not carried over.
                    districtName = "";
                    districtValue = "";
                }
                else if(adapterView.getId() == R.id.lv_c)
                {
                    // Districts are rebuilt from every tick flag of the currently selected region,
                    // not just the clicked row. For example, ticks ["0","1","1"], names
                    // [x,"B","C"] and codes [y,"11","12"] give "B,C" and "11,12".
                    int parentPosition = areaPicker.getParentAdapter().getSelectedPosition();
                    List<String> ticks = childTicks.get(parentPosition);
                    StringBuffer ansV = new StringBuffer();
                    StringBuffer ansVV = new StringBuffer();
                    for(int i=0;i<ticks.size();i++){
                        String tick = ticks.get(i);
                        if(!TextUtils.isEmpty(tick) && tick.equals("1")){
                            String item = childList.get(parentPosition).get(i);
                            if(!TextUtils.isEmpty(item)){
                                if(ansV.toString().equals(""))
                                    ansV.append(item);
                                else
                                    ansV.append(","+item);
                            }
                            // Names and codes are joined separately, and a blank value is skipped
                            // only in its own string.
                            String valueStrStr = childCodes.get(parentPosition).get(i);
                            if(!TextUtils.isEmpty(valueStrStr)){
                                if(ansVV.toString().equals(""))
                                    ansVV.append(valueStrStr);
                                else
                                    ansVV.append(","+valueStrStr);
                            }
                        }
                    }
                    districtName = ansV.toString();
                    districtValue = ansVV.toString();
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Left empty: this screen acts only on area selections.
     */
    @Override
    public void onPriceConfirm(String promptBuilder) {

    }

    @Override
    public void onDataLoaded(HashMap<String, Object> selectedItems) {
        //地區列表
        parentList = areaPicker.getParentList();
        //区域列表
        childList = areaPicker.getChildList();
        //是否被打钩
        childTicks = areaPicker.getChildTicks();

        // Codes come from the picker's current data under "p" and "c"; a missing key gives an
        // empty list, so a later lookup throws and is caught in onItemClick.
        HashMap<String, Object> currentData = areaPicker.getCurrentData();
        parentCodes = currentData.containsKey("p") ? (List<String>)currentData.get("p") : new ArrayList<String>();
        childCodes = currentData.containsKey("c") ? (List<List<String>>)currentData.get("c") : new ArrayList<>();
    }

    @Override
    public void onPriceTextConfirm(String label) {

    }
}
