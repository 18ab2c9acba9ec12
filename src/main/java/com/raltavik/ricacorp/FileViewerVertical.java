/*
 * Shows a scrolling list of captions passed in by the launching Intent, and opens the matching
 * path with whatever app handles ACTION_VIEW when a row is tapped. onCreate pairs the "Captions"
 * and "Paths" string-list extras into OrderMessage entries held in list. The inner Adapter renders
 * only each caption, with the row image hidden. onListItemClick looks the pair up again by row
 * position.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileViewerVertical extends ListActivity{

 	private URLDownloader downloader;
	private ImageViewHandler imageViewHandler;
	
    private volatile List<OrderMessage> list;
    private volatile Executor concurrentTp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
			super.setContentView(R.layout.list);
	
			//初始化URLDownloader
	        downloader=new URLDownloader();
			concurrentTp = Executors.newFixedThreadPool(3);
			imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
            
    		
            // list is filled once here and not changed afterwards, so adapter positions and click
            // positions index the same entries.
            list = new ArrayList<OrderMessage>();
            
			String title = getIntent().getStringExtra("title");
			if (title!=null) setTitle(title);
           	        
            List<String> captionList= getIntent().getStringArrayListExtra("Captions");
            Iterator<String> iCaption=captionList.iterator();

            List<String> pathList= getIntent().getStringArrayListExtra("Paths");
            Iterator<String> iPath=pathList.iterator();

            String caption;
            String path;
            // Pairs are built by index, so caption n goes with path n. The loop is driven by the
            // captions list, so "Paths" needs at least as many entries; any extra paths are
            // ignored.
            while(iCaption.hasNext())
            {
            	caption=iCaption.next();
            	path=iPath.next();
                list.add(new OrderMessage(caption, path));
                
            }
            
	        setListAdapter(new Adapter());
        }
        catch (Exception ex) {}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	try {
    		final OrderMessage message = list.get(position);
	        		
    		// Path is parsed as a URI, so the system picks a viewer by its scheme and type, for
    		// example a browser for an http address.
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(message.Path));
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
				view = LayoutInflater.from(FileViewerVertical.this).inflate(
						R.layout.galleryverticalrow, null);
			}

			TextView txtCaption = (TextView) view.findViewById(R.galleryverticalrow.caption);
			ImageView imgPhoto = (ImageView)view.findViewById(R.galleryverticalrow.image);

			txtCaption.setText(message.Caption);
			// Rows here carry text only; GONE also removes the image's space from the row layout.
			imgPhoto.setVisibility(View.GONE);

			return view;
		}
	}
	
   /**
    * Immutable caption and path pair; the private constructor is still reachable from the
    * enclosing activity.
    */
   public class OrderMessage {
        public final String Caption;
        public final String Path;
        private OrderMessage(final String Caption,final String Path) {
            this.Caption = Caption;
            this.Path = Path;
        }        
    }
}
