/*
 * Lists captioned thumbnails built from three parallel string lists in the intent extras
 * "Captions", "Paths" and "ThumbPaths", plus an optional "title". Each row binds its caption at
 * once. If the item has no cached bitmap, the row downloads the thumbnail on a three-thread pool,
 * stores it on the item and hands it to imageViewHandler. Tapping a row opens its path with
 * ACTION_VIEW, and onDestroy shuts the pool down.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoViewer extends ListActivity {

	private volatile ExecutorService concurrentTp;
	private volatile List<OrderMessage> list;

	private URLDownloader downloader;
	private ImageViewHandler imageViewHandler;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		try {
			super.setContentView( R.layout.list );

			this.downloader = new URLDownloader();
			this.concurrentTp = Executors.newFixedThreadPool( 3 );
			this.imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();

			this.list = new ArrayList<OrderMessage>();
			String title = this.getIntent().getStringExtra( "title" );
			if ( title != null ) this.setTitle( title );
			List<String> captionList = this.getIntent().getStringArrayListExtra( "Captions" );
			Iterator<String> iCaption = captionList.iterator();
			List<String> pathList = this.getIntent().getStringArrayListExtra( "Paths" );
			Iterator<String> iPath = pathList.iterator();
			List<String> thumbPathList = this.getIntent().getStringArrayListExtra( "ThumbPaths" );
			Iterator<String> iThumb = thumbPathList.iterator();
			// The caption list sets the row count and any surplus paths or thumbnails are ignored.
			// If either list is shorter, next throws and the catch leaves the list without an
			// adapter.
			while ( iCaption.hasNext() ) {
				String caption = iCaption.next();
				String path = iPath.next();
				String thumb = iThumb.next();
				list.add( new OrderMessage( caption, path, thumb ) );
			}

			this.setListAdapter( new Adapter() );
		}
		catch ( final Exception ex ) {
			ex.equals( null );
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued downloads still run after shutdown, but no new ones are accepted.
		this.concurrentTp.shutdown();
	}

	public class OrderMessage {
		public final String Caption;
		public final String Path;
		public final String ThumbPath;
		/**
		 * Written on a pool thread and read on the UI thread in getView, hence volatile.
		 */
		private volatile Bitmap ThumbCache;

		private OrderMessage( final String Caption, String Path, String ThumbPath ) {
			this.Caption = Caption;
			this.Path = Path;
			this.ThumbPath = ThumbPath;
			this.ThumbCache = null;
		}
	}

	public class Adapter extends BaseAdapter {
		public int getCount() {
			return VideoViewer.this.list.size();
		}

		public Object getItem( int position ) {
			return null;
		}

		public long getItemId( int position ) {
			return 0;
		}

		public View getView( final int position, View convertView, ViewGroup parent ) {
			final OrderMessage message = VideoViewer.this.list.get( position );
			// Every row uses one layout, so any non-null convertView is reused as is.
			if ( convertView == null ) {
				convertView = LayoutInflater.from( VideoViewer.this ).inflate( R.layout.galleryverticalrow, null );
			}
			TextView txtCaption = (TextView) convertView.findViewById( R.galleryverticalrow.caption );
			final ImageView imgPhoto = (ImageView) convertView.findViewById( R.galleryverticalrow.image );
			txtCaption.setText( message.Caption );
			// Records the position this view now shows, which the download task compares before
			// fetching.
			imgPhoto.setTag( position );
			if ( message.ThumbCache != null ) {
				imgPhoto.setImageBitmap( message.ThumbCache );
			}
			else {
				VideoViewer.this.concurrentTp.execute( new Runnable() {
					public void run() {
						// skip the download if the row has been recycled for another position
						if ( imgPhoto.getTag().equals( position ) ) {
							message.ThumbCache = VideoViewer.this.downloader.getImageBitmap( message.ThumbPath );
							// A null bitmap is not posted and leaves ThumbCache null, so the next
							// binding of the row retries the download.
							if ( message.ThumbCache != null ) VideoViewer.this.imageViewHandler.sendMessage( position, imgPhoto, message.ThumbCache );
						}
					}
				} );
			}
			return convertView;
		}
	}

	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		super.onListItemClick( l, v, position, id );
		try {
			final OrderMessage message = this.list.get( position );
			// The system picks an app for the URI; a failure to start one, or a bad position, ends
			// in the catch.
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( message.Path ) );
			this.startActivity( intent );
		}
		catch ( Exception ex ) {
			ex.equals( null );
		}
	}
}
