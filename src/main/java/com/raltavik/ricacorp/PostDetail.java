/*
 * Shows the details of one property listing and the agent contacts for it. onCreate shows a
 * loading layout and fetches the listing on a three-thread pool. finishedHandler, created on the
 * main thread, then switches to the detail layout and fills its rows, hiding any row whose value
 * is empty. It also starts background jobs for the thumbnail, the agent photo and recent deals,
 * and each job posts its result back through a main-thread Handler before any view is touched. The
 * agent popup opens from the agent card or the menu key and offers calling, an enquiry, the
 * agent's blog and, unless the caller set NoBookmark, a bookmark.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.PostDetailXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostSearchXMLHandler;
import com.raltavik.ricacorp.XMLFeed.RecentDealXMLHandler;
import com.raltavik.ricacorp.controls.NumberFormat;
import com.raltavik.ricacorp.controls.SystemAction;
import com.raltavik.ricacorp.controls.TextFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity that reads the extras ID, pt (a Category name), and optionally title, IsBlogDetail and
 * NoBookmark from its starting intent.
 */
public class PostDetail extends Activity 
{
	private boolean IsBlogDetail = false;
	/**
	 * Parsed from the pt extra with valueOf. It selects the rental or sale label, the price
	 * fields, the unit-price source and the bookmark key.
	 */
	public PostSearchXMLHandler.Category category;
	
	/**
	 * Set on the main thread when the fetched listing arrives and null until then; bookmark()
	 * checks for that null.
	 */
	private PostDetailXMLHandler.BasicItem postItem = null;

	/**
	 * Assigned by the thumbnail job after its download attempt. onKeyUp only acts when this is
	 * non-null, so the menu-key popup becomes available only after that job has run.
	 */
	private PostDetailXMLHandler.BasicItem localPostItem = null;
	/**
	 * Created and filled on a pool thread, then read by recentDealHandler once the empty message
	 * posted after update() reaches the main thread.
	 */
	public RecentDealXMLHandler recentDealXMLHandler;

