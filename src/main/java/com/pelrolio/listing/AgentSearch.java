/*
 * Searches listings for one agent: load just delegates to update, which builds the request from
 * the agent id, a type code and the inherited count as starting index, then parses it.
 */
package com.pelrolio.listing;

public class AgentSearch extends PostSearch {

	private ListingType listingType;
	private String agentId;

	public AgentSearch(final String aid, final ListingType listingType) {
		super("", "", listingType);
		this.listingType = listingType;
		this.agentId = aid;
	}

	@Override
	public boolean load() {
		return this.update();
	}

	/** @return true when fetched and parsed, false when the fetch or parse failed */
	@Override
	public boolean update() {
		try {
			// Anything other than Rental, null included, is sent as s.
			super.parse(String
					.format("http://feeds.listings.example/findpropertyservice/android/PostSearch.ashx?alic=%s&pt=%s&sii=%d",
							agentId,
							listingType == ListingType.Rental ? "r" : "s",
							super.getCount()));
			return true;
		} catch (final Exception ex) {
			ex.equals(null);
			return false;
		}
	}
}
