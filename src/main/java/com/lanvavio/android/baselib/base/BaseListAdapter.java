package com.lanvavio.android.baselib.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanvavio.android.baselib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter
{
	protected List<T> items;
	protected ImageLoader loader;//Image loading
	protected Context context;//Context
	protected LayoutInflater inflater;
	protected ListView listView;

	public BaseListAdapter(Context context)
	{
		// Starts with an empty list, so clear and append work before setItems is ever called.
		this.items = new ArrayList<T>();
		this.context = context;
		this.loader = ImageLoader.getInstance(3, ImageLoader.QueueOrder.LIFO);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Get the entity information list
	 */
	public List<T> getItems()
	{
		return items;
	}

	/**
	 * Set the list view
	 */
	public void setListView(ListView listView)
	{
		this.listView = listView;
	}

	/**
	 * Set up entity information
	 */
	public void setItems(List<T> items)
	{
		// The caller's list is kept by reference. Later outside changes to it need another
		// notifyDataSetChanged.
		this.items = items;
		this.notifyDataSetChanged();
	}

	/**
	 * Clear the entity information
	 */
	public void clear()
	{
		this.items.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Add the information entity for the first
	 * @param items  Entity information list
	 */
	public void prependItems(List<T> items)
	{
		// The new items go in front, in their given order.
		this.items.addAll(0, items);
		this.notifyDataSetChanged();
	}

	/**
	 * Add the information entity for the last one
	 * @param items  Entity information list
	 */
	public void appendItems(List<T> items)
	{
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	/**
	 * The names the older adapters use: addItems, addData and addAll append, setData sets,
	 * clearItems and clearData clear.
	 */
	public void addItems(List<T> items)
	{
		appendItems(items);
	}

	public void addData(List<T> items)
	{
		appendItems(items);
	}

	public void addAll(List<T> items)
	{
		appendItems(items);
	}

	public void setData(List<T> items)
	{
		setItems(items);
	}

	public void clearItems()
	{
		clear();
	}

	public void clearData()
	{
		clear();
	}

	@Override
	public int getCount()
	{
		// items can be null after setItems(null). Count is then 0.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int pos)
	{
		return this.items == null ? null : this.items.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// The position doubles as the id, so ids shift whenever items are prepended.
		return pos;
	}
}
