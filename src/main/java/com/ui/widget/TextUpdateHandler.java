/*
 * Handler that updates a TextView on its own thread: sendText wraps the view and string in a
 * TextUpdateMessage, and handleMessage shows the view and sets the text.
 */
package com.ui.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

public class TextUpdateHandler extends Handler {
	
	/**
	 * Private, so instances come from create, which binds the handler to the calling thread's
	 * Looper.
	 */
	private TextUpdateHandler()
	{
		super();
	}
	
	public static TextUpdateHandler create()
	{
		return new TextUpdateHandler();
	}

	public Message createMessage(TextView view, String text)
	{
		return Message.obtain(this,0,0,0, new TextUpdateMessage(this, view, text));
	}
	
	public void sendText(TextView view, String text)
	{
		this.sendMessage(this.createMessage(view, text));
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Messages without obj are ignored; an obj of any other type makes the cast throw
		// ClassCastException.
		if (msg != null && msg.obj != null)
		{
			TextUpdateMessage message = (TextUpdateMessage)msg.obj;
			message.view.setVisibility(View.VISIBLE);
			message.view.setText(message.text);
		}
	}
}
