/*
 * Runs listing searches through the XmlItemParser base, constructed with ArrayOfPost and Post;
 * createItem makes each PostListing and getList exposes the results list to the base. Each search
 * records its listing type before parsing so createItem can stamp it on every new row, and reports
 * failure as false instead of throwing.
 */
package com.pelrolio.listing;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchResults extends XmlItemParser {

	public SearchResults() {
		super("ArrayOfPost", "Post");
		this.results = new ArrayList();
	}

	@Override
	protected Object createItem() {
		final PostListing item = new PostListing(SearchResults.this);
		// Copied from the latest search call, which sets it just before parse starts.
		item.listingType = listingType;
		return item;
	}

	private ListingType listingType;

	// ref
	// Property Reference
	// pt
	// Listing Type : s – Sales r – Rent
	// sii
	// Starting Index for Records lookup
	// Returns true when fetched and parsed, false when the fetch or parse failed.
	public boolean search(final String ref, final ListingType listingType) {
		try {
			// The starting index is getCount(), the rows currently held, e.g. 20 rows gives
			// sii=20; anything but Sale, null included, is sent as r.
			String url = String
					.format("http://feeds.listings.example/findpropertyservice/android/PostSearch.ashx?ref=%s&pt=%s&sii=%d",
							ref, listingType == ListingType.Sale ? "s" : "r",
							getCount());
			this.listingType = listingType;
			super.parse(url);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** @return true when fetched and parsed, false when the fetch or parse failed */
	public boolean searchWithLimit(final String ref,
			final ListingType listingType, int limit) {
		try {
			// limit goes into the starting-index parameter, the slot search fills with getCount().
			String url = String
					.format("http://feeds.listings.example/findpropertyservice/android/PostSearch.ashx?ref=%s&pt=%s&sii=%d",
							ref, listingType == ListingType.Sale ? "s" : "r",
							limit);
			this.listingType = listingType;
			super.parse(url);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void applyCustomField(final Field field, final Object data,
			final String fieldValue) {
	}

	final ArrayList results;

	public final List getResults() {
		return results;
	}

	/**
	 * search sends this as its next starting index.
	 */
	public final int getCount() {
		return this.results.size();
	}

	@Override
	protected List getList() {
		return this.results;
	}


}
