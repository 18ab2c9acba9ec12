/*
 * Backs a list of property search results whose data comes from a PostSearchXMLHandler that
 * collects every fetched item. The adapter keeps its own copy in itemList. Only
 * updatedDataSetHandler refreshes that copy, on the thread that built the adapter, so the list
 * view never reads the collection a worker is filling. A page fetch runs on the three-thread pool
 * and then posts to that handler, which copies the items, recomputes haveMore, clears fetching and
 * notifies the view. Each bound property row fills its text from one item and loads its thumbnail
 * on the same pool, caching the bitmap on the item.
 */
package com.raltavik.ricacorp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;
import com.raltavik.ricacorp.controls.NumberFormat;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adapter for a paged result list. While haveMore is set, one extra row is appended after the
 * items; it shows a loading view and fetches the next page when it is bound, one fetch at a time.
 */
public class SearchPropertyResultAdapter extends BaseAdapter {
	protected final LayoutInflater mInflater;
	protected final Context context;
	/**
	 * Changed only inside updatedDataSetHandler, so getCount and getView see a new page only after
	 * that message is handled.
	 */
	private volatile ArrayList<PostSearchXMLHandler.Item> itemList;
	protected PostSearchXMLHandler postsHandler;
	/**
	 * Decides whether getCount adds the trailing loading row; it starts false, so a fresh adapter
	 * shows no loading row until a handler message sets it.
	 */
	protected volatile boolean haveMore;
	/** Set while a next-page fetch runs; read and written on the thread that built the adapter. */
	private boolean fetching;
	private final URLDownloader downloader;
	final ImageViewHandler imageViewHandler;
	private final Handler downloadCompleteHandler;
	final Handler updatedDataSetHandler;
	
	private final String code;
	private final String type;

	protected PostSearchXMLHandler.Category category;
	/**
	 * One pool of three threads runs both thumbnail downloads and next-page fetches, so a fetch
	 * can wait behind queued downloads.
	 */
	protected final ExecutorService concurrentTp;

	private class ImageViewMessenager {
		private final ImageView imgView;
		private final Bitmap bitmap;

		private ImageViewMessenager(ImageView imgView, Bitmap bitmap) {
			this.imgView = imgView;
			this.bitmap = bitmap;
		}
	}

