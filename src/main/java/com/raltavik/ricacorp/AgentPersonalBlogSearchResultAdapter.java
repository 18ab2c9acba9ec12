/*
 * Supplies the rows of an agent search result list. The constructor builds an
 * AgentSearchXMLHandler from the search parameters and keeps its item list. getView fills each
 * row's text fields from an Item and, when no photo is cached, downloads the agent's picture on a
 * three-thread pool. The downloaded bitmap is passed to an ImageViewHandler for display, with the
 * row position checked against the view's tag.
 */
package com.raltavik.ricacorp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.AgentSearchXMLHandler;
import com.raltavik.ricacorp.XMLFeed.AgentSearchXMLHandler.Item;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgentPersonalBlogSearchResultAdapter extends BaseAdapter{

	
	private  Context mContext ;
	private volatile List<Item> itemList;
	private ImageViewHandler imageViewHandler;
	ExecutorService concurrentTp;
	AgentSearchXMLHandler agentXMLHandler;
	public AgentPersonalBlogSearchResultAdapter(Context context,String alic,String name,String code,String type)
	{
		 mContext =context;
		 agentXMLHandler = new AgentSearchXMLHandler(alic, name, code, type);
		 // The list is read once here; getCount and getView both use this reference.
		 itemList =agentXMLHandler.getItems();	
		 imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
		 // Runs the photo downloads that getView queues, at most three at a time.
		 concurrentTp = Executors.newFixedThreadPool(3);
	}
	public void update(){
		// Any exception from the refresh is caught and dropped, so a failed update leaves the rows
		// unchanged.
		try {
			agentXMLHandler.update();
		} catch (Exception e) {
			
		}
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position gives null here and id 0 below.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			LayoutInflater li = LayoutInflater.from(mContext);
			// A view is inflated only when none is recycled, so each field below is set again for
			// the row.
			convertView =li.inflate(R.layout.agentrow,null);
		}
		
				
		final Item item = itemList.get(position);
		final TextView txtnameEn = (TextView)convertView.findViewById(R.agentrow.nameEn);
		final TextView txtnameTc = (TextView)convertView.findViewById(R.agentrow.nameTc);
		final TextView txtbrach = (TextView)convertView.findViewById(R.agentrow.brach);
		final TextView txtpropertyCount = (TextView)convertView.findViewById(R.agentrow.propertyCount);
		final ImageView imgAgent = (ImageView)convertView.findViewById(R.agentrow.image);
		
		txtnameEn.setText(item.nameEn);
		txtnameTc.setText(String.format("%s (%s)", item.nameTc,item.license));
		txtbrach.setText(item.branch);
		txtpropertyCount.setText(String.format("共有%d個盤", item.postCnt));
		// Records which row this view now shows, for the download task's check.
		imgAgent.setTag(position);
		
		if(item.imageCache !=null)
		{
			imgAgent.setImageBitmap(item.imageCache);
			// a reused view may still be hidden from the row it showed before
			imgAgent.setVisibility(View.VISIBLE);
		}
		else
		{
			// Stays hidden until the photo arrives, so a recycled view doesn't show the previous
			// row's picture.
			imgAgent.setVisibility(View.INVISIBLE);
			concurrentTp.execute(new Runnable() {
				
				@Override
				public void run() {
					// Skip the download if the view was recycled for another row
					if(imgAgent.getTag().equals(position))
					{
						// Caching the bitmap on the item lets later getView calls for this row
						// skip the download.
						item.imageCache = URLDownloader.getSingleInstance().getImageBitmap(item.image);
						// A null download leaves the image hidden and the cache empty, so the next
						// getView for this row tries again.
						if(item.imageCache != null)
							imageViewHandler.sendMessage(position, imgAgent, item.imageCache);
					}			
				}
			});
		}
		
		return convertView;
	}
	


}
