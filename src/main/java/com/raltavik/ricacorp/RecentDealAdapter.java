/*
 * Supplies rows of recent property deals to a list view from a RecentDealXMLHandler built with the
 * given code and type. The list starts empty, so getCount is 0 until update() has the handler
 * refresh and then takes its items. Each row shows address with yx_axis, approximate area, and
 * unit price formatted by NumberFormat.getChineseNumber, and picks a background by its position so
 * the list draws as one grouped block.
 */
package com.raltavik.ricacorp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltavik.ricacorp.XMLFeed.RecentDealXMLHandler;
import com.raltavik.ricacorp.XMLFeed.RecentDealXMLHandler.TableItem;
import com.raltavik.ricacorp.controls.NumberFormat;

import java.util.ArrayList;
import java.util.List;

public class RecentDealAdapter extends BaseAdapter {
	
private final Context context;
	
	private final LayoutInflater mInflater;
	
	/**
	 * Volatile, so a list reference swapped in by update() is seen by other threads that read it
	 * afterwards.
	 */
	private volatile List<TableItem> itemList;
		
	private volatile RecentDealXMLHandler handler;
	
	private final String type;
	
	private final String code;
	
	public RecentDealAdapter(Context context, String type, String code)
	{
		super();
		this.context = context;
		this.type = type;
		this.code = code;
		this.itemList = new ArrayList<TableItem>();
		this.mInflater = LayoutInflater.from(context);
		this.handler = new RecentDealXMLHandler(this.code,this.type);
	}
	
	public void update()
	{
		handler.update();
		// The adapter's reference is replaced rather than filled; this method does not call
		// notifyDataSetChanged, so the caller has to tell the list view to refresh.
		itemList = handler.getItems();
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so it is only as distinct as TableItem.hashCode makes it.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Recycled row views are reused as is; only a missing one is inflated, with no parent.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.recentdealrow, null);
		}
		final TableItem item = itemList.get(position);

		final TextView txtAddress = (TextView) convertView.findViewById(R.recentdealrow.txtAddress);
		txtAddress.setText(String.format("%s%s", item.address, item.yx_axis));
		
		final TextView txtArea = (TextView) convertView.findViewById(R.recentdealrow.txtArea);
		// The area value is placed between a fixed Chinese prefix and suffix.
		txtArea.setText(String.format("約%s呎", item.int_garea));
		
		final TextView txtPrice = (TextView) convertView.findViewById(R.recentdealrow.txtPrice);
		txtPrice.setText(String.format("%s", NumberFormat.getChineseNumber(item.int_uprice)));
		
		// Every branch sets a background because recycled views keep the old one. With three
		// items, positions 0, 1 and 2 get cell1, cell2 and cell3; a single item gets cellsingle.
		if(itemList.size() > 1)
		{
			if(position == 0)
			{
				convertView.setBackgroundResource(R.drawable.cell1);
			}
			else if(position == (getCount() - 1))
			{
				convertView.setBackgroundResource(R.drawable.cell3);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.cell2);
			}
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.cellsingle);
		}
		return convertView;
	}
}
