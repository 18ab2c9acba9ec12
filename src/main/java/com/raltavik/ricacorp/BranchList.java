/*
 * Shows a list of branches, each with a name and phone number, followed by enquiry email
 * addresses, all taken from the launching Intent's extras. onCreate pairs the "Names" and
 * "Contacts" lists into OrderMessage entries, stores the "enquiries" list and then attaches the
 * Adapter. The Adapter and onListItemClick both treat the first list.size() positions as branches
 * and the rest as emails offset by list.size(). Tapping a branch starts a phone call through
 * SystemAction.callPhone, and tapping an email opens a mailto: view Intent.
 */
package com.raltavik.ricacorp;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavik.centaline.controls.ImageViewHandler;
import com.raltavik.centaline.controls.URLDownloader;
import com.raltavik.ricacorp.controls.SystemAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BranchList extends ListActivity {
	/**
	 * Rows 0 to list.size()-1 are branches and later rows index enquiries at pos - list.size();
	 * for example, with 3 branches and 2 emails getCount gives 5 and row 4 shows enquiries.get(1).
	 */
	public class Adapter extends BaseAdapter {
		public int getCount() {
			// Both list and enquiries must be non-null here, which holds once onCreate has reached
			// setListAdapter.
			return list.size() + enquiries.size();
		}

		public Object getItem(int pos) {
			return null;
		}

		public long getItemId(int pos) {
			return 0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			// Both row kinds share one layout, so a recycled view may still carry the other kind's
			// visibility, which is why each branch below sets all three views' visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(BranchList.this).inflate(
						R.layout.branchrow, null);
			}

			TextView txtName = (TextView) convertView
					.findViewById(R.branchrow.txtName);
			TextView txtEmail = (TextView) convertView
					.findViewById(R.branchrow.txtEmail);
			TextView txtTel = (TextView) convertView
					.findViewById(R.branchrow.txtTel);

			if (pos < list.size()) {
				OrderMessage item = list.get(pos);
				txtName.setVisibility(View.VISIBLE);
				txtTel.setVisibility(View.VISIBLE);
				txtEmail.setVisibility(View.GONE);

				txtName.setText(item.Name);
				txtTel.setText(String.format("電話: %s", item.Contact));
			} else {
				String email = enquiries.get(pos - list.size());
				txtName.setVisibility(View.GONE);
				txtTel.setVisibility(View.GONE);
				txtEmail.setVisibility(View.VISIBLE);

				txtEmail.setText(email);
			}

			return convertView;
		}
	}

	/**
	 * Immutable name and contact pair; the constructor is private, so only BranchList code creates
	 * instances.
	 */
	public class OrderMessage {
		public final String Name, Contact;

		private OrderMessage(String name, String contact) {
			Name = name;
			Contact = contact;
		}
	}

	private volatile List<OrderMessage> list;

	private volatile Executor concurrentTp;
	private URLDownloader downloader;
	private ImageViewHandler imageViewHandler;

	private ArrayList<String> enquiries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			super.setContentView(R.layout.list);

			downloader = new URLDownloader();
			concurrentTp = Executors.newFixedThreadPool(3);

			imageViewHandler = ImageViewHandler.obtainHandlerWithPositionCheck();

			list = new ArrayList<OrderMessage>();

			String title = this.getIntent().getStringExtra("title");
			if (title != null)
				super.setTitle(title);

			// Names and Contacts are walked in step, pairing entries at the same index; the loop
			// is driven by Names, so Contacts needs at least as many entries.
			List<String> Names = this.getIntent().getStringArrayListExtra(
					"Names");
			Iterator<String> iNames = Names.iterator();
			List<String> Contacts = this.getIntent().getStringArrayListExtra(
					"Contacts");
			Iterator<String> iContacts = Contacts.iterator();
			while (iNames.hasNext()) {
				list.add(new OrderMessage(iNames.next(), iContacts.next()));
			}

			enquiries = this.getIntent().getStringArrayListExtra("enquiries");

			// The adapter is attached only after list and enquiries are filled, because getCount
			// reads both.
			super.setListAdapter(new Adapter());
		} catch (final Exception ex) {
			;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// Uses the same position split as Adapter.getView, so a tap maps to the row that was
			// drawn.
			if (position < list.size()) {
				OrderMessage item = list.get(position);
				SystemAction.callPhone(this, item.Name, item.Contact);
			} else {
				String strEmail = enquiries.get(position - list.size());
				// The address is trimmed so surrounding whitespace does not end up inside the
				// mailto: URI.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("mailto:" + strEmail.trim()));
				startActivity(myIntent);
			}
		} catch (final Exception ex) {
			;
		}
	}

}
