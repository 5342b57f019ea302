/*
 * Stores price-chart data from a parsed response and hands it to a MyCombinedChart. updateChart
 * reads nested HashMaps, and updateChartFromJson reads a JSONObject through JsonUtils. Both build
 * the same three inputs: a date axis, a list of series with deal_num first and each use_price row
 * after it, and three legend labels. They push these to the chart through setY_Data, setLegends
 * and setChartData. The chart view exists only after onCreateView, so an update should come after
 * the view is created.
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.widget.MyCombinedChart;
import com.lanvavio.android.hk591new.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceChartFragment extends Fragment{
	/**
	 * Assigned in onCreateView. It stays null before that, and updateChartFromJson skips drawing
	 * while it is null.
	 */
	private MyCombinedChart chart;
	/**
	 * These three fields are static, so every instance of the fragment shares them, and each
	 * update overwrites them.
	 */
	private static String[] legends;
	private static List<String> dates;
	private static List<List<String>> yValues;

	public static PriceChartFragment newInstance(){

		PriceChartFragment fragment = new PriceChartFragment();

		// An empty arguments bundle; no arguments are read back anywhere in this class.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_price_chart, null);
		chart = (MyCombinedChart) v.findViewById(R.id.chart);

		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void updateChart(HashMap<String, Object> data){

		// Any missing key falls back to an empty map, so a response without chart data draws empty
		// series instead of failing the cast.
		HashMap<String, Object> marketChart = (data.containsKey("marketChart")) ? (HashMap<String, Object>) data.get("marketChart") : new HashMap<String, Object>();
		HashMap<String, Object> dealMarket = (data.containsKey("dealMarket")) ? (HashMap<String, Object>) data.get("dealMarket") : new HashMap<String, Object>();

		//fall back to dealMarket when marketChart is empty
		if (marketChart.size() == 0 && dealMarket.size() > 0) {
			marketChart = dealMarket;
		}

		List<String> date = (marketChart.containsKey("date")) ? (List<String>) marketChart.get("date") : new ArrayList<String>();
		List<List<String>> use_price = (marketChart.containsKey("use_price")) ? (List<List<String>>) marketChart.get("use_price") : new ArrayList<List<String>>();
		List<String> deal_num = (marketChart.containsKey("deal_num")) ? (List<String>) marketChart.get("deal_num") : new ArrayList<String>();
		String title = (marketChart.containsKey("title")) ? (String) marketChart.get("title") : "全香港";

		// Three labels are always built, whatever the number of use_price rows. The title from the
		// data, or the default, prefixes the third label.
		legends = new String[]{"成交量", "實用呎價", title + "實用呎價"};
		dates = date;
		yValues = new ArrayList<List<String>>();
		// Index 0 is always deal_num. With two use_price rows, yValues holds 3 lists, one per
		// legend.
		yValues.add(0, deal_num);

		if (use_price != null && use_price.size() > 0) {
			for (int t = 0; t < use_price.size(); t++) {
				yValues.add(use_price.get(t));
			}
		}

		chart.setY_Data(yValues);
		chart.setLegends(legends);

		chart.setChartData(dates, yValues, legends);
	}

	/**
	 * Reads only dealMarket and has no marketChart fallback. The title comes from
	 * JsonUtils.getString rather than a default literal.
	 */
	public void updateChartFromJson(JSONObject data){

		//read chart data from the dealMarket object
		JSONObject dealMarket = JsonUtils.getJsonObject(data, "dealMarket");
		String title = JsonUtils.getString(dealMarket, "title");
		List<String> date = this.parseStringList(dealMarket, "date");
		List<String> deal_num = this.parseStringList(dealMarket, "deal_num");
		List<List<String>> use_price = this.parseNestedList(dealMarket, "use_price");

		legends = new String[]{"成交量", "實用呎價", title + "實用呎價"};
		dates = date;
		yValues = new ArrayList<List<String>>();
		yValues.add(0, deal_num);

		if (use_price != null && use_price.size() > 0) {
			for (int t = 0; t < use_price.size(); t++) {
				yValues.add(use_price.get(t));
			}
		}

		// If this runs before onCreateView, the static fields are updated but nothing is drawn.
		if (chart != null) {
			chart.setY_Data(yValues);
			chart.setLegends(legends);
			chart.setChartData(dates, yValues, legends);
		}
	}

	/**
	 * Returns an empty list when the key has no array. Each element is read as a string by index,
	 * so the list keeps the order of the array.
	 */
	private List<String> parseStringList(JSONObject obj, String parentKey) {
		List<String> data = new ArrayList<String>();
		JSONArray dataJson = JsonUtils.getJsonArray(obj, parentKey);
		if (dataJson != null) {
			for (int i = 0; i < dataJson.length(); i++) {
				data.add(JsonUtils.getStringAt(dataJson, i));
			}
		}
		return data;
	}

	/**
	 * Any element that is not an array is skipped, so indexes can shift. For example,
	 * [["1"],5,["2"]] gives [["1"],["2"]].
	 */
	private List<List<String>> parseNestedList(JSONObject obj, String parentKey) {
		List<List<String>> data = new ArrayList<List<String>>();
		JSONArray dataJson = JsonUtils.getJsonArray(obj, parentKey);
		if (dataJson != null) {
			for (int i = 0; i < dataJson.length(); i++) {
				JSONArray childArray = JsonUtils.getJsonArrayAt(dataJson, i);
				if (childArray != null) {
					List<String> childList = new ArrayList<String>();
					for (int k = 0; k < childArray.length(); k++) {
						childList.add(JsonUtils.getStringAt(childArray, k));
					}
					data.add(childList);
				}
			}
		}
		return data;
	}
	
}
