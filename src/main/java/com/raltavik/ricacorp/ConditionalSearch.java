/*
 * Builds a property search form and hands the chosen criteria to ConditionalSearchResult. The sale
 * and rental tabs set isSale; two seek bars map steps 0–6 onto fixed area and price/rent ranges
 * stored in the min/max fields; a spinner picks the room count. A background thread loads
 * districts into categoryList, and a Handler on the UI thread then enables a two-level dialog that
 * sets currentZone and currentScope. The search button reads this shared state and puts it into
 * Intent extras. A bound of 0 means no limit on that side.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavik.centaline.controls.TabButton;
import com.raltavik.ricacorp.XMLFeed.AllScopeListXMLHandler;
import com.raltavik.ricacorp.controls.NumberFormat;
import com.raltavik.ricacorp.controls.Zones;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ConditionalSearch extends Activity {
	/**
	 * The spinner position is sent as rmCnt, so this order matters: position 0 is the no-limit
	 * entry and position n is n rooms.
	 */
	public static final String[] Layout = new String[] { "不限", "1房",
			"2房", "3房", "4房", "5房" };

	/**
	 * null currentZone and currentScope mean no district is chosen. categoryList is written by the
	 * loader thread and read on the UI thread.
	 */
	private volatile Zones.Zone currentZone;
	private volatile AllScopeListXMLHandler.Item currentScope;
	private volatile Hashtable<String, ArrayList<AllScopeListXMLHandler.Item>> categoryList;

	/**
	 * Prices and rents are in dollars and areas in feet; 0 leaves that side open, and both at 0
	 * means no limit.
	 */
	int minP = 0, maxP = 0;
	int minS = 0, maxS = 0;
	int minR = 0, maxR = 0;
	/**
	 * Set by the tab listeners and read by the price bar listener to pick sale or rental label
	 * formats.
	 */
	boolean isSale = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			super.setContentView(R.layout.conditionalsearch);
			this.setTitle("條件搜尋");

			final EditText editSearch = (EditText) findViewById(R.conditionalsearch.editCondition);
			final Button btnMarketScope = (Button) findViewById(R.conditionalsearch.btnMarketScope);
			final TabButton btnRental = (TabButton) findViewById(R.conditionalsearch.btnRental);
			final TabButton btnSale = (TabButton) findViewById(R.conditionalsearch.btnSale);
			final Button btnSearch = (Button) findViewById(R.conditionalsearch.btnSearch);
			final Button btnReset = (Button) findViewById(R.conditionalsearch.btnReset);

			final TextView txtArea = (TextView) findViewById(R.conditionalsearch.txtArea);
			final TextView txtPrice = (TextView) findViewById(R.conditionalsearch.txtPrice);

			final TextView txtPriceLabel = (TextView) findViewById(R.conditionalsearch.txtPriceLabel);

			final SeekBar skbPrice = (SeekBar) findViewById(R.conditionalsearch.skbPrice);
			final SeekBar skbArea = (SeekBar) findViewById(R.conditionalsearch.skbArea);

			// Switching mode resets both bars to step 0, clearing ranges chosen for the other
			// mode.
			btnSale.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					btnSale.setChecked(true);
					btnRental.setChecked(false);
					txtPriceLabel.setText("價格");
					skbPrice.setProgress(0);
					skbArea.setProgress(0);
					isSale = true;
				}
			});

			btnRental.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					btnRental.setChecked(true);
					btnSale.setChecked(false);
					txtPriceLabel.setText("租金");
					skbPrice.setProgress(0);
					skbArea.setProgress(0);
					isSale = false;
				}
			});

			skbArea
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Each step maps to one area band; for example, progress 3 gives minS
							// 800 and maxS 1200, while step 6 gives minS 2000 and maxS 0, an open
							// upper bound.
							switch (progress) {
							case 0:
								minS = 0;
								maxS = 0;
								break;
							case 1:
								minS = 0;
								maxS = 500;
								break;
							case 2:
								minS = 500;
								maxS = 800;
								break;
							case 3:
								minS = 800;
								maxS = 1200;
								break;
							case 4:
								minS = 1200;
								maxS = 1500;
								break;
							case 5:
								minS = 1500;
								maxS = 2000;
								break;
							case 6:
								minS = 2000;
								maxS = 0;
								break;
							default:
								minS = 0;
								maxS = 0;
								break;
							}

							// Which bound is zero picks the label: both zero means no limit, zero
							// min means "or below", zero max means "or above", and otherwise a
							// from–to range.
							if (minS == 0 && maxS == 0)
								txtArea.setText("不限");
							else if (minS == 0)
								txtArea.setText(String.format("%s呎或以下",
										NumberFormat.addComma(maxS)));
							else if (maxS == 0)
								txtArea.setText(String.format("%s呎以上",
										NumberFormat.addComma(minS)));
							else
								txtArea.setText(String.format("%s呎至%s呎",
										NumberFormat.addComma(minS),
										NumberFormat.addComma(maxS)));
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
			skbArea.setProgress(0);
			skbArea.setThumbOffset(1);

			skbPrice
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Each step sets the sale and rental bounds together, so the search
							// button can pick either set without recomputing; for example, step 2
							// gives sale 2,000,000–3,000,000 and rent 6,000–8,000.
							switch (progress) {
							case 0:
								minP = 0;
								maxP = 0;
								minR = 0;
								maxR = 0;
								break;
							case 1:
								minP = 0;
								maxP = 2000000;
								minR = 0;
								maxR = 6000;
								break;
							case 2:
								minP = 2000000;
								maxP = 3000000;
								minR = 6000;
								maxR = 8000;
								break;
							case 3:
								minP = 3000000;
								maxP = 5000000;
								minR = 8000;
								maxR = 10000;
								break;
							case 4:
								minP = 5000000;
								maxP = 8000000;
								minR = 10000;
								maxR = 12000;
								break;
							case 5:
								minP = 8000000;
								maxP = 12000000;
								minR = 12000;
								maxR = 15000;
								break;
							case 6:
								minP = 12000000;
								maxP = 0;
								minR = 15000;
								maxR = 0;
								break;
							default:
								minP = 0;
								maxP = 0;
								minR = 0;
								maxR = 0;
								break;
							}

							// Sale prices are formatted with NumberFormat.getChineseNumber, and
							// rents with a dollar sign and NumberFormat.addComma.
							if (isSale) {
								if (minP == 0 && maxP == 0)
									txtPrice.setText("不限");
								else if (minP == 0)
									txtPrice.setText(String.format("%s或以下",
											NumberFormat
													.getChineseNumber(maxP)));
								else if (maxP == 0)
									txtPrice.setText(String.format("%s或以上",
											NumberFormat
													.getChineseNumber(minP)));
								else
									txtPrice.setText(String.format("%s至%s",
											NumberFormat
													.getChineseNumber(minP),
											NumberFormat
													.getChineseNumber(maxP)));
							} else {
								if (minR == 0 && maxR == 0)
									txtPrice.setText("不限");
								else if (minR == 0)
									txtPrice.setText(String.format("$%s或以下",
											NumberFormat.addComma(maxR)));
								else if (maxR == 0)
									txtPrice.setText(String.format("$%s或以上",
											NumberFormat.addComma(minR)));
								else
									txtPrice.setText(String.format("$%s至$%s",
											NumberFormat.addComma(minR),
											NumberFormat.addComma(maxR)));
							}
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
			skbPrice.setProgress(0);
			skbPrice.setThumbOffset(1);

			final Spinner spLayout = (Spinner) findViewById(R.conditionalsearch.spLayout);
			// Subclassed only to enlarge drop-down entries; setTextSize(float) takes scaled
			// pixels, so 24 is 24sp.
			final ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, Layout) {
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View dropDownView = super.getDropDownView(position,
							convertView, parent);
					if (dropDownView instanceof TextView)
						((TextView) dropDownView).setTextSize(24);
					return dropDownView;
				}
			};
			spLayout.setAdapter(spAdapter);

			final AllScopeListXMLHandler scopesXMLHandler = new AllScopeListXMLHandler();
			btnMarketScope.setText("地區: 載入中...");
			// Created on the UI thread, so handleMessage runs there and may touch views. The
			// button gets its click listener only here, so until districts load it shows the
			// loading text and does nothing when tapped.
			final Handler btnMarketScopeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					btnMarketScope.setText("地區: 未選取");
					btnMarketScope.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The arrays are sized by the category count; zoneName has one
									// extra last slot that holds the cancel entry.
									String[] items = new String[categoryList.keySet()
											.size()];
									final String[] zoneName = new String[categoryList
											.keySet().size() + 1];
									final Zones.Zone[] zone = new Zones.Zone[categoryList.keySet()
											.size()];
									final List<AllScopeListXMLHandler.Item>[] allScopeList = new List[categoryList
											.keySet().size()];

									for (int n = 0; n < categoryList.keySet()
											.size(); n++) {
										// Category n is taken as the nth Zones.Zone constant and
										// looked up by its name, so categoryList keys are expected
										// to be the names of the first N constants in declaration
										// order.
										zone[n] = Zones.Zone.values()[n];
										items[n] = zone[n].name();
										allScopeList[n] = categoryList.get(items[n]);
										zoneName[n] = Zones.getZoneName(zone[n]);
									}
									zoneName[zoneName.length - 1] = "取消選擇";

									// binarySearch expects items to be sorted. When no zone is
									// chosen the index stays -1, so the dialog opens with nothing
									// checked.
									int currentCategoryIndex = -1;
									if (currentZone != null)
										currentCategoryIndex = Arrays
												.binarySearch(items,
														currentZone.name());

									AlertDialog.Builder builder = new AlertDialog.Builder(
											ConditionalSearch.this);
									builder.setTitle("請選擇地區");
									builder
											.setSingleChoiceItems(
													zoneName,
													currentCategoryIndex,
													new DialogInterface.OnClickListener() {
														public void onClick(
																final DialogInterface dialog,
																final int item) {
															// The last entry clears the selection; any other
															// entry opens a second dialog listing that zone's
															// scopes by nameTc.
															if (item != (zoneName.length - 1)) {
																final List<AllScopeListXMLHandler.Item> scopeList = allScopeList[item];
																AlertDialog.Builder scopeBuilder = new AlertDialog.Builder(
																		ConditionalSearch.this);
																scopeBuilder
																		.setTitle(Zones
																				.getZoneName(zone[item]));
																String[] scopes = new String[scopeList
																		.size()];
																Iterator<AllScopeListXMLHandler.Item> iScopes = scopeList
																		.iterator();
																int scopeIndex = 0;
																while (iScopes
																		.hasNext()) {
																	scopes[scopeIndex++] = iScopes
																			.next().nameTc;
																}
																scopeBuilder
																		.setSingleChoiceItems(
																				scopes,
																				-1,
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface childDialog,
																							int which) {
																						// The zone and scope are set together only when a
																						// scope is picked, then both dialogs close; closing
																						// the inner dialog without a choice leaves the old
																						// selection in place.
																						currentZone = zone[item];
																						currentScope = scopeList
																								.get(which);
																						btnMarketScope
																								.setText(String
																										.format(
																												"地區: %s",
																												currentScope.nameTc));
																						childDialog
																								.dismiss();
																						dialog
																								.dismiss();
																					}
																				});
																AlertDialog alertScope = scopeBuilder
																		.create();
																alertScope.show();
															} else {
																currentZone = null;
																currentScope = null;
																btnMarketScope
																		.setText("地區: 未選取");

																dialog.dismiss();
															}
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
								}
							});

					// Moving the bars to 1 first makes the reset to 0 inside the sale listener a
					// real change. SeekBar only reports changes, so onProgressChanged then
					// refreshes both labels, and at step 0 both modes show the no-limit text.
					skbPrice.setProgress(1);
					skbArea.setProgress(1);
					btnSale.performClick();
					btnSale.setChecked(true);
				}
			};
			// Loads the districts off the UI thread. The Handler is notified only for a non-empty
			// result, so an empty load leaves the button disabled and showing the loading text.
			new Thread() {
				public void run() {
					super.run();
					scopesXMLHandler.update();
					categoryList = scopesXMLHandler.getItems();
					if (categoryList.size() > 0) {
						btnMarketScopeHandler.sendEmptyMessage(0);
					}
				}
			}.start();

			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ConditionalSearch.this,
							ConditionalSearchResult.class);
					intent.putExtra("key", editSearch.getText().toString());
					// pt is "s" or "r" from the tab state, and the bounds of the inactive mode are
					// sent as 0; for example, rental at step 2 sends minP and maxP as 0, minR 6000
					// and maxR 8000.
					intent.putExtra("pt", btnSale.isChecked() ? "s" : "r");
					intent.putExtra("rmCnt", spLayout.getSelectedItemPosition());
					intent
							.putExtra("minP", btnSale.isChecked() ? minP
									: 0);
					intent
							.putExtra("maxP", btnSale.isChecked() ? maxP
									: 0);
					intent.putExtra("minS", minS);
					intent.putExtra("maxS", maxS);
					intent
							.putExtra("minR", btnSale.isChecked() ? 0
									: minR);
					intent
							.putExtra("maxR", btnSale.isChecked() ? 0
									: maxR);
					// Without a chosen scope, the code and type extras are left out and the result
					// screen reads them as null.
					if (currentScope != null) {
						intent.putExtra("code", currentScope.code);
						intent.putExtra("type", currentScope.type);
					}
					startActivity(intent);
				}
			});

			btnReset.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editSearch.setText("");
					skbArea.setProgress(0);
					skbPrice.setProgress(0);
					spLayout.setSelection(0);
					// performClick runs the sale listener, so the mode and isSale return to sale.
					btnSale.performClick();
				}
			});
		} catch (final Exception ex) {
			;
		}
	}
}
