/*
 * Carries one image, its target view and the sending handler inside a message; view and bitmap are
 * volatile so a write on one thread is visible on the other.
 */
package com.ui.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoadTask {
	
	final ImageLoadHandler owner;
	
	volatile ImageView view;
	volatile Bitmap bitmap;
	
	ImageLoadTask(ImageLoadHandler owner, ImageView view, Bitmap bitmap)
	{
		this.owner = owner;
		this.view = view;
		this.bitmap = bitmap;
	}
	
}
