/*
 * Sets a TextView's text and makes it visible on the thread whose looper the handler was created
 * on, letting another thread post the change as a message carrying the view and the text.
 */
package com.raltavik.centaline.controls;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * The stub class is used to handle the asynchronize call*/
public class TextViewHandler extends Handler
{
    public class Messenager
    {
        private final TextView txtView;
        private final String text; // readonly
        
        private Messenager (TextView txtView, String text)
        {
            this.txtView = txtView;
            this.text = text;
        }
    }
    
    private TextViewHandler() {} // to hide the constructor
    
    public Message obtainMessage(TextView txtView, String text)
    {
        // The message uses 0 for what, arg1 and arg2; only obj carries data.
        return Message.obtain(this, 0, 0, 0, new Messenager(txtView, text));
    }
    
    public void sendMessage(TextView txtView, String text)
    {
        this.sendMessage(this.obtainMessage(txtView, text));
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        
        if(msg != null && msg.obj != null)
        {
            Messenager messenger = (Messenager) msg.obj;
            messenger.txtView.setVisibility(View.VISIBLE);
            messenger.txtView.setText(messenger.text);
        }
    }
    
    /**
     * The no-argument Handler constructor binds to the calling thread's looper, so obtain this on
     * the thread that owns the view.
     */
    public static TextViewHandler obtainDefaultHandler()
    {
        return new TextViewHandler();
    }
}
