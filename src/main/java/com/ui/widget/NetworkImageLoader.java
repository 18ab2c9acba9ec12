/*
 * Messages with a null obj are ignored. Otherwise the view is made visible before its bitmap is
 * set, and requestLayout lets a change in size take effect.
 */
package com.ui.widget;

import android.os.Message;
import android.view.View;

/**
 * Shows the bitmap on the message's view, with no sortID check.
 */
class NetworkImageLoader extends ImageLoadHandler {
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg != null && msg.obj != null)
		{
			ImageLoadTask task = (ImageLoadTask) msg.obj;
			task.view.setVisibility(View.VISIBLE);
			task.view.setImageBitmap(task.bitmap);
			task.view.requestLayout();
		}
	}
	
}
