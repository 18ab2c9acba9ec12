package com.raltavik.centaline.controls;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

/**
 * The stub class is used to handle the asynchronize call*/
public class DataSetHandler extends Handler
{
    private final BaseAdapter adapter;
    
    public DataSetHandler(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        
        this.adapter.notifyDataSetChanged();
    }
}
