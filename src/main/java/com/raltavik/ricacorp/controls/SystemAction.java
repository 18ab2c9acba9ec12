/*
 * Static UI helpers for reaching someone: confirm-then-dial dialogs, a prefilled insert-contact
 * intent, a no-result dialog that links to a web page, a location-provider check and an enquiry
 * form. The enquiry dialog validates input on the UI thread and sends it from a worker thread
 * through sendMessageToAgent as an HTTP GET. The result comes back through a Handler made on the
 * UI thread, which shows a toast and closes the dialog only on success. Each method needs a
 * Context that can show dialogs or start activities.
 */
package com.raltavik.ricacorp.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltavik.ricacorp.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SystemAction {
	/**
	 * Nothing is dialled until the user confirms; ACTION_CALL dials directly, so the app needs the
	 * call-phone permission.
	 */
	public static void callPhone(final Context context, String name, final String tel){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel)));
			}
			
		});
		builder.setMessage(String.format("確認致電%s：%s", name,tel));
		builder.show();
	}
	
	/**
	 * Numbers are trimmed and prefixed with +852. A blank tel or fax is left out; a null one
	 * throws, and the catch below turns that into a toast.
	 */
	public static void addContact(final Context context, String name, String tel, String fax){
		try{
			Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType("vnd.android.cursor.dir/person");
			intent
			    .putExtra(ContactsContract.Intents.Insert.NAME, name);
			if( tel.trim().length() > 0 ){
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, "+852"
				            + tel.trim());
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
				    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);				
			}
			if( fax.trim().length() > 0 ){
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, "+852" + fax.trim());
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
			}

			context.startActivity(Intent.createChooser(intent, "請選擇儲存位置"));
		}
		catch(Exception ex){
			// Any failure while building or starting the intent ends here; the message names the
			// contact and number.
			Toast.makeText(context, String.format("未能加入%s：%s到通訊錄，請檢查你的裝置有否通訊錄功能", name,tel), Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Same confirm-then-dial flow as callPhone, but the prompt shows only the name, not the
	 * number.
	 */
	public static void callPhoneNameOnly(final Context context, String name, final String tel){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel)));
			}
			
		});
		builder.setMessage("確認致電" + name);
		builder.show();
	}

	/**
	 * Shared by noPostRecord and noAgentRecord, which differ only in the item word inserted into
	 * the apology. The positive button opens a fixed contact web page.
	 */
	private static void noRecord(final Context context, String itemName){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("聯絡", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.agency.example/cms/template.aspx?series=62")));
			}
			
		});
		builder.setMessage("很抱歉，於我們的網上資料庫中，暫時未能找到您搜尋的"+itemName+"。閣下如需要進一步協助，請按此聯絡我們。");
		builder.show();		
	}
	
	public static void noPostRecord(Context context){
		noRecord(context, "樓盤");
	}
	
	public static void noAgentRecord(Context context){
		noRecord(context,"代理");
	}
	
	/**
	 * True if either the network or the GPS location provider is enabled, so a network-only fix
	 * also counts.
	 */
	public static boolean checkGPS(Context context){
		boolean result = false;
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		result |= lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER);
		result |= lm.isProviderEnabled (LocationManager.GPS_PROVIDER);
		return result;
	}
	
	/**
	 * Builds the dialog but does not show it; the caller must show it. alic and ID go through
	 * unchanged to sendMessageToAgent.
	 */
	public static Dialog userenquiry(final Context context, final String alic, final String ID){
		final Dialog diaEnquiry = new Dialog(context);
		diaEnquiry.setContentView(R.layout.userenquiry);
		diaEnquiry.setTitle("約睇樓．問詳情");
		final EditText txtName = (EditText)diaEnquiry.findViewById(R.userenquiry.txtName);
		final EditText txtContact = (EditText)diaEnquiry.findViewById(R.userenquiry.txtContact);
		final EditText txtEmail = (EditText)diaEnquiry.findViewById(R.userenquiry.txtEmail);
		final EditText txtDetail = (EditText)diaEnquiry.findViewById(R.userenquiry.txtDetail);
		
		Button btnSubmit = (Button)diaEnquiry.findViewById(R.userenquiry.btnSubmit);
		Button btnReset = (Button)diaEnquiry.findViewById(R.userenquiry.btnReset);
		
		diaEnquiry.setCancelable(true);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created inside the click handler on the UI thread, so handleMessage runs there
				// and may touch the dialog and show toasts; what 0 means sent, and any other value
				// means failure.
				final Handler completedHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Toast.makeText(context, msg.what == 0 ? "發送完成" : "服務器錯誤, 請稍後再試。", Toast.LENGTH_LONG).show();
						if( msg.what == 0 )
							diaEnquiry.dismiss();
					}
				};
				// Name, email and detail are required; contact is optional and not checked.
				if( "".equals(txtName.getText().toString()) || 
					"".equals(txtEmail.getText().toString()) ||
					"".equals(txtDetail.getText().toString()) )
				{
					Toast.makeText(context, "請填寫必須填寫的資訊", Toast.LENGTH_LONG).show();
				}
				else if( !txtEmail.getText().toString().matches("\\b[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b") ){
					// Reached when the email fails a simple pattern: letters, digits and ._%-
					// before @, then a dotted domain ending in two to four letters.
					Toast.makeText(context, "電子郵件格式不符", Toast.LENGTH_LONG).show();
				}
				else{
					// send in the background; the handler closes the dialog when sent, or keeps it open on failure
					Thread t = new Thread(){

						@Override
						public void run() {
							super.run();
							try{
								// The EditText values are read on the worker thread when it runs;
								// any exception, including IOException, is reported as failure
								// code 1.
								completedHandler.sendEmptyMessage(sendMessageToAgent(alic, ID, txtName.getText().toString(),
										txtContact.getText().toString(),txtEmail.getText().toString(),
										txtDetail.getText().toString()) ? 0 : 1);
							}
							catch(Exception e){ completedHandler.sendEmptyMessage(1); }
						}	
					};
					t.start();
				}
			}			
		});
		
		// Clears all four fields but leaves the dialog open.
		btnReset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				txtName.setText("");
				txtContact.setText("");
				txtEmail.setText("");
				txtDetail.setText("");
			}
			
		});
		
		return diaEnquiry;
		
	}
	
	/**
	 * Returns true only for HTTP 200 and false for any other status; connection errors throw
	 * IOException to the caller.
	 */
	public static boolean sendMessageToAgent(String alic, String ID, String Name, String Contact, String Email,  String Detail) throws IOException{
		URL url;
		boolean success = true;
		// The query carries name, contact, email, detail and alic, each URL-encoded; ID is added
		// below only when it is non-empty.
		String strURL = String.format(
				"http://apps.agency.example:1888/Enquiry.ashx?name=%s&contact=%s&email=%s&detail=%s&alic=%s", 
				URLEncoder.encode(Name),URLEncoder.encode(Contact),URLEncoder.encode(Email),URLEncoder.encode(Detail),
				URLEncoder.encode(alic),URLEncoder.encode(ID));

		if (ID != null && ID.length() > 0)
			strURL = strURL + String.format("&ID=%s", ID);

		url = new URL(strURL);
		
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		// connect() sends the GET request, getResponseCode waits for the status, and the
		// connection is closed before the result is returned.
		con.connect();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
			success = false;
		con.disconnect();
		return success;
	}	
}
