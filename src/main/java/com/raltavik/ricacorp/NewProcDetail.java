/*
 * Shows a loading screen, fetches the detail record for the intent's "id" on a worker thread, and
 * then fills the detail layout from the first parsed item. The worker picks one of two main-thread
 * Handlers: completedHandler swaps in the detail layout and binds every field, while
 * serverFailedHandler writes an error into the loading screen's empty view. Each button gathers
 * index-aligned string lists from the item (names and contacts, paths and captions, or thumbnail
 * and full paths) and passes them as extras to another activity. Optional fields with no value
 * have their row and divider hidden. The same thread pool also downloads the thumbnail, and
 * onDestroy shuts it down.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.XMLFeed.NewProcDetailXMLHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewProcDetail extends Activity {

  /**
   * Five-thread pool created in onCreate. It runs the feed fetch and the thumbnail download, and
   * is shut down in onDestroy.
   */
  private ExecutorService concurrentTp;

  /** Called when the activity is first created. */
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    try
    {
      // The loading layout supplies the android.R.id.empty TextView that serverFailedHandler
      // writes its error into.
      super.setContentView(R.layout.loading);
    
      // The title extra is optional. Without it the activity keeps its default title.
      if (getIntent().getStringExtra("title") != null) {
        setTitle(getIntent().getStringExtra("title"));
      }
      // NewProcSearch fills this extra from the item's id. The handler built on the next line
      // fetches the record for that id when update() runs.
      final String id = getIntent().getStringExtra("id");
      final NewProcDetailXMLHandler newProcDetailXMLHandler = new NewProcDetailXMLHandler(id);
      concurrentTp = Executors.newFixedThreadPool(5);
      final ImageViewHandler imageViewHandler = ImageViewHandler.obtainDefaultHandler();
      
      // Looked up while the loading layout is showing, so it points at that layout's view. It can
      // be null if the layout lacks the id, which is why serverFailedHandler checks it.
      final TextView txtMessage = (TextView)findViewById(android.R.id.empty);
      // These Handlers are created in onCreate on the main thread, so handleMessage runs on the UI
      // thread and may change views that the worker thread must not touch.
      final Handler completedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          try
          {
            // The layout must be replaced before any findViewById below. Otherwise the lookups
            // search the loading layout and return null.
            NewProcDetail.super.setContentView(R.layout.newprocdetail);
            Log.d("NewProcDetail, id:", id);
            // Only the first item is shown. The worker sends to this handler only when
            // getItems().size() > 0, so index 0 exists.
            final NewProcDetailXMLHandler.Item item = newProcDetailXMLHandler.getItems().get(0);
              
            final TextView txtAddress = (TextView)findViewById(R.newprocdetail.txtAddress);
            final TextView txtArea = (TextView)findViewById(R.newprocdetail.txtArea);
            final TextView txtBlockCount = (TextView)findViewById(R.newprocdetail.txtBlockCount);
            final TextView txtDeveloperName = (TextView)findViewById(R.newprocdetail.txtDeveloperName);
            final TextView txtName = (TextView)findViewById(R.newprocdetail.txtName);
            final TextView txtStartDate = (TextView)findViewById(R.newprocdetail.txtStartDate);
            final TextView txtUnitCount = (TextView)findViewById(R.newprocdetail.txtUnitCount);
            final TextView txtLayout = (TextView)findViewById(R.newprocdetail.txtLayout);
            final TextView txtFloorCount = (TextView)findViewById(R.newprocdetail.txtFloorCount);
            final ImageView imgProc = (ImageView)findViewById(R.newprocdetail.imgProc);
            final Button btnImages = (Button)findViewById(R.newprocdetail.btnImages);
            final Button btnFloorPLans = (Button)findViewById(R.newprocdetail.btnFloorPLans);
            final Button btnContactUs = (Button)findViewById(R.newprocdetail.btnContactUs);
            final Button btnPropCatalog = (Button)findViewById(R.newprocdetail.btnPropCatalog);
            final Button btnPriceList = (Button)findViewById(R.newprocdetail.btnPriceList);
            final LinearLayout llExtraButton = (LinearLayout)findViewById(R.newprocdetail.llExtraButton);
            final View spacer = findViewById(R.newprocdetail.spacer);
            
            // Both parts are trimmed before joining. For example, a Prefix of "img/ " and a Thumb
            // of " a.jpg" give "img/a.jpg".
            final String thumbPath = item.Prefix.trim() + item.Thumb.trim();
            // The download runs on the pool, not the UI thread. The bitmap goes to
            // imageViewHandler for imgProc, and a null result leaves the image view as it is.
            concurrentTp.execute(new Runnable() {

              public void run() {
                Bitmap bitmap = URLDownloader.getSingleInstance().getImageBitmap(thumbPath);
                if (bitmap != null) {
                  imageViewHandler.sendMessage(imgProc,bitmap);
                }
              }
            });
          
            // Set to 1 if either the catalog or the price list is present. If it stays 0, the whole
            // extra-button row is hidden.
            int haveExtraButton = 0;
            
            // The contact button gets a listener no matter what the item holds. When there is
            // nothing to show, the click produces a toast instead of opening BranchList.
            btnContactUs.setOnClickListener(new View.OnClickListener() {

              public void onClick(View v) {
                Iterator<NewProcDetailXMLHandler.Item.Branch> iBranches = item.Branches.iterator();
                
                ArrayList<String> Names = new ArrayList<String>();
                ArrayList<String> Contacts = new ArrayList<String>();
                // Set true if either branches or enquiries has an entry. Names and Contacts are
                // filled in step, so index i of each describes the same branch. Enquiries is
                // trimmed and travels as a separate list.
                boolean haveItem = false;
                while (iBranches.hasNext()) {
                  haveItem = true;
                  
                  NewProcDetailXMLHandler.Item.Branch branch = iBranches.next();
                  Names.add(branch.Name);
                  Contacts.add(branch.Contact);
                }
                
                ArrayList<String> enquiries = new ArrayList<String>();
                Iterator<String> iEnquiry = item.Enquiry.iterator();
                while (iEnquiry.hasNext()) {
                  haveItem = true;
                  enquiries.add(iEnquiry.next().trim());
                }
                
                if (haveItem) {
                  Intent intent = new Intent(NewProcDetail.this,BranchList.class);
                  intent.putStringArrayListExtra("Names", Names);
                  intent.putStringArrayListExtra("Contacts", Contacts);
                  intent.putStringArrayListExtra("enquiries", enquiries);
                  startActivity(intent);
                } else {
                  Toast.makeText(NewProcDetail.this, "此樓盤沒有聯絡方式", Toast.LENGTH_LONG).show();
                }
              }
              
            });
            
            // The catalog button is wired only when the list has entries; otherwise the button is
            // removed from the layout.
            if (item.PropCatalog.size() > 0) {
              btnPropCatalog.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                  Iterator<NewProcDetailXMLHandler.Item.File> iPropCatalog = item.PropCatalog.iterator();
                  ArrayList<String> Paths = new ArrayList<String>();
                  ArrayList<String> Captions = new ArrayList<String>();
                  
                  boolean haveItem = false;
                  while (iPropCatalog.hasNext()) {
                    haveItem = true;
                    NewProcDetailXMLHandler.Item.File file = iPropCatalog.next();
                    Paths.add(file.Url.trim());
                    Captions.add(file.caption.trim());
                  }
                  
                  if (haveItem) {
                    Intent intent = new Intent(NewProcDetail.this,FileViewerVertical.class);
                    intent.putStringArrayListExtra("Paths", Paths);
                    intent.putStringArrayListExtra("Captions", Captions);
                    intent.putExtra("title", "售樓說明書");
                    startActivity(intent);
                  } else {
                    Toast.makeText(NewProcDetail.this, "此樓盤沒有售樓說明書", Toast.LENGTH_LONG).show();
                  }
                }
                
              });
              // Flags that at least one extra button stays. The row is hidden at the end only if
              // neither the catalog nor the price list had entries.
              haveExtraButton |= 1;
            } else {
              btnPropCatalog.setVisibility(Button.GONE);
              // The spacer is hidden when either extra button is missing, so a single remaining
              // button has no spacer beside it.
              spacer.setVisibility(View.GONE);
            }
            
            // Same pattern as the catalog: wire the listener and set the flag when entries exist,
            // otherwise remove the button and the spacer.
            if (item.PriceList.size() > 0) {
              btnPriceList.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                  Iterator<NewProcDetailXMLHandler.Item.File> iPriceList = item.PriceList.iterator();
                  ArrayList<String> Paths = new ArrayList<String>();
                  ArrayList<String> Captions = new ArrayList<String>();
                  
                  boolean haveItem = false;
                  while (iPriceList.hasNext()) {
                    haveItem = true;
                    NewProcDetailXMLHandler.Item.File file = iPriceList.next();
                    Paths.add(file.Url.trim());
                    Captions.add(file.caption.trim());
                  }
                  
                  if (haveItem) {
                    Intent intent = new Intent(NewProcDetail.this,FileViewerVertical.class);
                    intent.putStringArrayListExtra("Paths", Paths);
                    intent.putStringArrayListExtra("Captions", Captions);
                    intent.putExtra("title", "價目表");
                    startActivity(intent);
                  } else {
                    Toast.makeText(NewProcDetail.this, "此樓盤沒有價目表", Toast.LENGTH_LONG).show();
                  }
                }
                
              });
              haveExtraButton |= 1;
            } else {
              btnPriceList.setVisibility(Button.GONE);
              spacer.setVisibility(View.GONE);
            }
            
            // Zero means both the catalog and the price list were empty, so the whole extra-button
            // row is removed.
            if (haveExtraButton == 0) {
              llExtraButton.setVisibility(View.GONE);
            }
            
            // Builds three index-aligned lists for GalleryViewerVertical. Thumbnail and full paths
            // each get the item's Prefix, and captions are passed untrimmed.
            btnImages.setOnClickListener(new View.OnClickListener() {

              public void onClick(View v) {
                Iterator<NewProcDetailXMLHandler.Item.Photo> iImages = item.Images.iterator();
                ArrayList<String> ThumbPaths = new ArrayList<String>();
                ArrayList<String> Paths = new ArrayList<String>();
                ArrayList<String> Captions = new ArrayList<String>();
                
                boolean haveItem = false;
                while (iImages.hasNext()) {
                  haveItem = true;
                  NewProcDetailXMLHandler.Item.Photo image = iImages.next();
                  // Prefix and each file name are trimmed separately before joining, in the same
                  // way as the main thumbnail.
                  String imgPath = item.Prefix.trim() + image.Thumb.trim();
                  ThumbPaths.add(imgPath);
                  imgPath = item.Prefix.trim() + image.Full.trim();
                  Paths.add(imgPath);
                  Captions.add(image.Caption);
                }
                
                if (haveItem) {
                  Intent intent = new Intent(NewProcDetail.this,GalleryViewerVertical.class);
                  intent.putStringArrayListExtra("ThumbPaths", ThumbPaths);
                  intent.putStringArrayListExtra("Paths", Paths);
                  intent.putStringArrayListExtra("Captions", Captions);
                  intent.putExtra("title", "相冊");
                  startActivity(intent);
                } else {
                  Toast.makeText(NewProcDetail.this, "對不起，暫時未能提供相關相冊", Toast.LENGTH_LONG).show();
                }
              }
              
            });
            
            // Same as the image gallery, but built from FloorPlans and opened under a different
            // title.
            btnFloorPLans.setOnClickListener(new View.OnClickListener() {

              public void onClick(View v) {
                Iterator<NewProcDetailXMLHandler.Item.Photo> iFlooarPlans = item.FloorPlans.iterator();
                ArrayList<String> ThumbPaths = new ArrayList<String>();
                ArrayList<String> Paths = new ArrayList<String>();
                ArrayList<String> Captions = new ArrayList<String>();
                
                boolean haveItem = false;
                while (iFlooarPlans.hasNext()) {
                  haveItem = true;
                  NewProcDetailXMLHandler.Item.Photo flooarPlan = iFlooarPlans.next();
                  String imgPath = item.Prefix.trim() + flooarPlan.Thumb.trim();
                  ThumbPaths.add(imgPath);
                  imgPath = item.Prefix.trim() + flooarPlan.Full.trim();
                  Paths.add(imgPath);
                  Captions.add(flooarPlan.Caption);
                }
                
                if (haveItem) {
                  Intent intent = new Intent(NewProcDetail.this,GalleryViewerVertical.class);
                  intent.putStringArrayListExtra("ThumbPaths", ThumbPaths);
                  intent.putStringArrayListExtra("Paths", Paths);
                  intent.putStringArrayListExtra("Captions", Captions);
                  intent.putExtra("title", "平面圖");
                  startActivity(intent);
                } else {
                  Toast.makeText(NewProcDetail.this, "對不起，暫時未能提供相關平面圖", Toast.LENGTH_LONG).show();
                }
              }
              
            });
            
            // Each optional field follows the same rule: set the text if the value is non-null and
            // non-empty, otherwise hide the row and its divider. The length check runs before
            // trimming, so a value of only spaces keeps its row and shows as blank.
            if (item.Address != null && item.Address.length() > 0) { 
                    txtAddress.setText(item.Address);
            }
            else
            {
              final View rowAddress = findViewById(R.newprocdetail.rowAddress);
              final View divAddress = findViewById(R.newprocdetail.divAddress);
              rowAddress.setVisibility(View.GONE);
              divAddress.setVisibility(View.GONE);
            }
            
            if (item.Size != null && item.Size.length() > 0) {
              txtArea.setText(String.format("%s", item.Size == null ? "" : item.Size.trim()));
            }
            else
            {
              final View rowArea = findViewById(R.newprocdetail.rowArea);
              final View divArea = findViewById(R.newprocdetail.divArea);
              rowArea.setVisibility(View.GONE);
              divArea.setVisibility(View.GONE);
            }
            
            if (item.FloorCnt != null && item.FloorCnt.length() > 0) {
              // replace removes every space, not just the ends. For example, "30 - 40" becomes
              // "30-40".
              txtFloorCount.setText(String.format("%s", item.FloorCnt.replace(" ", "").trim()));
            }
            else
            {
              final View rowFloorCount = findViewById(R.newprocdetail.rowFloorCount);
              final View divFloorCount = findViewById(R.newprocdetail.divFloorCount);
              rowFloorCount.setVisibility(View.GONE);
              divFloorCount.setVisibility(View.GONE);
            }
            
            if (item.Layout != null && item.Layout.length() > 0) {
              txtLayout.setText(String.format("%s", item.Layout.replace(" ", "").trim()));
            }
            else
            {
              final View rowLayout = findViewById(R.newprocdetail.rowLayout);
              final View divLayout = findViewById(R.newprocdetail.divLayout);
              rowLayout.setVisibility(View.GONE);
              divLayout.setVisibility(View.GONE);
            }
            
            if (item.BlockCnt != null && item.BlockCnt.length() > 0) {
              txtBlockCount.setText(item.BlockCnt.trim());
            }
            else
            {
              final View rowBlockCount = findViewById(R.newprocdetail.rowBlockCount);
              final View divBlockCount = findViewById(R.newprocdetail.divBlockCount);
              rowBlockCount.setVisibility(View.GONE);
              divBlockCount.setVisibility(View.GONE);
            }
            
            // The test is inverted, but the rule matches the other rows. A present name is trimmed
            // and then has all spaces removed.
            if (item.DeveloperName == null || item.DeveloperName.length() == 0) {
              final View rowDeveloperName = findViewById(R.newprocdetail.rowDeveloperName);
              final View divDeveloperName = findViewById(R.newprocdetail.divDeveloperName);
              rowDeveloperName.setVisibility(View.GONE);
              divDeveloperName.setVisibility(View.GONE);
            } else {
              txtDeveloperName.setText(item.DeveloperName.trim().replace(" ", ""));
            }
            
            // The name has no row-hiding branch, so it is set directly from the trimmed value.
            txtName.setText(item.Name.trim());
            
            if (item.StartDate != null && item.StartDate.length() > 0) {
              txtStartDate.setText(item.StartDate.trim());
            }
            else
            {
              final View rowStartDate = findViewById(R.newprocdetail.rowStartDate);
              final View divStartDate = findViewById(R.newprocdetail.divStartDate);
              rowStartDate.setVisibility(View.GONE);
              divStartDate.setVisibility(View.GONE);
            }
            
            // The unit count is numeric, so zero or a negative value counts as absent and hides
            // the row. For example, 120 is shown as "120".
            if (item.UnitCnt > 0) {
              txtUnitCount.setText(String.format("%d", item.UnitCnt));
            } else {
              final View rowUnitCount = findViewById(R.newprocdetail.rowUnitCount);
              final View divUnitCount = findViewById(R.newprocdetail.divUnitCount);
              rowUnitCount.setVisibility(View.GONE);
              divUnitCount.setVisibility(View.GONE);
            }
          }
          catch (Exception ex)
          {
            ex.equals(null);
          }
        }
        
      };
      
      // Runs on the UI thread for both an empty result and an exception. The loading layout stays
      // up with the error text in its empty view.
      final Handler serverFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if (txtMessage != null) {
            txtMessage.setText("服務器錯誤, 請稍後再試。");
          }
        }
      };
      
      // The fetch runs off the UI thread. update() fills the handler, and the item count decides
      // which Handler is told. An exception from update or getItems is printed and then treated as
      // a server failure.
      concurrentTp.execute(new Runnable() {

        public void run() {
          try
          {
            newProcDetailXMLHandler.update();
            if (newProcDetailXMLHandler.getItems().size() > 0) {
              completedHandler.sendEmptyMessage(0);
            } else {
              serverFailedHandler.sendEmptyMessage(0);
            }
          } catch (Exception e) {
            e.printStackTrace();
            serverFailedHandler.sendEmptyMessage(0);
          }
        }
        
      });
    }
    catch (Exception ex)
    {
      ex.equals(null);
    }
      
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // shutdown stops new tasks from being accepted but does not interrupt a fetch or download
    // already running.
    concurrentTp.shutdown();
  }
    
}
