/*
 * Lists the choices for one filter key, read from the filter_rent or filter_sale raw XML depending
 * on the helper's stored channel, with a leading no-limit entry valued "0". Choosing an entry
 * sends filterPosition, filter_val and filter_name back with RESULT_OK and finishes. An entry
 * valued "99" instead opens a dialog for a custom range, which comes back as "min,max" with the
 * value "99". The caller must supply the filterPosition, filterKey and filterName extras.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseFilterCommonActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Context class
	 */
	private Context context;
	private SharedPrefs prefs = null;
	/**
	 * Filter components
	 */
	private ImageButton backButton;
	private TextView titleView;
	private ListView listView = null;
	/**
	 * List data sources
	 */
	private List<Map<String, String>> items = null;
	private SimpleAdapter adapter = null;
	/**
	 * Transfer function parameter objects
	 */
	private int filterPosition = -1;
	private String filterKey = null;
	private String filterName = null;
	/**
	 * Storage of various filter items
	 */
	private String channelId = null;
	private SearchFilterHelper filterManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_filter_common);
		context = this;
		prefs = new SharedPrefs(context, "hk591new");
		filterManager = new SearchFilterHelper(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			filterPosition = bundle.getInt("filterPosition");
			// String.valueOf turns a missing extra into the text "null", which then matches no XML
			// section.
			filterKey = String.valueOf(bundle.getCharSequence("filterKey"));
			filterName = String.valueOf(bundle.getCharSequence("filterName"));
		}
		bindViews();
	}

	private void bindViews() {
		backButton = (ImageButton) findViewById(R.id.head_lift_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing without setResult gives the caller null data, so it changes nothing.
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.head_laout_title);
		listView = (ListView) findViewById(R.id.list_view);
		loadItems();
	}

	private void loadItems() {
		items = new ArrayList<Map<String,String>>();

		// The channel comes from the helper's saved state, which HouseFilterActivity.applyChannel
		// writes, not from the intent.
		channelId = filterManager.getChannelId();
		// The near-mode flag is read, but the list is built the same way either way
		prefs.getString("current_is_near_mode", "0").equals("1");
		InputStream rent = context.getResources().openRawResource(
				R.raw.filter_rent);
		HashMap<String, Object> xmlDoc;
		// Channel "2" parses filter_sale and every other channel parses filter_rent; the rent
		// stream is opened in both cases.
		if(channelId.equals("2")){
			InputStream sale = context.getResources().openRawResource(
					R.raw.filter_sale);
			xmlDoc = XmlConfigParser.parse(sale);
		} else {
			xmlDoc = XmlConfigParser.parse(rent);
		}
		// filterKey names the XML section whose item names become the choices, in sorted order.
		ArrayList<String> sKeys = XmlConfigParser.getItemNamesSorted(xmlDoc, filterKey);
		String sName = null;
		String sVal = null;
		Map<String, String> item =null;

		// Add not limit item
		item = new HashMap<String, String>();
		item.put("filter_val", "0");
		item.put("filter_name", context.getResources().getString(R.string.sys_no_limit_text));
		items.add(item);

		// Add all filter items to list
		for (int i = 0; i < sKeys.size(); i++) {
			// The item name itself is the value sent back, and the XML supplies its label.
			sVal = sKeys.get(i);
			sName = XmlConfigParser.getName(xmlDoc, filterKey, sVal);
			item = new HashMap<String, String>();
			item.put("filter_val", sVal);
			item.put("filter_name", sName);
			items.add(item);
        }
		adapter = new SimpleAdapter(getApplicationContext(), items,
				R.layout.item_house_filter_region, new String[] { "filter_name" },
				new int[] { R.id.filter_item_text });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		titleView.setText(filterName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(position);
	}

	private void selectItem(final int position) {
		// "99" marks the custom-range entry. Its config is looked up through the caller's row
		// position in filterKeyArray, not through filterKey.
		if (items.get(position).get("filter_val").equals("99")) {
			String[] filterKeyArrays = (String[]) filterManager.getFilterArrays(channelId).get("filterKeyArray");
			String filterKey = filterKeyArrays[filterPosition];
			Map<String, String> filterMap = filterManager.buildFilterDialogInfo(channelId, filterKey, null);
			String title = filterMap.get("alertDialogTitle");
			String unit = filterMap.get("alertDialogUnit");
			// The maximum length from the helper caps the digits in both fields; a non-numeric
			// value makes parseInt throw.
			int length = Integer.parseInt(filterMap.get("alertDialogMaxLength"));
			LayoutInflater inflater = LayoutInflater.from(this.context);
			View dialogView = inflater.inflate(R.layout.dialog_house_filter_custom, null);
			TextView dialogUnit = (TextView) dialogView.findViewById(R.id.unit_tv);
			dialogUnit.setText(unit);
			final EditText lowerValue = (EditText) dialogView
					.findViewById(R.id.from_val_et);
			final EditText higherValue = (EditText) dialogView
					.findViewById(R.id.to_val_et);
			lowerValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
			higherValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });

			AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle(title).setView(dialogView)
			.setPositiveButton(
				this.context.getResources().getString(R.string.sys_btn_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						String min = lowerValue.getText().toString();
						String max = higherValue.getText().toString();
						// With both fields empty a toast is shown and nothing is returned; the
						// dialog button still closes the dialog, and this screen stays open.
						if (min.equals("") && max.equals("")) {
							Toast.makeText(
								HouseFilterCommonActivity.this.context,
								HouseFilterCommonActivity.this.context.getResources().getString(
									R.string.house_filter_tip_error_custom_empty),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// If both bounds are set they are parsed and swapped when reversed, so
						// "500" and "100" become "100,500". A min of 300 alone gives "300,∞" (the
						// infinity sign), and a max of 800 alone gives "0,800". Text that is not
						// an int makes parseInt throw.
						boolean bothNotEmpty = ((min != null && (!(min.equals("")))) && (max != null && (!(max.equals("")))));
						boolean minNotEmpty = ((min != null && (!(min.equals("")))) && (max == null || (max.equals(""))));
						boolean maxNotEmpty = ((min == null || (min.equals(""))) && (max != null && (!(max.equals("")))));
						if (bothNotEmpty) {
							int minInt = Integer.parseInt(min);
							int maxInt = Integer.parseInt(max);

							if (minInt > maxInt) {
								int temp;
								String temp2;
								temp = minInt;
								minInt = maxInt;
								maxInt = temp;

								temp2 = min;
								min = max;
								max = temp2;
							}
						} else if (minNotEmpty) {
							max = "\u221e";
						} else if (maxNotEmpty) {
							min = "0";
						}

						// The range text goes back as filter_name, with filter_val fixed at "99".
						String filterValStr = min + "," + max;
						Intent intent = new Intent();
						intent.setClass(HouseFilterCommonActivity.this,
								HouseFilterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("filterPosition", filterPosition);
						bundle.putString("filter_val","99");
						bundle.putString("filter_name", filterValStr);
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				})
			.setNegativeButton(
				this.context.getResources().getString(R.string.sys_btn_text_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			// Clearing FLAG_ALT_FOCUSABLE_IM and asking for an always-visible soft input lets the
			// keyboard appear with the dialog for entering the bounds.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();
		} else {
			// Any other entry returns its value and label directly; the no-limit entry returns "0"
			// with the no-limit text.
			Intent intent = new Intent();
			intent.setClass(this, HouseFilterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("filterPosition", filterPosition);
			bundle.putString("filter_val", items.get(position).get("filter_val"));
			bundle.putString("filter_name", items.get(position).get("filter_name"));
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