	public SearchPropertyResultAdapter(Context context, String code, String type, PostSearchXMLHandler.Category category) {
		this.postsHandler = new PostSearchXMLHandler(code, type, category);
		
		this.mInflater = LayoutInflater.from(context);
		this.itemList = new ArrayList<PostSearchXMLHandler.Item>();
		this.context = context;
		this.category = category;
		this.code = code;
		this.type = type;
		this.haveMore = false;
		this.downloader = new URLDownloader();
		this.imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();

		this.downloadCompleteHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg != null && msg.obj != null) {
					ImageViewMessenager messenager = (ImageViewMessenager) msg.obj;
					int currentPosition = (Integer) messenager.imgView.getTag();
					int expectedPosition = msg.arg1;
					if (currentPosition == expectedPosition) {
						messenager.imgView.setVisibility(View.VISIBLE);
						messenager.imgView.setImageBitmap(messenager.bitmap);
					}
				}
			}
		};

		// Built with the no-argument Handler, so it runs on the Looper of the thread that
		// constructed the adapter; every change to itemList and fetching happens there.
		this.updatedDataSetHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// oldCount is the adapter's count before the copy and newCount the handler's count
				// after the fetch. For example, 20 shown and 40 fetched gives haveMore true and
				// getCount 41, while a fetch that adds nothing gives 40 and 40 and removes the
				// loading row.
				int oldCount = itemList.size();
				int newCount = postsHandler.getItems().size();
				// Rebuilt rather than appended, so itemList ends up matching postsHandler's items
				// exactly.
				itemList.clear(); 
				for (PostSearchXMLHandler.Item item : postsHandler.getItems()) {
					itemList.add(item);
				}
				// more pages are assumed to remain while the last fetch changed the item count
				SearchPropertyResultAdapter.this.haveMore = (oldCount != newCount); 
				// the fetch that sent this has ended, so the loading row may start the next one
				fetching = false;
				SearchPropertyResultAdapter.this.notifyDataSetChanged();
			}
		};
		
		this.concurrentTp = Executors.newFixedThreadPool(3);
	}

	private static enum RowType {
		Agent, Property
	}

	/**
	 * With haveMore set the count is one past the items; for example, 20 items give 21, and
	 * position 20 is the loading row.
	 */
	public int getCount() {
		int size = this.itemList.size();
		return haveMore ? size + 1 : size;
	}

	public Object getItem(final int position) {
		return null;
	}

	public long getItemId(final int position) {
		return 0;
	}

	/**
	 * Reloads synchronously on the calling thread, then queues the copy; the returned size is
	 * postsHandler's, and itemList catches up only when the message is handled.
	 */
	public int update() {
		this.postsHandler.update();
		this.updatedDataSetHandler.sendEmptyMessage(0);
		return this.postsHandler.getItems().size();
	}
	
	public View getView( final int position, View convertView, final ViewGroup parent ) {
		Log.d("DEV", "getView:" + position);
		try {
			if (this.haveMore && position == this.getCount() - 1) {
				// the last row is a loading placeholder that fetches the next page
				final Runnable updateMore = new Runnable() {
						 
							public void run() {
								try { postsHandler.updateMore(); } catch (Exception e) { e.equals(null); }
								// Sent even when updateMore throws, so fetching is cleared; with
								// no new items the counts match and haveMore turns false.
								updatedDataSetHandler.sendEmptyMessage(0);
							}
							
						};
						
				// A new loading view is inflated on every binding; its id is set to the layout id
				// so the property branch can tell it apart when it comes back as convertView.
				convertView = mInflater.inflate(R.layout.loading, null);
				convertView.setId(R.layout.loading);
				// The row is bound again on layout and scrolling; a fetch already running is not
				// started twice.
				if (!fetching) {
					fetching = true;
					concurrentTp.execute(updateMore);
				}
			} 
			else {
				final PostSearchXMLHandler.Item currentPost = itemList.get(position);
				// Reuses convertView only when it was inflated from the property layout; a
				// recycled loading view fails the id test and is replaced.
				if (convertView == null || R.layout.propertyrow95sp != convertView.getId()) {
					convertView = mInflater.inflate(R.layout.propertyrow95sp, null);
					convertView.setId(R.layout.propertyrow95sp);
				}
	
				TextView txtCaption = (TextView) convertView .findViewById(R.propertyrow95sp.caption);
				// The three names are joined, and when all are blank the address is shown instead;
				// either way a unit of " 12 " adds " (12室)".
				String strCaption = String.format("%s %s %s", currentPost.bigestCName, currentPost.estCName, currentPost.blgCName);
				txtCaption.setTextSize(16);
				String unit = "";
				if (currentPost.unit != null && currentPost.unit.trim().length() > 0) {
					unit = String.format(" (%s室)", currentPost.unit.trim());
				}
				if (strCaption.trim().length() <= 0) {
					txtCaption.setText(currentPost.address.trim() + unit);
				} else {
					txtCaption.setText(strCaption.trim() + unit);
				}
	
				try {
					final ImageView imgThumb = (ImageView) convertView.findViewById(R.propertyrow95sp.image);
					// The tag records the position this view was last bound to, and the download
					// later hands the view to imageViewHandler with that position.
					imgThumb.setTag(position);
	
					// Hidden first so a recycled view does not show the previous row's thumbnail
					// while this one loads.
					imgThumb.setVisibility(View.INVISIBLE);
	
					if (currentPost.thumbCache != null) {
						imgThumb.setImageBitmap(currentPost.thumbCache);
						imgThumb.setVisibility(View.VISIBLE);
					} else {
						concurrentTp.execute(new Runnable() {
							public void run() {
								try {
									// Stored on the item so later bindings take the cached branch;
									// a failed download leaves it null, and the next binding tries
									// again.
									currentPost.thumbCache = downloader.getImageBitmap(currentPost.thumb);
									imageViewHandler.sendMessage(position, imgThumb, currentPost.thumbCache);
								} catch (Exception ex) {
								}
							}
						});
					}
				} catch (Exception ex) {
				}

				TextView txtEstateName = (TextView) convertView .findViewById(R.propertyrow95sp.estateName);
				txtEstateName.setText(currentPost.scpCName);

				TextView txtRoom = (TextView) convertView.findViewById(R.propertyrow95sp.room);
				// For example, 3 rooms and 1 suite give "3房 (1套房)"; zero for both clears text left
				// by a recycled row.
				if (currentPost.roomCount > 0 && currentPost.suiteCount > 0) {
					txtRoom.setText(String.format("%d房 (%d套房)", currentPost.roomCount, currentPost.suiteCount));
				} else if (currentPost.roomCount > 0) {
					txtRoom.setText(String.format("%d房", currentPost.roomCount));
				} else if (currentPost.suiteCount > 0) {
					txtRoom.setText(String.format("%d套房", currentPost.suiteCount));
				} else {
					txtRoom.setText("");
				}

				TextView txtnSize = (TextView) convertView.findViewById(R.propertyrow95sp.nSize);
				TextView txtSize = (TextView) convertView.findViewById(R.propertyrow95sp.size);
				TextView txtPrice = (TextView) convertView.findViewById(R.propertyrow95sp.price);
				TextView txtPricePerInch = (TextView) convertView.findViewById(R.propertyrow95sp.pricePerInch);
				TextView txtnPricePerInch = (TextView) convertView.findViewById(R.propertyrow95sp.nPricePerInch);
				// Both size lines depend on nSize; without it, the parents of both size views are
				// hidden.
				if (currentPost.nSize > 0) {
					((View) txtnSize.getParent()).setVisibility(View.VISIBLE);
					txtnSize.setText(Html.fromHtml("<font color='#0068BB'>實 </font>"
							+ String.format("%s呎", NumberFormat.addComma(currentPost.nSize))), TextView.BufferType.SPANNABLE);
					txtSize.setText(Html.fromHtml("<font color='#0068BB'>建 </font>"
							+ String.format("%s呎", NumberFormat.addComma(currentPost.area))), TextView.BufferType.SPANNABLE);
				} else {
					((View) txtnSize.getParent()).setVisibility(View.GONE);
					((View) txtSize.getParent()).setVisibility(View.GONE);
				}
				// Sale rows show the price in Chinese units, and rental rows show a dollar amount.
				// In both, the first per-foot figure is derived from nSize (blank without one) and
				// the second comes from the feed.
				if (this.category == PostSearchXMLHandler.Category.Sale) {
					txtPrice.setText(NumberFormat.getChineseNumber(currentPost.price));
					double nPricePerInch = currentPost.price / currentPost.nSize;
					txtnPricePerInch .setText(currentPost.nSize > 0 ? String .format("($%s/呎)", NumberFormat.addComma(nPricePerInch)) : "");
					txtPricePerInch.setText(String .format("($%s/呎)", NumberFormat.addComma(currentPost.unitPrice)));
				} else if (this.category == PostSearchXMLHandler.Category.Rental) {
					txtPrice.setText("$" + NumberFormat.addComma(currentPost.rental));
					double nPricePerInch = currentPost.rental / currentPost.nSize;
					txtnPricePerInch .setText(currentPost.nSize > 0 ? String .format("($%s/呎)", NumberFormat.addComma(nPricePerInch)) : "");
					txtPricePerInch.setText(String .format("($%s/呎)", NumberFormat.addComma(currentPost.unitRental)));
				}
			}
		} catch (Exception ex) {
			// Any exception while binding is swallowed, and convertView is returned as far as it
			// was filled.
			ex.equals(null);
		}
		return convertView;
	}
}
