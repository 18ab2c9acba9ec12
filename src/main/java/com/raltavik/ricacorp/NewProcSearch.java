/*
 * Lists search results for the RankGroup named in the intent's "rankGroup" extra. onCreate starts
 * the feed fetch on a three-thread pool. A non-empty result is stored in itemList and
 * completedHandler installs the Adapter; otherwise failedHandler shows a message. The Adapter
 * binds each row and downloads missing thumbnails on the same pool, caching each bitmap on its
 * item. Tapping a row opens NewProcDetail with that item's id and name.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.NewProcSearchXMLHandler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewProcSearch extends ListActivity {
  
  private URLDownloader downloader;
  /**
   * Written by the fetch thread and read on the UI thread by the adapter and the click handler.
   */
  private volatile List<NewProcSearchXMLHandler.Item> itemList;
  private volatile ExecutorService concurentTp;
  private volatile ImageViewHandler imageViewHandler;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try
    {
	    setContentView(R.layout.list);
	    concurentTp = Executors.newFixedThreadPool(3);
      imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();
      downloader = new URLDownloader();
      // valueOf needs an exact enum constant name. A missing or unknown extra throws, and the
      // outer catch then skips the fetch, leaving the loading text in place.
      NewProcSearchXMLHandler.RankGroup rankGroup = NewProcSearchXMLHandler.RankGroup.valueOf(getIntent().getStringExtra("rankGroup"));
      
      final NewProcSearchXMLHandler newProcSearchXMLHandler = new NewProcSearchXMLHandler(rankGroup);
      
      final TextView txtMessage = (TextView)findViewById(android.R.id.empty);
      txtMessage.setText("載入中請稍侯...");
      
      final Handler completedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          Adapter adpter = new Adapter();
          setListAdapter(adpter);
          adpter.notifyDataSetChanged();
        }
      };
      
      final Handler failedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          txtMessage.setText("沒有符合的指定內容");
        }
      };
      
      
      concurentTp.execute(new Runnable()
      {

        public void run() {
          newProcSearchXMLHandler.update();
          if (newProcSearchXMLHandler.getItems().size() > 0) {
            // Assigned before the message is sent, so the adapter created in completedHandler sees
            // the list.
            itemList = newProcSearchXMLHandler.getItems();
            completedHandler.sendEmptyMessage(0);
          } else {
            failedHandler.sendEmptyMessage(0);
          }
        }
        
      });
    }
    catch (Exception ex)
    {
      
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    concurentTp.shutdown();
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    
    try
    {
      // The list position indexes itemList directly, matching the Adapter's getItemId.
      NewProcSearchXMLHandler.Item item = itemList.get(position);
      
      Intent intent = new Intent(NewProcSearch.this,NewProcDetail.class);
      intent.putExtra("id", item.id);
      intent.putExtra("title", item.Name);
      startActivity(intent);
    }
    catch (Exception ex)
    {
      
    }
  }

  private class Adapter extends BaseAdapter {

    public int getCount() {
      return itemList.size();
    }

    public Object getItem(int position) {
      return itemList.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(NewProcSearch.this).inflate(R.layout.newprocrow, null);
      }
      
      final NewProcSearchXMLHandler.Item item = itemList.get(position);
      
      final ImageView imageProc = (ImageView)convertView.findViewById(R.newprocrow.image);
      
      final TextView txtName = (TextView)convertView.findViewById(R.newprocrow.txtName);
      final TextView txtAddress = (TextView)convertView.findViewById(R.newprocrow.txtAddress);
      txtName.setText(item.Name);
      txtAddress.setText(item.Address);
      
      final String path = String.format("%s%s", item.Prefix.trim(), item.Thumb.trim());
      // The position is stored as the tag so a queued download can tell whether this recycled view
      // still shows the same row.
      imageProc.setTag(position);
      if (item.ThumbCache != null) {    
          imageProc.setVisibility(View.VISIBLE);
            
          imageProc.setImageBitmap(item.ThumbCache);
      } else {
          // INVISIBLE keeps the image's space in the row while the download is pending.
          imageProc.setVisibility(View.INVISIBLE);
            
          concurentTp.execute(new Runnable() {
  
            public void run() {
              // If the view has been reused for another position by the time the task runs, the
              // tag differs and the download is skipped.
              if (imageProc.getTag().equals(position)) {
                try
                {
                  // The bitmap is cached on the item, so later getView calls for this row use the
                  // ThumbCache branch and skip the download.
                  item.ThumbCache = downloader.getImageBitmap(path);
                  if (item.ThumbCache != null) {
                    imageViewHandler.sendMessage(position,imageProc,item.ThumbCache);
                  } else { 
                    equals(null);  
                  }
                }
                catch (Exception ex)
                {
                  ex.equals(null);
                }
              }
            }
            
          });
      }
      
      return convertView;
    }
    
  }
}
