/*
 * Shows one agent's sale and rental posts in one list, with two tab buttons to switch between
 * them. onCreate builds the agent from the launching intent and makes one adapter per category,
 * then loads both on a background thread. When loading ends, a UI-thread handler wires the tabs
 * and picks one. Each list has an agent row at position 0, then the posts, then an optional
 * loading row that fetches the next page when drawn. Photos, thumbnails and next pages are fetched
 * on a shared pool of three threads, which onDestroy shuts down. Tapping the agent row or pressing
 * Menu opens a call/enquiry dialog, and tapping a post opens its detail screen.
 */
package com.raltavik.ricacorp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.centaline.controls.DataSetHandler;
import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.TabButton;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.PostSearchByAlicXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;
import com.raltavik.ricacorp.controls.DaiLiJieGou;
import com.raltavik.ricacorp.controls.NumberFormat;
import com.raltavik.ricacorp.controls.SystemAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgentPersonalBlogSearchPostResult extends ListActivity {


	private enum Tabs { Sale, Rental }
	/**
	 * Static, so the tab chosen on one screen carries over to the next screen opened, if that tab
	 * has posts.
	 */
	private static Tabs currentTab = Tabs.Sale;

	
	/**
	 * One adapter per category; the list shows the one for currentTab.
	 */
	private volatile AgentPersonalBlogSearchPostResultAdapter adapterSale;
	private volatile AgentPersonalBlogSearchPostResultAdapter adapterRental;


	/**
	 * Shared by both adapters; its imageCache starts null and is filled by the first photo
	 * download from the agent row.
	 */
	private volatile DaiLiJieGou localAgent;

	private URLDownloader downloader;
	private ImageViewHandler imageViewHandler;
	/**
	 * Runs the agent photo, post thumbnail and next-page jobs of both adapters.
	 */
	private ExecutorService concurrentTp; 		

	public AgentPersonalBlogSearchPostResult() { }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			super.setContentView(R.layout.searchpropertyresult);
			
			downloader = new URLDownloader();
			
			// Keys match the extras AgentPersonalBlogSearchResult puts; a missing postCnt reads as
			// 0.
			localAgent = new DaiLiJieGou();
			localAgent.branch = getIntent().getStringExtra("branch");
			localAgent.contact = getIntent().getStringExtra("contact");
			localAgent.email = getIntent().getStringExtra("email");
			localAgent.image = getIntent().getStringExtra("image");
			localAgent.imageCache = null;
			localAgent.license = getIntent().getStringExtra("license");
			localAgent.nameEn = getIntent().getStringExtra("nameEn");
			localAgent.nameTc = getIntent().getStringExtra("nameTc");
			localAgent.postCnt = getIntent().getIntExtra("postCnt", 0);
			
			// Used for post thumbnails; the agent photo goes through each adapter's own handler.
			imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
			
			concurrentTp = Executors.newFixedThreadPool(3);
			
			
			
			final TextView txtEmpty = (TextView) findViewById(android.R.id.empty);
			// The sale adapter reports count 0 until loaded, so the list's empty view shows this
			// text.
			txtEmpty.setText(R.string.loading);
			
			
			// Created on the UI thread, so handleMessage runs there after the loader thread sends
			// its single message.
			final Handler loadedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					txtEmpty.setText(R.string.empty);
					

					final TabButton btnSale = (TabButton) findViewById(R.searchpropertyresult.saleButton);
					final TabButton btnRent = (TabButton) findViewById(R.searchpropertyresult.rentButton);
					
					btnSale.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty tab still gets selected; the user is only told there are no
							// posts.
							if (adapterSale.postsHandler.getItems().size() <= 0) {
								SystemAction.noPostRecord(AgentPersonalBlogSearchPostResult.this);
							}
							setListAdapter(adapterSale);
							btnSale.setChecked(true);
							btnRent.setChecked(false);
							currentTab = Tabs.Sale;
						}
					});
					
					btnRent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (adapterRental.postsHandler.getItems().size() <= 0) {
								SystemAction.noPostRecord(AgentPersonalBlogSearchPostResult.this);
							}
							setListAdapter(adapterRental);
							btnSale.setChecked(false);
							btnRent.setChecked(true);
							currentTab = Tabs.Rental;
						}
					});
					
					
					// Example: currentTab is Sale but sale has 0 posts, so the rent button is
					// clicked, which sets currentTab to Rental. If rental is empty too, the notice
					// shows and the empty rental list stays.
					switch (currentTab) {
						case Sale: {
							if (adapterSale.postsHandler.getItems().size() > 0) {
								btnSale.performClick();
							}
							else {
								btnRent.performClick();
							}
							break;
						}
						case Rental: {
							if (adapterRental.postsHandler.getItems().size() > 0) {
								btnRent.performClick();
							}
							else {
								btnSale.performClick();
							}
							break;
						}
					}

				}
			};

			// Must follow the setup of localAgent, because the constructor reads
			// localAgent.license.
			adapterSale = new AgentPersonalBlogSearchPostResultAdapter(PostSearchXMLHandler.Category.Sale);
			setListAdapter(adapterSale);
			adapterRental = new AgentPersonalBlogSearchPostResultAdapter(PostSearchXMLHandler.Category.Rental);
			
			
			
			
			(new Thread() {
				public void run() {
					super.run();
					try {
						// Both tabs load one after the other before the UI is told. If either
						// update throws, the message is still sent, so the screen leaves the loading
						// text.
						adapterSale.update();
						adapterRental.update();
						loadedHandler.sendEmptyMessage(0);
					}
					catch (Exception ex) { loadedHandler.sendEmptyMessage(0); }
				}
			}).start();
			
			

		}
		catch (Exception ex) { }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// null only if onCreate failed before the pool was made
		if (concurrentTp != null) { concurrentTp.shutdown(); }
	}

	/**
	 * Item 0 calls the agent, item 1 opens an enquiry for the license and postID, and item 2
	 * (cancel) only dismisses. Any error is swallowed, so no dialog appears.
	 */
	private void showMyPopup(final DaiLiJieGou agent, final String postID) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(AgentPersonalBlogSearchPostResult.this);
			String[] actions = new String[] { "致電" + agent.nameTc + ":" + agent.contact, "約睇樓·問詳情", "取消" };
			builder.setCancelable(true);
			builder.setItems(actions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							SystemAction.callPhone(AgentPersonalBlogSearchPostResult.this, agent.nameTc, agent.contact);
							break;
						case 1:
							SystemAction.userenquiry(AgentPersonalBlogSearchPostResult.this, agent.license, postID).show();
							break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		catch (Exception ex) { }
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu opens the agent dialog with an empty post ID, and the key event still goes on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			
			if (localAgent == null) { return super.onKeyUp(keyCode, event); }
			
			showMyPopup(localAgent, "");
			
		}
		return super.onKeyUp(keyCode, event);
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			super.onListItemClick(l, v, position, id);
			// Position 0 is the agent row; a post at position p is item p - 1. A tap on the
			// loading row indexes past the items, so the exception is swallowed and nothing opens.
			if (position == 0) {
				showMyPopup(localAgent, "");
			}
			else {
				
				AgentPersonalBlogSearchPostResultAdapter adapter = (currentTab == Tabs.Sale) ? adapterSale : adapterRental;
				
				PostSearchXMLHandler.Item post = adapter.postsHandler.getItems().get(position - 1);
				Intent intent = new Intent();
				intent.setClass(this, PostDetail.class);
				intent.putExtra("ID", post.ID);
				// Sends the enum name, "Sale" or "Rental", so the detail screen knows the
				// category.
				intent.putExtra("pt", adapter.category.name());
				intent.putExtra("IsBlogDetail", true);
				startActivity(intent);
			}
		}
		catch (Exception ex) { }
	}
	
	
	
	

	
	
	
	/**
	 * Rows are the agent row, then one per loaded post, then a loading row while haveMore is true.
	 */
	public class AgentPersonalBlogSearchPostResultAdapter extends BaseAdapter {
		
		
		/**
		 * Queried by the agent's license and this adapter's category.
		 */
		private volatile PostSearchByAlicXMLHandler postsHandler;

		private final PostSearchXMLHandler.Category category;

		private volatile ImageViewHandler imgViewHandler;

		/**
		 * False until update finds posts. After each next-page fetch it stays true only if the
		 * count grew.
		 */
		private volatile boolean haveMore;
		
		// Set while a next-page fetch runs, so redrawing the loading row starts no second one.
		private volatile boolean fetching;
		
		private final DataSetHandler updatedDataSetHandler;
		
		public AgentPersonalBlogSearchPostResultAdapter(PostSearchXMLHandler.Category category) {

			this.category = category;
			postsHandler = new PostSearchByAlicXMLHandler(localAgent.license, category);
			imgViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
			
			// The fetch thread signals this handler after a next page has been added.
			updatedDataSetHandler = new DataSetHandler(AgentPersonalBlogSearchPostResultAdapter.this);
			
			haveMore = false;
			
		}

		public void update() {
			postsHandler.update();
			// A first load with any posts assumes more may follow, so the loading row appears and
			// requests the next page.
			haveMore = (postsHandler.getCount() > 0);
		}
		
		@Override
		public int getCount() {
			// Example: 0 posts with haveMore false gives c = 1, so 0 is returned and the empty
			// view shows. With 5 posts and haveMore true it returns 7: the agent row, 5 posts and
			// the loading row.
			int c = postsHandler.getItems().size() + 1 + ((haveMore) ? 1: 0/*loading*/);
			return (c > 1) ? c /*include agent row*/: 0;
		}
		
		@Override
		public Object getItem(int position) { return null; }
		@Override
		public long getItemId(int position) { return 0; }
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v;

			// The agent row is inflated fresh on every draw, and convertView is ignored.
			if (position == 0) {
				v = LayoutInflater.from(AgentPersonalBlogSearchPostResult.this).inflate(R.layout.agentrow, null);
				v.setId(R.layout.agentrow);
				
				final TextView txtNameEn = (TextView) v.findViewById(R.agentrow.nameEn);
				final TextView txtNameTc = (TextView) v.findViewById(R.agentrow.nameTc);
				final TextView txtBranch = (TextView) v.findViewById(R.agentrow.brach);
				final ImageView imgAgent = (ImageView) v.findViewById(R.agentrow.image);
				final View txtPostCount = v.findViewById(R.agentrow.propertyCount);
				
				txtNameEn.setText(localAgent.nameEn);
				txtNameTc.setText(String.format("%s (%s)", localAgent.nameTc, localAgent.license));
				txtBranch.setText(localAgent.branch);
				
				txtPostCount.setVisibility(View.GONE);
				
				// The row position is passed with the bitmap to imgViewHandler; the image stays
				// hidden until it arrives.
				imgAgent.setTag(position);
				imgAgent.setVisibility(View.INVISIBLE);
				
				// Until a download stores imageCache, each draw of this row queues another
				// download.
				if (localAgent.imageCache == null) {
					
					concurrentTp.execute(new Runnable() { 
						@Override
						public void run() {
							try {
								

								localAgent.imageCache = downloader.getImageBitmap(localAgent.image);
								if (localAgent.imageCache != null) { imgViewHandler.sendMessage(position, imgAgent, localAgent.imageCache); }
								
								
							}
							catch (java.lang.Exception e) {
								e.equals(null);
							}
						}
					});
				
				}
				else {
					imgAgent.setVisibility(View.VISIBLE);
					imgAgent.setImageBitmap(localAgent.imageCache);
				}
			
			}
			else if (haveMore && (position == getCount() - 1)) {
				
				v = LayoutInflater.from(AgentPersonalBlogSearchPostResult.this).inflate(R.layout.loading, null);
				v.setId(R.layout.loading);
				
				// Returns the spinner row without queuing a second fetch while one is running.
				if (fetching) { return v; }
				fetching = true;
				concurrentTp.execute(new Runnable() { 
					@Override
					public void run() {
						try {
							// Example: 20 posts, and updateMore brings 20 more to make 40, so
							// haveMore stays true. If it brings none, 20 equals 20, haveMore turns
							// false, and the loading row drops from getCount.
							int oCount = postsHandler.getCount();
							postsHandler.updateMore();
							int newCount = postsHandler.getCount();
							haveMore = (oCount != newCount);
							fetching = false;
							
							
							updatedDataSetHandler.sendEmptyMessage(0);
						}
						catch (java.lang.Exception e) {
							e.equals(null);
							// On error haveMore keeps its value, so the next draw of the loading
							// row retries.
							fetching = false;
						}
					}
				});
				
			
			}
			else {
				
				// Minus one skips the agent row.
				PostSearchXMLHandler.Item currentPost = postsHandler.getItems().get(position - 1);

				v = new TextView(AgentPersonalBlogSearchPostResult.this);
				((TextView) v).setText(currentPost.address);
				
				if (v == null || R.layout.propertyrow95sp != v.getId()) {
					v = LayoutInflater.from(AgentPersonalBlogSearchPostResult.this).inflate(R.layout.propertyrow95sp, null);
					v.setId(R.layout.propertyrow95sp);
				}
				
				// name
				TextView txtCaption = (TextView) v.findViewById(R.propertyrow95sp.caption);
				String strCaption = String.format("%s %s %s", currentPost.bigestCName, currentPost.estCName, currentPost.blgCName);
				txtCaption.setTextSize(16f);
				
				String unit = "";
				// A blank or null unit adds nothing; unit " 3B " becomes " (3B室)".
				if (currentPost.unit != null && currentPost.unit.trim().length() > 0) {
					unit = String.format(" (%s室)", currentPost.unit.trim());
				}
				
				// Falls back to the address when the three names join to only spaces.
				if (strCaption.trim().length() <= 0) {
					txtCaption.setText(currentPost.address.trim() + unit);
				}
				else {
					txtCaption.setText(strCaption.trim() + unit);
				}
				
				// image
				try {
					final ImageView imgThumb = (ImageView) v.findViewById(R.propertyrow95sp.image);
					
					imgThumb.setTag(position);
					// Hidden until a bitmap is set. A cached thumbnail shows at once; otherwise a
					// pool job downloads it.
					imgThumb.setVisibility(View.INVISIBLE);
					
					if (currentPost.thumbCache != null) {
						imgThumb.setImageBitmap(currentPost.thumbCache);
						imgThumb.setVisibility(View.VISIBLE);
					}
					else {
						
						concurrentTp.execute(new Runnable() { 
							@Override
							public void run() {
								try {
									
									
									// Stored on the post, so later redraws of this row use the
									// cache instead of downloading again.
									currentPost.thumbCache = downloader.getImageBitmap(currentPost.thumb);
									imageViewHandler.sendMessage(
										position, imgThumb, currentPost.thumbCache);
									
									
								}
								catch (java.lang.Exception e) {
									
									
								}
							}
						});
					}
				}
				catch (Exception ex) { }
				
				// scpname
				final TextView txtEstateName = (TextView) v.findViewById(R.propertyrow95sp.estateName);
				txtEstateName.setText(currentPost.scpCName);
				
				// room
				final TextView txtRoom = (TextView) v.findViewById(R.propertyrow95sp.room);
				// Example: 3 rooms and 1 suite gives "3房 (1套房)". When both are 0, the text is left
				// as inflated.
				if (currentPost.roomCount > 0 && currentPost.suiteCount > 0) {
					txtRoom.setText(String.format("%d房 (%d套房)", currentPost.roomCount, currentPost.suiteCount));
				} 
				else if (currentPost.roomCount > 0) {
					txtRoom.setText(String.format("%d房", currentPost.roomCount));
				}
				else if (currentPost.suiteCount > 0) {
					txtRoom.setText(String.format("%d套房", currentPost.suiteCount));
				}
				
				// size
				final TextView txtnSize = (TextView) v.findViewById(R.propertyrow95sp.nSize);
				final TextView txtSize = (TextView) v.findViewById(R.propertyrow95sp.size);
				final TextView txtPrice =(TextView) v.findViewById(R.propertyrow95sp.price);
				final TextView txtPricePerInch = (TextView) v.findViewById(R.propertyrow95sp.pricePerInch);
				final TextView txtnPricePerInch = (TextView) v.findViewById(R.propertyrow95sp.nPricePerInch);
				
				// Net and gross sizes show only when a net size is known; otherwise both of their
				// rows are hidden.
				if (currentPost.nSize > 0) {
					((View) txtnSize.getParent()).setVisibility(View.VISIBLE);
					txtnSize.setText(
							Html.fromHtml("<font color='#0068BB'>實 </font>" + 
							String.format("%s呎", NumberFormat.addComma(currentPost.nSize))), TextView.BufferType.SPANNABLE);
					
					txtSize.setText(
							Html.fromHtml("<font color='#0068BB'>建 </font>" + 
							String.format("%s呎", NumberFormat.addComma(currentPost.area))), TextView.BufferType.SPANNABLE);
				}
				else {
					((View) txtnSize.getParent()).setVisibility(View.GONE);
					((View) txtSize.getParent()).setVisibility(View.GONE);
				}
				
				if (category == PostSearchXMLHandler.Category.Sale) {
					txtPrice.setText(NumberFormat.getChineseNumber(currentPost.price));
					// Computed before the check, but shown only when nSize is positive. Example:
					// price 5000000 and nSize 500 give 10000 per foot, which goes to addComma.
					double tmpnPrice = (currentPost.price / currentPost.nSize);
					txtnPricePerInch.setText((currentPost.nSize > 0) ? String.format("($%s/呎)", NumberFormat.addComma(tmpnPrice)) : "");
					txtPricePerInch.setText(String.format("($%s/呎)", NumberFormat.addComma(currentPost.unitPrice)));
				}
				else if (category ==  PostSearchXMLHandler.Category.Rental) {
					// Rental shows the monthly rent and its per-foot values in the same way as the
					// sale branch.
					txtPrice.setText("$" + NumberFormat.addComma(currentPost.rental));
					double tmpnRental = (currentPost.rental / currentPost.nSize);
					txtnPricePerInch.setText((currentPost.nSize > 0) ? String.format("($%s/呎)", NumberFormat.addComma(tmpnRental)) : "");
					txtPricePerInch.setText(String.format("($%s/呎)", NumberFormat.addComma(currentPost.unitRental)));
				}
			}
			
			return v;
			
		}
		
	}
}