	/**
	 * Inflates one recentdealrow view for each recent deal.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * Pool shared by the listing fetch and the thumbnail, agent-image and recent-deal jobs. It is
	 * created in onCreate and shut down in onDestroy.
	 */
	private volatile ExecutorService concurrentTp; 

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// On the menu key, opens the popup for the first agent. It passes the post ID once
		// postItem is loaded and an empty string before that.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(localPostItem != null && localPostItem.AgentsList.size()>0)
			{
				PostDetailXMLHandler.BasicItem.Agent localAgent = localPostItem.AgentsList.get(0);
				String postID = "";
				if(postItem!=null)
					postID = postItem.ID;
				showMyPopup(localAgent, postID);
			}
		}
		// Always delegates to the superclass, so the default key handling still runs after the
		// popup opens.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Saves the listing's refNo under the current category unless BookmarkPostSearch already holds
	 * it, and shows a toast in each branch. Any exception from the bookmark store is caught and
	 * ignored.
	 */
	protected void bookmark()
	{
		try
		{
			// A null postItem means finishedHandler has not yet delivered the listing, so there is
			// no refNo to save.
			if(postItem == null)
			{
				Toast.makeText(PostDetail.this, "本頁並未完成載入, 請稍後再試", Toast.LENGTH_LONG).show();
			}
			else
			{
				if(BookmarkPostSearch.haveBookmark(postItem.refNo, category))
				{
					Toast.makeText(PostDetail.this, "此屋苑已收藏", Toast.LENGTH_LONG).show();
				}
				else
				{
					BookmarkPostSearch.addBookmark(postItem.refNo, category);
					Toast.makeText(PostDetail.this, "此屋苑已收藏", Toast.LENGTH_LONG).show();
				}
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Listing identifier taken from the ID extra and passed to PostDetailXMLHandler by the fetch
	 * job.
	 */
	public String ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
	
	        // The loading layout stays visible until finishedHandler receives a listing. If the
	        // fetch fails or returns nothing, it never changes.
	        setContentView(R.layout.loading);
	        
	        mInflater = LayoutInflater.from(this);				
	        
	        // Three threads let the thumbnail, agent-image and recent-deal downloads run alongside
	        // each other once the listing is known.
	        concurrentTp = Executors.newFixedThreadPool(3);

	        // getExtras() must not be null. If it is, the NullPointerException is caught by the
	        // outer catch, no fetch starts, and the loading layout remains.
	        ID = getIntent().getExtras().getString("ID");
	        String title = getIntent().getExtras().getString("title");
	        if(title!=null)
	        	setTitle(title);
	        
	        // IsBlogDetail defaults to false when the extra is absent.
	        if(getIntent().getExtras().containsKey("IsBlogDetail"))
		        IsBlogDetail = getIntent().getExtras().getBoolean("IsBlogDetail");
	        else
	        	IsBlogDetail = false;
	        
	        // valueOf throws on a missing or unknown pt value. The outer catch then skips
	        // everything below, so no fetch is started.
	        category = PostSearchXMLHandler.Category.valueOf(getIntent().getExtras().getString("pt"));

			// One handler serves both images: msg.what carries the target ImageView id (imgThumb
			// or imgAgent) and msg.obj carries the Bitmap. Because it is created on the main
			// thread, setImageBitmap runs there.
			final Handler imageFinishedHandler = new Handler() 
			{
		        @Override
		        public void handleMessage(Message msg)
		        {
		            super.handleMessage(msg);
		            ImageView imgView = (ImageView) findViewById(msg.what);
		            imgView.setImageBitmap((Bitmap)msg.obj);
		        }
			};

			final Handler finishedHandler = new Handler() 
			{
		        @Override
		        public void handleMessage(Message msg)
		        {
		            super.handleMessage(msg);
		            
		            // A message without a listing leaves the loading layout as it is.
		            if(msg == null || msg.obj == null)
		            	return;
		            
		            try
		            {
			            // The layout has to be switched before the findViewById calls below,
			            // because the ids they look up belong to the postdetail layout.
			            setContentView(R.layout.postdetail);
	
			            postItem = (PostDetailXMLHandler.BasicItem) msg.obj;
	
			            // Downloads the thumbnail off the main thread. It caches the bitmap on
			            // postItem and posts it to imgThumb only when the download returned one.
			            concurrentTp.execute(new Runnable() {
							public void run() {
					            postItem.thumbCache = URLDownloader.getSingleInstance().getImageBitmap(postItem.thumb);
					            if(postItem.thumbCache != null)
				            	{
						            imageFinishedHandler.sendMessage(Message.obtain(imageFinishedHandler,R.postdetail.imgThumb, 0, 0, postItem.thumbCache));
				            	}
				            	// Assigned even when the download returned null, so the menu-key
				            	// popup is enabled either way.
				            	localPostItem = postItem;
							}
						});
			            
				        LinearLayout llheader = (LinearLayout)findViewById(R.postdetail.llHeadher);
				        // Tapping the header opens GalleryViewerVertical with three string lists
				        // built from PhotosList at tap time.
				        llheader.setOnClickListener(new View.OnClickListener() 
				        {
				            public void onClick(View v) 
				            {
				                Intent intent = new Intent();
				                intent.setClass(PostDetail.this, GalleryViewerVertical.class);
		
				                ArrayList<String> listCaptions = new ArrayList<String>();
				                ArrayList<String> listThumbPaths = new ArrayList<String>();
		
				                ArrayList<String> listPaths = new ArrayList<String>();
				                // Photo group 0 supplies captions and thumbnail paths, and group 1
				                // supplies full-size paths. With fewer than two groups, the
				                // gallery receives three empty lists.
				                if(postItem.PhotosList.size()>=2)
				                {
					                PostDetailXMLHandler.BasicItem.Photos thumbPhoto = postItem.PhotosList.get(0);
					                Iterator<PostDetailXMLHandler.BasicItem.Photos.Photo> ithumbPhoto = thumbPhoto.photos.iterator();
					                while(ithumbPhoto.hasNext())
					                {
					                	PostDetailXMLHandler.BasicItem.Photos.Photo photo = ithumbPhoto.next();
					                	listCaptions.add(photo.Caption);
					                	listThumbPaths.add(photo.Path);
					                }
		
					                PostDetailXMLHandler.BasicItem.Photos fullPhoto = postItem.PhotosList.get(1);
					                Iterator<PostDetailXMLHandler.BasicItem.Photos.Photo> iPhoto = fullPhoto.photos.iterator();
					                while(iPhoto.hasNext())
					                {
					                	PostDetailXMLHandler.BasicItem.Photos.Photo photo = iPhoto.next();
					                	listPaths.add(photo.Path);
					                }
				                }
				                
	
				                intent.putStringArrayListExtra("Captions", listCaptions);
				                intent.putStringArrayListExtra("ThumbPaths", listThumbPaths);
				                intent.putStringArrayListExtra("Paths", listPaths);
		
				                startActivity(intent);
				            }
				        });
		
				        TextView txtFullNameC = (TextView)findViewById(R.postdetail.txtFullNameC);
			            // Example: a unit of " 12A " becomes "(12A室)". A null or blank unit leaves
			            // strUnit empty, and the same strUnit is reused by the floor row.
			            String strUnit = "";
			            if(postItem.unit!=null && postItem.unit.trim().length()>0)
			            	strUnit = String.format("(%s室)", postItem.unit.trim());
				        // Example: names X, Y and Z with floor 8 and unit B give "X Y Z 8 (B室)".
				        // When all three names are empty, the caption trims to empty and the
				        // branch below falls back to Address.
				        String strAddressCaption = String.format("%s %s %s", postItem.bigestCName, postItem.estCName, postItem.blgCName);
				        String strFloorUnit = String.format(" %s %s", postItem.floorLevel, strUnit);

				        if(strAddressCaption.trim().length()<=0)
				        	txtFullNameC.setText(postItem.Address.trim() + strFloorUnit);
				        else
				        	txtFullNameC.setText(strAddressCaption.trim() + strFloorUnit);
		
				        TextView txtFullNameE = (TextView)findViewById(R.postdetail.txtFullNameE);
				        txtFullNameE.setText(postItem.namee);
		
				        TextView txtType = (TextView)findViewById(R.postdetail.txtType);
				        // The Rental category gets one label, and every other category gets the
				        // other.
				        txtType.setText(category==PostSearchXMLHandler.Category.Rental ? "租" : "售");
		
		
				        TextView txtPostNo = (TextView)findViewById(R.postdetail.txtPostNo);
				        View rowPostNo = findViewById(R.postdetail.rowPostNo);
				        View divPostNo = findViewById(R.postdetail.divPostNo);
				        
				        // Every detail row below follows the same pattern: the row and its divider
				        // are hidden together when the value is empty, so no stray divider line is
				        // left behind.
				        if(TextFormat.IsNullOrEmpty(postItem.refNo))
				        {
				        	rowPostNo.setVisibility(View.GONE);
					        divPostNo.setVisibility(View.GONE);				        	
				        }
				        else
				        	txtPostNo.setText(postItem.refNo);
		
				        TextView txtDist = (TextView)findViewById(R.postdetail.txtDist);
				        View rowDist = findViewById(R.postdetail.rowDist);
				        View divDist = findViewById(R.postdetail.divDist);
				        
				        if(TextFormat.IsNullOrEmpty(postItem.scpCName))
				        {
				        	rowDist.setVisibility(View.GONE);
					        divDist.setVisibility(View.GONE);				        	
				        }
				        else
				        	txtDist.setText(postItem.scpCName);
		
				        TextView txtAddress = (TextView)findViewById(R.postdetail.txtAddress);
				        View rowAddress = findViewById(R.postdetail.rowAddress);
				        View divAddress = findViewById(R.postdetail.divAddress);
				        if(TextFormat.IsNullOrEmpty(postItem.Address))
				        {
				        	rowAddress.setVisibility(View.GONE);
					        divAddress.setVisibility(View.GONE);				        	
				        }
				        else
				        	txtAddress.setText(postItem.Address);
		
				        TextView txtPriceLabel = (TextView)findViewById(R.postdetail.txtPriceLabel);
				        TextView txtPrice = (TextView)findViewById(R.postdetail.txtPrice);
				        View rowPrice = findViewById(R.postdetail.rowPrice);
				        View divPrice = findViewById(R.postdetail.divPrice);

			            // Total price divided by saleable size. Example: a rental of 20000 over an
			            // nSize of 400 gives 50. It is displayed only in the saleable-area row,
			            // which appears only when nSize is positive.
			            double nUnitPrice = 0;
				        if(category==PostSearchXMLHandler.Category.Rental)
				        {
				        	txtPriceLabel.setText("租價");
				        	// The row is hidden only when both the total and the unit rental are
				        	// non-positive. The price text is set whatever the visibility.
				        	if(postItem.rental <= 0 && postItem.unitRental <= 0)
				        	{
				        		rowPrice.setVisibility(View.GONE);
						        divPrice.setVisibility(View.GONE);
				        	}
				        	txtPrice.setText(String.format("$%s", NumberFormat.addComma(postItem.rental)));
				        	
				        	nUnitPrice = postItem.rental / postItem.nSize;
				        }
				        else
				        {
				        	txtPriceLabel.setText("價格");
				        	if(postItem.price <= 0 && postItem.unitPrice <= 0)
				        	{
				        		rowPrice.setVisibility(View.GONE);
						        divPrice.setVisibility(View.GONE);				        		
				        	}
				        	// Sale prices are formatted with getChineseNumber, while rentals use
				        	// addComma with a leading dollar sign.
				        	txtPrice.setText(String.format("%s", NumberFormat.getChineseNumber(postItem.price)));
				        	
				        	nUnitPrice = postItem.price / postItem.nSize;
				        }

		
				        View rowGrossFloorArea = findViewById(R.postdetail.rowGrossFloorArea);
				        View divGrossFloorArea = findViewById(R.postdetail.divGrossFloorArea);
				        View rowSaleableArea = findViewById(R.postdetail.rowSaleableArea);
				        View divSaleableArea = findViewById(R.postdetail.divSaleableArea);
				        // A non-positive nSize hides both area rows, so the gross-area row can
				        // appear only when the saleable size is positive.
				        if(postItem.nSize <= 0)
				        {
				        	rowSaleableArea.setVisibility(View.GONE);
					        divSaleableArea.setVisibility(View.GONE);
				        	rowGrossFloorArea.setVisibility(View.GONE);
					        divGrossFloorArea.setVisibility(View.GONE);				        	
				        }
				        else
				        {
				        	TextView txtNSize = (TextView)findViewById(R.postdetail.txtSaleableArea);
				            txtNSize.setText(String.format("%s呎 ($%s/呎)", NumberFormat.addComma(postItem.nSize), NumberFormat.addComma(nUnitPrice)));

					        if(postItem.area <= 0)
					        {
					        	rowGrossFloorArea.setVisibility(View.GONE);
						        divGrossFloorArea.setVisibility(View.GONE);
					        }
					        else
					        {
					        	TextView txtArea = (TextView)findViewById(R.postdetail.txtGrossFloorArea);
					        	// Unlike the saleable row, the gross row's unit price comes
					        	// straight from the feed (unitRental or unitPrice) and is not
					        	// computed here.
					        	txtArea.setText(String.format("%s呎 ($%s/呎)", NumberFormat.addComma(postItem.area), NumberFormat.addComma(category==PostSearchXMLHandler.Category.Rental ? postItem.unitRental : postItem.unitPrice)));
					        }
				        }
		
				        View rowSaleableRatio = findViewById(R.postdetail.rowSaleableRatio);
				        View divSaleableRatio = findViewById(R.postdetail.divSaleableRatio);
				        // The ratio is shown with a percent sign appended and is hidden when
				        // non-positive.
				        if(postItem.NSizeRatio <= 0)
				        {
				        	rowSaleableRatio.setVisibility(View.GONE);
					        divSaleableRatio.setVisibility(View.GONE);
				        }
				        else
				        {
				        	TextView txtNSizeRatio = (TextView)findViewById(R.postdetail.txtSaleableRatio);
				        	txtNSizeRatio.setText(NumberFormat.addComma(postItem.NSizeRatio) + "%");
				        }
				        
				        View rowFloor = findViewById(R.postdetail.rowFloor);
				        View divFloor = findViewById(R.postdetail.divFloor);
				        if(TextFormat.IsNullOrEmpty(postItem.floorLevel))
				        {
				        	rowFloor.setVisibility(View.GONE);
					        divFloor.setVisibility(View.GONE);				        	
				        }
				        else
				        {
				        	TextView txtFloor = (TextView)findViewById(R.postdetail.txtFloor);
				        	// The trim removes the trailing space when strUnit is empty. Example:
				        	// floor "8" with no unit shows "8", not "8 ".
				        	txtFloor.setText(String.format("%s %s", postItem.floorLevel, strUnit).trim());
				        }
				        
				        
				        View rowLayout = findViewById(R.postdetail.rowLayout);
				        View divLayout = findViewById(R.postdetail.divLayout);
				        // The text format depends on which counts are positive. Example: 3 rooms
				        // and 1 suite give "3房 (1套房)", 0 rooms and 2 suites give "2套房", and 2
				        // rooms and 0 suites give "2房".
				        if(postItem.roomCount <= 0 && postItem.suiteCount <= 0)
				        {
				        	rowLayout.setVisibility(View.GONE);
					        divLayout.setVisibility(View.GONE);				        	
				        }
				        else
				        {
				        	TextView txtLayout = (TextView)findViewById(R.postdetail.txtLayout);
				        	if(postItem.roomCount <= 0)
				        	{
				        		txtLayout.setText(String.format("%d套房", postItem.suiteCount));
				        	}
				        	else if(postItem.suiteCount <= 0)
				        	{
				        		txtLayout.setText(String.format("%d房", postItem.roomCount));
				        	}
				        	else
				        	{
				        		txtLayout.setText(String.format("%d房 (%d套房)",  postItem.roomCount, postItem.suiteCount));
				        	}
				        } 

				        View rowDirection = findViewById(R.postdetail.rowDirection);
				        View divDirection = findViewById(R.postdetail.divDirection);
				        if(TextFormat.IsNullOrEmpty(postItem.cdirection))
				        {
				        	rowDirection.setVisibility(View.GONE);
					        divDirection.setVisibility(View.GONE);				        	
				        }
				        else
				        {
				        	TextView txtDirection = (TextView)findViewById(R.postdetail.txtDirection);
				        	txtDirection.setText(postItem.cdirection);
				        }

				        View rowView = findViewById(R.postdetail.rowView);
				        View divView = findViewById(R.postdetail.divView);
				        if(TextFormat.IsNullOrEmpty(postItem.cview))
				        {
				        	rowView.setVisibility(View.GONE);
					        divView.setVisibility(View.GONE);				        	
				        }
				        else
				        {
				        	TextView txtView = (TextView)findViewById(R.postdetail.txtView);
				        	txtView.setText(postItem.cview);
				        }
	

				        View rowChacteristic = findViewById(R.postdetail.rowChacteristic);
				        View divChacteristic = findViewById(R.postdetail.divChacteristic);
				        if(TextFormat.IsNullOrEmpty(postItem.ccharacteristics))
				        {
				        	rowChacteristic.setVisibility(View.GONE);
					        divChacteristic.setVisibility(View.GONE);				        	
				        }
				        else
				        {
				        	TextView txtChacteristic = (TextView)findViewById(R.postdetail.txtChacteristic);
				        	txtChacteristic.setText(postItem.ccharacteristics);
				        }

			            // The first agent fills the main contact card, loads the agent photo and
			            // backs the popup. A listing with no agents leaves the card as the layout
			            // defines it.
			            if(postItem.AgentsList.size()>0)
			            {
							final PostDetailXMLHandler.BasicItem.Agent agent = postItem.AgentsList.get(0);

					        TextView txtAgentNameEn = (TextView)findViewById(R.postdetail.txtAgentNameEn);
					        txtAgentNameEn.setText(agent.nameEn);
		
					        TextView txtAgentNameTc = (TextView)findViewById(R.postdetail.txtAgentNameTc);
					        txtAgentNameTc.setText(String.format("%s (%s)", agent.nameTc, agent.license));
		
					        TextView txtAgentPhone = (TextView)findViewById(R.postdetail.txtAgentPhone);
					        txtAgentPhone.setText(agent.contact);
		
					        TextView txtAgentBranch = (TextView)findViewById(R.postdetail.txtAgentBranch);
					        txtAgentBranch.setText(agent.branch);
					        
					        // The branch link is made visible only for a non-blank branch. Tapping
					        // it calls branchContact, using "branch:branchContact" as the display
					        // name.
					        if(agent.branch!= null && agent.branch.trim().length()>0)
					        {
					        	TextView tbOtherAgentBranch = (TextView)findViewById(R.postdetail.txtOtherAgentBranch);
					        	tbOtherAgentBranch.setText(agent.branch);
					        	tbOtherAgentBranch.setVisibility(View.VISIBLE);
	
					        	
					        	tbOtherAgentBranch.setOnClickListener(new View.OnClickListener() 
					        	{
								    public void onClick(View v) 
								    {
								    	SystemAction.callPhoneNameOnly(PostDetail.this, 
								    			agent.branch + ":" + agent.branchContact,
								    			agent.branchContact);
								    }
					        	});
					        }
						    
							// The agent photo is downloaded on the pool, cached on the agent
							// object, and posted to imgAgent when present.
							concurrentTp.execute(new Runnable() {
								public void run() {
						            agent.imageCache = URLDownloader.getSingleInstance().getImageBitmap(agent.image);
						            if(agent.imageCache != null)
					            	{
							            imageFinishedHandler.sendMessage(Message.obtain(imageFinishedHandler,R.postdetail.imgAgent, 0, 0, agent.imageCache));
					            	}
								}
							});
	
						    View agentView = findViewById(R.postdetail.llAgentContact);
							// The popup opened from the card uses postItem.ID, which is always
							// loaded by the time this listener exists.
							agentView.setOnClickListener(new View.OnClickListener() 
							{
							    public void onClick(View v) 
							    {
							    	showMyPopup(agent, postItem.ID);
							    }
							});
			            }

			            TextView tbOtherAgent = (TextView)findViewById(R.postdetail.txtOtherAgent);
			            View txtOtherContactLabel = findViewById(R.postdetail.txtOtherContactLabel);
			            // A second agent, when present, gets a visible label and a tap-to-call
			            // link using its own name and contact.
			            if(postItem.AgentsList.size()>1)
			            {
							final PostDetailXMLHandler.BasicItem.Agent otherAgent = postItem.AgentsList.get(1);
			            	
			            	txtOtherContactLabel.setVisibility(View.VISIBLE);
				        	tbOtherAgent.setVisibility(View.VISIBLE);
				        	tbOtherAgent.setText(String.format("%s (%s)", otherAgent.nameTc, otherAgent.license));
	
				        	tbOtherAgent.setOnClickListener(new View.OnClickListener() 
				        	{
							    public void onClick(View v) 
							    {
							    	SystemAction.callPhoneNameOnly(PostDetail.this, otherAgent.nameTc, otherAgent.contact);
							    }
				        	});
			            }
			            
				        // Runs on the main thread after the pool job has filled
				        // recentDealXMLHandler. It appends one inflated row per deal to
				        // tableRecentDeal and shows llRecentDeal only when at least one deal
				        // exists.
				        final Handler recentDealHandler = new Handler() 
				        {
				        	@Override
				        	public void handleMessage(Message msg)
				        	{
				        		super.handleMessage(msg);
				        		
					        	TableLayout tableRecentDeal = (TableLayout)findViewById(R.postdetail.tableRecentDeal);
				        		int itemCount = recentDealXMLHandler.getItems().size(); 
				        		int itemPosition = 0;
				        		
				        		View llRecentDeal = findViewById(R.postdetail.llRecentDeal);
				        		if(itemCount>0)
				        		{
				        			llRecentDeal.setVisibility(View.VISIBLE);

				        			Iterator<RecentDealXMLHandler.TableItem> iItems = recentDealXMLHandler.getItems().iterator(); 
				        			
				        			while(iItems.hasNext())
				        			{
				        				RecentDealXMLHandler.TableItem item = iItems.next();

				        				// The row is inflated without a parent and attached by the
				        				// addView call at the end of the loop.
				        				View view = mInflater.inflate(R.layout.recentdealrow, null);
				        			            			       
				        				// set row address
				        				TextView txtAddress = (TextView)view.findViewById(R.recentdealrow.txtAddress);
				        				// Address and yx_axis are joined with no separator between
				        				// them.
				        				txtAddress.setText(item.address + item.yx_axis);

					            	    // set row Price
					            	    TextView txtPrice = (TextView)view.findViewById(R.recentdealrow.txtPrice);
					            	    txtPrice.setText(String.format("%s", NumberFormat.getChineseNumber(item.consider)));

					            	    // set displayDate
					            	    TextView txtDisplayDate = (TextView)view.findViewById(R.recentdealrow.txtDisplayDate);
					            	    txtDisplayDate.setText(item.displayDate);

					            	    TextView txtArea = (TextView)view.findViewById(R.recentdealrow.txtArea);
					            	    TextView txtUPrice = (TextView)view.findViewById(R.recentdealrow.txtUPrice);
					            	    TextView txtNArea = (TextView)view.findViewById(R.recentdealrow.txtNArea);
					            	    TextView txtNUPrice = (TextView)view.findViewById(R.recentdealrow.txtNUPrice);

	
					                	// areas and unit prices are shown only when the saleable area is known
					                	if(item.rft_narea > 0)
				                		{
					                		String string_nSize = "<font color='#0068BB'>實 </font>" + String.format("%s呎", NumberFormat.addComma(item.rft_narea));
					                		txtNUPrice.setText(String.format("@$%s", NumberFormat.addComma(item.rft_uprice)));
					                		txtNArea.setText(Html.fromHtml(string_nSize), TextView.BufferType.SPANNABLE);
					                		
					                		String string_Size = "<font color='#0068BB'>建 </font>" + String.format("%s呎", NumberFormat.addComma(item.int_garea));
					                		txtArea.setText(Html.fromHtml(string_Size), TextView.BufferType.SPANNABLE);
					                		txtUPrice.setText(String.format("@$%s", NumberFormat.addComma(item.int_uprice)));
				                		}
				                		else
				                		{
				                			txtNArea.setVisibility(View.GONE);
				                			txtUPrice.setVisibility(View.GONE);
				                			txtArea.setVisibility(View.GONE);
				                			txtNUPrice.setVisibility(View.GONE);
				                		}
					                	
					                	// The background depends on position. A single deal gets
					                	// cellsingle. With three deals, positions 0, 1 and 2 get
					                	// cell1, cell2 and cell3; with two deals they get cell1
					                	// and cell3.
					                	if(itemCount>1)
					                	{
						                	if(itemPosition==0
						                			)
						            		{
						            			view.setBackgroundResource(R.drawable.cell1);
						            		}
						            		else if(itemPosition==(itemCount-1))
						            		{
						            			view.setBackgroundResource(R.drawable.cell3);
						            		}
						            		else
						            		{
						            			view.setBackgroundResource(R.drawable.cell2);
						            		}
					            		}
					            		else
					            		{
					            			view.setBackgroundResource(R.drawable.cellsingle);
					            		}
				        				
				        				tableRecentDeal.addView(view);
		
				        				itemPosition++;
				        			}
				        		}
				        	}
				        };
				        // Recent deals are looked up by the listing's code and type. The empty
				        // message is sent only after update() returns, so the handler reads a
				        // filled result.
				        concurrentTp.execute(new Runnable() {
							public void run() 
							{
								recentDealXMLHandler = new RecentDealXMLHandler(postItem.code, postItem.type);
								recentDealXMLHandler.update();
								recentDealHandler.sendEmptyMessage(0);
							}
						});
		            }
		            catch(Exception ex)
		            {
		            }
		        }
			};
			
	        // Fetches the listing on the pool and posts the first item to finishedHandler. An
	        // empty list sends nothing, and failures are only printed, so in both cases the
	        // loading layout stays.
	        concurrentTp.execute(new Runnable() {
				public void run() 
				{
			        try 
			        {
			        	PostDetailXMLHandler postDetail = new PostDetailXMLHandler(PostDetail.this.ID, category);

						postDetail.update();
						
						if(postDetail.getList().size()>0)
						{
							PostDetailXMLHandler.BasicItem postItem = 
						        	postDetail.getList().get(0);
							Message message = Message.obtain(finishedHandler, 0, 0,0, postItem);
				        	finishedHandler.sendMessage(message);
						}
					} 
			        catch (Exception e) 
			        {
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception ex)
		{
			ex.equals(null);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// After shutdown, the pool accepts no new jobs, but jobs already submitted still run to
		// completion.
		concurrentTp.shutdown();
	}
	
	/**
	 * Builds a list dialog for one agent. The NoBookmark extra chooses between a four-item list
	 * without the bookmark entry and a five-item list with it. The switch indices follow the order
	 * of the actions array.
	 */
	private void showMyPopup(PostDetailXMLHandler.BasicItem.Agent agent, String postID)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(PostDetail.this);
		
		String[] actions;
		// Defaults to false, so the bookmark entry appears unless the caller explicitly set
		// NoBookmark.
		boolean noBookmark = getIntent().getBooleanExtra("NoBookmark", false);
		
		builder.setCancelable(true);
		
		if(noBookmark)
		{
			actions = new String[]{
					"致電" + agent.nameTc + ":" + agent.contact,
					"網上約睇樓·問詳情",
					"代理個人·筍盤博客",
					"取消",};
	
			builder.setItems(actions,
				new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  
						  switch(which)
						  {
						  case 0:
							  	SystemAction.callPhone(PostDetail.this, agent.nameTc, agent.contact);
							  	break;
						  case 1:
							  	// The enquiry is built from the agent's license and the post ID
							  	// passed in, which is empty when the menu key was pressed before
							  	// the listing loaded.
							  	SystemAction.userenquiry(PostDetail.this, agent.license, postID).show();
							  	break;
						  case 2:
							  	// Opens the agent's blog results, passing every agent field as a
							  	// separate extra.
							  	Intent intent = new Intent(PostDetail.this, AgentPersonalBlogSearchPostResult.class); 
								intent.putExtra("branch", agent.branch);
								intent.putExtra("contact", agent.contact);
								intent.putExtra("email", agent.email);
								intent.putExtra("image", agent.image);
								intent.putExtra("license", agent.license);
								intent.putExtra("nameEn", agent.nameEn);
								intent.putExtra("nameTc", agent.nameTc);
								intent.putExtra("postCnt", agent.postCnt);
								startActivity(intent);
							  	break;
						  // The last entry, cancel, does nothing beyond the dismiss below.
						  case 3:
							  	break; 
						  }  
						  
						  // Dismisses the dialog after any choice, including indices the switch
						  // does not handle.
						  dialog.dismiss();
					  }
				});
		}
		else
		{
			actions = new String[]{
					"致電" + agent.nameTc + ":" + agent.contact,
					"網上約睇樓·問詳情",
					"代理個人·筍盤博客",
					"收藏此屋苑",
					"取消",};
			
			
			builder.setItems(actions,
				new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  
						  switch(which)
						  {
						  case 0:
							  	SystemAction.callPhone(PostDetail.this, agent.nameTc, agent.contact);
							  	break;
						  case 1:
							  	SystemAction.userenquiry(PostDetail.this, agent.license, postID).show();
							  	break;
						  case 2:
							  	Intent intent = new Intent(PostDetail.this, AgentPersonalBlogSearchPostResult.class); 
								intent.putExtra("branch", agent.branch);
								intent.putExtra("contact", agent.contact);
								intent.putExtra("email", agent.email);
								intent.putExtra("image", agent.image);
								intent.putExtra("license", agent.license);
								intent.putExtra("nameEn", agent.nameEn);
								intent.putExtra("nameTc", agent.nameTc);
								intent.putExtra("postCnt", agent.postCnt);
								startActivity(intent);
							  	break;
						  case 3:
							  	// In this five-item list, index 3 bookmarks the listing. Cancel is
							  	// index 4, which has no case and only dismisses.
							  	bookmark();
							  	break; 
						  }  
						  
						  dialog.dismiss();
					  }
				});
		}
		
		AlertDialog alert = builder.create();
		alert.show();
	}
}
