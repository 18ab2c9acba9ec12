/*
 * Base Handler for passing a bitmap and its ImageView to a Looper thread; the factories return the
 * cache or network subclass. Each message has what 0, arg1 the sort ID (0 in the overloads without
 * one) and an ImageLoadTask as obj.
 */
package com.ui.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImageLoadHandler extends Handler {
	
	ImageLoadHandler()
	{
		// The no-argument Handler constructor binds to the calling thread's Looper, so create
		// these on a thread that has one, such as the UI thread.
		super();
	}
	
	public static ImageLoadHandler createCacheLoader()
	{
		return new CacheImageLoader();
	}
	
	public static ImageLoadHandler createNetworkLoader()
	{
		return new NetworkImageLoader();
	}
	
	public Message createMessage(int sortID, ImageView view, Bitmap bitmap)
	{
		return Message.obtain(this,0,sortID,0, new ImageLoadTask(this, view, bitmap));
	}
	public Message createMessage(ImageView view, Bitmap bitmap)
	{
		return Message.obtain(this,0,0,0, new ImageLoadTask(this, view, bitmap));
	}
	
	public void sendImage(int sortID, ImageView view, Bitmap bitmap)
	{
		this.sendMessage(this.createMessage(sortID, view, bitmap));
	}
	public void sendImage(ImageView view, Bitmap bitmap)
	{
		this.sendMessage(this.createMessage(view, bitmap));
	}
	
}
