/*
 * Runs after super.handleMessage, on the thread the handler belongs to. A row view that was reused
 * for another position carries a different tag, so a late bitmap is dropped rather than shown on
 * the wrong row.
 */
package com.ui.widget;

import android.os.Message;
import android.view.View;

/**
 * Shows the bitmap only if the view's tag still equals the message's sortID (arg1).
 */
class CacheImageLoader extends ImageLoadHandler {
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg != null && msg.obj != null)
		{
			ImageLoadTask task = (ImageLoadTask) msg.obj;
			// The unboxing cast throws on a null tag or a tag that is not an Integer.
			int sortID = (Integer) task.view.getTag();
			if (sortID == msg.arg1)
			{
				task.view.setVisibility(View.VISIBLE);
				task.view.setImageBitmap(task.bitmap);
				task.view.requestLayout();
			}
		}
	}
	
}
