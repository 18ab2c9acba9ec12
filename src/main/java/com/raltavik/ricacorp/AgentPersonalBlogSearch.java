/*
 * Shows a search form for agent blogs, with licence-number and name fields, a market-scope picker
 * and a reset button. A worker thread loads the scope list and posts a message to a Handler. That
 * Handler enables the picker: a zone dialog opens a second dialog listing that zone's scopes. The
 * chosen zone and scope live in the volatile fields. Search starts AgentPersonalBlogSearchResult
 * with the typed text, plus the chosen scope's code and type when one is set.
 */
package com.raltavik.ricacorp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.raltavik.ricacorp.XMLFeed.AllScopeListXMLHandler;
import com.raltavik.ricacorp.XMLFeed.AllScopeListXMLHandler.Item;
import com.raltavik.ricacorp.controls.Zones;
import com.raltavik.ricacorp.controls.Zones.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class AgentPersonalBlogSearch extends Activity {
	
	/**
	 * Scope lists keyed by Zone constant names; written by the worker thread and read on the UI
	 * thread, and null until a load returns at least one key.
	 */
	private volatile Hashtable<String, ArrayList<Item>> categoryList;
	/**
	 * Null means no scope chosen; when set, its code and type go into the search intent.
	 */
	private volatile Item currentScope;
	/**
	 * Used only to preselect the matching zone when the zone dialog reopens.
	 */
	private volatile Zone currentZone;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			super.setContentView(R.layout.agentpersonalblogsearch);
			super.setTitle("代理個人筍盤Blog");
			final Button btnSearch = (Button)findViewById(R.agentpersonalblogsearch.btnSearch);
			final EditText editAlic = (EditText)findViewById(R.agentpersonalblogsearch.editAlic);
			final EditText editAName = (EditText)findViewById(R.agentpersonalblogsearch.editAName);
			final Button btnMarketScope = (Button)findViewById(R.agentpersonalblogsearch.btnMarketScope);
			final Button btnReset = (Button)findViewById(R.agentpersonalblogsearch.btnReset);
			
			// Reset clears both selections and both text fields, so the next search sends no code
			// or type.
			btnReset.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentZone = null;
					currentScope = null;
					btnMarketScope.setText("市場分區: 未選取");
					editAlic.setText("");
					editAName.setText("");
				}
			});
			
			currentZone = null;
			
			btnSearch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String alic = editAlic.getText().toString();
					String name = editAName.getText().toString();
					Intent intent = new Intent(AgentPersonalBlogSearch.this, AgentPersonalBlogSearchResult.class);
					intent.putExtra("alic", alic);
					intent.putExtra("name", name);
					// With no scope chosen, the result activity gets only alic and name, which may
					// be empty strings.
					if (currentScope != null) {
						intent.putExtra("code", currentScope.code);
						intent.putExtra("type", currentScope.type);
					}
					startActivity(intent);
				}
			});
			
			final AllScopeListXMLHandler scopesXMLHandler = new AllScopeListXMLHandler();
			
			btnMarketScope.setText("市場分區: 載入中...");
			
			// Handler To set button text
			final Handler btnMarketScopeHandler = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			        super.handleMessage(msg);
			        btnMarketScope.setText("市場分區: 未選取");
			        btnMarketScope.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							final String[] items = new String[categoryList.keySet().size()];
							final String[] zoneName = new String[categoryList.keySet().size() + 1];
							final Zone[] zone = new Zone[categoryList.keySet().size()];
							final List<Item>[] allScopeList = (List<Item>[])new List[categoryList.keySet().size()];
							// Zones come from Zone.values() in declaration order, one per key in
							// categoryList. Each zone's name is the key for its scope list, so
							// with three keys only the first three constants are used.
							for (int n = 0; n < categoryList.keySet().size(); n++) {
								zone[n] = Zone.values()[n];
								items[n] = zone[n].name();
								allScopeList[n] = categoryList.get(items[n]);
								zoneName[n] = Zones.getZoneName(zone[n]);
							}
							// An extra final entry; choosing it clears the zone and scope instead
							// of opening a scope list.
							zoneName[zoneName.length - 1] = "取消選擇";
							int currentCategoryIndex = -1;
							if (currentZone != null) {
								// The found index preselects that zone; -1 leaves no entry
								// checked.
								currentCategoryIndex = Arrays.binarySearch(items, currentZone.name());
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(AgentPersonalBlogSearch.this);
							builder.setTitle("請選擇地區");
							builder.setSingleChoiceItems(zoneName, currentCategoryIndex, new DialogInterface.OnClickListener() {
							    public void onClick(final DialogInterface dialog, final int item) {
							    	if (item != zoneName.length - 1) {
								    	final List<Item> scopeList = allScopeList[item];
								    	AlertDialog.Builder builder = new AlertDialog.Builder(AgentPersonalBlogSearch.this);
								    	builder.setTitle(Zones.getZoneName(zone[item]));
										final String scopes[] = new String[scopeList.size()];
										int scopeIndex = 0;
										for (Item iScopes : scopeList) {
											scopes[scopeIndex] = iScopes.nameTc;
											scopeIndex++;
										}
										// No scope is preselected. Picking one stores both zone
										// and scope, updates the button and closes both the scope
										// dialog and the zone dialog.
										builder.setSingleChoiceItems(scopes, -1, new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface childDialog, int which) {
												currentZone = zone[item];
												currentScope = scopeList.get(which);
												btnMarketScope.setText(String.format("市場分區: %s", currentScope.nameTc));
										    	childDialog.dismiss();
												dialog.dismiss();
										    }
										});
										AlertDialog alertScope = builder.create();
								    	alertScope.show();
							    	} else {
										currentZone = null;
										currentScope = null;
								        btnMarketScope.setText("市場分區: 未選取");
										dialog.dismiss();
							    	}
							    }
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
			    }
			};
			
			// Real Work Thread
			Thread search = new Thread(){
				public void run(){
					super.run();
					scopesXMLHandler.update();
					// When the load yields no keys, no message is sent, so the button keeps its
					// loading text and never gets a listener.
					if (scopesXMLHandler.getItems().keySet().size() > 0) {
						categoryList = scopesXMLHandler.getItems();
				        // Work Done, send message to handler
				        btnMarketScopeHandler.sendEmptyMessage(0);
					}
				}
			};
			search.start();
		} catch (Exception e) {
		}
    }
}
