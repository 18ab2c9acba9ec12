/*
 * Shows a list of captions with thumbnails taken from the launching Intent, and opens a row's path
 * in WebViewer when tapped. onCreate pairs the "Captions", "Paths" and "ThumbPaths" extras into
 * OrderMessage entries. The inner Adapter draws each caption and either shows the cached thumbnail
 * or queues its download on a 3-thread pool, which onDestroy shuts down. Downloaded thumbnails are
 * stored on the entry, so later rebinds of the row show them without another fetch, and are handed
 * to imageViewHandler to be set on the row's view.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GalleryViewerVertical extends ListActivity{

 	private URLDownloader downloader;
	private ImageViewHandler imageViewHandler;
	
    private volatile List<OrderMessage> list;
    private volatile ExecutorService concurrentTp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			String title = getIntent().getStringExtra("title");
			// requestWindowFeature must come before setContentView, since Android rejects window
			// features once content is set; that is why the title choice is made first.
			if (title!=null) 
				setTitle(title);
			else
				//没有标题的时候，隐藏标题栏
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			super.setContentView(R.layout.list);
	
			//初始化URLDownloader
	        downloader=new URLDownloader();
			concurrentTp = Executors.newFixedThreadPool(3);
			imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
            
    		
            list = new ArrayList<OrderMessage>();
            
            
            List<String> captionList= getIntent().getStringArrayListExtra("Captions");
            Iterator<String> iCaption=captionList.iterator();
            
            List<String> pathList= getIntent().getStringArrayListExtra("Paths");
            Iterator<String> iPath=pathList.iterator();
 
            List<String> thumbpathList= getIntent().getStringArrayListExtra("ThumbPaths");
            Iterator<String> iThumbpath=thumbpathList.iterator();
 
            String caption;
            String path;
            String thumbpath;
            // Entries are paired by index and the loop is driven by the captions, so the path and
            // thumbnail lists each need at least as many entries.
            while(iCaption.hasNext())
            {
            	caption=iCaption.next();
            	path=iPath.next();
            	thumbpath=iThumbpath.next();
                list.add(new OrderMessage(caption, path, thumbpath));
                
            }
            
	        setListAdapter(new Adapter());
    	}
    	catch (Exception ex) {}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// shutdown lets already queued downloads finish but accepts no new tasks.
    	concurrentTp.shutdown();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	try {
	        //默认用webview
    		Intent i = new Intent(this,WebViewer.class);
    		// The row's Path is passed under the "url" extra for WebViewer to load.
    		i.putExtra("url", list.get(position).Path);
    		this.startActivity(i);
    	}
    	catch (Exception ex) {}
    }
    
    public class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {

			// recycle everything where possible
			final OrderMessage message = list.get(position);
			if (view == null) {
				view = LayoutInflater.from(GalleryViewerVertical.this).inflate(
						R.layout.galleryverticalrow, null);
			}

			TextView txtCaption = (TextView) view.findViewById(R.galleryverticalrow.caption);
			final ImageView imgPhoto = (ImageView)view.findViewById(R.galleryverticalrow.image);

			txtCaption.setText(message.Caption);
			// The tag is stamped with the row position so a queued download can tell whether the
			// view has been rebound to another row.
			imgPhoto.setTag(position);

			if (message.ThumbCache!=null)
			{
				imgPhoto.setVisibility(View.VISIBLE);
				imgPhoto.setImageBitmap(message.ThumbCache);
			}
			else{
				// INVISIBLE rather than GONE keeps the image's space, so the row height stays the
				// same until the thumbnail arrives.
				imgPhoto.setVisibility(View.INVISIBLE);
				concurrentTp.execute(new Runnable() {
					@Override
					public void run() {
						// position is boxed to Integer, so equals compares values. If the view was
						// reused for row 9 before this task ran for row 3, the tag is 9 and no
						// download happens.
						if (imgPhoto.getTag().equals(position)) {
							// Stored on the entry so the next getView for this row takes the
							// cached branch.
							message.ThumbCache = downloader.getImageBitmap(message.ThumbPath);
							if (message.ThumbCache != null) {
								// Handed over rather than set here because Android views may only
								// be changed from the UI thread, and this runs on a pool thread.
								imageViewHandler.sendMessage(position, imgPhoto, message.ThumbCache);
							}
						}
					}
				});
			}

			return view;
		}
	}
	
   /**
    * Holds the caption, link and thumbnail address for one row, plus the lazily fetched thumbnail.
    * The thumbnail is volatile because a pool thread writes it and the UI thread reads it.
    */
   public class OrderMessage {
        public final String Caption;
        public final String Path;
        public final String ThumbPath;
        private volatile Bitmap ThumbCache;
        private OrderMessage(final String Caption,final String Path,final String ThumbPath) {
            this.Caption = Caption;
            this.Path = Path;
            this.ThumbPath = ThumbPath;
            this.ThumbCache = null;
        }        
    }
}
