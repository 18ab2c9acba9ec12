/*
 * Searches for agents by the alic, name, code and type extras and lists them. A background thread
 * runs adapter.update. If that finds any rows, a UI-thread handler attaches the adapter; otherwise
 * another handler shows a not-found text and the no-agent notice. Tapping an agent opens
 * AgentPersonalBlogSearchPostResult with that agent's details.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.ricacorp.XMLFeed.AgentSearchXMLHandler;
import com.raltavik.ricacorp.controls.SystemAction;

public class AgentPersonalBlogSearchResult extends ListActivity {

	private AgentPersonalBlogSearchResultAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			super.setContentView(R.layout.list);
			
			final TextView txtLoading = (TextView) findViewById(android.R.id.empty);
			// Shown in the empty view until the search finishes.
			txtLoading.setText("搜尋進行中, 請稍侯...");
			
			String alic = getIntent().getStringExtra("alic");
			String name = getIntent().getStringExtra("name");
			String code = getIntent().getStringExtra("code");
			String type = getIntent().getStringExtra("type");
			
			// The adapter takes the search terms here, but the query only runs in update on the
			// loader thread.
			adapter = new AgentPersonalBlogSearchResultAdapter(
				this, alic, name, code, type);


			// Both handlers are made on the UI thread, so the loader thread can report through
			// them. The list gets the adapter only once loaded, as the loader fills the list the
			// adapter reads.
			final Handler completedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					setListAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			};

			final Handler failedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					txtLoading.setText("找不到指定結果");
					SystemAction.noAgentRecord(AgentPersonalBlogSearchResult.this);
				}
			};
			
			(new Thread() {
				public void run() {
					super.run();
					
					adapter.update();
					// A count of 0 goes to the failure handler, so the list keeps no adapter.
					if (adapter.getCount() > 0) { completedHandler.sendEmptyMessage(0); }
					else { failedHandler.sendEmptyMessage(0); }
				}
			}).start();

		}
		catch (java.lang.Exception ex) { }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter owns a thread pool; it is null only if onCreate failed early.
		if (adapter != null) { adapter.concurrentTp.shutdown(); }
	}
	
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {

			// Position maps straight to the item index, as this list has no header row.
			AgentSearchXMLHandler.Item item = adapter.agentXMLHandler.getItems().get(position);

			Intent intent = new Intent(this, AgentPersonalBlogSearchPostResult.class);
			intent.putExtra("branch", item.branch);
			intent.putExtra("contact", item.contact);
			intent.putExtra("email", item.email);
			intent.putExtra("image", item.image);
			intent.putExtra("license", item.license);
			intent.putExtra("nameEn", item.nameEn);
			intent.putExtra("nameTc", item.nameTc);
			// Read back on the next screen with getIntExtra, so a missing value becomes 0.
			intent.putExtra("postCnt", item.postCnt);
			
			startActivity(intent);
		}
		catch (Exception ex) { }
	}
	
	
}
