/*
 * Holds a property photo's caption attribute and the title and description read from its Suffix.
 */
package com.pelrolio.listing;

public class PhotoInfo {

	public PhotoInfo(final PropertyDetail parent) {
		super();
		this.parent = parent;
	}

	public String caption;

	// -- suffix
	public String title;
	public String description;
	final PropertyDetail parent;
}
