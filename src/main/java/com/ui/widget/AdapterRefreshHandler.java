/*
 * Handler that calls notifyDataSetChanged on its adapter for every message, whatever the message
 * holds, on the thread whose Looper it is bound to.
 */
package com.ui.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

public class AdapterRefreshHandler extends Handler {
	private final BaseAdapter adapter;
	public AdapterRefreshHandler(BaseAdapter adapter)
	{
		this.adapter = adapter;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		adapter.notifyDataSetChanged();
	}
}
