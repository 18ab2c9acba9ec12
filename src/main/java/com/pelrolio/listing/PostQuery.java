/*
 * Holds a post id and listing type with the PostParser whose createQuery made it.
 */
package com.pelrolio.listing;

public class PostQuery {

	public PostQuery(final PostParser parent, final String ID,
			final ListingType listingType) {
		super();
		this.parent = parent;
		this.ID = ID;
		this.listingType = listingType;
	}

	final PostParser parent;
	protected final String ID;
	protected final ListingType listingType;
}
