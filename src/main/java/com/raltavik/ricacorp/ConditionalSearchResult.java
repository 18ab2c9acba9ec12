/*
 * Runs a property search from criteria passed in the launching Intent and shows the matching
 * posts. onCreate reads the extras into a ConditionalSearchResultAdapter, then calls its update()
 * on a background thread. One of two UI-thread Handlers either attaches the adapter or shows the
 * not-found text and calls SystemAction.noPostRecord. A tap opens PostDetail with the post's ID
 * and category, and onDestroy shuts down the adapter's thread pool.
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

import com.raltavik.ricacorp.controls.SystemAction;

public class ConditionalSearchResult extends ListActivity {
	ConditionalSearchResultAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			super.setContentView(R.layout.list);

			// The list's empty view shows while no adapter is set, so it serves as the loading
			// text and later the failure text.
			final TextView txtLoading = (TextView) findViewById(android.R.id.empty);
			txtLoading.setText("搜尋進行中, 請稍侯...");

			String key; // 關鍵字
			String pt; // s/r

			String code; // 市場代碼
			String type; // 類型

			int rmCnt; // 房間數目
			int minP; // 最小售價
			int maxP; // 最大售價
			int minS; // 最小面積
			int maxS; // 最大面積
			int minR; // 最小租金
			int maxR; // 最大租金

			key = this.getIntent().getStringExtra("key");
			pt = this.getIntent().getStringExtra("pt");

			code = this.getIntent().getStringExtra("code");
			type = this.getIntent().getStringExtra("type");

			// Missing int extras default to 0, meaning no bound; missing code and type come back
			// null.
			rmCnt = this.getIntent().getIntExtra("rmCnt", 0);

			minP = this.getIntent().getIntExtra("minP", 0);
			maxP = this.getIntent().getIntExtra("maxP", 0);
			minS = this.getIntent().getIntExtra("minS", 0);
			maxS = this.getIntent().getIntExtra("maxS", 0);
			minR = this.getIntent().getIntExtra("minR", 0);
			maxR = this.getIntent().getIntExtra("maxR", 0);

			adapter = new ConditionalSearchResultAdapter(
					ConditionalSearchResult.this, key, pt, code, type, rmCnt,
					minP, maxP, minS, maxS, minR, maxR);

			// Both Handlers are built on the UI thread, so the adapter is attached there, and only
			// after update() has finished.
			final Handler completedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					ConditionalSearchResult.this.setListAdapter(adapter);
				}
			};
			final Handler failedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					txtLoading.setText("找不到指定結果");
					SystemAction.noPostRecord(ConditionalSearchResult.this);
				}
			};
			new Thread() {
				public void run() {
					super.run();
					// update() blocks this worker thread and returns the result count; a count of
					// 0 or less takes the failure path.
					int count = adapter.update();
					if (count > 0) {
						completedHandler.sendEmptyMessage(0);
					} else {
						failedHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} catch (final Exception ex) {
			;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter owns a thread pool; it is null only if onCreate failed early.
		if (adapter != null) {
			adapter.concurrentTp.shutdown();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent(ConditionalSearchResult.this,
				PostDetail.class);
		// The tapped position indexes postsHandler's item list directly, and pt carries the
		// category constant's name, Rental or Sale.
		intent.putExtra("ID", adapter.postsHandler.getItems().get(position).ID);
		intent.putExtra("pt", adapter.category.name());
		startActivity(intent);
	}

}
