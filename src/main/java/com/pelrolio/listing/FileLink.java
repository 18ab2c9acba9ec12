/*
 * Holds one catalogue entry's caption attribute and its link text.
 */
package com.pelrolio.listing;

public class FileLink {

	public FileLink(final PropertyDetail parent) {
		super();
		this.parent = parent;
	}

	final PropertyDetail parent;
	public String link;
	public String caption;

}
