/*
 * Keeps a list of bookmarked property posts and shows them in a two-tab (sale and rental) list
 * screen. The static methods store the list as one serialized List<PostItem> in a private app
 * file; each change reads the whole list, edits it and writes it all back. On create, the activity
 * turns the stored codes into comma-separated strings per category and fetches the matching posts
 * on a background pool. When the feed returns fewer posts than are stored, the stored list is cut
 * to the returned ones. UI work is posted back through Handlers made on the main thread, and a
 * long-press deletes a post from both the file and the shown list.
 */
package com.raltavik.ricacorp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.TabButton;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.PostSearchBookmarkXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchBookmarkXMLHandler.Item;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler.Category;
import com.raltavik.ricacorp.controls.NumberFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The static bookmark store is used without this activity running; the instance part depends on it
 * through readBookmark and removeBookmark.
 */
public class BookmarkPostSearch extends ListActivity {
	private static final String FILE_NAME = "bookmarkPostSearch";
	private static String strNoRecord = "未有任何揼樓記錄";
	/**
	 * Built once in onCreate as codes each followed by a comma, e.g. "A1,B2,", and read later by
	 * the background fetch and the adapter's load-more task.
	 */
	private String bookmarkStringSale = "";
	private String bookmarkStringRental = "";
	
	/**
	 * One stored bookmark; serialized inside the list in FILE_NAME, so changing its fields or
	 * serialVersionUID makes older files fail to read, which readBookmark turns into an empty
	 * list.
	 */
	public static class PostItem implements Serializable {
		private static final long serialVersionUID = 6215836849829199013L;
		public final String code;
		public final Category category;
		
		private PostItem(String code, Category category) {
			this.code = code;
			this.category = category;
		}

		/**
		 * Derived from the same two fields as equals, so contains and remove on the stored list
		 * match by code plus category.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((category == null) ? 0 : category.hashCode());
			result = prime * result + ((code == null) ? 0 : code.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PostItem other = (PostItem) obj;
			if (category == null) {
				if (other.category != null)
					return false;
			} else if (!category.equals(other.category))
				return false;
			if (code == null) {
				if (other.code != null)
					return false;
			} else if (!code.equals(other.code))
				return false;
			return true;
		}
	}
	
	/**
	 * Appends without checking for an existing equal entry, so adding the same post twice stores
	 * it twice.
	 */
	public static synchronized void addBookmark(String code, Category category) {
		List<PostItem> result = readBookmark(); 
		result.add(new PostItem(code, category));
		buildBookmark(result);
	}
	
	/**
	 * Replaces the whole file with the given list; any write error is swallowed, leaving the
	 * caller unaware the change was lost.
	 */
	public static synchronized void buildBookmark(List<PostItem> result) {
		try {
			FileOutputStream fos = MainTab.MainProgram.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(result);
			oos.close();
		}
		catch(Exception e) {e.equals(null);}
	}
	
	/**
	 * Returns an empty, modifiable list when the file is missing or cannot be read or cast, so
	 * callers can always add to or iterate the result.
	 */
	public static synchronized List<PostItem> readBookmark() {
		List<PostItem> result = new ArrayList<PostItem>();
		try {
			FileInputStream fis = MainTab.MainProgram.openFileInput(FILE_NAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			List<PostItem> record = (List<PostItem>) ois.readObject();
			result.addAll(record);
			ois.close();
		}
		catch(Exception e) {
		}
		return result;
	}
	
	/**
	 * Reads the file on every call; equality is on code and category, so the same code under the
	 * other category is not a match.
	 */
	public static synchronized boolean haveBookmark(String code, Category category) {
		List<PostItem> result = readBookmark();
		
		return result.contains(new PostItem(code, category));
	}
	
	/**
	 * List.remove drops only the first equal entry, so a duplicate left by addBookmark survives
	 * one removal.
	 */
	public static synchronized void removeBookmark(String code, Category category) {
		List<PostItem> result = readBookmark(); 
		result.remove(new PostItem(code, category));
		buildBookmark(result);
	}	
	
	private enum Tabs { Sale, Rental };
	/**
	 * Static so the selected tab outlives activity recreation; onCreate resets it to Sale only on
	 * a fresh start.
	 */
	private static Tabs currentTab = Tabs.Sale;
	private ExecutorService concurenTp;
	private URLDownloader downloader;
	private PostSearchBookmarkXMLHandler postSearchBookmarkXMLHandlerSale;
	private PostSearchBookmarkXMLHandler postSearchBookmarkXMLHandlerRental;
	private Adapter currentAdapter;
	private PostSearchBookmarkXMLHandler currentPostSearchBookmarkXMLHandler;
	private ImageViewHandler imageViewHandler;
	/**
	 * Read by the adapter to add a trailing loading row; onCreate sets it false.
	 */
	private boolean haveMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			super.setContentView(R.layout.bookmarkpostsearch);
			imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
			concurenTp = Executors.newFixedThreadPool(3);
			downloader = new URLDownloader();
			this.haveMore = false;
			postSearchBookmarkXMLHandlerSale = new PostSearchBookmarkXMLHandler();
			postSearchBookmarkXMLHandlerRental = new PostSearchBookmarkXMLHandler();
			
			// A restored instance keeps the static tab value, which bookmarkCompleted later
			// reapplies by clicking that tab's button.
			if (savedInstanceState == null)
				currentTab = Tabs.Sale;
		}
		catch(Exception e) { }
		
