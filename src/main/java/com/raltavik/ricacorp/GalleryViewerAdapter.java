/*
 * Feeds a Gallery with images that arrive from the network in two stages: a thumbnail fetched in
 * bulk, then a full-size image fetched per shown item. updateFromImageList downloads every
 * thumbnail on a 10-thread pool, blocks its caller until all tasks finish, then posts to
 * changedHandler so the data-set change is announced on that handler's thread. getView shows the
 * thumbnail at once and queues a full-image download that only runs near the most recently
 * requested position. The result comes back through downloadCompleteHandler, which checks the
 * view's position tag before drawing. Worker threads and handlers share mImageList and the
 * volatile counters.
 */
package com.raltavik.ricacorp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.raltavik.centaline.controls.URLDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GalleryViewerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Synchronized wrapper because worker threads add to it while getView and getCount read it.
     */
    private volatile List<OrderMessage> mImageList;
    
	private Handler downloadedHandler=null;
	
	private final Executor concurrentTp;
	private final Handler downloadCompleteHandler;

    private final URLDownloader imageDownloader;
	private Handler changedHandler;
	/**
	 * currentCompleted counts finished thumbnail tasks, successful or not; updateFromImageList
	 * waits until it reaches totalPhotoCount.
	 */
	volatile int currentCompleted;
	volatile int totalPhotoCount;
	/**
	 * Last position passed to getView; full-image tasks use it to skip positions the user has
	 * moved away from.
	 */
	volatile int currentPhotoIndex;
	
    
    public OrderMessage getMessage(final String Caption, final String Path, final String ThumbPath){
    		return new OrderMessage(Caption,Path,ThumbPath);
    }

    public class OrderMessage {
        public final String Caption;
        public final String Path;
        public final String ThumbPath;
        private volatile Bitmap Cahce;
        private volatile Bitmap ThumbCache;
        private OrderMessage(final String Caption,final String Path,final String ThumbPath) {
            this.Caption = Caption;
            this.Path = Path;
            this.ThumbPath = ThumbPath;
            this.Cahce = null;
            this.ThumbCache = null;
        }
    }

    public GalleryViewerAdapter(Context c) {
        mContext = c;
        mImageList=Collections.synchronizedList(new ArrayList<OrderMessage>());
        concurrentTp = Executors.newFixedThreadPool(10);

        //初始化URLDownloader
        imageDownloader=new URLDownloader();
        
        // A Handler made with no Looper argument binds to the thread running this constructor, so
        // notifyDataSetChanged runs there rather than on a pool thread.
        changedHandler= new Handler() {
            @Override
        	public void handleMessage(Message m) {
               	super.handleMessage(m);
               	GalleryViewerAdapter.this.notifyDataSetChanged();
            }
        };
        
        this.downloadCompleteHandler = new Handler() {
            @Override
        	public void handleMessage(Message m) {
               	super.handleMessage(m);
            	try{
                	if (m!=null)
                	{
                		if (m.obj!=null)
                		{
		                    final ImageViewMessenager messageData = (ImageViewMessenager) m.obj;
		                    // The tag holds the position set in getView. A recycled view has since
		                    // been given a new position, so this comparison drops results meant
		                    // for the old one.
		                    final int taggedPosition = (Integer)messageData.imgView.getTag();                		
		                    int position=m.arg1;
		                    // only show the image if the view still shows the same position
		                    if (taggedPosition==position)
		                    {
		                    	messageData.imgView.setVisibility(View.VISIBLE);                                        
		                    	messageData.imgView.setImageBitmap(messageData.bitmap);
		                    }
                		}
                	}
            	}
            	catch(Exception e){};
            }
        };
    }

    /**
     * Carries a target view and its downloaded bitmap through Message.obj to the handler thread.
     */
    private class ImageViewMessenager {
        private final ImageView imgView;
        private final Bitmap bitmap;
        private ImageViewMessenager(final ImageView img,final Bitmap bm) {
          imgView = img;
          bitmap = bm;
        }
    }
    
    
    public void setOnDownloadedHandler(Handler mHandler)
    {
    	this.downloadedHandler=mHandler;
    }
    
    public void updateFromImageList(List<OrderMessage> l) {
        final Iterator<OrderMessage> iMessage = l.iterator();
        // Entries from l are not added directly. Each task adds a new OrderMessage with its
        // thumbnail once downloaded, so the list ends up in completion order, not input order.
        mImageList.clear();
        totalPhotoCount=l.size();
        currentCompleted=0;
        final Object completeLock = new Object();
        // The caller holds completeLock while submitting, so workers that finish early block at
        // their own synchronized block until wait() below releases the lock.
        synchronized (completeLock) {
            while (iMessage.hasNext()) {
                final OrderMessage message = iMessage.next();
                
                concurrentTp.execute(new Runnable() {
                    @Override
                    public void run() {
                    	try{
	                    	Bitmap result=imageDownloader.getImageBitmapNoCache(message.ThumbPath);
	                        OrderMessage newmessage=new OrderMessage(message.Caption,message.Path,message.ThumbPath);
	                        newmessage.ThumbCache=result;
		                	mImageList.add(newmessage);
		                	// arg1 is currentCompleted as read before this task's own increment,
		                	// and arg2 is the total.
		                	if (downloadedHandler!=null) downloadedHandler.sendMessage(downloadedHandler.obtainMessage( 0,currentCompleted, totalPhotoCount));
                    	}
                    	catch(Exception e)
                    	{
                    		e.printStackTrace();
                    	}
                    	// The counter is bumped even when the download threw, so one failed
                    	// thumbnail does not keep the caller waiting; that item is simply absent
                    	// from mImageList.
                    	synchronized(completeLock) {
                    		currentCompleted++;
                    		if (currentCompleted>=totalPhotoCount) {
                    			completeLock.notifyAll();
                    		}
                    	}

                    }//public void run() {
                });//concurrentTp.execute(new Runnable() {
            }//while (iMessage.hasNext()) {
            // wait() sits in a loop so that a wakeup before the count is reached goes back to
            // waiting. With an empty list the total is 0, the loop never waits, and the change
            // notice is sent at once.
            try{ while (currentCompleted<totalPhotoCount) completeLock.wait(); } catch(InterruptedException e) { e.printStackTrace(); };
        }//synchronized (completeLock) {
        changedHandler.sendEmptyMessage(0);
    }

    public int getCount() {
        return mImageList.size();
    }

    public Object getItem(int position) {
        return mImageList.get(position);
    }

    public long getItemId(int position) {
        // The id comes from the entry object's hashCode, so two OrderMessage objects built from
        // the same paths can still get different ids.
        return (long)getItem(position).hashCode();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recorded before any other work so that tasks already queued for earlier positions see
        // the newest position.
        currentPhotoIndex=position;
    	ImageView i;
    	if (convertView == null) {
    		 i = new ImageView(mContext);
        	 i.setDrawingCacheEnabled(false);
    	}
    	else{
    		i=(ImageView) convertView;
    	}
    	final ImageView imageView=i;
    	imageView.setId(R.galleryitem.image);
        final OrderMessage message = mImageList.get(position);
        // downloadCompleteHandler reads this tag back to tell whether this view still shows this
        // position.
        imageView.setTag(position);
        final Bitmap bitmap;
        // A recycled full bitmap cannot be drawn, so it counts as absent and the thumbnail is
        // shown instead.
        if (message.Cahce!=null && !message.Cahce.isRecycled())
        {
        	bitmap =message.Cahce;
        }
        else
        {
        	bitmap =message.ThumbCache;
        }
        if (message.Cahce==null || message.Cahce.isRecycled())
        {
        	// load the full image in the background, only for positions near the current one
        	concurrentTp.execute(new Runnable() {
                @Override
                public void run() {
                	try{
       				 // Checked when the task runs, not when it is queued. With currentPhotoIndex
       				 // 7, a task for position 2 (distance 5) downloads nothing, while one for
       				 // position 4 (distance 3) does.
       				 if (Math.abs(position-currentPhotoIndex)<=4)
       				 {
       					Bitmap fullImage = imageDownloader.getImageBitmapNoCache(message.Path);
       					if (fullImage!=null){
								ImageViewMessenager messageData =new ImageViewMessenager(imageView,fullImage);
								// arg1 carries the position so the handler can compare it with the
								// view's tag.
								Message handleMsg = Message.obtain(downloadCompleteHandler, 0, position,0, messageData);
									downloadCompleteHandler.sendMessage(handleMsg);
       					}
      				 }
      			}
        			catch(Exception e){e.printStackTrace();};

                }
        	});
        }
        imageView.setImageBitmap(bitmap);
        imageView.setPadding(10, 10, 10, 10);
        // Every item is stretched to fill the Gallery, and FIT_CENTER scales the bitmap inside it
        // while keeping its aspect ratio.
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

}
