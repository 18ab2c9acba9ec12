/*
 * Delivers a decoded bitmap to an ImageView on the thread that owns the handler, so a worker
 * thread can post the result instead of touching the view itself. A caller gets a handler from one
 * of the two factories, then calls sendMessage with the view and bitmap, which wraps them in a
 * Messenager carried as the message object. The position-checking variant compares the view's tag
 * with the position sent in arg1 and drops the update when they differ.
 */
package com.raltavik.centaline.controls;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * The stub class is used to handle the asynchronize call*/
public class ImageViewHandler extends Handler
{
    
    /**
     * Private, so handlers come only from the two factories, whose anonymous subclasses supply
     * handleMessage.
     */
    private ImageViewHandler()
    {
        // hide the constructor
    }
    
    public Message obtainMessage(ImageView imgView, Bitmap bitmap)
    {
        // Position 0 goes in arg1, so under the position-checking handler only a view tagged 0 is
        // updated.
        return Message.obtain(this, 0, 0, 0, new Messenager(imgView, bitmap));
    }
    
    public Message obtainMessage(int position, ImageView imgView, Bitmap bitmap)
    {
        return Message.obtain(this, 0, position, 0, new Messenager(imgView, bitmap));
    }
    
    public void sendMessage(ImageView imgView, Bitmap bitmap)
    {
        this.sendMessage(this.obtainMessage(imgView, bitmap));
    }
    
    public void sendMessage(int position, ImageView imgView, Bitmap bitmap)
    {
        this.sendMessage(this.obtainMessage(position, imgView, bitmap));
    }
    
    public class Messenager
    {
        private volatile ImageView imgView;
        private volatile Bitmap bitmap;
        
        private Messenager(ImageView imgView, Bitmap bitmap)
        {
            this.imgView = imgView;
            this.bitmap = bitmap;
        }
    }

    public static ImageViewHandler obtainHandlerWithPositionCheck()
    {
        return new ImageViewHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // only update the view if it still shows the requested position
                if(msg != null && msg.obj != null)
                {
                    Messenager messenger = (Messenager) msg.obj;
                    // The tag must hold an Integer; if a recycled row was retagged from 5 to 12
                    // while its image loaded, the message for 5 is dropped.
                    int pos = (Integer) messenger.imgView.getTag();
                    int myPosition = msg.arg1;
                    if(pos == myPosition)
                    {
                        messenger.imgView.setVisibility(View.VISIBLE);
                        messenger.imgView.setImageBitmap(messenger.bitmap);
                        messenger.imgView.requestLayout();
                    }
                }
            }
        };
    }
    
    public static ImageViewHandler obtainDefaultHandler()
    {
        return new ImageViewHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                
                if(msg != null && msg.obj != null)
                {
                    Messenager messenger = (Messenager) msg.obj;
                    messenger.imgView.setVisibility(View.VISIBLE);
                    messenger.imgView.setImageBitmap(messenger.bitmap);
                    messenger.imgView.requestLayout();
                }
            }
        };
    }
}