		try {
			// Counts stored entries of both categories, e.g. 3 sale plus 2 rental gives 5, for
			// comparison with what the feed returns.
			int oCount = 0;
			String tempStringSale = "", tempStringRental = "";
			for (PostItem post : readBookmark()) {
				if (post.category == Category.Sale) {
					tempStringSale += post.code + ",";
					++oCount;
				}
			}
			
			this.bookmarkStringSale = tempStringSale;
			
			for (PostItem post : readBookmark()) {
				if (post.category == Category.Rental){ 
					tempStringRental += post.code + ",";
					++oCount;
				}
			}
			
			this.bookmarkStringRental = tempStringRental;
			
			TextView txtMessage = (TextView)findViewById(android.R.id.empty);			
			// Created on the main thread, so handleMessage runs there; it wires tabs and
			// long-press only after the fetch has filled both handlers.
			final Handler bookmarkCompleted = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// Each tab gets its own adapter over its own handler; a click swaps both
					// currentAdapter and currentPostSearchBookmarkXMLHandler so later position
					// lookups use the shown list.
					final Adapter adapterSale = new Adapter(postSearchBookmarkXMLHandlerSale);
					final Adapter adapterRental = new Adapter(postSearchBookmarkXMLHandlerRental);
					final TabButton saleButton = (TabButton)findViewById(R.bookmarkpostsearch.saleButton);
					final TabButton rentButton = (TabButton)findViewById(R.bookmarkpostsearch.rentButton);
		    		saleButton.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View view) {
    						currentAdapter = adapterSale;
    						currentPostSearchBookmarkXMLHandler = postSearchBookmarkXMLHandlerSale;
    						setListAdapter(currentAdapter);
    		    			((TabButton)findViewById(R.bookmarkpostsearch.saleButton)).setChecked(true);
    		    			((TabButton)findViewById(R.bookmarkpostsearch.rentButton)).setChecked(false);
    	    				currentTab = Tabs.Sale;
    					}
    		    	});
		    		rentButton.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View view) {
    						currentAdapter = adapterRental;
    						currentPostSearchBookmarkXMLHandler = postSearchBookmarkXMLHandlerRental;
    						setListAdapter(currentAdapter);
    						currentTab = Tabs.Rental;
    						((TabButton)findViewById(R.bookmarkpostsearch.saleButton)).setChecked(false);
    						((TabButton)findViewById(R.bookmarkpostsearch.rentButton)).setChecked(true);
    					}
    		    	});
    		    		    		    		
    		    	// Long-press offers a two-item dialog: index 0 deletes the pressed post, index
    		    	// 1 only dismisses.
    		    	ListView listView = getListView();
		    		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								final int position, long id) {
							// Null until a tab has been selected, so a long-press before that does
							// nothing.
							if (currentPostSearchBookmarkXMLHandler == null) {
								return false;
							}
							
							AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkPostSearch.this);
							Item currentPost = currentPostSearchBookmarkXMLHandler.getItems().get(position);
		            		String strUnit = "";
		            		if (currentPost.unit != null && currentPost.unit.trim().length() > 0)
		            			strUnit = String.format("(%s室)", currentPost.unit.trim());
		            		String strCaption = String.format("%s %s %s", currentPost.bigestCName, currentPost.estCName, currentPost.blgCName);
		            		// Uses the joined building names when they are not blank, otherwise
		            		// the address, with the unit suffix appended in both cases.
		            		String strCaptionFinal = strCaption.trim().length() > 0 ? strCaption + " " + strUnit: currentPost.address + " " + strUnit;
		            		CharSequence[] items = {"刪除"+strCaptionFinal, "取消"};
		            		
		            	    builder.setItems(items, new DialogInterface.OnClickListener() {
		            			public void onClick(DialogInterface dialog, int which) {
		            				switch(which){
		            				case 0:
		            					// Rechecked because the dialog outlives the long-press and
		            					// state may change before the user answers.
		            					if (currentPostSearchBookmarkXMLHandler == null ||
		            						currentAdapter == null)
		            						return;
		            					
		            					Item item = currentPostSearchBookmarkXMLHandler.getItems().get(position);
		            					// Removes by refNo and category from the file first, then
		            					// from the in-memory list at the same position so the
		            					// shown rows and the store stay in step.
		            					BookmarkPostSearch.removeBookmark(item.refNo, item.category);
		            					currentPostSearchBookmarkXMLHandler.getItems().remove(position);
		            					try {
		            						if (currentPostSearchBookmarkXMLHandler.getItems().size() <= 0){
		            							TextView txtMessage = (TextView)findViewById(android.R.id.empty);
		            							if (txtMessage != null){
		            								txtMessage.setText(strNoRecord);
		            							}
		            						}
		            					}
		            					catch(Exception e) {}
		            					currentAdapter.notifyDataSetChanged();
		            					break;
		            				}

		            				dialog.dismiss();
		            			}
		            	    });
		            	    AlertDialog alert = builder.create();
		            	    
		            	    alert.show();
		            	    return true;		            		
						}
		    			
		    		});

		    		// Clicking the saved tab's button runs the same listener a user click would,
		    		// attaching the adapter and setting the button states.
		    		switch(currentTab) {
		    		case Sale:
		    			saleButton.performClick();
		    			break;
		    		case Rental:
		    			rentButton.performClick();
		    			break;
		    		}
				}};
			// Sets the text of the list's empty view; ListActivity shows it only when the adapter
			// has no rows, so sending it after a successful load does not hide the items.
			final Handler bookmarkEmpty = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					TextView txtMessage = (TextView)findViewById(android.R.id.empty);
					if (txtMessage != null) {
						txtMessage.setText(strNoRecord);
					}
				}};
			txtMessage.setText("載入中請稍侯...");
			// msg.what carries the number of stored bookmarks the feed no longer returned.
			final Handler diffHAndler = new Handler() { 
				@Override
				public void handleMessage(Message msg) {
					Toast.makeText(BookmarkPostSearch.this, String.format("另有%d個過往揼樓記錄已被移除或刪除。", msg.what), Toast.LENGTH_LONG).show();
				}};
			// Copied into a final local so the background Runnable can read the count.
			final int oCountFinal = oCount;
			concurenTp.execute(new Runnable() {
				public void run() {
					try {
						// Both handlers are cleared before fetching so their item lists hold only
						// this load's results.
						postSearchBookmarkXMLHandlerSale.getItems().clear();
						postSearchBookmarkXMLHandlerRental.getItems().clear();
						// Fetches from offset 0 using the comma-separated code strings built
						// above.
						postSearchBookmarkXMLHandlerSale.updateMoreAt(bookmarkStringSale, Category.Sale, 0);
						int saleCount = postSearchBookmarkXMLHandlerSale.getItems().size();
						postSearchBookmarkXMLHandlerRental.updateMoreAt(bookmarkStringRental, Category.Rental, 0);
						// Example: 5 stored, 2 sale and 1 rental returned gives newCount 3, so a
						// toast reports 2 and the file is rewritten with those 3 entries.
						int newCount = saleCount + postSearchBookmarkXMLHandlerRental.getItems().size();
						List<PostItem> newList = new ArrayList<PostItem>();
						// With nothing returned the stored file is left untouched and only the
						// empty message is shown.
						if (newCount > 0) {
							// Some stored bookmarks are no longer returned: keep only the ones still found
							if (oCountFinal > newCount) {
								diffHAndler.sendEmptyMessage(oCountFinal - newCount);
								
								Iterator<Item> iItemsSale = postSearchBookmarkXMLHandlerSale.getItems().iterator();
								while (iItemsSale.hasNext()) {
									Item postItem = iItemsSale.next();
									newList.add(new PostItem(postItem.refNo, Category.Sale));
								}

								Iterator<Item> iItemsRental = postSearchBookmarkXMLHandlerRental.getItems().iterator();
								while (iItemsRental.hasNext()) {
									Item postItem = iItemsRental.next();
									newList.add(new PostItem(postItem.refNo, Category.Rental));
								}
								
								BookmarkPostSearch.buildBookmark(newList);
							}
							// Sent after pruning, so a row deleted from the shown list cannot be
							// written back by the rewrite.
							bookmarkCompleted.sendEmptyMessage(0);
						}
						// Sent on every path so the loading text is always replaced by the
						// no-record text.
						bookmarkEmpty.sendEmptyMessage(0);
					} catch (Exception e) {
						bookmarkEmpty.sendEmptyMessage(0);
					}
				}
			});
		}
		catch(Exception e){ e.equals(null); }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// null only if onCreate failed before the pool was made
		if (concurenTp != null) concurenTp.shutdown();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		try {
			// Position indexes the current tab's handler list; any failure, such as no tab
			// selected yet, is caught and the click ignored.
			Item item = currentPostSearchBookmarkXMLHandler.getItems().get(position);
			Intent intent = new Intent(this, PostDetail.class);
			intent.putExtra("ID", item.ID);
			intent.putExtra("pt", item.category.name());
			Item currentPost = currentPostSearchBookmarkXMLHandler.getItems().get(position);
        	// The title is the first non-blank of bigestCName, estCName, blgCName and address,
        	// trimmed; it stays null when all are blank.
        	String strTitle = null;
        	if (currentPost.bigestCName != null && currentPost.bigestCName.trim().length() > 0){
        		strTitle = currentPost.bigestCName.trim();
        	}
        	else if (currentPost.estCName != null && currentPost.estCName.trim().length() > 0){
        		strTitle = currentPost.estCName.trim();
        	}
        	else if (currentPost.blgCName != null && currentPost.blgCName.trim().length() > 0){
        		strTitle = currentPost.blgCName.trim();
        	}
        	else if (currentPost.address != null && currentPost.address.trim().length() > 0){
        		strTitle = currentPost.address.trim();
        	}
    		intent.putExtra("title", strTitle);
			// Passed to the detail screen together with the category name under "pt".
			intent.putExtra("NoBookmark", true);
			startActivity(intent);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Shows one handler's items; the outer haveMore adds a trailing loading row.
	 */
	public class Adapter extends BaseAdapter {		
		private final PostSearchBookmarkXMLHandler postSearchBookmarkXMLHandler;
		
		public Adapter(PostSearchBookmarkXMLHandler postSearchBookmarkXMLHandler) {
			this.postSearchBookmarkXMLHandler = postSearchBookmarkXMLHandler;
		}

		public int getCount() {
			// Example: 4 items with haveMore true gives 5 rows, the last being the loading row.
			return this.postSearchBookmarkXMLHandler.getItems().size() + (haveMore ? 1 : 0);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Created when the adapter is built in bookmarkCompleted on the main thread, so the
		 * background loader can trigger notifyDataSetChanged safely through it.
		 */
		private final Handler updatedDataSet = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.equals(null);
				}
			}
		};
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The last row when haveMore is set inflates the loading layout and starts fetching
			// further posts instead of showing an item.
			if (haveMore && position == (getCount()-1)){
				convertView = LayoutInflater.from(BookmarkPostSearch.this).inflate(R.layout.loading, null);
				// The layout id is stored as the view id so recycling below can tell a loading row
				// from a property row.
				convertView.setId(R.layout.loading);
				
				concurenTp.execute(new Runnable() {
					@Override
					public void run() {
					try {
						// Both categories' code strings are fetched into this adapter's handler;
						// haveMore stays true only if the item count grew.
						int oCount = postSearchBookmarkXMLHandler.getItems().size();	
						postSearchBookmarkXMLHandler.updateMore(bookmarkStringSale, Category.Sale);
						postSearchBookmarkXMLHandler.updateMore(bookmarkStringRental, Category.Rental);
						int newCount = postSearchBookmarkXMLHandler.getItems().size();
						haveMore = (newCount != oCount);
						updatedDataSet.sendEmptyMessage(0);
					}
					catch(Exception e) {
					}
					
				}});
			}
			else {
				final Item currentPost = this.postSearchBookmarkXMLHandler.getItems().get(position);
				
				// A recycled view is reused only if it was inflated from the property row layout,
				// judged by the id set at inflation.
				if (convertView == null || convertView.getId() != R.layout.propertyrow95sp) {
					convertView = LayoutInflater.from(BookmarkPostSearch.this).inflate(R.layout.propertyrow95sp, null);
					convertView.setId(R.layout.propertyrow95sp);
				}

				TextView txtCaption = (TextView)convertView.findViewById(R.propertyrow95sp.caption);
	    		String unit = "";
	    		if (currentPost.unit != null && currentPost.unit.trim().length() > 0)
	    			unit = String.format(" (%s室)", currentPost.unit);
	    		String strCaption = String.format("%s %s %s", currentPost.bigestCName, currentPost.estCName, currentPost.blgCName);
	    		txtCaption.setTextSize(16f);
	    		if (strCaption.trim().length() <= 0)
	    			txtCaption.setText(currentPost.address.trim() + unit);
	    		else
	    			txtCaption.setText(strCaption.trim() + unit);
    			
	    		try {
	    			ImageView imgThumb = (ImageView)convertView.findViewById(R.propertyrow95sp.image);
	    			// The position tag and the bitmap are handed to imageViewHandler together; the
	    			// image stays hidden until a bitmap is set.
	    			imgThumb.setTag(position);
	    			imgThumb.setVisibility(View.INVISIBLE);
	    			// A bitmap downloaded earlier is cached on the Item, so scrolling back shows
	    			// it without another download.
	    			if (currentPost.thumbCache != null){
	    				imgThumb.setImageBitmap(currentPost.thumbCache);
	    				imgThumb.setVisibility(View.VISIBLE);
	    			}
	    			else {
			    		// The download runs on the shared pool; a null result leaves the image
			    		// hidden.
			    		concurenTp.execute(new Runnable() {
			    			public void run() {
		        				currentPost.thumbCache = downloader.getImageBitmap(currentPost.thumb);
		        				if (currentPost.thumbCache != null) {
			    					imageViewHandler.sendMessage(position, imgThumb, currentPost.thumbCache);
		        				}
		        			}
		        		});
	    			}
	    		}
	    		catch(Exception e) {}
    			
    			TextView txtEstateName = (TextView)convertView.findViewById(R.propertyrow95sp.estateName);
    			txtEstateName.setText(currentPost.scpCName);
    			
    			TextView txtSize = (TextView)convertView.findViewById(R.propertyrow95sp.size);
    			txtSize.setText((currentPost.approx ? "約" : "") + String.format("%s呎", NumberFormat.addComma(currentPost.area)));
    			
    			TextView txtRoom = (TextView)convertView.findViewById(R.propertyrow95sp.room);
	    		// Example: 3 rooms and 1 suite shows both counts; with both zero the text is
	    		// cleared so a recycled row shows no stale value.
	    		if (currentPost.roomCount > 0 && currentPost.suiteCount > 0)
	    			txtRoom.setText(String.format("%d房 (%d套房)", currentPost.roomCount, currentPost.suiteCount));
    			else if (currentPost.roomCount > 0)
    				txtRoom.setText(String.format("%d房", currentPost.roomCount));
    			else if (currentPost.suiteCount > 0)
    				txtRoom.setText(String.format("%d套房", currentPost.suiteCount));
    			else
    				txtRoom.setText("");
    			// Sale rows show price and unit price; any other category is shown with rental and
    			// unit rental.
    			if (currentPost.category == Category.Sale) {
		    		TextView txtPrice = (TextView)convertView.findViewById(R.propertyrow95sp.price);
		    		txtPrice.setText("售" + NumberFormat.getChineseNumber(currentPost.price));
		    		TextView txtPricePerInch = (TextView)convertView.findViewById(R.propertyrow95sp.pricePerInch);
		    		txtPricePerInch.setText(String.format("($%s/呎)", NumberFormat.addComma(currentPost.unitPrice)));
    			}
    			else {
		    		TextView txtPrice = (TextView)convertView.findViewById(R.propertyrow95sp.price);
		    		txtPrice.setText("租$" + NumberFormat.addComma(currentPost.rental));
		    		TextView txtPricePerInch = (TextView)convertView.findViewById(R.propertyrow95sp.pricePerInch);
		    		txtPricePerInch.setText(String.format("($%s/呎)", NumberFormat.addComma(currentPost.unitRental)));
    			}
    			// Set on every bind, giving 10 pixels of top and bottom padding whether the view
    			// was new or recycled.
    			convertView.setPadding(0, 10, 0, 10);
			}
			return convertView;
		}
	}
}
