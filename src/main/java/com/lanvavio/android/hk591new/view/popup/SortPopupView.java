/*
 * Builds a sort-order popup on the same two-level list layout as the filter popups: a parent list
 * of seven sort orders and a child list that is hidden when the chosen order has no children,
 * which holds for all seven because buildSortData gives each one an empty row. initView inflates
 * layout_pop_location, hides its lv_a_layout section, sets up both adapters with blue highlighting
 * and installs click handlers. Those handlers rewrite the parallel tick lists and report to the
 * hosting Context, which must implement ItemClickCallback. Callers read and restore ticks through
 * the public getters and setters, which change the same lists in place.
 */
package com.lanvavio.android.hk591new.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.adapter.MultiChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.adapter.SingleChoiceAdapter;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortPopupView extends LinearLayout {
	private ListView parentListView;
	private ListView childListView;
	private List<String> parentList;
	private List<List<String>> childList;
	private SingleChoiceAdapter parentAdapter;
	private MultiChoiceAdapter childAdapter;
	private List<String> childItems; // child ListView 当前要显示的孩子的item
	/**
	 * Parallel to parentList; "1" is ticked, while "0" or "" is unticked.
	 */
	private List<String> parentTicks;
	/**
	 * 列表头的是否选中状态 等同于 childTicks 里面的任意一项是某个值
	 */
	private List<List<String>> childTicks;

	private ItemClickCallback callback;

	public SortPopupView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		try {
			// A Context that does not implement ItemClickCallback fails here with
			// ClassCastException rather than later on a click.
			callback = (ItemClickCallback) context;
		} catch (Exception e) {
			throw new ClassCastException(context.toString()
					+ "must implement OnItemClickCallBack");
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_pop_location, this, true);
		((LinearLayout) findViewById(R.id.lv_a_layout)).setVisibility(View.GONE);

		// 创建列表数据
		HashMap<String, Object> map = buildSortData();
		// The casts rely on the keys buildSortData fills: "p", "c", "pt" and "ct".
		parentList = (List<String>) map.get("p");
		childList = (List<List<String>>) map.get("c");
		parentTicks = (List<String>) map.get("pt");
		childTicks = (List<List<String>>) map.get("ct");
		parentListView = (ListView) findViewById(R.id.lv_p);
		childListView = (ListView) findViewById(R.id.lv_c);
		childItems = new ArrayList<String>();
		childItems.addAll(childList.get(0));

		parentAdapter = new SingleChoiceAdapter(context, R.layout.popup_item, parentList, R.drawable.normal,
				R.drawable.press);
		childAdapter = new MultiChoiceAdapter(context, R.layout.item_popup_mult, childItems, R.drawable.normal2,
				R.drawable.press2);
		parentAdapter.setBlueHighlight(true);
		childAdapter.setBlueHighlight(true);
		parentAdapter.setSelectedPosition(0);
		parentAdapter.setTicks(parentTicks);
		childAdapter.setTicks(childTicks.get(0));
		// buildSortData ticks nothing, but child row 0 is empty, so the else branch sets
		// parentTicks[0] to "1": "默認排序" starts ticked and the child column starts hidden.
		if (childList.get(0).size() > 0) {
			((View) childListView.getParent()).setVisibility(View.VISIBLE);
		} else {
			parentTicks.set(0, "1");
			((View) childListView.getParent()).setVisibility(View.GONE);
		}

		parentListView.setAdapter(parentAdapter);
		childListView.setAdapter(childAdapter);

		parentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked order becomes the selected row, and the child handler later
						// reads that index.
						parentAdapter.setSelectedPosition(position);
						parentAdapter.notifyDataSetChanged();
						childItems.clear();
						childItems.addAll(childList.get(position));

						childAdapter.setSelectedPosition(-1);
						childAdapter.setTicks(childTicks.get(position));
						childListView.setSelection(0);
						childAdapter.notifyDataSetChanged();
						// 将父item的所有孩子是否选中状态清除，即全设0
						for (int i = 0; i < parentTicks.size(); i++) {
							parentTicks.set(i, "0");
						}
						for (int i = 0; i < childTicks.get(position)
								.size(); i++) {
							childTicks.get(position).set(i, "0");
						}

						if (childList.get(position).size() > 0) {
							((View) childListView.getParent())
									.setVisibility(View.VISIBLE);
						} else {
							parentTicks.set(position, "1");
							((View) childListView.getParent())
									.setVisibility(View.GONE);
						}

						childAdapter.notifyDataSetChanged();
						parentAdapter.notifyDataSetChanged();
						callback.onItemClick(SortPopupView.this, parent, view, position, id);
					}
				});

		childListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Edits the child row of the currently selected parent.
						int currentParentItem = parentAdapter
								.getSelectedPosition();
						// Whatever tempTick is, the inner conditional gives false, so the clicked
						// child ends as "1".
						boolean tempTick = childTicks.get(currentParentItem).get(
								position) != null
								&& childTicks.get(currentParentItem)
								.get(position).equals("1");
						// 清除孩子原有状态
						for (int i = 0; i < childTicks.get(currentParentItem)
								.size(); i++) {
							childTicks.get(currentParentItem).set(i, "0");
						}
						// 添加点击的item的状态（总是设为选中）
						childTicks.get(currentParentItem).set(position,
								(tempTick ? false : tempTick) ? "0" : "1");
						childAdapter.setTicks(childTicks
								.get(currentParentItem));
						childAdapter.setSelectedPosition(position);
						childAdapter.notifyDataSetChanged();

						// 设置头的状态
						int count = 0;
						// The parent becomes "1" when any child is "1"; a null entry counts as
						// unticked.
						for (int i = 0; i < childTicks.get(currentParentItem)
								.size(); i++) {
							// 有一个孩子有标志就都设父item为有标志
							boolean tick = childTicks.get(currentParentItem)
									.get(i) == null ? false
									: childTicks.get(
									currentParentItem).get(i)
									.equals("1") ? true : false;
							if (tick) {
								count++;
							}
						}
						String parentitem = count > 0 ? "1" : "0";
						parentTicks.set(currentParentItem, parentitem);
						parentAdapter.notifyDataSetChanged();
						callback.onItemClick(SortPopupView.this, parent, view, position, id);
					}
				});
	}

	public SingleChoiceAdapter getParentAdapter() {
		return parentAdapter;
	}

	public List<String> getParentList() {
		return parentList;
	}

	public List<List<String>> getChildList() {
		return childList;
	}

	/**
	 * Returns the field list itself, so a caller's edits change this popup's ticks.
	 */
	public List<String> getParentTicks() {
		return parentTicks;
	}

	public List<List<String>> getChildTicks() {
		return childTicks;
	}

	public void setChildTicks(List<List<String>> paraChildTicks) {
		if (paraChildTicks == null)
			return;

		// Row sizes come from a fresh buildSortData, so row i of paraChildTicks needs that many
		// entries; values go into the existing lists, and no adapter is notified.
		List<List<String>> childdata = (List<List<String>>) buildSortData().get("c");
		for (int i = 0; i < parentList.size(); i++) {
			for (int j = 0; j < childdata.get(i).size(); j++) {
				childTicks.get(i).set(j, paraChildTicks.get(i).get(j));
			}
		}
	}

	public void setParentTicks(List<String> paraParentTicks) {
		if (paraParentTicks == null)
			return;

		// Copies seven entries in place; a shorter argument throws IndexOutOfBoundsException, and
		// no adapter is notified here.
		List<String> parentdata = (List<String>) buildSortData().get("p");
		for (int i = 0; i < parentdata.size(); i++) {
			parentTicks.set(i, paraParentTicks.get(i));
		}
	}

	public void refreshChildAdapter() {
		childAdapter.notifyDataSetChanged();
	}

	public void refreshParentAdapter() {
		parentAdapter.notifyDataSetChanged();
	}

	/**
	 * 创建筛选列表数据
	 *
	 * @return HashMap<String, Object>
	 */
	private HashMap<String, Object> buildSortData() {
		// Seven sort labels; their order fixes every index the tick lists use.
		String[] area = new String[]{
				"默認排序", "按最低呎價由低到高",
				"按最高呎價由高到低", "按最低總價由低到高",
				"按最高總價由高到低", "按最小面積由大到小",
				"按最大面積由大到小"};
		String[][] content = new String[][]{
				{},
				{},
				{},
				{},
				{},
				{},
				{}};
		// 选中标志
		List<String> parentTick = new ArrayList<String>();
		List<List<String>> childTick = new ArrayList<List<String>>();
		// 源数据
		List<String> p = new ArrayList<String>();
		List<List<String>> c = new ArrayList<List<String>>();

		// 添加父类item
		for (int i = 0; i < area.length; i++) {
			p.add(area[i]);
			// 添加孩子条目
			List<String> tmpc = new ArrayList<String>();
			for (int j = 0; j < content[i].length; j++) {
				tmpc.add(content[i][j]);
			}
			c.add(tmpc);
		}

		// 初始化选中标志
		for (int i = 0; i < p.size(); i++) {
			// Every order starts as "0"; initView then ticks index 0 because its child row is
			// empty.
			parentTick.add("0");
			List<String> temp = new ArrayList<String>();
			for (int j = 0; j < c.get(i).size(); j++) {
				String str = (i == 0 && j == 0) ? ""
						: (i == 1 && j == 0) ? ""
						: (i == 2 && j == 0) ? ""
						: (i == 3 && j == 0) ? ""
						: (i == 4 && j == 0) ? ""
						: (i == 5 && j == 0) ? ""
						: (i == 6 && j == 0) ? "" : "";
				temp.add(str);
			}
			childTick.add(temp);
		}

		// initView reads these four keys back to set up both lists and their ticks.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("p", p);
		map.put("c", c);
		map.put("pt", parentTick);
		map.put("ct", childTick);
		return map;
	}

}
