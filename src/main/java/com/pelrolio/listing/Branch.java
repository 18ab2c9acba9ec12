/*
 * Holds one branch's name, phone and address, filled by the feed parser.
 */
package com.pelrolio.listing;

public class Branch {

	public Branch(final PropertyDetail parent) {
		super();
		this.parent = parent;
	}

	final PropertyDetail parent;
	public String branchName, branchPhone, branchAddress;
}
