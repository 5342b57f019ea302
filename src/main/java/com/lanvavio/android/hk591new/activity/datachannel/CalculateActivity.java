/*
 * Collects an estate, block, floor, unit, floor areas and facing direction, then requests a
 * valuation and opens EvaluateActivity with the returned id. The estate comes back from
 * Search2Activity under request code 1000, which starts BlockListTask to load phases and blocks.
 * Confirming the block picker sets blockId and starts FloorUnitTask, which loads floors, rooms and
 * per-floor units; the floor and unit pickers then prefill the two area fields from the selected
 * unit. Picker rows share the wheel, option-list and index fields, and showPickerDialog must run
 * before a row installs its own confirm handler. The three tasks share one progressDialog field,
 * which each task's result handler dismisses.
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.ScreenUtils;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The screen registers its own anonymous click listeners on each view rather than routing clicks
 * through the onClick declared on this class.
 */
public class CalculateActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Context context;
	private ProgressDialog progressDialog;
	private TextView areaText, buildingText, floorText, unitText, positionText;
	private EditText useAreaEdit, buildAreaEdit;
	/**
	 * communityId comes from the estate search result and blockId from the block picker; both are
	 * sent to the server as the cid and bid query values.
	 */
	private String areaName, communityId, blockId;
	private RelativeLayout areaLayout;
	private AlertDialog pickerDialog;
	private AlertDialog.Builder pickerDialogBuilder;
	private WheelView optionWheel, subOptionWheel;
	/**
	 * Each entry holds a "value" key and a "name" key; the wheel adapters show "name", and the
	 * confirm handlers read either key at the chosen wheel index.
	 */
	private ArrayList<Map<String, String>> optionItems, subOptionItems;
	/**
	 * optionIndex and subOptionIndex decide which wheel row is highlighted; floorIndex indexes the
	 * outer units list and unitIndex the inner one in getSelectedUnit.
	 */
	private int optionIndex, subOptionIndex, floorIndex = 0, unitIndex = 0;
	private String direction = "0"; // 0: 默認　1: 東　2: 西　3: 南　4: 北　5: 東南　6: 東北　7: 西南　8: 西北
	/**
	 * Holds the id from the last successful valuation; openEvaluate passes it to EvaluateActivity.
	 */
	private String valuationId = "";
	/**
	 * Each flag is true between the start and the end of a scroll on its wheel, so change events
	 * during a drag do not rebuild the block list.
	 */
	private boolean optionWheelScrolling = false, subOptionWheelScrolling = false; 
	ArrayList<String> phases;
	/**
	 * blocks.get(i) holds the block maps for phases.get(i), so the two lists are read by the same
	 * phase index.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> blocks;
	ArrayList<String> floors;
	ArrayList<String> rooms;
	/**
	 * units.get(f).get(r) is the unit map for floor position f and room position r, read by
	 * getSelectedUnit.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> units;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; Android rejects it after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_calculate);
		// context has to be set before initViews, because bindPickerRow calls
		// MobclickAgent.onEvent with it at once.
		context = this;
		
		initViews();
		
		MobclickAgent.onEvent(this, "Price_Calculate_Click"); // user behavior
	}
	
	private void initViews() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.ib_previous);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		areaText = (TextView) findViewById(R.id.tv_area_con); // 屋苑名
		buildingText = (TextView) findViewById(R.id.tv_building_con); // 座數
		floorText = (TextView) findViewById(R.id.tv_floor_con); // 樓層
		unitText = (TextView) findViewById(R.id.tv_unit_con); // 單位
		useAreaEdit = (EditText) findViewById(R.id.et_use_area); // 實用面積
		buildAreaEdit = (EditText) findViewById(R.id.et_build_area); // 建築面積
		positionText = (TextView) findViewById(R.id.tv_position_con); // 朝向
		
		areaLayout = (RelativeLayout) findViewById(R.id.rl_area_con);
		
		Button resetBtn = (Button) findViewById(R.id.btn_action);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the labels and direction are reset. communityId and blockId keep their values,
				// so the placeholder checks in submit are what stop a calculation after a reset.
				areaText.setText("請選擇屋苑"); // 屋苑名
				buildingText.setText("請選擇座數"); // 座數
				floorText.setText("請選擇樓層"); // 樓層
				unitText.setText("請選擇單位"); // 單位
				useAreaEdit.setText(""); // 實用面積
				buildAreaEdit.setText(""); // 建築面積
				positionText.setText("請選擇朝向"); // 朝向
				direction = "0";
				
				// user behavior
				HashMap<String, String> behaviorMap = new HashMap<String, String>();
				behaviorMap.put("type", "Calculate_Step");
				behaviorMap.put("action", "btn_reset");
				MobclickAgent.onEvent(context, "Calculate_Step_Click", behaviorMap);
			}
		});
		
		// Request code 1000 is the only one that onActivityResult handles.
		areaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectIntent = new Intent();
				selectIntent.setClass(CalculateActivity.this, Search2Activity.class);
				startActivityForResult(selectIntent, 1000);
				overridePendingTransition(R.anim.remain, R.anim.remain);
				
				// user behavior
				HashMap<String, String> behaviorMap = new HashMap<String, String>();
				behaviorMap.put("type", "Calculate_Step");
				behaviorMap.put("action", "rl_area_con");
				MobclickAgent.onEvent(context, "Calculate_Step_Click", behaviorMap);
			}
		});
		
		Button submitBtn = (Button) findViewById(R.id.btn_calc);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Area values are read as raw text; submit only checks that they are non-empty,
				// not that they are numeric.
				String useAreaString = useAreaEdit.getText().toString();
				String buildAreaString = buildAreaEdit.getText().toString();
				
				// The checks run in form order, and the first failure shows its own toast and
				// stops. For example, with an estate chosen but the block label still showing its
				// placeholder, only "請選擇座數" appears.
				if(communityId == null || communityId.equals("") || areaText.getText().equals("請選擇屋苑")) { // 屋苑名
					Toast.makeText(context, "請選擇屋苑", Toast.LENGTH_LONG).show();
				} else if(blockId == null || blockId.equals("") || buildingText.getText().equals("請選擇座數")) { // 座數
					Toast.makeText(context, "請選擇座數", Toast.LENGTH_LONG).show();
				} else if(floorText.getText().equals("請選擇樓層")) {
					Toast.makeText(context, "請選擇樓層", Toast.LENGTH_LONG).show();
				} else if(unitText.getText().equals("請選擇單位")) {
					Toast.makeText(context, "請選擇單位", Toast.LENGTH_LONG).show();
				} else if(useAreaString == null || useAreaString.equals("")) {
					Toast.makeText(context, "請填寫實用面積", Toast.LENGTH_LONG).show();
				} else if(buildAreaString == null || buildAreaString.equals("")) {
					Toast.makeText(context, "請填寫建築面積", Toast.LENGTH_LONG).show();
				} else {
					// A fresh task is built on each tap, because an AsyncTask instance can be
					// executed only once.
					ValuationTask mValuationTask = new ValuationTask();
					mValuationTask.execute();
					
					// user behavior
					HashMap<String, String> behaviorMap = new HashMap<String, String>();
					behaviorMap.put("type", "Calculate_Step");
					behaviorMap.put("action", "btn_calc");
					MobclickAgent.onEvent(context, "Calculate_Step_Click", behaviorMap);
				}
			}
		});
		
		// Each call also logs an analytics event while the screen is being set up, so four events
		// fire in onCreate before any row is tapped.
		bindPickerRow(R.id.rl_building_con);
		bindPickerRow(R.id.rl_floor_con);
		bindPickerRow(R.id.rl_unit_con);
		bindPickerRow(R.id.rl_position_con);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled search or any other request code leaves the form unchanged.
		if(resultCode == RESULT_OK && requestCode == 1000) {
			Bundle selectExtras = new Bundle();
			selectExtras = data.getExtras();
			
			if(selectExtras != null) {
				// 獲取小區id及小區名
				areaName = selectExtras.containsKey("name") ? selectExtras.getString("name") : "未選擇";
				communityId = selectExtras.containsKey("id") ? selectExtras.getString("id") : "";
				areaText.setText(areaName); // 屋苑名
				// All fields below the estate go back to placeholders because they belonged to the
				// old estate. blockId keeps its old value, so the block placeholder is what blocks
				// submit until a new block is confirmed.
				buildingText.setText("請選擇座數"); // 座數
				floorText.setText("請選擇樓層"); // 樓層
				unitText.setText("請選擇單位"); // 單位
				useAreaEdit.setText(""); // 實用面積
				buildAreaEdit.setText(""); // 建築面積
				positionText.setText("請選擇朝向"); // 朝向
				direction = "0";
				// 拉取对应樓盤信息数据
				BlockListTask mBlockListTask = new BlockListTask();
				mBlockListTask.execute();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	// 解析樓盤信息數據
	private void setPhaseAndBlocks(HashMap<String, Object> itemsHashMap) {
		// Missing keys give empty lists. With empty blocks, the block row shows "請先選擇屋苑名"; with
		// blocks present but no phases, it shows the no-block-data toast.
		phases = itemsHashMap.containsKey("phase_arr") ? (ArrayList<String>) itemsHashMap.get("phase_arr") : new ArrayList<String>();
		blocks = itemsHashMap.containsKey("block_arr") ? (ArrayList<ArrayList<HashMap<String,String>>>) itemsHashMap.get("block_arr") : new ArrayList<ArrayList<HashMap<String,String>>>();
	}
	
	// 樓層房間單位列表
	private void setFloorRoomUnits(HashMap<String, Object> itemsHashMap) {
		// The server data is stored as is; the floor and unit wheels list floors and rooms, and
		// units supplies the area defaults.
		floors = itemsHashMap.containsKey("floor_arr") ? (ArrayList<String>) itemsHashMap.get("floor_arr") : new ArrayList<String>();
		rooms = itemsHashMap.containsKey("room_arr") ? (ArrayList<String>) itemsHashMap.get("room_arr") : new ArrayList<String>();
		units = itemsHashMap.containsKey("units_arr") ? (ArrayList<ArrayList<HashMap<String,String>>>) itemsHashMap.get("units_arr") : new ArrayList<ArrayList<HashMap<String,String>>>();
	}
	
	// 打開評估
	private void openEvaluate(HashMap<String, Object> itemsHashMap) {
		// A response without "id" still opens EvaluateActivity, with an empty "id" extra.
		valuationId = itemsHashMap.containsKey("id") ? (String) itemsHashMap.get("id") : "";
		
		// 啟動樓盤評估頁面
		Intent intent = new Intent();
		intent.setClass(CalculateActivity.this, EvaluateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", valuationId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	// 已選的單位
	private HashMap<String, String> getSelectedUnit() {
		// Returns an empty map when units is null or either index is out of range. Callers use
		// containsKey, so they get "" instead of failing. For example, with 3 floors, floorIndex 2
		// and unitIndex 5 on a floor with 4 rooms, the result is empty. The catch also absorbs a
		// bad cast from the parsed data.
		HashMap<String, String> unitHashMap = new HashMap<String, String>();
		
		try {
			if(units != null && units.size() > floorIndex && floorIndex >= 0) {
				ArrayList<HashMap<String, String>> tempUnits = units.get(floorIndex); 
			
				if(tempUnits != null && tempUnits.size() > unitIndex && unitIndex >= 0) {
					// The returned map is the one stored inside units, not a new map.
					unitHashMap = tempUnits.get(unitIndex);
				}
			}
		} catch (Exception e) {}
		
		return unitHashMap;
	}
	
	/**
	 * Converts the blocks of one phase into wheel options, with the block "id" as value and its
	 * "name" as name. A phase index past the end of blocks gives an empty list.
	 */
	private ArrayList<Map<String, String>> getBlockOptions(int phaseIndex) {
		ArrayList<Map<String, String>> options = new ArrayList<Map<String, String>>();
		
		if(blocks != null && blocks.size() > 0 && blocks.size() > phaseIndex) {
			ArrayList<HashMap<String, String>> tempBlocks = blocks.get(phaseIndex);
			
			if(tempBlocks != null && tempBlocks.size() > 0) {
				HashMap<String, String> optionData = new HashMap<String, String>();
				String optionValue, optionName;
				Map<String, String> tempOption;
				
				for(int i = 0; i < tempBlocks.size(); i ++) {
					optionData = tempBlocks.get(i);
					optionValue = optionData.get("id");
					optionName = optionData.get("name");
					
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					options.add(tempOption);
				}
			}
		}
		
		return options;
	}
	
	/**
	 * 設置彈出滾動选择框的每个option
	 */
	public void showPickerDialog(final int viewId) {
		// Each call inflates a fresh layout and replaces the optionWheel and subOptionWheel
		// fields, so callers must fill optionItems first and must read the wheels only after this
		// returns.
		LayoutInflater inflater = LayoutInflater.from(context);
		View pickerView = inflater.inflate(R.layout.dialog_calculate_pop, null);
		
		optionWheel = (WheelView) pickerView.findViewById(R.id.c1);
		optionWheel.setWheelBackground(R.color.transparent);
		optionWheel.setWheelForeground(R.color.transparent); 
		optionWheel.setWheelForeground(R.drawable.wheel_val_holo);
		optionWheel.setShadowColor(0xffffffff, 0x88ffffff, 0x00ffffff);
		optionWheel.setVisibleItems(3);
		optionWheel.setViewAdapter(new OptionAdapter(context, optionItems));
		
		subOptionWheel = (WheelView) pickerView.findViewById(R.id.c2);
		subOptionWheel.setWheelBackground(R.color.transparent);
		subOptionWheel.setWheelForeground(R.color.transparent); 
		subOptionWheel.setWheelForeground(R.drawable.wheel_val_holo);
		subOptionWheel.setShadowColor(0xffffffff, 0x88ffffff, 0x00ffffff);
		subOptionWheel.setVisibleItems(3);
		// This adapter still holds the previous subOptionItems; the branch below replaces it.
		subOptionWheel.setViewAdapter(new SubOptionAdapter(context, subOptionItems));
		
		// Only the block picker uses the second wheel, for the blocks of the phase chosen on the
		// first wheel. It starts with phase 0 because callers set the first wheel to item 0.
		if(viewId == R.id.rl_building_con) {
			subOptionItems = getBlockOptions(0);
			subOptionWheel.setViewAdapter(new SubOptionAdapter(context, subOptionItems));
			subOptionWheel.setVisibility(View.VISIBLE);
		} else {
			subOptionWheel.setVisibility(View.GONE);
		}
		
		optionWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				// Keeps optionIndex current so the highlight follows the wheel, even during a
				// drag.
				optionIndex = newValue;
				
				// Outside a drag, such as the callers' setCurrentItem(0), the block list is
				// rebuilt here. During a drag it waits for onScrollingFinished.
				if (!optionWheelScrolling) {
					if(viewId == R.id.rl_building_con) {
						subOptionItems = getBlockOptions(0);
						subOptionWheel.setViewAdapter(new SubOptionAdapter(context, subOptionItems));
					} else {
						subOptionItems = new ArrayList<Map<String, String>>();
						subOptionWheel.setViewAdapter(new SubOptionAdapter(context, subOptionItems));
					}
				}
			}
		});
		
		optionWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				optionWheelScrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				optionWheelScrolling = false;
				int currentItem = wheel.getCurrentItem();
				// A new adapter redraws the rows, so OptionAdapter repaints the highlight for the
				// updated optionIndex.
				optionWheel.setViewAdapter(new OptionAdapter(context, optionItems));
				
				if(viewId == R.id.rl_building_con) {
					// For example, with two phases and the wheel stopped on index 1, the second
					// wheel now lists the blocks in blocks.get(1).
					subOptionItems = getBlockOptions(optionIndex);
					subOptionWheel.setViewAdapter(new SubOptionAdapter(context, subOptionItems));
				} else {
					subOptionItems = new ArrayList<Map<String, String>>();
					subOptionWheel.setViewAdapter(new SubOptionAdapter(context, subOptionItems));
				}
			}
		});
		
		subOptionWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				// Only the row highlight in SubOptionAdapter reads this. The block confirm handler
				// reads the wheel's current item directly.
				subOptionIndex = newValue;
				
				if (!subOptionWheelScrolling) {
					
				}
			}
		});
		
		subOptionWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				subOptionWheelScrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				subOptionWheelScrolling = false;
			}
		});
		
		// The builder is a field because each row replaces its positive button after this method
		// returns and then creates the dialog again.
		pickerDialogBuilder = new AlertDialog.Builder(context);
		pickerDialogBuilder.setView(pickerView);
		
		// This handler does nothing; every row in bindPickerRow installs its own before showing
		// the dialog.
		pickerDialogBuilder.setPositiveButton(R.string.sys_dialog_default_positivebutton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {  
			}
		});
		
		pickerDialog = pickerDialogBuilder.create();
		// Touching outside closes the dialog without running the confirm handler, so nothing is
		// changed.
		pickerDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = pickerDialog.getWindow().getAttributes();
		// The width comes from ScreenUtils.getScreenWidth and is applied to the dialog created
		// just above.
		lp.width = ScreenUtils.getScreenWidth(context);
		pickerDialog.getWindow().setAttributes(lp);
	}
	
	public void bindPickerRow(final int viewId) {
		// user behavior
		HashMap<String, String> behaviorMap = new HashMap<String, String>();
		behaviorMap.put("type", "Calculate_Step");
		// The action value is the numeric resource id of the row, not a readable name.
		behaviorMap.put("action", viewId + "");
		MobclickAgent.onEvent(context, "Calculate_Step_Click", behaviorMap);
		
		RelativeLayout pickerRow = (RelativeLayout) findViewById(viewId);
		pickerRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check basic info
				if(viewId == R.id.rl_building_con) {
					// The block row needs the block list from BlockListTask. The floor and unit
					// rows need the FloorUnitTask data and share the "choose a block first"
					// message. The direction row has no precondition.
					if(communityId == null || blocks == null || blocks.size() <= 0) {
						Toast.makeText(context, "請先選擇屋苑名", Toast.LENGTH_LONG).show();
						return;
					}
				} else if(viewId == R.id.rl_floor_con) {
					if(blockId == null || floors == null || floors.size() <= 0) {
						Toast.makeText(context, "請先選擇座數", Toast.LENGTH_LONG).show();
						return;
					}
				} else if(viewId == R.id.rl_unit_con) {
					if(blockId == null || rooms == null || rooms.size() <= 0) {
						Toast.makeText(context, "請先選擇座數", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				if(viewId == R.id.rl_building_con) { // 座數
					// Each phase becomes an option whose value is its list index as a string. For
					// example, the phases "A" and "B" give values "0" and "1".
					ArrayList<Map<String, String>> phaseOptions = new ArrayList<Map<String, String>>();
					
					if(phases != null && phases.size() > 0) {
						HashMap<String, String> phaseData = new HashMap<String, String>();
						String optionValue, optionName;
						Map<String, String> tempOption;
						
						for(int i = 0; i < phases.size(); i ++) {
							optionValue = "" + i;
							optionName = phases.get(i);
							
							tempOption = new HashMap<String, String>();
							tempOption.put("value", optionValue);
							tempOption.put("name", optionName);
							phaseOptions.add(tempOption);
						}
						
						optionItems = phaseOptions;
						// This has to run before setPositiveButton below, because it creates a new
						// builder that would drop any handler set earlier.
						showPickerDialog(viewId);
						optionWheel.setCurrentItem(0); // 默認選中項
						
						pickerDialogBuilder.setPositiveButton(R.string.sys_dialog_default_positivebutton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {  
								// The two wheel indexes are range-checked, because the block list
								// can be empty. In that case blockId becomes "" and only the phase
								// name is shown.
								int choosedItemIndex1 = optionWheel.getCurrentItem();
								int choosedItemIndex2 = subOptionWheel.getCurrentItem();
								optionIndex = choosedItemIndex1;
								String choosedItemValueName1 = "", choosedItemValueName2 = "";
								String choosedItemValue2 = "";
								
								if(optionItems != null && optionItems.size() > choosedItemIndex1) {
									choosedItemValueName1 = optionItems.get(choosedItemIndex1).get("name");
								}
								if(subOptionItems != null && subOptionItems.size() > choosedItemIndex2) {
									choosedItemValue2 = subOptionItems.get(choosedItemIndex2).get("value");
									choosedItemValueName2 = subOptionItems.get(choosedItemIndex2).get("name");
								}
								
								blockId = choosedItemValue2;
								
								// 归并選擇的两个值
								String choosedItem = "";
								// The phase and block names are joined with no separator, and one
								// name is dropped when both are equal. For example, "Phase 1" and
								// "Block A" give "Phase 1Block A", while "1座" and "1座" give "1座".
								if(choosedItemValueName1.equals(choosedItemValueName2)) {
									choosedItem = choosedItemValueName1;
								} else {
									choosedItem = choosedItemValueName1 + choosedItemValueName2;
								}
								
								buildingText.setText(choosedItem);
								// The floor, unit and area fields depend on the block, so they are
								// cleared. The direction label is kept.
								floorText.setText("請選擇樓層"); // 樓層
								unitText.setText("請選擇單位"); // 單位
								useAreaEdit.setText(""); // 實用面積
								buildAreaEdit.setText(""); // 建築面積
						
								// 重新请求樓層單位列表數據
								FloorUnitTask mFloorUnitTask = new FloorUnitTask();
								mFloorUnitTask.execute();
							}
						});
						
						pickerDialog = pickerDialogBuilder.create();
						pickerDialog.show();
					} else {
						Toast.makeText(context, "此物苑無相關座數數據！", Toast.LENGTH_LONG).show();
					}
				} else if(viewId == R.id.rl_floor_con) { // 樓層
					ArrayList<Map<String, String>> phaseOptions = new ArrayList<Map<String, String>>();
					
					if(floors != null && floors.size() > 0) {
						HashMap<String, String> phaseData = new HashMap<String, String>();
						String optionValue, optionName;
						Map<String, String> tempOption;
						
						for(int i = 0; i < floors.size(); i ++) {
							optionValue = "" + i;
							optionName = floors.get(i);
							
							tempOption = new HashMap<String, String>();
							tempOption.put("value", optionValue);
							tempOption.put("name", optionName);
							phaseOptions.add(tempOption);
						}
						
						optionItems = phaseOptions;
						showPickerDialog(viewId);
						optionWheel.setCurrentItem(0); // 默認選中項
						
						pickerDialogBuilder.setPositiveButton(R.string.sys_dialog_default_positivebutton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {  
								// The index comes straight from the wheel, which has at least one
								// row because floors was checked to be non-empty.
								int choosedItemIndex = optionWheel.getCurrentItem();
								String choosedItemValue = optionItems.get(choosedItemIndex).get("value");
								String choosedItemName = optionItems.get(choosedItemIndex).get("name");
								floorText.setText(choosedItemName);
								floorIndex = choosedItemIndex;
								
								// 同時設置默認建築面積值
								EditText buildArea = (EditText) findViewById(R.id.et_build_area);
								// The prefill pairs the new floor with whatever unitIndex was last
								// confirmed, which is 0 before any unit is picked. For example,
								// floor position 3 with unitIndex 0 reads units.get(3).get(0).
								HashMap<String, String> tempUnit = getSelectedUnit();
								
								// If the unit map has no "build_area", the field is cleared to "".
								String buildingAreaVal = tempUnit.containsKey("build_area") ? tempUnit.get("build_area") : "";
								buildArea.setText(buildingAreaVal);
							}
						});
						
						pickerDialog = pickerDialogBuilder.create();
						pickerDialog.show();
					} else {
						Toast.makeText(context, "此座數無相關樓層數據！", Toast.LENGTH_LONG).show();
					}
				} else if(viewId == R.id.rl_unit_con) { // 單位
					ArrayList<Map<String, String>> phaseOptions = new ArrayList<Map<String, String>>();
					
					if(rooms != null && rooms.size() > 0) {
						HashMap<String, String> phaseData = new HashMap<String, String>();
						String optionValue, optionName;
						Map<String, String> tempOption;
						
						for(int i = 0; i < rooms.size(); i ++) {
							optionValue = "" + i;
							optionName = rooms.get(i);
							
							tempOption = new HashMap<String, String>();
							tempOption.put("value", optionValue);
							tempOption.put("name", optionName);
							phaseOptions.add(tempOption);
						}
						
						optionItems = phaseOptions;
						showPickerDialog(viewId);
						optionWheel.setCurrentItem(0); // 默認選中項
						
						pickerDialogBuilder.setPositiveButton(R.string.sys_dialog_default_positivebutton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {  
								int choosedItemIndex = optionWheel.getCurrentItem();
								String choosedItemValue = optionItems.get(choosedItemIndex).get("value");
								String choosedItemName = optionItems.get(choosedItemIndex).get("name");
								unitText.setText(choosedItemName);
								// unitIndex is set before getSelectedUnit runs, so the lookup uses
								// the room just picked together with the last confirmed floor.
								unitIndex = choosedItemIndex;
								
								// 同時設置默認實用面積值
								EditText useArea = (EditText) findViewById(R.id.et_use_area);
								HashMap<String, String> tempUnit = getSelectedUnit();
								
								// Only the usable area is prefilled here; the gross area keeps
								// what the floor pick or the user entered.
								String useAreaVal = tempUnit.containsKey("use_area") ? tempUnit.get("use_area") : "";
								useArea.setText(useAreaVal);
							}
						});
						
						pickerDialog = pickerDialogBuilder.create();
						pickerDialog.show();
					} else {
						Toast.makeText(context, "此座數無相關單位數據！", Toast.LENGTH_LONG).show();
					}
				} else if(viewId == R.id.rl_position_con) { // 朝向
					ArrayList<Map<String, String>> phaseOptions = new ArrayList<Map<String, String>>();
					
					HashMap<String, String> phaseData = new HashMap<String, String>();
					String optionValue, optionName;
					Map<String, String> tempOption;
					
					// 0: 默認　1: 東　2: 西　3: 南　4: 北　5: 東南　6: 東北　7: 西南　8: 西北
					optionValue = "1";
					optionName = "東";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionValue = "2";
					optionName = "西";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionValue = "3";
					optionName = "南";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionValue = "4";
					optionName = "北";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionValue = "5";
					optionName = "東南";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionValue = "6";
					optionName = "東北";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionValue = "7";
					optionName = "西南";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionValue = "8";
					optionName = "西北";
					tempOption = new HashMap<String, String>();
					tempOption.put("value", optionValue);
					tempOption.put("name", optionName);
					phaseOptions.add(tempOption);
					
					optionItems = phaseOptions;
					showPickerDialog(viewId);
					optionWheel.setCurrentItem(0); // 默認選中項 
					
					pickerDialogBuilder.setPositiveButton(R.string.sys_dialog_default_positivebutton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {  
							int choosedItemIndex = optionWheel.getCurrentItem();
							String choosedItemValue = optionItems.get(choosedItemIndex).get("value");
							String choosedItemName = optionItems.get(choosedItemIndex).get("name");
							
							positionText.setText(choosedItemName);
							// direction holds the option value, from "1" to "8", not the label,
							// and is sent as the direction query value.
							direction = choosedItemValue;
						}
					});
					
					pickerDialog = pickerDialogBuilder.create();
					pickerDialog.show();
				}
			}
		});
	}
	
	// 評估估值
	private class ValuationTask extends AsyncTask<String, Integer, Object> {    
		/**
		 * requestUrl is built when the task object is constructed on the UI thread. It includes
		 * the app version, SDK level, access token and user id.
		 */
		String useArea = "", buildArea = "";
		String requestUrl = "https://www.housing.example/Api/dealData/housingValuation?device=android&version=" + AppInfo.getInstance().getVersionName() + 
				"&sdk=" + Build.VERSION.SDK +
				"&access_token=" + ((BaseApplication) getApplication()).getUserInfo().getAccessToken() + 
				"&user_id=" + ((BaseApplication) getApplication()).getUserInfo().getUserId();
		
		/**
		 * Runs off the UI thread; the area strings were already copied in onPreExecute, so this
		 * path reads no EditText.
		 */
		protected Object doInBackground(String... values) {
			return requestValuation(values);
		}    
		
		protected void onPostExecute(Object result) {
			// AsyncTask calls this on the UI thread after doInBackground. A null result means no
			// network.
			handleValuationResult((Map<String, Object>) result);
		}    
		
	    protected void onPreExecute() {
	    	// onPreExecute runs on the UI thread before doInBackground, so both area values are
	    	// fixed before the request is built.
	    	useArea = useAreaEdit.getText().toString();
			buildArea = buildAreaEdit.getText().toString();
	    	
	    	progressDialog = ProgressDialog.show(context, "", "正在計算...", true);
	    	// Cancelling the dialog hides only the spinner; the task keeps running and its result
	    	// is still handled.
	    	progressDialog.setCancelable(true);
	    }
		
	    protected Map<String, Object> requestValuation(String... params) { 
			if(!NetworkUtils.isNetworkAvailable(context)) { 
	    		return null;
	    	}
			
			HashMap<String, String> tempUnit = getSelectedUnit();
			String unitId = tempUnit.containsKey("id") ? tempUnit.get("id") : "";
			// Values are appended as plain text. For example, build area 700, usable area 550,
			// block B1, direction 3, estate C9 and unit U5 give
			// "&build_area=700&use_area=550&bid=B1&direction=3&cid=C9&fid=U5". A missing unit id
			// sends an empty fid.
			String parameters = "&build_area=" + buildArea + "&use_area=" + useArea + "&bid=" + blockId + "&direction=" + direction + "&cid=" + communityId + "&fid=" + unitId;
			
	    	// The full URL is passed through SignatureUtils.sign, and JsonParser.parse turns it
	    	// into the returned map.
	    	Map<String, Object> resultMap = JsonParser.parse(SignatureUtils.sign(requestUrl + parameters));
	    	return resultMap;
	    }
	    
		protected void onCancelled() {    
			super.onCancelled();
	    }  
		
		@SuppressWarnings("unchecked")
		protected void handleValuationResult(Map<String, Object> resultMap) {
			// The spinner is closed first, so every exit path below leaves it dismissed.
			progressDialog.dismiss();
			
			// The offline toast does not return; the null map from the background step ends the
			// method on the next check.
			if(!NetworkUtils.isNetworkAvailable(context)) { 
				Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
	    	}
			
			if(resultMap == null || resultMap.equals("null") || resultMap.equals("") || !resultMap.containsKey("status")) {
				return;
			}
			
			HashMap<String, Object> itemsHashMap;
			// Status "1" opens the valuation screen and "0" shows an error. Any other status, or a
			// response without "data", changes nothing on screen.
			String status = (String) resultMap.get("status");
			
			if(resultMap.containsKey("data")) {
				itemsHashMap = (HashMap<String, Object>) resultMap.get("data");
			} else {
				itemsHashMap = new HashMap<String, Object>();
			}
			
			if(status.equals("1")) {
				openEvaluate(itemsHashMap);
			} else if(status.equals("0")) {
				String msg;
				
				if(itemsHashMap.containsKey("msg")) {
					msg = (String) itemsHashMap.get("msg");
				} else {
					// When the server sends no message, this fixed Chinese text is shown instead.
					msg = "獲取物業估價數據失敗";
				}
				
				if(!TextUtils.isEmpty(msg)) {
	    			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	    		}
			}
		}
	}
	
	// 樓盤座數列表
	public class BlockListTask extends AsyncTask<String, Integer, Object> {    
		/**
		 * The request differs from ValuationTask's: only the estate id is added, and no user id is
		 * sent.
		 */
		String requestUrl = "https://www.housing.example/Api/dealData/getBlockList?device=android&version=" + AppInfo.getInstance().getVersionName() + 
				"&sdk=" + Build.VERSION.SDK +
				"&access_token=" + ((BaseApplication) getApplication()).getUserInfo().getAccessToken();
		
		protected Object doInBackground(String... values) {
			return requestBlockList(values);
		}
		
		protected void onPostExecute(Object result) {
			handleBlockListResult((Map<String, Object>) result);
		}
		
		protected Map<String, Object> requestBlockList(String... params) { 
			if(!NetworkUtils.isNetworkAvailable(context)) { 
				return null;
			}
			
			// communityId is read in the background at run time, so it is the value that
			// onActivityResult set just before execute.
			String parameters = "&cid=" + communityId;
			Map<String, Object> resultMap = JsonParser.parse(SignatureUtils.sign(requestUrl + parameters));
			return resultMap;
		}
		
		protected void onCancelled() {    
			super.onCancelled();
		}  
		
		@SuppressWarnings("unchecked")
		protected void handleBlockListResult(Map<String, Object> resultMap) {
			// 取消加載框
			progressDialog.dismiss();
			
			if(!NetworkUtils.isNetworkAvailable(context)) { 
				Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}
			
			if(resultMap == null || resultMap.equals("null") || resultMap.equals("") || !resultMap.containsKey("status")) {
				return;
			}
			
			HashMap<String, Object> itemsHashMap;
			String status = (String) resultMap.get("status");
			
			if(resultMap.containsKey("data")) {
				itemsHashMap = (HashMap<String, Object>) resultMap.get("data");
			} else {
				itemsHashMap = new HashMap<String, Object>();
			}
			
			if(status.equals("1")) {
				// Success only stores the lists; no picker opens until the user taps the block
				// row.
				setPhaseAndBlocks(itemsHashMap);
			} else if(status.equals("0")) {
				// Unlike ValuationTask, there is no default text: a failure without "msg" shows
				// nothing.
				String msg = null;
				
				if(itemsHashMap.containsKey("msg")) {
					msg = (String) itemsHashMap.get("msg");
				}
				
				if(!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		protected void onPreExecute() {
			// 設置標題和加载状态
			progressDialog = ProgressDialog.show(context, "", "正在處理...", true);
			progressDialog.setCancelable(true);
		}
	}
	
	// 樓層單位列表
	public class FloorUnitTask extends AsyncTask<String, Integer, Object> {    
		String requestUrl = "https://www.housing.example/Api/dealData/getFloorsUnits?device=android&version=" + AppInfo.getInstance().getVersionName() + 
				"&sdk=" + Build.VERSION.SDK +
				"&access_token=" + ((BaseApplication) getApplication()).getUserInfo().getAccessToken();
		
		protected Object doInBackground(String... values) {
			return requestFloorsUnits(values);
		}
		
		protected void onPostExecute(Object result) {
			handleFloorsUnitsResult((Map<String, Object>) result);
		}
		
		protected Map<String, Object> requestFloorsUnits(String... params) { 
			if(!NetworkUtils.isNetworkAvailable(context)) { 
				return null;
			}
			
			// blockId is the value the block confirm handler set just before starting this task.
			String parameters = "&bid=" + blockId;
			Map<String, Object> resultMap = JsonParser.parse(SignatureUtils.sign(requestUrl + parameters));
			return resultMap;
		}
		
		protected void onCancelled() {    
			super.onCancelled();
		}  
		
		@SuppressWarnings("unchecked")
		protected void handleFloorsUnitsResult(Map<String, Object> resultMap) {
			progressDialog.dismiss();
			
			if(!NetworkUtils.isNetworkAvailable(context)) { 
				Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}
			
			if(resultMap == null || resultMap.equals("null") || resultMap.equals("") || !resultMap.containsKey("status")) {
				return;
			}
			
			HashMap<String, Object> itemsHashMap;
			String status = (String) resultMap.get("status");
			
			if(resultMap.containsKey("data")) {
				itemsHashMap = (HashMap<String, Object>) resultMap.get("data");
			} else {
				itemsHashMap = new HashMap<String, Object>();
			}
			
			if(status.equals("1")) {
				// Stores floors, rooms and units; a later floor or unit confirm reads them through
				// getSelectedUnit.
				setFloorRoomUnits(itemsHashMap);
			} else if(status.equals("0")) {
				// As in BlockListTask, a failure without "msg" shows no toast.
				String msg = null;
				
				if(itemsHashMap.containsKey("msg")) {
					msg = (String) itemsHashMap.get("msg");
				}
				
				if(!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		protected void onPreExecute() {
			// 設置標題和加载状态
			progressDialog = ProgressDialog.show(context, "", "正在處理...", true);
			progressDialog.setCancelable(true);
		}
	}
	
	/**
	 * Wheel adapter that shows each option's "name" and colors the row at optionIndex darker than
	 * the rest.
	 */
	private class OptionAdapter extends AbstractWheelTextAdapter {
		private ArrayList<Map<String, String>> items;
		
		// Constructor
		protected OptionAdapter(Context context, ArrayList<Map<String, String>> countries) {
			// Every row uses the item_community_add layout, and setItemTextResource tells the base
			// adapter to put the text into tv_name.
			super(context, R.layout.item_community_add, 0);
			this.items = countries;
			setItemTextResource(R.id.tv_name);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			
			TextView viewText = (TextView) view.findViewById(R.id.tv_name);
			
			// The highlight follows optionIndex, not this adapter's own position, so the wheel
			// listeners must update that field before the adapter is replaced.
			if(index == optionIndex) {
				viewText.setTextColor(0xff333333);
			} else {
				viewText.setTextColor(0xff666666);
			}
			
			return view;
		}
		
		@Override
		public int getItemsCount() {
			// A null or empty list reports zero rows, so the wheel draws nothing instead of
			// failing.
			return (items != null && items.size() > 0) ? items.size() : 0;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// The empty-list branch returns "" and is not reached in practice, because a zero
			// count means the wheel asks for no items.
			String name = (items != null && items.size() > 0) ? items.get(index).get("name") : "";
			
			return name;
		}
	}
	
	/**
	 * Same as OptionAdapter, but the highlight is keyed to subOptionIndex for the block wheel.
	 */
	private class SubOptionAdapter extends AbstractWheelTextAdapter {
		private ArrayList<Map<String, String>> items;
		
		// Constructor
		protected SubOptionAdapter(Context context, ArrayList<Map<String, String>> countries) {
			super(context, R.layout.item_community_add, 0);
			this.items = countries;
			setItemTextResource(R.id.tv_name);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			
			TextView viewText = (TextView) view.findViewById(R.id.tv_name);
			
			// subOptionIndex is updated by the second wheel's change listener before the rows are
			// redrawn.
			if(index == subOptionIndex) {
				viewText.setTextColor(0xff333333);
			} else {
				viewText.setTextColor(0xff666666);
			}
			
			return view;
		}
		
		@Override
		public int getItemsCount() {
			// An empty list of blocks for a phase gives a blank second wheel; the block confirm
			// handler then stores an empty blockId.
			return (items != null && items.size() > 0) ? items.size() : 0;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// Only "name" is displayed. The block id under "value" is read by the confirm handler,
			// not by this adapter.
			String name = (items != null && items.size() > 0) ? items.get(index).get("name") : "";
			
			return name;
		}
	}
}
