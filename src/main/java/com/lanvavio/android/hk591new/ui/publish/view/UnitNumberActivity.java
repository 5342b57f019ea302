/*
 * Lets the user pick a period, block, floor and unit for an estate as a cascade, then hands the
 * picks back to the caller as an activity result. init reads the passed positions and lists. If
 * all four lists are empty, it asks the server for estate data; otherwise it fills the pickers
 * from the passed lists. Picking a period fetches block, floor and unit lists. Picking a block
 * fetches floor lists, and picking a floor fetches unit lists. The header back button and the back
 * key both end in finishWithResult, which packs positions, lists, areas, age and the joined names
 * with RESULT_OK.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.ui.publish.dialog.PickerDialog;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.valtavik.fast.listener.OnItemSelectListener;
import com.valtavik.fast.utils.DataUtils;
import com.valtavik.fast.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener so that taps on the four row layouts, routed through onClick, open
 * the matching picker dialog.
 */
public class UnitNumberActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "community_id" extra and appended to the estate request URL; it stays empty
     * when the activity is started without extras.
     */
    private String estateId = "";
    /**
     * Comes from the "block_id" extra or from the block picker, and is sent with every floor
     * request. If no block is picked in this session, the floor request uses the passed value, or
     * an empty string.
     */
    private String blockId = "";

    /**
     * Indexes into the four lists below, restored from extras and returned in the result. Picking
     * a period resets the block, floor and unit indexes to 0.
     */
    private int periodPosition = 0;
    private int blockPosition = 0;
    private int floorPosition = 0;
    private int unitPosition = 0;

    /**
     * 1 期別
     * 2 座數
     * 3 樓層
     * 4 單位
     */
    private List<Map<String, String>> periodList;
    private List<Map<String, String>> blockList;
    private List<Map<String, String>> floorList;
    /**
     * Period and block maps carry id, name, floor_number and building_age. Floor maps carry only
     * name. Unit maps carry name, building_area and use_area, as filled by the parse methods and
     * read back through these keys by the listeners.
     */
    private List<Map<String, String>> unitList;

    /**
     * Each level has a row that opens its picker when tapped, a text that shows the chosen name,
     * and a PickerDialog whose listener updates the shared state. Server *_select flags and list
     * emptiness decide whether the row is visible.
     */
    private LinearLayout periodLayout;
    private TextView periodText;
    private PickerDialog periodPicker;

    private LinearLayout blockLayout;
    private TextView blockText;
    private PickerDialog blockPicker;

    private LinearLayout floorLayout;
    private TextView floorText;
    private PickerDialog floorPicker;

    private RelativeLayout unitLayout;
    private TextView unitText;
    private PickerDialog unitPicker;

    /**
     * useArea and buildArea come only from the unit picker and are cleared when a new period is
     * picked. allFloor and buildingAge are set by both the period and block pickers, so the last
     * pick wins.
     */
    private String useArea = "";
    private String buildArea = "";
    private String allFloor = "";
    private String buildingAge = "";

    /**
     * Slot 0 holds the period name, 1 the block, 2 the floor and 3 the unit; finishWithResult
     * joins the non-empty slots.
     */
    private String[] selectedNames = new String[]{"", "", "", ""};

    /**
     * Runs on every exit path. It sets RESULT_OK even if nothing was picked, so the caller
     * receives the current positions and lists either way and can reopen this screen with them
     * restored by init.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.setClass(context, HousePublishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("building_age", buildingAge + "");
        bundle.putString("all_floor", allFloor + "");
        bundle.putString("use_area", useArea + "");
        bundle.putString("build_area", buildArea + "");
        bundle.putInt("period_position", periodPosition);
        bundle.putInt("seat_number_position", blockPosition);
        bundle.putInt("floor_position", floorPosition);
        bundle.putInt("seat_unit_position", unitPosition);
        // The lists are stored under the same keys init reads, so passing this bundle back in on
        // the next launch restores the pickers without a network request.
        bundle.putSerializable("period_list", (Serializable) periodList);
        bundle.putSerializable("seat_number_list", (Serializable) blockList);
        bundle.putSerializable("floor_list", (Serializable) floorList);
        bundle.putSerializable("seat_unit_list", (Serializable) unitList);

        // Joins the picked names with commas and puts a comma only before the second and later
        // non-empty names. For example, {"P1", "", "10", "A"} becomes "P1,10,A", so a skipped
        // level leaves no doubled comma.
        StringBuffer sb = new StringBuffer();
        int selectedCount = 0;
        if (selectedNames != null && selectedNames.length > 0) {
            for (int i = 0; i < selectedNames.length; i++) {
                String name = selectedNames[i];
                if (!TextUtils.isEmpty(name)) {
                    if (selectedCount > 0) {
                        sb.append(",");
                    }
                    sb.append(name + "");
                    selectedCount++;
                }
            }
        }
        bundle.putString("name", sb.toString() + "");
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and above, lets the layout draw under a transparent status bar; init then
        // sizes a placeholder view to fill that space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }
        setContentView(R.layout.activity_unit_number_layout);
        // setSystemUiVisibility replaces the whole flag value, so on API 23 and above this swaps
        // the earlier flags for dark status bar icons plus fullscreen layout, and LAYOUT_STABLE is
        // no longer set.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Runs after setContentView, since init looks up views by id and would get null before the
        // layout is inflated.
        init();
    }

    /**
     * Fetches the top level for estateId. When status is "1", each of the four rows is shown only
     * if its *_select flag equals "1", and all four lists are rebuilt. An empty body or any other
     * status leaves the screen unchanged.
     */
    private void loadEstateInfo() {
        HttpRequestManager.getInstance().request(ApiUrls.URL_ESTATE_SELECT + "&estate_id=" + estateId, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject obj = DataUtils.toJsonObject(content);
                    if (DataUtils.getString(obj, "status").equals("1")) {
                        JSONObject jObjData = DataUtils.getJsonObject(obj, "data");
                        String phase_select = DataUtils.getString(jObjData, "phase_select");
                        String block_select = DataUtils.getString(jObjData, "block_select");
                        String floor_select = DataUtils.getString(jObjData, "floor_select");
                        String unit_select = DataUtils.getString(jObjData, "unit_select");
                        if (phase_select.equals("1")) {
                            periodLayout.setVisibility(View.VISIBLE);
                        } else {
                            periodLayout.setVisibility(View.GONE);
                        }
                        if (block_select.equals("1")) {
                            blockLayout.setVisibility(View.VISIBLE);
                        } else {
                            blockLayout.setVisibility(View.GONE);
                        }
                        if (floor_select.equals("1")) {
                            floorLayout.setVisibility(View.VISIBLE);
                        } else {
                            floorLayout.setVisibility(View.GONE);
                        }
                        if (unit_select.equals("1")) {
                            unitLayout.setVisibility(View.VISIBLE);
                        } else {
                            unitLayout.setVisibility(View.GONE);
                        }
                        // Each parse call replaces its list only when the response has a non-empty
                        // array, so a level the server omits keeps whatever list and picker data
                        // it had before.
                        parsePhaseList(jObjData);
                        parseBlockList(jObjData);
                        parseFloorList(jObjData);
                        parseUnitList(jObjData);
                    }
                }
            }
        });
    }

    /**
     * Same pattern one level down: the period row is left alone, and the block, floor and unit
     * rows and lists are refreshed from the chosen phase id.
     */
    private void loadPhaseInfo(final String id) {
        HttpRequestManager.getInstance().request(ApiUrls.URL_PHASE_SELECT + "&phase_id=" + id, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject obj = DataUtils.toJsonObject(content);
                    if (DataUtils.getString(obj, "status").equals("1")) {
                        JSONObject jObjData = DataUtils.getJsonObject(obj, "data");
                        String block_select = DataUtils.getString(jObjData, "block_select");
                        String floor_select = DataUtils.getString(jObjData, "floor_select");
                        String unit_select = DataUtils.getString(jObjData, "unit_select");
                        if (block_select.equals("1")) {
                            blockLayout.setVisibility(View.VISIBLE);
                        } else {
                            blockLayout.setVisibility(View.GONE);
                        }
                        if (floor_select.equals("1")) {
                            floorLayout.setVisibility(View.VISIBLE);
                        } else {
                            floorLayout.setVisibility(View.GONE);
                        }
                        if (unit_select.equals("1")) {
                            unitLayout.setVisibility(View.VISIBLE);
                        } else {
                            unitLayout.setVisibility(View.GONE);
                        }
                        parseBlockList(jObjData);
                        parseFloorList(jObjData);
                        parseUnitList(jObjData);
                    }
                }
            }
        });
    }

    /**
     * Refreshes only the floor row and list. The unit row and unit list keep whatever an earlier
     * response or the extras put there.
     */
    private void loadBlockInfo(final String id) {
        HttpRequestManager.getInstance().request(ApiUrls.URL_BLOCK_SELECT + "&block_id=" + id, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject obj = DataUtils.toJsonObject(content);
                    if (DataUtils.getString(obj, "status").equals("1")) {
                        JSONObject jObjData = DataUtils.getJsonObject(obj, "data");
                        String floor_select = DataUtils.getString(jObjData, "floor_select");
                        if (floor_select.equals("1")) {
                            floorLayout.setVisibility(View.VISIBLE);
                        } else {
                            floorLayout.setVisibility(View.GONE);
                        }
                        parseFloorList(jObjData);
                    }
                }
            }
        });
    }

    /**
     * Sends the current blockId together with the picked floor name. The response decides whether
     * the unit row shows and supplies the new unit list.
     */
    private void loadFloorInfo(final String blockId, final String floor) {
        HttpRequestManager.getInstance().request(ApiUrls.URL_FLOOR_SELECT + "&block_id=" + blockId + "&floor=" + floor, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject obj = DataUtils.toJsonObject(content);
                    if (DataUtils.getString(obj, "status").equals("1")) {
                        JSONObject jObjData = DataUtils.getJsonObject(obj, "data");
                        String unit_select = DataUtils.getString(jObjData, "unit_select");
                        if (unit_select.equals("1")) {
                            unitLayout.setVisibility(View.VISIBLE);
                        } else {
                            unitLayout.setVisibility(View.GONE);
                        }
                        parseUnitList(jObjData);
                    }
                }
            }
        });
    }

    /**
     * 期別
     */
    private void parsePhaseList(JSONObject jObjData) {
        // A missing or empty "phase_list" changes nothing. Otherwise a fresh list replaces the
        // field and is pushed to the picker. Array entries that are not objects are skipped, so
        // list indexes can then differ from array indexes.
        final JSONArray jArrayPhaseList = JsonUtils.getJsonArray(jObjData, "phase_list");
        if (jArrayPhaseList != null && jArrayPhaseList.length() > 0) {
            periodList = new ArrayList<>();
            for (int i = 0; i < jArrayPhaseList.length(); i++) {
                JSONObject jObjPhase = JsonUtils.getJsonObjectAt(jArrayPhaseList, i);
                if (jObjPhase != null) {
                    String id = DataUtils.optString(jObjPhase, "id");
                    // The server's "name_zh" is stored under "name", the key the picker listener
                    // and the restore code in init read.
                    String name = DataUtils.optString(jObjPhase, "name_zh");
                    String floor_number = DataUtils.optString(jObjPhase, "floor_number");
                    String building_age = DataUtils.optString(jObjPhase, "building_age");
                    Map<String, String> map = new HashMap<>();
                    map.put("id", id + "");
                    map.put("name", name + "");
                    map.put("floor_number", floor_number + "");
                    map.put("building_age", building_age + "");
                    periodList.add(map);
                }
            }
            periodPicker.setData(periodList);
        }
    }

    /**
     * 座數
     */
    private void parseBlockList(JSONObject jObjData) {
        // Built the same way as the phase list, with "name_zh" saved as "name" and floor_number
        // and building_age kept for the block listener to copy into allFloor and buildingAge.
        final JSONArray jArrayBlockList = JsonUtils.getJsonArray(jObjData, "block_list");
        if (jArrayBlockList != null && jArrayBlockList.length() > 0) {
            blockList = new ArrayList<>();
            for (int i = 0; i < jArrayBlockList.length(); i++) {
                JSONObject jObjBlock = JsonUtils.getJsonObjectAt(jArrayBlockList, i);
                if (jObjBlock != null) {
                    String id = DataUtils.optString(jObjBlock, "id");
                    String name = DataUtils.optString(jObjBlock, "name_zh");
                    String floor_number = DataUtils.optString(jObjBlock, "floor_number");
                    String building_age = DataUtils.optString(jObjBlock, "building_age");
                    Map<String, String> map = new HashMap<>();
                    map.put("id", id + "");
                    map.put("name", name + "");
                    map.put("floor_number", floor_number + "");
                    map.put("building_age", building_age + "");
                    blockList.add(map);
                }
            }
            blockPicker.setData(blockList);
        }
    }

    /**
     * 樓層
     */
    private void parseFloorList(JSONObject jObjData) {
        // Each floor entry's "floor" value becomes "name". That same string is later sent as the
        // floor parameter of the unit request.
        final JSONArray jArrayFloorList = JsonUtils.getJsonArray(jObjData, "floor_list");
        if (jArrayFloorList != null && jArrayFloorList.length() > 0) {
            floorList = new ArrayList<>();
            for (int i = 0; i < jArrayFloorList.length(); i++) {
                JSONObject jObjFloor = JsonUtils.getJsonObjectAt(jArrayFloorList, i);
                if (jObjFloor != null) {
                    String name = DataUtils.optString(jObjFloor, "floor");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name + "");
                    floorList.add(map);
                }
            }
            floorPicker.setData(floorList);
        }
    }

    /**
     * 單位
     */
    private void parseUnitList(JSONObject jObjData) {
        // Each entry's "unit" value becomes "name" and is stored beside the two area values, which
        // the unit listener copies into useArea and buildArea.
        final JSONArray jArrayUnitList = JsonUtils.getJsonArray(jObjData, "unit_list");
        if (jArrayUnitList != null && jArrayUnitList.length() > 0) {
            unitList = new ArrayList<>();
            for (int i = 0; i < jArrayUnitList.length(); i++) {
                JSONObject jObjUnit = JsonUtils.getJsonObjectAt(jArrayUnitList, i);
                if (jObjUnit != null) {
                    String name = DataUtils.optString(jObjUnit, "unit");
                    String building_area = DataUtils.optString(jObjUnit, "building_area");
                    String use_area = DataUtils.optString(jObjUnit, "use_area");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name + "");
                    map.put("building_area", building_area + "");
                    map.put("use_area", use_area + "");
                    unitList.add(map);
                }
            }
            unitPicker.setData(unitList);
        }
    }

    private void init() {
        // Without extras, every field keeps its initial value, so the lists stay null and the
        // check at the end triggers an estate request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            blockId = JsonUtils.getBundleString(bundle, "block_id");
            estateId = JsonUtils.getBundleString(bundle, "community_id");
            periodPosition = JsonUtils.getBundleInt(bundle, "period_position");
            blockPosition = JsonUtils.getBundleInt(bundle, "seat_number_position");
            floorPosition = JsonUtils.getBundleInt(bundle, "floor_position");
            unitPosition = JsonUtils.getBundleInt(bundle, "seat_unit_position");
            // A list is restored only when its key was passed. Otherwise it is set to an empty
            // list, which counts as empty in the load check below.
            periodList = ((bundle.containsKey("period_list")) ? (List<Map<String, String>>) bundle.getSerializable("period_list") : new ArrayList<Map<String, String>>());
            blockList = ((bundle.containsKey("seat_number_list")) ? (List<Map<String, String>>) bundle.getSerializable("seat_number_list") : new ArrayList<Map<String, String>>());
            floorList = ((bundle.containsKey("floor_list")) ? (List<Map<String, String>>) bundle.getSerializable("floor_list") : new ArrayList<Map<String, String>>());
            unitList = ((bundle.containsKey("seat_unit_list")) ? (List<Map<String, String>>) bundle.getSerializable("seat_unit_list") : new ArrayList<Map<String, String>>());
        }
        // Placeholder at the top of the layout, set to the status bar height on API 21 and above
        // where content draws under the bar, and hidden on older versions.
        View statusBar = findViewById(R.id.headerViewStatusBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        ImageView imgBack = findViewById(R.id.imgHeaderBack);
        // The header back arrow returns the result in the same way as the back key.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        periodLayout = findViewById(R.id.layoutPeriod);
        periodLayout.setOnClickListener(this);
        periodText = findViewById(R.id.txtPeriod);
        periodPicker = new PickerDialog(this);
        periodPicker.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {
            @Override
            public void onItemSelect(View view, Map<String, String> map, int position) {
                // Records the period and starts a phase request. The block, floor and unit names
                // and positions are cleared until picked again.
                periodPosition = position;
                blockPosition = floorPosition = unitPosition = 0;
                selectedNames[1] = selectedNames[2] = selectedNames[3] = "";
                blockText.setText("");
                floorText.setText("");
                unitText.setText("");
                useArea = buildArea = "";
                String name = DataUtils.getMapString(map, "name");
                selectedNames[0] = name;
                periodText.setText(name);
                // The phase request uses the period's id. allFloor and buildingAge are taken from
                // the period map here and can be overwritten by a later block pick.
                String id = DataUtils.getMapString(map, "id");
                allFloor = DataUtils.getMapString(map, "floor_number");
                buildingAge = DataUtils.getMapString(map, "building_age");
                // The block, floor and unit pickers keep their old data until this response
                // arrives with non-empty arrays to replace them.
                loadPhaseInfo(id);
            }
        });
        blockLayout = findViewById(R.id.layoutBlock);
        blockLayout.setOnClickListener(this);
        blockText = findViewById(R.id.txtBlock);
        blockPicker = new PickerDialog(this);
        blockPicker.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {
            @Override
            public void onItemSelect(View view, Map<String, String> map, int i) {
                // Unlike the period listener, this keeps the current floor and unit names and
                // positions; only the floor list is refetched.
                blockPosition = i;
                String name = DataUtils.getMapString(map, "name");
                selectedNames[1] = name;
                blockText.setText(name);
                // This id is what later floor requests send, so it must be updated before
                // loadFloorInfo runs.
                blockId = DataUtils.getMapString(map, "id");
                allFloor = DataUtils.getMapString(map, "floor_number");
                buildingAge = DataUtils.getMapString(map, "building_age");
                loadBlockInfo(blockId);
            }
        });
        floorLayout = findViewById(R.id.layoutFloor);
        floorLayout.setOnClickListener(this);
        floorText = findViewById(R.id.txtFloor);
        floorPicker = new PickerDialog(this);
        floorPicker.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {
            @Override
            public void onItemSelect(View view, Map<String, String> map, int i) {
                floorPosition = i;
                String name = DataUtils.getMapString(map, "name");
                selectedNames[2] = name;
                floorText.setText(name);
                // The floor is identified to the server by its display name together with the
                // current blockId.
                String floor = "" + name;
                loadFloorInfo(blockId, floor);
            }
        });
        unitLayout = findViewById(R.id.layoutUnit);
        unitLayout.setOnClickListener(this);
        unitText = findViewById(R.id.txtUnit);
        unitPicker = new PickerDialog(this);
        unitPicker.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {
            @Override
            public void onItemSelect(View view, Map<String, String> map, int i) {
                // The last level makes no request. It only records the index, the name and the two
                // areas that finishWithResult returns.
                unitPosition = i;
                String name = DataUtils.getMapString(map, "name");
                selectedNames[3] = name;
                unitText.setText(name);
                useArea = DataUtils.getMapString(map, "use_area");
                buildArea = DataUtils.getMapString(map, "building_area");
            }
        });

        // The estate is fetched only when no level has a list, for example on a first open or when
        // no extras were passed. If any list exists, the screen is rebuilt from the passed lists
        // alone and no server flags are read.
        if ((periodList == null || periodList.size() <= 0) && (blockList == null || blockList.size() <= 0) &&
                (floorList == null || floorList.size() <= 0) && (unitList == null || unitList.size() <= 0)) {
            loadEstateInfo();
        } else {
            // Each level is restored the same way: the picker gets its list and saved index, and
            // the row is shown. The name is shown only when the index fits the list; for example,
            // index 3 with a 2-item list leaves the text and its selectedNames slot empty. A level
            // with an empty list is hidden.
            if (periodList != null && periodList.size() > 0) {
                periodPicker.setData(periodList);
                periodPicker.setSelection(periodPosition);
                periodLayout.setVisibility(View.VISIBLE);
                if (periodList.size() > periodPosition) {
                    String name = DataUtils.getMapString(periodList.get(periodPosition), "name");
                    periodText.setText(name);
                    selectedNames[0] = name;
                }
            } else {
                periodLayout.setVisibility(View.GONE);
            }
            if (blockList != null && blockList.size() > 0) {
                blockPicker.setData(blockList);
                blockPicker.setSelection(blockPosition);
                blockLayout.setVisibility(View.VISIBLE);
                if (blockList.size() > blockPosition) {
                    String name = DataUtils.getMapString(blockList.get(blockPosition), "name");
                    blockText.setText(name);
                    selectedNames[1] = name;
                }
            } else {
                blockLayout.setVisibility(View.GONE);
            }
            if (floorList != null && floorList.size() > 0) {
                floorPicker.setData(floorList);
                floorPicker.setSelection(floorPosition);
                floorLayout.setVisibility(View.VISIBLE);
                if (floorList.size() > floorPosition) {
                    String name = DataUtils.getMapString(floorList.get(floorPosition), "name");
                    floorText.setText(name);
                    selectedNames[2] = name;
                }
            } else {
                floorLayout.setVisibility(View.GONE);
            }
            if (unitList != null && unitList.size() > 0) {
                unitPicker.setData(unitList);
                unitPicker.setSelection(unitPosition);
                unitLayout.setVisibility(View.VISIBLE);
                if (unitList.size() > unitPosition) {
                    String name = DataUtils.getMapString(unitList.get(unitPosition), "name");
                    unitText.setText(name);
                    selectedNames[3] = name;
                }
            } else {
                unitLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Consumes every back key event so the default back handling never finishes the activity
     * without a result. Only the first non-repeated press calls finishWithResult, so holding the
     * key does not finish the activity more than once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                finishWithResult();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View view) {
        // Each row id opens only its own picker; any other view id does nothing.
        switch (view.getId()) {
            case R.id.layoutPeriod: {
                periodPicker.show();
                break;
            }
            case R.id.layoutBlock: {
                blockPicker.show();
                break;
            }
            case R.id.layoutFloor: {
                floorPicker.show();
                break;
            }
            case R.id.layoutUnit: {
                unitPicker.show();
                break;
            }
            default:
                break;
        }
    }

}
