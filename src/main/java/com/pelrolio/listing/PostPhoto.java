/*
 * One photo in a PhotoGroup: type is always photo, caption is fixed at creation, url is filled
 * later.
 */
package com.pelrolio.listing;

public class PostPhoto {

	PostPhoto(final PhotoGroup group, final String caption) {
		super();
		this.group = group;
		this.type = "photo";
		this.caption = caption;
	}

	final PhotoGroup group;
	public final String type;
	public final String caption;
	public String url;
}
