package com.raltavik.ricacorp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.PostSearchGPSXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;
import com.raltavik.ricacorp.controls.NumberFormat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class is used to customize the layout for property from GPS Search Result
 * 
 *
 */
public class SearchPropertyGPSResultAdapter extends BaseAdapter {
	/**
	 * Constructor
	 * Initialize the XML handler based on post category type
	 * 
	 * @param category
	 */
	public SearchPropertyGPSResultAdapter(Context context, PostSearchXMLHandler.Category category) {
		/**
		 * Save Context object as this adapter create View for XML
		 */
		this.mContext = context;
		this.category = category;
		// Each adapter owns its own feed handler, fixed to its category.
		this.postsHandler = new PostSearchGPSXMLHandler(this.category);
		this.imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
		// Up to five thumbnail downloads per adapter run at once; with sale and rental adapters,
		// up to ten.
		this.concorrentTp = Executors.newFixedThreadPool(5);
		// Only ever set to false here and in update, so the loading-row branch of getView stays
		// unused while that holds.
		this.haveMore = false;
		// Built on the constructing thread, the main thread from onCreate, so notifyDataSetChanged
		// runs there even though update runs on a worker thread.
		this.updatedHandler = new Handler() {
			/**
			 * Notify the Data set changed once the list has been updated
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Override default function to get total count of Item
	 */
	public int getCount() {
		// One extra row is counted for the loading view when haveMore is set, e.g. 12 posts give
		// 13.
		return this.postsHandler.getItems().size() + (this.haveMore ? 1 : 0);
	}

	/**
	 * Override default function; items are not supplied, always null
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Override default function; item IDs are not used, always 0
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Runs on a worker thread: the search blocks, then the list is refreshed through
	 * updatedHandler on the main thread.
	 */
	public void update(double lat, double lng, int range){
		/**
		 * Update the content from GPS
		 */
		this.postsHandler.update(lat, lng, range);
		this.haveMore = false;
		this.updatedHandler.sendEmptyMessage(0);
	}

	/**
	 * Override to supply the View at specific position to render into list
	 */
	public View getView(final int position, View convertView, final ViewGroup parent) {
		try {
			/**
			 * This function is used by ListActivity list box to obtain the view (display)
			 * for an object at specific position
			 */
			Log.d("GPS_LIST", String.format("Obtaining view at number #%d", position));
			// When haveMore is set, both the last row and row 0 show the loading view; the last
			// index equals the item count and has no item.
			if(this.haveMore && (position == (this.getCount()-1) || position <= 0)){
				/**
				 * If more rows exist, the last row (or the first) shows
				 * a new loading view
				 */
				convertView = LayoutInflater.from(this.mContext).inflate(R.layout.loading, null);
				convertView.setId(R.layout.loading);
			}else{
				final PostSearchGPSXMLHandler.Item currentPost = this.postsHandler.getItems().get(position);
				// Only a property row is reused; the loading view has another id, so it is
				// replaced.
				if(convertView == null || convertView.getId() != R.layout.propertyrow95sp){
					/**
					 * The view is null or not a property row, so we will draw a new look
					 * using layout file
					 */
					convertView = LayoutInflater.from(this.mContext).inflate(R.layout.propertyrow95sp, null);
					convertView.setId(R.layout.propertyrow95sp);
				}
				/**
				 * Set Caption
				 */ 
				TextView txtCaption = (TextView) convertView.findViewById(R.propertyrow95sp.caption);
				String strCaption = String.format(
						"%s %s %s",
						currentPost.bigestCName,
						currentPost.estCName,
						currentPost.blgCName);
				/**
				 * Set unit to caption if exists
				 */
				String unit = "";
				if(currentPost.unit != null && currentPost.unit.trim().length() > 0){
					unit = String.format(" (%s室)", currentPost.unit.trim());
				}
				// If all three names are empty, the caption is the address plus any unit.
				if(strCaption.trim().length() <= 0){
					txtCaption.setText(currentPost.address.trim() + unit);
				}else{
					txtCaption.setText(strCaption.trim() + unit);
				}
				
				/**
				 * Set Thumbnail (Try and Catch is used to avoid crashing of getting thumbnail)
				 */
				try{
					final ImageView imgThumb = (ImageView) convertView.findViewById(R.propertyrow95sp.image);
					// The position is tagged before the download is queued; the task checks it so
					// a row reused for another position is not loaded.
					imgThumb.setTag(position);
					// Hidden until a bitmap is set, so a reused row does not keep showing the
					// previous post's image.
					imgThumb.setVisibility(View.INVISIBLE);
					if(currentPost.thumbCache != null){
						imgThumb.setImageBitmap(currentPost.thumbCache);
						imgThumb.setVisibility(View.VISIBLE);
					}else{
						concorrentTp.execute(new Runnable(){
							@Override
							public void run() {
								if(imgThumb.getTag().equals(position)){
									// Stored on the item so later getView calls for it show the
									// image without downloading again.
									currentPost.thumbCache = URLDownloader.getSingleInstance().getImageBitmap(currentPost.thumb);
									if(currentPost.thumbCache != null){
										imageViewHandler.sendMessage(position, imgThumb, currentPost.thumbCache);
									}
								}
							}						
						});
					}
				}catch (Exception ex) {
					// Ignored so that a failing thumbnail does not break the list
				}
				
				/**
				 * Set EstateName
				 */
				TextView txtEstateName = (TextView) convertView.findViewById(R.propertyrow95sp.estateName);
				txtEstateName.setText(currentPost.scpCName);
				
				/**
				 * Set Area (Approximately)
				 */
				TextView txtSize = (TextView) convertView.findViewById(R.propertyrow95sp.size);
				txtSize.setText(
						((currentPost.approx) ? "約" : "") +
						String.format("%s呎",NumberFormat.addComma(currentPost.area)));
				
				/**
				 * Set Room Count and Suite Count
				 */
				TextView txtRoom = (TextView) convertView.findViewById(R.propertyrow95sp.room);
				// Rooms and suites together, either alone, or blank when both are zero or less.
				if(currentPost.roomCount > 0 && currentPost.suiteCount > 0){
					txtRoom.setText(String.format("%d房 (%d套房)", currentPost.roomCount, currentPost.suiteCount));
				}else if(currentPost.roomCount > 0){
					txtRoom.setText(String.format("%d房", currentPost.roomCount));
				}else if(currentPost.suiteCount > 0){
					txtRoom.setText(String.format("%d套房", currentPost.suiteCount ));
				}else{
					txtRoom.setText("");
				}
				
				/**
				 * Set Price for category
				 */
				if(this.category == PostSearchXMLHandler.Category.Sale){
					/**
					 * Set Sale Price
					 */
					TextView txtPrice = (TextView) convertView.findViewById(R.propertyrow95sp.price);
					txtPrice.setText(NumberFormat.getChineseNumber(currentPost.price));
					/**
					 * Set Sale Price Per Inch
					 */
					TextView txtPricePerInch = (TextView) convertView.findViewById(R.propertyrow95sp.pricePerInch);
					txtPricePerInch.setText(String.format("($%s/呎)", NumberFormat.addComma(currentPost.unitPrice)));	
				}else if(this.category == PostSearchXMLHandler.Category.Rental){
					/**
					 * Set Rental Price
					 */
					TextView txtPrice = (TextView) convertView.findViewById(R.propertyrow95sp.price);
					txtPrice.setText("$" + NumberFormat.addComma(currentPost.rental));
					/**
					 * Set Rental Price Per Inch
					 */
					TextView txtPricePerInch = (TextView) convertView.findViewById(R.propertyrow95sp.pricePerInch);
					txtPricePerInch.setText(String.format("($%s/呎)", NumberFormat.addComma(currentPost.unitRental)));
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			Log.d("GPS_LIST_ERROR", String.format("#%d, Message:%s", position, ex.getMessage()));
		}
		// convertView is null here only when an exception came before any view was inflated or
		// reused.
		Log.d("GPS_LIST_REUSLT", String.format("#%d, IsNull:%s", position, Boolean.toString(convertView==null)));
		return convertView;
	}
	
	/**
	 * Private data for use purpose
	 */
	private Context mContext;
	private boolean haveMore;
	private PostSearchXMLHandler.Category category;
	ExecutorService concorrentTp;
	private Handler updatedHandler;
	public PostSearchGPSXMLHandler postsHandler;
	private ImageViewHandler imageViewHandler;
}
